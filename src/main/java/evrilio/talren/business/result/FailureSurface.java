package evrilio.talren.business.result;

import evrilio.common.ImmutablePoint;
import evrilio.common.Sequence;

/**
 * Surface de rupture rendue par un calcul de stabilité : numéro, coefficients de sécurité (part du sol, des
 * surcharges, total), erreur éventuelle du calcul de F et efforts dans les renforcements (lus à la demande).
 */
public abstract class FailureSurface {

    private final StabilityResultManager stabilityResultManager;
    private final int surfaceNumber;
    private final double soilF;
    private final double loadF;
    private final double totalF;
    private final String fError;
    /**
     * Null until setReinforcementStresses is called; the builder does not supply the stresses.
     */
    private Sequence<ReinforcementStress> reinforcementStresses;

    FailureSurface(FailureSurfaceBuilder builder) {
        this.stabilityResultManager = builder.stabilityResultManager;
        this.surfaceNumber = builder.surfaceNumber;
        this.soilF = builder.soilF;
        this.loadF = builder.loadF;
        this.totalF = builder.totalF;
        this.fError = builder.fError;
    }

    /** @return le gestionnaire de résultats de la surface */
    StabilityResultManager getStabilityResultManager() {
        return stabilityResultManager;
    }

    /** @return le numéro de la surface dans le calcul */
    public int getSurfaceNumber() {
        return surfaceNumber;
    }

    /** @return la part du coefficient de sécurité due au sol */
    public double getSoilF() {
        return soilF;
    }

    /** @return la part du coefficient de sécurité due aux surcharges */
    public double getLoadF() {
        return loadF;
    }

    /** @return le coefficient de sécurité */
    public double getTotalF() {
        return totalF;
    }

    /** @return le message d'erreur du calcul de F, ou null si F est valide */
    public String getFError() {
        return fError;
    }

    /** @return le centre de la surface (centre du cercle, pôle de la spirale, centre des points d'une polyligne) */
    public abstract ImmutablePoint getCenter();

    /** @return le point d'entrée de la surface dans le talus */
    public abstract ImmutablePoint getInputConstructionPoint();

    /** @return le point de sortie de la surface du talus */
    public abstract ImmutablePoint getOutputConstructionPoint();

    /** @param reinforcementStresses les efforts dans les renforcements activés, dans leur ordre */
    public void setReinforcementStresses(Sequence<ReinforcementStress> reinforcementStresses) {
        this.reinforcementStresses = reinforcementStresses;
    }

    /** @return vrai si les efforts dans les renforcements ont été lus */
    public boolean areReinforcementStressesRead() {
        // Check this before getReinforcementStress, which throws NullPointerException while the
        // stresses are unread.
        return reinforcementStresses != null;
    }

    /**
     * @param index le rang du renforcement
     * @return l'effort dans le renforcement
     */
    public ReinforcementStress getReinforcementStress(int index) {
        // The index follows the order of the activated reinforcements in the sequence given to
        // setReinforcementStresses.
        return reinforcementStresses.get(index);
    }
}
