package evrilio.talren.business.control;

import java.util.function.ToDoubleFunction;

import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.Tools;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.Stage;

/**
 * erreur sur une ligne d'eau d'une phase (nappe, fond de nappe ou nappe extérieure) : règles communes
 */
public abstract class AbstractStageGroundwaterError extends AbstractCachedControl<Stage> {

    /** tolérance sur l'abscisse des extrémités de la ligne d'eau */
    private static final double X_TOLERANCE = 0.001;

    /** la clé du message */
    private final String messageKey;

    /**
     * constructeur
     * 
     * @param pStage la phase à contrôler
     * @param pMessageKey la clé du message
     */
    protected AbstractStageGroundwaterError(Stage pStage, String pMessageKey) {
        super(pStage);
        // The key is resolved through Resource each time getMessage is called.
        messageKey = pMessageKey;
    }

    /**
     * @return vrai si la phase a une nappe (condition hydraulique « nappe »)
     */
    protected boolean hasGroundwater() {
        return controllable.getHydraulicConditionType() == HydraulicConditionType.GROUNDWATER;
    }

    /**
     * @return vrai si la phase a une nappe et un fond de nappe
     */
    protected boolean hasGroundwaterBottom() {
        // A defined bottom is ignored unless the stage's hydraulic condition is groundwater.
        return hasGroundwater() && controllable.isGroundwaterBottomDefined();
    }

    /**
     * indique si les abscisses des points se suivent sans décroître (des points de même abscisse sont admis)
     * 
     * @param points les points
     * @param abscissa l'abscisse d'un point
     * @return vrai si aucun point n'est à gauche du précédent
     */
    protected static <P> boolean areAbscissaeIncreasing(Sequence<P> points, ToDoubleFunction<? super P> abscissa) {
        // Fewer than two points always pass. Abscissae 0, 2, 2, 5 pass; 0, 3, 1 fail when 3 is
        // compared with 1.
        for (int i = 1; i < points.size(); i++) {
            if (abscissa.applyAsDouble(points.get(i - 1)) > abscissa.applyAsDouble(points.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * indique si l'abscisse d'une extrémité de la ligne d'eau est celle d'un bord du projet, à la tolérance près
     * 
     * @param x l'abscisse de l'extrémité
     * @param bound l'abscisse du bord
     * @return vrai si elles sont égales à la tolérance près
     */
    protected static boolean isOnBound(double x, double bound) {
        // Ends are compared within 0.001 rather than exactly, since the coordinates are doubles.
        return Tools.areApproximatelyEqual(x, bound, X_TOLERANCE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ControlGravity getGravity() {
        // Every check built on this class reports an error unless it overrides this method.
        return ControlGravity.ERROR;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMessage() {
        return Resource.getLabel(messageKey);
    }
}
