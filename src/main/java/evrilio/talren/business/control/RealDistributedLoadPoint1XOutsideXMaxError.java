package evrilio.talren.business.control;

import java.util.List;

import evrilio.talren.business.ConcreteLoad;
import evrilio.talren.business.RealDistributedLoad;
import evrilio.talren.business.SingleDistributedLoad;

/**
 * erreur si le point gauche de la charge répartie est à droite de l'abscisse maximale du projet
 */
public class RealDistributedLoadPoint1XOutsideXMaxError extends AbstractSingleActionControl<RealDistributedLoad, SingleDistributedLoad> {

    /** la règle, partagée avec {@link DistributedLoadFamilyPoint1XOutsideXMaxError} */
    static final Rule<SingleDistributedLoad, ConcreteLoad> RULE = new Rule<>(ControlGravity.ERROR, "x_gauche_charge_repartie_superieur_xmax_erreur", //$NON-NLS-1$
            (load, owner) -> load.getPoint1X() <= owner.getProject().getXMax());

    /**
     * constructeur
     * 
     * @param pRealDistributedLoad la charge répartie à contrôler
     */
    public RealDistributedLoadPoint1XOutsideXMaxError(RealDistributedLoad pRealDistributedLoad) {
        // The bound is inclusive: Point1X equal to XMax passes. XMax is read from the owner's
        // project each time the rule runs, so changing the project bounds changes the result.
        super(pRealDistributedLoad, List.of(pRealDistributedLoad), RULE);
    }
}
