package evrilio.talren.gui.tree;

import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.Project;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.propertypanel.SoilLayerPropertyPanel;

/**
 * Noeud d'une couche de sol du projet.
 */
public class SoilLayerNode extends TalrenNode
{
    private final SoilLayer soilLayer;

    public SoilLayerNode(final SoilLayer soilLayer)
    {
        super(soilLayer);
        this.soilLayer = soilLayer;
    }

    @Override
    public String toString()
    {
        return soilLayer.getName();
    }

    @Override
    public PropertyPanel createPropertyPanel()
    {
        return new SoilLayerPropertyPanel(soilLayer);
    }

    @Override
    public ControlSet getControls(final ControlSet controlSet)
    {
        // Only this layer's controls are added.
        return soilLayer.getControls(controlSet);
    }

    /**
     * Contrôles des couches de sol d'un projet, utilisables hors de l'arbre (avant un calcul).
     */
    public static class ExternalizableSoilLayerController
    {
        private final Project project;

        public ExternalizableSoilLayerController(final Project project)
        {
            this.project = project;
        }

        /**
         * Ajoute les contrôles de chacune des couches de sol.
         *
         * @param controlSet l'ensemble à compléter.
         * @return le même ensemble.
         */
        public ControlSet getControls(final ControlSet controlSet)
        {
            // Gives the same controls as one SoilLayerNode per layer, for every layer of the
            // project at once.
            for(final SoilLayer soilLayer : project.getSoilLayers())
                soilLayer.getControls(controlSet);
            return controlSet;
        }
    }
}
