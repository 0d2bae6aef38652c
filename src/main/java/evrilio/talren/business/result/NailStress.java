package evrilio.talren.business.result;

import evrilio.talren.business.CompiledReinforcement;

/**
 * Effort dans un clou : traction et longueur utile, plus cisaillement mobilisé et indices de son critère
 * limitant (ICIS) et de sa position (IPCI).
 */
public class NailStress extends LuedStress {

    /**
     * Mobilised shear, stored as given next to the inherited tension tr and useful length lu.
     */
    private final double tc;
    private final ReinforcementStress.Property iShearProperty;
    private final ReinforcementStress.Property ipShearProperty;

    /**
     * @param reinforcement le clou
     * @param tr la traction mobilisée
     * @param iTensileCode l'indice ITR
     * @param ipTensileCode l'indice IPTR
     * @param lu la longueur utile
     * @param tc le cisaillement mobilisé
     * @param iShearCode l'indice ICIS
     * @param ipShearCode l'indice IPCI
     */
    public NailStress(CompiledReinforcement reinforcement, double tr, int iTensileCode, int ipTensileCode, double lu, double tc,
            int iShearCode, int ipShearCode) {
        super(reinforcement, tr, iTensileCode, ipTensileCode, lu);
        this.tc = tc;
        // The shear indices are wrapped in Property exactly as the parent wraps the tension
        // indices, and the codes are kept as given with no range check.
        this.iShearProperty = new ReinforcementStress.Property(iShearCode);
        this.ipShearProperty = new ReinforcementStress.Property(ipShearCode);
    }

    /** @return le cisaillement mobilisé */
    public double getTc() {
        return tc;
    }

    /** @return l'indice du critère limitant le cisaillement */
    public ReinforcementStress.Property getIShearProperty() {
        return iShearProperty;
    }

    /** @return l'indice de position du critère limitant le cisaillement */
    public ReinforcementStress.Property getIPShearProperty() {
        return ipShearProperty;
    }
}
