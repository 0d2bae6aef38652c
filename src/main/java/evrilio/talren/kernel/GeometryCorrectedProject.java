/*
 * Wraps a source project for one stage so that a stability calculation sees corrected load
 * directions and extra dummy geometry, while the source itself stays unchanged. The constructor
 * does all the work once. It builds the compiled load list, reversing any distributed load whose
 * first point lies further along the stage's slope envelope than its second. It then collects
 * dummy segments and their dummy end points from polygons and from the project's own segments.
 * Point and segment accessors list the source's items first and the collected extras after them,
 * under one index range. Many other read accessors pass straight through to the source project.
 */
package evrilio.talren.kernel;

import java.awt.Image;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Optional;

import evrilio.common.DoublePolygon;
import evrilio.common.DuplicateMap;
import evrilio.common.GraphicalBounds;
import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.result.ResultContainer;
import evrilio.common.xml.SmartElement;
import evrilio.talren.business.AnchorType;
import evrilio.talren.business.AutomaticEnvelope;
import evrilio.talren.business.Background;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.Comment;
import evrilio.talren.business.CompiledLoad;
import evrilio.talren.business.CompiledReinforcement;
import evrilio.talren.business.ConcreteLoad;
import evrilio.talren.business.ConcreteReinforcement;
import evrilio.talren.business.DummyPoint;
import evrilio.talren.business.DummySegment;
import evrilio.talren.business.Envelope;
import evrilio.talren.business.EnvelopeCacheKey;
import evrilio.talren.business.IntervalDivisionAlgorithm;
import evrilio.talren.business.KutchScale;
import evrilio.talren.business.Load;
import evrilio.talren.business.NailCorrosivity;
import evrilio.talren.business.NailShearProfile;
import evrilio.talren.business.NailSteelType;
import evrilio.talren.business.PaintMode;
import evrilio.talren.business.Point;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.PolygonReplacementDescriptor;
import evrilio.talren.business.Project;
import evrilio.talren.business.QsCalculationMethod;
import evrilio.talren.business.ReadOnlyLoad;
import evrilio.talren.business.ReadOnlyPolygon;
import evrilio.talren.business.ReadOnlyReinforcement;
import evrilio.talren.business.ReadOnlyStage;
import evrilio.talren.business.ReadOnlyWall;
import evrilio.talren.business.Reinforcement;
import evrilio.talren.business.SafetyFactorSet;
import evrilio.talren.business.ScaleChoiceType;
import evrilio.talren.business.Segment;
import evrilio.talren.business.SingleDistributedLoad;
import evrilio.talren.business.SingleLoad;
import evrilio.talren.business.SingleReinforcement;
import evrilio.talren.business.Situation;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.business.Stage;
import evrilio.talren.business.TgAlphaExponent;
import evrilio.talren.business.UnitSystem;
import evrilio.talren.business.Wall;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.modification.Modification;
import evrilio.talren.business.modification.ModificationSource;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.SelectionBounds;
import evrilio.talren.business.variability.AvailableParameter;
import evrilio.talren.gui.print.printitem.PrintItem;

/**
 * <p>Keeps a project for a given stage and corrects the geometry of the load
 * along the slope if necessary. Having the stage with its slope envelope at
 * hand, distributed loads running against the slope are reversed. The
 * modifications will only be taken into account for the calculation and will
 * not be saved in the project itself.</p>
 *
 * <p>At the same time all dummy points and segments found in the project
 * geometry are added to this near identical copy of the project.</p>
 */
public class GeometryCorrectedProject implements Project {

    /**  The source project for a stability calculation under a given stage.
     */
    private final Project project;
    /**  The stage.
     */
    private final Stage stage;
    /** A list containing the compiled loads, with distributed loads reversed
     * where they run against the slope envelope of the stage.
     */
    private final List2<CompiledLoad> loads;
    /** A list containing the dummy points found in the project geometry.
     */
    private final List2<Point> additionalPoints;
    /** A list containing the dummy segments found in the project geometry.
     */
    private final List2<Segment> additionalSegments;
    
    /** Creates a corrected copy of a project for a given stage.
    * @param p The source project for a stability calculation under a
    * given stage.
    * @param s The stage.
    */
    public GeometryCorrectedProject(Project p, Stage s){
        // The source must be assigned before getSlopeEnvelope is called two lines down, because
        // that method reads this field.
        project = p;
        stage = s;
        // The envelope may be null. In that case no load is reversed and every compiled load is
        // passed through unchanged.
        Envelope<Segment, Point> slope = this.getSlopeEnvelope(stage);
        // Compiled loads are read from the source only here. Later changes to the source's loads
        // are not picked up by this wrapper, which keeps the list built below.
        Sequence<CompiledLoad> compiledLoads = project.getCompiledLoads();
        loads = new SmartList(compiledLoads.size());
        // replace all inverted distributed loads with corrected loads.
        for(CompiledLoad load : compiledLoads){
            // Only distributed loads are checked against the slope. Every other compiled load is
            // added as it is.
            if(load instanceof SingleDistributedLoad){
                SingleDistributedLoad distLoad = (SingleDistributedLoad) load;
                boolean reverse = false;
                // Both end points need a position along the envelope before a direction can be
                // judged. A missing envelope or a NaN position leaves reverse false.
                if(slope != null){
                    // NaN for the first end point means the second lookup is skipped entirely and
                    // the load keeps its original orientation.
                    double p1 = slope.getAbsoluteLocationOfPointInEnvelope(distLoad.getPoint1());
                    if(!Double.isNaN(p1)){
                        // Reached only when the first end point was placed, so a NaN first end
                        // never costs this second lookup.
                        double p2 = slope.getAbsoluteLocationOfPointInEnvelope(distLoad.getPoint2());
                        // Example: point1 at 12.5 and point2 at 4.0 along the envelope gives 12.5
                        // > 4.0, so the load is reversed. Positions 4.0 and 12.5, or two equal
                        // positions, keep the original order.
                        if(!Double.isNaN(p2) && p1 > p2)
                            reverse = true;
                    }
                }
                // The reversed wrapper takes the original's place at the same position, so the
                // compiled loads stay in the source's order.
                loads.add(reverse ? new ReversedDistributedLoad(distLoad) : load);
            } else {
                loads.add(load);
            }
        }
        // Both extra lists must exist before populateAdditionalGeometryObjects runs, because it
        // appends to them.
        additionalPoints = new SmartList();
        additionalSegments = new SmartList();
        // Runs last, once the source project and both extra lists are in place. The extras are
        // fixed from here on and are not refreshed if the source geometry changes.
        populateAdditionalGeometryObjects();
    }
    
    /** Adds all dummy points and segments found in the polygons and
     * segments of the project.
     */
    private void populateAdditionalGeometryObjects(){
        // Polygons are visited in the source's order, with each polygon's outer segments before
        // its inner segment sequences. This order fixes the order in which extras are appended,
        // and so their indexes after the source's items.
        for(Polygon poly : project.getPolygons()){
            // Outer segments of the polygon. Only instances of DummySegment are processed;
            // ordinary segments are ignored.
            for(Segment seg : poly.getSegments()){
                if(seg instanceof DummySegment)
                    this.processDummySegment((DummySegment)seg);
            }
            // A polygon holds several inner segment sequences. Each one is scanned for dummy
            // segments the same way as the outer ones.
            for(Sequence<Segment> segments : poly.getInnerSegments())
                for(Segment seg : segments)
                    if(seg instanceof DummySegment)
                        this.processDummySegment((DummySegment)seg);
        }
        // also the dummy segments held directly by the project.
        for(Segment seg : project.getSegments())
            if(seg instanceof DummySegment)
                this.processDummySegment((DummySegment)seg);
    }
    
    /**
     * Collects the dummy end points of a dummy segment, then the segment itself unless an equal
     * one is already collected or present in the source project. Equality is decided by
     * ProjectEncoder rather than by identity, so a segment met again through another polygon is
     * stored only once.
     */
    private void processDummySegment(DummySegment dum){
        // End points are handled before the duplicate check on the segment. A dummy segment that
        // is skipped as a duplicate can therefore still contribute its dummy points.
        Point p1 = dum.getPoint1();
        // Only end points that are instances of DummyPoint are collected; ordinary points already
        // belong to the source.
        if(p1 instanceof DummyPoint)
            this.processDummyPoint((DummyPoint) p1);
        Point p2 = dum.getPoint2();
        if(p2 instanceof DummyPoint)
            this.processDummyPoint((DummyPoint) p2);
        // Linear scan over the segments collected so far, so the total collection cost grows with
        // the square of the number of dummy segments found.
        Optional<Segment> segment = additionalSegments.stream()
            .filter(s -> ProjectEncoder.areSegmentsEqual(s, dum))
            .findAny();
        // The second stream runs only when no collected match was found. It checks the source's
        // own segment list rather than getSegments, so only original segments count here.
        if(!segment.isPresent() && project.getSegments().stream()
            .noneMatch(s -> ProjectEncoder.areSegmentsEqual(s, dum)))
            additionalSegments.add(dum);
    }
    
    /**
     * Adds a dummy point once. Duplicates are matched with ProjectEncoder.arePointsEqual against
     * the collected extras only, not against the source's points.
     */
    private void processDummyPoint(DummyPoint dum){
        Optional<Point> point = additionalPoints.stream()
            .filter(p -> ProjectEncoder.arePointsEqual(p, dum))
            .findAny();
        // Keeps the first equal point met. Later equal points are dropped, so each extra keeps the
        // index of its first occurrence.
        if(!point.isPresent())
            additionalPoints.add(dum);
    }

    @Override
    @NotImplemented
    public boolean isNull() {
        return false;
    }

    @NotImplemented
    public String getSerial() {
        return "";
    }

    @Override
    @NotImplemented
    public File getFile() {
        return null;
    }

    @Override
    @NotImplemented
    public void setFile(File f) throws IOException {
    }

    @Override
    @NotImplemented
    public void addPoint(Point point) {
    }

    @Override
    @NotImplemented
    public void addPoint(Point point, int index) {
    }

    @Override
    @NotImplemented
    public void removePoint(int index) {
    }

    @Override
    @NotImplemented
    public void removePoint(Point point) {
    }

    @Override
    @NotImplemented
    public void removePoints() {
    }

    /**
     * Must agree with getSegment and getSegments, which use the same source-first layout. Example:
     * 8 source segments and 2 extras give 10.
     */
    @Override
    public int getSegmentCount() {
        // size of our additional segment list + size of project segment list.
        return project.getSegmentCount() + additionalSegments.size();
    }

    @Override
    @NotImplemented
    public void addSegment(Segment segment) {
    }

    @Override
    @NotImplemented
    public void addSegment(Segment segment, int index) {
    }

    @Override
    @NotImplemented
    public void removeSegment(int index) {
    }

    @Override
    @NotImplemented
    public void removeSegment(Segment segment) {
    }

    @Override
    @NotImplemented
    public void removeSegments() {
    }

    /**
     * Polygons are not extended by this wrapper. Dummy geometry is added only as points and
     * segments, so this count and getPolygons match the source.
     */
    @Override
    public int getPolygonCount() {
        return project.getPolygonCount();
    }

    @Override
    public int getSafetyFactorSetCount() {
        return project.getSafetyFactorSetCount();
    }

    @Override
    @NotImplemented
    public void addSafetyFactorSet(SafetyFactorSet safetyFactorSet) {
    }

    @Override
    @NotImplemented
    public void addSafetyFactorSet(SafetyFactorSet safetyFactorSet, int index) {
    }

    @Override
    @NotImplemented
    public void removeSafetyFactorSet(int index) {
    }

    @Override
    @NotImplemented
    public void removeSafetyFactorSet(SafetyFactorSet safetyFactorSet) {
    }

    @Override
    @NotImplemented
    public void removeSafetyFactorSets() {
    }

    @Override
    @NotImplemented
    public void addSoilLayer(SoilLayer soilLayer) {
    }

    @Override
    @NotImplemented
    public void addSoilLayer(SoilLayer soilLayer, int index) {
    }

    @Override
    @NotImplemented
    public void removeSoilLayer(int index) {
    }

    @Override
    @NotImplemented
    public void removeSoilLayer(SoilLayer soilLayer) {
    }

    @Override
    @NotImplemented
    public void removeSoilLayers() {
    }

    /**
     * Filters the source's own loads, not the corrected compiled list, so reversed distributed
     * loads never appear here. Loads that are not instances of the given class are dropped; the
     * rest are cast and wrapped in a new list in the source's order.
     */
    @Override
    public <L extends ReadOnlyLoad> Sequence<L> getLoads(Class<L> loadClass) {
        return new SmartList<>(project.getLoads().stream().filter(loadClass::isInstance).map(loadClass::cast).toList());
    }

    @Override
    @NotImplemented
    public int getLoadCount(Class<? extends ReadOnlyLoad> loadClass) {
        return 0;
    }

    @Override
    @NotImplemented
    public int getCompiledLoadCount() {
        return 0;
    }

    @Override
    @NotImplemented
    public int getCompiledLoadCount(Class<? extends CompiledLoad> loadClass) {
        return 0;
    }

    @Override
    @NotImplemented
    public void addLoad(Load load) {
    }

    @Override
    @NotImplemented
    public void addLoad(Load load, int index) {
    }

    @Override
    @NotImplemented
    public void removeLoad(int index) {
    }

    @Override
    @NotImplemented
    public void removeLoad(Load load) {
    }

    @Override
    @NotImplemented
    public void removeLoads() {
    }

    @Override
    @NotImplemented
    public void removeLoads(Class<? extends Load> loadClass) {
    }

    @Override
    @NotImplemented
    public int getCompiledReinforcementCount() {
        return 0;
    }

    @Override
    @NotImplemented
    public int getCompiledReinforcementCount(Class<? extends CompiledReinforcement> reinforcementClass) {
        return 0;
    }

    @Override
    @NotImplemented
    public void addReinforcement(Reinforcement reinforcement) {
    }

    @Override
    @NotImplemented
    public void addReinforcement(Reinforcement reinforcement, int index) {
    }

    @Override
    @NotImplemented
    public void removeReinforcement(int index) {
    }

    @Override
    @NotImplemented
    public void removeReinforcement(Reinforcement reinforcement) {
    }

    @Override
    @NotImplemented
    public void removeReinforcements() {
    }

    @Override
    @NotImplemented
    public void removeReinforcements(Class<? extends Reinforcement> reinforcementClass) {
    }

    /**
     * Stage lookups go to the source. The index refers to the source's stage list, not to the
     * stage this wrapper was built for.
     */
    @Override
    public Stage getStage(int index) {
        return project.getStage(index);
    }

    @Override
    @NotImplemented
    public void addStage(Stage stage) {
    }

    @Override
    @NotImplemented
    public void addStage(Stage stage, int index) {
    }

    @Override
    @NotImplemented
    public void switchStages(Stage stage1, Stage stage2) {
    }

    @Override
    @NotImplemented
    public void removeStage(int index) {
    }

    @Override
    @NotImplemented
    public void removeStage(Stage stage) {
    }

    @Override
    @NotImplemented
    public void removeStages() {
    }

    @Override
    @NotImplemented
    public String getBusinessNumber() {
        return null;
    }

    @Override
    @NotImplemented
    public void setBusinessNumber(String businessNumber) {
    }

    @Override
    @NotImplemented
    public String getCalculationTitle() {
        return null;
    }

    @Override
    @NotImplemented
    public void setCalculationTitle(String calculationTitle) {
    }

    @Override
    @NotImplemented
    public String getLocation() {
        return null;
    }

    @Override
    @NotImplemented
    public void setLocation(String location) {
    }

    @Override
    @NotImplemented
    public String getUserComments() {
        return null;
    }

    @Override
    @NotImplemented
    public void setUserComments(String comment) {
    }

    @Override
    @NotImplemented
    public void setXMin(double xMin) {
    }

    @Override
    @NotImplemented
    public double getXMin() {
        return 0;
    }

    @Override
    @NotImplemented
    public void setXMax(double xMax) {
    }

    @Override
    @NotImplemented
    public double getXMax() {
        return 0;
    }

    @Override
    @NotImplemented
    public void setUnitSystem(UnitSystem unitSystem) {
    }

    /**
     * The unit system is read from the source on each call, so it follows later changes there. The
     * compiled loads and extras are fixed at construction.
     */
    @Override
    public UnitSystem getUnitSystem() {
        return project.getUnitSystem();
    }

    /**
     * Water volumic weight comes live from the source, so a calculation through this wrapper uses
     * the source's current value.
     */
    @Override
    public double getWaterVolumicWeight() {
        return project.getWaterVolumicWeight();
    }

    @Override
    @NotImplemented
    public void setWaterVolumicWeight(double wvw) {
    }

    @Override
    @NotImplemented
    public void setDefaultCalculationMethod(CalculationMethod method) {
    }

    @Override
    @NotImplemented
    public CalculationMethod getDefaultCalculationMethod() {
        return null;
    }

    @Override
    @NotImplemented
    public TgAlphaExponent getDefaultTgAlphaExponent() {
        return null;
    }

    @Override
    @NotImplemented
    public void setDefaultTgAlphaExponent(TgAlphaExponent exponent) {
    }

    @Override
    @NotImplemented
    public void setDefaultSafetyFactorSet(SafetyFactorSet sfs) {
    }

    @Override
    @NotImplemented
    public SafetyFactorSet getDefaultSafetyFactorSet() {
        return null;
    }

    @Override
    @NotImplemented
    public Background getBackground() {
        return null;
    }

    @Override
    @NotImplemented
    public void setBackground(Background background) {
    }

    @Override
    @NotImplemented
    public void setCurrentStage(Stage stage) {
    }

    @Override
    @NotImplemented
    public Stage getCurrentStage() {
        return null;
    }

    @Override
    @NotImplemented
    public void setPaintMode(PaintMode mode) {
    }

    @Override
    @NotImplemented
    public PaintMode getPaintMode() {
        return null;
    }

    @Override
    @NotImplemented
    public boolean isGridEnabled() {
        return false;
    }

    @Override
    @NotImplemented
    public void setGridEnabled(boolean enabled) {
    }

    @Override
    @NotImplemented
    public boolean isGridAutoSize() {
        return false;
    }

    @Override
    @NotImplemented
    public void setGridAutoSize(boolean autoSize) {
    }

    @Override
    @NotImplemented
    public double getGridSize() {
        return 0;
    }

    @Override
    @NotImplemented
    public void setGridSize(double gridSize) {
    }

    @Override
    @NotImplemented
    public boolean isRulesEnabled() {
        return false;
    }

    @Override
    @NotImplemented
    public void setRulesEnabled(boolean enabled) {
    }

    @Override
    @NotImplemented
    public boolean isSnapToGrid() {
        return false;
    }

    @Override
    @NotImplemented
    public void setSnapToGrid(boolean snapToGrid) {
    }

    @Override
    @NotImplemented
    public boolean isSnapToGeometry() {
        return false;
    }

    @Override
    @NotImplemented
    public void setSnapToGeometry(boolean snapToGeometry) {
    }

    @Override
    @NotImplemented
    public int getSnapToGridStep() {
        return 0;
    }

    @Override
    @NotImplemented
    public void setSnapToGridStep(int snapToGridStep) {
    }

    @Override
    @NotImplemented
    public void setSnapToGeometryStep(int snapToGeometryStep) {
    }

    @Override
    @NotImplemented
    public int getSnapToGeometryStep() {
        return 0;
    }

    @Override
    @NotImplemented
    public void setAffectedSoilLayerForPolygon(ReadOnlyPolygon polygon, SoilLayer layer) {
    }

    @Override
    @NotImplemented
    public Date getCreationDate() {
        return null;
    }

    @Override
    @NotImplemented
    public void resetExampleFile() {
    }

    @Override
    @NotImplemented
    public boolean getShowPointNames() {
        return false;
    }

    @Override
    @NotImplemented
    public void setShowPointNames(boolean showPointNames) {
    }

    @Override
    @NotImplemented
    public boolean getShowSegmentNames() {
        return false;
    }

    @Override
    @NotImplemented
    public void setShowSegmentNames(boolean showSegmentNames) {
    }

    @Override
    @NotImplemented
    public boolean getShowPolygonNames() {
        return false;
    }

    @Override
    @NotImplemented
    public void setShowPolygonNames(boolean showPolygonNames) {
    }

    @Override
    @NotImplemented
    public boolean getShowLoadNames() {
        return false;
    }

    @Override
    @NotImplemented
    public void setShowLoadNames(boolean showLoadNames) {
    }

    @Override
    @NotImplemented
    public boolean getShowReinforcementNames() {
        return false;
    }

    @Override
    @NotImplemented
    public void setShowReinforcementNames(boolean showReinforcementNames) {
    }

    @Override
    @NotImplemented
    public NailSteelType getEurocodeNailSteelType() {
        return null;
    }

    @Override
    @NotImplemented
    public void setEurocodeNailSteelType(NailSteelType eurocodeNailSteelType) {
    }

    @Override
    @NotImplemented
    public int getEurocodeNailFY() {
        return 0;
    }

    @Override
    @NotImplemented
    public void setEurocodeNailFY(int eurocodeNailFY) {
    }

    @Override
    @NotImplemented
    public int getEurocodeNailFR() {
        return 0;
    }

    @Override
    @NotImplemented
    public void setEurocodeNailFR(int eurocodeNailFR) {
    }

    @Override
    @NotImplemented
    public double getEurocodeNailS0() {
        return 0;
    }

    @Override
    @NotImplemented
    public void setEurocodeNailS0(double eurocodeNailS0) {
    }

    @Override
    @NotImplemented
    public double getEurocodeNailP0() {
        return 0;
    }

    @Override
    @NotImplemented
    public void setEurocodeNailP0(double eurocodeNailP0) {
    }

    @Override
    @NotImplemented
    public NailCorrosivity getEurocodeNailCorrosivity() {
        return null;
    }

    @Override
    @NotImplemented
    public void setEurocodeNailCorrosivity(NailCorrosivity corrosivity) {
    }

    @Override
    @NotImplemented
    public int getEurocodeNailT() {
        return 0;
    }

    @Override
    @NotImplemented
    public void setEurocodeNailT(int nailT) {
    }

    @Override
    @NotImplemented
    public double getEurocodeNailAS() {
        return 0;
    }

    @Override
    @NotImplemented
    public void setEurocodeNailAS(double eurocodeNailAS) {
    }

    @Override
    @NotImplemented
    public double getEurocodeNailAG() {
        return 0;
    }

    @Override
    @NotImplemented
    public void setEurocodeNailAG(double eurocodeNailAG) {
    }

    @Override
    @NotImplemented
    public boolean isEurocodeNailBendingEffectEnabled() {
        return false;
    }

    @Override
    @NotImplemented
    public void setEurocodeNailBendingEffectEnabled(boolean eurocodeNailBendingEffectEnabled) {
    }

    @Override
    @NotImplemented
    public AnchorType getEurocodeAnchorType() {
        return null;
    }

    @Override
    @NotImplemented
    public void setEurocodeAnchorType(AnchorType eurocodeAnchorType) {
    }

    @Override
    @NotImplemented
    public int getEurocodeAnchorFY() {
        return 0;
    }

    @Override
    @NotImplemented
    public void setEurocodeAnchorFY(int eurocodeAnchorFY) {
    }

    @Override
    @NotImplemented
    public int getEurocodeAnchorFU() {
        return 0;
    }

    @Override
    @NotImplemented
    public void setEurocodeAnchorFU(int eurocodeAnchorFU) {
    }

    @Override
    @NotImplemented
    public int getEurocodeAnchorFP() {
        return 0;
    }

    @Override
    @NotImplemented
    public void setEurocodeAnchorFP(int eurocodeAnchorFP) {
    }

    @Override
    @NotImplemented
    public double getEurocodeAnchorAG() {
        return 0;
    }

    @Override
    @NotImplemented
    public void setEurocodeAnchorAG(double eurocodeAnchorAG) {
    }

    @Override
    @NotImplemented
    public double getEurocodeAnchorAS() {
        return 0;
    }

    @Override
    @NotImplemented
    public void setEurocodeAnchorAS(double eurocodeAnchorAS) {
    }

    @Override
    @NotImplemented
    public void setDistributedLoadPixelLength(int pixelLength) {
    }

    @Override
    @NotImplemented
    public int getDistributedLoadPixelLength() {
        return 0;
    }

    /**
     * The kernel choice is read from the source on each call.
     */
    @Override
    public boolean getUseNewKernel() {
        return project.getUseNewKernel();
    }

    /**
     * Writes straight into the source project, so the change persists there after this wrapper is
     * discarded and is seen by every other user of the source.
     */
    @Override
    public void setUseNewKernel(boolean useNewKernel) {
        project.setUseNewKernel(useNewKernel);
    }

    /**
     * This getter and each calculation parameter getter down to the security coefficient bounds
     * read their value live from the source project.
     */
    @Override
    public int getSpimpr() {
        return project.getSpimpr();
    }

    @Override
    @NotImplemented
    public void setSpimpr(int spimpr) {
    }

    @Override
    public int getNcmax() {
        return project.getNcmax();
    }

    @Override
    @NotImplemented
    public void setNcmax(int ncmax) {
    }

    @Override
    public int getNexter() {
        return project.getNexter();
    }

    @Override
    @NotImplemented
    public void setNexter(int nexter) {
    }

    /**
     * The nail subdivision step is taken unchanged from the source; no correction is applied to
     * it.
     */
    @Override
    public double getNailSubdivisionStep() {
        return project.getNailSubdivisionStep();
    }

    @Override
    @NotImplemented
    public void setNailSubdivisionStep(double nailSubdivisionStep) {
    }

    @Override
    public double getStripSubdivisionStep() {
        return project.getStripSubdivisionStep();
    }

    @Override
    @NotImplemented
    public void setStripSubdivisionStep(double stripSubdivisionStep) {
    }

    /**
     * The tolerance is passed through unchanged, so convergence checks use the source's setting.
     */
    @Override
    public double getSecurityCoefficientTolerance() {
        return project.getSecurityCoefficientTolerance();
    }

    @Override
    @NotImplemented
    public void setSecurityCoefficientTolerance(double securityCoefficientTolerance) {
    }

    @Override
    public int getTalydMaximalIterationCount() {
        return project.getTalydMaximalIterationCount();
    }

    @Override
    @NotImplemented
    public void setTalydMaximalIterationCount(int talydMaximalIterationCount) {
    }

    /**
     * Reads the source's last recorded execution time.
     */
    @Override
    public int getLastTotalExecutionTime() {
        return project.getLastTotalExecutionTime();
    }

    @Override
    @NotImplemented
    public void setLastTotalExecutionTime(int lastTotalExecutionTime) {
    }

    /**
     * Discretization is taken from the source and not changed for the extra geometry.
     */
    @Override
    public int getDiscretization() {
        return project.getDiscretization();
    }

    @Override
    @NotImplemented
    public void setDiscretization(int discretization) {
    }

    /**
     * Lower and upper bounds both come from the source, so the internal stability range matches
     * the source's settings.
     */
    @Override
    public double getInternalStabilitySecurityCoefficientLowerBound() {
        return project.getInternalStabilitySecurityCoefficientLowerBound();
    }

    @Override
    @NotImplemented
    public void setInternalStabilitySecurityCoefficientLowerBound(double val) {
    }

    @Override
    public double getInternalStabilitySecurityCoefficientUpperBound() {
        return project.getInternalStabilitySecurityCoefficientUpperBound();
    }

    @Override
    @NotImplemented
    public void setInternalStabilitySecurityCoefficientUpperBound(double val) {
    }

    @Override
    @NotImplemented
    public void addHistoryEvent(DuplicateMap<String, Object> duplicateMap) {
    }

    @Override
    @NotImplemented
    public void refreshGeometry() {
    }

    @Override
    @NotImplemented
    public Shape getSoilShape(ReadOnlyStage stage) {
        return null;
    }

    @NotImplemented
    public PolygonReplacementDescriptor runPolygonization() {
        return null;
    }

    @NotImplemented
    public PolygonReplacementDescriptor runPolygonization(boolean blind) {
        return null;
    }

    @Override
    @NotImplemented
    public void synchronizePolygons(PolygonReplacementDescriptor replacementDescriptor) {
    }

    @Override
    @NotImplemented
    public void synchronizeLoads() {
    }

    @Override
    @NotImplemented
    public void synchronizeReinforcements() {
    }

    @Override
    @NotImplemented
    public void synchronizeSoilLayers() {
    }

    @Override
    @NotImplemented
    public void synchronizeShear() {
    }

    @NotImplemented
    public AutomaticEnvelope<Segment, Point> getSubstratumEnvelope() {
        return null;
    }

    @NotImplemented
    public Sequence<Point> getXMinPoints() {
        return null;
    }

    @NotImplemented
    public Sequence<Point> getXMaxPoints() {
        return null;
    }

    @Override
    @NotImplemented
    public boolean identifyPoints(List2<Point> pointVector) {
        return false;
    }

    @Override
    @NotImplemented
    public Polygon identifyPolygon(List2<Point> points) {
        return null;
    }

    @Override
    @NotImplemented
    public GraphicalBounds getGraphicalBounds(PaintInfo paintInfo) {
        return null;
    }

    @Override
    @NotImplemented
    public SelectionBounds getSelectionBounds(PaintInfo paintInfo) {
        return null;
    }

    @Override
    @NotImplemented
    public String getPaintName() {
        return null;
    }

    @Override
    @NotImplemented
    public Comment getComment(int index) {
        return null;
    }

    @Override
    @NotImplemented
    public Sequence<Comment> getComments() {
        return null;
    }

    @Override
    @NotImplemented
    public int getCommentCount() {
        return 0;
    }

    @Override
    @NotImplemented
    public void addComment(Comment comment) {
    }

    @Override
    @NotImplemented
    public void addComment(Comment comment, int index) {
    }

    @Override
    @NotImplemented
    public void removeComment(int index) {
    }

    @Override
    @NotImplemented
    public void removeComment(Comment comment) {
    }

    @Override
    @NotImplemented
    public void removeComments() {
    }

    @Override
    @NotImplemented
    public Point2D getAnchorForComments() {
        return null;
    }

    @Override
    @NotImplemented
    public String getName() {
        return null;
    }

    @Override
    @NotImplemented
    public String getClassName() {
        return null;
    }

    @Override
    @NotImplemented
    public void setAsModified(ModificationSource source, Modification modification) {
    }

    @Override
    @NotImplemented
    public boolean shouldResultFilesBeRemovedFor(Situation situation, Modification modification) {
        return false;
    }

    @Override
    @NotImplemented
    public boolean shouldShearValuesBeClearedIn(NailShearProfile nailShearProfile, Modification modification) {
        return false;
    }

    @Override
    @NotImplemented
    public boolean shouldCalculatedInterstitialPressureMeshBeClearedIn(Stage stage, Modification modification) {
        return false;
    }

    @Override
    @NotImplemented
    public ControlSet getControls(ControlSet controlSet) {
        return null;
    }

    @Override
    @NotImplemented
    public SmartElement exportToXML(String elementName) {
        return null;
    }

    @NotImplemented
    public PrintItem getPrintItem(ProjectPrintType printType) {
        return null;
    }

    @NotImplemented
    public Sequence<AvailableParameter> getAllAvailableParameters() {
        return null;
    }

    @NotImplemented
    public Sequence<AvailableParameter> getAvailableParameters() {
        return null;
    }

    @NotImplemented
    public void storeToXML(SmartElement element) {
    }

    @NotImplemented
    public Image getThumbnailIcon() {
        return null;
    }

    @Override
    @NotImplemented
    public ScaleChoiceType getScaleChoiceType() {
        return null;
    }

    @Override
    @NotImplemented
    public void setScaleChoiceType(ScaleChoiceType scaleChoiceType) {
    }

    @Override
    @NotImplemented
    public Sequence<KutchScale> getSelectedKutchScales() {
        return null;
    }

    @Override
    @NotImplemented
    public void setSelectedKutchScales(Sequence<KutchScale> selectedKutchScales) {
    }

    @Override
    @NotImplemented
    public double getManualScale() {
        return 0;
    }

    @Override
    @NotImplemented
    public void setManualScale(double manualScale) {
    }

    /**
     * Indexes below the source's point count go to the source; the rest map into the extras.
     * Example: with 10 source points and 3 extras, index 9 returns source point 9 and index 11
     * returns additionalPoints entry 1. The source count is read on each call.
     */
    @Override
    public Point getPoint(int index) {
        if(index < project.getPointCount())
            return project.getPoint(index);
        return additionalPoints.get(index - project.getPointCount());
    }

    /**
     * Builds a new list on each call from the source's current points followed by the extras,
     * sized by getPointCount. Adding to or removing from the returned list changes neither the
     * source nor the extras.
     */
    @Override
    public Sequence<Point> getPoints() {
        // project points followed by the additional dummy points.
        List2<Point> points = new SmartList(this.getPointCount());
        points.addAll(project.getPoints());
        points.addAll(additionalPoints);
        return points;
    }

    /**
     * Same split as getPoint. Example: with 8 source segments, index 7 is source segment 7 and
     * index 8 is the first extra segment.
     */
    @Override
    public Segment getSegment(int index) {
        if(index < project.getSegmentCount())
            return project.getSegment(index);
        return additionalSegments.get(index - project.getSegmentCount());
    }

    /**
     * Source segments come first, then the extras in the order they were collected, matching the
     * indexes used by getSegment.
     */
    @Override
    public Sequence<Segment> getSegments() {
        List2<Segment> seq = new SmartList(this.getSegmentCount());
        seq.addAll(project.getSegments());
        seq.addAll(additionalSegments);
        return seq;
    }

    /**
     * Returns the source's polygons. Their dummy segments are reachable both here and, as extras,
     * through getSegments.
     */
    @Override
    public Sequence<Polygon> getPolygons() {
        return project.getPolygons();
    }

    @Override
    @NotImplemented
    public double getSubstratumBottomCotation() {
        return 0;
    }

    @Override
    @NotImplemented
    public Sequence<Load> getLoads() {
        return null;
    }

    @Override
    @NotImplemented
    public Load getLoad(int index) {
        return null;
    }

    @Override
    @NotImplemented
    public int getLoadCount() {
        return 0;
    }

    @Override
    @NotImplemented
    public Sequence<Reinforcement> getReinforcements() {
        return null;
    }

    @Override
    @NotImplemented
    public Reinforcement getReinforcement(int index) {
        return null;
    }

    @Override
    @NotImplemented
    public int getReinforcementCount() {
        return 0;
    }

    @Override
    @NotImplemented
    public int getReinforcementCount(Class<? extends ReadOnlyReinforcement> reinforcementClass) {
        return 0;
    }

    @Override
    @NotImplemented
    public <R extends ReadOnlyReinforcement> Sequence<R> getReinforcements(Class<R> reinforcementClass) {
        return null;
    }

    /**
     * Soil layers need no correction and are taken from the source.
     */
    @Override
    public Sequence<SoilLayer> getSoilLayers() {
        return project.getSoilLayers();
    }

    /**
     * The only accessor that exposes the corrected loads, with reversed distributed loads in
     * place. It hands the loads out through cloneSequence rather than returning the field itself.
     */
    @Override
    public Sequence<CompiledLoad> getCompiledLoads() {
        return loads.cloneSequence();
    }

    /**
     * Reinforcements need no correction and are read from the source on each call.
     */
    @Override
    public Sequence<CompiledReinforcement> getCompiledReinforcements() {
        return project.getCompiledReinforcements();
    }

    @Override
    @NotImplemented
    public SoilLayer getAffectedSoilLayerForPolygon(ReadOnlyPolygon polygon) {
        return null;
    }

    /**
     * Stage count and stage lookups both refer to the source's full stage list.
     */
    @Override
    public int getStageCount() {
        return project.getStageCount();
    }

    /**
     * Safety factor sets come unchanged from the source.
     */
    @Override
    public Sequence<SafetyFactorSet> getSafetyFactorSets() {
        return project.getSafetyFactorSets();
    }

    @Override
    @NotImplemented
    public <L extends CompiledLoad> Sequence<L> getCompiledLoads(Class<L> loadClass) {
        return null;
    }

    /**
     * Filtering by class is left to the source, which owns the reinforcements.
     */
    @Override
    public <R extends CompiledReinforcement> Sequence<R> getCompiledReinforcements(Class<R> reinforcementClass) {
        return project.getCompiledReinforcements(reinforcementClass);
    }

    @Override
    @NotImplemented
    public Sequence<Stage> getStages() {
        return null;
    }

    /**
     * Soil layer, polygon and safety factor set lookups by index all use the source's indexes
     * directly, since none of these lists is extended here.
     */
    @Override
    public SoilLayer getSoilLayer(int index) {
        return project.getSoilLayer(index);
    }

    @Override
    public Polygon getPolygon(int index) {
        return project.getPolygon(index);
    }

    @Override
    public SafetyFactorSet getSafetyFactorSet(int index) {
        return project.getSafetyFactorSet(index);
    }

    @Override
    @NotImplemented
    public boolean isExampleFile() {
        return false;
    }

    @Override
    @NotImplemented
    public int generateNextSerial() {
        return 0;
    }

    /**
     * Used by getPoints to size its list and matches the split in getPoint. Example: 10 source
     * points plus 3 extras gives 13, so valid indexes run from 0 to 12.
     */
    @Override
    public int getPointCount() {
        return project.getPointCount() + additionalPoints.size();
    }

    /**
     * The stage argument is passed through to the source, so any stage can be queried, not only
     * the one this wrapper was built for. The constructor relies on this call with its own stage.
     */
    @Override
    public AutomaticEnvelope<Segment, Point> getSlopeEnvelope(ReadOnlyStage stage) {
        return project.getSlopeEnvelope(stage);
    }

    @Override
    @NotImplemented
    public boolean resultContainerExists() {
        return false;
    }

    @Override
    @NotImplemented
    public ResultContainer getResultContainer() throws IOException {
        return null;
    }

    @Override
    @NotImplemented
    public File getWorkingDirectory() {
        return null;
    }

    /**
     * Soil layer count comes from the source, matching getSoilLayers and getSoilLayer.
     */
    @Override
    public int getSoilLayerCount() {
        return project.getSoilLayerCount();
    }

    @Override
    @NotImplemented
    public boolean isModified() {
        return false;
    }

    @Override
    @NotImplemented
    public void resetModified() {
    }

    /**
     * Returns the wrapper, not the source, so code that asks for the project instance keeps seeing
     * the corrected loads and the merged geometry.
     */
    @Override
    public Project getProjectInstance() {
        return this;
    }

    @Override
    @NotImplemented
    public void addPolygon(Polygon polygon) {
    }

    @Override
    @NotImplemented
    public void addPolygons(Sequence<Polygon> polygons) {
    }

    @Override
    @NotImplemented
    public void removePolygon(ReadOnlyPolygon polygon) {
    }

    /**
     * Wall flattening is read from the source.
     */
    @Override
    public boolean isWallFlattened() {
        return project.isWallFlattened();
    }

    /**
     * Also returns the wrapper itself rather than the source project it holds.
     */
    @Override
    public Project getProject() {
        return this;
    }

    /**
     * The stability calculation type is read from the source on each call.
     */
    @Override
    public StabilityCalculationType getStabilityCalculationType() {
        return project.getStabilityCalculationType();
    }

    @Override
    @NotImplemented
    public void setStabilityCalculationType(StabilityCalculationType stabilityCalculationType) {
    }

    /**
     * Returns the merged list, the same as getPoints, so the extras are included even in the
     * original-list view.
     */
    @Override
    public Sequence<Point> getPointsAsOriginalList() {
        return getPoints();
    }

    /**
     * Same merged, source-first list as getSegments, extras included.
     */
    @Override
    public Sequence<Segment> getSegmentsAsOriginalList() {
        return getSegments();
    }

    /**
     * Polygons are not extended, so the source's original list is returned as it is.
     */
    @Override
    public Sequence<? extends ReadOnlyPolygon> getPolygonsAsOriginalList() {
        return project.getPolygonsAsOriginalList();
    }

    /**
     * Walls are not corrected. Lookup, list, original list and count all come from the source.
     */
    @Override
    public Wall getWall(int index) {
        return project.getWall(index);
    }

    @Override
    public Sequence<Wall> getWalls() {
        return project.getWalls();
    }

    @Override
    public Sequence<? extends ReadOnlyWall> getWallsAsOriginalList() {
        return project.getWallsAsOriginalList();
    }

    @Override
    public int getWallCount() {
        return project.getWallCount();
    }

    @Override
    @NotImplemented
    public void addWall(Wall wall) {
    }

    @Override
    @NotImplemented
    public void addWall(Wall wall, int index) {
    }

    @Override
    @NotImplemented
    public void removeWall(int index) {
    }

    @Override
    @NotImplemented
    public void removeWall(Wall wall) {
    }

    @Override
    @NotImplemented
    public void removeWalls() {
    }

    @Override
    @NotImplemented
    public void synchronizeWalls() {
    }

    /**
     * Returns the source's loads, so the reversed distributed loads built in the constructor do
     * not appear in this view.
     */
    @Override
    public Sequence<? extends ReadOnlyLoad> getLoadsAsOriginalList() {
        return project.getLoadsAsOriginalList();
    }

    /**
     * Reinforcements in original-list form come from the source, matching
     * getCompiledReinforcements.
     */
    @Override
    public Sequence<? extends ReadOnlyReinforcement> getReinforcementsAsOriginalList() {
        return project.getReinforcementsAsOriginalList();
    }

    /**
     * The counter follows the source, so it can advance after this wrapper is built even though
     * the loads and extras here stay as computed in the constructor.
     */
    @Override
    public long getModificationCounter() {
        return project.getModificationCounter();
    }

    /**
     * The key is built by the source project for the given flag and stage; this wrapper adds no
     * state of its own to it.
     */
    @Override
    public EnvelopeCacheKey getEnvelopeCacheKey(boolean substratum, ReadOnlyStage stage) {
        return project.getEnvelopeCacheKey(substratum, stage);
    }

    @Override
    @NotImplemented
    public int getLinearLoadPixelLength() {
        return 0;
    }

    @Override
    @NotImplemented
    public void setLinearLoadPixelLength(int pixelLength) {
    }

    /**
     * Seismic load setting read from the source.
     */
    @Override
    public boolean isLoadSeismicAcceleration() {
        return project.isLoadSeismicAcceleration();
    }

    @Override
    @NotImplemented
    public void setLoadSeismicAcceleration(boolean loadSeismicAcceleration) {
    }

    /**
     * The Qs calculation method and interval division algorithm are read from the source.
     */
    @Override
    public QsCalculationMethod getQsCalculationMethod() {
        return project.getQsCalculationMethod();
    }

    @Override
    @NotImplemented
    public void setQsCalculationMethod(QsCalculationMethod qsCalculationMethod) {
    }

    @Override
    public IntervalDivisionAlgorithm getIntervalDivisionAlgorithm() {
        return project.getIntervalDivisionAlgorithm();
    }

    @Override
    @NotImplemented
    public void setIntervalDivisionAlgorithm(IntervalDivisionAlgorithm intervalDivisionAlgorithm) {
    }

    /**
     * Earth pressure cohesion and vertical slope inclination flags are read from the source.
     */
    @Override
    public boolean isEarthPressureCohesion() {
        return project.isEarthPressureCohesion();
    }

    @Override
    @NotImplemented
    public void setEarthPressureCohesion(boolean earthPressureCohesion) {
    }

    @Override
    public boolean isVerticalSlopeInclinated() {
        return project.isVerticalSlopeInclinated();
    }

    @Override
    @NotImplemented
    public void setVerticalSlopeInclinated(boolean verticalSlopeInclinated) {
    }

    /**
     * The path search is done by the source project from the caller's starting points. This
     * wrapper's extra segments are not passed to it.
     */
    @Override
    public Sequence<Segment> getBestBottomPathFromXMinPoints(Sequence<Point> xMinPoints) {
        return project.getBestBottomPathFromXMinPoints(xMinPoints);
    }

    /**
     * Same delegation as the bottom path: the source project computes the top path from the given
     * points.
     */
    @Override
    public Sequence<Segment> getBestTopPathFromXMinPoints(Sequence<Point> xMinPoints) {
        return project.getBestTopPathFromXMinPoints(xMinPoints);
    }
    
}
