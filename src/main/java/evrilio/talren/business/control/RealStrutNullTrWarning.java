package evrilio.talren.business.control;

import java.util.List;

import evrilio.talren.business.RealStrut;
import evrilio.talren.business.SingleStrut;

/**
 * avertissement si la résistance du buton est nulle
 */
public class RealStrutNullTrWarning extends AbstractSingleActionControl<RealStrut, SingleStrut> {

    /** la règle, partagée avec {@link StrutFamilyNullTrWarning} */
    static final Rule<SingleStrut, Object> RULE = new Rule<>(ControlGravity.WARNING, "tr_buton_zero_avertissement", //$NON-NLS-1$
            (strut, owner) -> strut.getTr() != 0.0);

    /**
     * constructeur
     * 
     * @param pRealStrut le buton à contrôler
     */
    public RealStrutNullTrWarning(RealStrut pRealStrut) {
        // The strut is checked as a one-element list against the rule it shares with the family
        // control. Only an exact zero resistance warns.
        super(pRealStrut, List.of(pRealStrut), RULE);
    }
}
