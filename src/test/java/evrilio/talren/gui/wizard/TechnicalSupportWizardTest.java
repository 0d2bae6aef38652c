/*
 * Runs a support server in a separate JVM on a free port, points the application's configuration
 * at it, then logs an error so the error dialog appears, and follows the send-to-support path from
 * that dialog through the technical support wizard. The test waits for the success message and for
 * the wizard to close itself. It then opens the single zip the server received and checks that its
 * erreur.txt carries the error's message. Setup swaps the static configuration by reflection
 * before the test and restores the user's afterwards, so other tests see the original settings.
 */
package evrilio.talren.gui.wizard;

import static evrilio.talren.gui.TestDialogs.clickLater;
import static evrilio.talren.gui.TestDialogs.closeMessage;
import static evrilio.talren.gui.TestDialogs.components;
import static evrilio.talren.gui.TestDialogs.waitForDialog;
import static evrilio.talren.gui.TestMainFrame.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipFile;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

import evrilio.common.Common;
import evrilio.common.Resource;
import evrilio.talren.file.Config;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.TestDialogs;
import evrilio.talren.gui.TestMainFrame;

/**
 * Envoi au support technique, depuis le dialogue d'erreur, vers le remplaçant du serveur du support
 * (standin.SupportServer, lancé par le test sur un port libre) ; les préférences pointent le support sur lui.
 */
@ExtendWith(TestMainFrame.class)
class TechnicalSupportWizardTest {

    @TempDir
    Path folder;

    private Process server;

    private Config userConfig;

    @BeforeEach
    void startServer() throws Exception {
        // Binding port 0 lets the system choose a free port; the socket is closed right after so
        // the server process can bind that port.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // The second argument is the folder where uploads are saved, listed at the end of the
        // test; error output is merged so a single stream is read for the readiness line.
        server = new ProcessBuilder("java", "standin.SupportServer", String.valueOf(port), folder.resolve("recus").toString())
            .redirectErrorStream(true).start();
        // « listening » : le serveur est prêt
        new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8)).readLine();
        // les préférences du test, qui pointent le support sur le serveur lancé (elles sont lues une fois par session)
        userConfig = Config.getConfig();
        // A one-line properties file whose supportScriptURL targets the local server's /support
        // path.
        Files.writeString(folder.resolve("talren.properties"), "supportScriptURL=http://localhost:" + port + "/support\n");
        // Config's File constructor is not accessible, so reflection opens it to build a
        // configuration from that file, which then becomes the current one.
        Constructor<Config> constructor = Config.class.getDeclaredConstructor(File.class);
        constructor.setAccessible(true);
        setConfig(constructor.newInstance(folder.resolve("talren.properties").toFile()));
    }

    @AfterEach
    void stopServer() throws Exception {
        // Restores the configuration saved in setup before the server is stopped.
        setConfig(userConfig);
        server.destroy();
    }

    private static void setConfig(Config config) throws Exception {
        // Writes the static field named config; the null receiver is what a static field takes.
        Field field = Config.class.getDeclaredField("config");
        field.setAccessible(true);
        field.set(null, config);
    }

    @Test
    void errorSentToTheSupportServerIsAcknowledged() throws Exception {
        MainFrame mainFrame = MainFrame.getMainFrame();
        // The error dialog's button shows the label followed by an ellipsis, so the exact text is
        // built for matching.
        String sendLabel = Resource.getLabel("envoyer_support") + "...";
        // Logging the error with the main frame, on the event thread, is what brings up the error
        // dialog awaited next.
        SwingUtilities.invokeLater(() -> Common.getLogger().error(new IllegalStateException("essai du support"), mainFrame));
        // The error dialog is recognised by having a button whose text is the send label.
        Dialog errorDialog = waitForDialog(dialog -> components(dialog, AbstractButton.class).stream()
            .anyMatch(button -> sendLabel.equals(button.getText())));
        try {
            clickLater(errorDialog, sendLabel);
            TechnicalSupportWizard wizard = waitForDialog(TechnicalSupportWizard.class);
            clickLater(wizard, Resource.getLabel("envoyer"));
            // closeMessage returns the shown message's text and dismisses it; the success label
            // means the server accepted the upload.
            assertEquals(Resource.getLabel("envoi_zip_reussi"), closeMessage());
            // le message fermé, l'assistant réussi se ferme
            while (onEdt(wizard::isDisplayable)) {
                Thread.sleep(20);
            }
            assertTrue(wizard.isSuccessful());
        } finally {
            // Disposed in finally so a failed step does not leave the error dialog open.
            TestDialogs.dispose(errorDialog);
        }
        File[] received = folder.resolve("recus").toFile().listFiles();
        // Exactly one file in the folder: one upload for the one send.
        assertEquals(1, received.length);
        try (ZipFile zip = new ZipFile(received[0])) {
            // The entry is read as UTF-8 and must contain the logged exception's message; the
            // whole text is passed as the failure message to show it on a mismatch.
            String error = new String(zip.getInputStream(zip.getEntry("erreur.txt")).readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(error.contains("essai du support"), error);
        }
    }
}
