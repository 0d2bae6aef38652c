/*
 * Holds everything a stability calculation yields for one situation, plus the display settings
 * that filter and colour it. Failure surfaces enter through addFailureSurface and leave through
 * removeFailureSurfaces or unloadResults. Their error-free centres and F values feed
 * compileIsovalue, which triangulates the centres and splits each triangle into coloured subzones.
 * Those triangles, the zone map and the two colour managers are rebuilt together under the lock on
 * isovalueTriangles. The remaining values (XQ, XA, legs, wall torsors, combination and block
 * results) are stored as given by their setters. The wall torsor getters read through a
 * default-returning lookup, so they also work before any wall result is set.
 */
package evrilio.talren.business.result;

import java.awt.geom.Point2D;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.Map;

import evrilio.common.ColorManager;
import evrilio.common.Common;
import evrilio.common.GradientManager;
import evrilio.common.ImmutablePoint;
import evrilio.common.List2;
import evrilio.common.ProgressMonitor;
import evrilio.common.RainbowManager;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.common.mesh.AbstractIsovaluePoint;
import evrilio.common.mesh.IsovalueCornerPoint;
import evrilio.common.mesh.IsovaluePoint;
import evrilio.common.mesh.IsovalueSubzone;
import evrilio.common.mesh.IsovalueTriangle;
import evrilio.common.mesh.IsovalueZoneMap;
import evrilio.common.mesh.MessageReceiver;
import evrilio.common.task.Styles;
import evrilio.common.task.Text;
import evrilio.common.task.Whiteboard;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.PolygonalSurfacePoint;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.XASearchStatus;
import evrilio.talren.gui.isovalue.DelaunayTriangulator;
import evrilio.talren.gui.isovalue.ExpliciteIsovalueContainer;
import evrilio.talren.kernel.KernelManager;

/**
 * Résultats d'un calcul de stabilité d'une situation : surfaces de rupture (et isovaleurs de F sur leurs
 * centres), coefficients XQ et XA, diagramme de pression des terres et sa résultante, et, pour un mur, torseurs
 * des actions, résultats par combinaison et par bloc.
 */
public class StabilityResultManager
        extends AbstractResultManager<StabilityResultManager, StandardResultFileExtension>
        implements ExpliciteIsovalueContainer {

    // Draw
    private boolean showAllFailureSurfaces = false;
    /**
     * Lower and upper F bounds used to hide surfaces; each bound applies only while its enabled
     * flag is set, and the comparisons are strict, so a surface whose F equals a bound stays
     * visible.
     */
    private double inferiorBoundFValue = 1d;
    private boolean inferiorBoundEnabled = false;
    private double superiorBoundFValue = 2d;
    private boolean superiorBoundEnabled = false;
    private boolean colorizeFailureSurfaces = false;
    // Data
    private final List2<FailureSurface> failureSurfaces = new SmartList(); // Results
    /**
     * The critical and selected surfaces are never drawn through shouldDrawFailureSurface, even
     * when all surfaces are shown; both are reset to null whenever the surfaces are removed.
     */
    private FailureSurface criticalFailureSurface = null; // Critical surface
    private FailureSurface selectedFailureSurface = null; // Selected surface

    // Isovalue
    private final List2<IsovalueTriangle> isovalueTriangles =
            new SmartList();
    /**
     * Isovalue outputs rebuilt by compileIsovalue; all four are reset together, under the lock on
     * isovalueTriangles, on every stop, every restart and every removal of surfaces.
     */
    private IsovalueZoneMap isovalueZoneMap = new IsovalueZoneMap();
    private GradientManager gradientManager = null;
    private RainbowManager rainbowManager = null;
    // Isovalue draw
    private boolean isovalueVisible = false;
    private boolean gradientMode = false;
    /**
     * Default F range of the colour scale; compileIsovalue maps colours from isovalueFMin to just
     * under isovalueFMax.
     */
    private double isovalueFMin = 1.0d;
    private double isovalueFMax = 2.0d;

    // Extra data
    private Centers remanentCenters = null;
    private boolean showResultant = false;
    private Sequence<XQValue> xqValues = new SmartList<>();
    /**
     * XA starts at 0 with status NO_SEARCH, the same pair unloadResults restores.
     */
    private double xa;
    private XASearchStatus xaSearchStatus = XASearchStatus.NO_SEARCH;
    private int lastCalculationTime;
    private Sequence<Leg> legs = new SmartList<>();
    /**
     * Only the forces the calculation reported are present; the force lookup below supplies a
     * default for the others.
     */
    private final Map<WallForce, WallLoadTorsor> wallForces = new EnumMap<>(WallForce.class);
    private Sequence<WallLoadTorsor> wallLoadTorsors = new SmartList<>();
    private Sequence<WallLoadTorsor> nearLoadTorsors = new SmartList<>();
    private Sequence<WallLoadTorsor> farLoadTorsors = new SmartList<>();
    private Sequence<CombinationResult1> combinationResults = new SmartList<>();
    private Sequence<BlockResult> blockResults = new SmartList<>();

    /**
     * Starts with no results, both F bounds disabled, isovalues hidden and an isovalue range of 1
     * to 2.
     */
    public StabilityResultManager(Situation situation) {
        super(situation);
    }

    public StabilityResultManager(
            Situation situation,
            boolean showAllFailureSurfaces,
            double inferiorBoundFValue,
            boolean inferiorBoundEnabled,
            double superiorBoundFValue,
            boolean superiorBoundEnabled,
            boolean colorizeFailureSurfaces,
            boolean isovalueVisible,
            boolean gradientMode,
            double isovalueFMin,
            double isovalueFMax
    ) {
        // Delegates first so the field initialisers and the base class set up, then overrides the
        // display settings, typically restored from a saved project.
        this(situation);

        this.showAllFailureSurfaces = showAllFailureSurfaces;
        this.inferiorBoundFValue = inferiorBoundFValue;
        this.inferiorBoundEnabled = inferiorBoundEnabled;
        this.superiorBoundFValue = superiorBoundFValue;
        this.superiorBoundEnabled = superiorBoundEnabled;
        this.colorizeFailureSurfaces = colorizeFailureSurfaces;
        this.isovalueVisible = isovalueVisible;
        this.gradientMode = gradientMode;
        this.isovalueFMin = isovalueFMin;
        this.isovalueFMax = isovalueFMax;
    }

    /**
     * Only failure surfaces count here: legs, XQ values or wall results alone do not make results
     * loaded.
     */
    public boolean areResultsLoaded() {
        return !failureSurfaces.isEmpty();
    }

    /**
     * Surfaces are removed first so their centres are captured as remanent centres before
     * everything else is emptied; lastCalculationTime and the display settings are left as they
     * are.
     */
    protected void unloadResults() {
        removeFailureSurfaces();
        xqValues = new SmartList<>();
        setXA(0, XASearchStatus.NO_SEARCH);
        legs = new SmartList<>();
        wallForces.clear();
        setLoadTorsors(new SmartList<>(), new SmartList<>(), new SmartList<>());
        combinationResults = new SmartList<>();
        blockResults = new SmartList<>();
    }

    /**
     * Copies display settings only; the clone gets no surfaces, but receives the current centres
     * as remanent centres so it can still show where F was found. If no results are loaded the
     * clone's remanent centres stay null, even when this manager has some.
     */
    public StabilityResultManager cloneResultManager(Situation newSituation) {
        StabilityResultManager standardResultManager =
                new StabilityResultManager(newSituation);
        standardResultManager.showAllFailureSurfaces = showAllFailureSurfaces;
        standardResultManager.inferiorBoundFValue = inferiorBoundFValue;
        standardResultManager.inferiorBoundEnabled = inferiorBoundEnabled;
        standardResultManager.superiorBoundFValue = superiorBoundFValue;
        standardResultManager.superiorBoundEnabled = superiorBoundEnabled;
        standardResultManager.colorizeFailureSurfaces = colorizeFailureSurfaces;
        standardResultManager.isovalueVisible = isovalueVisible;
        standardResultManager.gradientMode = gradientMode;
        standardResultManager.isovalueFMin = isovalueFMin;
        standardResultManager.isovalueFMax = isovalueFMax;
        standardResultManager.showResultant = showResultant;
        try {
            if (areResultsLoaded())
                standardResultManager.remanentCenters = getFMinForCenters();
        }
        catch (Exception e) {
            // A failure while collecting centres only costs the clone its remanent centres; the
            // clone is still returned.
            Common.getLogger().warn("Error when creating remanent centers in the clone (" + e.toString() + ")");
        }

        return standardResultManager;
    }

    /**
     * Every value of the standard extension enum is a result file this manager handles.
     */
    public StandardResultFileExtension[] getExtensions() {
        return StandardResultFileExtension.values();
    }

    public StandardResultFileExtension getMainExtension() {
        // The main result file depends on which kernel the project and situation use: OUT for the
        // new kernel, RRP otherwise.
        return KernelManager.shouldUseNewKernel(situation.getStage().getProject(), situation) ? StandardResultFileExtension.OUT : StandardResultFileExtension.RRP;
    }

    /**
     * Predicts how many surfaces the settings will generate, from the situation alone and without
     * reading results.
     */
    public int getPotentialFailureSurfaceCount() {
        if (situation.getCalculationMethod() != CalculationMethod.YIELD_DESIGN) {
            if (situation.getFailureSurfaceType() == FailureSurfaceType.AUTOMATIC_CIRCULAR_SURFACE) {
                // Automatic circles: with a zero radius increment the count is 2·n², otherwise
                // 2·n³; with 10 intervals that gives 200 or 2000 surfaces.
                if (situation.getIncrementOnRadius() == 0.0) {
                    return 2 * situation.getIntervalCount() * situation.getIntervalCount();
                } else {
                    return 2 * situation.getIntervalCount() * situation.getIntervalCount() * situation.getIntervalCount();
                }
            } else if (situation.getFailureSurfaceType() == FailureSurfaceType.MANUAL_CIRCULAR_SURFACE) {
                // Manual circles: one surface per centre on the X by Y grid and per radius step,
                // so 5 × 4 centres with 3 radii give 60.
                return situation.getXCenterCount() * situation.getYCenterCount() * situation.getIncrementOnRadiusCount();
            } else if (situation.getFailureSurfaceType() == FailureSurfaceType.POLYGONAL_SURFACE) {
                // Polygonal surfaces: each point's movement multiplies the count by its number of
                // locations, so three points with 2, 3 and 4 locations give 24; with no points the
                // count stays 1.
                int count = 1;
                for (PolygonalSurfacePoint polygonalSurfacePoint : situation.getPolygonalSurfacePoints()) {
                    count *= polygonalSurfacePoint.getMovement().getLocationCount();
                }
                return count;
            } else {
                return situation.getIndividualCount();
            }
        } else {
            // Yield design: calculation cycles times the input and output division counts, each
            // plus one for the interval ends; 3 cycles with 4 and 2 divisions give 3 × 5 × 3 = 45.
            return situation.getScanType().getCalculationCycleCount() *
                    (situation.getInputIntervalDivisionCount() + 1) *
                    (situation.getOutputIntervalDivisionCount() + 1);
        }
    }

    public boolean isShowAllFailureSurfaces() {
        return this.showAllFailureSurfaces;
    }

    public void setShowAllFailureSurfaces(boolean showAllFailureSurfaces) {
        // The project is flagged as modified before the assignment and only when the value
        // actually changes; the setters below follow the same rule.
        if (this.showAllFailureSurfaces != showAllFailureSurfaces)
            ProjectUtils.getProject().setAsModified(null);
        this.showAllFailureSurfaces = showAllFailureSurfaces;
    }

    public double getInferiorBoundFValue() {
        return this.inferiorBoundFValue;
    }

    public void setInferiorBoundFValue(double inferiorBoundFValue) {
        if (this.inferiorBoundFValue != inferiorBoundFValue)
            ProjectUtils.getProject().setAsModified(null);
        this.inferiorBoundFValue = inferiorBoundFValue;
    }

    public boolean isInferiorBoundEnabled() {
        return this.inferiorBoundEnabled;
    }

    public void setInferiorBoundEnabled(boolean inferiorBoundEnabled) {
        if (this.inferiorBoundEnabled != inferiorBoundEnabled)
            ProjectUtils.getProject().setAsModified(null);
        this.inferiorBoundEnabled = inferiorBoundEnabled;
    }

    public double getSuperiorBoundFValue() {
        return this.superiorBoundFValue;
    }

    public void setSuperiorBoundFValue(double superiorBoundFValue) {
        if (this.superiorBoundFValue != superiorBoundFValue)
            ProjectUtils.getProject().setAsModified(null);
        this.superiorBoundFValue = superiorBoundFValue;
    }

    public boolean isSuperiorBoundEnabled() {
        return this.superiorBoundEnabled;
    }

    public void setSuperiorBoundEnabled(boolean superiorBoundEnabled) {
        if (this.superiorBoundEnabled != superiorBoundEnabled)
            ProjectUtils.getProject().setAsModified(null);
        this.superiorBoundEnabled = superiorBoundEnabled;
    }

    public boolean isColorizeFailureSurfaces() {
        return this.colorizeFailureSurfaces;
    }

    public void setColorizeFailureSurfaces(boolean colorizeFailureSurfaces) {
        if (this.colorizeFailureSurfaces != colorizeFailureSurfaces)
            ProjectUtils.getProject().setAsModified(null);
        this.colorizeFailureSurfaces = colorizeFailureSurfaces;
    }

    public Sequence<FailureSurface> getFailureSurfaces() {
        // Callers get the result of cloneSequence rather than the internal list; the methods below
        // iterate over the same result.
        return failureSurfaces.cloneSequence();
    }

    public FailureSurface getFailureSurface(int index) {
        return failureSurfaces.get(index);
    }

    public int getFailureSurfaceCount() {
        return failureSurfaces.size();
    }

    public int getFailureSurfaceCountToShow() {
        // With neither bound enabled every surface counts; showAllFailureSurfaces is not consulted
        // here.
        if (!inferiorBoundEnabled && !superiorBoundEnabled) {
            return getFailureSurfaceCount();
        } else {
            int count = 0;
            for (FailureSurface failureSurface : failureSurfaces) {
                // A surface is hidden when it falls below an enabled lower bound or above an
                // enabled upper bound; with the lower bound at 1.0, F = 0.9 is hidden and F = 1.0
                // is counted.
                if (!((inferiorBoundEnabled && failureSurface.getTotalF() < inferiorBoundFValue) ||
                        (superiorBoundEnabled && failureSurface.getTotalF() > superiorBoundFValue))) {
                    count++;
                }
            }
            return count;
        }
    }

    public boolean shouldDrawFailureSurface(FailureSurface failureSurface) {
        // Local copy of the show-all flag, turned off when the surface falls outside an enabled
        // bound; the field itself is never changed here.
        boolean oldShowAll = this.showAllFailureSurfaces;
        if (this.showAllFailureSurfaces) {
            if (inferiorBoundEnabled && failureSurface.getTotalF() < inferiorBoundFValue) {
                oldShowAll = false;
            }
            if (this.superiorBoundEnabled && failureSurface.getTotalF() > superiorBoundFValue) {
                oldShowAll = false;
            }
        }

        // The critical and selected surfaces are compared by reference and always excluded,
        // whatever their F.
        return oldShowAll &&
                (failureSurface != criticalFailureSurface && failureSurface != selectedFailureSurface);
    }

    public ImmutablePoint[] getCenters() {
        List2<ImmutablePoint> centers = new SmartList();
        // Surfaces whose F computation reported an error are skipped, so their centres never
        // appear.
        for (FailureSurface failureSurface : getFailureSurfaces()) {
            if (failureSurface.getFError() == null) {
                ImmutablePoint center = failureSurface.getCenter();
                // Duplicates are removed through contains, hence through ImmutablePoint equality;
                // centres keep the order in which they were first met, and the check makes the
                // loop quadratic in the surface count.
                if (!centers.contains(center))
                    centers.add(center);
            }
        }

        return centers.toArray(new ImmutablePoint[centers.size()]);
    }

    public FailureSurface[] getFailureSurfacesForCenter(ImmutablePoint center) {
        List2<FailureSurface> selectedFailureSurfaces = new SmartList();

        // Unlike getCenters, surfaces with an F error are included; the comparison uses equals on
        // the surface centre.
        for (FailureSurface failureSurface : getFailureSurfaces()) {
            if (failureSurface.getCenter().equals(center)) {
                selectedFailureSurfaces.add(failureSurface);
            }
        }

        return selectedFailureSurfaces.toArray(new FailureSurface[selectedFailureSurfaces.size()]);
    }

    public double getFMinForCenter(ImmutablePoint center) {
        FailureSurface[] selectedFailureSurfaces =
                getFailureSurfacesForCenter(center);

        // NaN signals a centre that no surface uses.
        if (selectedFailureSurfaces.length == 0)
            return Double.NaN;

        // The minimum starts at 1001, so a centre whose surfaces all have F of 1001 or more
        // reports 1001; a NaN F never wins the strict comparison and is ignored.
        double fMin = 1001.0;

        for (FailureSurface failureSurface : selectedFailureSurfaces) {
            if (failureSurface.getTotalF() < fMin)
                fMin = failureSurface.getTotalF();
        }

        return fMin;
    }

    public Centers getFMinForCenters() {
        Centers centers = new Centers();

        // Errored surfaces are skipped; each remaining centre and F pair is offered to the Centers
        // container, whose addIfNeeded decides what is kept for repeated centres.
        for (FailureSurface failureSurface : getFailureSurfaces()) {
            if (failureSurface.getFError() == null)
                centers.addIfNeeded(new Center(failureSurface.getCenter(),
                        failureSurface.getTotalF()));
        }

        return centers;
    }

    public double getSecurityCoefficient() {
        // Without a critical surface, or when its F computation failed, the coefficient is
        // reported as 0.
        if (criticalFailureSurface != null &&
                criticalFailureSurface.getFError() == null) {
            if (situation.getCalculationMethod() == CalculationMethod.YIELD_DESIGN) {
                // Under yield design the factor comes from the situation's XF, not from the
                // surface's F.
                return situation.getXF();
            }
            else {
                return criticalFailureSurface.getTotalF();
            }
        }
        else {
            return 0;
        }
    }

    public FailureSurface getBestFailureSurface() {
        // Returns null for an empty list; it also ends as null when every surface has an F error.
        if (failureSurfaces.isEmpty())
            return null;

        FailureSurface bestFailureSurface = null;

        for (FailureSurface failureSurface : getFailureSurfaces()) {
            if (failureSurface.getFError() == null) {
                if (bestFailureSurface == null) {
                    bestFailureSurface = failureSurface;
                }
                else if (failureSurface.getTotalF() >
                        bestFailureSurface.getTotalF()) {
                    bestFailureSurface = failureSurface;
                }
            }
        }

        return bestFailureSurface;
    }

    public void addFailureSurface(FailureSurface failureSurface) {
        // Null is rejected up front because the list and every loop above assume non-null
        // surfaces.
        if (failureSurface == null)
            throw new IllegalArgumentException("Failure surface must be not null");
        // Live results replace any centres kept from an earlier removal.
        remanentCenters = null;
        failureSurfaces.add(failureSurface);
    }

    public void removeFailureSurfaces() {
        // Existing remanent centres are kept, so a second removal with no surfaces in between does
        // not erase them; an empty set of centres is never stored.
        if (remanentCenters == null) {
            Centers tempCenters = getFMinForCenters();
            if (tempCenters.getSize() > 0)
                remanentCenters = tempCenters;
        }

        failureSurfaces.clear();

        // Reset under the same lock compileIsovalue holds, so a removal waits for a running
        // compilation and never sees half-built isovalue data.
        synchronized (isovalueTriangles) {
            isovalueTriangles.clear();
            isovalueZoneMap = new IsovalueZoneMap();
            gradientManager = null;
            rainbowManager = null;
        }

        criticalFailureSurface = null;
        selectedFailureSurface = null;
    }

    public FailureSurface getCriticalFailureSurface() {
        return criticalFailureSurface;
    }

    public void setCriticalFailureSurface(FailureSurface criticalFailureSurface) {
        this.criticalFailureSurface = criticalFailureSurface;
    }

    public FailureSurface getSelectedFailureSurface() {
        return selectedFailureSurface;
    }

    public void setSelectedFailureSurface(FailureSurface selectedFailureSurface) {
        this.selectedFailureSurface = selectedFailureSurface;
    }

    public GradientManager getGradientManager() {
        return gradientManager;
    }

    /** @return la carte des zones d'isovaleurs de F (vide avant le calcul) */
    public IsovalueZoneMap getIsovalueZoneMap() {
        return isovalueZoneMap;
    }

    public RainbowManager getRainbowManager() {
        return rainbowManager;
    }

    public IsovalueTriangle[] getIsovalueTriangles() {
        // The copy is made under the lock, so callers never see the list while compileIsovalue
        // fills it.
        synchronized (isovalueTriangles) {
            return isovalueTriangles.toArray(new IsovalueTriangle[isovalueTriangles.size()]);
        }
    }

    public boolean isCompatibleWithIsovalue() {
        // Delegates to the situation, which decides whether its surface type allows isovalues.
        return situation.isCompatibleWithIsovalue();
    }

    public boolean isIsovalueVisible() {
        return isovalueVisible;
    }

    public void setIsovalueVisible(boolean isovalueVisible) {
        if (this.isovalueVisible != isovalueVisible)
            ProjectUtils.getProject().setAsModified(null);
        this.isovalueVisible = isovalueVisible;
    }

    public boolean isGradientMode() {
        return gradientMode;
    }

    public void setGradientMode(boolean gradientMode) {
        if (this.gradientMode != gradientMode)
            ProjectUtils.getProject().setAsModified(null);
        this.gradientMode = gradientMode;
    }

    public double getIsovalueFMin() {
        return isovalueFMin;
    }

    public void setIsovalueFMin(double isovalueFMin) {
        if (this.isovalueFMin != isovalueFMin)
            ProjectUtils.getProject().setAsModified(null);
        this.isovalueFMin = isovalueFMin;
    }

    public double getIsovalueFMax() {
        return isovalueFMax;
    }

    public void setIsovalueFMax(double isovalueFMax) {
        if (this.isovalueFMax != isovalueFMax)
            ProjectUtils.getProject().setAsModified(null);
        this.isovalueFMax = isovalueFMax;
    }

    /**
     * Runs the whole isovalue build under the lock on isovalueTriangles: triangulate the
     * error-free centres, give each triangle corner its F, then cut each triangle into
     * single-colour subzones. Progress reaches 1% after setup, 3% after triangulation, 3–18% while
     * triangles are created and 18–100% while they are split. Each stop check clears all outputs,
     * mutes the message bridge and returns without marking the monitor finished.
     */
    public ProgressMonitor compileIsovalue(
            ProgressMonitor progressMonitor,
            Whiteboard whiteboard
    ) {
        progressMonitor.setStarted();

        synchronized (isovalueTriangles) {
            try {
                // Previous outputs are cleared first, so an early return leaves empty isovalues
                // rather than stale ones.
                isovalueTriangles.clear();
                isovalueZoneMap = new IsovalueZoneMap();
                gradientManager = null;
                rainbowManager = null;

                if (!isCompatibleWithIsovalue())
                    return progressMonitor.setFinished();

                Centers centers = getFMinForCenters();

                // A triangulation needs at least three distinct centres; with fewer, the build
                // finishes with no triangles.
                if (centers.getSize() < 3)
                    return progressMonitor.setFinished();

                progressMonitor.setPercentage(1);

                // Compute computation triangles
                WhiteboardBridge whiteboardBridge =
                        new WhiteboardBridge(whiteboard);
                DelaunayTriangulator delaunay =
                        new DelaunayTriangulator(whiteboardBridge);
                // Centres are inserted as nodes first; triangles are only produced afterwards by
                // computeTriangles.
                for (Center center : centers.getCenters())
                    delaunay.insertNode(center.getPoint());

                if (progressMonitor.isStopped()) {
                    isovalueTriangles.clear();
                    isovalueZoneMap = new IsovalueZoneMap();
                    gradientManager = null;
                    rainbowManager = null;
                    // Muting the bridge drops any further triangulator messages once the user has
                    // stopped the build.
                    whiteboardBridge.setNulled(true);
                    return progressMonitor;
                }

                // t1 and lastN mark the start of the current reporting window, used to print a
                // throughput message at most every 2.5 seconds.
                long t1 = System.currentTimeMillis();
                int lastN = 0;
                boolean saidAnything = false;
                List2<Point2D[]> triangleArrays = delaunay.computeTriangles();
                if (progressMonitor.isStopped()) {
                    isovalueTriangles.clear();
                    isovalueZoneMap = new IsovalueZoneMap();
                    gradientManager = null;
                    rainbowManager = null;
                    whiteboardBridge.setNulled(true);
                    return progressMonitor;
                }
                progressMonitor.setPercentage(3);

                for (int n = 0; n < triangleArrays.size(); n++) {
                    if (progressMonitor.isStopped()) {
                        isovalueTriangles.clear();
                        isovalueZoneMap = new IsovalueZoneMap();
                        gradientManager = null;
                        rainbowManager = null;
                        whiteboardBridge.setNulled(true);
                        return progressMonitor;
                    }

                    long t2 = System.currentTimeMillis();
                    if (t2 - t1 >= 2500) {
                        // Rate over the window: 500 triangles in 2.5 s report 200 triangles per
                        // second.
                        double itemsPerSecond = (n - lastN) / ((t2 - t1) / 1000.0);
                        whiteboard.addContent(new Text(Resource.getLabel(
                                "traitement_triangle",
                                new String[]{"%i", "" + (n + 1), "%t", "" + triangleArrays.size()}
                        ) + " (" + ((int) itemsPerSecond) + ' ' +
                                Resource.getLabel("triangles_s") + ")...",
                                Styles.NORMAL_STYLE));
                        saidAnything = true;
                        t1 = System.currentTimeMillis();
                        lastN = n;
                    }

                    Point2D[] points = triangleArrays.get(n);
                    // The triangulator hands back the same point objects that were inserted, which
                    // is why the casts to ImmutablePoint hold and the centre lookup by point finds
                    // their F.
                    ImmutablePoint point1 = (ImmutablePoint) points[0];
                    ImmutablePoint point2 = (ImmutablePoint) points[1];
                    ImmutablePoint point3 = (ImmutablePoint) points[2];
                    double value1 = centers.getFMinForPoint(point1);
                    double value2 = centers.getFMinForPoint(point2);
                    double value3 = centers.getFMinForPoint(point3);

                    isovalueTriangles.add(new IsovalueTriangle(point1,
                            point2, point3, value1, value2, value3, this));

                    progressMonitor.setPercentage(3.0 + 15.0 * n /
                            triangleArrays.size());
                }
                if (saidAnything)
                    whiteboard.addContent(new Text(Resource.getLabel(
                            "traitement_triangles_termine",
                            new String[]{"%t", "" + triangleArrays.size()}
                    ), Styles.NORMAL_STYLE));

                if (progressMonitor.isStopped()) {
                    isovalueTriangles.clear();
                    isovalueZoneMap = new IsovalueZoneMap();
                    gradientManager = null;
                    rainbowManager = null;
                    whiteboardBridge.setNulled(true);
                    return progressMonitor;
                }
                try {
                    // The colour scale runs from FMin to FMin + (FMax − FMin)/1.001; with 1 and 2
                    // the upper end is about 1.999, just below FMax. If the constructor throws, a
                    // fixed −2 to −1 range is used so the build can carry on.
                    gradientManager = new GradientManager(GRADIENT_COLORS,
                            isovalueFMin, isovalueFMin +
                            (isovalueFMax - isovalueFMin) / 1.001);
                }
                catch (Exception e) {
                    gradientManager = new GradientManager(GRADIENT_COLORS,
                            -2, -1);
                }
                try {
                    rainbowManager = new RainbowManager(RAINBOW_COLORS,
                            isovalueFMin, isovalueFMin +
                            (isovalueFMax - isovalueFMin) / 1.001);
                }
                catch (Exception e) {
                    rainbowManager = new RainbowManager(RAINBOW_COLORS,
                            -2, -1);
                }

                if (progressMonitor.isStopped()) {
                    isovalueTriangles.clear();
                    isovalueZoneMap = new IsovalueZoneMap();
                    gradientManager = null;
                    rainbowManager = null;
                    whiteboardBridge.setNulled(true);
                    return progressMonitor;
                }

                // Compute final colored triangles

                ColorManager.ValuedColor[] valuedColors = rainbowManager.getValuedColors();

                for (int n = 0; n < isovalueTriangles.size(); n++) {
                    IsovalueTriangle isovalueTriangle = isovalueTriangles.get(n);

                    List2<AbstractIsovaluePoint> availablePoints =
                            new SmartList();

                    // The perimeter is walked as corner 1, edge 1→2, corner 2, edge 2→3, corner 3,
                    // edge 3→1, so every added point is in order around the triangle.
                    availablePoints.add(new IsovalueCornerPoint(
                            isovalueTriangle.getPoint1(),
                            rainbowManager.getColorForValue(
                                    isovalueTriangle.getValue1(), true)
                    ));

                    double min;
                    double max;
                    boolean s1Inversed;

                    // Equal values take the inverted branch; min and max then coincide and no
                    // threshold lies strictly between them.
                    if (isovalueTriangle.getValue1() <
                            isovalueTriangle.getValue2()) {
                        min = isovalueTriangle.getValue1();
                        max = isovalueTriangle.getValue2();
                        s1Inversed = false;
                    }
                    else {
                        min = isovalueTriangle.getValue2();
                        max = isovalueTriangle.getValue1();
                        s1Inversed = true;
                    }

                    // e becomes the first colour whose value is above min and s the last whose
                    // value is below max. With values 1.0, 1.25, 1.5, 1.75, 2.0, min 1.3 and max
                    // 1.8, e is 2 and s is 3, so points are placed at 1.5 and 1.75.
                    int e = 0;
                    int s = valuedColors.length - 1;

                    for (int i = 0; i < valuedColors.length; i++) {
                        if (valuedColors[i].getValue() <= min)
                            e = i + 1;
                        if (valuedColors[i].getValue() >= max) {
                            s = i - 1;
                            break;
                        }
                    }

                    // When F falls along the edge, thresholds are visited from high to low so the
                    // points still follow the walk from corner 1 to corner 2; the lower-valued
                    // corner is always passed first to getPointWithValue.
                    if (s1Inversed) {
                        for (int i = s; i >= e; i--) {
                            // Each point also takes the colour at index i − 1, so with e = 0 the
                            // access fails and, like any other failure here, only that point is
                            // skipped.
                            try {
                                availablePoints.add(new IsovaluePoint(
                                        IsovaluePoint.getPointWithValue(
                                                valuedColors[i].getValue(),
                                                isovalueTriangle.getPoint2(),
                                                isovalueTriangle.getPoint1(),
                                                min,
                                                max
                                        ),
                                        valuedColors[i],
                                        valuedColors[i - 1]
                                ));
                            }
                            catch (Exception ee) {
                                // Do nothing
                            }
                        }
                    }
                    else {
                        for (int i = e; i <= s; i++) {
                            try {
                                availablePoints.add(new IsovaluePoint(
                                        IsovaluePoint.getPointWithValue(
                                                valuedColors[i].getValue(),
                                                isovalueTriangle.getPoint1(),
                                                isovalueTriangle.getPoint2(),
                                                min,
                                                max
                                        ),
                                        valuedColors[i - 1],
                                        valuedColors[i]
                                ));
                            }
                            catch (Exception ee) {
                                // Do nothing
                            }
                        }
                    }

                    availablePoints.add(new IsovalueCornerPoint(
                            isovalueTriangle.getPoint2(),
                            rainbowManager.getColorForValue(
                                    isovalueTriangle.getValue2(), true)
                    ));

                    boolean s2Inversed;

                    // Same threshold search for edge 2→3, with s2Inversed true when F does not
                    // rise from corner 2 to corner 3.
                    if (isovalueTriangle.getValue2() <
                            isovalueTriangle.getValue3()) {
                        min = isovalueTriangle.getValue2();
                        max = isovalueTriangle.getValue3();
                        s2Inversed = false;
                    }
                    else {
                        min = isovalueTriangle.getValue3();
                        max = isovalueTriangle.getValue2();
                        s2Inversed = true;
                    }

                    e = 0;
                    s = valuedColors.length - 1;

                    for (int i = 0; i < valuedColors.length; i++) {
                        if (valuedColors[i].getValue() <= min)
                            e = i + 1;
                        if (valuedColors[i].getValue() >= max) {
                            s = i - 1;
                            break;
                        }
                    }

                    if (s2Inversed) {
                        for (int i = s; i >= e; i--) {
                            try {
                                availablePoints.add(new IsovaluePoint(
                                        IsovaluePoint.getPointWithValue(
                                                valuedColors[i].getValue(),
                                                isovalueTriangle.getPoint3(),
                                                isovalueTriangle.getPoint2(),
                                                min,
                                                max
                                        ),
                                        valuedColors[i],
                                        valuedColors[i - 1]
                                ));
                            }
                            catch (Exception ee) {
                                // Do nothing
                            }
                        }
                    }
                    else {
                        for (int i = e; i <= s; i++) {
                            try {
                                availablePoints.add(new IsovaluePoint(
                                        IsovaluePoint.getPointWithValue(
                                                valuedColors[i].getValue(),
                                                isovalueTriangle.getPoint2(),
                                                isovalueTriangle.getPoint3(),
                                                min,
                                                max
                                        ),
                                        valuedColors[i - 1],
                                        valuedColors[i]
                                ));
                            }
                            catch (Exception ee) {
                                // Do nothing
                            }
                        }
                    }

                    availablePoints.add(new IsovalueCornerPoint(
                            isovalueTriangle.getPoint3(),
                            rainbowManager.getColorForValue(
                                    isovalueTriangle.getValue3(), true)
                    ));

                    boolean s3Inversed;

                    // Closing edge 3→1: here the non-inverted case is F rising from corner 3 to
                    // corner 1, and the inverted walk interpolates from corner 1 up to corner 3 in
                    // descending threshold order.
                    if (isovalueTriangle.getValue3() <
                            isovalueTriangle.getValue1()) {
                        min = isovalueTriangle.getValue3();
                        max = isovalueTriangle.getValue1();
                        s3Inversed = false;
                    }
                    else {
                        min = isovalueTriangle.getValue1();
                        max = isovalueTriangle.getValue3();
                        s3Inversed = true;
                    }

                    e = 0;
                    s = valuedColors.length - 1;

                    for (int i = 0; i < valuedColors.length; i++) {
                        if (valuedColors[i].getValue() <= min)
                            e = i + 1;
                        if (valuedColors[i].getValue() >= max) {
                            s = i - 1;
                            break;
                        }
                    }

                    if (s3Inversed) {
                        for (int i = s; i >= e; i--) {
                            try {
                                availablePoints.add(new IsovaluePoint(
                                        IsovaluePoint.getPointWithValue(
                                                valuedColors[i].getValue(),
                                                isovalueTriangle.getPoint1(),
                                                isovalueTriangle.getPoint3(),
                                                min,
                                                max
                                        ),
                                        valuedColors[i],
                                        valuedColors[i - 1]
                                ));
                            }
                            catch (Exception ee) {
                                // Do nothing
                            }
                        }
                    }
                    else {
                        for (int i = e; i <= s; i++) {
                            try {
                                availablePoints.add(new IsovaluePoint(
                                        IsovaluePoint.getPointWithValue(
                                                valuedColors[i].getValue(),
                                                isovalueTriangle.getPoint3(),
                                                isovalueTriangle.getPoint1(),
                                                min,
                                                max
                                        ),
                                        valuedColors[i - 1],
                                        valuedColors[i]
                                ));
                            }
                            catch (Exception ee) {
                                // Do nothing
                            }
                        }
                    }

                    if (progressMonitor.isStopped()) {
                        isovalueTriangles.clear();
                        isovalueZoneMap = new IsovalueZoneMap();
                        gradientManager = null;
                        rainbowManager = null;
                        whiteboardBridge.setNulled(true);
                        return progressMonitor;
                    }

                    // Groups the perimeter points into subzones: pick the next colour from the
                    // first unread point, gather every unread point carrying that colour (corner
                    // colour, or either colour of an edge point), mark them read and emit them as
                    // one polygon. isReaden and getNextColor decide when a point is used up.
                    ColorManager.ValuedColor currentValuedColor = null;
                    List2<AbstractIsovaluePoint> currentPoints =
                            new SmartList();
                    do {
                        currentPoints.clear();
                        if (currentValuedColor == null) {
                            search_unreaden:
                            for (AbstractIsovaluePoint availablePoint : availablePoints) {
                                if (!availablePoint.isReaden()) {
                                    currentValuedColor = availablePoint.getNextColor();
                                    break search_unreaden;
                                }
                            }
                        }
                        // If no unread point was found, no colour is chosen, nothing is gathered
                        // and the loop ends.
                        if (currentValuedColor != null) {
                            for (AbstractIsovaluePoint availablePoint : availablePoints) {
                                if (availablePoint.isReaden()) {
                                    continue;
                                }
                                if ((availablePoint instanceof IsovalueCornerPoint) &&
                                        ((IsovalueCornerPoint) availablePoint).getColor() == currentValuedColor) {
                                    currentPoints.add(availablePoint);
                                }
                                else if ((availablePoint instanceof IsovaluePoint) &&
                                        (((IsovaluePoint) availablePoint).getColor1() == currentValuedColor ||
                                                ((IsovaluePoint) availablePoint).getColor2() == currentValuedColor)) {
                                    currentPoints.add(availablePoint);
                                }
                            }
                        }
                        if (!currentPoints.isEmpty()) {
                            for (AbstractIsovaluePoint currentPoint : currentPoints) {
                                currentPoint.setReaden();
                            }
                            // A polygon needs three points; smaller groups are logged and dropped,
                            // but their points stay marked as read.
                            if (currentPoints.size() >= 3) {
                                isovalueZoneMap.add(new IsovalueSubzone(
                                        currentValuedColor, currentPoints.toArray(
                                        new Point2D[currentPoints.size()]
                                )));
                            }
                            else {
                                Common.getLogger().warn(
                                        "An isovalue zone is added with only "+
                                                currentPoints.size()+" points"
                                );
                            }
                            // Resetting the colour makes the next pass pick a new colour from the
                            // first unread point.
                            currentValuedColor = null;
                        }

                        if (progressMonitor.isStopped()) {
                            isovalueTriangles.clear();
                            isovalueZoneMap = new IsovalueZoneMap();
                            gradientManager = null;
                            rainbowManager = null;
                            whiteboardBridge.setNulled(true);
                            return progressMonitor;
                        }
                    } while (!currentPoints.isEmpty());

                    progressMonitor.setPercentage(18.0 + 82.0 * n /
                            isovalueTriangles.size());
                }

                return progressMonitor.setFinished();
            }
            catch (Exception e) {
                Common.getLogger().warn(e.toString() + ' ' + Tools.getStringifiedThrowableTrace(e, 0, 8));
                return progressMonitor.setFinished();
            }
        }
    }

    /**
     * Routes triangulator messages to the whiteboard in error style until setNulled(true) mutes it
     * after a stop.
     */
    private static class WhiteboardBridge implements MessageReceiver {
        private final Whiteboard whiteboard;
        private boolean nulled;

        private WhiteboardBridge(Whiteboard whiteboard) {
            this.whiteboard = whiteboard;
            this.nulled = false;
        }

        public void setNulled(boolean nulled) {
            this.nulled = nulled;
        }

        public void postMessage(String message) {
            if (!nulled) {
                whiteboard.addContent(new Text(message,
                        Styles.ERROR_STYLE));
            }
        }
    }

    public StabilityResultManagerPainterHelper getPainterHelper() {
        // The view reads the fields at each call, so after a rebuild it returns the new zone map;
        // the triangle list is handed out without the lock, unlike getIsovalueTriangles, while the
        // legs are handed out in a new list.
        return new StabilityResultManagerPainterHelper() {
            public List2<IsovalueTriangle> getIsovalueTriangles() {
                return isovalueTriangles;
            }
            public IsovalueZoneMap getIsovalueZoneMap() {
                return isovalueZoneMap;
            }
            public Centers getRemanentCenters() {
                return remanentCenters;
            }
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
        // Null is stored as an empty list, so getXQValues never returns null after this call.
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
        // XA and the outcome of its search are always set as a pair.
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
        // Each resultant getter reruns the full sum over the legs, choosing raw or smoothed values
        // from the situation at call time; getResultantPoint needs a single run for both
        // coordinates.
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
        // fx and fy sum the inclined force vectors, total sums their magnitudes, and px and py sum
        // the magnitude-weighted application points.
        double fx = 0, fy = 0, total = 0, px = 0, py = 0;
        for (Leg leg : legs) {
            double q1 = smoothed ? leg.getTopSmoothedSoilPressure() : leg.getTopRawSoilPressure();
            double q2 = smoothed ? leg.getBottomSmoothedSoilPressure() : leg.getBottomRawSoilPressure();
            double angle = Math.toRadians(smoothed ? leg.getSmoothedSoilInclination() : leg.getRawSoilInclination());
            // The leg length is the straight distance between its top and bottom points.
            double length = leg.getTopPoint().distance(leg.getBottomPoint());
            double force = length * (q1 + q2) / 2;
            // Distance of the trapezoid's centroid from the top, as a fraction of the leg: top
            // (0,0), bottom (0,−4), q1 = 10, q2 = 20 give force 4 × 30 / 2 = 60 and ratio 50/90 ≈
            // 0.556, so the point lies at y ≈ −2.22. Zero total pressure falls back to the
            // midpoint to avoid 0/0.
            double ratio = q1 + q2 == 0 ? 0.5 : (q1 + 2 * q2) / (3 * (q1 + q2));
            fx += force * Math.cos(angle);
            fy += force * Math.sin(angle);
            total += force;
            px += force * (leg.getTopPoint().getX() + ratio * (leg.getBottomPoint().getX() - leg.getTopPoint().getX()));
            py += force * (leg.getTopPoint().getY() + ratio * (leg.getBottomPoint().getY() - leg.getTopPoint().getY()));
        }
        // Intensity and angle come from the vector sum, while the point is weighted by magnitudes
        // alone. With no legs, or zero total force, the result is {0, 0, NaN, NaN}.
        return new double[] { Math.hypot(fx, fy), Math.toDegrees(Math.atan2(fy, fx)), total == 0 ? Double.NaN : px / total,
                total == 0 ? Double.NaN : py / total };
    }

    /* Mur */

    /** Actions propres au mur dont le calcul rend le torseur caractéristique. */
    public enum WallForce {
        /**
         * Eleven wall actions; the map keyed by them holds one torsor per action at most.
         */
        WM, WS, WSA, PW, WW, PWA, WWA, PA, PB, PWARCHIM, PWBASE
    }

    /**
     * @param force une action propre au mur
     * @param torsor son torseur caractéristique
     */
    public void setWallForce(WallForce force, WallLoadTorsor torsor) {
        // A second call for the same action replaces the earlier torsor.
        wallForces.put(force, torsor);
    }

    private WallLoadTorsor force(WallForce force) {
        // An action the calculation did not report yields a fresh torsor built from zeros and a
        // NaN application point; it is not stored in the map.
        return wallForces.getOrDefault(force, new WallLoadTorsor(null, null, 0, 0, 0, new ImmutablePoint(Double.NaN, Double.NaN)));
    }

    /**
     * @param wallLoadTorsors les torseurs des charges sur le mur
     * @param nearLoadTorsors les torseurs des charges proches du mur
     * @param farLoadTorsors les torseurs des charges éloignées du mur
     */
    public void setLoadTorsors(Sequence<WallLoadTorsor> wallLoadTorsors, Sequence<WallLoadTorsor> nearLoadTorsors, Sequence<WallLoadTorsor> farLoadTorsors) {
        // The three sequences are kept as given; unloadResults passes three new empty lists.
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
        // Stored as given, with no null check, unlike setXQValues.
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
        // The wall getters below each read one action through the default-returning lookup, so
        // they can be called before any wall result exists.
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
        // The archimedes and base actions follow the same lookup as the others; a missing one
        // gives the default torsor's values.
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
        // Last of the wall getters; like the others, its point comes from the default torsor when
        // the calculation did not report this action.
        return force(WallForce.PWBASE).getApplicationPoint();
    }
}
