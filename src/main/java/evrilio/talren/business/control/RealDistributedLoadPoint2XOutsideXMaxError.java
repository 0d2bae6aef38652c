package evrilio.talren.business.control;

import java.util.List;

import evrilio.talren.business.ConcreteLoad;
import evrilio.talren.business.RealDistributedLoad;
import evrilio.talren.business.SingleDistributedLoad;

/**
 * erreur si le point droit de la charge répartie est à droite de l'abscisse maximale du projet
 */
public class RealDistributedLoadPoint2XOutsideXMaxError extends AbstractSingleActionControl<RealDistributedLoad, SingleDistributedLoad> {

    /** la règle, partagée avec {@link DistributedLoadFamilyPoint2XOutsideXMaxError} */
    static final Rule<SingleDistributedLoad, ConcreteLoad> RULE = new Rule<>(ControlGravity.ERROR, "x_droit_charge_repartie_superieur_xmax_erreur", //$NON-NLS-1$
            (load, owner) -> load.getPoint2X() <= owner.getProject().getXMax());

    /**
     * constructeur
     * 
     * @param pRealDistributedLoad la charge répartie à contrôler
     */
    public RealDistributedLoadPoint2XOutsideXMaxError(RealDistributedLoad pRealDistributedLoad) {
        // The bound is inclusive: Point2X equal to XMax passes. XMax is read from the owner's
        // project each time the rule runs, so changing the project bounds changes the result.
        super(pRealDistributedLoad, List.of(pRealDistributedLoad), RULE);
    }
}
