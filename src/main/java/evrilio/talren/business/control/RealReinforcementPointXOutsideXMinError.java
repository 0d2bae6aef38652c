package evrilio.talren.business.control;

import java.util.List;

import evrilio.talren.business.ConcreteReinforcement;
import evrilio.talren.business.RealReinforcement;
import evrilio.talren.business.SingleReinforcement;

/**
 * erreur si la tête du renforcement est à gauche de l'abscisse minimale du projet
 */
public class RealReinforcementPointXOutsideXMinError extends AbstractSingleActionControl<RealReinforcement, SingleReinforcement> {

    /** la règle, partagée avec {@link ReinforcementFamilyPointXOutsideXMinError} */
    static final Rule<SingleReinforcement, ConcreteReinforcement> RULE = new Rule<>(ControlGravity.ERROR, "x_renforcement_inferieur_xmin_erreur", //$NON-NLS-1$
            (reinforcement, owner) -> reinforcement.getPointX() >= owner.getProject().getXMin());

    /**
     * constructeur
     * 
     * @param pRealReinforcement le renforcement à contrôler
     */
    public RealReinforcementPointXOutsideXMinError(RealReinforcement pRealReinforcement) {
        // The bound is inclusive: a head exactly at XMin passes. XMin is read from the owner's
        // project each time the rule runs, so changing the project bounds changes the result.
        super(pRealReinforcement, List.of(pRealReinforcement), RULE);
    }
}
