package evrilio.talren.gui.tree;

import javax.swing.tree.DefaultMutableTreeNode;

import evrilio.talren.business.control.Control;
import evrilio.talren.business.control.ControlGravity;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.DefaultControlSet;
import evrilio.talren.gui.propertypanel.PropertyPanel;

/**
 * Noeud de l'arbre du panneau de phasage : il montre un objet du projet (ou un groupe d'objets), ses contrôles, et
 * donne le volet de propriétés affiché quand on le choisit.
 */
public abstract class TalrenNode extends DefaultMutableTreeNode
{
    /**
     * Null until refreshControls first runs, and also when every control passed.
     */
    private ControlGravity worstGravity = null;

    protected TalrenNode(final Object userObject)
    {
        super(userObject);
    }

    /**
     * @return le libellé du noeud dans l'arbre.
     */
    @Override
    public abstract String toString();

    /**
     * Crée le volet de propriétés de l'objet du noeud.
     *
     * @return le volet.
     */
    public abstract PropertyPanel createPropertyPanel();

    /**
     * Ajoute les contrôles de l'objet du noeud (sans ceux des noeuds enfants).
     *
     * @param controlSet l'ensemble à compléter.
     * @return le même ensemble.
     */
    public abstract ControlSet getControls(ControlSet controlSet);

    /**
     * Prend l'objet du noeud comme objet courant du projet (phase, situation) quand on choisit le noeud.
     */
    public void select()
    {
        // Pas d'objet courant à changer par défaut
    }

    /**
     * Recalcule la gravité la plus forte des contrôles en échec du noeud.
     */
    public void refreshControls()
    {
        // A fresh set is used each time, so controls from an earlier refresh never pile up.
        worstGravity = null;
        for(final Control<?> control : getControls(new DefaultControlSet()).getFailedControls())
            if(worstGravity == null || control.getGravity().ordinal() < worstGravity.ordinal())
                worstGravity = control.getGravity();
    }

    /**
     * @return la gravité la plus forte des contrôles en échec à la dernière mise à jour, null si tous passent.
     */
    public ControlGravity getWorstGravity()
    {
        // Returns the cached value. Call refreshControls first after the project changes.
        return worstGravity;
    }
}
