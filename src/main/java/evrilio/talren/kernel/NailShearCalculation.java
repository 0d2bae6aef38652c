package evrilio.talren.kernel;

import evrilio.common.List2;
import evrilio.common.SmartList;
import evrilio.talren.business.CompiledNail;
import evrilio.talren.business.DiagramValue;
import evrilio.talren.business.LimitingFailureMode;
import evrilio.talren.business.NailShearProfile;
import evrilio.talren.business.NailSoilInteraction;
import evrilio.talren.business.NailSoilInteractionLawType;
import evrilio.talren.business.NailSoilInteractionSoilLayerDefinition;
import evrilio.talren.business.ShearValue;
import evrilio.talren.business.Stage;

/**
 * Calcul du cisaillement mobilisable des clous d'une phase (assistant de cisaillement). En chaque section du clou
 * (tous les éléments du profil), les parties externe (côté tête) et interne (côté pointe) sont des poutres sur sol
 * élastique de Winkler, chargées en leur extrémité par l'effort tranchant T, dans la couche de la section :
 * β = (kf B / 4 EI)^(1/4), moment maximal 0,3224 T / β, réaction frontale maximale 2 T β. Le cisaillement d'une
 * partie est le plus petit des efforts qui plastifient le clou (moment égal au moment de plastification) et le sol
 * (réaction égale au palier de la loi d'interaction fois B) ; une partie courte (β L inférieur à π) se comporte en
 * pieu rigide : 3 Mp / L et palier fois B L / 2. Le clou entier retient la plus petite des deux parties. Les
 * diagrammes (effort tranchant, moment, réaction du sol) sont ceux de la poutre de Winkler sous l'effort retenu.
 */
public class NailShearCalculation {

    /** Coefficient du moment maximal d'une poutre de Winkler chargée en bout. */
    private static final double MAXIMAL_MOMENT_FACTOR = 0.3224;

    /** Nombre de points des diagrammes par partie. */
    private static final int DIAGRAM_POINT_COUNT = 20;

    /** La phase. */
    private final Stage stage;

    /** Le clou, ou null pour tous les clous de la phase calculés par l'assistant. */
    private final CompiledNail nail;

    /**
     * @param stage la phase
     * @param nail le clou, ou null pour tous les clous actifs de la phase calculés par l'assistant
     */
    public NailShearCalculation(Stage stage, CompiledNail nail) {
        this.stage = stage;
        this.nail = nail;
    }

    /** Calcule les profils de cisaillement. */
    public void run() {
        for (CompiledNail compiledNail : stage.getProject().getCompiledReinforcements(CompiledNail.class)) {
            NailShearProfile profile = stage.getNailShearProfileForReinforcement(compiledNail.getSignature());
            // With a null nail, every enabled nail that has a profile is calculated. Otherwise
            // only this same instance is.
            if (profile != null && (nail == null ? stage.isReinforcementEnabled(compiledNail.getSignature()) : compiledNail == nail)) {
                calculate(compiledNail, profile);
            }
        }
    }

    /** Calcule le profil d'un clou. */
    private void calculate(CompiledNail compiledNail, NailShearProfile profile) {
        // The profile is synchronized before its old values are cleared, and new values are added
        // afterwards.
        profile.synchronizeShear();
        profile.clearShearValues();
        double length = compiledNail.getLength();
        // At least two elements give at least one section. Sections lie at i/count of the length,
        // with the ends excluded. For example, a 6 m nail with 4 elements has sections at 1.5, 3
        // and 4.5 m.
        int count = Math.max(2, profile.getNailElementCount());
        double b = 2 * compiledNail.getEquivalentRadius();
        for (int i = 1; i < count; i++) {
            double point = length * i / count;
            NailSoilInteractionSoilLayerDefinition definition = getDefinition(profile, point);
            // A section with no layer law, a zero diameter or zero stiffness gets no shear value.
            if (definition == null || b <= 0 || compiledNail.getEi() <= 0) {
                continue;
            }
            double kf, pressure;
            if (definition.getLawType() == NailSoilInteractionLawType.PMT) {
                kf = NailSoilInteractionLawType.pmtKf(b, definition.getEm(), definition.getPf(), definition.getAlpha());
                pressure = NailSoilInteractionLawType.pmtP(b, definition.getEm(), definition.getPf(), definition.getAlpha());
            } else if (definition.getLawType() == NailSoilInteractionLawType.CPT) {
                kf = NailSoilInteractionLawType.cptKf(b, definition.getQc(), definition.getSoilType());
                pressure = NailSoilInteractionLawType.cptP(b, definition.getQc(), definition.getSoilType());
            } else {
                kf = NailSoilInteractionLawType.customizedKf(b, definition.getHorizontalModulus());
                pressure = NailSoilInteractionLawType.customizedP(definition.getMaximalPressure());
            }
            // A kf of zero or less would make β zero or NaN, so the section is skipped.
            if (kf <= 0) {
                continue;
            }
            // For example, kf B / 4 EI = 16 gives β = 2 per metre.
            double beta = Math.pow(kf * b / (4 * compiledNail.getEi()), 0.25);
            double[] external = limit(profile, compiledNail.getPlasticizationMoment(), pressure * b, beta, point);
            double[] internal = limit(profile, compiledNail.getPlasticizationMoment(), pressure * b, beta, length - point);
            // On a tie, the external part is kept.
            double[] whole = external[0] <= internal[0] ? external : internal;
            // The whole diagram runs both ways from the section under the retained shear, so the
            // section point appears twice.
            List2<DiagramValue> wholeDiagram = diagram(point, whole[0], beta, -1, point);
            wholeDiagram.addAll(diagram(point, whole[0], beta, 1, length - point));
            profile.addShearValue(new ShearValue(profile, point, external[0], internal[0], whole[0],
                whole[1] > 0 ? LimitingFailureMode.LIMITED_BY_THE_PILE : LimitingFailureMode.LIMITED_BY_THE_SOIL,
                wholeDiagram, diagram(point, external[0], beta, -1, point), diagram(point, internal[0], beta, 1, length - point)));
        }
    }

    /**
     * Cisaillement d'une partie du clou.
     * @return l'effort, et 1 s'il plastifie le clou, 0 s'il plastifie le sol
     */
    private static double[] limit(NailShearProfile profile, double plasticizationMoment, double linearPressure, double beta, double partLength) {
        // A part is rigid when β L is below π. For example, β = 2 per metre and L = 1 m give 2,
        // which is below π, so the part is rigid.
        boolean rigid = beta * partLength < Math.PI;
        // The elastic value inverts M = 0.3224 T / β. The max guards the division when the part
        // has zero length.
        double pile = rigid ? 3 * plasticizationMoment / Math.max(partLength, 1e-9) : plasticizationMoment * beta / MAXIMAL_MOMENT_FACTOR;
        // The elastic value inverts the reaction 2 T β = p B, so T = p B / (2 β).
        double soil = rigid ? linearPressure * partLength / 2 : linearPressure / (2 * beta);
        // If only one flag is set, only that mode is used. If both or neither are set, the smaller
        // effort wins.
        boolean usePile = profile.isNailPlasticizing() || !profile.isSoilPlasticizing();
        boolean useSoil = profile.isSoilPlasticizing() || !profile.isNailPlasticizing();
        // On a tie, the nail limit is kept.
        if (usePile && (!useSoil || pile <= soil)) {
            return new double[] { pile, 1 };
        }
        return new double[] { soil, 0 };
    }

    /** Diagramme d'une partie, de la section vers la tête (sens -1) ou vers la pointe (sens 1). */
    private static List2<DiagramValue> diagram(double section, double shear, double beta, int sense, double partLength) {
        List2<DiagramValue> diagram = new SmartList<>();
        for (int i = 0; i <= DIAGRAM_POINT_COUNT; i++) {
            double x = partLength * i / DIAGRAM_POINT_COUNT, decay = Math.exp(-beta * x);
            // The columns are shear T e^(-βx)(cos − sin), moment T/β e^(-βx) sin and reaction 2Tβ
            // e^(-βx) cos. At x = 0 they give T, 0 and 2Tβ.
            diagram.add(new DiagramValue(section + sense * x, shear * decay * (Math.cos(beta * x) - Math.sin(beta * x)),
                shear / beta * decay * Math.sin(beta * x), 2 * shear * beta * decay * Math.cos(beta * x)));
        }
        return diagram;
    }

    /** La loi d'interaction de la couche où se trouve une section. */
    private NailSoilInteractionSoilLayerDefinition getDefinition(NailShearProfile profile, double point) {
        NailSoilInteraction current = null;
        for (NailSoilInteraction interaction : profile.getNailSoilInteractions()) {
            // The last interaction in list order whose start is at or before the point wins. With
            // interactions sorted by start, this is the layer holding the section.
            if (interaction.getStartPosition() <= point) {
                current = interaction;
            }
        }
        // This returns null when the section lies before every interaction start.
        return current == null ? null : stage.getNailSoilInteractionSoilLayerDefinitionForSoilLayer(current.getSoilLayer());
    }
}
