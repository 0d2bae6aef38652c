package evrilio.talren.file;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import evrilio.common.ImmutablePoint;
import evrilio.common.List2;
import evrilio.common.SmartList;
import evrilio.talren.business.CombinationCharacter;
import evrilio.talren.business.CombinationType;
import evrilio.talren.business.LimitState;
import evrilio.talren.business.PsiType;
import evrilio.talren.business.Situation;
import evrilio.talren.business.WallAction;
import evrilio.talren.business.WallCombination;
import evrilio.talren.business.WallCombinationActionTerm;
import evrilio.talren.business.result.CombinationResult1;
import evrilio.talren.business.result.StabilityResultManager;
import evrilio.talren.business.result.StabilityResultManager.WallForce;
import evrilio.talren.business.result.StandardResultFileExtension;
import evrilio.talren.business.result.WallLoadTorsor;

/**
 * Lit le fichier {@code <numéro de série>.mur} de l'ancien noyau de calcul, résultat du calcul d'une situation de
 * mur : torseurs caractéristiques des actions propres au mur et des actions extérieures, combinaisons issues de la
 * norme et, par combinaison, efforts de calcul sur la base et vérifications. Les torseurs et les résultats vont dans
 * le gestionnaire de résultats de la situation, les combinaisons dans la situation.
 * <p>
 * Une ligne par élément, champs séparés par des blancs (V vers le bas, H vers l'aval, M horaire autour du milieu de
 * la base ; x, y le point d'application) :
 * <pre>
 * T action Vk Hk Mk x y                   action propre au mur (nom d'une {@link WallForce})
 * A numéro W|N|F Vk Hk Mk x y             action extérieure : charges sur le mur (W), entre le mur et les plans
 *                                         fictifs (N), au-delà par ses diagrammes de poussée et de butée (F)
 * C numéro étatLimite type caractère γWm γWs γWsa γP γB γPw γWw γPwa γWwa γPwbase
 *                                         combinaison (noms des constantes de {@link LimitState},
 *                                         {@link CombinationType}, {@link CombinationCharacter})
 * K combinaison action γ ψ typeψ|-       terme d'une action extérieure dans une combinaison
 * R combinaison HD VD MD X Y RHD RPD EB ELIM UF_REVERSAL UF_SLIDING
 *                                         résultats d'une combinaison (NaN : grandeur non calculée)
 * </pre>
 */
public class MURDecoder extends ResultFileDecoder {

    /** Grandeurs des lignes R, dans leur ordre. */
    private static final CombinationResult1.Value[] RESULT_VALUES = { CombinationResult1.Value.HD, CombinationResult1.Value.VD,
        CombinationResult1.Value.MD, CombinationResult1.Value.X, CombinationResult1.Value.Y, CombinationResult1.Value.RHD,
        CombinationResult1.Value.RPD, CombinationResult1.Value.EB, CombinationResult1.Value.ELIM, CombinationResult1.Value.UF_REVERSAL,
        CombinationResult1.Value.UF_SLIDING };

    private final Situation situation;

    /**
     * @param situation la situation de mur calculée
     */
    public MURDecoder(Situation situation) {
        this.situation = situation;
    }

    /**
     * Lit les résultats et les range.
     * @throws DecoderException si le fichier manque ou est mal formé
     */
    public void decode() throws DecoderException {
        StabilityResultManager stabilityResultManager = situation.getStabilityResultManager();
        // true: only the file just written in the temporary folder is read.
        List2<Line> lines = readLines(stabilityResultManager, StandardResultFileExtension.MUR, true);
        Map<WallForce, WallLoadTorsor> forces = new EnumMap<>(WallForce.class);
        List2<WallLoadTorsor> wallTorsors = new SmartList<>();
        List2<WallLoadTorsor> nearTorsors = new SmartList<>();
        List2<WallLoadTorsor> farTorsors = new SmartList<>();
        // Combinations keep their file order. A repeated number keeps its first position but its
        // last line.
        Map<Integer, Line> combinationLines = new LinkedHashMap<>();
        // Terms are keyed by combination and then by action number, so they come out ordered by
        // action, whatever their order in the file.
        Map<Integer, Map<Integer, WallCombinationActionTerm>> terms = new TreeMap<>();
        Map<Integer, Line> resultLines = new LinkedHashMap<>();
        // This first pass only collects lines. Combinations are built afterwards, so K and R lines
        // may come before their C line.
        for (Line line : lines) {
            String kind = line.get(0);
            if (kind.equals("T")) {
                // The wall's own actions have neither an action nor a load.
                forces.put(parse(WallForce.class, line, 1), new WallLoadTorsor(null, null, line.getDouble(2), line.getDouble(3), line.getDouble(4),
                        new ImmutablePoint(line.getDouble(5), line.getDouble(6))));
            } else if (kind.equals("A")) {
                WallAction action = getAction(line, line.getInt(1));
                WallLoadTorsor torsor = new WallLoadTorsor(action, action.getLoad(), line.getDouble(3), line.getDouble(4), line.getDouble(5),
                        new ImmutablePoint(line.getDouble(6), line.getDouble(7)));
                String place = line.get(2);
                // Any letter other than W, N or F is an error.
                List2<WallLoadTorsor> torsors = place.equals("W") ? wallTorsors : place.equals("N") ? nearTorsors : place.equals("F") ? farTorsors : null;
                if (torsors == null) {
                    throw line.error("unknown place of the loads " + place);
                }
                torsors.add(torsor);
            } else if (kind.equals("C")) {
                combinationLines.put(line.getInt(1), line);
            } else if (kind.equals("K")) {
                // Called only to reject a term whose action is not in the situation.
                getAction(line, line.getInt(2));
                terms.computeIfAbsent(line.getInt(1), number -> new TreeMap<>()).put(line.getInt(2), new WallCombinationActionTerm(line.getDouble(3),
                        line.getDouble(4), line.get(5).equals("-") ? null : parse(PsiType.class, line, 5)));
            } else if (kind.equals("R")) {
                resultLines.put(line.getInt(1), line);
            } else {
                throw line.error("unknown line kind " + kind);
            }
        }
        List2<WallCombination> combinations = new SmartList<>();
        Map<Integer, WallCombination> byNumber = new TreeMap<>();
        for (Line line : combinationLines.values()) {
            Map<WallCombination.Gamma, Double> gammas = new EnumMap<>(WallCombination.Gamma.class);
            for (WallCombination.Gamma gamma : WallCombination.Gamma.values()) {
                // The γ columns follow the declaration order of Gamma from field 5. Ordinal 0
                // (γWm) is field 5 and ordinal 9 (γPwbase) is field 14.
                gammas.put(gamma, line.getDouble(5 + gamma.ordinal()));
            }
            WallCombination combination = new WallCombination(line.getInt(1), parse(LimitState.class, line, 2), parse(CombinationType.class, line, 3),
                    parse(CombinationCharacter.class, line, 4), gammas, terms.getOrDefault(line.getInt(1), new TreeMap<>()));
            combinations.add(combination);
            byNumber.put(combination.getIdentifier(), combination);
        }
        List2<CombinationResult1> results = new SmartList<>();
        for (Line line : resultLines.values()) {
            WallCombination combination = byNumber.get(line.getInt(1));
            if (combination == null) {
                throw line.error("no combination " + line.getInt(1));
            }
            Map<CombinationResult1.Value, Double> values = new EnumMap<>(CombinationResult1.Value.class);
            for (int i = 0; i < RESULT_VALUES.length; i++) {
                // Columns follow RESULT_VALUES from field 2: HD is field 2 and UF_SLIDING is field
                // 12. NaN fields are stored as NaN.
                values.put(RESULT_VALUES[i], line.getDouble(2 + i));
            }
            results.add(new CombinationResult1(combination, values));
        }
        // Nothing is stored until the whole file has been read. An error above therefore leaves
        // the previous results and combinations in place.
        for (Map.Entry<WallForce, WallLoadTorsor> force : forces.entrySet()) {
            stabilityResultManager.setWallForce(force.getKey(), force.getValue());
        }
        stabilityResultManager.setLoadTorsors(wallTorsors, nearTorsors, farTorsors);
        stabilityResultManager.setCombinationResults(results);
        situation.setWallCombinations(combinations);
        percentage = 100;
    }

    /** L'action de la situation d'un numéro. */
    private WallAction getAction(Line line, int identifier) throws DecoderException {
        // The first action with this identifier is used.
        for (WallAction action : situation.getWallActions()) {
            if (action.getIdentifier() == identifier) {
                return action;
            }
        }
        throw line.error("no wall action " + identifier);
    }

    /** La constante d'une énumération nommée par un champ. */
    private static <E extends Enum<E>> E parse(Class<E> type, Line line, int index) throws DecoderException {
        try {
            // The field must match a constant name exactly, including case.
            return Enum.valueOf(type, line.get(index));
        } catch (IllegalArgumentException e) {
            throw line.error("unknown " + type.getSimpleName() + " " + line.get(index));
        }
    }
}
