package evrilio.talren.business.result;

import evrilio.talren.business.CompiledReinforcement;

/**
 * Effort de traction mobilisé dans un renforcement pour une surface de rupture, avec les indices du critère
 * qui le limite (ITR) et de la position de ce critère (IPTR), tels que rendus par le calcul.
 */
public class ReinforcementStress {

    private final CompiledReinforcement reinforcement;
    private final double tr;
    private final Property iTensileProperty;
    private final Property ipTensileProperty;

    /**
     * @param reinforcement le renforcement
     * @param tr la traction mobilisée
     * @param iTensileCode l'indice ITR
     * @param ipTensileCode l'indice IPTR
     */
    public ReinforcementStress(CompiledReinforcement reinforcement, double tr, int iTensileCode, int ipTensileCode) {
        this.reinforcement = reinforcement;
        this.tr = tr;
        // Raw integer codes from the calculation are wrapped once here, so the getters return
        // these same Property instances on every call.
        this.iTensileProperty = new Property(iTensileCode);
        this.ipTensileProperty = new Property(ipTensileCode);
    }

    /** @return le renforcement */
    public CompiledReinforcement getReinforcement() {
        return reinforcement;
    }

    /** @return la traction mobilisée */
    public double getTr() {
        return tr;
    }

    /** @return l'indice du critère limitant la traction */
    public Property getITensileProperty() {
        return iTensileProperty;
    }

    /** @return l'indice de position du critère limitant la traction */
    public Property getIPTensileProperty() {
        return ipTensileProperty;
    }

    /** Indice rendu par le calcul. */
    public static final class Property {
        private final int code;

        /**
         * Package-private, so only classes of this package create Property values. The code is
         * stored without any range check.
         */
        Property(int code) {
            this.code = code;
        }

        /** @return le code de l'indice */
        public int getCode() {
            return code;
        }
    }
}
