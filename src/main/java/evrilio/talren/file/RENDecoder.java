package evrilio.talren.file;

import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.CompiledReinforcement;
import evrilio.talren.business.Situation;
import evrilio.talren.business.result.ReinforcementStress;
import evrilio.talren.business.result.StabilityResultManager;

/**
 * Lit dans le fichier {@code .ren} de l'ancien noyau (forme décrite par {@link GeneralRENDecoder}) les efforts dans
 * les renforcements pour une seule surface de rupture.
 */
public class RENDecoder extends GeneralRENDecoder {

    /**
     * Kept here so the no-argument getReinforcementStresses() can pass the surface given at
     * construction.
     */
    private final int surfaceNumber;

    /**
     * @param situation la situation
     * @param surfaceNumber le numéro de la surface
     */
    public RENDecoder(Situation situation, int surfaceNumber) {
        this(situation.getStabilityResultManager(), surfaceNumber);
    }

    /**
     * @param stabilityResultManager le gestionnaire de résultats de la situation
     * @param surfaceNumber le numéro de la surface
     */
    public RENDecoder(StabilityResultManager stabilityResultManager, int surfaceNumber) {
        super(stabilityResultManager, surfaceNumber);
        this.surfaceNumber = surfaceNumber;
    }

    /** @return les efforts dans les renforcements activés pour la surface, dans leur ordre */
    public Sequence<ReinforcementStress> getReinforcementStresses() {
        return getReinforcementStresses(surfaceNumber);
    }

    /**
     * Donne les renforcements dont le calcul rend les efforts : ceux du projet activés dans la phase de la
     * situation, dans l'ordre du projet.
     * @param situation la situation
     * @return les renforcements
     */
    public static Sequence<CompiledReinforcement> getEnabledReinforcementsOfSituation(Situation situation) {
        // Keeps the project's order of compiled reinforcements and drops those whose signature is
        // not enabled in the situation's stage, so indices match the stresses the calculation
        // returns.
        return new SmartList<>(situation.getStage().getProject().getCompiledReinforcements().stream()
                .filter(reinforcement -> situation.getStage().isReinforcementEnabled(reinforcement.getSignature()))
                .toArray(CompiledReinforcement[]::new));
    }
}
