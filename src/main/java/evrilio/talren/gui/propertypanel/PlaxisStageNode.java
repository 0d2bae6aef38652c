package evrilio.talren.gui.propertypanel;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Phase d'un projet Plaxis dans l'arbre des phases du dialogue d'import : son nom et le numéro de son dernier pas de
 * calcul (0 si elle n'est pas calculée). Ses enfants sont les phases qui partent d'elle.
 */
public class PlaxisStageNode extends DefaultMutableTreeNode {

    private static final long serialVersionUID = 1L;

    /**
     * Fixed at construction, so whether the phase counts as calculated never changes for this
     * node.
     */
    private final int lastStep;

    /**
     * @param name nom de la phase
     * @param lastStep numéro du dernier pas de calcul, 0 si la phase n'est pas calculée
     */
    public PlaxisStageNode(final String name, final int lastStep) {
        super(name);
        this.lastStep = lastStep;
    }

    /** @return vrai si la phase est calculée : ses pressions peuvent être importées */
    public boolean isCalculated() {
        // A negative step also counts as not calculated.
        return lastStep > 0;
    }

    /** @return le numéro du dernier pas de calcul de la phase */
    public int getLastStep() {
        return lastStep;
    }
}
