package evrilio.talren.business.result;

import java.util.EnumMap;
import java.util.Map;

import evrilio.talren.business.WallCombination;

/**
 * Résultats de la stabilité externe d'un mur pour une combinaison : efforts de calcul à la base (sans et avec excentrement), résistances, excentrement et facteurs d'utilisation.
 */
public class CombinationResult1 {

    /** Grandeurs rendues par le calcul. */
    public enum Value { HDE, VDE, MDE, XE, YE, HD, VD, MD, X, Y, RVD, RHD, RPD, EB, ELIM, UF_LIFTING, UF_REVERSAL, UF_SLIDING }

    private final WallCombination combination;
    /**
     * The constructor copies into an EnumMap, so later changes to the caller's map are not seen
     * here.
     */
    private final Map<Value, Double> values;

    /**
     * @param combination la combinaison
     * @param values les grandeurs (NaN pour une grandeur absente)
     */
    public CombinationResult1(WallCombination combination, Map<Value, Double> values) {
        this.combination = combination;
        // A null map makes putAll throw NullPointerException.
        this.values = new EnumMap<>(Value.class);
        this.values.putAll(values);
    }

    /** @return la combinaison */
    public WallCombination getCombination() {
        return combination;
    }

    private double get(Value value) {
        // An absent quantity yields NaN. A key mapped to null is not replaced by NaN: getOrDefault
        // returns the null and unboxing it throws NullPointerException, so the map must hold no
        // null values.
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

    /** @return la grandeur HD */
    public double getHd() {
        return get(Value.HD);
    }

    /** @return la grandeur VD */
    public double getVd() {
        return get(Value.VD);
    }

    /** @return la grandeur MD */
    public double getMd() {
        return get(Value.MD);
    }

    /** @return la grandeur X */
    public double getX() {
        return get(Value.X);
    }

    /** @return la grandeur Y */
    public double getY() {
        return get(Value.Y);
    }

    /** @return la grandeur RVD */
    public double getRvd() {
        return get(Value.RVD);
    }

    /** @return la grandeur RHD */
    public double getRhd() {
        return get(Value.RHD);
    }

    /** @return la grandeur RPD */
    public double getRpd() {
        return get(Value.RPD);
    }

    /** @return la grandeur EB */
    public double getEb() {
        return get(Value.EB);
    }

    /** @return la grandeur ELIM */
    public double getElim() {
        return get(Value.ELIM);
    }

    /** @return la grandeur UF_LIFTING */
    public double getUfLifting() {
        return get(Value.UF_LIFTING);
    }

    /** @return la grandeur UF_REVERSAL */
    public double getUfReversal() {
        return get(Value.UF_REVERSAL);
    }

    /** @return la grandeur UF_SLIDING */
    public double getUfSliding() {
        return get(Value.UF_SLIDING);
    }
}
