package evrilio.talren.business.result;

import java.awt.geom.Point2D;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Locale;

import evrilio.common.ColorManager;
import evrilio.common.Common;
import evrilio.common.GradientManager;
import evrilio.common.ImmutablePoint;
import evrilio.common.List2;
import evrilio.common.ProgressMonitor;
import evrilio.common.RainbowManager;
import evrilio.common.Resource;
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
import evrilio.talren.gui.isovalue.DelaunayTriangulator;
import evrilio.talren.gui.isovalue.ExpliciteIsovalueContainer;

public class StandardResultManager
        extends AbstractResultManager<StandardResultManager, StandardResultManager.StandardResultFileExtension>
        implements ExpliciteIsovalueContainer {

    // Draw
    private boolean showAllFailureSurfaces = false;
    private double inferiorBoundFValue = 1d;
    private boolean inferiorBoundEnabled = false;
    private double superiorBoundFValue = 2d;
    private boolean superiorBoundEnabled = false;
    private boolean colorizeFailureSurfaces = false;
    // Data
    private final List2<FailureSurface> failureSurfaces = new SmartList(); // Results
    private FailureSurface criticalFailureSurface = null; // Critical surface
    private FailureSurface selectedFailureSurface = null; // Selected surface

    // Isovalue
    private final List2<IsovalueTriangle> isovalueTriangles =
            new SmartList();
    private IsovalueZoneMap isovalueZoneMap = new IsovalueZoneMap();
    private GradientManager gradientManager = null;
    private RainbowManager rainbowManager = null;
    // Isovalue draw
    private boolean isovalueVisible = false;
    private boolean gradientMode = false;
    private double isovalueFMin = 1.0d;
    private double isovalueFMax = 2.0d;

    // Extra data
    private Centers remanentCenters = null;

    public static class Center {
        private final ImmutablePoint point;
        private final double fMin;

        private Center(ImmutablePoint point, double fMin) {
            this.point = point;
            this.fMin = fMin;
        }

        public ImmutablePoint getPoint() {
            return point;
        }

        public double getFMin() {
            return fMin;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof Center)) {
                return false;
            }
            return ((Center) obj).point.equals(point);
        }
    }

    public static class Centers {
        private final List2<Center> centers = new SmartList();
        private Center fMinCenter = null;

        private Centers() { }

        private void addIfNeeded(Center center) {
            fMinCenter = null;

            int indexOfCenter = centers.indexOf(center);
            if (indexOfCenter == -1) {
                centers.add(center);
            }
            else if (center.getFMin() < centers.get(indexOfCenter).getFMin()) {
                centers.remove(indexOfCenter);
                centers.add(center);
            }
        }

        public Center[] getCenters() {
            return (Center[]) centers.toArray(new Center[centers.size()]);
        }

        public Center[] getSortedCenters() {
            Collections.sort(centers, new Comparator<Center>() {
                public int compare(Center o1, Center o2) {
                    return Double.compare(o1.getFMin(), o2.getFMin());
                }
            });
            return getCenters();
        }

        public synchronized Center getFMinCenter() {
            if (fMinCenter == null) {
                Center[] sortedCenters = getSortedCenters();
                if (sortedCenters.length > 0) {
                    fMinCenter = sortedCenters[0];
                }
            }
            return fMinCenter;
        }

        public int getSize() {
            return centers.size();
        }

        public double getFMinForPoint(ImmutablePoint point) {
            for (Center center : centers) {
                if (center.getPoint().equals(point)) {
                    return center.getFMin();
                }
            }
            return Double.NaN;
        }
    }

    public static enum StandardResultFileExtension
            implements ResultFileExtension {
        TRA, TRD, RRP, RE1, REN, TA2, TRC, ERR, CRI;

        public String getStringExtension() {
            return '.' + name().toLowerCase(Locale.ROOT);
        }
    }

    public StandardResultManager(Situation situation) {
        super(situation);
    }

    public StandardResultManager(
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

    public boolean areResultsLoaded() {
        return !failureSurfaces.isEmpty();
    }

    protected void unloadResults() {
        removeFailureSurfaces();
    }

    public StandardResultManager cloneResultManager(Situation newSituation) {
        StandardResultManager standardResultManager =
                new StandardResultManager(newSituation);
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
        try {
            if (areResultsLoaded())
                standardResultManager.remanentCenters = getFMinForCenters();
        }
        catch (Exception e) {
            Common.getLogger().warn("Error when creating remanent centers in the clone (" + e.toString() + ")");
        }

        return standardResultManager;
    }

    public StandardResultFileExtension[] getExtensions() {
        return StandardResultFileExtension.values();
    }

    public StandardResultFileExtension getMainExtension() {
        return StandardResultFileExtension.RRP;
    }

    public int getPotentialFailureSurfaceCount() {
        if (situation.getCalculationMethod() != CalculationMethod.YIELD_DESIGN) {
            if (situation.getFailureSurfaceType() == FailureSurfaceType.AUTOMATIC_CIRCULAR_SURFACE) {
                if (situation.getIncrementOnRadius() == 0.0) {
                    return 2 * situation.getIntervalCount() * situation.getIntervalCount();
                } else {
                    return 2 * situation.getIntervalCount() * situation.getIntervalCount() * situation.getIntervalCount();
                }
            } else if (situation.getFailureSurfaceType() == FailureSurfaceType.MANUAL_CIRCULAR_SURFACE) {
                return situation.getXCenterCount() * situation.getYCenterCount() * situation.getIncrementOnRadiusCount();
            } else if (situation.getFailureSurfaceType() == FailureSurfaceType.POLYGONAL_SURFACE) {
                int count = 1;
                for (PolygonalSurfacePoint polygonalSurfacePoint : situation.getPolygonalSurfacePoints()) {
                    count *= polygonalSurfacePoint.getMovement().getLocationCount();
                }
                return count;
            } else {
                return situation.getIndividualCount();
            }
        } else {
            return situation.getScanType().getCalculationCycleCount() *
                    (situation.getInputIntervalDivisionCount() + 1) *
                    (situation.getOutputIntervalDivisionCount() + 1);
        }
    }

    public boolean isShowAllFailureSurfaces() {
        return this.showAllFailureSurfaces;
    }

    public void setShowAllFailureSurfaces(boolean showAllFailureSurfaces) {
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

    public FailureSurface[] getFailureSurfaces() {
        return (FailureSurface[]) failureSurfaces.toArray(new FailureSurface[failureSurfaces.size()]);
    }

    public FailureSurface getFailureSurface(int index) {
        return failureSurfaces.get(index);
    }

    public int getFailureSurfaceCount() {
        return failureSurfaces.size();
    }

    public int getFailureSurfaceCountToShow() {
        if (!inferiorBoundEnabled && !superiorBoundEnabled) {
            return getFailureSurfaceCount();
        } else {
            int count = 0;
            for (FailureSurface failureSurface : failureSurfaces) {
                if (!((inferiorBoundEnabled && failureSurface.getTotalF() < inferiorBoundFValue) ||
                        (superiorBoundEnabled && failureSurface.getTotalF() > superiorBoundFValue))) {
                    count++;
                }
            }
            return count;
        }
    }

    public boolean shouldDrawFailureSurface(FailureSurface failureSurface) {
        boolean oldShowAll = this.showAllFailureSurfaces;
        if (this.showAllFailureSurfaces) {
            if (inferiorBoundEnabled && failureSurface.getTotalF() < inferiorBoundFValue) {
                oldShowAll = false;
            }
            if (this.superiorBoundEnabled && failureSurface.getTotalF() > superiorBoundFValue) {
                oldShowAll = false;
            }
        }

        return oldShowAll ||
                (failureSurface != criticalFailureSurface && failureSurface != selectedFailureSurface);
    }

    public ImmutablePoint[] getCenters() {
        List2<ImmutablePoint> centers = new SmartList();
        for (FailureSurface failureSurface : getFailureSurfaces()) {
            if (failureSurface.getFError() == null) {
                ImmutablePoint center = failureSurface.getCenter();
                if (!centers.contains(center))
                    centers.add(center);
            }
        }

        return (ImmutablePoint[]) centers.toArray(new ImmutablePoint[centers.size()]);
    }

    public FailureSurface[] getFailureSurfacesForCenter(ImmutablePoint center) {
        List2<FailureSurface> selectedFailureSurfaces = new SmartList();

        for (FailureSurface failureSurface : getFailureSurfaces()) {
            if (failureSurface.getCenter().equals(center)) {
                selectedFailureSurfaces.add(failureSurface);
            }
        }

        return (FailureSurface[]) selectedFailureSurfaces.toArray(new FailureSurface[selectedFailureSurfaces.size()]);
    }

    public double getFMinForCenter(ImmutablePoint center) {
        FailureSurface[] selectedFailureSurfaces =
                getFailureSurfacesForCenter(center);

        if (selectedFailureSurfaces.length == 0)
            return Double.NaN;

        double fMin = 1001.0;

        for (FailureSurface failureSurface : selectedFailureSurfaces) {
            if (failureSurface.getTotalF() < fMin)
                fMin = failureSurface.getTotalF();
        }

        return fMin;
    }

    public Centers getFMinForCenters() {
        Centers centers = new Centers();

        for (FailureSurface failureSurface : getFailureSurfaces()) {
            if (failureSurface.getFError() == null)
                centers.addIfNeeded(new Center(failureSurface.getCenter(),
                        failureSurface.getTotalF()));
        }

        return centers;
    }

    public double getSecurityCoefficient() {
        if (criticalFailureSurface != null &&
                criticalFailureSurface.getFError() == null) {
            if (situation.getCalculationMethod() == CalculationMethod.YIELD_DESIGN) {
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
        if (failureSurface == null)
            throw new IllegalArgumentException("Failure surface must be not null");
        remanentCenters = null;
        failureSurfaces.add(failureSurface);
    }

    public void removeFailureSurfaces() {
        if (remanentCenters == null) {
            Centers tempCenters = getFMinForCenters();
            if (tempCenters.getSize() > 0)
                remanentCenters = tempCenters;
        }

        failureSurfaces.clear();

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

    public RainbowManager getRainbowManager() {
        return rainbowManager;
    }

    public IsovalueTriangle[] getIsovalueTriangles() {
        synchronized (isovalueTriangles) {
            return (IsovalueTriangle[]) isovalueTriangles.toArray(new IsovalueTriangle[isovalueTriangles.size()]);
        }
    }

    public boolean isCompatibleWithIsovalue() {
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

    public ProgressMonitor compileIsovalue(
            ProgressMonitor progressMonitor,
            Whiteboard whiteboard
    ) {
        progressMonitor.setStarted();

        synchronized (isovalueTriangles) {
            try {
                isovalueTriangles.clear();
                isovalueZoneMap = new IsovalueZoneMap();
                gradientManager = null;
                rainbowManager = null;

                if (!isCompatibleWithIsovalue())
                    return progressMonitor.setFinished();

                Centers centers = getFMinForCenters();

                if (centers.getSize() < 3)
                    return progressMonitor.setFinished();

                progressMonitor.setPercentage(1);

                // Compute computation triangles
                WhiteboardBridge whiteboardBridge =
                        new WhiteboardBridge(whiteboard);
                DelaunayTriangulator delaunay =
                        new DelaunayTriangulator(whiteboardBridge);
                for (Center center : centers.getCenters())
                    delaunay.insertNode(center.getPoint());

                if (progressMonitor.isStopped()) {
                    isovalueTriangles.clear();
                    isovalueZoneMap = new IsovalueZoneMap();
                    gradientManager = null;
                    rainbowManager = null;
                    whiteboardBridge.setNulled(true);
                    return progressMonitor;
                }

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

                    availablePoints.add(new IsovalueCornerPoint(
                            isovalueTriangle.getPoint1(),
                            rainbowManager.getColorForValue(
                                    isovalueTriangle.getValue1(), true)
                    ));

                    double min;
                    double max;
                    boolean s1Inversed;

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

                    if (s1Inversed) {
                        for (int i = s; i >= e; i--) {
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

    public interface StandardResultManagerPainterHelper {
        List2<IsovalueTriangle> getIsovalueTriangles();
        IsovalueZoneMap getIsovalueZoneMap();
        Centers getRemanentCenters();
    }

    public StandardResultManagerPainterHelper getPainterHelper() {
        return new StandardResultManagerPainterHelper() {
            public List2<IsovalueTriangle> getIsovalueTriangles() {
                return isovalueTriangles;
            }
            public IsovalueZoneMap getIsovalueZoneMap() {
                return isovalueZoneMap;
            }
            public Centers getRemanentCenters() {
                return remanentCenters;
            }
        };
    }
}
