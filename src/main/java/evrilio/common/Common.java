package evrilio.common;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Services communs de l'application : journal ({@link #getLogger()}), rapport des erreurs à l'utilisateur, tâche
 * d'urgence en cas de plantage et sortie du programme ({@link #exit(int)}).
 * <p>
 * Le journal écrit sur la sortie d'erreur (niveaux info et au-delà) et dans le fichier {@code log/evrilio.log} du
 * dossier courant (tous niveaux) ; les fichiers des quatre sessions précédentes sont gardés sous
 * {@code log/evrilio.1.log} à {@code log/evrilio.4.log}. Toute erreur non rattrapée d'un fil est rapportée comme par
 * {@link LoggerProxy#error(Throwable, Component)} à la fenêtre principale visible (classe marquée
 * {@link MainFrame}).
 */
public final class Common {

    /** Marque la classe de la fenêtre principale de l'application, à laquelle sont rapportées les erreurs orphelines. */
    @Documented
    @Inherited
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface MainFrame {
    }

    private static final String LOG_DIRECTORY = "log";
    private static final String LOG_NAME = "evrilio";
    /**
     * With 4, evrilio.1.log to evrilio.4.log are kept beside the current evrilio.log; the session
     * before those is lost.
     */
    private static final int KEPT_LOG_FILES = 4;

    /**
     * Copy-on-write lists: reports iterate over a snapshot, so entries added from another thread
     * during a report do not disturb it.
     */
    private static final List<Runnable> TASKS_AFTER_ERROR = new CopyOnWriteArrayList<>();
    private static final List<LoggerProxy.ButtonContext> ERROR_BUTTONS = new CopyOnWriteArrayList<>();
    /**
     * Keeps the emergency task from running twice at once when several threads report a crash; the
     * others skip it instead of waiting.
     */
    private static final AtomicBoolean EMERGENCY_RUNNING = new AtomicBoolean();
    private static volatile Runnable emergencyTask;
    /**
     * Must stay after the lists above and before the static block, because static fields
     * initialize in textual order and the handler uses LOGGER.
     */
    private static final LoggerProxy LOGGER = new LoggerProxy();

    static {
        // Installed when Common is first initialized and applies to every thread without its own
        // handler. With no visible main frame the error is only logged.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> LOGGER.error(throwable, findMainFrame()));
    }

    private Common() {
    }

    /** Le journal de l'application. */
    public static LoggerProxy getLogger() {
        return LOGGER;
    }

    /** Termine le programme avec le code donné, après avoir journalisé la sortie et fermé le journal. */
    public static void exit(int status) {
        // Logged before closing, so the exit line is flushed into the log file; System.exit does
        // not return.
        LOGGER.info("Exit (status " + status + ")");
        LOGGER.close();
        System.exit(status);
    }

    /**
     * Définit la tâche d'urgence (par exemple l'enregistrement du projet), exécutée seulement en cas de plantage :
     * quand une erreur de la machine virtuelle ({@link VirtualMachineError}, telle qu'un manque de mémoire) est
     * rapportée.
     */
    public static void setEmergencyTask(Runnable task) {
        emergencyTask = task;
    }

    /** Ajoute un bouton au dialogue d'erreur (par exemple l'envoi du rapport au support). */
    public static void addErrorButton(LoggerProxy.ButtonContext buttonContext) {
        ERROR_BUTTONS.add(buttonContext);
    }

    /** Ajoute une tâche exécutée après le rapport de chaque erreur, avant l'affichage du dialogue. */
    public static void addTaskAfterError(Runnable task) {
        TASKS_AFTER_ERROR.add(task);
    }

    /** Indique si le système d'exploitation est en 64 bits. */
    public static boolean is64BitOS() {
        String arch;
        // Locale.ROOT keeps lower-casing independent of the default locale.
        if (System.getProperty("os.name", "").toLowerCase(Locale.ROOT).startsWith("windows")) {
            // On 64-bit Windows a 32-bit JVM sees PROCESSOR_ARCHITECTURE as x86;
            // PROCESSOR_ARCHITEW6432 then holds the real architecture and is absent otherwise.
            arch = System.getenv("PROCESSOR_ARCHITEW6432");
            if (arch == null) {
                arch = System.getenv("PROCESSOR_ARCHITECTURE");
            }
        } else {
            arch = System.getProperty("os.arch");
        }
        // Matches "AMD64", "amd64" or "aarch64" but not "x86"; an unknown value counts as 32 bits.
        return arch != null && arch.contains("64");
    }

    private static Window findMainFrame() {
        for (Frame frame : Frame.getFrames()) {
            // Only visible frames count; the annotation is @Inherited, so subclasses of a marked
            // class qualify. The first match is returned.
            if (frame.isVisible() && frame.getClass().isAnnotationPresent(MainFrame.class)) {
                return frame;
            }
        }
        return null;
    }

    private static void runEmergencyTask() {
        Runnable task = emergencyTask;
        if (task != null && EMERGENCY_RUNNING.compareAndSet(false, true)) {
            try {
                LOGGER.info("Running the emergency task");
                task.run();
            } catch (Throwable t) {
                LOGGER.silentError("Emergency task failed: " + t);
            } finally {
                // Cleared afterwards so a later crash can run the task again.
                EMERGENCY_RUNNING.set(false);
            }
        }
    }

    private static boolean isFrench() {
        return Locale.getDefault().getLanguage().equals("fr");
    }

    /** Journal : messages de mise au point, d'information, d'avertissement et d'erreur. */
    public static final class LoggerProxy {

        private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");

        private final Logger logger = Logger.getLogger("evrilio");

        private LoggerProxy() {
            // Records must not also reach the root logger's console handler. Handlers already
            // attached to the shared "evrilio" logger are removed, so each record is written once
            // per destination.
            logger.setUseParentHandlers(false);
            logger.setLevel(Level.ALL);
            for (Handler handler : logger.getHandlers()) {
                logger.removeHandler(handler);
            }
            logger.addHandler(newHandler(System.err, Level.INFO, false));
            try {
                logger.addHandler(newHandler(openLogFile(), Level.ALL, true));
            } catch (IOException | SecurityException e) {
                logger.warning("No log file: " + e);
            }
        }

        private static OutputStream openLogFile() throws IOException {
            File directory = new File(LOG_DIRECTORY);
            // A plain file named log makes mkdirs fail and is reported as an IOException.
            if (!directory.isDirectory() && !directory.mkdirs()) {
                throw new IOException("cannot create " + directory.getAbsolutePath());
            }
            // Shifts from the oldest down: evrilio.3.log becomes evrilio.4.log, and so on, until
            // evrilio.log becomes evrilio.1.log.
            for (int i = KEPT_LOG_FILES; i >= 1; i--) {
                File older = new File(directory, LOG_NAME + "." + i + ".log");
                File newer = new File(directory, LOG_NAME + (i == 1 ? "" : "." + (i - 1)) + ".log");
                // The older name is deleted first; if that delete fails, the newer file stays
                // where it is.
                if (newer.exists() && (!older.exists() || older.delete())) {
                    newer.renameTo(older);
                }
            }
            return new FileOutputStream(new File(directory, LOG_NAME + ".log"));
        }

        private static Handler newHandler(OutputStream stream, Level level, boolean closeStream) {
            StreamHandler handler = new StreamHandler(stream, new java.util.logging.Formatter() {
                @Override
                public String format(LogRecord record) {
                    // The time is taken when formatting, and the thread is the one publishing the
                    // record. The message is written as is, with no {0}-style parameter
                    // substitution.
                    StringBuilder text = new StringBuilder(TIME.format(LocalDateTime.now())).append(' ')
                            .append(levelName(record.getLevel())).append(" [")
                            .append(Thread.currentThread().getName()).append("] ").append(record.getMessage())
                            .append(System.lineSeparator());
                    if (record.getThrown() != null) {
                        text.append(formatStackTrace(record.getThrown()));
                    }
                    return text.toString();
                }
            }) {
                @Override
                public synchronized void publish(LogRecord record) {
                    // Flushed on every record so the file is complete even if the process dies
                    // right after.
                    super.publish(record);
                    flush();
                }

                @Override
                public synchronized void close() {
                    // Only the file handler closes its stream; System.err is merely flushed and
                    // stays usable.
                    if (closeStream) {
                        super.close();
                    } else {
                        flush();
                    }
                }
            };
            try {
                handler.setEncoding(StandardCharsets.UTF_8.name());
            } catch (IOException e) {
                // Encodage par défaut
            }
            handler.setLevel(level);
            return handler;
        }

        private static String levelName(Level level) {
            // Five-character names with trailing spaces keep the columns aligned; FINE and below
            // print as DEBUG.
            if (level.intValue() >= Level.SEVERE.intValue()) {
                return "ERROR";
            } else if (level.intValue() >= Level.WARNING.intValue()) {
                return "WARN ";
            } else if (level.intValue() >= Level.INFO.intValue()) {
                return "INFO ";
            }
            return "DEBUG";
        }

        private void close() {
            for (Handler handler : logger.getHandlers()) {
                handler.close();
            }
        }

        /** Journalise un message de mise au point (fichier seulement). */
        public void debug(String message) {
            // FINE is below the console handler's INFO threshold, so this reaches the file only.
            logger.fine(message);
        }

        /** Journalise un message d'information. */
        public void info(String message) {
            logger.info(message);
        }

        /** Journalise un avertissement. */
        public void warn(String message) {
            logger.warning(message);
        }

        /** Journalise une erreur, sans rien montrer à l'utilisateur. */
        public void silentError(String message) {
            logger.severe(message);
        }

        /** Journalise une erreur fatale (qui empêche de poursuivre), sans rien montrer à l'utilisateur. */
        public void silentFatal(String message) {
            logger.severe("FATAL: " + message);
        }

        /**
         * Rapporte une erreur : la journalise avec sa pile d'appels, exécute la tâche d'urgence s'il s'agit d'un
         * plantage ({@link VirtualMachineError}) puis les tâches d'après erreur, et enfin, si une fenêtre parente
         * est donnée et qu'un écran est disponible, montre l'erreur à l'utilisateur dans un dialogue.
         */
        public void error(Throwable throwable, Component parent) {
            // Logged first, so the report survives even if the emergency task, another task or the
            // dialog fails.
            logger.log(Level.SEVERE, userMessage(throwable), throwable);
            // For example OutOfMemoryError or StackOverflowError; ordinary exceptions never run
            // the emergency task.
            if (throwable instanceof VirtualMachineError) {
                runEmergencyTask();
            }
            // Each task is isolated: one failure is logged and the rest still run.
            for (Runnable task : TASKS_AFTER_ERROR) {
                try {
                    task.run();
                } catch (Throwable t) {
                    logger.warning("Task after error failed: " + t);
                }
            }
            if (parent != null && !GraphicsEnvironment.isHeadless()) {
                // Swing components are built on the event thread. There the modal dialog blocks
                // this call until it is closed; from other threads the report returns at once.
                if (SwingUtilities.isEventDispatchThread()) {
                    showErrorDialog(throwable, parent);
                } else {
                    SwingUtilities.invokeLater(() -> showErrorDialog(throwable, parent));
                }
            }
        }

        /** Texte complet d'une erreur : sa description et sa pile d'appels, causes comprises. */
        public static String formatStackTrace(Throwable throwable) {
            StringWriter writer = new StringWriter();
            throwable.printStackTrace(new PrintWriter(writer));
            return writer.toString();
        }

        private static String userMessage(Throwable throwable) {
            // A MessagedThrowable with a message is shown as is. Anything else gets an "internal
            // error" prefix before its toString, class name included.
            if (throwable instanceof MessagedThrowable && throwable.getMessage() != null) {
                return throwable.getMessage();
            }
            return (isFrench() ? "Erreur interne : " : "Internal error: ") + throwable;
        }

        private static void showErrorDialog(Throwable throwable, Component parent) {
            try {
                Window owner = parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent);
                boolean french = isFrench();
                JDialog dialog = new JDialog(owner, french ? "Erreur" : "Error", JDialog.DEFAULT_MODALITY_TYPE);
                JPanel panel = new JPanel(new BorderLayout(10, 10));
                panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
                // The fixed body width makes long messages wrap. The text is escaped, so angle
                // brackets show literally and newlines become line breaks.
                JLabel message = new JLabel("<html><body style='width: 380px'>"
                        + escape(userMessage(throwable)) + "</body></html>", UIManager.getIcon("OptionPane.errorIcon"),
                        JLabel.LEADING);
                panel.add(message, BorderLayout.NORTH);
                JTextArea details = new JTextArea(formatStackTrace(throwable), 12, 60);
                details.setEditable(false);
                details.setCaretPosition(0);
                JScrollPane detailsPane = new JScrollPane(details);
                detailsPane.setVisible(false);
                panel.add(detailsPane, BorderLayout.CENTER);
                JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
                JButton detailsButton = new JButton(french ? "Détails" : "Details");
                detailsButton.addActionListener(e -> {
                    detailsPane.setVisible(!detailsPane.isVisible());
                    dialog.pack();
                });
                buttons.add(detailsButton);
                for (ButtonContext context : ERROR_BUTTONS) {
                    JButton button = new JButton(context.text);
                    button.setToolTipText(context.toolTip);
                    button.addActionListener(e -> context.action.run(
                            new ButtonContext.ButtonAction.ButtonActionContext(throwable, dialog, button)));
                    buttons.add(button);
                }
                JButton ok = new JButton("OK");
                ok.addActionListener(e -> dialog.dispose());
                buttons.add(ok);
                panel.add(buttons, BorderLayout.SOUTH);
                dialog.setContentPane(panel);
                dialog.getRootPane().setDefaultButton(ok);
                dialog.setMinimumSize(new Dimension(420, 120));
                dialog.pack();
                dialog.setLocationRelativeTo(owner);
                dialog.setVisible(true);
            } catch (RuntimeException e) {
                LOGGER.logger.warning("Error dialog failed: " + e);
                JOptionPane.showMessageDialog(parent, userMessage(throwable), "Error", JOptionPane.ERROR_MESSAGE);
            }
        }

        private static String escape(String text) {
            // "&" must be replaced first, otherwise the entities produced next would be escaped
            // again: "<" would end up as "&amp;lt;".
            return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
        }

        /** Bouton supplémentaire du dialogue d'erreur : texte, bulle d'aide et action. */
        public static class ButtonContext {

            private final String text;
            private final String toolTip;
            private final ButtonAction action;

            /** Crée le bouton de texte, bulle d'aide et action donnés. */
            public ButtonContext(String text, String toolTip, ButtonAction action) {
                this.text = text;
                this.toolTip = toolTip;
                this.action = action;
            }

            /** Action d'un bouton du dialogue d'erreur. */
            public interface ButtonAction {

                /** Exécute l'action, dans le fil de l'interface. */
                void run(ButtonActionContext context);

                /** Ce que voit l'action : l'erreur rapportée, le dialogue qui la montre et le bouton pressé. */
                final class ButtonActionContext {

                    private final Throwable throwable;
                    private final JDialog dialog;
                    private final JButton button;

                    private ButtonActionContext(Throwable throwable, JDialog dialog, JButton button) {
                        this.throwable = throwable;
                        this.dialog = dialog;
                        this.button = button;
                    }

                    /** L'erreur rapportée. */
                    public Throwable getThrowable() {
                        return throwable;
                    }

                    /** Le dialogue d'erreur. */
                    public JDialog getDialog() {
                        return dialog;
                    }

                    /** Le bouton pressé. */
                    public JButton getButton() {
                        return button;
                    }
                }
            }
        }
    }
}
