package evrilio.talren.business.result;

import java.awt.geom.Point2D;
import java.util.EnumMap;
import java.util.Map;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.triangulate.DelaunayTriangulationBuilder;

import evrilio.common.ColorManager;
import evrilio.common.GradientManager;
import evrilio.common.ImmutablePoint;
import evrilio.common.List2;
import evrilio.common.ProgressMonitor;
import evrilio.common.RainbowManager;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.mesh.IsovalueContainer;
import evrilio.common.mesh.IsovalueSubzone;
import evrilio.common.mesh.IsovalueTriangle;
import evrilio.common.mesh.IsovalueZoneMap;
import evrilio.common.task.Whiteboard;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.PolygonalSurfacePoint;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.XASearchStatus;

/**
 * Résultats d'un calcul de stabilité d'une situation : surfaces de rupture (et isovaleurs de F sur leurs
 * centres), coefficients XQ et XA, diagramme de pression des terres et sa résultante, et, pour un mur, torseurs
 * des actions, résultats par combinaison et par bloc.
 */
public class StabilityResultManager extends AbstractResultManager<StabilityResultManager, StandardResultFileExtension>
        implements IsovalueContainer {

    /** Actions propres au mur dont le calcul rend le torseur caractéristique. */
    public enum WallForce {
        WM, WS, WSA, PW, WW, PWA, WWA, PA, PB, PWARCHIM, PWBASE
    }


    // réglages d'affichage
    private double inferiorBoundFValue = 1;
    private double superiorBoundFValue = 2;
    private double isovalueFMin = 1;
    private double isovalueFMax = 2;
    private boolean showResultant;
    // surfaces de rupture
    private final List2<FailureSurface> failureSurfaces = new SmartList<>();
    private FailureSurface criticalFailureSurface;
    private FailureSurface selectedFailureSurface;
    private Centers remanentCenters;
    private final List2<IsovalueTriangle> isovalueTriangles = new SmartList<>();
    private IsovalueZoneMap isovalueZoneMap = new IsovalueZoneMap();
    private GradientManager gradientManager;
    // autres résultats
    private Sequence<XQValue> xqValues = new SmartList<>();
    private double xa;
    private XASearchStatus xaSearchStatus = XASearchStatus.NO_SEARCH;
    private int lastCalculationTime;
    private Sequence<Leg> legs = new SmartList<>();
    private final Map<WallForce, WallLoadTorsor> wallForces = new EnumMap<>(WallForce.class);
    private Sequence<WallLoadTorsor> wallLoadTorsors = new SmartList<>();
    private Sequence<WallLoadTorsor> nearLoadTorsors = new SmartList<>();
    private Sequence<WallLoadTorsor> farLoadTorsors = new SmartList<>();
    private Sequence<CombinationResult1> combinationResults = new SmartList<>();
    private Sequence<BlockResult> blockResults = new SmartList<>();

    /** @param situation la situation */
    public StabilityResultManager(Situation situation) {
        super(situation);
    }

    @Override
    public boolean areResultsLoaded() {
        return !failureSurfaces.isEmpty() || !legs.isEmpty() || !wallForces.isEmpty();
    }

    @Override
    protected void unloadResults() {
        removeFailureSurfaces();
        xqValues = new SmartList<>();
        xa = 0;
        xaSearchStatus = XASearchStatus.NO_SEARCH;
        legs = new SmartList<>();
        wallForces.clear();
        setLoadTorsors(new SmartList<>(), new SmartList<>(), new SmartList<>());
        combinationResults = new SmartList<>();
        blockResults = new SmartList<>();
    }

    @Override
    public StabilityResultManager cloneResultManager(Situation newSituation) {
        StabilityResultManager clone = new StabilityResultManager(newSituation);
        clone.inferiorBoundFValue = inferiorBoundFValue;
        clone.superiorBoundFValue = superiorBoundFValue;
        clone.isovalueFMin = isovalueFMin;
        clone.isovalueFMax = isovalueFMax;
        clone.showResultant = showResultant;
        clone.remanentCenters = failureSurfaces.isEmpty() ? remanentCenters : getFMinForCenters();
        return clone;
    }

    @Override
    public StandardResultFileExtension[] getExtensions() {
        return StandardResultFileExtension.values();
    }

    @Override
    public StandardResultFileExtension getMainExtension() {
        return StandardResultFileExtension.OUT;
    }

    /** @return la situation calculée */
    public Situation getCalculable() {
        return situation;
    }

    /* Surfaces de rupture */

    /** @return les surfaces de rupture */
    public Sequence<FailureSurface> getFailureSurfaces() {
        return failureSurfaces.cloneSequence();
    }

    /**
     * @param index le rang de la surface
     * @return la surface
     */
    public FailureSurface getFailureSurface(int index) {
        return failureSurfaces.get(index);
    }

    /** @return le nombre de surfaces lues */
    public int getFailureSurfaceCount() {
        return failureSurfaces.size();
    }

    /** @param surface une surface lue */
    public void addFailureSurface(FailureSurface surface) {
        remanentCenters = null;
        failureSurfaces.add(surface);
    }

    /** Oublie les surfaces lues, en gardant leurs centres pour l'affichage. */
    public void removeFailureSurfaces() {
        if (!failureSurfaces.isEmpty()) {
            remanentCenters = getFMinForCenters();
        }
        failureSurfaces.clear();
        synchronized (isovalueTriangles) {
            isovalueTriangles.clear();
            isovalueZoneMap = new IsovalueZoneMap();
            gradientManager = null;
        }
        criticalFailureSurface = null;
        selectedFailureSurface = null;
    }

    /** @return la surface critique, ou null */
    public FailureSurface getCriticalFailureSurface() {
        return criticalFailureSurface;
    }

    /** @param criticalFailureSurface la surface critique */
    public void setCriticalFailureSurface(FailureSurface criticalFailureSurface) {
        this.criticalFailureSurface = criticalFailureSurface;
    }

    /** @return la surface sélectionnée, ou null */
    public FailureSurface getSelectedFailureSurface() {
        return selectedFailureSurface;
    }

    /** @param selectedFailureSurface la surface sélectionnée, ou null */
    public void setSelectedFailureSurface(FailureSurface selectedFailureSurface) {
        this.selectedFailureSurface = selectedFailureSurface;
    }

    /** @return le nombre de surfaces que le calcul étudie, d'après les réglages de la situation */
    public int getPotentialFailureSurfaceCount() {
        if (situation.getCalculationMethod() == CalculationMethod.YIELD_DESIGN) {
            return situation.getScanType().getCalculationCycleCount() * (situation.getInputIntervalDivisionCount() + 1)
                    * (situation.getOutputIntervalDivisionCount() + 1);
        }
        FailureSurfaceType type = situation.getFailureSurfaceType();
        int n = situation.getIntervalCount();
        if (type == FailureSurfaceType.AUTOMATIC_CIRCULAR_SURFACE) {
            return situation.getIncrementOnRadius() == 0 ? 2 * n * n : 2 * n * n * n;
        } else if (type == FailureSurfaceType.MANUAL_CIRCULAR_SURFACE) {
            return situation.getXCenterCount() * situation.getYCenterCount() * situation.getIncrementOnRadiusCount();
        } else if (type == FailureSurfaceType.POLYGONAL_SURFACE) {
            int count = 1;
            for (PolygonalSurfacePoint point : situation.getPolygonalSurfacePoints()) {
                count *= point.getMovement().getLocationCount();
            }
            return count;
        }
        return situation.getIndividualCount();
    }

    /** @return les centres des surfaces sans erreur, avec le plus petit F de chacun */
    public Centers getFMinForCenters() {
        Centers centers = new Centers();
        for (FailureSurface surface : failureSurfaces) {
            if (surface.getFError() == null) {
                centers.addIfNeeded(surface.getCenter(), surface.getTotalF());
            }
        }
        return centers;
    }

    /** @param inferiorBoundFValue la borne inférieure des F affichés */
    public void setInferiorBoundFValue(double inferiorBoundFValue) {
        if (inferiorBoundFValue != this.inferiorBoundFValue) {
            this.inferiorBoundFValue = inferiorBoundFValue;
            ProjectUtils.getProject().setAsModified(null, null);
        }
    }

    /** @param superiorBoundFValue la borne supérieure des F affichés */
    public void setSuperiorBoundFValue(double superiorBoundFValue) {
        if (superiorBoundFValue != this.superiorBoundFValue) {
            this.superiorBoundFValue = superiorBoundFValue;
            ProjectUtils.getProject().setAsModified(null, null);
        }
    }

    /** @param isovalueFMin la valeur de F du bas de l'échelle des isovaleurs */
    public void setIsovalueFMin(double isovalueFMin) {
        if (isovalueFMin != this.isovalueFMin) {
            this.isovalueFMin = isovalueFMin;
            ProjectUtils.getProject().setAsModified(null, null);
        }
    }

    /** @param isovalueFMax la valeur de F du haut de l'échelle des isovaleurs */
    public void setIsovalueFMax(double isovalueFMax) {
        if (isovalueFMax != this.isovalueFMax) {
            this.isovalueFMax = isovalueFMax;
            ProjectUtils.getProject().setAsModified(null, null);
        }
    }

    @Override
    public IsovalueZoneMap getIsovalueZoneMap() {
        return isovalueZoneMap;
    }

    @Override
    public GradientManager getGradientManager() {
        return gradientManager;
    }

    /**
     * Calcule les isovaleurs de F : triangulation de Delaunay des centres, puis, dans chaque triangle, une
     * zone par bande de couleur de l'échelle (F interpolé linéairement).
     * @param progressMonitor le moniteur d'avancement (son arrêt interrompt le calcul)
     * @param whiteboard le tableau des messages
     * @return le moniteur, terminé
     */
    public ProgressMonitor compileIsovalue(ProgressMonitor progressMonitor, Whiteboard whiteboard) {
        progressMonitor.setStarted();
        synchronized (isovalueTriangles) {
            isovalueTriangles.clear();
            isovalueZoneMap = new IsovalueZoneMap();
            gradientManager = null;
            Centers centers = getFMinForCenters();
            if (!situation.isCompatibleWithIsovalue() || centers.getSize() < 3) {
                return progressMonitor.setFinished();
            }
            DelaunayTriangulationBuilder builder = new DelaunayTriangulationBuilder();
            builder.setSites(new SmartList<>(new SmartList<>(centers.getCenters()), center -> new Coordinate(center.getPoint().getX(), center.getPoint().getY())));
            Geometry triangles = builder.getTriangles(ProjectUtils.GEOMETRY_FACTORY);
            double max = isovalueFMin + (isovalueFMax - isovalueFMin) / 1.001;
            gradientManager = new GradientManager(GRADIENT_COLORS, isovalueFMin, max);
            RainbowManager rainbowManager = new RainbowManager(RAINBOW_COLORS, isovalueFMin, max);
            for (int n = 0; n < triangles.getNumGeometries() && !progressMonitor.isStopped(); n++) {
                Coordinate[] c = triangles.getGeometryN(n).getCoordinates();
                ImmutablePoint[] points = new ImmutablePoint[3];
                double[] values = new double[3];
                for (int i = 0; i < 3; i++) {
                    points[i] = new ImmutablePoint(c[i].x, c[i].y);
                    values[i] = centers.getFMinForPoint(points[i]);
                }
                isovalueTriangles.add(new IsovalueTriangle(points[0], points[1], points[2], values[0], values[1], values[2], this));
                ColorManager.ValuedColor[] bands = rainbowManager.getValuedColors();
                for (int b = 0; b < bands.length; b++) {
                    double low = b == 0 ? Double.NEGATIVE_INFINITY : bands[b - 1].getValue();
                    double high = b == bands.length - 1 ? Double.POSITIVE_INFINITY : bands[b].getValue();
                    Point2D[] zone = clipBand(points, values, low, high);
                    if (zone.length >= 3) {
                        isovalueZoneMap.add(new IsovalueSubzone(bands[b], zone));
                    }
                }
                progressMonitor.setPercentage(100.0 * n / triangles.getNumGeometries());
            }
        }
        return progressMonitor.setFinished();
    }

    /**
     * Donne la partie d'un triangle où une valeur interpolée linéairement entre ses sommets est comprise
     * entre deux bornes.
     * @param points les sommets
     * @param values les valeurs aux sommets
     * @param low la borne inférieure
     * @param high la borne supérieure
     * @return les sommets de la partie (moins de trois si elle est vide)
     */
    static Point2D[] clipBand(Point2D[] points, double[] values, double low, double high) {
        List2<Point2D> polygon = new SmartList<>(points);
        List2<Double> polygonValues = new SmartList<>();
        for (double value : values) {
            polygonValues.add(value);
        }
        for (double sign : new double[] { 1, -1 }) {
            double bound = sign > 0 ? low : -high;
            List2<Point2D> clipped = new SmartList<>();
            List2<Double> clippedValues = new SmartList<>();
            for (int i = 0; i < polygon.size(); i++) {
                Point2D a = polygon.get(i), b = polygon.get((i + 1) % polygon.size());
                double va = polygonValues.get(i), vb = polygonValues.get((i + 1) % polygon.size());
                boolean aIn = sign * va >= bound, bIn = sign * vb >= bound;
                if (aIn) {
                    clipped.add(a);
                    clippedValues.add(va);
                }
                if (aIn != bIn) {
                    double t = (bound - sign * va) / (sign * vb - sign * va);
                    clipped.add(new Point2D.Double(a.getX() + t * (b.getX() - a.getX()), a.getY() + t * (b.getY() - a.getY())));
                    clippedValues.add(va + t * (vb - va));
                }
            }
            polygon = clipped;
            polygonValues = clippedValues;
        }
        return polygon.toArray(new Point2D[0]);
    }

    /** @return l'aide au dessin : triangles et zones d'isovaleurs, centres rémanents, tronçons */
    public StabilityResultManagerPainterHelper getPainterHelper() {
        return new StabilityResultManagerPainterHelper() {
            @Override
            public List2<IsovalueTriangle> getIsovalueTriangles() {
                return isovalueTriangles;
            }

            @Override
            public IsovalueZoneMap getIsovalueZoneMap() {
                return isovalueZoneMap;
            }

            @Override
            public Centers getRemanentCenters() {
                return remanentCenters;
            }

            @Override
            public List2<Leg> getLegs() {
                return new SmartList<>(legs);
            }
        };
    }

    /* XQ, XA, durée */

    /** @return les coefficients XQ des charges */
    public Sequence<XQValue> getXQValues() {
        return xqValues;
    }

    /** @param xqValues les coefficients XQ des charges (null pour aucun) */
    public void setXQValues(Sequence<XQValue> xqValues) {
        this.xqValues = xqValues == null ? new SmartList<>() : xqValues;
    }

    /** @return le coefficient XA */
    public double getXA() {
        return xa;
    }

    /** @return l'issue de la recherche de XA */
    public XASearchStatus getXASearchStatus() {
        return xaSearchStatus;
    }

    /**
     * @param xa le coefficient XA
     * @param xaSearchStatus l'issue de sa recherche
     */
    public void setXA(double xa, XASearchStatus xaSearchStatus) {
        this.xa = xa;
        this.xaSearchStatus = xaSearchStatus;
    }

    /** @return la durée du dernier calcul */
    public int getLastCalculationTime() {
        return lastCalculationTime;
    }

    /** @param lastCalculationTime la durée du dernier calcul */
    public void setLastCalculationTime(int lastCalculationTime) {
        this.lastCalculationTime = lastCalculationTime;
    }

    /* Diagramme de pression des terres */

    /** @return les tronçons du diagramme calculé */
    public Sequence<Leg> getLegs() {
        return legs;
    }

    /** @param legs les tronçons du diagramme calculé */
    public void setLegs(Sequence<Leg> legs) {
        this.legs = legs;
    }

    /** @return vrai si la résultante du diagramme est affichée */
    public boolean isShowResultant() {
        return showResultant;
    }

    /** @param showResultant vrai pour afficher la résultante du diagramme */
    public void setShowResultant(boolean showResultant) {
        this.showResultant = showResultant;
    }

    /** @return l'intensité de la résultante du diagramme */
    public double getResultantValue() {
        return computeResultant(legs, situation.isDiagramSmoothed())[0];
    }

    /** @return l'inclinaison de la résultante du diagramme (degrés) */
    public double getResultantAngle() {
        return computeResultant(legs, situation.isDiagramSmoothed())[1];
    }

    /** @return le point d'application de la résultante du diagramme */
    public Point2D getResultantPoint() {
        double[] resultant = computeResultant(legs, situation.isDiagramSmoothed());
        return new ImmutablePoint(resultant[2], resultant[3]);
    }

    /**
     * Calcule la résultante des pressions du sol d'un diagramme : chaque tronçon trapézoïdal donne une force
     * L(q1+q2)/2 inclinée comme sa pression, appliquée au centre de gravité du trapèze.
     * @param legs les tronçons
     * @param smoothed vrai pour les pressions lissées
     * @return {intensité, inclinaison (degrés), x, y du point d'application}
     */
    static double[] computeResultant(Sequence<Leg> legs, boolean smoothed) {
        double fx = 0, fy = 0, total = 0, px = 0, py = 0;
        for (Leg leg : legs) {
            double q1 = smoothed ? leg.getTopSmoothedSoilPressure() : leg.getTopRawSoilPressure();
            double q2 = smoothed ? leg.getBottomSmoothedSoilPressure() : leg.getBottomRawSoilPressure();
            double angle = Math.toRadians(smoothed ? leg.getSmoothedSoilInclination() : leg.getRawSoilInclination());
            double length = leg.getTopPoint().distance(leg.getBottomPoint());
            double force = length * (q1 + q2) / 2;
            double ratio = q1 + q2 == 0 ? 0.5 : (q1 + 2 * q2) / (3 * (q1 + q2));
            fx += force * Math.cos(angle);
            fy += force * Math.sin(angle);
            total += force;
            px += force * (leg.getTopPoint().getX() + ratio * (leg.getBottomPoint().getX() - leg.getTopPoint().getX()));
            py += force * (leg.getTopPoint().getY() + ratio * (leg.getBottomPoint().getY() - leg.getTopPoint().getY()));
        }
        return new double[] { Math.hypot(fx, fy), Math.toDegrees(Math.atan2(fy, fx)), total == 0 ? Double.NaN : px / total,
                total == 0 ? Double.NaN : py / total };
    }

    /* Mur */

    /**
     * @param force une action propre au mur
     * @param torsor son torseur caractéristique
     */
    public void setWallForce(WallForce force, WallLoadTorsor torsor) {
        wallForces.put(force, torsor);
    }

    private WallLoadTorsor force(WallForce force) {
        return wallForces.getOrDefault(force, new WallLoadTorsor(null, null, 0, 0, 0, new ImmutablePoint(Double.NaN, Double.NaN)));
    }

    /**
     * @param wallLoadTorsors les torseurs des charges sur le mur
     * @param nearLoadTorsors les torseurs des charges proches du mur
     * @param farLoadTorsors les torseurs des charges éloignées du mur
     */
    public void setLoadTorsors(Sequence<WallLoadTorsor> wallLoadTorsors, Sequence<WallLoadTorsor> nearLoadTorsors, Sequence<WallLoadTorsor> farLoadTorsors) {
        this.wallLoadTorsors = wallLoadTorsors;
        this.nearLoadTorsors = nearLoadTorsors;
        this.farLoadTorsors = farLoadTorsors;
    }

    /** @return les torseurs des charges sur le mur */
    public Sequence<WallLoadTorsor> getWallLoadTorsors() {
        return wallLoadTorsors;
    }

    /** @return les torseurs des charges proches du mur */
    public Sequence<WallLoadTorsor> getNearLoadTorsors() {
        return nearLoadTorsors;
    }

    /** @return les torseurs des charges éloignées du mur */
    public Sequence<WallLoadTorsor> getFarLoadTorsors() {
        return farLoadTorsors;
    }

    /** @param combinationResults les résultats de stabilité externe par combinaison */
    public void setCombinationResults(Sequence<CombinationResult1> combinationResults) {
        this.combinationResults = combinationResults;
    }

    /** @return les résultats de stabilité externe par combinaison */
    public Sequence<CombinationResult1> getCombinationResults() {
        return combinationResults;
    }

    /** @param blockResults les résultats de stabilité interne par bloc */
    public void setBlockResults(Sequence<BlockResult> blockResults) {
        this.blockResults = blockResults;
    }

    /** @return les résultats de stabilité interne par bloc */
    public Sequence<BlockResult> getBlockResults() {
        return blockResults;
    }

    /** @return la composante verticale du torseur Wm */
    public double getWmVk() {
        return force(WallForce.WM).getVk();
    }

    /** @return la composante horizontale du torseur Wm */
    public double getWmHk() {
        return force(WallForce.WM).getHk();
    }

    /** @return le point d'application du torseur Wm */
    public Point2D getWmApplicationPoint() {
        return force(WallForce.WM).getApplicationPoint();
    }

    /** @return la composante verticale du torseur Ws */
    public double getWsVk() {
        return force(WallForce.WS).getVk();
    }

    /** @return la composante horizontale du torseur Ws */
    public double getWsHk() {
        return force(WallForce.WS).getHk();
    }

    /** @return le point d'application du torseur Ws */
    public Point2D getWsApplicationPoint() {
        return force(WallForce.WS).getApplicationPoint();
    }

    /** @return la composante verticale du torseur Wsa */
    public double getWsaVk() {
        return force(WallForce.WSA).getVk();
    }

    /** @return la composante horizontale du torseur Wsa */
    public double getWsaHk() {
        return force(WallForce.WSA).getHk();
    }

    /** @return le point d'application du torseur Wsa */
    public Point2D getWsaApplicationPoint() {
        return force(WallForce.WSA).getApplicationPoint();
    }

    /** @return la composante verticale du torseur Pw */
    public double getPwVk() {
        return force(WallForce.PW).getVk();
    }

    /** @return la composante horizontale du torseur Pw */
    public double getPwHk() {
        return force(WallForce.PW).getHk();
    }

    /** @return le point d'application du torseur Pw */
    public Point2D getPwApplicationPoint() {
        return force(WallForce.PW).getApplicationPoint();
    }

    /** @return la composante verticale du torseur Ww */
    public double getWwVk() {
        return force(WallForce.WW).getVk();
    }

    /** @return la composante horizontale du torseur Ww */
    public double getWwHk() {
        return force(WallForce.WW).getHk();
    }

    /** @return le point d'application du torseur Ww */
    public Point2D getWwApplicationPoint() {
        return force(WallForce.WW).getApplicationPoint();
    }

    /** @return la composante verticale du torseur Pwa */
    public double getPwaVk() {
        return force(WallForce.PWA).getVk();
    }

    /** @return la composante horizontale du torseur Pwa */
    public double getPwaHk() {
        return force(WallForce.PWA).getHk();
    }

    /** @return le point d'application du torseur Pwa */
    public Point2D getPwaApplicationPoint() {
        return force(WallForce.PWA).getApplicationPoint();
    }

    /** @return la composante verticale du torseur Wwa */
    public double getWwaVk() {
        return force(WallForce.WWA).getVk();
    }

    /** @return la composante horizontale du torseur Wwa */
    public double getWwaHk() {
        return force(WallForce.WWA).getHk();
    }

    /** @return le point d'application du torseur Wwa */
    public Point2D getWwaApplicationPoint() {
        return force(WallForce.WWA).getApplicationPoint();
    }

    /** @return la composante verticale du torseur Pa */
    public double getPaVk() {
        return force(WallForce.PA).getVk();
    }

    /** @return la composante horizontale du torseur Pa */
    public double getPaHk() {
        return force(WallForce.PA).getHk();
    }

    /** @return le point d'application du torseur Pa */
    public Point2D getPaApplicationPoint() {
        return force(WallForce.PA).getApplicationPoint();
    }

    /** @return la composante verticale du torseur Pb */
    public double getPbVk() {
        return force(WallForce.PB).getVk();
    }

    /** @return la composante horizontale du torseur Pb */
    public double getPbHk() {
        return force(WallForce.PB).getHk();
    }

    /** @return le point d'application du torseur Pb */
    public Point2D getPbApplicationPoint() {
        return force(WallForce.PB).getApplicationPoint();
    }

    /** @return la composante verticale du torseur Pwarchim */
    public double getPwarchimVk() {
        return force(WallForce.PWARCHIM).getVk();
    }

    /** @return la composante horizontale du torseur Pwarchim */
    public double getPwarchimHk() {
        return force(WallForce.PWARCHIM).getHk();
    }

    /** @return le point d'application du torseur Pwarchim */
    public Point2D getPwarchimApplicationPoint() {
        return force(WallForce.PWARCHIM).getApplicationPoint();
    }

    /** @return la composante verticale du torseur Pwbase */
    public double getPwbaseVk() {
        return force(WallForce.PWBASE).getVk();
    }

    /** @return la composante horizontale du torseur Pwbase */
    public double getPwbaseHk() {
        return force(WallForce.PWBASE).getHk();
    }

    /** @return le point d'application du torseur Pwbase */
    public Point2D getPwbaseApplicationPoint() {
        return force(WallForce.PWBASE).getApplicationPoint();
    }
}
