package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.NailCalculationRule;
import evrilio.talren.business.SingleNail;

/**
 * Avertit dans le cas où il serait prudent d'avoir un module horizontal non nul mais où il est égal à zéro. <br>
 * i.e. : cela dépend s'il y a des barres ancrées traversant l'objet.
 */
public class SoilLayerNullHorizontalModuleWarning extends AbstractSoilLayerNailParameterWarning {

    /**
     * constructeur
     * 
     * @param pSoilLayer la couche de sol à contrôler
     */
    public SoilLayerNullHorizontalModuleWarning(SoilLayer pSoilLayer) {
        super(pSoilLayer);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        // When the nail parameters are forced, the module must be non-zero whether or not any
        // nails pass through the layer.
        if (controllable.isNailParametersForced()) {
            return controllable.getHorizontalModule() != 0;
        }

        final NailsPassingThroughResult nailsPassingThroughResult = analyzeNailsPassingThrough();
        // A layer that no nails pass through never needs a horizontal module.
        if (!nailsPassingThroughResult.hasNailsPassingThrough()) {
            return true;
        }

        // Is there a nail with NailCalculationRule.TNUL_CCAL or NailCalculationRule.TCAL_CCAL?
        for (SingleNail nail : nailsPassingThroughResult.getNailsPassingThrough()) {
            // The first nail found with one of these two rules decides the result. Nails with
            // other rules do not require a module.
            if (nail.getCalculationRule() == NailCalculationRule.TNUL_CCAL
                    || nail.getCalculationRule() == NailCalculationRule.TCAL_CCAL) {
                // This is an exact comparison with zero: any non-zero module passes.
                return controllable.getHorizontalModule() != 0;
            }
        }

        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMessage() {
        return Resource.getLabel("module_horizontal_zero_avertissement"); //$NON-NLS-1$
    }
}
