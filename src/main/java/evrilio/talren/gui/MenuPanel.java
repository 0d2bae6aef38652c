/*
 * Builds the main window's menus as a row of buttons, each dropping down a popup menu whose items
 * call actions of the main frame. Every item goes through addItem, which sets an optional Ctrl
 * shortcut, swallows a user veto, resets the wait cursor and refreshes enablement afterwards.
 * Items that need an open project are gathered in projectItems so that update can switch them
 * together before applying finer rules. Clicking a menu button runs update first, so a menu always
 * opens with states matching the current project and undo history. The calculation items collect
 * situations and pass them to calculate, which needs a saved project and refuses the whole batch
 * if one situation is invalid.
 */
package evrilio.talren.gui;

import java.awt.FlowLayout;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.common.VetoException;
import evrilio.common.task.EndMode;
import evrilio.common.task.Task;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.print.PrintWizard;
import evrilio.talren.gui.task.Level1CalculationTaskGroup;
import evrilio.talren.gui.task.TaskDialog;
import evrilio.talren.gui.tool.Tool;
import evrilio.talren.gui.wizard.LicenseInfoWizard;
import evrilio.talren.gui.wizard.SummaryWizard;

/**
 * Menus de la fenêtre principale : un bouton par menu, qui déroule son menu surgissant. Les éléments appellent les
 * actions de la fenêtre principale ; leurs raccourcis Ctrl+touche sont lus par la fenêtre principale.
 */
public class MenuPanel extends JPanel
{
    /**
     * Kept only so that isFileMenuFocusOwner can test its focus; the other menu buttons are not
     * kept.
     */
    private final JButton fileButton;
    private final JPopupMenu fileMenu = new JPopupMenu();
    private final JPopupMenu editMenu = new JPopupMenu();
    private final JPopupMenu viewMenu = new JPopupMenu();
    private final JPopupMenu calculationMenu = new JPopupMenu();
    private final JPopupMenu helpMenu = new JPopupMenu();

    /**
     * Items whose enablement depends on more than an open project; update sets each of them after
     * the blanket pass over projectItems.
     */
    private final JMenuItem saveItem;
    private final JMenuItem revertItem;
    private final JMenuItem undoItem;
    private final JMenuItem redoItem;
    private final JMenuItem zoomToFitItem;
    private final JCheckBoxMenuItem zoomLockedItem;
    private final JMenuItem calculateSituationItem;
    private final JMenuItem calculateStageItem;
    private final JMenuItem summaryItem;
    /** Éléments qui demandent un projet ouvert. */
    private final List2<JMenuItem> projectItems = new SmartList<>();

    public MenuPanel()
    {
        // Left-aligned flow with 2-pixel gaps, so buttons appear left to right in the order of the
        // addMenu calls below.
        super(new FlowLayout(FlowLayout.LEFT, 2, 2));
        fileButton = addMenu("menu_fichier", fileMenu);
        addMenu("menu_edition", editMenu);
        addMenu("affichage", viewMenu);
        addMenu("menu_calcul", calculationMenu);
        addMenu("menu_aide", helpMenu);

        // A key code of 0 means no shortcut; the boolean marks items that are disabled while no
        // project is open.
        addItem(fileMenu, "nouveau_projet", KeyEvent.VK_N, false, this::newProject);
        addItem(fileMenu, "ouvrir_projet", KeyEvent.VK_O, false, this::openProject);
        addItem(fileMenu, "ouvrir_projet_exemple", 0, false, this::openExampleProject);
        fileMenu.addSeparator();
        saveItem = addItem(fileMenu, "enregistrer", KeyEvent.VK_S, true, this::saveProject);
        // Unlike the save item, this one stays enabled for example projects, because update only
        // restricts saveItem.
        addItem(fileMenu, "enregistrer_sous", 0, true, () -> MainFrame.getMainFrame().saveProjectAs());
        revertItem = addItem(fileMenu, "restaurer_projet_2", 0, true, this::revertProject);
        addItem(fileMenu, "fermer", KeyEvent.VK_W, true, this::closeProject);
        fileMenu.addSeparator();
        addItem(fileMenu, "imprimer", KeyEvent.VK_P, true, () -> new PrintWizard());
        fileMenu.addSeparator();
        // Sends a window-closing event rather than exiting, so the main frame's own closing
        // handling runs.
        addItem(fileMenu, "quitter", KeyEvent.VK_Q, false,
                () -> MainFrame.getMainFrame().dispatchEvent(new WindowEvent(MainFrame.getMainFrame(), WindowEvent.WINDOW_CLOSING)));

        // Undo and redo are not tied to an open project; their states come from the undo manager
        // in update.
        undoItem = addItem(editMenu, "defaire", KeyEvent.VK_Z, false, () -> MainFrame.getMainFrame().getUndoManager().undo());
        redoItem = addItem(editMenu, "refaire", KeyEvent.VK_Y, false, () -> MainFrame.getMainFrame().getUndoManager().redo());

        zoomToFitItem = addItem(viewMenu, "zoom_global", 0, true, () -> MainFrame.getMainFrame().getGraphicalPanel().update(true));
        // Created directly rather than through addItem: it has no action, its selection is only
        // read by isZoomLocked, so it is added to projectItems by hand.
        zoomLockedItem = new JCheckBoxMenuItem(Resource.getLabel("verrouiller_zoom"));
        viewMenu.add(zoomLockedItem);
        projectItems.add(zoomLockedItem);

        // Checks stage and situation again and does nothing when either is missing.
        calculateSituationItem = addItem(calculationMenu, "calculer_situation", KeyEvent.VK_L, true, () -> {
            final Stage stage = ProjectUtils.getProject().getCurrentStage();
            if(stage != null && stage.getCurrentSituation() != null)
                calculate(stage.getCurrentSituation());
        });
        calculateStageItem = addItem(calculationMenu, "calculer_phase", 0, true, () -> {
            final Stage stage = ProjectUtils.getProject().getCurrentStage();
            if(stage != null)
                calculate(stage.getSituations().toArray(new Situation[0]));
        });
        // Gathers every situation of every stage into one array so that a single task dialog runs
        // them all.
        addItem(calculationMenu, "calculer_tout", 0, true, () -> {
            final List2<Situation> situations = new SmartList<>();
            for(final Stage stage : ProjectUtils.getProject().getStages())
                for(final Situation situation : stage.getSituations())
                    situations.add(situation);
            calculate(situations.toArray(new Situation[0]));
        });
        // Enabled by update only when at least one situation has results loaded or result files on
        // disk.
        summaryItem = addItem(calculationMenu, "resultat_resume", 0, true, () -> new SummaryWizard());
        calculationMenu.addSeparator();
        addItem(calculationMenu, "controler_modele", KeyEvent.VK_M, true, () -> {
            MainFrame.getMainFrame().controlGeometry();
            WhatIsWrongDialog.showWhatIsWrongDialog();
        });

        addItem(helpMenu, "informations_licence", 0, false, () -> new LicenseInfoWizard());
        addItem(helpMenu, "a_propos_de_talren", 0, false, () -> new AboutDialog());
        update(true);
    }

    /** Action d'un élément de menu, qui peut être annulée par l'utilisateur. */
    private interface MenuAction
    {
        /**
         * Throwing VetoException means the user cancelled; addItem catches it so the remaining
         * steps still run.
         */
        void run() throws VetoException;
    }

    private JButton addMenu(final String labelKey, final JPopupMenu popupMenu)
    {
        final JButton button = new JButton(Resource.getLabel(labelKey));
        // Refreshes enablement each time, then shows the popup just below the button (y equals the
        // button height).
        button.addActionListener(e -> {
            update(true);
            popupMenu.show(button, 0, button.getHeight());
        });
        add(button);
        return button;
    }

    private JMenuItem addItem(final JPopupMenu popupMenu, final String labelKey, final int ctrlKeyCode, final boolean needsProject, final MenuAction action)
    {
        final JMenuItem item = new JMenuItem(Resource.getLabel(labelKey));
        if(ctrlKeyCode != 0)
            item.setAccelerator(KeyStroke.getKeyStroke(ctrlKeyCode, InputEvent.CTRL_DOWN_MASK));
        // Whether the action succeeds or is vetoed, the wait cursor is cleared and menus
        // refreshed; any other exception skips these two steps.
        item.addActionListener(e -> {
            try
            {
                action.run();
            }
            catch(final VetoException ignored)
            {
                // Action annulée par l'utilisateur
            }
            MainFrame.getMainFrame().getCursorManager().setWaitMode(false);
            update(true);
        });
        popupMenu.add(item);
        if(needsProject)
            projectItems.add(item);
        return item;
    }

    /**
     * @return les menus, pour la lecture de leurs raccourcis.
     */
    public JPopupMenu[] getPopupMenus()
    {
        // A new array on each call, in the same order as the buttons.
        return new JPopupMenu[] {fileMenu, editMenu, viewMenu, calculationMenu, helpMenu};
    }

    /**
     * @return vrai si le bouton du menu Fichier a le focus.
     */
    public boolean isFileMenuFocusOwner()
    {
        return fileButton.isFocusOwner();
    }

    /**
     * Bloque ou libère le zoom du panneau dessin.
     *
     * @param zoomLocked vrai pour garder le zoom lors des mises à jour.
     */
    public void setZoomLocked(final boolean zoomLocked)
    {
        // Only changes the checkbox; the next update disables zoom to fit while the zoom is
        // locked.
        zoomLockedItem.setSelected(zoomLocked);
    }

    /**
     * @return vrai si le zoom du panneau dessin doit être gardé lors des mises à jour.
     */
    public boolean isZoomLocked()
    {
        return zoomLockedItem.isSelected();
    }

    /**
     * Choisit l'outil du panneau dessin.
     *
     * @param toolClass la classe de l'outil.
     */
    public void setSelectedTool(final Class<? extends Tool<?>> toolClass)
    {
        MainFrame.getMainFrame().getToolPanel().setSelectedTool(toolClass);
    }

    /**
     * Met à jour l'activation des éléments de menu.
     */
    public void update()
    {
        update(false);
    }

    /**
     * Met à jour l'activation des éléments de menu selon l'état du projet et de l'historique d'annulation.
     *
     * @param withTools vrai pour mettre aussi à jour la barre des outils.
     */
    public void update(final boolean withTools)
    {
        final Project project = ProjectUtils.getProject();
        final boolean projectOpened = !project.isNull();
        // Blanket pass first: with no project, every project item, including the specific ones
        // below, stays disabled.
        for(final JMenuItem item : projectItems)
            item.setEnabled(projectOpened);
        if(projectOpened)
        {
            saveItem.setEnabled(!project.isExampleFile());
            // Example: a new project never saved has no file, so restore stays disabled even when
            // modified.
            revertItem.setEnabled(!project.isExampleFile() && project.getFile() != null && project.isModified());
            final Stage stage = project.getCurrentStage();
            calculateSituationItem.setEnabled(stage != null && stage.getCurrentSituation() != null);
            calculateStageItem.setEnabled(stage != null && !stage.getSituations().isEmpty());
            zoomToFitItem.setEnabled(!isZoomLocked());
            // Scans all situations of all stages; anyMatch stops at the first one with results.
            summaryItem.setEnabled(project.getStages().stream().flatMap(oneStage -> oneStage.getSituations().stream())
                    .anyMatch(situation -> situation.getStabilityResultManager().areResultsLoaded() || situation.getStabilityResultManager().resultFilesExist()));
        }
        // Undo, redo and the tool bar are refreshed only once the main frame is initialized, since
        // they are reached through it.
        if(MainFrame.isMainFrameInitialized())
        {
            undoItem.setEnabled(MainFrame.getMainFrame().getUndoManager().canUndo());
            redoItem.setEnabled(MainFrame.getMainFrame().getUndoManager().canRedo());
            if(withTools)
                MainFrame.getMainFrame().getToolPanel().update();
        }
    }

    /** Ferme le projet ouvert s'il y en a un. */
    private void closeProject() throws VetoException
    {
        // No project means nothing to do, so new and open can call this without checking first.
        if(ProjectUtils.getProject().isNull())
            return;
        // Read before closing, because the history line written afterwards needs it; an unsaved
        // project gets the new-project label.
        final File file = ProjectUtils.getProject().getFile();
        final String name = file != null ? file.getName() : Resource.getLabel("nouveau_projet");
        // A veto thrown here skips the history line and propagates, so callers stop before
        // creating or opening another project.
        MainFrame.getMainFrame().closeProject();
        MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("projet_ferme", "%p", name));
    }

    private void newProject() throws VetoException
    {
        closeProject();
        MainFrame.getMainFrame().newProject();
        MainFrame.getMainFrame().getProjectInvestigator().addProjectCreatedHistoryLine();
    }

    private void openProject() throws VetoException
    {
        closeProject();
        MainFrame.getMainFrame().openProject();
        // Opening may be cancelled or fail; the history line is written only when a project is
        // open afterwards.
        if(!ProjectUtils.getProject().isNull())
            MainFrame.getMainFrame().getProjectInvestigator().addProjectOpenedHistoryLine();
    }

    private void openExampleProject() throws VetoException
    {
        closeProject();
        MainFrame.getMainFrame().openExampleProject();
        if(!ProjectUtils.getProject().isNull())
            MainFrame.getMainFrame().getProjectInvestigator().addProjectOpenedHistoryLine();
    }

    private void saveProject() throws VetoException
    {
        final MainFrame mainFrame = MainFrame.getMainFrame();
        try
        {
            // The wait cursor is cleared here on error, and by addItem after success.
            mainFrame.getCursorManager().setWaitMode(true);
            mainFrame.saveProject();
            mainFrame.getCartouchePanel().addHistoryLine(Resource.getLabel("projet_enregistre", "%p", ProjectUtils.getProject().getFile().getName()));
        }
        catch(final IOException e)
        {
            mainFrame.getCursorManager().setWaitMode(false);
            // The error dialog shows the target path and the exception text.
            JOptionPane.showMessageDialog(mainFrame, Resource.getLabel("fichier_impossible_ecrire") + " : " + ProjectUtils.getProject().getFile().getAbsolutePath()
                    + "\n\n" + e.toString(), Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE);
        }
    }

    private void revertProject() throws VetoException
    {
        MainFrame.getMainFrame().revertProject();
        // History line only when a project is still open after restoring.
        if(!ProjectUtils.getProject().isNull())
            MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("projet_restaure", "%p", ProjectUtils.getProject().getFile().getName()));
    }

    /**
     * Calcul de situations ; s'il y en a une qui ne peut pas être calculée, les contrôles en échec sont montrés. Les
     * résultats vont dans le fichier de résultats du projet : un projet jamais enregistré doit l'être d'abord.
     *
     * @param situations les situations à calculer.
     */
    private void calculate(final Situation... situations)
    {
        // Results go into the project's result file, so an unsaved project gets a message and
        // nothing is calculated.
        if(ProjectUtils.getProject().getFile() == null)
        {
            JOptionPane.showMessageDialog(MainFrame.getMainFrame(), Resource.getLabel("veuillez_enregistrer_projet_avant"), Resource.getLabel("information"),
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        final List2<Task> tasks = new SmartList<>();
        for(final Situation situation : situations)
        {
            // Checked in order; the first invalid situation shows the dialog and returns before
            // any task runs. Example: with three situations where the second is invalid, one task
            // is built and then discarded.
            if(!situation.isValidForCalculation(true))
            {
                WhatIsWrongDialog.showWhatIsWrongDialog();
                return;
            }
            tasks.add(new Level1CalculationTaskGroup(situation, false));
        }
        // An empty array, such as a stage without situations, opens no dialog.
        if(!tasks.isEmpty())
            new TaskDialog(EndMode.CLOSE_IF_NOT_IN_ERROR, tasks.toArray(new Task[0]));
        // The whole frame is refreshed after the tasks are launched.
        MainFrame.getMainFrame().updateAll();
    }
}
