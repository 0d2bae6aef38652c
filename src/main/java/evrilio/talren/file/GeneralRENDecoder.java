package evrilio.talren.file;

import java.util.HashMap;
import java.util.Map;

import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.CompiledReinforcement;
import evrilio.talren.business.result.LuedStress;
import evrilio.talren.business.result.NailStress;
import evrilio.talren.business.result.ReinforcementStress;
import evrilio.talren.business.result.StabilityResultManager;
import evrilio.talren.business.result.StandardResultFileExtension;

/**
 * Lit le fichier {@code <numéro de série>.ren} de l'ancien noyau de calcul : les efforts dans les renforcements
 * activés de la situation ({@link RENDecoder#getEnabledReinforcementsOfSituation}), pour chaque surface de rupture.
 * <p>
 * Une ligne par surface et par renforcement, champs séparés par des blancs :
 * <pre>
 * numéroSurface rangRenforcement Tr ITR IPTR [Lu [Tc ICIS IPCI]]
 * </pre>
 * Le rang (de 1 au nombre de renforcements activés) désigne le renforcement ; Lu (longueur utile) suit pour un
 * renforcement scellé dans le sol, Tc (cisaillement mobilisé) et ses indices suivent pour un clou. Un renforcement
 * sans ligne pour une surface n'y mobilise aucun effort (Tr nul, indices nuls).
 */
public class GeneralRENDecoder extends ResultFileDecoder {

    private final StabilityResultManager stabilityResultManager;
    /**
     * The number 0 reads every surface.
     */
    private final int onlySurfaceNumber;
    /**
     * Maps a surface number to an array indexed by rank - 1, sized to the enabled reinforcements.
     * Slots without a line stay null.
     */
    private final Map<Integer, ReinforcementStress[]> stresses = new HashMap<>();

    /** @param stabilityResultManager le gestionnaire de résultats de la situation */
    public GeneralRENDecoder(StabilityResultManager stabilityResultManager) {
        this(stabilityResultManager, 0);
    }

    /**
     * @param stabilityResultManager le gestionnaire de résultats de la situation
     * @param onlySurfaceNumber le numéro de la seule surface à lire, 0 pour toutes
     */
    GeneralRENDecoder(StabilityResultManager stabilityResultManager, int onlySurfaceNumber) {
        this.stabilityResultManager = stabilityResultManager;
        this.onlySurfaceNumber = onlySurfaceNumber;
    }

    /**
     * Lit les efforts.
     * @throws DecoderException si le fichier manque ou est mal formé
     */
    public void decode() throws DecoderException {
        // Ranks in the file refer to this order of enabled reinforcements.
        // getReinforcementStresses fetches the same order again.
        Sequence<CompiledReinforcement> reinforcements = RENDecoder.getEnabledReinforcementsOfSituation(stabilityResultManager.getSituation());
        List2<Line> lines = readLines(stabilityResultManager, StandardResultFileExtension.REN, false);
        for (int i = 0; i < lines.size(); i++) {
            // Stopping returns with only the surfaces read so far.
            if (stopped.get()) {
                return;
            }
            Line line = lines.get(i);
            int surfaceNumber = line.getInt(0);
            if (onlySurfaceNumber == 0 || surfaceNumber == onlySurfaceNumber) {
                int rank = line.getInt(1);
                // Ranks start at 1, so 0 or a rank above the count is an error.
                if (rank < 1 || rank > reinforcements.size()) {
                    throw line.error("no enabled reinforcement of rank " + rank);
                }
                CompiledReinforcement reinforcement = reinforcements.get(rank - 1);
                double tr = line.getDouble(2);
                int iTr = line.getInt(3), ipTr = line.getInt(4);
                // The field count selects the kind: 5 is plain, 6 adds Lu, and any other count is
                // read as a nail with 9 fields. A second line for the same surface and rank
                // overwrites the first.
                stresses.computeIfAbsent(surfaceNumber, number -> new ReinforcementStress[reinforcements.size()])[rank - 1] =
                        line.size() == 5 ? new ReinforcementStress(reinforcement, tr, iTr, ipTr)
                        : line.size() == 6 ? new LuedStress(reinforcement, tr, iTr, ipTr, line.getDouble(5))
                        : new NailStress(reinforcement, tr, iTr, ipTr, line.getDouble(5), line.getDouble(6), line.getInt(7), line.getInt(8));
            }
            // Progress counts every line, including lines skipped for other surfaces.
            percentage = 100.0 * (i + 1) / lines.size();
        }
    }

    /**
     * @param surfaceNumber le numéro de la surface
     * @return les efforts dans les renforcements activés, dans leur ordre
     */
    public Sequence<ReinforcementStress> getReinforcementStresses(int surfaceNumber) {
        Sequence<CompiledReinforcement> reinforcements = RENDecoder.getEnabledReinforcementsOfSituation(stabilityResultManager.getSituation());
        ReinforcementStress[] read = stresses.getOrDefault(surfaceNumber, new ReinforcementStress[reinforcements.size()]);
        List2<ReinforcementStress> result = new SmartList<>();
        for (int i = 0; i < reinforcements.size(); i++) {
            // A reinforcement without a line, or a surface without lines, gets a zero stress with
            // zero indices.
            result.add(read[i] != null ? read[i] : new ReinforcementStress(reinforcements.get(i), 0, 0, 0));
        }
        return result;
    }
}
