package evrilio.talren.business.result;

import evrilio.common.ImmutablePoint;
import evrilio.common.Sequence;
import evrilio.common.SmartList;

/**
 * Construit les surfaces de rupture lues dans les résultats d'un calcul ou dans un fichier.
 */
public final class FailureSurfaceBuilder {

    /** Surface de rupture nulle, sans point, rendue quand aucune surface critique n'a été trouvée. */
    public static final FailureSurface NULL_FAILURE_SURFACE = builder().buildPolyline();

    /**
     * Fields are package-private because the surface constructors read them straight from the
     * builder, as SlicedFailureSurface does with lambda and mu. Any double left unset stays NaN
     * and any point left unset stays null.
     */
    StabilityResultManager stabilityResultManager;
    int surfaceNumber = 0;
    double soilF = Double.NaN;
    double loadF = Double.NaN;
    double totalF = Double.NaN;
    /**
     * Null means F was computed without error. StabilityResultManager keeps only surfaces whose
     * fError is null when it collects centers, F minima and the best surface.
     */
    String fError;
    double lambda = Double.NaN;
    double mu = Double.NaN;
    ImmutablePoint center;
    double radius = Double.NaN;
    double drivingMoment = Double.NaN;
    ImmutablePoint pole;
    double centerAngle = Double.NaN;
    double accuracyOnRadius = Double.NaN;
    ImmutablePoint inputConstructionPoint;
    /**
     * Starts empty rather than null, so a polyline built from a fresh builder, like
     * NULL_FAILURE_SURFACE, has no points instead of a null sequence.
     */
    Sequence<ImmutablePoint> constructionPoints = new SmartList<>();
    ImmutablePoint outputConstructionPoint;

    /**
     * Only builder() creates instances, so every chain starts from the defaults above.
     */
    private FailureSurfaceBuilder() {
    }

    /** @return un constructeur vide */
    public static FailureSurfaceBuilder builder() {
        return new FailureSurfaceBuilder();
    }

    /**
     * @param stabilityResultManager le gestionnaire de résultats
     * @return ce constructeur
     */
    public FailureSurfaceBuilder setStabilityResultManager(StabilityResultManager stabilityResultManager) {
        this.stabilityResultManager = stabilityResultManager;
        return this;
    }

    /**
     * @param surfaceNumber le numéro de la surface
     * @return ce constructeur
     */
    public FailureSurfaceBuilder setSurfaceNumber(int surfaceNumber) {
        this.surfaceNumber = surfaceNumber;
        return this;
    }

    /**
     * @param soilF la part de F due au sol
     * @return ce constructeur
     */
    public FailureSurfaceBuilder setSoilF(double soilF) {
        this.soilF = soilF;
        return this;
    }

    /**
     * @param loadF la part de F due aux surcharges
     * @return ce constructeur
     */
    public FailureSurfaceBuilder setLoadF(double loadF) {
        this.loadF = loadF;
        return this;
    }

    /**
     * @param totalF le coefficient de sécurité
     * @return ce constructeur
     */
    public FailureSurfaceBuilder setTotalF(double totalF) {
        this.totalF = totalF;
        return this;
    }

    /**
     * @param fError l'erreur du calcul de F, ou null
     * @return ce constructeur
     */
    public FailureSurfaceBuilder setFError(String fError) {
        this.fError = fError;
        return this;
    }

    /**
     * @param lambda le paramètre λ (tranches)
     * @return ce constructeur
     */
    public FailureSurfaceBuilder setLambda(double lambda) {
        this.lambda = lambda;
        return this;
    }

    /**
     * @param mu le paramètre µ (tranches)
     * @return ce constructeur
     */
    public FailureSurfaceBuilder setMu(double mu) {
        this.mu = mu;
        return this;
    }

    /**
     * @param center le centre (cercle)
     * @return ce constructeur
     */
    public FailureSurfaceBuilder setCenter(ImmutablePoint center) {
        this.center = center;
        return this;
    }

    /**
     * @param radius le rayon (cercle)
     * @return ce constructeur
     */
    public FailureSurfaceBuilder setRadius(double radius) {
        this.radius = radius;
        return this;
    }

    /**
     * @param drivingMoment le moment moteur
     * @return ce constructeur
     */
    public FailureSurfaceBuilder setDrivingMoment(double drivingMoment) {
        this.drivingMoment = drivingMoment;
        return this;
    }

    /**
     * @param pole le pôle (spirale)
     * @return ce constructeur
     */
    public FailureSurfaceBuilder setPole(ImmutablePoint pole) {
        this.pole = pole;
        return this;
    }

    /**
     * @param centerAngle l'angle au centre (spirale, degrés)
     * @return ce constructeur
     */
    public FailureSurfaceBuilder setCenterAngle(double centerAngle) {
        this.centerAngle = centerAngle;
        return this;
    }

    /**
     * @param accuracyOnRadius la précision sur le rayon (spirale)
     * @return ce constructeur
     */
    public FailureSurfaceBuilder setAccuracyOnRadius(double accuracyOnRadius) {
        this.accuracyOnRadius = accuracyOnRadius;
        return this;
    }

    /**
     * @param inputConstructionPoint le point d'entrée (spirale)
     * @return ce constructeur
     */
    public FailureSurfaceBuilder setInputConstructionPoint(ImmutablePoint inputConstructionPoint) {
        this.inputConstructionPoint = inputConstructionPoint;
        return this;
    }

    /**
     * @param constructionPoints les points de construction (points d'une polyligne, points intermédiaires d'une spirale)
     * @return ce constructeur
     */
    public FailureSurfaceBuilder setConstructionPoints(Sequence<ImmutablePoint> constructionPoints) {
        // The sequence is stored as given; passing null replaces the empty default with null.
        this.constructionPoints = constructionPoints;
        return this;
    }

    /**
     * @param outputConstructionPoint le point de sortie (spirale)
     * @return ce constructeur
     */
    public FailureSurfaceBuilder setOutputConstructionPoint(ImmutablePoint outputConstructionPoint) {
        this.outputConstructionPoint = outputConstructionPoint;
        return this;
    }

    /** @return un cercle de rupture */
    public FailureCircle buildCircle() {
        // Each build method hands this same builder to the surface constructor, so one set of
        // values can produce a circle, a polyline or a spiral.
        return new FailureCircle(this);
    }

    /** @return une surface polygonale */
    public FailurePolyline buildPolyline() {
        return new FailurePolyline(this);
    }

    /** @return une spirale de rupture */
    public FailureSpiral buildSpiral() {
        return new FailureSpiral(this);
    }
}
