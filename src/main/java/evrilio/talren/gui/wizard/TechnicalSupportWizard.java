/*
 * Builds an error report for a given throwable and uploads it to a support server from a modal
 * dialog. The report is a temporary zip that always holds system details and the stack trace, and
 * can also hold the log folder, the open project file and its result container. The send button
 * starts a background thread that builds the zip, asks before uploading one of 20 MiB or more, and
 * posts it as a multipart form while a progress bar runs. Swing widgets are only touched through
 * invokeLater or invokeAndWait. The cancel button and the worker share the aborted flag and the
 * lastPost request, which lets a running send be stopped between steps or during the upload.
 */
package evrilio.talren.gui.wizard;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.SocketException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.zip.ZipOutputStream;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

import evrilio.common.Common;
import evrilio.common.LoggedDialog;
import evrilio.common.LoggedThread;
import evrilio.common.Resource;
import evrilio.common.VetoException;
import evrilio.common.ZipUtils;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.file.Config;
import evrilio.talren.gui.task.StabilityResultCompressingTask;

/**
 * Modal dialog: the constructor returns only after the dialog is disposed, so a caller builds it
 * and then reads isSuccessful.
 */
public class TechnicalSupportWizard extends LoggedDialog {
    /**
     * Error being reported; its formatted stack trace goes into the zip and the form, and its
     * simple class name is sent as a separate form field.
     */
    private final Throwable throwable;

    /**
     * Holds either infoLabel while idle or progressBar while sending; the worker swaps them on the
     * event thread at the start and end of each send.
     */
    private final JPanel infoPanel;

    private final JButton sendButton;

    private final JTextField emailTextField;

    private final JCheckBox logFilesCheckBox;

    private final JCheckBox projectFileCheckBox;

    private final JCheckBox resultFileCheckBox;

    private final JLabel infoLabel;

    private final JProgressBar progressBar;

    /**
     * Sum of the uncompressed sizes of everything chosen for the zip, used only to turn readBytes
     * into a percentage; reset to zero after every send.
     */
    private long totalBytes;

    /**
     * Running count of uncompressed bytes written to the zip so far.
     */
    private long readBytes;

    /**
     * Set by the cancel button on the event thread and polled by the worker between steps, which
     * then stops through VetoException; cleared when the send ends.
     */
    private boolean aborted;

    /**
     * Upload request kept so the cancel button can abort it while it is in flight; null outside an
     * upload.
     */
    private HttpPost lastPost;

    /**
     * True only once the server has answered with the expected reply; read through isSuccessful.
     */
    private boolean successful;

    /**
     * The first line of the server's reply must equal this exactly for the upload to count as
     * successful.
     */
    private static final String SERVER_RETURNED_OK = "OK";

    /**
     * Progress bar texts for the two phases; they also act as markers, since ProgressBarUpdater
     * applies a value only while the bar shows one of them.
     */
    private static final String CREATING_ZIP_STRING = Resource.getLabel("creation_zip") + "...";

    private static final String UPLOADING_ZIP_STRING = Resource.getLabel("telechargement_zip") + "...";

    static {
        // Use Apache Commons Logging's SimpleLog
        System.setProperty("org.apache.commons.logging.Log", "org.apache.commons.logging.impl.SimpleLog");

        // Display a time stamp for each log item
        System.setProperty("org.apache.commons.logging.simplelog.showdatetime", "true");

        // Make Apache HttpClient logging very quiet
        System.setProperty("org.apache.commons.logging.simplelog.log.httpclient.wire", "WARN");
        System.setProperty("org.apache.commons.logging.simplelog.log.org.apache.http", "WARN");
        System.setProperty("org.apache.commons.logging.simplelog.log.org.apache.http.headers", "WARN");
    }

    /**
     * Builds and lays out the widgets, loads the saved email address, then shows the dialog, which
     * blocks here until it is closed.
     */
    public TechnicalSupportWizard(JDialog parent, Throwable throwable) {
        super(parent, Resource.getLabel("envoi_support_technique"), true);
        this.throwable = throwable;
        this.readBytes = 0;
        this.totalBytes = 0;
        this.aborted = false;
        this.lastPost = null;
        this.successful = false;

        setSize(550, 380);
        setLocationRelativeTo(parent);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        final JPanel mainPanel = new JPanel(new BorderLayout());
        setContentPane(mainPanel);
        // Two rows: the info or progress area on top and the buttons below it.
        final JPanel southPanel = new JPanel(new GridLayout(2, 1));
        mainPanel.add(southPanel, BorderLayout.SOUTH);
        final JPanel northPanel = new JPanel(new BorderLayout());
        mainPanel.add(northPanel, BorderLayout.CENTER);

        infoPanel = new JPanel(new GridLayout(1, 1));
        southPanel.add(infoPanel);
        infoPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final JPanel buttonPanel = new JPanel();
        southPanel.add(buttonPanel);
        final JPanel emailPanel = new JPanel();
        northPanel.add(emailPanel, BorderLayout.NORTH);
        final JPanel checkBoxPanel = new JPanel(new GridLayout(5, 1));
        northPanel.add(checkBoxPanel, BorderLayout.CENTER);
        checkBoxPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10), BorderFactory.createLineBorder(Color.LIGHT_GRAY)));

        sendButton = new JButton(Resource.getLabel("envoyer"));
        buttonPanel.add(sendButton);
        sendButton.setFont(sendButton.getFont().deriveFont(Font.BOLD));
        sendButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The whole send runs on its own thread so the event thread stays free to paint
                // progress and handle the cancel button.
                new LoggedThread(TechnicalSupportWizard.this, "supportThread") {
                    @Override
                    public void run2() {
                        // Disabling send also turns the cancel button from "close" into "abort",
                        // because the cancel listener checks whether send is enabled.
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                sendButton.setEnabled(false);
                            }
                        });

                        File tempFile = null;
                        ZipOutputStream zipOutputStream = null;
                        try {
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setValue(0);
                                    infoPanel.remove(infoLabel);
                                    infoPanel.add(progressBar);
                                    infoPanel.revalidate();
                                }
                            });

                            // The typed address is stored in the configuration before anything
                            // else, so it is kept even if the send later fails or is cancelled.
                            Config.getConfig().setUserEmailAddress(emailTextField.getText());

                            Common.getLogger().debug("Preparing the zip file...");
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setString(CREATING_ZIP_STRING);
                                }
                            });

                            // Timestamp with every field separated by underscores; it serves as
                            // the support reference and as the zip name the server sees, while the
                            // temporary file has its own name.
                            final String fileName = new SimpleDateFormat("yyyy'_'MM'_'dd'_'HH'_'mm'_'ss").format(new Date());
                            tempFile = File.createTempFile("talren", ".zip");

                            if (aborted)
                                throw new VetoException();

                            // Only created after the abort check, so cancelling this early leaves
                            // just an empty temp file for finally to delete.
                            zipOutputStream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(tempFile)));
                            zipOutputStream.setMethod(ZipOutputStream.DEFLATED);
                            // Deflate level 5 sits midway on the 0 to 9 scale.
                            zipOutputStream.setLevel(5);

                            final Properties systemProperties = System.getProperties();
                            // This header plus the stack trace becomes the error file in the zip
                            // and is also sent in the stackTrace form field.
                            String stackTraceString = "Date du bug : " + DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Config.getConfig().getLanguage().getLocale()).format(new Date()) + "\n";
                            if (!emailTextField.getText().isEmpty())
                                stackTraceString += "Adresse email de l'utilisateur : " + emailTextField.getText() + "\n";
                            stackTraceString += "Nom de l'utilisateur : " + systemProperties.getProperty("user.name") + "\n";
                            // A failed host name lookup only adds a fallback line; it must not
                            // stop the report.
                            try {
                                stackTraceString += "Nom de la machine : " + InetAddress.getLocalHost().getHostName() + "\n";
                            } catch (Exception e) {
                                stackTraceString += "Nom de la machine impossible à obtenir\n";
                            }
                            stackTraceString += "Type d'OS : " + systemProperties.getProperty("os.name") + " " +  (Common.is64BitOS() ? "64" : "32") + " bits\n";
                            stackTraceString += "Version de Java : " + systemProperties.getProperty("java.version") + " " + System.getProperty("sun.arch.data.model") + " bits\n";
                            stackTraceString += "Version de Talren : 6.2.19\n";
                            stackTraceString += "Version de TSCommon : 2.6.3\n";
                            stackTraceString += Common.LoggerProxy.formatStackTrace(throwable);
                            // The text is counted in chars, not encoded bytes, so the total is
                            // approximate. Example: 2,000 chars and two 49,000-byte logs give a
                            // total of 100,000, and the bar then reads 2, 51 and 100 percent after
                            // each entry.
                            totalBytes = stackTraceString.length();
                            if (logFilesCheckBox.isSelected())
                                for (File logFile : getLogFiles())
                                    totalBytes += logFile.length();
                            if (projectFileCheckBox.isSelected())
                                totalBytes += ProjectUtils.getProject().getFile().length();
                            if (resultFileCheckBox.isSelected())
                                totalBytes += ProjectUtils.getProject().getResultContainer().length();
                            if (aborted)
                                throw new VetoException();

                            // Counted from zero again before the first entry is written.
                            readBytes = 0;

                            Common.getLogger().debug("Compressing error file...");
                            // Wraps the in-memory text as a stream so it can be added like a file.
                            final ZipUtils.ReaderInputStream bridge = new ZipUtils.ReaderInputStream(new StringReader(stackTraceString));
                            ZipUtils.addStreamToZip(zipOutputStream, bridge, "erreur.txt");
                            bridge.close();
                            readBytes += stackTraceString.length();
                            updateProgressBar(readBytes / (double)totalBytes * 100);
                            if (aborted)
                                throw new VetoException();

                            if (logFilesCheckBox.isSelected()) {
                                for (File logFile : getLogFiles()) {
                                    Common.getLogger().debug("Compressing " + logFile.getName() + "...");
                                    // Logs go under a log folder inside the zip, keeping their
                                    // file names.
                                    ZipUtils.addFileToZip(zipOutputStream, logFile, "log/" + logFile.getName());
                                    readBytes += logFile.length();
                                    updateProgressBar(readBytes / (double)totalBytes * 100);
                                    if (aborted)
                                        throw new VetoException();
                                }
                            }
                            if (projectFileCheckBox.isSelected()) {
                                Common.getLogger().debug("Compressing project file...");
                                // Uses the overload without an entry name, unlike the log files.
                                ZipUtils.addFileToZip(zipOutputStream, ProjectUtils.getProject().getFile());
                                readBytes += ProjectUtils.getProject().getFile().length();
                                updateProgressBar(readBytes / (double)totalBytes * 100);
                                if (aborted)
                                    throw new VetoException();
                            }
                            if (resultFileCheckBox.isSelected()) {
                                Common.getLogger().debug("Compressing result file...");
                                // The entry is read from the container's store path, while
                                // progress uses the container's own length().
                                ZipUtils.addFileToZip(zipOutputStream, new File(ProjectUtils.getProject().getResultContainer().getAbsoluteStorePath()));
                                readBytes += ProjectUtils.getProject().getResultContainer().length();
                                updateProgressBar(readBytes / (double)totalBytes * 100);
                                if (aborted)
                                    throw new VetoException();
                            }
                            // Closing flushes the buffered, deflated data and finishes the zip, so
                            // tempFile.length() below gives the real compressed size.
                            zipOutputStream.close();

                            final long zipSize = tempFile.length();
                            Common.getLogger().debug("Zip file written (" + zipSize + " bytes)");
                            int res = JOptionPane.YES_OPTION;
                            // 20 * 1024 * 1024 = 20,971,520 bytes; at or above that the user is
                            // asked first. A No answer, or a failed prompt, skips the upload with
                            // no message, and finally still runs.
                            if (zipSize >= 20 * 1024 * 1024)
                                res = showConfirmOptionPane(Resource.getLabel("avertissement_gros_zip"));
                            if (res == JOptionPane.YES_OPTION) {
                                Common.getLogger().debug("Sending the zip file...");
                                SwingUtilities.invokeLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBar.setValue(0);
                                        progressBar.setString(UPLOADING_ZIP_STRING);
                                    }
                                });

                                final CloseableHttpClient client = HttpClientBuilder.create().build();
                                // Assigned before the abort check below, so from here on a cancel
                                // both sets the flag and aborts this request.
                                lastPost = new HttpPost(Config.getConfig().getSupportScriptURL());
                                lastPost.setHeader("User-Agent", Config.getConfig().getSupportScriptAgentScript());
                                final MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                                // Browser-compatible mode builds the multipart body the way an
                                // HTML form post would.
                                builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                                builder.addTextBody("userEmail", emailTextField.getText());
                                builder.addTextBody("supportReference", fileName);
                                builder.addTextBody("softwareName", "Talren v6.2.19");
                                builder.addTextBody("errorClass", throwable.getClass().getSimpleName());
                                builder.addTextBody("stackTrace", stackTraceString);
                                // The file part is named with the timestamp plus ".zip", so the
                                // temp file name never reaches the server.
                                builder.addPart("supportFile", new FileBody(tempFile, ContentType.DEFAULT_BINARY, fileName + ".zip"));
                                builder.setContentType(ContentType.MULTIPART_FORM_DATA);
                                final HttpEntity entity = builder.build();
                                // Throttles upload progress: the bar is updated at most once per
                                // 200 ms, counted from when the listener is created. With
                                // callbacks every 50 ms, about one in four reaches the bar.
                                // Synchronized because callbacks come from the upload thread.
                                ProgressListener progressListener = new ProgressListener() {
                                    private long lastUpdateTime = System.currentTimeMillis();

                                    @Override
                                    public synchronized void progress(double progress, long transferredBytes, long totalBytes) {
                                        long now = System.currentTimeMillis();
                                        if (now - lastUpdateTime > 200) {
                                            updateProgressBar(progress);
                                            lastUpdateTime = now;
                                        }
                                    }
                                };
                                // Wraps the built entity so the listener is called as the body is
                                // written; the progress value is passed as is to
                                // updateProgressBar.
                                ProgressHttpEntity progressHttpEntity = new ProgressHttpEntity(entity, progressListener);
                                lastPost.setEntity(progressHttpEntity);

                                if (aborted)
                                    throw new VetoException();
                                // Blocks until the server answers; a cancel during this call
                                // aborts the request and makes it throw, which the SocketException
                                // check below treats as a quiet abort.
                                final HttpResponse response = client.execute(lastPost);
                                Common.getLogger().debug("response=" + response.toString());

                                final BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                                // Only the first line of the reply is read and compared.
                                String finalMessage = reader.readLine();
                                reader.close();
                                if (aborted)
                                    throw new VetoException();

                                // On success the flag is set before dispose(), which closes the
                                // dialog and lets the blocked constructor return.
                                if (SERVER_RETURNED_OK.equals(finalMessage)) {
                                    Common.getLogger().debug("Zip file successfully sent (" + zipSize + " bytes)");
                                    showMessageOptionPane(Resource.getLabel("envoi_zip_reussi"));
                                    successful = true;
                                    dispose();
                                }
                                else {
                                    Common.getLogger().info("Error : cannot send zip file (" + zipSize + " bytes)");
                                    // Any other reply is shown inside the error text in place of
                                    // %e, and the dialog stays open so the user can try again.
                                    showMessageOptionPane(Resource.getLabel("erreur_envoi_erreur", "%e", finalMessage));
                                }
                            }
                        } catch (VetoException ve) {
                        } catch (IOException ioe) {
                            // A socket error while aborted is the expected result of cancelling
                            // and is not reported; return still runs finally.
                            if (ioe instanceof SocketException && aborted)
                                return;
                            Common.getLogger().info("Error while creating or sending zip file (" + ioe.getClass().getSimpleName() + ")");
                            showMessageOptionPane(Resource.getLabel("erreur_envoi_erreur", "%e", ioe.getClass().getSimpleName()));
                        } finally {
                            // Also reached after the normal close; closing again is allowed and
                            // any error here is ignored.
                            if (zipOutputStream != null)
                                try {
                                    zipOutputStream.close();
                                } catch (IOException ioe) {}
                            // The temp zip is deleted on every path, sent or not.
                            if (tempFile != null)
                                tempFile.delete();
                            totalBytes = readBytes = 0;
                            // Restores the idle layout and re-enables send. Setting the text to ""
                            // also makes any progress update still queued ignore itself.
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setString("");
                                    progressBar.setValue(0);
                                    infoPanel.remove(progressBar);
                                    infoPanel.add(infoLabel);
                                    infoPanel.revalidate();
                                    sendButton.setEnabled(true);
                                    repaint();
                                }
                            });
                            // Cleared so a later cancel cannot target an old request, and so the
                            // next send starts unaborted.
                            lastPost = null;
                            aborted = false;
                        }
                    }
                }.start();
            }
        });

        final JButton cancelButton = new JButton(Resource.getLabel("annuler"));
        buttonPanel.add(cancelButton);
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // While send is enabled nothing is running, so cancel just closes; otherwise it
                // asks the worker to stop and aborts the upload if one has started.
                if (sendButton.isEnabled())
                    dispose();
                else {
                    aborted = true;
                    try {
                        lastPost.abort();
                    } catch (Exception e2) {}
                }
            }
        });

        final JLabel emailLabel = new JLabel(Resource.getLabel("email_utilisateur") + " :");
        emailPanel.add(emailLabel);
        emailLabel.setToolTipText(Resource.getLabel("email_utilisateur_tip"));
        // Reading the saved address may throw; the field then starts empty, as it does for null.
        String temp;
        try {
            temp = Config.getConfig().getUserEmailAddress();
        }
        catch (Throwable t) {
            temp = "";
        }
        emailTextField = new JTextField(temp == null ? "" : temp);
        emailPanel.add(emailTextField);
        emailTextField.setPreferredSize(new Dimension(250, 24));
        // Selecting the text lets the user overwrite the saved address by typing.
        emailTextField.selectAll();

        final ActionListener checkBoxListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updateInfoLabel();
            }
        };

        final JLabel checkBoxLabel = new JLabel(Resource.getLabel("choisissez_contenu_zip"));
        checkBoxPanel.add(checkBoxLabel);
        checkBoxLabel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
        // Always selected and disabled: the system details and stack trace are always included.
        final JCheckBox systemInformationCheckBox = new JCheckBox(Resource.getLabel("zip_1"));
        checkBoxPanel.add(systemInformationCheckBox);
        systemInformationCheckBox.setToolTipText(Resource.getLabel("zip_1_tip"));
        systemInformationCheckBox.setEnabled(false);
        systemInformationCheckBox.setSelected(true);
        logFilesCheckBox = new JCheckBox(Resource.getLabel("zip_2"));
        checkBoxPanel.add(logFilesCheckBox);
        logFilesCheckBox.setToolTipText(Resource.getLabel("zip_2_tip"));
        logFilesCheckBox.setSelected(true);
        logFilesCheckBox.addActionListener(checkBoxListener);
        projectFileCheckBox = new JCheckBox(Resource.getLabel("zip_3"));
        checkBoxPanel.add(projectFileCheckBox);
        projectFileCheckBox.setToolTipText(Resource.getLabel("zip_3_tip"));
        // Enabled only when a project with a file is open; updateInfoLabel and the worker read
        // getFile() whenever this box is selected.
        projectFileCheckBox.setEnabled(!ProjectUtils.getProject().isNull() && ProjectUtils.getProject().getFile() != null);
        projectFileCheckBox.setSelected(false);
        projectFileCheckBox.addActionListener(checkBoxListener);
        resultFileCheckBox = new JCheckBox(Resource.getLabel("zip_4"));
        checkBoxPanel.add(resultFileCheckBox);
        resultFileCheckBox.setToolTipText(Resource.getLabel("zip_4_tip"));
        // Enabled only when the open project's result container exists.
        resultFileCheckBox.setEnabled(!ProjectUtils.getProject().isNull() && ProjectUtils.getProject().resultContainerExists());
        resultFileCheckBox.setSelected(false);
        resultFileCheckBox.addActionListener(checkBoxListener);

        infoLabel = new JLabel("");
        infoLabel.setBorder(BorderFactory.createEmptyBorder(3, 0, 4, 0));
        infoPanel.add(infoLabel);
        // Must run after all checkboxes exist, since it reads their state.
        updateInfoLabel();

        // Created here but added to infoPanel only while sending.
        progressBar = new JProgressBar();
        progressBar.setStringPainted(true);
        progressBar.setString("");

        // As the dialog is modal, this call blocks until the dialog is disposed.
        setVisible(true);
    }

    /**
     * Meant to be read after the constructor returns; it stays false after a failure, a refused
     * upload or a cancel.
     */
    public boolean isSuccessful() {
        return successful;
    }

    /**
     * Shows a size range for the zip from fixed ratios: 513 to 672 bytes for the error file, 5 to
     * 30 percent of each log, 12 to 32 percent of the project file and 70 to 98 percent of the
     * result container, plus 180 to 210 bytes per entry. Example: one 100,000-byte log alone gives
     * 513 + 5,000 + 2 * 180 = 5,873 to 672 + 30,000 + 2 * 210 = 31,092.
     */
    private void updateInfoLabel() {
        int count = 0;
        long minEstimatedBytes = 513, maxEstimatedBytes = 672;
        // The error file is always counted as one entry.
        count++;
        if (logFilesCheckBox.isSelected())
            for (File logFile : getLogFiles()) {
                minEstimatedBytes += (long)(logFile.length() * 0.05);
                maxEstimatedBytes += (long)(logFile.length() * 0.3);
                count++;
            }
        if (projectFileCheckBox.isSelected()) {
            minEstimatedBytes += (long)(ProjectUtils.getProject().getFile().length() * 0.12);
            maxEstimatedBytes += (long)(ProjectUtils.getProject().getFile().length() * 0.32);
            count++;
        }
        if (resultFileCheckBox.isSelected()) {
            // If the container length cannot be read, that bound just stays lower; the entry is
            // still counted.
            try {
                minEstimatedBytes += (long)(ProjectUtils.getProject().getResultContainer().length() * 0.7);
            } catch (IOException ioe) {}
            try {
                maxEstimatedBytes += (long)(ProjectUtils.getProject().getResultContainer().length() * 0.98);
            } catch (IOException ioe) {}
            count++;
        }
        minEstimatedBytes += 180 * count;
        maxEstimatedBytes += 210 * count;
        infoLabel.setText(Resource.getLabel("taille_zip_estimee_entre_et", "%t1",  StabilityResultCompressingTask.formatByteSize(minEstimatedBytes), "%t2", StabilityResultCompressingTask.formatByteSize(maxEstimatedBytes)));
    }

    /**
     * Called from the worker thread; the update is queued on the event thread.
     */
    private void updateProgressBar(double progress) {
        SwingUtilities.invokeLater(new ProgressBarUpdater(progress));
    }

    /**
     * Carries one progress value onto the event thread.
     */
    private class ProgressBarUpdater implements Runnable {
        private final double progress;

        private ProgressBarUpdater(double progress) {
            this.progress = progress;
        }

        @Override
        public void run() {
            // Updates that arrive after the bar is reset to "" are dropped, so a stale value
            // cannot show on the idle bar.
            if (progressBar.getString().equals(CREATING_ZIP_STRING) || progressBar.getString().equals(UPLOADING_ZIP_STRING))
                progressBar.setValue((int)progress);
        }
    }

    /**
     * Blocks the worker until the user dismisses the message; interruption or an error in the
     * dialog is ignored.
     */
    private void showMessageOptionPane(String message) {
        try {
            SwingUtilities.invokeAndWait(new MessageOptionPaneShower(message));
        } catch (InterruptedException ie) {
        } catch (InvocationTargetException ite) {}
    }

    /**
     * Shows a plain message over this dialog on the event thread.
     */
    private class MessageOptionPaneShower implements Runnable {
        private final String message;

        private MessageOptionPaneShower(String message) {
            this.message = message;
        }

        @Override
        public void run() {
            JOptionPane.showMessageDialog(TechnicalSupportWizard.this, message);
        }
    }

    /**
     * Blocks the worker until the user answers; interruption or an error in the dialog counts as
     * No.
     */
    private int showConfirmOptionPane(String message) {
        try {
            final ConfirmOptionPaneShower shower = new ConfirmOptionPaneShower(message);
            SwingUtilities.invokeAndWait(shower);
            return shower.getResponse();
        } catch (InterruptedException ie) {
            return JOptionPane.NO_OPTION;
        } catch (InvocationTargetException ite) {
            return JOptionPane.NO_OPTION;
        }
    }

    /**
     * Shows a yes/no question on the event thread and keeps the answer for the waiting worker.
     */
    private class ConfirmOptionPaneShower implements Runnable {
        private final String message;

        private int response;

        private ConfirmOptionPaneShower(String message) {
            this.message = message;
            // No is the default, so an answer that never arrives is treated as a refusal.
            this.response = JOptionPane.NO_OPTION;
        }

        @Override
        public void run() {
            // Closing the question window without a choice gives a value other than YES_OPTION,
            // which the worker treats as a refusal.
            response = JOptionPane.showConfirmDialog(TechnicalSupportWizard.this, message, Resource.getLabel("avertissement"), JOptionPane.YES_NO_OPTION);
        }

        private int getResponse() {
            return response;
        }
    }

    /**
     * Lists the log folder relative to the working directory; each call reads it again, so the
     * estimate, the total and the zip each list it separately.
     */
    private static File[] getLogFiles() {
        return ZipUtils.getFiles(new File("log"));
    }
}
