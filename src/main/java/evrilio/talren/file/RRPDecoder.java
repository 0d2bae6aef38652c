package evrilio.talren.file;

import evrilio.common.ImmutablePoint;
import evrilio.common.List2;
import evrilio.common.ProgressMonitor;
import evrilio.common.SmartList;
import evrilio.common.task.Whiteboard;
import evrilio.talren.business.Situation;
import evrilio.talren.business.result.Center;
import evrilio.talren.business.result.FailureSurface;
import evrilio.talren.business.result.FailureSurfaceBuilder;
import evrilio.talren.business.result.StabilityResultManager;
import evrilio.talren.business.result.StandardResultFileExtension;

/**
 * Lit le fichier {@code <numéro de série>.rrp} de l'ancien noyau de calcul : les surfaces de rupture calculées
 * pour la situation, rangées dans son gestionnaire de résultats.
 * <p>
 * Première ligne : le nombre de surfaces. Puis une ligne par surface, champs séparés par des blancs, selon son
 * type (F<sub>s</sub> et F<sub>q</sub> : parts du sol et des surcharges dans F ; M : moment moteur) :
 * <pre>
 * C numéro Fs Fq F λ µ xCentre yCentre rayon M [erreur]                       cercle
 * P numéro Fs Fq F λ µ k x1 y1 ... xk yk [erreur]                              polyligne, de l'entrée à la sortie
 * S numéro Fs Fq F xPôle yPôle angle M précision k x1 y1 ... xk yk [erreur]   spirale, de l'entrée à la sortie
 * </pre>
 * Les numéros vont de 1 au nombre de surfaces. Le texte qui suit les champs, s'il y en a, est le message d'erreur
 * du calcul de F pour cette surface (F vaut alors {@code NaN}).
 */
public class RRPDecoder extends ResultFileDecoder {

    private final boolean calculateBounds;
    private final StabilityResultManager stabilityResultManager;
    private final boolean withCriticalSurfaceFile;
    private CRIDecoder criDecoder;
    private double fMin = Double.NaN;

    /**
     * @param calculateBounds vrai pour caler sur les F lus les bornes d'affichage des surfaces et des isovaleurs
     * @param situation la situation
     * @param withCriticalSurfaceFile vrai pour désigner la surface critique par le fichier {@code .cri}, faux pour
     *      prendre celle de plus petit F
     */
    public RRPDecoder(boolean calculateBounds, Situation situation, boolean withCriticalSurfaceFile) {
        this(calculateBounds, situation.getStabilityResultManager(), withCriticalSurfaceFile);
    }

    /**
     * @param calculateBounds vrai pour caler sur les F lus les bornes d'affichage des surfaces et des isovaleurs
     * @param stabilityResultManager le gestionnaire de résultats de la situation
     * @param withCriticalSurfaceFile vrai pour désigner la surface critique par le fichier {@code .cri}, faux pour
     *      prendre celle de plus petit F
     */
    public RRPDecoder(boolean calculateBounds, StabilityResultManager stabilityResultManager, boolean withCriticalSurfaceFile) {
        this.calculateBounds = calculateBounds;
        this.stabilityResultManager = stabilityResultManager;
        this.withCriticalSurfaceFile = withCriticalSurfaceFile;
    }

    /**
     * Lit les surfaces, désigne la surface critique, puis calcule les isovaleurs de F.
     * @param whiteboard le tableau de bord qui reçoit les messages du calcul des isovaleurs
     * @throws DecoderException si un fichier manque ou est mal formé
     */
    public void decode(Whiteboard whiteboard) throws DecoderException {
        // Old surfaces are cleared first. New ones are added only after every line has parsed, so
        // a failure or a stop during reading leaves the manager with no surfaces.
        stabilityResultManager.removeFailureSurfaces();
        // false: the file may also come from the project's result container, not only from the
        // temporary folder.
        List2<Line> lines = readLines(stabilityResultManager, StandardResultFileExtension.RRP, false);
        if (lines.isEmpty()) {
            throw new DecoderException("Empty result file " + stabilityResultManager.getTemporaryFile(StandardResultFileExtension.RRP).getName());
        }
        // The first field of the first non-blank line is the announced count; e.g. "3" followed by
        // two surface lines fails with "3 surfaces announced, 2 found".
        int count = lines.getFirst().getInt(0);
        if (count != lines.size() - 1) {
            throw lines.getFirst().error(count + " surfaces announced, " + (lines.size() - 1) + " found");
        }
        List2<FailureSurface> surfaces = new SmartList<>();
        for (int i = 1; i < lines.size(); i++) {
            if (stopped.get()) {
                return;
            }
            FailureSurface surface = parseSurface(lines.get(i), stabilityResultManager);
            // Surfaces must be numbered 1, 2, ... in file order, so surface n sits at index n - 1
            // in surfaces; the .cri lookup below relies on this.
            if (surface.getSurfaceNumber() != i) {
                throw lines.get(i).error("surface number " + i + " expected");
            }
            surfaces.add(surface);
            // Reading fills 0 to 90 %, e.g. surface 5 of 10 gives 45; isovalue compilation takes
            // the rest.
            percentage = 90.0 * i / count;
        }
        FailureSurface critical = null;
        if (withCriticalSurfaceFile) {
            criDecoder = new CRIDecoder(false, stabilityResultManager);
            // A critical number of 0 or less means no critical surface; a number above the count
            // fails.
            if (criDecoder.getCriticalSurfaceNumber() > count) {
                throw new DecoderException("Critical surface " + criDecoder.getCriticalSurfaceNumber() + " not in the result file");
            }
            critical = criDecoder.getCriticalSurfaceNumber() > 0 ? surfaces.get(criDecoder.getCriticalSurfaceNumber() - 1) : null;
        } else {
            for (FailureSurface surface : surfaces) {
                // Surfaces with an error message are skipped, and on equal F the first one is
                // kept. If every surface has an error, there is no critical surface.
                if (surface.getFError() == null && (critical == null || surface.getTotalF() < critical.getTotalF())) {
                    critical = surface;
                }
            }
        }
        for (FailureSurface surface : surfaces) {
            stabilityResultManager.addFailureSurface(surface);
        }
        stabilityResultManager.setCriticalFailureSurface(critical);
        // NaN when no surface is critical.
        fMin = critical == null ? Double.NaN : critical.getTotalF();
        if (calculateBounds && critical != null) {
            // fMax is the largest per-centre minimum F, starting from 0.
            double fMax = 0;
            for (Center center : stabilityResultManager.getFMinForCenters().getCenters()) {
                fMax = Math.max(fMax, center.getFMin());
            }
            stabilityResultManager.setIsovalueFMin(fMin);
            // With force-a-fifth, e.g. fMin 1.2 and fMax 2.2 give an isovalue maximum of 1.2 + 1.0
            // / 5 = 1.4.
            stabilityResultManager.setIsovalueFMax(Config.getConfig().isForceAFifth() ? fMin + (fMax - fMin) / 5 : fMax);
            stabilityResultManager.setInferiorBoundFValue(fMin);
            // Largest F among error-free surfaces; falls back to fMin when none is error-free.
            stabilityResultManager.setSuperiorBoundFValue(surfaces.stream().filter(surface -> surface.getFError() == null)
                    .mapToDouble(FailureSurface::getTotalF).max().orElse(fMin));
        }
        // Runs even without a critical surface; the same stopped flag can interrupt it.
        stabilityResultManager.compileIsovalue(new ProgressMonitor(stopped), whiteboard);
        percentage = 100;
    }

    /**
     * Lit la ligne d'une surface.
     * @param line la ligne
     * @param stabilityResultManager le gestionnaire de résultats de la situation
     * @return la surface
     * @throws DecoderException si la ligne est mal formée
     */
    static FailureSurface parseSurface(Line line, StabilityResultManager stabilityResultManager) throws DecoderException {
        // Fields 1 to 4 (number, Fs, Fq, F) are common to all three types and are read before the
        // type in field 0 is checked.
        FailureSurfaceBuilder builder = FailureSurfaceBuilder.builder().setStabilityResultManager(stabilityResultManager)
                .setSurfaceNumber(line.getInt(1)).setSoilF(line.getDouble(2)).setLoadF(line.getDouble(3)).setTotalF(line.getDouble(4));
        switch (line.get(0)) {
            case "C":
                // Circle: the error text, if any, starts at field 11.
                return builder.setLambda(line.getDouble(5)).setMu(line.getDouble(6)).setCenter(new ImmutablePoint(line.getDouble(7), line.getDouble(8)))
                        .setRadius(line.getDouble(9)).setDrivingMoment(line.getDouble(10)).setFError(line.getRest(11)).buildCircle();
            case "P":
                builder.setLambda(line.getDouble(5)).setMu(line.getDouble(6));
                // Polyline: the point count is field 7; the points and then the error text follow
                // it.
                return builder.setConstructionPoints(points(line, 7, builder)).buildPolyline();
            case "S":
                builder.setPole(new ImmutablePoint(line.getDouble(5), line.getDouble(6))).setCenterAngle(line.getDouble(7))
                        .setDrivingMoment(line.getDouble(8)).setAccuracyOnRadius(line.getDouble(9));
                // Spiral: the point count is field 10, e.g. k = 3 puts the points in fields 11 to
                // 16 and the error text from field 17.
                List2<ImmutablePoint> points = points(line, 10, builder);
                if (points.size() < 2) {
                    throw line.error("a spiral needs its input and output points");
                }
                // The first and last points become the input and output points; only the points
                // between them remain construction points, none when k = 2.
                builder.setInputConstructionPoint(points.remove(0)).setOutputConstructionPoint(points.remove(points.size() - 1));
                return builder.setConstructionPoints(points).buildSpiral();
            default:
                throw line.error("unknown surface type " + line.get(0));
        }
    }

    /** Lit le nombre de points et les points qui suivent, puis le message d'erreur éventuel. */
    private static List2<ImmutablePoint> points(Line line, int index, FailureSurfaceBuilder builder) throws DecoderException {
        // The point count sets where the points and the error text lie: index 7 with count 2 puts
        // the points at fields 8-9 and 10-11, and the error text from field 12.
        int count = line.getInt(index);
        List2<ImmutablePoint> points = new SmartList<>();
        for (int i = 0; i < count; i++) {
            points.add(new ImmutablePoint(line.getDouble(index + 1 + 2 * i), line.getDouble(index + 2 + 2 * i)));
        }
        // The error text is set here because its position depends on the point count.
        builder.setFError(line.getRest(index + 1 + 2 * count));
        return points;
    }

    /** @return le lecteur du fichier {@code .cri}, ou null s'il n'a pas été lu */
    public CRIDecoder getCRIDecoder() {
        return criDecoder;
    }

    /** @return le coefficient de sécurité de la surface critique ({@code NaN} sans surface critique) */
    public double getFMin() {
        return fMin;
    }
}
