package evrilio.talren.gui.propertypanel;

import java.util.HashMap;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.common.xml.SmartElement;

/**
 * Arbre des phases d'un projet Plaxis, lu dans ses données converties en XML : chaque élément {@code Phase} (à toute
 * profondeur) donne une phase par ses attributs {@code id}, {@code name}, {@code previous} (l'identifiant de la phase
 * dont elle part, absent pour la phase initiale) et {@code lastStep} (son dernier pas calculé, 0 ou absent si elle
 * n'est pas calculée). Une phase est rangée sous celle dont elle part.
 */
public class PlaxisTreeModel extends DefaultTreeModel {

    private static final long serialVersionUID = 1L;

    /** @param tree données du projet converties en XML, ou null pour un arbre vide */
    public PlaxisTreeModel(final SmartElement tree) {
        super(new DefaultMutableTreeNode(Resource.getLabel("phases_disponibles")));
        // Without data the model holds only the "available phases" root.
        if (tree == null) {
            return;
        }
        final List2<SmartElement> phases = new SmartList<>();
        collectPhases(tree, phases);
        final Map<String, PlaxisStageNode> nodes = new HashMap<>();
        // All nodes are built before any is linked, so a phase can be hung under a parent that
        // appears later in the XML. With duplicate ids only the last phase's node is kept, and a
        // missing id maps to "".
        for (final SmartElement phase : phases) {
            // Surrounding spaces are allowed in lastStep, but any other non-integer text throws
            // NumberFormatException and the model is not built.
            nodes.put(phase.getAttributeValue2("id", ""), new PlaxisStageNode(phase.getAttributeValue2("name", ""),
                    Integer.parseInt(phase.getAttributeValue2("lastStep", "0").trim())));
        }
        for (final SmartElement phase : phases) {
            // Phases with no known parent go to the root. So do phases whose parent lies under
            // them, including a phase that names itself as previous: isNodeAncestor counts the
            // node itself, and adding such a node would form a cycle that add refuses.
            final PlaxisStageNode parent = nodes.get(phase.getAttributeValue2("previous", ""));
            final PlaxisStageNode node = nodes.get(phase.getAttributeValue2("id", ""));
            (parent == null || parent.isNodeAncestor(node) ? (DefaultMutableTreeNode) getRoot() : parent).add(node);
        }
    }

    /**
     * Depth-first, so phases are collected in document order.
     */
    private static void collectPhases(final SmartElement element, final List2<SmartElement> phases) {
        if ("Phase".equals(element.getName())) {
            phases.add(element);
        }
        for (final SmartElement child : element.getChildren2()) {
            collectPhases(child, phases);
        }
    }
}
