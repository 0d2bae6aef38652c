package evrilio.talren.gui;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Conduite des dialogues modaux dans les tests : ils sont ouverts par {@link SwingUtilities#invokeLater}, comme par
 * un bouton, puis attendus, lus et fermés depuis le fil du test.
 */
public final class TestDialogs {

    /**
     * 30 s, after which waiting for a dialog fails.
     */
    private static final long TIMEOUT = 30_000;

    private TestDialogs() {
    }

    /**
     * Attend qu'un dialogue visible réponde au critère.
     * @param criterion le critère
     * @return le dialogue
     */
    public static Dialog waitForDialog(Predicate<Dialog> criterion) throws Exception {
        long deadline = System.currentTimeMillis() + TIMEOUT;
        while (System.currentTimeMillis() < deadline) {
            Dialog found = TestMainFrame.onEdt(() -> {
                for (Window window : Window.getWindows()) {
                    // isShowing skips windows that have been hidden or disposed but are still
                    // listed by getWindows.
                    if (window.isShowing() && window instanceof Dialog && criterion.test((Dialog) window)) {
                        return (Dialog) window;
                    }
                }
                return null;
            });
            if (found != null) {
                // A dialog may be found while it is still being laid out. The 200 ms pause lets it
                // finish before the test reads or clicks it.
                Thread.sleep(200); // le temps que le dialogue finisse de s'afficher
                return found;
            }
            Thread.sleep(50);
        }
        // fail throws; the return only satisfies the declared return type.
        return fail("No dialog shown");
    }

    /**
     * Attend un dialogue d'une classe.
     * @param type la classe du dialogue
     * @return le dialogue
     */
    public static <D extends Dialog> D waitForDialog(Class<D> type) throws Exception {
        return type.cast(waitForDialog(type::isInstance));
    }

    /**
     * Attend un message (JOptionPane), le ferme et en rend le texte.
     * @return le message
     */
    public static String closeMessage() throws Exception {
        Dialog dialog = waitForDialog(candidate -> !components(candidate, JOptionPane.class).isEmpty());
        return TestMainFrame.onEdt(() -> {
            // The message is an Object; String.valueOf also covers a non-string message and a null
            // one.
            String message = String.valueOf(components(dialog, JOptionPane.class).get(0).getMessage());
            dialog.dispose();
            return message;
        });
    }

    /**
     * Choisit un fichier dans le sélecteur de fichiers attendu.
     * @param file le fichier
     */
    public static void chooseFile(File file) throws Exception {
        Dialog dialog = waitForDialog(candidate -> !components(candidate, JFileChooser.class).isEmpty());
        TestMainFrame.onEdt(() -> {
            JFileChooser chooser = components(dialog, JFileChooser.class).get(0);
            chooser.setSelectedFile(file);
            // Approving the selection closes the chooser as its approve button would.
            chooser.approveSelection();
            return null;
        });
    }

    /**
     * Clique, plus tard dans le fil de Swing, le bouton d'un texte ou d'une bulle d'aide (il peut ouvrir un dialogue
     * modal).
     * @param container le conteneur du bouton
     * @param text le texte ou la bulle d'aide
     */
    public static void clickLater(Container container, String text) throws Exception {
        // The button is looked up on the Swing thread, taking the first match in tree order. An
        // AssertionError is raised when no button matches.
        AbstractButton button = TestMainFrame.onEdt(() -> components(container, AbstractButton.class).stream()
            .filter(candidate -> text.equals(candidate.getText()) || text.equals(candidate.getToolTipText())).findFirst()
            .orElseThrow(() -> new AssertionError("No button " + text)));
        // Queued so that a modal dialog opened by the button does not block the test thread.
        SwingUtilities.invokeLater(button::doClick);
    }

    /**
     * Clique le bouton d'un texte ou d'une bulle d'aide et attend que son action soit faite.
     * @param container le conteneur du bouton
     * @param text le texte ou la bulle d'aide
     */
    public static void click(Container container, String text) throws Exception {
        clickLater(container, text);
        // The empty call is queued after the click, so it returns once the click has run.
        TestMainFrame.onEdt(() -> null);
    }

    /**
     * Saisit un texte dans un champ comme à la main : le texte, puis Entrée.
     * @param field le champ
     * @param text le texte
     */
    public static void type(JTextField field, String text) throws Exception {
        TestMainFrame.onEdt(() -> {
            field.setText(text);
            // postActionEvent fires the field's action listeners, as the Enter key does.
            field.postActionEvent();
            return null;
        });
    }

    /**
     * Ferme un dialogue.
     * @param window le dialogue
     */
    public static void dispose(Window window) throws Exception {
        TestMainFrame.onEdt(() -> {
            window.dispose();
            return null;
        });
    }

    /**
     * Les composants d'une classe d'un conteneur, en profondeur.
     * @param container le conteneur
     * @param type la classe
     * @return les composants, dans l'ordre de l'arbre
     */
    public static <C> List<C> components(Container container, Class<C> type) {
        // Depth first, in tree order. The container itself is not included, only its descendants.
        List<C> found = new ArrayList<>();
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                found.add(type.cast(component));
            }
            if (component instanceof Container) {
                found.addAll(components((Container) component, type));
            }
        }
        return found;
    }
}
