package evrilio.talren.gui.task;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.WindowConstants;
import javax.swing.text.BadLocationException;
import javax.swing.text.StyledDocument;

import evrilio.common.Common;
import evrilio.common.LoggedDialog;
import evrilio.common.Resource;
import evrilio.common.task.Content;
import evrilio.common.task.DefaultWhiteboard;
import evrilio.common.task.EndMode;
import evrilio.common.task.List;
import evrilio.common.task.Styles;
import evrilio.common.task.Task;
import evrilio.common.task.Text;
import evrilio.common.task.Whiteboard;
import evrilio.talren.gui.MainFrame;

/**
 * Boîte de dialogue modale qui exécute des tâches l'une après l'autre dans un fil à part, jusqu'à la première en
 * erreur, et affiche leur tableau de bord. Le constructeur rend la main quand la boîte est fermée : selon son mode
 * de fin, elle se ferme seule à la fin des tâches ou attend que l'utilisateur la ferme.
 */
public class TaskDialog extends LoggedDialog {

    private static final long serialVersionUID = 1L;

    /** Période de rafraîchissement de l'affichage, en millisecondes. */
    private static final int REFRESH_PERIOD = 200;

    /** La boîte en cours, ou null. */
    private static volatile TaskDialog taskDialog;

    /** Les tâches. */
    private final Task[] tasks;

    /** Le mode de fin. */
    private final EndMode endMode;

    /** Le contenu du tableau de bord. */
    private final List contents = new List();

    /** Le tableau de bord des tâches. */
    private final Whiteboard whiteboard = new DefaultWhiteboard(contents);

    /** L'affichage du tableau de bord. */
    private final JTextPane textPane = new JTextPane();

    /** Le bouton d'arrêt, puis de fermeture. */
    private final JButton button = new JButton(Resource.getLabel("annuler"));

    /** Le texte affiché en dernier. */
    private String shownText = "";

    /** La tâche en cours. */
    private volatile Task currentTask;

    /** Positionné à la demande d'arrêt. */
    private volatile boolean stopped;

    /** Positionné à la fin des tâches. */
    private volatile boolean done;

    /**
     * Exécute des tâches.
     * @param keepOpened vrai pour laisser la boîte ouverte à la fin des tâches
     * @param keepOpenedOnError vrai pour la laisser ouverte quand une tâche a échoué
     * @param tasks les tâches
     */
    public TaskDialog(boolean keepOpened, boolean keepOpenedOnError, Task... tasks) {
        // keepOpened takes precedence over keepOpenedOnError: (true, any) keeps the dialog open,
        // (false, true) closes it only after a full success, and (false, false) always closes it.
        this(keepOpened ? EndMode.ALWAYS_KEEP_OPENED : keepOpenedOnError ? EndMode.CLOSE_IF_NOT_IN_ERROR : EndMode.ALWAYS_CLOSE, tasks);
    }

    /**
     * Exécute des tâches.
     * @param endMode le comportement de la boîte à la fin des tâches
     * @param tasks les tâches
     */
    public TaskDialog(EndMode endMode, Task... tasks) {
        // The dialog is modal, so the setVisible call at the end of this constructor blocks until
        // the dialog is disposed.
        super(MainFrame.getMainFrame(), "Talren", true);
        this.tasks = tasks;
        this.endMode = endMode;
        textPane.setEditable(false);
        JScrollPane scrollPane = new JScrollPane(textPane);
        scrollPane.setPreferredSize(new Dimension(560, 320));
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(button);
        getContentPane().add(scrollPane, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        button.addActionListener(event -> {
            if (done) {
                dispose();
            } else {
                stopTasks();
            }
        });
        // The close box does nothing by itself; windowClosing disposes the dialog only once the
        // tasks are done, and otherwise asks them to stop.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        Timer timer = new Timer(REFRESH_PERIOD, event -> refresh());
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                // The timer and worker thread start only once the window is open, so the final
                // dispose from runTasks always reaches a dialog that is already shown.
                timer.start();
                new Thread(TaskDialog.this::runTasks, "taskDialogThread").start();
            }

            @Override
            public void windowClosing(WindowEvent e) {
                if (done) {
                    dispose();
                } else {
                    stopTasks();
                }
            }

            @Override
            public void windowClosed(WindowEvent e) {
                // Stopping the timer here keeps refresh from running on a disposed dialog.
                timer.stop();
            }
        });
        pack();
        setLocationRelativeTo(getOwner());
        // Dialogs can nest, since a task may open another one. The previous dialog is restored in
        // the finally block, so getTaskDialog returns the innermost open dialog even if setVisible
        // throws.
        TaskDialog previous = taskDialog;
        taskDialog = this;
        try {
            setVisible(true);
        } finally {
            taskDialog = previous;
        }
    }

    /**
     * La boîte en cours, propriétaire des fenêtres ouvertes par les tâches.
     * @return la boîte en cours, ou null
     */
    public static TaskDialog getTaskDialog() {
        return taskDialog;
    }

    /** Exécute les tâches, jusqu'à la première en erreur ou à l'arrêt. */
    private void runTasks() {
        // A task that throws or reports an error ends the loop, and the remaining tasks never run.
        boolean onError = false;
        for (Task task : tasks) {
            // A stop request is checked only between tasks. A task that ignores stop() runs to its
            // own end.
            if (stopped) {
                break;
            }
            currentTask = task;
            try {
                task.setWhiteboard(whiteboard);
                task.run();
            } catch (RuntimeException e) {
                Common.getLogger().warn("Task " + task.getClass().getSimpleName() + " failed: " + e);
                // The error is written to the whiteboard so that the final refresh shows it.
                whiteboard.addContent(new Text(e.toString(), Styles.ERROR_STYLE));
                onError = true;
                break;
            }
            if (task.isOnError()) {
                onError = true;
                break;
            }
        }
        currentTask = null;
        // Setting done before the invokeLater call makes the button and the close box dispose the
        // dialog from now on, instead of asking the tasks to stop.
        done = true;
        // A user stop counts as a failure for CLOSE_IF_NOT_IN_ERROR, so the dialog stays open.
        // ALWAYS_KEEP_OPENED never closes it here.
        boolean close = endMode == EndMode.ALWAYS_CLOSE || (endMode == EndMode.CLOSE_IF_NOT_IN_ERROR && !onError && !stopped);
        SwingUtilities.invokeLater(() -> {
            // This last refresh shows the final whiteboard contents before the dialog is closed or
            // the button is relabelled.
            refresh();
            if (close) {
                dispose();
            } else {
                button.setText(Resource.getLabel("fermer"));
                button.setEnabled(true);
            }
        });
    }

    /** Demande l'arrêt de la tâche en cours et des suivantes. */
    private void stopTasks() {
        Task task = currentTask;
        // A stop request is ignored while the current task is not stoppable. Before the first
        // task, it only sets the flag.
        if (task == null || task.isStoppable()) {
            stopped = true;
            if (task != null) {
                task.stop();
            }
        }
    }

    /** Met à jour l'affichage du tableau de bord. */
    private void refresh() {
        Task task = currentTask;
        if (task != null) {
            task.updateMessages();
            // The button follows the stoppability of the running task. Once no task is running,
            // runTasks enables the button again.
            button.setEnabled(task.isStoppable());
        }
        StringBuilder builder = new StringBuilder();
        // The plain text is compared first, so the styled document is rebuilt only when the text
        // changes. A change of style alone is shown only with the next change of text.
        collect(contents, builder, null);
        String text = builder.toString();
        if (text.equals(shownText)) {
            return;
        }
        shownText = text;
        StyledDocument document = textPane.getStyledDocument();
        try {
            // The document is rebuilt from scratch each time. Moving the caret to the end keeps
            // the latest line in view.
            document.remove(0, document.getLength());
            collect(contents, null, document);
        } catch (BadLocationException e) {
            Common.getLogger().warn("Whiteboard not shown: " + e);
        }
        textPane.setCaretPosition(document.getLength());
    }

    /** Parcourt les textes d'un contenu : les ajoute au texte ou au document. */
    private static void collect(Content content, StringBuilder builder, StyledDocument document) {
        // Exactly one of builder and document is used: the text goes to builder when it is
        // non-null, and to document otherwise. Content that is neither List nor Text is skipped,
        // and each text is followed by a newline.
        if (content instanceof List) {
            for (Content child : ((List) content).getContents()) {
                collect(child, builder, document);
            }
        } else if (content instanceof Text) {
            Text text = (Text) content;
            if (builder != null) {
                builder.append(text.getText()).append('\n');
            } else {
                try {
                    document.insertString(document.getLength(), text.getText() + "\n", text.getStyle());
                } catch (BadLocationException e) {
                    Common.getLogger().warn("Whiteboard text not shown: " + e);
                }
            }
        }
    }
}
