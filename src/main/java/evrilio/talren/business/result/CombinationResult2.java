package evrilio.talren.business.result;

import java.util.EnumMap;
import java.util.Map;

import evrilio.talren.business.WallCombination;

/**
 * Résultats de la stabilité interne d'un bloc de mur cellulaire pour une combinaison : efforts de calcul à la base du bloc, effort admissible, moments et facteurs d'utilisation.
 */
public class CombinationResult2 {

    /** Grandeurs rendues par le calcul. */
    public enum Value { HDE, VDE, MDE, XE, YE, HADM, MDSBK, MSTBK, RM, UF_SLIDING, UF_REVERSAL, UF_COMPRESSION }

    private final WallCombination combination;
    private final Map<Value, Double> values;

    /**
     * @param combination la combinaison
     * @param values les grandeurs (NaN pour une grandeur absente)
     */
    public CombinationResult2(WallCombination combination, Map<Value, Double> values) {
        this.combination = combination;
        // Copied into an EnumMap, so later changes to the caller's map are not seen. A null map
        // throws NullPointerException.
        this.values = new EnumMap<>(Value.class);
        this.values.putAll(values);
    }

    /** @return la combinaison */
    public WallCombination getCombination() {
        return combination;
    }

    private double get(Value value) {
        // NaN stands for any quantity the calculation did not return. Values must not be null,
        // since getOrDefault substitutes NaN only for absent keys and a null fails when unboxed.
        return values.getOrDefault(value, Double.NaN);
    }

    /** @return la grandeur HDE */
    public double getHde() {
        return get(Value.HDE);
    }

    /** @return la grandeur VDE */
    public double getVde() {
        return get(Value.VDE);
    }

    /** @return la grandeur MDE */
    public double getMde() {
        return get(Value.MDE);
    }

    /** @return la grandeur XE */
    public double getXe() {
        return get(Value.XE);
    }

    /** @return la grandeur YE */
    public double getYe() {
        return get(Value.YE);
    }

    /** @return la grandeur HADM */
    public double getHadm() {
        return get(Value.HADM);
    }

    /** @return la grandeur MDSBK */
    public double getMdsbk() {
        return get(Value.MDSBK);
    }

    /** @return la grandeur MSTBK */
    public double getMstbk() {
        return get(Value.MSTBK);
    }

    /** @return la grandeur RM */
    public double getRm() {
        return get(Value.RM);
    }

    /** @return la grandeur UF_SLIDING */
    public double getUfSliding() {
        return get(Value.UF_SLIDING);
    }

    /** @return la grandeur UF_REVERSAL */
    public double getUfReversal() {
        return get(Value.UF_REVERSAL);
    }

    /** @return la grandeur UF_COMPRESSION */
    public double getUfCompression() {
        return get(Value.UF_COMPRESSION);
    }
}
