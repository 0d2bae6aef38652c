package evrilio.talren.business.result;

import evrilio.talren.business.CompiledLoad;

/**
 * Coefficient multiplicateur XQ d'une charge qui amène la situation à la rupture, rendu par le calcul.
 */
public class XQValue {

    private final CompiledLoad load;
    /**
     * Stored as returned by the computation; no range or sign is enforced here.
     */
    private final double xq;

    /**
     * @param load la charge
     * @param xq le coefficient XQ
     */
    public XQValue(CompiledLoad load, double xq) {
        this.load = load;
        this.xq = xq;
    }

    /** @return la charge */
    public CompiledLoad getLoad() {
        return load;
    }

    /** @return le coefficient XQ */
    public double getXQ() {
        return xq;
    }
}
