package evrilio.talren.business.control;

import java.util.List;

import evrilio.talren.business.ConcreteReinforcement;
import evrilio.talren.business.RealReinforcement;
import evrilio.talren.business.SingleReinforcement;

/**
 * erreur si la tête du renforcement est à droite de l'abscisse maximale du projet
 */
public class RealReinforcementPointXOutsideXMaxError extends AbstractSingleActionControl<RealReinforcement, SingleReinforcement> {

    /** la règle, partagée avec {@link ReinforcementFamilyPointXOutsideXMaxError} */
    static final Rule<SingleReinforcement, ConcreteReinforcement> RULE = new Rule<>(ControlGravity.ERROR, "x_renforcement_superieur_xmax_erreur", //$NON-NLS-1$
            (reinforcement, owner) -> reinforcement.getPointX() <= owner.getProject().getXMax());

    /**
     * constructeur
     * 
     * @param pRealReinforcement le renforcement à contrôler
     */
    public RealReinforcementPointXOutsideXMaxError(RealReinforcement pRealReinforcement) {
        // The bound is inclusive: a head exactly at XMax passes. XMax is read from the owner's
        // project each time the rule runs, so changing the project bounds changes the result.
        super(pRealReinforcement, List.of(pRealReinforcement), RULE);
    }
}
