/*
 * Keeps a JTree rebuilt by update() from the current project and sends each selection change to
 * the main frame: the node is selected, its property panel is shown, and the cartouche and
 * graphics are refreshed. Two flags shape that path: updating silences selection events fired
 * while the tree is rebuilt, and propertyPanelShown lets one programmatic selection skip the
 * property panel. Nodes are found by node class and the identity of their user object, so the
 * selection survives a rebuild that creates new nodes. Stage and situation buttons run undoable
 * edits through doEdit and then select the new situation.
 */
package evrilio.talren.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.business.Stage;
import evrilio.talren.business.StandardSituation;
import evrilio.talren.business.StandardStage;
import evrilio.talren.business.control.ControlGravity;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.tree.GeometryNode;
import evrilio.talren.gui.tree.GroupNode;
import evrilio.talren.gui.tree.LoadNode;
import evrilio.talren.gui.tree.ProjectNode;
import evrilio.talren.gui.tree.ReinforcementNode;
import evrilio.talren.gui.tree.SituationNode;
import evrilio.talren.gui.tree.SoilLayerNode;
import evrilio.talren.gui.tree.StageNode;
import evrilio.talren.gui.tree.TreeEdit;
import evrilio.talren.gui.tree.TalrenNode;
import evrilio.talren.gui.tree.WallNode;
import evrilio.talren.gui.undo.SituationAdditionEdit;
import evrilio.talren.gui.undo.SituationDeletionEdit;
import evrilio.talren.gui.undo.TalrenEdit;

/**
 * Panneau de phasage : l'arbre du projet (géométrie, couches de sol, surcharges, renforcements, murs, puis les phases et leurs
 * situations). Choisir un noeud en fait l'objet courant et montre son volet de propriétés ; les noeuds dont un
 * contrôle échoue sont écrits en rouge (erreur) ou en orange (avertissement). Les boutons ajoutent, dupliquent et
 * suppriment les phases et les situations.
 */
public class StagingPanel extends JPanel
{
    /**
     * Used for warnings; errors use plain red.
     */
    private static final Color WARNING_COLOR = new Color(220, 120, 0);

    /**
     * Starts with no root; update() sets one once a project is open and clears it when there is
     * none.
     */
    private final DefaultTreeModel treeModel = new DefaultTreeModel(null);
    private final JTree tree = new JTree(treeModel);
    private final JButton addStageButton;
    private final JButton addSituationButton;
    private final JButton duplicateButton;
    private final JButton deleteButton;

    /** Vrai pendant la reconstruction de l'arbre : les changements de sélection sont alors ignorés. */
    private boolean updating = false;
    /** Faux pour choisir un noeud sans changer le volet de propriétés. */
    private boolean propertyPanelShown = true;

    public StagingPanel()
    {
        super(new BorderLayout());
        tree.setShowsRootHandles(true);
        // Single selection lets getSelectedNode read one path only.
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.setCellRenderer(new DefaultTreeCellRenderer()
        {
            @Override
            public Component getTreeCellRendererComponent(final JTree tree, final Object value, final boolean selected, final boolean expanded,
                    final boolean leaf, final int row, final boolean hasFocus)
            {
                // The superclass resets the foreground first, so nodes without a warning or error
                // keep the default color.
                super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
                if(value instanceof TalrenNode && !selected)
                {
                    final ControlGravity gravity = ((TalrenNode)value).getWorstGravity();
                    if(gravity == ControlGravity.ERROR)
                        setForeground(Color.RED);
                    else if(gravity == ControlGravity.WARNING)
                        setForeground(WARNING_COLOR);
                }
                return this;
            }
        });
        // Fires for programmatic selections too, those made in update() and select(), not only for
        // user clicks.
        tree.addTreeSelectionListener(e -> selectionChanged());
        add(new JScrollPane(tree), BorderLayout.CENTER);

        final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
        addStageButton = GUIFactory.createButton(Resource.getLabel("phase"), Image.getIcon("add_icon.png"), Resource.getLabel("ajouter_phase"));
        addStageButton.addActionListener(e -> addStage());
        buttonPanel.add(addStageButton);
        addSituationButton = GUIFactory.createButton(Resource.getLabel("situation"), Image.getIcon("add_icon.png"), Resource.getLabel("ajouter_situation_tip"));
        addSituationButton.addActionListener(e -> addSituation());
        buttonPanel.add(addSituationButton);
        duplicateButton = GUIFactory.createButton(Image.getIcon("duplicate_icon.png"), Resource.getLabel("dupliquer_tip"));
        duplicateButton.addActionListener(e -> duplicate());
        buttonPanel.add(duplicateButton);
        deleteButton = GUIFactory.createButton(Image.getIcon("delete_trash_icon.png"), Resource.getLabel("bouton_supprimer"));
        deleteButton.addActionListener(e -> delete());
        buttonPanel.add(deleteButton);
        add(buttonPanel, BorderLayout.NORTH);
        // Nothing is selected yet, so only adding a stage can be enabled, and only if a project is
        // open.
        updateButtons();
    }

    /**
     * Reconstruit l'arbre depuis le projet courant, en gardant le noeud choisi.
     */
    public void update()
    {
        // Taken before the rebuild, because the new root replaces every node and the old path is
        // then lost.
        final TalrenNode selectedNode = getSelectedNode();
        // Reset in finally, so an early return or an exception never leaves selection events
        // silenced.
        updating = true;
        try
        {
            final Project project = ProjectUtils.getProject();
            // With no project the tree is emptied; the finally block still updates the buttons.
            if(project.isNull())
            {
                treeModel.setRoot(null);
                return;
            }
            final ProjectNode root = new ProjectNode(project);
            root.add(new GeometryNode(project));
            final GroupNode soilLayersNode = new GroupNode("couches_sol");
            for(final SoilLayer soilLayer : project.getSoilLayers())
                soilLayersNode.add(new SoilLayerNode(soilLayer));
            root.add(soilLayersNode);
            root.add(new LoadNode(project));
            root.add(new ReinforcementNode(project));
            if(project.getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION)
                root.add(new WallNode(project));
            for(final Stage stage : project.getStages())
            {
                final StageNode stageNode = new StageNode(stage);
                for(final Situation situation : stage.getSituations())
                    stageNode.add(new SituationNode(situation));
                root.add(stageNode);
            }
            // The depth-first enumeration visits children before their parents, and every node
            // refreshes its controls before the root is shown, so the renderer reads current
            // gravities.
            final Enumeration<TreeNode> nodes = root.depthFirstEnumeration();
            while(nodes.hasMoreElements())
                ((TalrenNode)nodes.nextElement()).refreshControls();
            treeModel.setRoot(root);
            // getRowCount is read on each pass; expanding row i inserts its children after it, so
            // those rows are reached and expanded as well, down to every level.
            for(int i = 0; i < tree.getRowCount(); i++)
                tree.expandRow(i);
            if(selectedNode != null)
            {
                // Matches a new node of the same class holding the very same object; if that
                // object was removed, the selection is simply dropped.
                final TalrenNode node = findNode(selectedNode.getClass(), selectedNode.getUserObject());
                if(node != null)
                    tree.setSelectionPath(new TreePath(node.getPath()));
            }
        }
        finally
        {
            updating = false;
            updateButtons();
        }
    }

    /**
     * @return le noeud choisi, null s'il n'y en a pas.
     */
    public TalrenNode getSelectedNode()
    {
        final TreePath path = tree.getSelectionPath();
        return path == null ? null : (TalrenNode)path.getLastPathComponent();
    }

    /**
     * Choisit le noeud du projet et montre son volet de propriétés, une fois la fenêtre disposée (le volet du mur
     * ne peut être caché qu'une fois les panneaux à leur taille, juste après l'ouverture d'un projet).
     */
    public void selectProjectNode()
    {
        SwingUtilities.invokeLater(() -> {
            // The root is checked when the deferred task runs, since the tree may have been
            // emptied in between.
            if(treeModel.getRoot() != null)
                select((TalrenNode)treeModel.getRoot(), true);
        });
    }

    /**
     * Choisit le noeud d'une situation (qui devient la situation courante).
     *
     * @param situation la situation.
     * @param propertyPanelShown vrai pour montrer aussi le volet de propriétés de la situation.
     */
    public void setSelectedSituation(final Situation situation, final boolean propertyPanelShown)
    {
        // Nothing happens when the tree holds no node for this situation object.
        final TalrenNode node = findNode(SituationNode.class, situation);
        if(node != null)
            select(node, propertyPanelShown);
    }

    private void select(final TalrenNode node, final boolean showPropertyPanel)
    {
        // Holds only during the synchronous selection handling below, and is restored to true so
        // later user clicks show the panel.
        propertyPanelShown = showPropertyPanel;
        try
        {
            final TreePath path = new TreePath(node.getPath());
            // Selecting the path that is already selected fires no selection event, so the handler
            // is called directly to redo the selection.
            if(path.equals(tree.getSelectionPath()))
                selectionChanged();
            else
                tree.setSelectionPath(path);
        }
        finally
        {
            propertyPanelShown = true;
        }
    }

    private TalrenNode findNode(final Class<?> nodeClass, final Object userObject)
    {
        if(treeModel.getRoot() == null)
            return null;
        final Enumeration<TreeNode> nodes = ((DefaultMutableTreeNode)treeModel.getRoot()).depthFirstEnumeration();
        while(nodes.hasMoreElements())
        {
            final TalrenNode node = (TalrenNode)nodes.nextElement();
            // Compares user objects by identity, not equals, and returns the first depth-first
            // match.
            if(node.getClass() == nodeClass && node.getUserObject() == userObject)
                return node;
        }
        return null;
    }

    private void selectionChanged()
    {
        // Buttons follow the selection even during a rebuild, before the updating check returns.
        updateButtons();
        final TalrenNode node = getSelectedNode();
        if(updating || node == null)
            return;
        node.select();
        final MainFrame mainFrame = MainFrame.getMainFrame();
        // The property panel is the only step skipped when propertyPanelShown is false; the
        // cartouche and graphics are always refreshed.
        if(propertyPanelShown)
            mainFrame.setPropertyPanel(node.createPropertyPanel());
        mainFrame.getCartouchePanel().update();
        mainFrame.updateAll(UpdateType.JUST_GRAPHICS);
    }

    private void updateButtons()
    {
        final TalrenNode node = getSelectedNode();
        final boolean projectOpened = !ProjectUtils.getProject().isNull();
        addStageButton.setEnabled(projectOpened);
        // Enabled for a stage node or a situation node, whose stage receives the new situation.
        addSituationButton.setEnabled(getSelectedStage() != null);
        // Only stages and situations can be duplicated or deleted; other nodes such as geometry or
        // soil layers cannot.
        duplicateButton.setEnabled(node instanceof StageNode || node instanceof SituationNode);
        deleteButton.setEnabled(node instanceof StageNode || node instanceof SituationNode);
    }

    /** La phase du noeud choisi (noeud de phase ou de situation), null sinon. */
    private Stage getSelectedStage()
    {
        final TalrenNode node = getSelectedNode();
        if(node instanceof StageNode)
            return ((StageNode)node).getStage();
        if(node instanceof SituationNode)
            return ((SituationNode)node).getSituation().getStage();
        return null;
    }

    private void doEdit(final TalrenEdit edit)
    {
        // doo() applies the edit, and what it returns is recorded in the undo manager before the
        // main frame is refreshed.
        MainFrame.getMainFrame().getUndoManager().addEdit(edit.doo());
        MainFrame.getMainFrame().updateAll();
    }

    /** Ajoute une phase à la fin, reprenant les réglages de la dernière, avec une première situation. */
    private void addStage()
    {
        final Project project = ProjectUtils.getProject();
        // The code handles a null result here, the case of a project with no stage yet.
        final Stage lastStage = project.getStages().getLast();
        // The stage count before adding gives the number, e.g. with two stages the new one is
        // numbered 3.
        final String name = Resource.getLabel("phase") + " " + (project.getStageCount() + 1);
        final Stage stage = lastStage == null ? new StandardStage(project, name) : new StandardStage(project, name, lastStage);
        // Only a first stage receives the project's default safety factor set explicitly; later
        // stages are built from the last stage.
        if(lastStage == null)
            stage.setSelectedSafetyFactorSet(project.getDefaultSafetyFactorSet());
        // Each new stage gets one situation so the selection after adding has a situation to pick.
        stage.addSituation(new StandardSituation(stage, Resource.getLabel("situation") + " 1"));
        // An index equal to the stage count appends at the end.
        addStage(stage, project.getStageCount());
    }

    private void addStage(final Stage stage, final int index)
    {
        final Project project = ProjectUtils.getProject();
        // The undo step goes through removeStage, so undoing also clears the current stage if it
        // pointed at this one.
        doEdit(new TreeEdit(() -> project.addStage(stage, index), () -> removeStage(project, stage), Resource.getLabel("phase_ajoutee", "%s", stage.getName())));
        // Relies on the stage holding at least one situation, since getFirst is called on its
        // list.
        setSelectedSituation(stage.getSituations().getFirst(), true);
    }

    private static void removeStage(final Project project, final Stage stage)
    {
        // Clears the current stage before removing it, so the project never keeps a removed stage
        // as current.
        if(project.getCurrentStage() == stage)
            project.setCurrentStage(null);
        project.removeStage(stage);
    }

    /** Ajoute une situation à la fin de la phase choisie. */
    private void addSituation()
    {
        final Stage stage = getSelectedStage();
        // The stage is never null here, because the button is enabled only when getSelectedStage
        // returns one; e.g. two situations give the name "situation 3" and insertion index 2, the
        // end of the list.
        final Situation situation = new StandardSituation(stage, Resource.getLabel("situation") + " " + (stage.getSituations().size() + 1));
        doEdit(new SituationAdditionEdit(situation, stage.getSituations().size(), stage));
        setSelectedSituation(situation, true);
    }

    /** Duplique la phase ou la situation choisie, juste après elle. */
    private void duplicate()
    {
        final TalrenNode node = getSelectedNode();
        if(node instanceof StageNode)
        {
            final Stage stage = ((StageNode)node).getStage();
            // The clone is inserted right after the original stage, at its index plus one.
            addStage(stage.cloneStage(), ProjectUtils.getProject().getStages().indexOf2(stage) + 1);
        }
        else if(node instanceof SituationNode)
        {
            final Situation situation = ((SituationNode)node).getSituation();
            // The copy belongs to the same stage and is inserted just after the original
            // situation.
            final Situation copy = situation.cloneSituation(situation.getStage());
            doEdit(new SituationAdditionEdit(copy, situation.getStage().getSituations().indexOf2(situation) + 1, situation.getStage()));
            setSelectedSituation(copy, true);
        }
    }

    /** Supprime la phase ou la situation choisie. */
    private void delete()
    {
        final TalrenNode node = getSelectedNode();
        if(node instanceof StageNode)
        {
            final Project project = ProjectUtils.getProject();
            final Stage stage = ((StageNode)node).getStage();
            // The index is captured before removal, so undo puts the stage back at the same
            // position.
            final int index = project.getStages().indexOf2(stage);
            doEdit(new TreeEdit(() -> removeStage(project, stage), () -> project.addStage(stage, index), Resource.getLabel("phase_supprimee", "%s", stage.getName())));
        }
        else if(node instanceof SituationNode)
        {
            final Situation situation = ((SituationNode)node).getSituation();
            doEdit(new SituationDeletionEdit(situation, situation.getStage()));
        }
        // The deleted node cannot stay selected, so the project node is selected once pending
        // events have run.
        selectProjectNode();
    }
}
