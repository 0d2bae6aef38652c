package evrilio.talren.business.control;

import java.util.List;

import evrilio.talren.business.RealDistributedLoad;
import evrilio.talren.business.SingleDistributedLoad;

/**
 * erreur si l'angle de la charge répartie est négatif
 */
public class RealDistributedLoadNegativeAngleError extends AbstractSingleActionControl<RealDistributedLoad, SingleDistributedLoad> {

    /** la règle, partagée avec {@link DistributedLoadFamilyNegativeAngleError} */
    static final Rule<SingleDistributedLoad, Object> RULE = new Rule<>(ControlGravity.ERROR, "angle_charge_repartie_negatif_erreur", //$NON-NLS-1$
            (load, owner) -> load.getAngle() >= 0.0);

    /**
     * constructeur
     * 
     * @param pRealDistributedLoad la charge répartie à contrôler
     */
    public RealDistributedLoadNegativeAngleError(RealDistributedLoad pRealDistributedLoad) {
        // The load is both the controlled object and the only element checked against RULE. The
        // rule accepts an angle of 0.0 and fails only a strictly negative one.
        super(pRealDistributedLoad, List.of(pRealDistributedLoad), RULE);
    }
}
