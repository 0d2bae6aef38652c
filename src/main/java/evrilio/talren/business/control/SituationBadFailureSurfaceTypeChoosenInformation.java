package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.Situation;

/**
 * informe l'utilisateur qu'il choisit une surface de rupture non polygonale dans une phase indiquant des données
 * hydrauliques le long de la surface de rupture
 */
public class SituationBadFailureSurfaceTypeChoosenInformation extends AbstractCachedControl<Situation> {

    /**
     * constructeur
     * 
     * @param pSituation la situation à contrôler
     */
    public SituationBadFailureSurfaceTypeChoosenInformation(Situation pSituation) {
        super(pSituation);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        // Yield design calculations never trigger this information.
        if (controllable.getCalculationMethod() == CalculationMethod.YIELD_DESIGN) {
            return true;
        }

        // A polygonal failure surface is compatible with hydraulic data given along the surface.
        if (controllable.getFailureSurfaceType() == FailureSurfaceType.POLYGONAL_SURFACE) {
            return true;
        }

        // The stage is read only for non-yield-design situations with a non-polygonal surface.
        // Only that one hydraulic condition type fails.
        return (controllable.getStage().getHydraulicConditionType() != HydraulicConditionType.GIVEN_HYDRAULIC_DATA_ALONG_FAILURE_SURFACE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ControlGravity getGravity() {
        // Information level only, below warnings and errors.
        return ControlGravity.INFORMATION;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMessage() {
        return Resource.getLabel("phase_pression_le_long_mais_situation_mauvais_info"); //$NON-NLS-1$
    }
}
