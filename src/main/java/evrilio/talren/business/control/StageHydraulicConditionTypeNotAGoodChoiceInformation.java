package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;

/**
 * information si la phase donne les données hydrauliques le long de la surface de rupture alors qu'aucune de ses
 * situations ne cherche de surface polygonale par une méthode des tranches, seule à s'en servir
 */
public class StageHydraulicConditionTypeNotAGoodChoiceInformation extends AbstractCachedControl<Stage> {

    /**
     * constructeur
     * 
     * @param pStage la phase à contrôler
     */
    public StageHydraulicConditionTypeNotAGoodChoiceInformation(Stage pStage) {
        super(pStage);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        // Advice is only given for the along-failure-surface type; any other hydraulic condition
        // passes.
        if (controllable.getHydraulicConditionType() != HydraulicConditionType.GIVEN_HYDRAULIC_DATA_ALONG_FAILURE_SURFACE) {
            return true;
        }
        // One situation with a slice method and a polygonal failure surface is enough to justify
        // the choice.
        for (Situation situation : controllable.getSituations()) {
            if (situation.getCalculationMethod().isSliceMethod()
                    && situation.getFailureSurfaceType() == FailureSurfaceType.POLYGONAL_SURFACE) {
                return true;
            }
        }
        // No situation uses the data, and that includes a stage with no situations at all, so the
        // information is shown.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ControlGravity getGravity() {
        return ControlGravity.INFORMATION;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMessage() {
        return Resource.getLabel("conditions_hydrauliques_mauvais_choix_info"); //$NON-NLS-1$
    }
}
