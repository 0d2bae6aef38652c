package evrilio.talren.gui.task;

import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.task.SimpleTask;
import evrilio.common.task.Styles;
import evrilio.common.task.Text;
import evrilio.talren.business.EarthPressureType;
import evrilio.talren.business.ReadOnlyWallAction;
import evrilio.talren.business.Situation;
import evrilio.talren.business.WallEarthPressureDiagram;
import evrilio.talren.business.result.Leg;

/**
 * Tâche qui rapatrie le diagramme de poussée ou de butée que le noyau vient de calculer (tronçons des
 * résultats de la situation) dans le diagramme calculé du mur, pour la pression des terres seule ou pour
 * une action.
 */
public class WallEarthPressureResultRepatriationTask extends SimpleTask
{
    private final Situation situation;
    private final EarthPressureType earthPressureType;
    private final ReadOnlyWallAction action;

    /**
     * Constructeur pour le diagramme de la pression des terres seule.
     *
     * @param situation  situation calculée
     * @param earthPressureType  poussée ou butée
     */
    public WallEarthPressureResultRepatriationTask(Situation situation, EarthPressureType earthPressureType)
    {
        this(situation, earthPressureType, null);
    }

    /**
     * Constructeur
     *
     * @param situation  situation calculée
     * @param earthPressureType  poussée ou butée
     * @param action  action dont le diagramme est calculé, ou null pour la pression des terres seule
     */
    public WallEarthPressureResultRepatriationTask(Situation situation, EarthPressureType earthPressureType, ReadOnlyWallAction action)
    {
        super(false);
        this.situation = situation;
        this.earthPressureType = earthPressureType;
        this.action = action;
    }

    /**
     * Remplace le diagramme calculé du mur par les tronçons calculés.
     */
    @Override
    public void run()
    {
        try
        {
            // The legs are the ones the calculation left in the situation's stability results.
            Sequence<Leg> legs = situation.getStabilityResultManager().getLegs();
            // With no legs, an error is reported and the wall diagram is left unchanged.
            if (legs.isEmpty())
            {
                whiteboard.addContent(new Text(Resource.getLabel("pas_de_resultats") + ".", Styles.ERROR_STYLE));
                onError = true;
            }
            else
            {
                // A null action selects the diagram for earth pressure alone. Any type other than
                // active earth pressure goes to the passive diagram.
                WallEarthPressureDiagram diagram = earthPressureType == EarthPressureType.ACTIVE_EARTH_PRESSURE
                        ? situation.getWallActiveEarthPressureDiagramForAction(action)
                        : situation.getWallPassiveEarthPressureDiagramForAction(action);
                // The old calculated diagram is cleared before the new legs are set.
                diagram.clearCalculatedDiagram();
                diagram.setCalculatedDiagram(legs, earthPressureType, situation.isDiagramSmoothed());
            }
        }
        catch (Exception e)
        {
            // Any exception, checked or not, is reported and sets onError, so TaskDialog runs no
            // further task.
            whiteboard.addContent(new Text(e.toString(), Styles.ERROR_STYLE));
            e.printStackTrace();
            onError = true;
        }
        // finished is set in every case, including after an error.
        finished = true;
    }

    /**
     * Pas de message d'avancement.
     */
    @Override
    public void updateMessages()
    {
    }
}
