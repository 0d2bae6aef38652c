package evrilio.talren.kernel;

import evrilio.talren.business.EarthPressureType;
import evrilio.talren.business.ReadOnlyWallAction;

/**
 * Contexte d'un calcul de poussée ou de butée sur un mur : type de pression, action du mur concernée (null pour le
 * sol seul) et neutralisation de la cohésion.
 */
public class CalculationContext {

    /** Le type de pression des terres calculé. */
    private final EarthPressureType earthPressureType;

    /** L'action du mur concernée, ou null. */
    private final ReadOnlyWallAction action;

    /** Vrai si la cohésion est neutralisée. */
    private final boolean cohesionNeutralized;

    /**
     * Contexte sans action.
     * @param earthPressureType le type de pression des terres
     * @param cohesionNeutralized vrai si la cohésion est neutralisée
     */
    public CalculationContext(EarthPressureType earthPressureType, boolean cohesionNeutralized) {
        // A null action stands for the soil alone.
        this(earthPressureType, null, cohesionNeutralized);
    }

    /**
     * Contexte pour une action du mur.
     * @param earthPressureType le type de pression des terres
     * @param action l'action du mur, ou null
     * @param cohesionNeutralized vrai si la cohésion est neutralisée
     */
    public CalculationContext(EarthPressureType earthPressureType, ReadOnlyWallAction action, boolean cohesionNeutralized) {
        // Nothing is checked here, so action may be null and callers of getAction must expect it.
        this.earthPressureType = earthPressureType;
        this.action = action;
        this.cohesionNeutralized = cohesionNeutralized;
    }

    /** @return le type de pression des terres */
    public EarthPressureType getEarthPressureType() {
        return earthPressureType;
    }

    /** @return l'action du mur, ou null */
    public ReadOnlyWallAction getAction() {
        return action;
    }

    /** @return vrai si la cohésion est neutralisée */
    public boolean isCohesionNeutralized() {
        return cohesionNeutralized;
    }
}
