package evrilio.talren.gui.tree;

import evrilio.common.Resource;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.propertypanel.SoilLayersPropertyPanel;

/**
 * Noeud qui regroupe des noeuds du même genre (les couches de sol) : ses contrôles sont ceux de ses enfants, son volet
 * est celui des couches de sol du projet.
 */
public class GroupNode extends TalrenNode
{
    /**
     * @param labelKey la clé du libellé du groupe.
     */
    public GroupNode(final String labelKey)
    {
        super(labelKey);
    }

    @Override
    public String toString()
    {
        // The user object is the label key given to the constructor, so the cast holds for every
        // group built here.
        return Resource.getLabel((String)getUserObject());
    }

    @Override
    public PropertyPanel createPropertyPanel()
    {
        return new SoilLayersPropertyPanel();
    }

    @Override
    public ControlSet getControls(final ControlSet controlSet)
    {
        // The group adds no control of its own, only those of its direct children. With no child
        // the set comes back unchanged.
        for(int i = 0; i < getChildCount(); i++)
            ((TalrenNode)getChildAt(i)).getControls(controlSet);
        return controlSet;
    }
}
