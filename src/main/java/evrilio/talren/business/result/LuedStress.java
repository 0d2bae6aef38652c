package evrilio.talren.business.result;

import evrilio.talren.business.CompiledReinforcement;

/**
 * Effort dans un renforcement scellé dans le sol, avec sa longueur utile (au-delà de la surface de rupture).
 */
public class LuedStress extends ReinforcementStress {

    /**
     * Useful length kept alongside the tension. The parent constructor builds the ITR and IPTR
     * properties, and lu itself is stored without a check.
     */
    private final double lu;

    /**
     * @param reinforcement le renforcement
     * @param tr la traction mobilisée
     * @param iTensileCode l'indice ITR
     * @param ipTensileCode l'indice IPTR
     * @param lu la longueur utile
     */
    public LuedStress(CompiledReinforcement reinforcement, double tr, int iTensileCode, int ipTensileCode, double lu) {
        super(reinforcement, tr, iTensileCode, ipTensileCode);
        this.lu = lu;
    }

    /** @return la longueur utile */
    public double getLu() {
        return lu;
    }
}
