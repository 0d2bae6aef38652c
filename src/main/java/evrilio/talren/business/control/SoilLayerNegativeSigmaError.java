package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.IntrinsicCurveValue;
import evrilio.talren.business.SoilLayer;

/**
 * erreur si toutes les contraintes normales σ de la courbe intrinsèque de la couche sont négatives
 */
public class SoilLayerNegativeSigmaError extends AbstractCachedControl<SoilLayer> {

    /**
     * constructeur
     * 
     * @param pSoilLayer la couche à contrôler
     */
    public SoilLayerNegativeSigmaError(SoilLayer pSoilLayer) {
        super(pSoilLayer);
    }

    /**
     * indique si toutes les valeurs de σ de la courbe intrinsèque de la couche sont négatives
     * 
     * @param soilLayer la couche
     * @return vrai si la courbe a des points et qu'aucun n'a un σ positif ou nul
     */
    public static boolean allSigmaNegative(SoilLayer soilLayer) {
        IntrinsicCurveValue[] values = soilLayer.getIntrinsicCurveValues();
        for (IntrinsicCurveValue value : values) {
            // A single σ of zero or more is enough to clear the layer, since zero counts as
            // non-negative.
            if (value.getSigma() >= 0.0) {
                return false;
            }
        }
        // An empty curve gives false, so a layer with no points is not flagged here. For example,
        // σ = {-10, -5} gives true and {-10, 0} gives false.
        return values.length > 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        // The curve values only matter when the layer uses an intrinsic curve. Otherwise the
        // control always passes.
        return !controllable.isIntrinsicCurve() || !allSigmaNegative(controllable);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMessage() {
        return Resource.getLabel("sigma_tous_negatives_erreur"); //$NON-NLS-1$
    }
}
