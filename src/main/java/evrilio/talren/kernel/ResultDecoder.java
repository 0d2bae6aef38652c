package evrilio.talren.kernel;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import evrilio.common.ImmutablePoint;
import evrilio.common.List2;
import evrilio.common.SmartList;
import evrilio.common.task.Whiteboard;
import evrilio.talren.business.CompiledReinforcement;
import evrilio.talren.business.Project;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;
import evrilio.talren.business.result.FailureSurface;
import evrilio.talren.business.result.FailureSurfaceBuilder;
import evrilio.talren.business.result.ReinforcementStress;
import evrilio.talren.business.result.SlicedFailureSurface;
import evrilio.talren.business.result.StabilityResultManager;
import evrilio.talren.business.result.StandardResultFileExtension;

/**
 * Lit les résultats d'un calcul de stabilité (message de type 1 du noyau, après l'en-tête) dans le gestionnaire de
 * résultats de la situation calculée. Chaque valeur lue est recopiée sur la sortie additionnelle du lecteur (le
 * fichier <code>.out</code> de la situation).
 *
 * <p>Format (gros-boutiste ; <i>i</i> = entier de 4 octets, <i>d</i> = réel de 8 octets) :</p>
 * <ol>
 * <li>i numéro de série de la situation, i durée du calcul (ms), i sorte des surfaces (0 cercles, 1 surfaces
 * polygonales, 2 spirales logarithmiques du calcul à la rupture), i nombre de surfaces ;</li>
 * <li>par surface : i numéro, d F sol, d F surcharges, d F total, i erreur (0 si F est calculé), puis selon la
 * sorte : cercle d λ, d µ (méthode des perturbations), d centre X, Y, d rayon, d moment moteur ; surface
 * polygonale d λ, d µ, i nombre de points, d X, Y par point, de l'entrée à la sortie ; spirale d pôle X, Y, d angle au
 * centre (degrés), d moment moteur, d précision atteinte sur le rayon, i nombre de points, d X, Y par point (point
 * d'entrée, points de construction où la spirale change de couche, point de sortie) ;
 * enfin i nombre d'efforts de renforcements, puis par effort i rang du
 * renforcement parmi les renforcements actifs de la phase (ordre du projet), d traction mobilisée, i ITR, i IPTR (un
 * renforcement sans effort lu reçoit un effort nul) ;</li>
 * <li>i rang de la surface critique (-1 sans surface) ;</li>
 * <li>i nombre de tranches de la surface critique (aucune pour une spirale), puis par tranche {@link #SLICE_VALUE_COUNT} fois d, dans l'ordre
 * des rangs {@link #X_LEFT} à {@link #SHEAR_FORCE}.</li>
 * </ol>
 * <p>Les tranches sont données à la surface critique comme une suite de tableaux de réels indexés par ces rangs ;
 * le fichier de tranches (<code>.slice</code>) reprend le bloc des tranches tel qu'il est lu.</p>
 */
public class ResultDecoder {

    /** Rang de l'abscisse gauche d'une tranche. */
    public static final int X_LEFT = 0;
    /** Rang de l'abscisse droite. */
    public static final int X_RIGHT = 1;
    /** Rang de l'ordonnée du haut de la tranche (au milieu). */
    public static final int Y_TOP = 2;
    /** Rang de l'ordonnée de la base (au milieu). */
    public static final int Y_BASE = 3;
    /** Rang de l'inclinaison de la base (degrés). */
    public static final int ALPHA = 4;
    /** Rang du poids. */
    public static final int WEIGHT = 5;
    /** Rang de la surcharge verticale (surcharges et eau libre). */
    public static final int VERTICAL_LOAD = 6;
    /** Rang de la pression interstitielle à la base. */
    public static final int PORE_PRESSURE = 7;
    /** Rang de la cohésion à la base. */
    public static final int COHESION = 8;
    /** Rang de l'angle de frottement à la base (degrés). */
    public static final int FRICTION_ANGLE = 9;
    /** Rang de l'effort normal effectif sur la base. */
    public static final int NORMAL_FORCE = 10;
    /** Rang de l'effort tangent mobilisé sur la base. */
    public static final int SHEAR_FORCE = 11;
    /** Nombre de valeurs par tranche. */
    public static final int SLICE_VALUE_COUNT = 12;

    /** Le projet calculé. */
    private final Project project;

    /**
     * @param project le projet calculé
     */
    public ResultDecoder(Project project) {
        this.project = project;
    }

    /**
     * Lit les résultats et les range dans le gestionnaire de résultats de la situation.
     * @param reader le lecteur
     * @param protocolVersion la version du protocole de sortie
     * @param decodingType ce qui est fait des résultats
     * @param whiteboard le tableau blanc de suivi
     * @throws IOException en cas d'erreur de lecture, ou de résultats d'une situation inconnue
     */
    public void decode(BinaryReader reader, int protocolVersion, DecodingType decodingType, Whiteboard whiteboard) throws IOException {
        // Every value is also copied to the additional output, so the .out file holds the stream
        // as read.
        ReadType copy = ReadType.SOCKET_INPUT_AND_ADDITIONAL_OUTPUT;
        int situationSerial = reader.readInt(copy);
        // The situation is looked up before any result is touched, so an unknown serial leaves all
        // results unchanged.
        Situation situation = findSituation(situationSerial);
        if (situation == null) {
            throw new IOException("Results of an unknown situation: " + situationSerial);
        }
        StabilityResultManager resultManager = situation.getStabilityResultManager();
        // Old surfaces are dropped before reading. A read that fails later leaves only the
        // surfaces added so far.
        resultManager.removeFailureSurfaces();
        resultManager.setLastCalculationTime(reader.readInt(copy));
        int surfaceKind = reader.readInt(copy);
        // Only 0 (circle), 1 (polygonal) and 2 (spiral) have a layout. Any other value would
        // misread the rest of the stream.
        if (surfaceKind < 0 || surfaceKind > 2) {
            throw new IOException("Unknown failure surface kind: " + surfaceKind);
        }
        // This rebuilds the list sent by the encoder. It matches only if the project's
        // reinforcements and the stage's enabled set have not changed since encoding.
        List2<CompiledReinforcement> reinforcements = ProjectEncoder.getEnabledReinforcements(project, situation.getStage());
        List2<FailureSurface> surfaces = new SmartList<>();
        int surfaceCount = reader.readInt(copy);
        for (int i = 0; i < surfaceCount; i++) {
            FailureSurfaceBuilder builder = FailureSurfaceBuilder.builder().setStabilityResultManager(resultManager)
                .setSurfaceNumber(reader.readInt(copy))
                .setSoilF(reader.readDouble(copy))
                .setLoadF(reader.readDouble(copy))
                .setTotalF(reader.readDouble(copy));
            // Any nonzero code marks F as in error. The three F values are still read.
            if (reader.readInt(copy) != 0) {
                builder.setFError("F");
            }
            FailureSurface surface;
            if (surfaceKind == 2) {
                double poleX = reader.readDouble(copy);
                // Each read consumes the stream, so pole X, pole Y, angle, moment and accuracy
                // must keep this order.
                builder.setPole(new ImmutablePoint(poleX, reader.readDouble(copy))).setCenterAngle(reader.readDouble(copy))
                    .setDrivingMoment(reader.readDouble(copy)).setAccuracyOnRadius(reader.readDouble(copy));
                List2<ImmutablePoint> points = readPoints(reader, copy);
                // The first and last points are the input and output. What remains, possibly
                // nothing, are the construction points. For example, 4 points read leave 2
                // construction points.
                if (points.size() < 2) {
                    throw new IOException("A spiral needs its input and output points");
                }
                surface = builder.setInputConstructionPoint(points.remove(0)).setOutputConstructionPoint(points.remove(points.size() - 1))
                    .setConstructionPoints(points).buildSpiral();
            } else {
                // λ and µ come before the kind-specific data for both circles and polylines.
                builder.setLambda(reader.readDouble(copy)).setMu(reader.readDouble(copy));
                if (surfaceKind == 1) {
                    surface = builder.setConstructionPoints(readPoints(reader, copy)).buildPolyline();
                } else {
                    double centerX = reader.readDouble(copy);
                    surface = builder.setCenter(new ImmutablePoint(centerX, reader.readDouble(copy)))
                        .setRadius(reader.readDouble(copy))
                        .setDrivingMoment(reader.readDouble(copy))
                        .buildCircle();
                }
            }
            // un effort par renforcement actif, nul pour ceux que la surface ne coupe pas (comme le fichier .ren)
            ReinforcementStress[] read = new ReinforcementStress[reinforcements.size()];
            int stressCount = reader.readInt(copy);
            for (int j = 0; j < stressCount; j++) {
                int index = reader.readInt(copy);
                double tr = reader.readDouble(copy);
                int iTensileCode = reader.readInt(copy);
                int ipTensileCode = reader.readInt(copy);
                // The check comes after all four values of the entry are read and copied.
                if (index < 0 || index >= reinforcements.size()) {
                    throw new IOException("Unknown reinforcement: " + index);
                }
                read[index] = new ReinforcementStress(reinforcements.get(index), tr, iTensileCode, ipTensileCode);
            }
            List2<ReinforcementStress> stresses = new SmartList<>();
            for (int j = 0; j < read.length; j++) {
                stresses.add(read[j] != null ? read[j] : new ReinforcementStress(reinforcements.get(j), 0, 0, 0));
            }
            surface.setReinforcementStresses(stresses);
            surfaces.add(surface);
            resultManager.addFailureSurface(surface);
        }
        int criticalIndex = reader.readInt(copy);
        // -1 or any other rank out of range leaves no critical surface.
        FailureSurface critical = criticalIndex >= 0 && criticalIndex < surfaces.size() ? surfaces.get(criticalIndex) : null;
        resultManager.setCriticalFailureSurface(critical);

        // Slices are always read, even without a critical or sliced surface, so the stream stays
        // aligned.
        int sliceCount = reader.readInt(copy);
        List2<double[]> slices = new SmartList<>();
        for (int i = 0; i < sliceCount; i++) {
            double[] slice = new double[SLICE_VALUE_COUNT];
            for (int j = 0; j < SLICE_VALUE_COUNT; j++) {
                slice[j] = reader.readDouble(copy);
            }
            slices.add(slice);
        }
        if (critical instanceof SlicedFailureSurface) {
            ((SlicedFailureSurface) critical).setSlices(slices);
        }
        // The slice file repeats the block as read: the count, then SLICE_VALUE_COUNT doubles per
        // slice.
        if (decodingType == DecodingType.ALL_SURFACES_BUT_ONLY_CRITICAL_SURFACE_SLICES_AND_WRITE_SLICE_FILE) {
            try (DataOutputStream output = new DataOutputStream(
                new FileOutputStream(resultManager.getTemporaryFile(StandardResultFileExtension.SLICE)))) {
                output.writeInt(sliceCount);
                for (double[] slice : slices) {
                    for (double value : slice) {
                        output.writeDouble(value);
                    }
                }
            }
        }
    }

    /** Lit un nombre de points, puis leurs X, Y. */
    private static List2<ImmutablePoint> readPoints(BinaryReader reader, ReadType copy) throws IOException {
        List2<ImmutablePoint> points = new SmartList<>();
        // A count of zero or less gives an empty list.
        for (int count = reader.readInt(copy); points.size() < count; ) {
            double x = reader.readDouble(copy);
            points.add(new ImmutablePoint(x, reader.readDouble(copy)));
        }
        return points;
    }

    /** Trouve la situation d'un numéro de série dans le projet. */
    private Situation findSituation(int serial) {
        // The first situation with this serial wins, searching stage by stage.
        for (Stage stage : project.getStages()) {
            for (Situation situation : stage.getSituations()) {
                if (situation.getSerial() == serial) {
                    return situation;
                }
            }
        }
        return null;
    }
}
