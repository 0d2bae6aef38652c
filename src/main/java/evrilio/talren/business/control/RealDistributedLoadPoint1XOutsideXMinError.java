package evrilio.talren.business.control;

import java.util.List;

import evrilio.talren.business.ConcreteLoad;
import evrilio.talren.business.RealDistributedLoad;
import evrilio.talren.business.SingleDistributedLoad;

/**
 * erreur si le point gauche de la charge répartie est à gauche de l'abscisse minimale du projet
 */
public class RealDistributedLoadPoint1XOutsideXMinError extends AbstractSingleActionControl<RealDistributedLoad, SingleDistributedLoad> {

    /** la règle, partagée avec {@link DistributedLoadFamilyPoint1XOutsideXMinError} */
    static final Rule<SingleDistributedLoad, ConcreteLoad> RULE = new Rule<>(ControlGravity.ERROR, "x_gauche_charge_repartie_inferieur_xmin_erreur", //$NON-NLS-1$
            (load, owner) -> load.getPoint1X() >= owner.getProject().getXMin());

    /**
     * constructeur
     * 
     * @param pRealDistributedLoad la charge répartie à contrôler
     */
    public RealDistributedLoadPoint1XOutsideXMinError(RealDistributedLoad pRealDistributedLoad) {
        // The bound is inclusive: Point1X equal to XMin passes. XMin is read from the owner's
        // project each time the rule runs, so changing the project bounds changes the result.
        super(pRealDistributedLoad, List.of(pRealDistributedLoad), RULE);
    }
}
