package evrilio.talren.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import evrilio.common.Common;
import evrilio.common.Resource;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Stage;

/**
 * Cartouche du bas de la fenêtre principale : l'historique des actions (une ligne horodatée par action, la plus
 * récente en bas) et le rappel de la phase et de la situation courantes.
 */
public class CartouchePanel extends JPanel
{
    /** Nombre de lignes d'historique gardées. */
    private static final int MAX_HISTORY_LINES = 200;

    /**
     * Oldest lines sit at index 0, and addLine drops them from there once the list passes
     * MAX_HISTORY_LINES.
     */
    private final DefaultListModel<String> historyLines = new DefaultListModel<>();
    private final JList<String> historyList = new JList<>(historyLines);
    private final JLabel currentLabel = new JLabel();

    public CartouchePanel()
    {
        super(new BorderLayout(10, 0));
        setBorder(BorderFactory.createCompoundBorder(MainFrame.STANDARD_LINE_BORDER, BorderFactory.createEmptyBorder(2, 5, 2, 5)));
        historyList.setVisibleRowCount(3);
        // The history list never takes keyboard focus, so clicking it leaves the focus where it
        // was.
        historyList.setFocusable(false);
        final JScrollPane scrollPane = new JScrollPane(historyList);
        scrollPane.setPreferredSize(new Dimension(500, 60));
        add(scrollPane, BorderLayout.CENTER);
        add(currentLabel, BorderLayout.EAST);
    }

    /**
     * Ajoute une ligne à l'historique (depuis n'importe quel fil).
     *
     * @param line le texte de la ligne.
     */
    public void addHistoryLine(final String line)
    {
        Common.getLogger().info(line);
        // The time is read on the calling thread. It stamps the moment of the action even when the
        // line is shown later on the event thread.
        final String historyLine = DateFormat.getTimeInstance(DateFormat.MEDIUM, getLocale()).format(new Date()) + " – " + line;
        if(!SwingUtilities.isEventDispatchThread())
        {
            SwingUtilities.invokeLater(() -> addLine(historyLine));
            return;
        }
        addLine(historyLine);
    }

    private void addLine(final String historyLine)
    {
        historyLines.addElement(historyLine);
        // Trims to the last 200 lines, dropping the oldest first.
        while(historyLines.size() > MAX_HISTORY_LINES)
            historyLines.remove(0);
        // Scrolls so that the newest line, at the bottom, stays in view.
        historyList.ensureIndexIsVisible(historyLines.size() - 1);
    }

    /**
     * Met à jour le rappel de la phase et de la situation courantes du projet.
     */
    public void update()
    {
        if(!SwingUtilities.isEventDispatchThread())
        {
            // Re-posted to the event thread, where the label and the project are read.
            SwingUtilities.invokeLater(this::update);
            return;
        }
        final Project project = ProjectUtils.getProject();
        // Stays empty when the project reports isNull or has no current stage, which clears the
        // label.
        String text = "";
        if(!project.isNull())
        {
            final Stage stage = project.getCurrentStage();
            if(stage != null)
            {
                text = Resource.getLabel("phase") + " : " + stage.getName();
                if(stage.getCurrentSituation() != null)
                    text += " – " + Resource.getLabel("situation") + " : " + stage.getCurrentSituation().getName();
            }
        }
        currentLabel.setText(text);
    }
}
