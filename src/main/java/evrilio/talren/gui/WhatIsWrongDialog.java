/*
 * Lists the failed checks of the open project in a single non-modal dialog held in a static field.
 * showWhatIsWrongDialog creates the dialog when none is displayable, then refreshes it and brings
 * it to the front. updateWhatIsWrongDialog refreshes it only while it is visible, and
 * disposeWhatIsWrongDialog closes it and forgets it. refresh gathers checks from the project, the
 * tree controllers, the stages and the situations into one control set, sorts the failures by
 * gravity and writes one HTML line for each.
 */
package evrilio.talren.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Comparator;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import evrilio.common.List2;
import evrilio.common.LoggedDialog;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.business.Stage;
import evrilio.talren.business.control.Control;
import evrilio.talren.business.control.ControlGravity;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.DefaultControlSet;
import evrilio.talren.gui.tree.GeometryNode;
import evrilio.talren.gui.tree.LoadNode;
import evrilio.talren.gui.tree.ReinforcementNode;
import evrilio.talren.gui.tree.SoilLayerNode;
import evrilio.talren.gui.tree.WallNode;

/**
 * Fenêtre (non modale) des contrôles du modèle en échec : erreurs, avertissements et informations sur le projet, sa
 * géométrie, ses sols, surcharges, renforcements, murs, phases et situations. Elle suit les modifications du projet.
 */
public class WhatIsWrongDialog extends LoggedDialog
{
    /**
     * The shared instance, or null before the first show and after disposeWhatIsWrongDialog. When
     * the window's close box disposes the dialog, the field still holds it, so
     * showWhatIsWrongDialog tests isDisplayable before reusing it.
     */
    private static WhatIsWrongDialog whatIsWrongDialog = null;

    /**
     * The JList's model; refresh rewrites it in full each time.
     */
    private final DefaultListModel<String> messages = new DefaultListModel<>();

    private WhatIsWrongDialog()
    {
        super(MainFrame.getMainFrame(), Resource.getLabel("controler_modele"), false);
        final JPanel panel = new JPanel(new BorderLayout(5, 5));
        final JScrollPane scrollPane = new JScrollPane(new JList<>(messages));
        scrollPane.setPreferredSize(new Dimension(600, 300));
        panel.add(scrollPane, BorderLayout.CENTER);
        final JButton closeButton = new JButton(Resource.getLabel("fermer"));
        // Goes through the static method so that the shared field is cleared too.
        closeButton.addActionListener(e -> disposeWhatIsWrongDialog());
        final JPanel buttonPanel = new JPanel();
        buttonPanel.add(closeButton);
        panel.add(buttonPanel, BorderLayout.SOUTH);
        setContentPane(panel);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
        setLocationRelativeTo(MainFrame.getMainFrame());
    }

    /**
     * Montre la fenêtre des contrôles en échec du projet ouvert.
     */
    public static void showWhatIsWrongDialog()
    {
        // With no project open, nothing is shown and any existing dialog is left as it is.
        if(ProjectUtils.getProject().isNull())
            return;
        if(whatIsWrongDialog == null || !whatIsWrongDialog.isDisplayable())
            whatIsWrongDialog = new WhatIsWrongDialog();
        // Refreshing before setVisible keeps the list current when it appears, including when a
        // hidden dialog is reused.
        whatIsWrongDialog.refresh();
        whatIsWrongDialog.setVisible(true);
        whatIsWrongDialog.toFront();
    }

    /**
     * Met à jour la fenêtre si elle est montrée.
     */
    public static void updateWhatIsWrongDialog()
    {
        // A hidden or disposed dialog is not refreshed; the next showWhatIsWrongDialog brings it
        // up to date.
        if(whatIsWrongDialog != null && whatIsWrongDialog.isVisible())
            whatIsWrongDialog.refresh();
    }

    /**
     * Ferme la fenêtre si elle est montrée.
     */
    public static void disposeWhatIsWrongDialog()
    {
        if(whatIsWrongDialog != null)
        {
            whatIsWrongDialog.dispose();
            whatIsWrongDialog = null;
        }
    }

    private void refresh()
    {
        // Cleared first, so if no project is open any more the list is left empty.
        messages.clear();
        final Project project = ProjectUtils.getProject();
        if(project.isNull())
            return;
        // The project's own checks go into a fresh DefaultControlSet, and the set returned
        // collects every other check below.
        final ControlSet controlSet = project.getControls(new DefaultControlSet());
        new GeometryNode.ExternalizableGeometryController(project).getControls(controlSet);
        new SoilLayerNode.ExternalizableSoilLayerController(project).getControls(controlSet);
        // Walls are checked only for wall calculations.
        if(project.getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION)
            new WallNode.ExternalizableWallController(project).getControls(controlSet);
        new LoadNode.ExternalizableLoadController(project).getControls(controlSet);
        new ReinforcementNode.ExternalizableReinforcementController(project).getControls(controlSet);
        // Each stage is checked, then each of its situations, in the order the project gives them.
        for(final Stage stage : project.getStages())
        {
            stage.getControls(controlSet);
            for(final Situation situation : stage.getSituations())
                situation.getControls(controlSet);
        }
        final List2<Control<?>> failedControls = new SmartList<>(controlSet.getFailedControls());
        // Failures are ordered by ControlGravity's natural ordering before being listed.
        failedControls.sort(Comparator.comparing(control -> control.getGravity()));
        // Each line is HTML so the gravity label shows in bold, followed by the checked object's
        // class name, its quoted name and the failure message.
        for(final Control<?> control : failedControls)
            messages.addElement("<html><b>" + getGravityLabel(control.getGravity()) + "</b> – " + control.getControllable().getClassName() + " « "
                    + control.getControllable().getName() + " » : " + control.getMessage() + "</html>");
        // An empty list after the checks means no control failed, which is shown as one explicit
        // line.
        if(messages.isEmpty())
            messages.addElement(Resource.getLabel("aucune_anomalie"));
    }

    /**
     * Any gravity other than ERROR or WARNING, including null, is labelled as information.
     */
    private static String getGravityLabel(final ControlGravity gravity)
    {
        if(gravity == ControlGravity.ERROR)
            return Resource.getLabel("erreur");
        if(gravity == ControlGravity.WARNING)
            return Resource.getLabel("avertissement");
        return Resource.getLabel("information");
    }
}
