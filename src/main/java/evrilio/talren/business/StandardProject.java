package evrilio.talren.business;

import ch.randelshofer.quaqua.ext.base64.Base64;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Shape;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javafx.util.Pair;

import javax.imageio.ImageIO;

import evrilio.common.Common;
import evrilio.common.DefaultGraphicalBounds;
import evrilio.common.DuplicateMap;
import evrilio.common.GUIFactory;
import evrilio.common.GraphicalBounds;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SerialGenerator;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.common.result.ResultContainer;
import evrilio.common.result.UnavailableResultContainerException;
import evrilio.common.xml.AutomaticXMLImporter;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLImporter;
import evrilio.common.xml.XMLUtils;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.ProjectEmptyBusinessNumberWarning;
import evrilio.talren.business.control.ProjectEmptyCalculationTitleWarning;
import evrilio.talren.business.control.ProjectEurocode2020GammaS3Warning;
import evrilio.talren.business.control.ProjectEurocodeGammaS3Warning;
import evrilio.talren.business.control.ProjectNoSafetyFactorSetDefinedError;
import evrilio.talren.business.control.ProjectNullWaterVolumicWeightWarning;
import evrilio.talren.business.control.ProjectXMaxInferiorToXMinError;
import evrilio.talren.business.control.ProjectYieldDesignNotAvailableInLtModeError;
import evrilio.talren.business.modification.Modification;
import evrilio.talren.business.modification.ModificationSource;
import evrilio.talren.business.modification.ProjectPolicy;
import evrilio.talren.business.modification.ResultConservationPolicy;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.NullSelectionBounds;
import evrilio.talren.business.selectionbounds.SelectionBounds;
import evrilio.talren.business.variability.AvailableParameter;
import evrilio.talren.business.variability.ParameterDescriptor;
import evrilio.talren.business.variability.VariabilityProviderRestorator;
import evrilio.talren.business.variability.VariabilityProviderRoot;
import evrilio.talren.file.Config;
import evrilio.talren.gui.GraphicalPanel;
import evrilio.talren.gui.Launcher;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.Renderer;
import evrilio.talren.gui.print.printitem.ModelPrintItems;
import evrilio.talren.gui.print.printitem.PrintItem;

import static evrilio.common.xml.XMLExportablePrototype.BOOLEAN;
import static evrilio.common.xml.XMLExportablePrototype.DOUBLE;
import static evrilio.common.xml.XMLExportablePrototype.INTEGER;
import static evrilio.common.xml.XMLExportablePrototype.LONG;

/**
 * project standard implementation
 */
public class StandardProject implements Project, XMLExportable<StandardProject, StandardProject.StandardProjectImporter>, VariabilityProviderRoot<StandardProject, StandardProject.StandardProjectRestorator>, ComplexPaintable<StandardProject.StandardProjectPainterHelper> {

    /*
    Variables
     */
    private final String serial;
    /**
     * null only for a new project that was never saved; the result file path is derived from this
     * path by replacing its last four characters with ".t6r".
     */
    private File file;
    private StabilityCalculationType stabilityCalculationType;
    private final List2<Point> points;
    private final List2<Segment> segments;
    private final List2<Polygon> polygons;
    private final List2<SafetyFactorSet> safetyFactorSets;
    private final List2<SoilLayer> soilLayers;
    private final List2<Wall> walls;
    private final List2<Load> loads;
    private final List2<Reinforcement> reinforcements;
    private final List2<Stage> stages;
    private String businessNumber;
    private String calculationTitle;
    private String location;
    private String userComments;
    private double xMin;
    private double xMax;
    private UnitSystem unitSystem;
    private double waterVolumicWeight;
    private CalculationMethod defaultCalculationMethod;
    private TgAlphaExponent defaultTgAlphaExponent;
    private SafetyFactorSet defaultSafetyFactorSet;
    private Background background;
    /**
     * not exported and never flagged as a modification; exportToXML sets it to null for the time
     * it takes to draw the thumbnail.
     */
    private Stage currentStage;
    private PaintMode paintMode;
    private boolean gridEnabled;
    private boolean gridAutoSize;
    private double gridSize;
    private boolean rulesEnabled;
    private boolean snapToGrid;
    private boolean snapToGeometry;
    private int snapToGridStep;
    private int snapToGeometryStep;
    /**
     * next value handed out by generateNextSerial; exported and restored on import, so serials
     * keep increasing across saves.
     */
    private int nextSerial;
    /**
     * raised by every setAsModified call and lowered only by resetModified.
     */
    private boolean modified;
    /**
     * grows on every setAsModified call, including calls with a null source, and resetModified
     * leaves it alone, so comparing two readings detects any change made between them.
     */
    private long modificationCounter;
    private final List2<Comment> comments;
    /**
     * one entry per polygon; a null value stands for the substratum, as the exported
     * technicalSupport text shows. synchronizePolygons and the importer keep this map in step with
     * the polygon list; addPolygon and removePolygon do not touch it.
     */
    private final Map<ReadOnlyPolygon,SoilLayer> affectedSoilLayers;
    private final Date creationDate;
    private boolean exampleFile;
    private boolean showPointNames;
    private boolean showSegmentNames;
    private boolean showPolygonNames;
    private boolean showLoadNames;
    private boolean showReinforcementNames;
    private NailSteelType eurocodeNailSteelType;
    private int eurocodeNailFY;
    private int eurocodeNailFR;
    private double eurocodeNailS0;
    private double eurocodeNailP0;
    private NailCorrosivity eurocodeNailCorrosivity;
    private int eurocodeNailT;
    private double eurocodeNailAS;
    private double eurocodeNailAG;
    private boolean eurocodeNailBendingEffectEnabled;
    private AnchorType eurocodeAnchorType;
    private int eurocodeAnchorFY;
    private int eurocodeAnchorFU;
    private int eurocodeAnchorFP;
    private double eurocodeAnchorAG;
    private double eurocodeAnchorAS;
    private ScaleChoiceType defaultScaleChoiceType;
    private Sequence<KutchScale> defaultSelectedKutchScales;
    private double defaultManualScale;
    private int distributedLoadPixelLength;
    private int linearLoadPixelLength;
    private boolean useNewKernel;
    private int spimpr;
    private int ncmax;
    private int nexter;
    private double nailSubdivisionStep;
    private double stripSubdivisionStep;
    private double securityCoefficientTolerance;
    private int talydMaximalIterationCount;
    /**
     * runtime bookkeeping only: its setter does not flag a modification and exportToXML does not
     * write it.
     */
    private int lastTotalExecutionTime;
    private int discretization;
    private double internalStabilitySecurityCoefficientLowerBound;
    private double internalStabilitySecurityCoefficientUpperBound;
    private boolean loadSeismicAcceleration;
    private QsCalculationMethod qsCalculationMethod;
    private IntervalDivisionAlgorithm intervalDivisionAlgorithm;
    private boolean earthPressureCohesion;
    private boolean verticalSlopeInclinated;
    /**
     * these two elements stay the same objects for the whole life of the project; exportToXML
     * detaches them from any earlier parent before attaching them to the element it builds.
     */
    private final SmartElement userXMLContent;
    private final SmartElement history;

    /** calcul results container */
    private ResultContainer resultContainer;

    /**
     * Instantiates a standard project.
     *
     * @throws UnavailableResultContainerException if result container is not available
     */
    public StandardProject() throws UnavailableResultContainerException {
        // entry point for a brand new project: fresh serial, no file yet, the current time as
        // creation date, and empty user content and history. Passing newFile as true is what
        // allows the null file.
        this(SerialGenerator.generateSerial(),null,new Date(),new DefaultSmartElement("userXMLContent"),new DefaultSmartElement("history"),true);
    }

    /**
     * Instantiates a standard project.
     *
     * @param serial project serial
     * @param file project file
     * @param creationDate project creation date
     * @param userXMLContent user-spaced objects
     * @param history history (to preserve project modification history)
     * @throws UnavailableResultContainerException if result container is not available
     * @throws IllegalArgumentException if file is null
     */
    private StandardProject(String serial, File file, Date creationDate, SmartElement userXMLContent, SmartElement history) throws UnavailableResultContainerException {
        // used by the importer; newFile is false here, so a null file is rejected with an
        // IllegalArgumentException.
        this(serial,file,creationDate,userXMLContent,history,false);
    }

    /**
     * Instantiates a standard project.
     *
     * @param serial project serial
     * @param file project file
     * @param creationDate project creation date
     * @param userXMLContent user-spaced objects
     * @param history history (to preserve project modification history)
     * @param newFile new file
     * @throws UnavailableResultContainerException if result container is not available
     * @throws IllegalArgumentException if file is null
     */
    private StandardProject(String serial, File file, Date creationDate, SmartElement userXMLContent, SmartElement history, boolean newFile) throws UnavailableResultContainerException {

        // assign the unique serial
        this.serial = serial;

        // assign the file
        if (file==null&&!newFile) throw new IllegalArgumentException("File must be not null");
        this.file = file;

        // set stability calculation type
        stabilityCalculationType = StabilityCalculationType.SLOPE_CALCULATION;

        // initialize the different lists
        points = new SmartList<>();
        segments = new SmartList<>();
        polygons = new SmartList<>();
        safetyFactorSets = new SmartList<>();
        soilLayers = new SmartList<>();
        walls = new SmartList<>();
        loads = new SmartList<>();
        reinforcements = new SmartList<>();
        stages = new SmartList<>();

        // by default business number is empty
        businessNumber = "";

        // by default calculation title is empty
        calculationTitle = "";

        // by default location is empty
        location = "";

        // preset user comments as empty
        userComments = "";

        // define default world bounds
        xMin = 0.0;
        xMax = 50;

        // by default unit system is kN
        unitSystem = UnitSystem.KN;

        // by default water volumic weight is 10
        waterVolumicWeight = 10.0;

        // by default, calculation method is Bishop, and tgalpha exponent is 1
        defaultCalculationMethod = CalculationMethod.BISHOP;
        defaultTgAlphaExponent = TgAlphaExponent.EXPONENT_1;
        defaultSafetyFactorSet = null;

        // preset background as null
        background = null;

        // preset current stage as null
        currentStage = null;

        // preset paint mode as colors mode
        paintMode = PaintMode.COLORS;

        // by default, the grid is visible
        gridEnabled = true;
        gridAutoSize = false;
        gridSize = 0.5;

        // by default, the rules are visible
        rulesEnabled = true;

        // by default, snap to grid is enabled
        snapToGrid = true;

        // by default, snap to geometry is enabled
        snapToGeometry = true;

        // preset the default snap to grid step as 5
        snapToGridStep = 5;
        snapToGeometryStep = 5;

        // preset the next serial as 0
        nextSerial = 0;

        // by default, the state of modification is unmodified
        modified = false;
        modificationCounter = 0;

        // init the list of comments
        comments = new SmartList<>();

        // init the map of affected soil layers
        affectedSoilLayers = new HashMap<>();

        // for each already existing polygon, add to the map
        for (Polygon polygon: polygons) {
            affectedSoilLayers.put(polygon,null);
        }

        // save creation date
        this.creationDate = creationDate;

        // this project is not an example file by default
        exampleFile = false;

        // show point names by default
        showPointNames = true;

        // show segment names by default
        showSegmentNames = true;

        // do not show polygon names by default
        showPolygonNames = false;

        // show load names by default
        showLoadNames = true;

        // show reinforcement names by default
        showReinforcementNames = true;

        // preset null Eurocode modes
        eurocodeNailSteelType = null;
        eurocodeNailFY = 0;
        eurocodeNailFR = 0;
        eurocodeNailS0 = 0.0;
        eurocodeNailP0 = 0.0;
        eurocodeNailCorrosivity = null;
        eurocodeNailT = 0;
        eurocodeNailAS = 0.0;
        eurocodeNailAG = 0.0;
        eurocodeNailBendingEffectEnabled = false;
        eurocodeAnchorType = null;
        eurocodeAnchorFY = 0;
        eurocodeAnchorFU = 0;
        eurocodeAnchorFP = 0;
        eurocodeAnchorAG = 0.0;
        eurocodeAnchorAS = 0.0;

        // get default scale choice option from config
        defaultScaleChoiceType = Config.getConfig().getScaleChoiceType();
        // the scale defaults are read from the global configuration at construction time, so
        // Config must be usable before any project is created.
        defaultSelectedKutchScales = new SmartList<>(Config.getConfig().getSelectedKutchScales());
        defaultManualScale = Config.getConfig().getManualScale();

        // preset load pixel length equal to 100
        distributedLoadPixelLength = 100;
        linearLoadPixelLength = 100;

        // by default, use new calculation kernel
        useNewKernel = true;

        // by default, preset spimpr as 2 and ncmax as 10
        spimpr = 2;
        ncmax = 10;

        // by default, preset nexter as 1
        nexter = 1;

        // by default, subdivision step is 0.1 m
        nailSubdivisionStep = 0.1;
        stripSubdivisionStep = 0.1;

        // by default security coefficient tolerance is 0.01
        securityCoefficientTolerance = 0.01;

        // by default, the TALYD maximal number of iterations is 30
        talydMaximalIterationCount = 30;

        // by default discretization is 100
        discretization = 100;

        // by default, internal stability coefficient lower bound is 0.95 and upper bound is 1.05
        internalStabilitySecurityCoefficientLowerBound = 0.95;
        internalStabilitySecurityCoefficientUpperBound = 1.05;

        // by default, load seismic acceleration is false
        loadSeismicAcceleration = false;

        // by default, QS calculation mode is historical automatically calculated formula
        qsCalculationMethod = QsCalculationMethod.HISTORICAL_FORMULA;

        // by default, interval division algorithm is Simon
        intervalDivisionAlgorithm = IntervalDivisionAlgorithm.SIMON_ALGORITHM;

        // for earth pressure calculation, cohesion must be taken into account by default
        earthPressureCohesion = true;

        // for earth pressure calculation, vertical slope is not inclinated by default
        verticalSlopeInclinated = false;

        // assign the user-spaced content
        this.userXMLContent = userXMLContent;

        // assign history
        this.history = history;

        // preset result container as null
        resultContainer = null;

        // try to attach result container file if it exists
        if (file!=null) {
            // the result file sits next to the project file: for "/work/dam.t6p" it is
            // "/work/dam.t6r". The last four characters are dropped whatever they are, so the
            // project file is expected to end in ".t6p".
            String absolutePath = file.getAbsolutePath();
            File resultContainerFile = new File(absolutePath.substring(0, absolutePath.length()-".t6p".length()) + ".t6r");
            if (resultContainerFile.exists()) {
                try {
                    // an existing result file is attached at once; when there is none,
                    // resultContainer stays null until getResultContainer creates one.
                    resultContainer = new ResultContainer(resultContainerFile);
                }
                // in case of corrupted result container exception, a UnavailableResultContainerException must be rethrown
                catch (IOException e) {
                    // only the unavailable-container case aborts construction. Any other
                    // IOException is swallowed and leaves resultContainer null, so
                    // getResultContainer tries to open the same file again on first use.
                    if (e instanceof UnavailableResultContainerException) {
                        throw (UnavailableResultContainerException)e;
                    }
                }
            }
        }

    }

    @Override
    public boolean isNull() {
        return false;
    }

    @Override
    public boolean isWallFlattened() {
        return false;
    }

    @Override
    public Project getProject() {
        return this;
    }

    @Override
    public String getSerial() {
        return serial;
    }

    @Override
    public File getFile() {
        return file;
    }

    /**
     * rules: null is rejected; the container tied to the current path is closed; a .t6r already
     * lying beside the new path is deleted; if that deletion fails, an IOException is thrown
     * before the path is changed.
     */
    @Override
    public void setFile(File file) throws IOException {

        // disallow null value
        if (file==null) throw new IllegalArgumentException("File must be not null");

        // if the file is already set and a result container is attached to this file
        if (this.file!=null&&resultContainerExists()) {

            // attempt to close the result container
            try {
                // a failure to close is only logged, so changing the file does not stop here.
                getResultContainer().close();
            }
            catch (IOException e) {
                Common.getLogger().warn("Unable to close result container");
            }

        }

        // just as the file will be changed, the old result container file becomes potentially obsolete
        // thus we must attempt to destroy it
        String absolutePath = file.getAbsolutePath();
        // this path is built from the new file, not from the current one, so it is the result file
        // beside the destination that gets removed.
        File potentialResultContainerFile = new File(absolutePath.substring(0, absolutePath.length()-".t6p".length()) + ".t6r");
        if (potentialResultContainerFile.exists()) {
            if (!potentialResultContainerFile.delete()) {
                throw new IOException("Unable to delete the .t6r file");
            }
        }

        // attach the file, set as modified and detach the result container
        if (this.file==null||!this.file.equals(file)) {
            // flagged with this project as the source, so setAsModified runs the result clearing
            // pass over every stage. This only happens when the path actually differs.
            setAsModified(this,null);
        }
        this.file = file;
        // dropped after the change; the next getResultContainer call opens or creates the result
        // file beside the new path.
        resultContainer = null;

    }

    @Override
    public File getWorkingDirectory() {
        return ProjectUtils.getHistoricalWorkingDirectory(file);
    }

    @Override
    public StabilityCalculationType getStabilityCalculationType() {
        return stabilityCalculationType;
    }

    @Override
    public void setStabilityCalculationType(StabilityCalculationType stabilityCalculationType) {

        // disallow empty stability calculation type
        if (stabilityCalculationType==null) throw new IllegalArgumentException("Stability calculation type must be not null");

        // assign the stability calculation type
        if (this.stabilityCalculationType!=stabilityCalculationType) {
            setAsModified(this,null);
        }
        this.stabilityCalculationType = stabilityCalculationType;

    }

    @Override
    public Point getPoint(int index) {
        return points.get(index);
    }

    @Override
    public Sequence<Point> getPoints() {
        return points.cloneSequence();
    }

    @Override
    public Sequence<Point> getPointsAsOriginalList() {
        // returns the live list: changes made through it skip the null checks and setAsModified.
        return points;
    }

    @Override
    public int getPointCount() {
        return points.size();
    }

    @Override
    public void addPoint(Point point) {
        addPoint(point,points.size());
    }

    @Override
    public void addPoint(Point point, int index) {
        if (point==null) throw new IllegalArgumentException("Point must be not null");
        points.add(index,point);
        setAsModified(this,null);
    }

    @Override
    public void removePoint(int index) {
        // the flag is raised after every removal by index, with no comparison.
        points.remove(index);
        setAsModified(this, null);
    }

    @Override
    public void removePoint(Point point) {
        if (point==null) throw new IllegalArgumentException("Point must be not null");
        for (int i=0;i<points.size();i++) {
            // points are matched by name, not by identity, and only the first point with that name
            // is removed; when no name matches, nothing is flagged.
            if (points.get(i).getName().equals(point.getName())) {
                points.remove(i);
                setAsModified(this,null);
                break;
            }
        }

    }

    @Override
    public void removePoints() {
        // the flag is raised only when there was something to clear.
        if (!points.isEmpty()) setAsModified(this,null);
        this.points.clear();
    }

    @Override
    public Segment getSegment(int index) {
        return segments.get(index);
    }

    @Override
    public Sequence<Segment> getSegments() {
        return segments.cloneSequence();
    }

    @Override
    public Sequence<Segment> getSegmentsAsOriginalList() {
        return segments;
    }

    @Override
    public int getSegmentCount() {
        return segments.size();
    }

    @Override
    public void addSegment(Segment segment) {
        addSegment(segment,segments.size());
    }

    @Override
    public void addSegment(Segment segment, int index) {
        if (segment==null) throw new IllegalArgumentException("Segment must be not null");
        segments.add(index,segment);
        setAsModified(this,null);
    }

    @Override
    public void removeSegment(int index) {
        segments.remove(index);
        setAsModified(this, null);
    }

    @Override
    public void removeSegment(Segment segment) {
        if (segment==null) throw new IllegalArgumentException("Segment must be not null");
        for (int i=0;i<segments.size();i++) {
            if (segments.get(i).getName().equals(segment.getName())) {
                segments.remove(i);
                setAsModified(this,null);
                break;
            }
        }
    }

    @Override
    public void removeSegments() {
        if (!segments.isEmpty()) setAsModified(this,null);
        this.segments.clear();
    }

    @Override
    public Polygon getPolygon(int index) {
        return polygons.get(index);
    }

    @Override
    public Sequence<Polygon> getPolygons() {
        return polygons.cloneSequence();
    }

    @Override
    public Sequence<? extends ReadOnlyPolygon> getPolygonsAsOriginalList() {
        return polygons;
    }

    @Override
    public int getPolygonCount() {
        return polygons.size();
    }

    @Override
    public void addPolygon(Polygon polygon) {
        // no entry is added to affectedSoilLayers here; synchronizePolygons creates it.
        polygons.add(polygon);
        setAsModified(this,null);
    }

    @Override
    public void addPolygons(Sequence<Polygon> polygons) {
        // the whole sequence is appended first; the flag is raised only when it was not empty.
        this.polygons.addAll(polygons);
        if (!polygons.isEmpty()) setAsModified(this,null);
    }

    @Override
    public void removePolygon(ReadOnlyPolygon polygon) {
        // only mutable Polygon instances can be in the list, so any other ReadOnlyPolygon is
        // ignored without a flag. The affectedSoilLayers entry is not removed here.
        if (polygon instanceof Polygon) {
            if (polygons.remove((Polygon)polygon)) {
                setAsModified(this,null);
            }
        }
    }

    @Override
    public SafetyFactorSet getSafetyFactorSet(int index) {
        return safetyFactorSets.get(index);
    }

    @Override
    public Sequence<SafetyFactorSet> getSafetyFactorSets() {
        return safetyFactorSets.cloneSequence();
    }

    @Override
    public int getSafetyFactorSetCount() {
        return safetyFactorSets.size();
    }

    @Override
    public void addSafetyFactorSet(SafetyFactorSet safetyFactorSet) {
        addSafetyFactorSet(safetyFactorSet,safetyFactorSets.size());
    }

    @Override
    public void addSafetyFactorSet(SafetyFactorSet safetyFactorSet, int index) {
        if (safetyFactorSet==null) throw new IllegalArgumentException("Safety factor set must be not null");
        safetyFactorSets.add(index,safetyFactorSet);
        // a null source only flags the project and bumps the counter; no computed result is
        // cleared. Every setter and list operation below that passes null behaves the same way.
        setAsModified(null,null);
    }

    @Override
    public void removeSafetyFactorSet(int index) {
        safetyFactorSets.remove(index);
        setAsModified(this,null);
    }

    @Override
    public void removeSafetyFactorSet(SafetyFactorSet safetyFactorSet) {
        if (safetyFactorSet==null) throw new IllegalArgumentException("Safety factor set must be not null");
        if (safetyFactorSets.remove(safetyFactorSet)) {
            setAsModified(this,null);
        }
    }

    @Override
    public void removeSafetyFactorSets() {
        if (!safetyFactorSets.isEmpty()) setAsModified(this,null);
        this.safetyFactorSets.clear();
    }

    @Override
    public SoilLayer getSoilLayer(int index) {
        return soilLayers.get(index);
    }

    @Override
    public Sequence<SoilLayer> getSoilLayers() {
        return soilLayers.cloneSequence();
    }

    @Override
    public int getSoilLayerCount() {
        return soilLayers.size();
    }

    @Override
    public void addSoilLayer(SoilLayer soilLayer) {
        addSoilLayer(soilLayer,soilLayers.size());
    }

    @Override
    public void addSoilLayer(SoilLayer soilLayer, int index) {
        if (soilLayer==null) throw new IllegalArgumentException("Soil layer must be not null");
        soilLayers.add(index,soilLayer);
        setAsModified(null,null);
    }

    @Override
    public void removeSoilLayer(int index) {
        soilLayers.remove(index);
        setAsModified(this, null);
    }

    @Override
    public void removeSoilLayer(SoilLayer soilLayer) {
        if (soilLayer==null) throw new IllegalArgumentException("Soil layer must be not null");
        if (soilLayers.remove(soilLayer)) {
            setAsModified(this,null);
        }
    }

    @Override
    public void removeSoilLayers() {
        if (!soilLayers.isEmpty()) setAsModified(this,null);
        this.soilLayers.clear();
    }

    @Override
    public Wall getWall(int index) {
        return walls.get(index);
    }

    @Override
    public Sequence<Wall> getWalls() {
        return walls.cloneSequence();
    }

    @Override
    public Sequence<? extends ReadOnlyWall> getWallsAsOriginalList() {
        return walls;
    }

    @Override
    public int getWallCount() {
        return walls.size();
    }

    @Override
    public void addWall(Wall wall) {
        addWall(wall,walls.size());
    }

    @Override
    public void addWall(Wall wall, int index) {
        if (wall==null) throw new IllegalArgumentException("Wall must be not null");
        walls.add(index,wall);
        setAsModified(this,null);
    }

    @Override
    public void removeWall(int index) {
        walls.remove(index);
        setAsModified(this, null);
    }

    @Override
    public void removeWall(Wall wall) {
        if (wall==null) throw new IllegalArgumentException("Wall must be not null");
        if (walls.remove(wall)) {
            setAsModified(this,null);
        }
    }

    @Override
    public void removeWalls() {
        if (!walls.isEmpty()) setAsModified(this,null);
        this.walls.clear();
    }

    @Override
    public Load getLoad(int index) {
        return loads.get(index);
    }

    @Override
    public Sequence<Load> getLoads() {
        return loads.cloneSequence();
    }

    @Override
    public Sequence<? extends ReadOnlyLoad> getLoadsAsOriginalList() {
        return loads;
    }

    @Override
    public <L extends ReadOnlyLoad> Sequence<L> getLoads(Class<L> c) {
        // a new list is built on each call; adding to it or removing from it leaves the project
        // untouched.
        List2<L> list = new SmartList<>();
        for (Load load: loads) {
            if (c.isInstance(load)) {
                list.add(c.cast(load));
            }
        }
        return list;
    }

    @Override
    public int getLoadCount() {
        return loads.size();
    }

    @Override
    public int getLoadCount(Class<? extends ReadOnlyLoad> c) {
        int result = 0;
        for (Load load: loads) {
            if (c.isInstance(load)) {
                result++;
            }
        }
        return result;
    }

    @Override
    public Sequence<CompiledLoad> getCompiledLoads() {
        // flattens one level: compiled loads are taken as they are, compound loads contribute each
        // of their compiled members, and any other load is skipped. Example: loads [C1, K{C2, C3}]
        // give [C1, C2, C3].
        List2<CompiledLoad> compiledLoads = new SmartList<>();
        for (Load load: loads) {
            if (load instanceof CompiledLoad) {
                compiledLoads.add((CompiledLoad)load);
            }
            else if (load instanceof CompoundLoad) {
                for (CompiledLoad compiledLoad: (CompoundLoad<CompiledLoad>)load) {
                    compiledLoads.add(compiledLoad);
                }
            }
        }
        return compiledLoads;
    }

    @Override
    public <L extends CompiledLoad> Sequence<L> getCompiledLoads(Class<L> c) {
        List2<L> compiledLoads = new SmartList<>();
        for (Load load: loads) {
            // a top-level load matching c is taken whole; only compound loads that do not match c
            // themselves are opened up.
            if (c.isInstance(load)) {
                compiledLoads.add(c.cast(load));
            }
            else if (load instanceof CompoundLoad) {
                for (CompiledLoad compiledLoad: (CompoundLoad<CompiledLoad>)load) {
                    if (c.isInstance(compiledLoad)) {
                        compiledLoads.add(c.cast(compiledLoad));
                    }
                }
            }
        }
        return compiledLoads;
    }

    @Override
    public int getCompiledLoadCount() {
        int result = 0;
        for (Load load: loads) {
            if (load instanceof CompiledLoad) {
                result++;
            }
            else if (load instanceof CompoundLoad) {
                // must stay consistent with getCompiledLoads: one per compiled load plus the
                // member count of each compound load, which gives 3 in the example above.
                result += ((CompoundLoad)load).getLoadCount();
            }
        }
        return result;
    }

    @Override
    public int getCompiledLoadCount(Class<? extends CompiledLoad> c) {
        int result = 0;
        for (Load load: loads) {
            if (c.isInstance(load)) {
                result++;
            }
            else if (load instanceof CompoundLoad) {
                for (CompiledLoad compiledLoad: (CompoundLoad<CompiledLoad>)load) {
                    if (c.isInstance(compiledLoad)) {
                        result++;
                    }
                }
            }
        }
        return result;
    }

    @Override
    public void addLoad(Load load) {
        addLoad(load,loads.size());
    }

    @Override
    public void addLoad(Load load, int index) {
        if (load==null) throw new IllegalArgumentException("Load must be not null");
        loads.add(index,load);
        setAsModified(this,null);
    }

    @Override
    public void removeLoad(int index) {
        loads.remove(index);
        setAsModified(this, null);
    }

    @Override
    public void removeLoad(Load load) {
        if (load==null) throw new IllegalArgumentException("Load must be not null");
        if (loads.remove(load)) {
            setAsModified(this,null);
        }
    }

    @Override
    public void removeLoads() {
        if (!loads.isEmpty()) setAsModified(this,null);
        this.loads.clear();
    }

    @Override
    public void removeLoads(Class<? extends Load> c) {
        boolean locallyModified = false;
        // the loop runs over a separate filtered array, so removing from loads does not disturb
        // the iteration; the flag is raised once at the end and only if something was removed.
        for (Load load: (Load[]) Tools.filterSubtype(loads,c)) {
            locallyModified |= loads.remove(load);
        }
        if (locallyModified) setAsModified(this,null);
    }

    @Override
    public Reinforcement getReinforcement(int index) {
        return reinforcements.get(index);
    }

    @Override
    public Sequence<Reinforcement> getReinforcements() {
        return reinforcements.cloneSequence();
    }

    @Override
    public Sequence<? extends ReadOnlyReinforcement> getReinforcementsAsOriginalList() {
        return reinforcements;
    }

    @Override
    public <R extends ReadOnlyReinforcement> Sequence<R> getReinforcements(Class<R> c) {
        List2<R> list = new SmartList<>();
        for (Reinforcement reinforcement: reinforcements) {
            if (c.isInstance(reinforcement)) {
                list.add(c.cast(reinforcement));
            }
        }
        return list;
    }

    @Override
    public int getReinforcementCount() {
        return reinforcements.size();
    }

    @Override
    public int getReinforcementCount(Class<? extends ReadOnlyReinforcement> c) {
        int result = 0;
        for (Reinforcement reinforcement: reinforcements) {
            if (c.isInstance(reinforcement)) {
                result++;
            }
        }
        return result;
    }

    @Override
    public Sequence<CompiledReinforcement> getCompiledReinforcements() {
        List2<CompiledReinforcement> compiledReinforcements = new SmartList<>();
        for (Reinforcement reinforcement: reinforcements) {
            if (reinforcement instanceof CompiledReinforcement) {
                compiledReinforcements.add((CompiledReinforcement)reinforcement);
            }
            else if (reinforcement instanceof CompoundReinforcement) {
                for (CompiledReinforcement compiledReinforcement: (CompoundReinforcement<CompiledReinforcement>)reinforcement) {
                    compiledReinforcements.add(compiledReinforcement);
                }
            }
        }
        return compiledReinforcements;
    }

    @Override
    public <R extends CompiledReinforcement> Sequence<R> getCompiledReinforcements(Class<R> c) {
        List2<R> compiledReinforcements = new SmartList<>();
        for (Reinforcement reinforcement: reinforcements) {
            if (c.isInstance(reinforcement)) {
                compiledReinforcements.add(c.cast(reinforcement));
            }
            else if (reinforcement instanceof CompoundReinforcement) {
                for (CompiledReinforcement compiledReinforcement: (CompoundReinforcement<CompiledReinforcement>) reinforcement) {
                    if (c.isInstance(compiledReinforcement)) {
                        compiledReinforcements.add(c.cast(compiledReinforcement));
                    }
                }
            }
        }
        return compiledReinforcements;
    }

    @Override
    public int getCompiledReinforcementCount() {
        int result = 0;
        for (Reinforcement reinforcement: reinforcements) {
            if (reinforcement instanceof CompiledReinforcement) {
                result++;
            }
            else if (reinforcement instanceof CompoundReinforcement) {
                // must stay consistent with getCompiledReinforcements: one per compiled
                // reinforcement plus the member count of each compound reinforcement.
                result += ((CompoundReinforcement)reinforcement).getReinforcementCount();
            }
        }
        return result;
    }

    @Override
    public int getCompiledReinforcementCount(Class<? extends CompiledReinforcement> c) {
        int result = 0;
        for (Reinforcement reinforcement: reinforcements) {
            if (c.isInstance(reinforcement)) {
                result++;
            }
            else if (reinforcement instanceof CompoundReinforcement) {
                for (CompiledReinforcement compiledReinforcement: (CompoundReinforcement<CompiledReinforcement>) reinforcement) {
                    if (c.isInstance(compiledReinforcement)) {
                        result++;
                    }
                }
            }
        }
        return result;
    }

    @Override
    public void addReinforcement(Reinforcement reinforcement) {
        addReinforcement(reinforcement,reinforcements.size());
    }

    @Override
    public void addReinforcement(Reinforcement reinforcement, int index) {
        if (reinforcement==null) throw new IllegalArgumentException("Reinforcement must be not null");
        reinforcements.add(index,reinforcement);
        setAsModified(this,null);
    }

    @Override
    public void removeReinforcement(int index) {
        reinforcements.remove(index);
        setAsModified(this, null);
    }

    @Override
    public void removeReinforcement(Reinforcement reinforcement) {
        if (reinforcement==null) throw new IllegalArgumentException("Reinforcement must be not null");
        if (reinforcements.remove(reinforcement)) {
            setAsModified(this,null);
        }
    }

    @Override
    public void removeReinforcements() {
        if (!reinforcements.isEmpty()) setAsModified(this,null);
        this.reinforcements.clear();
    }

    @Override
    public void removeReinforcements(Class<? extends Reinforcement> c) {
        boolean locallyModified = false;
        // the loop runs over a separate filtered array, so removing from reinforcements does not
        // disturb the iteration; the flag is raised once, after the loop.
        for (Reinforcement reinforcement: (Reinforcement[]) Tools.filterSubtype(reinforcements,c)) {
            locallyModified |= reinforcements.remove(reinforcement);
        }
        if (locallyModified) setAsModified(this,null);
    }

    @Override
    public Stage getStage(int index) {
        return stages.get(index);
    }

    @Override
    public Sequence<Stage> getStages() {
        return stages.cloneSequence();
    }

    @Override
    public int getStageCount() {
        return stages.size();
    }

    @Override
    public void addStage(Stage stage) {
        addStage(stage,stages.size());
    }

    @Override
    public void addStage(Stage stage, int index) {
        if (stage==null) throw new IllegalArgumentException("Stage must be not null");
        stages.add(index, stage);
        // stage changes pass a null source, so they never trigger result clearing from here.
        setAsModified(null,null);
    }

    @Override
    public void switchStages(Stage stage1, Stage stage2) {
        if (stage1==null) throw new IllegalArgumentException("Stage 1 must be not null");
        if (stage2==null) throw new IllegalArgumentException("Stage 2 must be not null");
        // both stages must belong to this project and sit next to each other in the list.
        if (!stages.contains(stage1)) throw new IllegalArgumentException("Stage 1 is not contained by this project");
        if (!stages.contains(stage2)) throw new IllegalArgumentException("Stage 2 is not contained by this project");
        int stage1Index = stages.indexOf(stage1);
        int stage2Index = stages.indexOf(stage2);
        if (stage1Index+1!=stage2Index&&stage1Index!=stage2Index+1) throw new IllegalArgumentException("Stage 1 and stage 2 are not contiguous");
        // the second stage is taken out and reinserted at the first stage's index. With [A, B, C],
        // switching B with C removes C and puts it back at index 1, which gives [A, C, B].
        stages.add(stage1Index,stages.remove(stage2Index));
        setAsModified(null,null);
    }

    @Override
    public void removeStage(int index) {
        stages.remove(index);
        setAsModified(null, null);
    }

    @Override
    public void removeStage(Stage stage) {
        if (stage==null) throw new IllegalArgumentException("Stage must be not null");
        if (stages.remove(stage)) {
            setAsModified(null,null);
        }
    }

    @Override
    public void removeStages() {
        if (!stages.isEmpty()) setAsModified(null,null);
        this.stages.clear();
    }

    @Override
    public String getBusinessNumber() {
        return businessNumber;
    }

    @Override
    public void setBusinessNumber(String businessNumber) {

        // disallow empty business number value
        if (businessNumber==null) throw new IllegalArgumentException("Business number must be not null");

        // assign the business number
        if (!this.businessNumber.equals(businessNumber)) {
            setAsModified(null,null);
        }
        this.businessNumber = businessNumber;

    }

    @Override
    public String getCalculationTitle() {
        return calculationTitle;
    }

    @Override
    public void setCalculationTitle(String calculationTitle) {

        // disallow empty calculation title value
        if (calculationTitle==null) throw new IllegalArgumentException("Calculation title must be not null");

        // assign the calculation title
        if (!this.calculationTitle.equals(calculationTitle)) {
            setAsModified(null,null);
        }
        this.calculationTitle = calculationTitle;

    }

    @Override
    public String getLocation() {
        return location;
    }

    @Override
    public void setLocation(String location) {

        // disallow empty location value
        if (location==null) throw new IllegalArgumentException("Location must be not null");

        // assign the location
        if (!this.location.equals(location)) {
            setAsModified(null,null);
        }
        this.location = location;

    }

    @Override
    public String getUserComments() {
        return userComments;
    }

    @Override
    public void setUserComments(String userComments) {

        // disallow empty user comment value
        if (userComments==null) throw new IllegalArgumentException("User comments must be not null");

        // assign the user comments
        if (!this.userComments.equals(userComments)) {
            setAsModified(null,null);
        }
        this.userComments = userComments;

    }

    @Override
    public double getXMin() {
        return xMin;
    }

    @Override
    public void setXMin(double xMin) {
        // no ordering against xMax is enforced here. World bounds pass this project as source,
        // which runs result clearing; the display settings further down pass null and only flag
        // the project.
        if (this.xMin!=xMin) {
            setAsModified(this,null);
        }
        this.xMin = xMin;
    }

    @Override
    public double getXMax() {
        return xMax;
    }

    @Override
    public void setXMax(double xMax) {
        if (this.xMax!=xMax) {
            setAsModified(this,null);
        }
        this.xMax = xMax;
    }

    @Override
    public UnitSystem getUnitSystem() {
        return unitSystem;
    }

    @Override
    public void setUnitSystem(UnitSystem unitSystem) {

        // disallow empty unit system
        if (unitSystem==null) throw new IllegalArgumentException("Unit system must be not null");

        // assign the unit system
        if (this.unitSystem!=unitSystem) {
            setAsModified(this,null);
        }
        this.unitSystem = unitSystem;

    }

    @Override
    public double getWaterVolumicWeight() {
        return waterVolumicWeight;
    }

    @Override
    public void setWaterVolumicWeight(double waterVolumicWeight) {
        if (this.waterVolumicWeight!=waterVolumicWeight) {
            setAsModified(this,null);
        }
        this.waterVolumicWeight = waterVolumicWeight;
    }

    @Override
    public CalculationMethod getDefaultCalculationMethod() {
        return defaultCalculationMethod;
    }

    @Override
    public void setDefaultCalculationMethod(CalculationMethod defaultCalculationMethod) {

        // disallow empty default calculation method
        if (defaultCalculationMethod==null) throw new IllegalArgumentException("Default calculation method must be not null");

        // assign the default calculation method
        if (this.defaultCalculationMethod!=defaultCalculationMethod) {
            setAsModified(null,null);
        }
        this.defaultCalculationMethod = defaultCalculationMethod;

    }

    @Override
    public TgAlphaExponent getDefaultTgAlphaExponent() {
        return defaultTgAlphaExponent;
    }

    @Override
    public void setDefaultTgAlphaExponent(TgAlphaExponent defaultTgAlphaExponent) {

        // disallow empty default tgalpha exponent
        if (defaultTgAlphaExponent==null) throw new IllegalArgumentException("Default tgalpha exponent must be not null");

        // assign the default tgalpha exponent
        if (this.defaultTgAlphaExponent!=defaultTgAlphaExponent) {
            setAsModified(null,null);
        }
        this.defaultTgAlphaExponent = defaultTgAlphaExponent;

    }

    @Override
    public SafetyFactorSet getDefaultSafetyFactorSet() {
        return defaultSafetyFactorSet;
    }

    @Override
    public void setDefaultSafetyFactorSet(SafetyFactorSet defaultSafetyFactorSet) {

        // assign the default safety factor set
        if (this.defaultSafetyFactorSet!=defaultSafetyFactorSet) {
            // compared by reference. Null is accepted and means that no default set is chosen; the
            // importer likewise leaves it null for a negative index.
            setAsModified(null,null);
        }
        this.defaultSafetyFactorSet = defaultSafetyFactorSet;

    }

    @Override
    public Background getBackground() {
        return background;
    }

    @Override
    public void setBackground(Background background) {
        // compared by reference only.
        if (this.background!=background) {
            setAsModified(null,null);
        }
        this.background = background;
    }

    @Override
    public Stage getCurrentStage() {
        return currentStage;
    }

    @Override
    public void setCurrentStage(Stage currentStage) {
        // do not set this project as modified as current stage is an ephemeral information
        this.currentStage = currentStage;
    }

    @Override
    public PaintMode getPaintMode() {
        return paintMode;
    }

    @Override
    public void setPaintMode(PaintMode paintMode) {

        // disallow empty paint mode
        if (paintMode==null) throw new IllegalArgumentException("Paint mode must be not null");

        // set the paint mode
        if (this.paintMode!=paintMode) {
            setAsModified(null,null);
        }
        this.paintMode = paintMode;

    }

    @Override
    public boolean isGridEnabled() {
        return gridEnabled;
    }

    @Override
    public void setGridEnabled(boolean gridEnabled) {
        if (this.gridEnabled!=gridEnabled) {
            setAsModified(null,null);
        }
        this.gridEnabled = gridEnabled;
    }

    @Override
    public boolean isGridAutoSize() {
        return gridAutoSize;
    }

    @Override
    public void setGridAutoSize(boolean gridAutoSize) {
        if (this.gridAutoSize!=gridAutoSize) {
            setAsModified(null,null);
        }
        this.gridAutoSize = gridAutoSize;
    }

    @Override
    public double getGridSize() {
        return gridSize;
    }

    @Override
    public void setGridSize(double gridSize) {
        if (this.gridSize!=gridSize) {
            setAsModified(null,null);
        }
        this.gridSize = gridSize;
    }

    @Override
    public boolean isRulesEnabled() {
        return rulesEnabled;
    }

    @Override
    public void setRulesEnabled(boolean rulesEnabled) {
        if (this.rulesEnabled!=rulesEnabled) {
            setAsModified(null,null);
        }
        this.rulesEnabled = rulesEnabled;
    }

    @Override
    public boolean isSnapToGrid() {
        return snapToGrid;
    }

    @Override
    public void setSnapToGrid(boolean snapToGrid) {
        if (this.snapToGrid!=snapToGrid) {
            setAsModified(null,null);
        }
        this.snapToGrid = snapToGrid;
    }

    @Override
    public boolean isSnapToGeometry() {
        return snapToGeometry;
    }

    @Override
    public void setSnapToGeometry(boolean snapToGeometry) {
        if (this.snapToGeometry!=snapToGeometry) {
            setAsModified(null,null);
        }
        this.snapToGeometry = snapToGeometry;
    }

    @Override
    public int getSnapToGridStep() {
        return snapToGridStep;
    }

    @Override
    public void setSnapToGridStep(int snapToGridStep) {
        if (this.snapToGridStep!=snapToGridStep) {
            setAsModified(null,null);
        }
        this.snapToGridStep = snapToGridStep;
    }

    @Override
    public int getSnapToGeometryStep() {
        return snapToGeometryStep;
    }

    @Override
    public void setSnapToGeometryStep(int snapToGeometryStep) {
        if (this.snapToGeometryStep!=snapToGeometryStep) {
            setAsModified(null,null);
        }
        this.snapToGeometryStep = snapToGeometryStep;
    }

    @Override
    public int generateNextSerial() {
        setAsModified(null,null);
        // post-increment: the current value is returned and then advanced, so a new project hands
        // out 0, 1, 2 and so on. The project is flagged because nextSerial is saved with it.
        return nextSerial++;
    }

    @Override
    public boolean isModified() {
        return modified;
    }

    /**
     * central change hook. Every call marks the project modified and increments
     * modificationCounter. With a null source that is all. With a source, its result conservation
     * policy decides, stage by stage and situation by situation, which computed data is dropped:
     * wizard-computed nail shear values, calculated interstitial pressure meshes, wall
     * combinations, wall earth pressure diagrams and result files.
     */
    @Override
    public void setAsModified(ModificationSource source, Modification modification) {

        // dont process null project
        if (this==ProjectUtils.NULL_PROJECT) return;

        // print modification chain in log file
        try {
            // debug trace only. Index 0 is getStackTrace itself and index 1 is this method, so the
            // walk starts at the caller and stops at the first frame outside the application's own
            // packages.
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            String s = "modified by " + (source==null ? "null" : source.getClass().getSimpleName());
            for (int i=2;i<stackTrace.length;i++) {
                StackTraceElement stackTraceElement = stackTrace[i];
                String className = stackTraceElement.getClassName();
                if (!className.startsWith("evrilio.talren")) {
                    break;
                }
                s += " [" + className.substring(className.lastIndexOf(".")+1) + "." + stackTraceElement.getMethodName() + "(), " + stackTraceElement.getFileName() + ":" + stackTraceElement.getLineNumber() + "]";
            }
            Common.getLogger().debug(s);
        }
        catch (Exception e) {
            // any failure while building the trace falls back to a short message, so logging never
            // prevents the flag below from being set.
            Common.getLogger().debug("modified by " + (source==null ? "null" : source.getClass().getSimpleName()) + " [<unknown trace>]");
        }

        // set project as modified
        modified = true;
        // done before the source check, so every call is counted, including calls with a null
        // source.
        modificationCounter++;

        // if source is null, definitely stop here
        if (source==null) return;

        // flags telling which results were cleared or removed
        boolean shearValuesCleared = false;
        boolean interstitialPressureMeshesCleared = false;
        boolean combinationsCleared = false;
        boolean earthPressureDiagramsCleared = false;
        boolean removed = false;

        // get result conservation policy
        ResultConservationPolicy rcp = source.getResultConservationPolicy();

        // clear obsolete files
        for (Stage stage: getStages()) {

            // clear shear values
            // --> For each nail, attempt to clear obsolete nail shear profile depending on the result of ResultConservationPolicy
            for (CompiledNail compiledNail:getCompiledReinforcements(CompiledNail.class)) {
                // the nail list is rebuilt for every stage; only nails whose shear comes from the
                // wizard are considered, and a stage with no profile for a nail is skipped.
                if (compiledNail.getCalculationRule().isShearCalculatedWithWizard()) {
                    NailShearProfile nailShearProfile = stage.getNailShearProfileForReinforcement(compiledNail.getSignature());
                    if (nailShearProfile!=null&&rcp.shouldShearValuesBeClearedIn(nailShearProfile,modification)) {
                        // each clear call returns whether it removed anything. The flags are OR-ed
                        // together, so each kind is reported once after all stages, however many
                        // stages were affected.
                        shearValuesCleared |= nailShearProfile.clearShearValues();
                    }
                }
            }

            // --> Attempt to clear, depending on the result of ResultConservationPolicy, calculated interstitial pressure mesh
            if (rcp.shouldCalculatedInterstitialPressureMeshBeClearedIn(stage,modification)) {
                interstitialPressureMeshesCleared |= stage.clearCalculatedInterstitialPressureMesh();
            }

            // remove calculation files in each situation of current stage
            for (Situation situation: stage.getSituations()) {

                // --> Attempt to clear, depending on the result of ResultConservationPolicy, combinations
                if (rcp.shouldCombinationsBeClearedIn(situation,modification)) {
                    combinationsCleared |= situation.clearWallCombinations();
                }

                // --> Attempt to clear, depending on the result of ResultConservationPolicy, wall earth pressure diagrams
                if (rcp.shouldWallEarthPressureDiagramsBeClearedIn(situation,modification)) {
                    earthPressureDiagramsCleared |= situation.clearWallEarthPressureDiagrams();
                }

                // attempt to remove calculation files depending on the result of ResultConservationPolicy
                if (rcp.shouldResultFilesBeRemovedFor(situation,modification)) {
                    removed |= situation.removeResultFiles();
                }

            }
        }

        // notify user of done actions
        if (shearValuesCleared) Common.getLogger().info("Des objets ShearValue ont été supprimés");
        if (interstitialPressureMeshesCleared) Common.getLogger().info("Des maillages de pression interstitielle calculés ont été supprimés");
        if (combinationsCleared) Common.getLogger().info("Des combinaisons calculées ont été supprimées");
        if (earthPressureDiagramsCleared) Common.getLogger().info("Des diagrammes de poussée/butée liés au module Mur ont été supprimés");
        // only removed result files reach the user, as a history line in the main window; the
        // other clearings go to the log only. This line needs the main frame to exist.
        if (removed) MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("fichiers_resultats_supprimes"));

    }

    @Override
    public void resetModified() {

        // reset modified field
        modified = false;

    }

    @Override
    public long getModificationCounter() {
        return modificationCounter;
    }

    /*
    Envelope cache key implementation
     */

    @Override
    public EnvelopeCacheKey getEnvelopeCacheKey(boolean substratum, ReadOnlyStage stage) {
        return new StandardProjectKey(substratum,stage);
    }

    /*
    ResultConservationPolicy implementation
     */

    @Override
    public boolean shouldResultFilesBeRemovedFor(Situation situation, Modification modification) {
        // these answers apply when this project itself serves as a policy: every kind of computed
        // data is cleared for any modification.
        return true;
    }

    @Override
    public boolean shouldShearValuesBeClearedIn(NailShearProfile nailShearProfile,Modification modification) {
        return true;
    }

    @Override
    public boolean shouldCalculatedInterstitialPressureMeshBeClearedIn(Stage stage, Modification modification) {
        return true;
    }

    @Override
    public boolean shouldCombinationsBeClearedIn(Situation situation, Modification modification) {
        return true;
    }

    @Override
    public boolean shouldWallEarthPressureDiagramsBeClearedIn(Situation situation, Modification modification) {
        return true;
    }

    @Override
    public ResultConservationPolicy getResultConservationPolicy() {
        // a new policy object on each call; setAsModified asks for it whenever this project is the
        // source.
        return new ProjectPolicy();
    }

    @Override
    public SoilLayer getAffectedSoilLayerForPolygon(ReadOnlyPolygon polygon) {
        return affectedSoilLayers.get(polygon);
    }

    @Override
    public void setAffectedSoilLayerForPolygon(ReadOnlyPolygon polygon, SoilLayer soilLayer) {
        if (polygon==null) throw new IllegalArgumentException("Polygon must be not null");
        // compared by reference; storing null marks the polygon as substratum. A polygon that has
        // no entry yet also reads as null, so giving it null for the first time is not flagged but
        // still creates the entry.
        if (affectedSoilLayers.get(polygon)!=soilLayer) setAsModified(null,null);
        affectedSoilLayers.put(polygon,soilLayer);
    }

    @Override
    public Date getCreationDate() {
        return creationDate;
    }

    @Override
    public boolean isExampleFile() {
        return exampleFile;
    }

    @Override
    public void resetExampleFile() {
        // not flagged as a modification.
        exampleFile = false;
    }

    @Override
    public boolean getShowPointNames() {
        return showPointNames;
    }

    @Override
    public void setShowPointNames(boolean showPointNames) {
        if (this.showPointNames!=showPointNames) {
            setAsModified(null,null);
        }
        this.showPointNames = showPointNames;
    }

    @Override
    public boolean getShowSegmentNames() {
        return showSegmentNames;
    }

    @Override
    public void setShowSegmentNames(boolean showSegmentNames) {
        if (this.showSegmentNames!=showSegmentNames) {
            setAsModified(null,null);
        }
        this.showSegmentNames = showSegmentNames;
    }

    @Override
    public boolean getShowPolygonNames() {
        return showPolygonNames;
    }

    @Override
    public void setShowPolygonNames(boolean showPolygonNames) {
        if (this.showPolygonNames!=showPolygonNames) {
            setAsModified(null,null);
        }
        this.showPolygonNames = showPolygonNames;
    }

    @Override
    public boolean getShowLoadNames() {
        return showLoadNames;
    }

    @Override
    public void setShowLoadNames(boolean showLoadNames) {
        if (this.showLoadNames!=showLoadNames) {
            setAsModified(null,null);
        }
        this.showLoadNames = showLoadNames;
    }

    @Override
    public boolean getShowReinforcementNames() {
        return showReinforcementNames;
    }

    @Override
    public void setShowReinforcementNames(boolean showReinforcementNames) {
        if (this.showReinforcementNames!=showReinforcementNames) {
            setAsModified(null,null);
        }
        this.showReinforcementNames = showReinforcementNames;
    }

    @Override
    public NailSteelType getEurocodeNailSteelType() {
        return eurocodeNailSteelType;
    }

    @Override
    public void setEurocodeNailSteelType(NailSteelType eurocodeNailSteelType) {
        if (this.eurocodeNailSteelType!=eurocodeNailSteelType) {
            setAsModified(null,null);
        }
        this.eurocodeNailSteelType = eurocodeNailSteelType;
    }

    @Override
    public int getEurocodeNailFY() {
        return eurocodeNailFY;
    }

    @Override
    public void setEurocodeNailFY(int eurocodeNailFY) {
        if (this.eurocodeNailFY!=eurocodeNailFY) {
            setAsModified(null,null);
        }
        this.eurocodeNailFY = eurocodeNailFY;
    }

    @Override
    public int getEurocodeNailFR() {
        return eurocodeNailFR;
    }

    @Override
    public void setEurocodeNailFR(int eurocodeNailFR) {
        if (this.eurocodeNailFR!=eurocodeNailFR) {
            setAsModified(null,null);
        }
        this.eurocodeNailFR = eurocodeNailFR;
    }

    @Override
    public double getEurocodeNailS0() {
        return eurocodeNailS0;
    }

    @Override
    public void setEurocodeNailS0(double eurocodeNailS0) {
        if (this.eurocodeNailS0!=eurocodeNailS0) {
            setAsModified(null,null);
        }
        this.eurocodeNailS0 = eurocodeNailS0;
    }

    @Override
    public double getEurocodeNailP0() {
        return eurocodeNailP0;
    }

    @Override
    public void setEurocodeNailP0(double eurocodeNailP0) {
        if (this.eurocodeNailP0!=eurocodeNailP0) {
            setAsModified(null,null);
        }
        this.eurocodeNailP0 = eurocodeNailP0;
    }

    @Override
    public NailCorrosivity getEurocodeNailCorrosivity() {
        return eurocodeNailCorrosivity;
    }

    @Override
    public void setEurocodeNailCorrosivity(NailCorrosivity eurocodeNailCorrosivity) {
        if (this.eurocodeNailCorrosivity!=eurocodeNailCorrosivity) {
            setAsModified(null,null);
        }
        this.eurocodeNailCorrosivity = eurocodeNailCorrosivity;
    }

    @Override
    public int getEurocodeNailT() {
        return eurocodeNailT;
    }

    @Override
    public void setEurocodeNailT(int eurocodeNailT) {
        if (this.eurocodeNailT!=eurocodeNailT) {
            setAsModified(null,null);
        }
        this.eurocodeNailT = eurocodeNailT;
    }

    @Override
    public double getEurocodeNailAS() {
        return eurocodeNailAS;
    }

    @Override
    public void setEurocodeNailAS(double eurocodeNailAS) {
        if (this.eurocodeNailAS!=eurocodeNailAS) {
            setAsModified(null,null);
        }
        this.eurocodeNailAS = eurocodeNailAS;
    }

    @Override
    public double getEurocodeNailAG() {
        return eurocodeNailAG;
    }

    @Override
    public void setEurocodeNailAG(double eurocodeNailAG) {
        if (this.eurocodeNailAG!=eurocodeNailAG) {
            setAsModified(null,null);
        }
        this.eurocodeNailAG = eurocodeNailAG;
    }

    @Override
    public boolean isEurocodeNailBendingEffectEnabled() {
        return eurocodeNailBendingEffectEnabled;
    }

    @Override
    public void setEurocodeNailBendingEffectEnabled(boolean eurocodeNailBendingEffectEnabled) {
        if (this.eurocodeNailBendingEffectEnabled!=eurocodeNailBendingEffectEnabled) {
            setAsModified(null,null);
        }
        this.eurocodeNailBendingEffectEnabled = eurocodeNailBendingEffectEnabled;
    }

    @Override
    public AnchorType getEurocodeAnchorType() {
        return eurocodeAnchorType;
    }

    @Override
    public void setEurocodeAnchorType(AnchorType eurocodeAnchorType) {
        if (this.eurocodeAnchorType!=eurocodeAnchorType) {
            setAsModified(null,null);
        }
        this.eurocodeAnchorType = eurocodeAnchorType;
    }

    @Override
    public int getEurocodeAnchorFY() {
        return eurocodeAnchorFY;
    }

    @Override
    public void setEurocodeAnchorFY(int eurocodeAnchorFY) {
        if (this.eurocodeAnchorFY!=eurocodeAnchorFY) {
            setAsModified(null,null);
        }
        this.eurocodeAnchorFY = eurocodeAnchorFY;
    }

    @Override
    public int getEurocodeAnchorFU() {
        return eurocodeAnchorFU;
    }

    @Override
    public void setEurocodeAnchorFU(int eurocodeAnchorFU) {
        if (this.eurocodeAnchorFU!=eurocodeAnchorFU) {
            setAsModified(null,null);
        }
        this.eurocodeAnchorFU = eurocodeAnchorFU;
    }

    @Override
    public int getEurocodeAnchorFP() {
        return eurocodeAnchorFP;
    }

    @Override
    public void setEurocodeAnchorFP(int eurocodeAnchorFP) {
        if (this.eurocodeAnchorFP!=eurocodeAnchorFP) {
            setAsModified(null,null);
        }
        this.eurocodeAnchorFP = eurocodeAnchorFP;
    }

    @Override
    public double getEurocodeAnchorAG() {
        return eurocodeAnchorAG;
    }

    @Override
    public void setEurocodeAnchorAG(double eurocodeAnchorAG) {
        if (this.eurocodeAnchorAG!=eurocodeAnchorAG) {
            setAsModified(null,null);
        }
        this.eurocodeAnchorAG = eurocodeAnchorAG;
    }

    @Override
    public double getEurocodeAnchorAS() {
        return eurocodeAnchorAS;
    }

    @Override
    public void setEurocodeAnchorAS(double eurocodeAnchorAS) {
        if (this.eurocodeAnchorAS!=eurocodeAnchorAS) {
            setAsModified(null,null);
        }
        this.eurocodeAnchorAS = eurocodeAnchorAS;
    }

    @Override
    public ScaleChoiceType getScaleChoiceType() {
        return this.defaultScaleChoiceType;
    }

    @Override
    public void setScaleChoiceType(ScaleChoiceType scaleChoiceType) {
        if (this.defaultScaleChoiceType!=scaleChoiceType) {
            setAsModified(null,null);
        }
        this.defaultScaleChoiceType = scaleChoiceType;
    }

    @Override
    public Sequence<KutchScale> getSelectedKutchScales() {
        return this.defaultSelectedKutchScales.cloneSequence();
    }

    @Override
    public void setSelectedKutchScales(Sequence<KutchScale> selectedKutchScales) {
        // compared element by element by identity, which suits enum constants; a list of a
        // different length is always a change. The given sequence is stored as it is, without
        // copying, and getSelectedKutchScales hands out cloneSequence() results.
        // selectedKutchScales must not be null.
        if (defaultSelectedKutchScales.size()==selectedKutchScales.size()) {
            for (int i = 0; i< selectedKutchScales.size(); i++) {
                if (defaultSelectedKutchScales.get(i)!=selectedKutchScales.get(i)) {
                    setAsModified(null,null);
                    break;
                }
            }
        }
        else {
            setAsModified(null,null);
        }
        this.defaultSelectedKutchScales = selectedKutchScales;
    }

    @Override
    public double getManualScale() {
        return this.defaultManualScale;
    }

    @Override
    public void setManualScale(double manualScale) {
        if (this.defaultManualScale!=manualScale) {
            setAsModified(null,null);
        }
        this.defaultManualScale = manualScale;
    }

    @Override
    public int getDistributedLoadPixelLength() {
        return distributedLoadPixelLength;
    }

    @Override
    public void setDistributedLoadPixelLength(int distributedLoadPixelLength) {
        if (this.distributedLoadPixelLength!=distributedLoadPixelLength) {
            setAsModified(null,null);
        }
        this.distributedLoadPixelLength = distributedLoadPixelLength;
    }

    @Override
    public int getLinearLoadPixelLength() {
        return linearLoadPixelLength;
    }

    @Override
    public void setLinearLoadPixelLength(int linearLoadPixelLength) {
        if (this.linearLoadPixelLength!=linearLoadPixelLength) {
            setAsModified(null,null);
        }
        this.linearLoadPixelLength = linearLoadPixelLength;
    }

    @Override
    public boolean getUseNewKernel() {
        return useNewKernel;
    }

    @Override
    public void setUseNewKernel(boolean useNewKernel) {
        if (this.useNewKernel!=useNewKernel) {
            // the calculation parameters from here to verticalSlopeInclinated pass this project as
            // source, so changing them runs result clearing; the two internal stability bounds are
            // the exception and pass null.
            setAsModified(this,null);
        }
        this.useNewKernel = useNewKernel;
    }

    @Override
    public int getSpimpr() {
        return spimpr;
    }

    @Override
    public void setSpimpr(int spimpr) {
        if (this.spimpr!=spimpr) {
            setAsModified(this,null);
        }
        this.spimpr = spimpr;
    }

    @Override
    public int getNcmax() {
        return ncmax;
    }

    @Override
    public void setNcmax(int ncmax) {
        if (this.ncmax!=ncmax) {
            setAsModified(this,null);
        }
        this.ncmax = ncmax;
    }

    @Override
    public int getNexter() {
        return nexter;
    }

    @Override
    public void setNexter(int nexter) {
        if (this.nexter!=nexter) {
            setAsModified(this,null);
        }
        this.nexter = nexter;
    }

    @Override
    public double getNailSubdivisionStep() {
        return nailSubdivisionStep;
    }

    @Override
    public void setNailSubdivisionStep(double nailSubdivisionStep) {
        if (this.nailSubdivisionStep!=nailSubdivisionStep) {
            setAsModified(this,null);
        }
        this.nailSubdivisionStep = nailSubdivisionStep;
    }

    @Override
    public double getStripSubdivisionStep() {
        return stripSubdivisionStep;
    }

    @Override
    public void setStripSubdivisionStep(double stripSubdivisionStep) {
        if (this.stripSubdivisionStep!=stripSubdivisionStep) {
            setAsModified(this,null);
        }
        this.stripSubdivisionStep = stripSubdivisionStep;
    }

    @Override
    public double getSecurityCoefficientTolerance() {
        return securityCoefficientTolerance;
    }

    @Override
    public void setSecurityCoefficientTolerance(double securityCoefficientTolerance) {
        if (this.securityCoefficientTolerance!=securityCoefficientTolerance) {
            setAsModified(this,null);
        }
        this.securityCoefficientTolerance = securityCoefficientTolerance;
    }

    @Override
    public int getTalydMaximalIterationCount() {
        return talydMaximalIterationCount;
    }

    @Override
    public void setTalydMaximalIterationCount(int talydMaximalIterationCount) {
        if (this.talydMaximalIterationCount!=talydMaximalIterationCount) {
            setAsModified(this,null);
        }
        this.talydMaximalIterationCount = talydMaximalIterationCount;
    }

    @Override
    public int getLastTotalExecutionTime() {
        return lastTotalExecutionTime;
    }

    @Override
    public void setLastTotalExecutionTime(int lastTotalExecutionTime) {

        // no setAsModified here
        this.lastTotalExecutionTime = lastTotalExecutionTime;

    }

    @Override
    public int getDiscretization() {
        return discretization;
    }

    @Override
    public void setDiscretization(int discretization) {
        if (this.discretization!=discretization) {
            setAsModified(this,null);
        }
        this.discretization = discretization;
    }

    @Override
    public double getInternalStabilitySecurityCoefficientLowerBound() {
        return internalStabilitySecurityCoefficientLowerBound;
    }

    @Override
    public void setInternalStabilitySecurityCoefficientLowerBound(double internalStabilitySecurityCoefficientLowerBound) {
        if (this.internalStabilitySecurityCoefficientLowerBound!=internalStabilitySecurityCoefficientLowerBound) {
            setAsModified(null,null);
        }
        this.internalStabilitySecurityCoefficientLowerBound = internalStabilitySecurityCoefficientLowerBound;
    }

    @Override
    public double getInternalStabilitySecurityCoefficientUpperBound() {
        return internalStabilitySecurityCoefficientUpperBound;
    }

    @Override
    public void setInternalStabilitySecurityCoefficientUpperBound(double internalStabilitySecurityCoefficientUpperBound) {
        if (this.internalStabilitySecurityCoefficientUpperBound!=internalStabilitySecurityCoefficientUpperBound) {
            setAsModified(null,null);
        }
        this.internalStabilitySecurityCoefficientUpperBound = internalStabilitySecurityCoefficientUpperBound;
    }

    @Override
    public boolean isLoadSeismicAcceleration() {
        return loadSeismicAcceleration;
    }

    @Override
    public void setLoadSeismicAcceleration(boolean loadSeismicAcceleration) {
        if (this.loadSeismicAcceleration!=loadSeismicAcceleration) {
            setAsModified(this,null);
        }
        this.loadSeismicAcceleration = loadSeismicAcceleration;
    }

    @Override
    public QsCalculationMethod getQsCalculationMethod() {
        return qsCalculationMethod;
    }

    @Override
    public void setQsCalculationMethod(QsCalculationMethod qsCalculationMethod) {
        if (this.qsCalculationMethod!=qsCalculationMethod) {
            setAsModified(this,null);
        }
        this.qsCalculationMethod = qsCalculationMethod;
    }

    @Override
    public IntervalDivisionAlgorithm getIntervalDivisionAlgorithm() {
        return intervalDivisionAlgorithm;
    }

    @Override
    public void setIntervalDivisionAlgorithm(IntervalDivisionAlgorithm intervalDivisionAlgorithm) {
        if (this.intervalDivisionAlgorithm!=intervalDivisionAlgorithm) {
            setAsModified(this,null);
        }
        this.intervalDivisionAlgorithm = intervalDivisionAlgorithm;
    }

    @Override
    public boolean isEarthPressureCohesion() {
        return earthPressureCohesion;
    }

    @Override
    public void setEarthPressureCohesion(boolean earthPressureCohesion) {
        if (this.earthPressureCohesion!=earthPressureCohesion) {
            setAsModified(this,null);
        }
        this.earthPressureCohesion = earthPressureCohesion;
    }

    @Override
    public boolean isVerticalSlopeInclinated() {
        return verticalSlopeInclinated;
    }

    @Override
    public void setVerticalSlopeInclinated(boolean verticalSlopeInclinated) {
        if (this.verticalSlopeInclinated!=verticalSlopeInclinated) {
            setAsModified(this,null);
        }
        this.verticalSlopeInclinated = verticalSlopeInclinated;
    }

    @Override
    public void addHistoryEvent(DuplicateMap<String,Object> eventAttributes) {
        // each value is written through String.valueOf, so a null value becomes the text "null".
        // Adding an event does not flag the project, yet the event is saved with the next export
        // because history is exported as a whole.
        SmartElement eventElement = new DefaultSmartElement("event");
        for (Map.Entry<String,Object> eventAttribute: eventAttributes.entryList()) {
            eventElement.setAttribute2(eventAttribute.getKey(), String.valueOf(eventAttribute.getValue()));
        }
        history.addContent2(eventElement);
    }

    /*
    Calculation controller implementation
     */

    @Override
    public boolean resultContainerExists() {
        // true only once a container has been opened or created; it does not check whether a
        // result file exists on disk.
        return resultContainer!=null;
    }

    /**
     * synchronized so that concurrent first calls create a single container. Requires a saved
     * project; the container is created lazily beside the project file, with the same path rule as
     * in the constructor.
     */
    @Override
    public synchronized ResultContainer getResultContainer()throws IOException {

        // it is not possible to create a new result container if the file is not set
        if (file==null) {
            throw new IOException("Project not saved");
        }

        // if result container does not already exist, initialize it
        if (resultContainer==null) {
            String absolutePath = file.getAbsolutePath();
            resultContainer = new ResultContainer(new File(absolutePath.substring(0,absolutePath.length()-".t6p".length())+".t6r"));
        }

        return resultContainer;

    }

    /*
    Some tools
     */

    @Override
    public void refreshGeometry() {
        for (Polygon polygon: polygons) {
            polygon.refresh();
        }
        for (Segment segment: segments) {
            segment.refresh();
        }
        for (Point point: points) {
            point.refresh();
        }
    }

    /**
     * the bottom lies five times the horizontal extent below the lowest point. Example: points
     * with x from 5 to 40 and a lowest y of -3, with xMin 0 and xMax 50, give an extent of 50 and
     * a bottom of -3 - 250 = -253, which is then truncated with DECIMAL_FORMATTER_000.
     */
    @Override
    public double getSubstratumBottomCotation() {

        // with no points there is nothing to measure and NaN is returned.
        if (points.isEmpty()) return Double.NaN;

        // compute min x
        double minX = points.getFirst().getX();
        for (Point point: points) {
            if (point.getX()<minX) minX = point.getX();
        }
        // the x extent is widened to the world bounds but never narrowed by them.
        if (xMin<minX) minX = xMin;

        // compute x size
        double maxX = points.getFirst().getX();
        for (Point point: points) {
            if (point.getX()>maxX) maxX = point.getX();
        }
        if (xMax>maxX) maxX = xMax;
        double xSize = Math.abs(maxX-minX);

        // compute min y
        double minY = points.getFirst().getY();
        for (Point point: points) {
            if (point.getY()<minY) minY = point.getY();
        }

        // return result
        return Tools.truncateValue(minY-xSize*5.0, GUIFactory.DECIMAL_FORMATTER_000);

    }

    /**
     * closed outline of the soil for a stage: the slope envelope from its first vertex to its
     * last, then down to the bottom at xMax, across to xMin and back. Null when no envelope can be
     * computed for the stage.
     */
    @Override
    public Shape getSoilShape(ReadOnlyStage stage) {

        // get slope envelope
        Envelope<Segment,Point> slopeEnvelope = new EnvelopeGenerator(this).getSlopeEnvelope(stage);

        // stop here if no slope envelope could be computed
        if (slopeEnvelope==null) return null;

        // generate the shape at all
        Path2D shape = new Path2D.Double();
        // count tells whether the path already has a starting point; Path2D needs a moveTo before
        // any lineTo.
        int count = 0;
        for (Point envelopePoint: slopeEnvelope.getEnvelopeVertices()) {
            if (count==0) {
                shape.moveTo(envelopePoint.getX(),envelopePoint.getY());
            }
            else {
                shape.lineTo(envelopePoint.getX(),envelopePoint.getY());
            }
            count++;
        }

        // draw a segment from last slope point to (xMax;substratumBottomY)
        double substratumBottomCotation = getSubstratumBottomCotation();
        // when the envelope has no vertex, the outline starts directly at the bottom right corner.
        if (count==0) {
            shape.moveTo(xMax,substratumBottomCotation);
        }
        else {
            shape.lineTo(xMax,substratumBottomCotation);
        }

        // finish the shape by last two points
        shape.lineTo(xMin,substratumBottomCotation);
        // closePath adds the last edge, from (xMin, bottom) back to the first envelope vertex,
        // which is the left side of the soil.
        shape.closePath();

        // return at all
        return shape;

    }

    @Override
    public Sequence<Segment> getBestBottomPathFromXMinPoints(Sequence<Point> xMinPoints) {
        // bottom path: ordinates are compared in natural order, no stage is passed and the final
        // flag is false.
        return new EnvelopeGenerator(this).getBestPathFromXMinPoints(xMinPoints, Vertex.VERTEX_ORDINATE_COMPARATOR,ProjectUtils.PATH_ORDINATE_COMPARATOR, null, false);
    }

    @Override
    public Sequence<Segment> getBestTopPathFromXMinPoints(Sequence<Point> xMinPoints) {
        // top path: both comparators are reversed, the current stage is passed in and the final
        // flag is true.
        return new EnvelopeGenerator(this).getBestPathFromXMinPoints(xMinPoints, Collections.reverseOrder(Vertex.VERTEX_ORDINATE_COMPARATOR),Collections.reverseOrder(ProjectUtils.PATH_ORDINATE_COMPARATOR), currentStage, true);
    }

    /**
     * replacement rules: a null key with new polygons is a creation, a key with an empty list is a
     * deletion, a key with two or more polygons is a split, and a key with exactly one polygon is
     * handled as part of a fusion. The affected soil layers are updated first, then each stage
     * synchronizes itself with the same descriptor.
     */
    @Override
    public synchronized void synchronizePolygons(PolygonReplacementDescriptor polygonReplacementDescriptor) {

        if (polygonReplacementDescriptor==null) throw new IllegalArgumentException("Polygon replacement descriptor must be not null");

        // this map will contain the fusion to operate
        Map<ReadOnlyPolygon,List2<ReadOnlyPolygon>> ancestors = new HashMap<>();

        // first loop creates the ancestors map
        for (Pair<ReadOnlyPolygon,Sequence<Polygon>> polygonReplacement: polygonReplacementDescriptor.getPolygonReplacements()) {
            // groups the one-to-one replacements by their new polygon. Example: A→[C] and B→[C]
            // give C→[A, B]; a lone A→[D] gives D→[A], which the third loop turns into a plain
            // transfer of A's layer to D.
            if (polygonReplacement.getKey()!=null&&polygonReplacement.getValue().size()==1) {
                if (ancestors.containsKey(polygonReplacement.getValue().getFirst())) {
                    ancestors.get(polygonReplacement.getValue().getFirst()).add(polygonReplacement.getKey());
                }
                else {
                    List2<ReadOnlyPolygon> ancestorsList = new SmartList<>();
                    ancestorsList.add(polygonReplacement.getKey());
                    ancestors.put(polygonReplacement.getValue().getFirst(),ancestorsList);
                }
            }
        }

        // second loop updates affected soil layers of created, deleted and split polygons
        for (Pair<ReadOnlyPolygon,Sequence<Polygon>> polygonReplacement: polygonReplacementDescriptor.getPolygonReplacements()) {

            // if old polygon is null, new polygons were created
            // thus in this case, set each new polygon affected soil layer as null
            if (polygonReplacement.getKey()==null) {
                for (Polygon polygon: polygonReplacement.getValue()) {
                    affectedSoilLayers.put(polygon,null);
                }
                // new polygons start as substratum.
                setAsModified(this,null);
            }

            // otherwise, if old polygon was deleted, remove it from the affected soil layers
            // and if it was split, each new polygon gets the affected soil layer of the old one
            else {
                if (polygonReplacement.getValue().isEmpty()) {
                    affectedSoilLayers.remove(polygonReplacement.getKey());
                    setAsModified(this,null);
                }
                else if (polygonReplacement.getValue().size()>=2) {
                    for (Polygon newPolygon: polygonReplacement.getValue()) {
                        // every piece inherits the layer of the split polygon; the old entry is
                        // read on each pass, so it may only be removed after the loop.
                        affectedSoilLayers.put(newPolygon, affectedSoilLayers.get(polygonReplacement.getKey()));
                    }
                    affectedSoilLayers.remove(polygonReplacement.getKey());
                    setAsModified(this,null);
                }
            }

        }

        // third loop do the fusion
        for (Map.Entry<ReadOnlyPolygon,List2<ReadOnlyPolygon>> ancestorsEntry: ancestors.entrySet()) {

            // gather the master ancestor, aka the polygon with the biggest surface area
            ReadOnlyPolygon masterPolygon = ancestorsEntry.getValue().getFirst();
            // the master is the ancestor with the largest surface, and the comparison is strict,
            // so on equal surfaces the first ancestor in the list wins. Example: A with surface 12
            // and B with surface 30 merged into C give C the layer of B. The master's layer is
            // read before the ancestors' entries are removed below.
            double maxSurface = masterPolygon.getSurface();
            for (int i = 1; i<ancestorsEntry.getValue().size(); i++) {
                ReadOnlyPolygon currentPolygon = ancestorsEntry.getValue().get(i);
                double currentSurface = currentPolygon.getSurface();
                if (currentSurface>maxSurface) {
                    maxSurface = currentSurface;
                    masterPolygon = currentPolygon;
                }
            }

            // assign as affected soil layer of fusion polygon the one of ancestor polygon
            affectedSoilLayers.put(ancestorsEntry.getKey(),affectedSoilLayers.get(masterPolygon));

            // remove all elements of the ancestors list
            for (ReadOnlyPolygon removedPolygon: ancestorsEntry.getValue()) {
                affectedSoilLayers.remove(removedPolygon);
            }

        }

        // now, iterate on each stage and request them to synchronize polygons
        for (Stage stage: stages) {
            // stages are synchronized only once the project map is final.
            stage.synchronizePolygons(polygonReplacementDescriptor);
        }

    }

    @Override
    public synchronized void synchronizeSoilLayers() {

        // gather the current list of soil layers
        Sequence<SoilLayer> currentSoilLayers = getSoilLayers();

        // remove obsolete soil layers from affected soil layers map
        for (Map.Entry<ReadOnlyPolygon,SoilLayer> affectedSoilLayer: affectedSoilLayers.entrySet().toArray(new Map.Entry[affectedSoilLayers.size()])) {
            // the loop runs over an array copy of the entries so the map can be written inside it.
            // Layers no longer in the project are reset to null, which turns those polygons into
            // substratum, and each reset flags the project with this project as source.
            if (affectedSoilLayer.getValue()!=null&&!currentSoilLayers.contains2(affectedSoilLayer.getValue())) {
                affectedSoilLayers.put(affectedSoilLayer.getKey(),null);
                setAsModified(this,null);
            }
        }

        // now, iterate on each stage and request them to synchronize soil layers
        for (Stage stage: stages) {
            stage.synchronizeSoilLayers();
        }

    }

    @Override
    public synchronized void synchronizeWalls() {

        // request each stage to synchronize its walls
        for (Stage stage: stages) {
            stage.synchronizeWalls();
        }

    }

    @Override
    public synchronized void synchronizeLoads() {

        // request each stage to synchronize its loads
        for (Stage stage: stages) {
            stage.synchronizeLoads();
        }

    }

    @Override
    public synchronized void synchronizeReinforcements() {

        // request each stage to synchronize its reinforcements
        for (Stage stage: stages) {
            stage.synchronizeReinforcements();
        }

    }

    @Override
    public synchronized void synchronizeShear() {

        // request each stage to synchronize its nail shear profiles
        for (Stage stage: stages) {
            stage.synchronizeShear();
        }

    }

    @Override
    public String getName() {
        return Resource.getLabel("projet");
    }

    @Override
    public PrintItem<?> getPrintItem(ProjectPrintType printType) {
        return ModelPrintItems.project(this);
    }

    @Override
    public String getClassName() {
        return Resource.getLabel("projet");
    }

    /*
    PolygonContainer implementation
     */

    @Override
    public boolean identifyPoints(List2<Point> points) {

        // if points is null or composed of less than three items, stop here
        if (points==null||points.size()<3) return false;

        // for each item
        for (int i=0;i<points.size();i++) {

            // if current point is null, it is a dummy point location
            if (points.get(i)==null) {

                // get the previous point
                Point previousPoint = i==0 ? points.getLast() : points.get(i-1);

                // get the next point
                Point nextPoint = i==points.size()-1 ? points.getFirst() : points.get(i+1);

                // get the next of the next point
                Point nextOfTheNextPoint = i==points.size()-2 ? points.getFirst() : (i==points.size()-1 ? points.get(1) : points.get(i+2));

                // the next point must be null too, otherwise stop here
                if (nextPoint!=null) return false;

                // get current substratum bottom y
                double substratumBottomY = getSubstratumBottomCotation();

                // if previous point is close to xMin
                if (Tools.areApproximatelyEqual(previousPoint.getX(), xMin, 0.001)) {

                    // identify current point as bottom dummy point at xMin and next at xMax
                    points.set(i,new DummyPoint(this,DummyLocation.BOTTOM,new Point2D.Double(xMin,substratumBottomY)));
                    // both placeholders are replaced in this pass, so the second null is never
                    // visited as a null. Example: with xMin 0 and xMax 50, [A(0;2), null, null,
                    // B(50;4)] becomes [A, (0;bottom), (50;bottom), B].
                    points.set(i+1,new DummyPoint(this,DummyLocation.BOTTOM,new Point2D.Double(xMax,substratumBottomY)));

                }

                // otherwise, if previous point is close to xMax
                else if (Tools.areApproximatelyEqual(previousPoint.getX(), xMax, 0.001)) {

                    // identify current point as bottom dummy point at xMax and next at xMin
                    points.set(i,new DummyPoint(this,DummyLocation.BOTTOM,new Point2D.Double(xMax,substratumBottomY)));
                    // mirror case: coming from xMax, the bottom is walked from right to left.
                    points.set(i+1,new DummyPoint(this,DummyLocation.BOTTOM,new Point2D.Double(xMin,substratumBottomY)));

                }

                // otherwise, if next of the next point is close to xMin
                else if (Tools.areApproximatelyEqual(nextOfTheNextPoint.getX(), xMin, 0.001)) {

                    // identify current point as bottom dummy point at xMax and next at xMin
                    points.set(i,new DummyPoint(this,DummyLocation.BOTTOM,new Point2D.Double(xMax,substratumBottomY)));
                    // when the previous point lies on neither bound, the point after the pair
                    // decides the direction: the pair must end at the bound that this point lies
                    // on.
                    points.set(i+1,new DummyPoint(this,DummyLocation.BOTTOM,new Point2D.Double(xMin,substratumBottomY)));

                }

                // otherwise, if next of the next point is close to xMax
                else if (Tools.areApproximatelyEqual(nextOfTheNextPoint.getX(), xMax, 0.001)) {

                    // identify current point as bottom dummy point at xMin and next at xMax
                    points.set(i,new DummyPoint(this,DummyLocation.BOTTOM,new Point2D.Double(xMin,substratumBottomY)));
                    points.set(i+1,new DummyPoint(this,DummyLocation.BOTTOM,new Point2D.Double(xMax,substratumBottomY)));

                }

                // otherwise, the dummy points cannot be identified
                else {
                    // neighbours on neither bound, within 0.001, mean that the placeholders cannot
                    // be placed and the whole list is rejected; points set in earlier passes stay
                    // replaced in the caller's list.
                    return false;
                }

            }

        }

        // in all other cases, return true
        return true;

    }

    /**
     * returns an existing polygon whose bounds match the closed point loop, or null; it never
     * creates a polygon. identifyPoints may first rewrite null entries of the given list.
     */
    @Override
    public Polygon identifyPolygon(List2<Point> points) {

        // identify point bounds (dummy point locations and so on)
        if (!identifyPoints(points)) return null;

        // for each consecutive point, find the segment
        Segment[] segmentArray = new Segment[points.size()];
        for (int i=0;i<segmentArray.length;i++) {

            // get two points
            Point currentPoint = points.get(i);
            // the loop is closed: the last point pairs with the first.
            Point nextPoint = i==points.size()-1 ? points.getFirst() : points.get(i+1);

            // get the segment made of currentPoint and nextPoint
            for (Segment segment: segments) {
                // segments are undirected: either orientation matches.
                if ((segment.getPoint1().equals(currentPoint)&&segment.getPoint2().equals(nextPoint))||
                    (segment.getPoint2().equals(currentPoint)&&segment.getPoint1().equals(nextPoint))) {
                    segmentArray[i] = segment;
                    break;
                }
            }

            // if a segment was not found, just check that it can be explained by DummySegments creation (looking at coordinates)
            if (segmentArray[i]==null) {

                // if both are close to xMin, then it is DummySegment xMin
                if (Tools.areApproximatelyEqual(currentPoint.getX(), xMin, 0.001)&&
                    Tools.areApproximatelyEqual(nextPoint.getX(), xMin, 0.001)) {
                    segmentArray[i] = new DummySegment(this,DummyLocation.X_MIN,currentPoint,nextPoint);
                }

                // otherwise, check that current and next x coordinates are close to xMax
                else if (Tools.areApproximatelyEqual(currentPoint.getX(), xMax, 0.001)&&
                         Tools.areApproximatelyEqual(nextPoint.getX(), xMax, 0.001)) {
                    segmentArray[i] = new DummySegment(this,DummyLocation.X_MAX,currentPoint,nextPoint);
                }

                // otherwise, check that current and next x coordinates are each one close to xMin and xMax
                else if ((Tools.areApproximatelyEqual(currentPoint.getX(), xMin, 0.001)&&
                          Tools.areApproximatelyEqual(nextPoint.getX(), xMax, 0.001))||
                         (Tools.areApproximatelyEqual(currentPoint.getX(), xMax, 0.001)&&
                          Tools.areApproximatelyEqual(nextPoint.getX(), xMin, 0.001))) {
                    // one point on each bound forms the bottom edge; this check comes after the
                    // two same-side checks.
                    segmentArray[i] = new DummySegment(this,DummyLocation.BOTTOM,currentPoint,nextPoint);
                }

                // in all other cases, return null
                else {
                    // a gap that lies neither along a stored segment nor along the world boundary
                    // means that no polygon can match.
                    return null;
                }

            }

        }

        // sort the list, this way the resulting polygon can be compared to the existing ones
        Sequence<Segment> sortedSegmentSequence = PolygonUtils.sortSegments(new SmartList<>(segmentArray));
        Segment[] sortedSegments = sortedSegmentSequence.toArray(new Segment[sortedSegmentSequence.size()]);
        for (Polygon polygon: polygons) {
            if (PolygonUtils.arePolygonBoundsEqualTo(polygon,sortedSegments)) return polygon;
        }
        Segment[] reversedSortedSegments = new Segment[sortedSegments.length];
        // the reversed array keeps the first segment and reverses the rest, which is the same loop
        // walked the other way. Example: [s0, s1, s2, s3] becomes [s0, s3, s2, s1].
        reversedSortedSegments[0] = sortedSegments[0];
        for (int i=1;i< reversedSortedSegments.length;i++) {
            reversedSortedSegments[i] = sortedSegments[sortedSegments.length-i];
        }
        for (Polygon polygon: polygons) {
            if (PolygonUtils.arePolygonBoundsEqualTo(polygon,reversedSortedSegments)) return polygon;
        }

        // return null if not found
        return null;

    }

    /*
    ProjectItem implementation
     */

    @Override
    public GraphicalBounds getGraphicalBounds(PaintInfo paintInfo) {

        // if current stage and current situation are not both null, get the graphical bounds from current situation
        if (currentStage!=null&&currentStage.getCurrentSituation()!=null) {
            // when a situation is selected, its bounds are used as they are, with no union with
            // the project points.
            return currentStage.getCurrentSituation().getGraphicalBounds(paintInfo);
        }

        // otherwise, compute the minimal union of all points graphical bounds
        else {

            // init the result as empty bounds
            GraphicalBounds graphicalBounds = new DefaultGraphicalBounds(true);

            // if points are empty, only use xMin/xMax
            if (points.isEmpty()) {
                // an empty project still gets a frame: the world width and a fixed height from -10
                // to 10.
                graphicalBounds.setAsUnionWith(new DefaultGraphicalBounds(xMin,xMax,-10.0,10.0));
            }

            // otherwise, use points
            else {

                // compute best graphical bounds considering points individually
                for (Point point: points) {
                    graphicalBounds.setAsUnionWith(point.getGraphicalBounds(paintInfo));
                }

                // additionally, if points graphical bounds is less than [xMin;xMax] x -inf;+inf
                // the [xMin;xMax] bounds must be served instead
                double yMin = 1E100;
                // sentinels; the loop below always replaces them because points is not empty on
                // this branch.
                double yMax = -1E100;
                for (Point point: points) {
                    if (point.getY()<yMin) yMin=point.getY();
                    if (point.getY()>yMax) yMax=point.getY();
                }
                // adds a rectangle spanning the full world width at the points' height range, so
                // the bounds are never narrower than [xMin, xMax].
                graphicalBounds.setAsUnionWith(new DefaultGraphicalBounds(xMin,xMax,yMin,yMax));

            }

            // return the result
            return graphicalBounds;

        }

    }

    @Override
    public SelectionBounds getSelectionBounds(PaintInfo paintInfo) {
        return new NullSelectionBounds();
    }

    @Override
    public String getPaintName() {
        return "";
    }

    /*
    Commentable implementation
     */

    @Override
    public Comment getComment(int index) {
        return comments.get(index);
    }

    @Override
    public Sequence<Comment> getComments() {
        return comments.cloneSequence();
    }

    @Override
    public Sequence<? extends ReadOnlyComment> getCommentsAsOriginalList() {
        return comments;
    }

    @Override
    public int getCommentCount() {
        return comments.size();
    }

    @Override
    public void addComment(Comment comment) {
        addComment(comment,comments.size());
    }

    @Override
    public void addComment(Comment comment, int index) {
        if (comment==null) throw new IllegalArgumentException("Comment must be not null");
        comments.add(index,comment);
        setAsModified(null,null);
    }

    @Override
    public void removeComment(int index) {
        comments.remove(index);
        setAsModified(null, null);
    }

    @Override
    public void removeComment(Comment comment) {
        if (comment==null) throw new IllegalArgumentException("Comment must be not null");
        if (comments.remove(comment)) {
            setAsModified(null,null);
        }
    }

    @Override
    public void removeComments() {
        if (!comments.isEmpty()) setAsModified(null,null);
        this.comments.clear();
    }

    @Override
    public Point2D getAnchorForComments() {
        // comments attached to the project are anchored at the origin (0, 0).
        return new Point2D.Double();
    }

    /*
    ControlsDependent implementation
     */

    @Override
    public ControlSet getControls(ControlSet controlSet) {

        // add project specific controls
        controlSet.addControl(new ProjectEmptyBusinessNumberWarning(this));
        controlSet.addControl(new ProjectEmptyCalculationTitleWarning(this));
        controlSet.addControl(new ProjectXMaxInferiorToXMinError(this));
        controlSet.addControl(new ProjectNullWaterVolumicWeightWarning(this));
        controlSet.addControl(new ProjectNoSafetyFactorSetDefinedError(this));

        // add safety factor set-specific controls
        for (SafetyFactorSet safetyFactorSet: safetyFactorSets) {
            // each safety factor set adds its own controls to the same set, in list order, between
            // the project checks and the Eurocode warnings.
            safetyFactorSet.getControls(controlSet);
        }

        // Eurocode gammaS3 warnings
        controlSet.addControl(new ProjectEurocodeGammaS3Warning(this));
        controlSet.addControl(new ProjectEurocode2020GammaS3Warning(this));

        // display an error if yield design is not available in long-term mode
        controlSet.addControl(new ProjectYieldDesignNotAvailableInLtModeError(this));

        // return the completed control set
        return controlSet;

    }

    /*
    VariabilityProvider implementation
     */

    @Override
    public Sequence<AvailableParameter> getAvailableParameters() {
        // only the water volumic weight can be varied at project level; the other parameters come
        // from soil layers, loads and reinforcements through getAllAvailableParameters.
        return new SmartList<AvailableParameter>().add2(new AvailableParameter(this, ParameterDescriptor.PROJECT_WATER_VOLUMIC_WEIGHT));
    }

    @Override
    public void storeToXML(SmartElement smartElement) {
        // only the provider type is stored; StandardProjectRestorator does not read it back and
        // resolves the project from the reference container instead.
        smartElement.setAttribute2("providerType", getClass().getSimpleName());
    }

    /*
    VariabilityProviderRoot implementation
     */

    @Override
    public Image getThumbnailIcon() {
        return evrilio.talren.gui.image.Image.getImage("project_mini_icon.png");
    }

    @Override
    public Sequence<AvailableParameter> getAllAvailableParameters() {

        // get project parameters
        List2<AvailableParameter> list = new SmartList<>();
        // order: project, then standard soil layers, real loads and real reinforcements; other
        // kinds contribute nothing.
        list.addAll(getAvailableParameters());

        // get soil layers parameters
        for (SoilLayer soilLayer: soilLayers) {
            if (soilLayer instanceof StandardSoilLayer) {
                list.addAll(((StandardSoilLayer)soilLayer).getAvailableParameters());
            }
        }

        // get real loads parameters
        for (RealLoad load: getLoads(RealLoad.class)) {
            list.addAll(load.getAvailableParameters());
        }

        // get real reinforcements parameters
        for (RealReinforcement reinforcement: getReinforcements(RealReinforcement.class)) {
            list.addAll(reinforcement.getAvailableParameters());
        }

        // return result
        return list;

    }

    @Override
    public Project getProjectInstance() {
        return this;
    }

    /*
    VariabilityProviderRestorator implementation
     */

    public static class StandardProjectRestorator implements VariabilityProviderRestorator<StandardProject> {

        @Override
        public StandardProject restoreFromXML(SmartElement smartElement, ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {
            // depends on the importer having registered this project under "project" before
            // variability data is restored.
            return (StandardProject) referenceContainer.getReference("project");
        }

    }

    /*
    XMLExportable implementation
     */

    @Override
    public SmartElement exportToXML(String elementName) {

        // create the result element
        SmartElement element = new DefaultSmartElement(elementName);

        // export user comments
        SmartElement userCommentsElement = new DefaultSmartElement("userComments");
        userCommentsElement.setText(userComments);
        element.addContent2(userCommentsElement);

        // add version of Talren
        element.setAttribute2("talrenVersion","6.2.19");

        // add a human-readable creation date
        element.setAttribute2("prettyCreationDate",DateFormat.getDateTimeInstance().format(creationDate));

        // add a human-readable saving date
        element.setAttribute2("prettySavingDate",DateFormat.getDateTimeInstance().format(new Date()));

        // export stability calculation type
        element.setAttribute2("stabilityCalculationType",stabilityCalculationType);

        // export points
        for (Point point: points) {
            element.addContent2(point,"point");
        }

        // export segments
        for (Segment segment: segments) {
            element.addContent2(segment,"segment");
        }

        // export polygons
        for (Polygon polygon: polygons) {
            element.addContent2(polygon,"polygon");
        }

        // export safety factor sets
        for (SafetyFactorSet safetyFactorSet: safetyFactorSets) {
            element.addContent2(safetyFactorSet,"safetyFactorSet");
        }

        // export soil layers
        for (SoilLayer soilLayer: soilLayers) {
            element.addContent2(soilLayer,"soilLayer");
        }

        // walls
        for (Wall wall: walls) {
            element.addContent2(wall,"wall");
        }

        // acquire new sorting list from the current affected soil layers
        AutomaticallySortingList orderedAffectedSoilLayers = new AutomaticallySortingList(affectedSoilLayers);

        // for each affected soil layer, save it to XML
        for (Iterator iterator = orderedAffectedSoilLayers.iterator(); iterator.hasNext();) {
            Map.Entry<ReadOnlyPolygon,SoilLayer> affectedSoilLayer = (Map.Entry<ReadOnlyPolygon,SoilLayer>) iterator.next();
            SmartElement affectedSoilLayerElement = new DefaultSmartElement("affectedSoilLayer");
            affectedSoilLayerElement.setAttribute2("technicalSupport", "polygone "+affectedSoilLayer.getKey().getName()+" contient "+((affectedSoilLayer.getValue()==null) ? "substratum" : ("\u00ab"+affectedSoilLayer.getValue().getName()+"\u00bb")));
            // polygon and soil layer are saved as indices into the polygons and soilLayers lists
            // written above, so they are only meaningful together with those lists; the importer
            // reads a soil layer index of -1 as substratum.
            affectedSoilLayerElement.setAttribute2("polygon", polygons.indexOf2(affectedSoilLayer.getKey()));
            affectedSoilLayerElement.setAttribute2("soilLayer",soilLayers.indexOf2(affectedSoilLayer.getValue()));
            element.addContent2(affectedSoilLayerElement);
        }

        // load groups
        loads.stream().map(Load::getGroups).flatMap(Sequence::stream).distinct().forEach(loadGroup->element.addContent2(loadGroup,"loadGroup"));

        // loads
        for (Load load: loads) {
            // groups were written just above, once each thanks to distinct(); the importer
            // registers them by serial before it reads any load.
            element.addContent2(load,"load");
        }

        // reinforcement groups
        reinforcements.stream().map(Reinforcement::getGroups).flatMap(Sequence::stream).distinct().forEach(reinforcementGroup -> element.addContent2(reinforcementGroup,"reinforcementGroup"));

        // reinforcements
        for (Reinforcement reinforcement: reinforcements) {
            // reinforcement groups were written just above, once each thanks to distinct(), and
            // are registered by serial on import before any reinforcement is read.
            element.addContent2(reinforcement,"reinforcement");
        }

        // if background is not null, save it to XML
        if (background!=null) {
            element.addContent2(background,"background");
        }

        // comments
        for (Comment comment: comments) {
            element.addContent2(comment,"comment");
        }

        // stages
        for (Stage stage: stages) {
            element.addContent2(stage,"stage");
        }

        // business number
        element.setAttribute2("businessNumber",businessNumber);

        // calculation title
        element.setAttribute2("calculationTitle",calculationTitle);

        // location
        element.setAttribute2("location",location);

        // xMin
        element.setAttribute2("xMin",xMin);

        // xMax
        element.setAttribute2("xMax",xMax);

        // unit system
        element.setAttribute2("unitSystem",unitSystem);

        // water volumic weight
        element.setAttribute2("waterVolumicWeight",waterVolumicWeight);

        // default calculation method
        element.setAttribute2("defaultCalculationMethod",defaultCalculationMethod);

        // default tgalpha exponent
        element.setAttribute2("defaultTgAlphaExponent",defaultTgAlphaExponent);

        // default safety factor set index
        element.setAttribute2("technicalSupport", "jeu de coefs par défaut est "+ (defaultSafetyFactorSet==null ? "null" : ("\u00ab"+defaultSafetyFactorSet.getName()+"\u00bb")));
        // stored as an index into safetyFactorSets; the importer resolves it against the list it
        // has just rebuilt and ignores negative values.
        element.setAttribute2("defaultSafetyFactorSet",safetyFactorSets.indexOf(defaultSafetyFactorSet));

        // paint mode
        element.setAttribute2("paintMode",paintMode);

        // grid enabled
        element.setAttribute2("gridEnabled",gridEnabled);

        // grid autoSize
        element.setAttribute2("gridAutoSize",gridAutoSize);

        // grid size
        element.setAttribute2("gridSize",gridSize);

        // rules enabled
        element.setAttribute2("rulesEnabled",rulesEnabled);

        // snap to grid
        element.setAttribute2("snapToGrid",snapToGrid);

        // snap to geometry
        element.setAttribute2("snapToGeometry",snapToGeometry);

        // snap to grid step
        element.setAttribute2("snapToGridStep",snapToGridStep);

        // snap to geometry step
        element.setAttribute2("snapToGeometryStep",snapToGeometryStep);

        // next serial
        element.setAttribute2("nextSerial",nextSerial);

        // saving creation date
        element.setAttribute2("creationDate",creationDate.getTime());

        // example file mode
        element.setAttribute2("exampleFile",exampleFile);

        // show point names
        element.setAttribute2("showPointNames",showPointNames);

        // show segment names
        element.setAttribute2("showSegmentNames",showSegmentNames);

        // show polygon names
        element.setAttribute2("showPolygonNames",showPolygonNames);

        // show load names
        element.setAttribute2("showLoadNames",showLoadNames);

        // show reinforcement names
        element.setAttribute2("showReinforcementNames",showReinforcementNames);

        // -- EUROCODE TYPES --

        // if not null, save Eurocode nail type
        if (eurocodeNailSteelType!=null) {
            // null enum values are left out; the importer then restores null.
            element.setAttribute2("eurocodeNailSteelType",eurocodeNailSteelType);
        }

        // save eurocodeNailFY
        element.setAttribute2("eurocodeNailFY",eurocodeNailFY);

        // save eurocodeNailFR
        element.setAttribute2("eurocodeNailFR",eurocodeNailFR);

        // save eurocodeNailS0
        element.setAttribute2("eurocodeNailS0",eurocodeNailS0);

        // save eurocodeNailP0
        element.setAttribute2("eurocodeNailP0",eurocodeNailP0);

        // if not null, save Eurocode nail corrosivity
        if (eurocodeNailCorrosivity!=null) {
            // left out when null, and restored as null on import.
            element.setAttribute2("eurocodeNailCorrosivity",eurocodeNailCorrosivity);
        }

        // save eurocodeNailT
        element.setAttribute2("eurocodeNailT",eurocodeNailT);

        // save eurocodeNailAS
        element.setAttribute2("eurocodeNailAS",eurocodeNailAS);

        // eurocodeNailAG
        element.setAttribute2("eurocodeNailAG",eurocodeNailAG);

        // eurocodeNailBendingEffectEnabled
        element.setAttribute2("eurocodeNailBendingEffectEnabled",eurocodeNailBendingEffectEnabled);

        // if not null, save Eurocode anchor type
        if (eurocodeAnchorType!=null) {
            // left out when null, and restored as null on import.
            element.setAttribute2("eurocodeAnchorType",eurocodeAnchorType);
        }

        // save eurocodeAnchorFY
        element.setAttribute2("eurocodeAnchorFY",eurocodeAnchorFY);

        // save eurocodeAnchorFU
        element.setAttribute2("eurocodeAnchorFU",eurocodeAnchorFU);

        // save eurocodeAnchorFP
        element.setAttribute2("eurocodeAnchorFP",eurocodeAnchorFP);

        // save eurocodeAnchorAG
        element.setAttribute2("eurocodeAnchorAG",eurocodeAnchorAG);

        // save eurocodeAnchorAS
        element.setAttribute2("eurocodeAnchorAS",eurocodeAnchorAS);

        // save default scale choice type
        element.setAttribute2("defaultScaleChoiceType",defaultScaleChoiceType);

        // save default selected Kutch scales
        for (KutchScale kutchScale: defaultSelectedKutchScales) {
            // one child element per scale, holding the text of getStringScale(); on import, an
            // underscore is put in front of that text to find the enum constant.
            SmartElement kutchElement = new DefaultSmartElement("defaultSelectedKutchScale");
            kutchElement.setText(kutchScale.getStringScale());
            element.addContent2(kutchElement);
        }

        // save default manual scale
        element.setAttribute2("defaultManualScale",defaultManualScale);

        // save load pixel length
        element.setAttribute2("distributedLoadPixelLength",distributedLoadPixelLength);

        // save linear load pixel length
        element.setAttribute2("linearLoadPixelLength",linearLoadPixelLength);

        // save use new kernel
        element.setAttribute2("useNewKernel",useNewKernel);

        // save spimpr
        element.setAttribute2("spimpr",spimpr);

        // save ncmax
        element.setAttribute2("ncmax",ncmax);

        // save nexter
        element.setAttribute2("nexter",nexter);

        // save nail subdivision step
        element.setAttribute2("nailSubdivisionStep",nailSubdivisionStep);

        // save strip subdivision step
        element.setAttribute2("stripSubdivisionStep",stripSubdivisionStep);

        // save security coefficient tolerance
        element.setAttribute2("securityCoefficientTolerance",securityCoefficientTolerance);

        // save TALYD maximal iteration count
        element.setAttribute2("talydMaximalIterationCount",talydMaximalIterationCount);

        // save discretization
        element.setAttribute2("discretization",discretization);

        // save stability coefficients bounds
        element.setAttribute2("internalStabilitySecurityCoefficientLowerBound",internalStabilitySecurityCoefficientLowerBound);
        element.setAttribute2("internalStabilitySecurityCoefficientUpperBound",internalStabilitySecurityCoefficientUpperBound);

        // load seismic acceleration
        element.setAttribute2("loadSeismicAcceleration",loadSeismicAcceleration);

        // QS calculation mode
        element.setAttribute2("qsCalculationMethod",qsCalculationMethod);

        // interval division algorithm
        element.setAttribute2("intervalDivisionAlgorithm",intervalDivisionAlgorithm);

        // take into account the cohesion in earth pressure calculation
        element.setAttribute2("earthPressureCohesion",earthPressureCohesion);

        // develop vertical slope in earth pressure calculation
        element.setAttribute2("verticalSlopeInclinated",verticalSlopeInclinated);

        // mark the file as using new wall actions
        element.setAttribute2("newWallActions",1);

        // save project serial
        element.setAttribute2("serial",serial);

        // if history was already created, remove it from its parent
        if (history.getParent()!=null&&history.getParent() instanceof SmartElement) {
            ((SmartElement)history.getParent()).removeContent(history);
        }

        // finally, add history
        element.addContent2(history);

        // if instance is current project, save a thumbnail
        if (this==ProjectUtils.getProject()) {

            // save currentStage temporarily
            Stage tempCurrentStage = currentStage;

            // temporarily generate the thumbnail image
            try {

                // define thumbnail dimensions
                int width = 265;
                // the image is 265 by 200 pixels; 15 columns are cut off on the left when it is
                // encoded, so the stored image is 250 by 200.
                int height = 200;

                // create buffered image
                BufferedImage image = new BufferedImage(width,height,BufferedImage.TYPE_3BYTE_BGR);
                // with currentStage null, getGraphicalBounds below falls back to the project
                // points instead of the selected situation.
                Graphics2D g2d = image.createGraphics();

                // set current stage to null for the snapshot
                currentStage = null;

                // snapshot the thumbnail image
                Renderer renderer = new Renderer();
                renderer.setGraphics2D(g2d).setWidth(image.getWidth()).setHeight(image.getHeight()).setAffineTransform(GraphicalPanel.calculateAffineTransform(image.getWidth(),image.getHeight(),getGraphicalBounds(null))).setProject(this).setThumbnailDrawing(true).render();

                // restore currently selected stage
                currentStage = tempCurrentStage;

                // dispose the Graphics2D as it was created manually
                g2d.dispose();

                // save the snapshot to a ByteArrayOutputStream
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                // the GIF bytes go to memory; the "size" attribute below is the byte count before
                // Base64 encoding.
                ImageIO.write(image.getSubimage(15,0,image.getWidth()-15,image.getHeight()),"gif",outputStream);

                // finally store all in a thumbnail XML element
                SmartElement thumbnailElement = new DefaultSmartElement("thumbnail");
                thumbnailElement.setAttribute2("size",outputStream.size());
                thumbnailElement.setText(Base64.encodeBytes(outputStream.toByteArray()));
                element.addContent2(thumbnailElement);

            }

            catch (Throwable t) {
                // catching Throwable keeps any drawing failure from aborting the export; the
                // element is then written without a thumbnail, and currentStage is restored just
                // below.
                Common.getLogger().warn("Unable to draw thumbnail ("+t.getLocalizedMessage()+")");
            }

            // restore currently selected stage
            currentStage = tempCurrentStage;

        }

        // if the user-spaced content element already has a parent, remove it from its parent
        if (userXMLContent.getParent()!=null&&userXMLContent.getParent() instanceof SmartElement) {
            ((SmartElement)userXMLContent.getParent()).removeContent(userXMLContent);
        }

        // add the user-spaced content
        element.addContent2(userXMLContent);

        // return the built element
        return element;

    }

    /*
    XMLImporter implementation
     */

    public static class StandardProjectImporter implements XMLImporter<StandardProject> {

        /**
         * builds a project from an element written by exportToXML or in an older layout. The
         * reference container must hold the project file under "file"; a null file makes the
         * constructor throw. Scalar settings fall back to defaults or to older attribute names
         * when missing.
         */
        @Override
        public StandardProject importFromXML(SmartElement smartElement, ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {

            // attempt to import project serial
            String serial = smartElement.getAttributeValue2("serial", SerialGenerator.generateSerial());

            // create the result project
            StandardProject project = new StandardProject(
                    serial,
                    (File) referenceContainer.getReference("file"),
                    new Date(smartElement.getAttributeValue2(LONG, "creationDate")),
                    smartElement.childExists2("userXMLContent") ? smartElement.getChild2("userXMLContent") : new DefaultSmartElement("userXMLContent"),
                    smartElement.childExists2("history") ? smartElement.getChild2("history") : new DefaultSmartElement("history")
            );

            // add the project to reference map
            referenceContainer.addReference("project", project);

            // wall actions conversion

            // if source project XMLElement contains a newWallActions attribute equal to 1, register it for the importers
            if (smartElement.attributeExists2("newWallActions") && smartElement.getAttributeValue2(INTEGER, "newWallActions")==1) {
                // registered for the nested importers, so they can tell files that use the new
                // wall actions from older ones.
                referenceContainer.addReference("newWallActions", 1);
            }

            // import world bounds
            project.xMin = smartElement.getAttributeValue2(DOUBLE, "xMin");
            project.xMax = smartElement.getAttributeValue2(DOUBLE, "xMax");

            // stability calculation type, defaulted to slope calculation
            project.stabilityCalculationType = smartElement.getAttributeValue2(StabilityCalculationType.class,"stabilityCalculationType",StabilityCalculationType.SLOPE_CALCULATION);

            // import points
            for (SmartElement pointElement:smartElement.getChildren2("point")) {

                // point type
                String type;

                // get point type to instantiate
                if (pointElement.attributeExists2("type")) {
                    type = pointElement.getAttributeValue2("type");
                }
                else {
                    // a missing type attribute means the standard implementation; the other
                    // element kinds below follow the same rule.
                    type = StandardPoint.class.getSimpleName();
                }

                // instantiate point
                Point point = AutomaticXMLImporter.instance(Point.class).importFromXML(type,pointElement,referenceContainer);

                // register point
                if (point!=null) {
                    // unknown types are skipped with a warning rather than failing the import.
                    project.points.add(point);
                }
                else {
                    Common.getLogger().warn("Unknown type of point found (" + type + ")");
                }

            }

            // import segments
            for (SmartElement segmentElement:smartElement.getChildren2("segment")) {

                // segment type
                String type;

                // get segment type to instantiate
                if (segmentElement.attributeExists2("type")) {
                    type = segmentElement.getAttributeValue2("type");
                }
                else {
                    type = StandardSegment.class.getSimpleName();
                }

                // instantiate segment
                Segment segment = AutomaticXMLImporter.instance(Segment.class).importFromXML(type,segmentElement,referenceContainer);

                // register segment
                if (segment!=null) {
                    project.segments.add(segment);
                }
                else {
                    Common.getLogger().warn("Unknown type of segment found (" + type + ")");
                }

            }

            // import polygons
            for (SmartElement polygonElement:smartElement.getChildren2("polygon")) {

                // polygon type
                String type;

                // get polygon type to instantiate
                if (polygonElement.attributeExists2("type")) {
                    type = polygonElement.getAttributeValue2("type");
                }
                else {
                    type = StandardPolygon.class.getSimpleName();
                }

                // instantiate polygon
                Polygon polygon = AutomaticXMLImporter.instance(Polygon.class).importFromXML(type,polygonElement,referenceContainer);

                // register polygon
                if (polygon!=null) {
                    project.polygons.add(polygon);
                }
                else {
                    Common.getLogger().warn("Unknown type of polygon found (" + type + ")");
                }

            }

            // add current project instance in reference container
            referenceContainer.addReference("project", project);

            // import safety factor sets
            // (for compatibility, old files used a child element "safetyFactorsSet" instead of "safetyFactorSet")
            List2<SmartElement> safetyFactorSetElements = new SmartList<>();
            // both the old and the new element names are read, old ones first, so the default
            // safety factor set index counts them in that order.
            safetyFactorSetElements.addAll(smartElement.getChildren2("safetyFactorsSet"));
            safetyFactorSetElements.addAll(smartElement.getChildren2("safetyFactorSet"));
            for (SmartElement safetyFactorSetElement:safetyFactorSetElements) {

                // safety factor set type
                String type;

                // get safety factor set type to instantiate
                if (safetyFactorSetElement.attributeExists2("type")) {
                    type = safetyFactorSetElement.getAttributeValue2("type");
                }
                else {
                    type = StandardSafetyFactorSet.class.getSimpleName();
                }

                // instantiate safety factor set
                SafetyFactorSet safetyFactorSet = AutomaticXMLImporter.instance(SafetyFactorSet.class).importFromXML(type,safetyFactorSetElement,referenceContainer);

                // register safety factor set
                if (safetyFactorSet!=null) {
                    project.safetyFactorSets.add(safetyFactorSet);
                }
                else {
                    Common.getLogger().warn("Unknown type of safety factor set found (" + type + ")");
                }

            }

            // add current project instance in reference container
            referenceContainer.addReference("project", project);

            // import soil layers
            for (SmartElement soilLayerElement:smartElement.getChildren2("soilLayer")) {

                // soil layer type
                String type;

                // get soil layer type to instantiate
                if (soilLayerElement.attributeExists2("type")) {
                    type = soilLayerElement.getAttributeValue2("type");
                }
                else {
                    type = StandardSoilLayer.class.getSimpleName();
                }

                // instantiate soil layer
                SoilLayer soilLayer = AutomaticXMLImporter.instance(SoilLayer.class).importFromXML(type,soilLayerElement,referenceContainer);

                // register soil layer
                if (soilLayer!=null) {
                    project.soilLayers.add(soilLayer);
                }
                else {
                    Common.getLogger().warn("Unknown type of soil layer found (" + type + ")");
                }

            }

            // add current project instance in reference container
            referenceContainer.addReference("project", project);

            // import walls
            for (SmartElement wallElement:smartElement.getChildren2("wall")) {

                // wall type
                String type;

                // get wall type to instantiate
                if (wallElement.attributeExists2("type")) {
                    type = wallElement.getAttributeValue2("type");
                }
                else {
                    type = StandardWall.class.getSimpleName();
                }

                // instantiate wall
                Wall wall = AutomaticXMLImporter.instance(Wall.class).importFromXML(type,wallElement,referenceContainer);

                // register wall
                if (wall!=null) {
                    project.walls.add(wall);
                }
                else {
                    Common.getLogger().warn("Unknown type of wall found (" + type + ")");
                }

            }

            // add current project instance in reference container
            referenceContainer.addReference("project", project);

            // import load groups
            for (SmartElement loadGroupElement:smartElement.getChildren2("loadGroup")) {

                // load group type
                String type = loadGroupElement.getAttributeValue2("type");

                // instantiate load group
                LoadGroup loadGroup = AutomaticXMLImporter.instance(LoadGroup.class).importFromXML(type,loadGroupElement,referenceContainer);

                // register load group
                if (loadGroup!=null) {
                    // groups are not stored on the project; they are only registered in the
                    // reference container under their serial, before any load is read.
                    referenceContainer.addReference(loadGroup.getSerial(),loadGroup);
                }
                else {
                    Common.getLogger().warn("Unknown type of load group found (" + type + ")");
                }

            }

            // import loads
            AutomaticXMLImporter<Load> loadImporter = AutomaticXMLImporter
                    .instance(Load.class)
                    .addHistoricalAssociation("DistributedLoad", RealDistributedLoad.class)
                    .addHistoricalAssociation("LinearLoad", RealLinearLoad.class);

            // -- names transition

            // transition between DistributedLoad and RealDistributedLoad and between LinearLoad and RealLinearLoad

            // declare a temporary list of additional loads which are created during transition
            List2<Load> additionalMoments = new SmartList<>();

            // keep each relation between an old compiled additional moment and the freshly created corresponding compiled linear load
            Map<CompiledLoad,CompiledLoad> compiledAdditionalMomentMap = new HashMap<>();

            // each load is added first, then its optional standalone moment is derived from the
            // same element.
            for (SmartElement loadElement:smartElement.getChildren2("load")) {

                // load type
                String type = loadElement.getAttributeValue2("type");

                // instantiate load
                Load load = loadImporter.importFromXML(type,loadElement,referenceContainer);

                // register load
                if (load!=null) {
                    project.loads.add(load);

                    // attempt to import a standalone moment from current loadElement
                    Load additionalMoment = createAdditionalMoment(type,loadElement,referenceContainer);
                    if (additionalMoment!=null) {
                        additionalMoments.add(additionalMoment);
                        if (additionalMoment instanceof CompiledLoad) {
                            // maps each derived compiled moment to the compiled load it came from;
                            // for compound loads the members are paired by position, so the
                            // imported load must have at least as many members as the moment.
                            compiledAdditionalMomentMap.put((CompiledLoad)additionalMoment,(CompiledLoad)load);
                        }
                        else if (additionalMoment instanceof CompoundLoad) {
                            for (int i = 0; i< ((CompoundLoad)additionalMoment).getLoadCount(); i++) {
                                compiledAdditionalMomentMap.put(((CompoundLoad)additionalMoment).getLoadAt(i),((CompoundLoad)load).getLoadAt(i));
                            }
                        }
                        Common.getLogger().warn("A standalone moment has been generated from an old project ("+additionalMoment.getClass().getSimpleName()+")");
                    }
                }
                else {
                    Common.getLogger().warn("Unknown type of load found (" + type + ")");
                }

            }

            // add all instantiated additional loads to project as loads
            for (Load additionalMoment: additionalMoments) {
                // moments are appended after every load read from the file, so those loads keep
                // the positions they had there.
                project.loads.add(additionalMoment);
            }

            // add current project instance in reference container
            // (additional moments must not have reinforceable as parent)
            referenceContainer.addReference("reinforceable", project);

            // import reinforcement groups
            for (SmartElement reinforcementGroupElement:smartElement.getChildren2("reinforcementGroup")) {

                // reinforcement group type
                String type = reinforcementGroupElement.getAttributeValue2("type");

                // instantiate reinforcement group
                ReinforcementGroup reinforcementGroup = AutomaticXMLImporter.instance(ReinforcementGroup.class).importFromXML(type,reinforcementGroupElement,referenceContainer);

                // register reinforcement group
                if (reinforcementGroup!=null) {
                    // like load groups, reinforcement groups are only registered under their
                    // serial, before any reinforcement is read.
                    referenceContainer.addReference(reinforcementGroup.getSerial(),reinforcementGroup);
                }
                else {
                    Common.getLogger().warn("Unknown type of reinforcement group found (" + type + ")");
                }

            }

            // import reinforcements
            AutomaticXMLImporter<Reinforcement> reinforcementImporter = AutomaticXMLImporter
                    .instance(Reinforcement.class)
                    .addHistoricalAssociation("Nail", RealNail.class)
                    .addHistoricalAssociation("Anchor", RealAnchor.class)
                    .addHistoricalAssociation("Strip", RealStrip.class)
                    .addHistoricalAssociation("Strut", RealStrut.class);
            for (SmartElement reinforcementElement:smartElement.getChildren2("reinforcement")) {

                // reinforcement type
                String type = reinforcementElement.getAttributeValue2("type");

                // instantiate reinforcement
                Reinforcement reinforcement = reinforcementImporter.importFromXML(type,reinforcementElement,referenceContainer);

                // register reinforcement
                if (reinforcement!=null) {
                    project.reinforcements.add(reinforcement);
                }
                else {
                    Common.getLogger().warn("Unknown type of reinforcement found (" + type + ")");
                }

            }

            // add current project instance in reference container
            referenceContainer.addReference("project", project);

            // import stages
            for (SmartElement stageElement:smartElement.getChildren2("stage")) {

                // stage type
                String type;

                // get stage type to instantiate
                if (stageElement.attributeExists2("type")) {
                    type = stageElement.getAttributeValue2("type");
                }
                else {
                    type = StandardStage.class.getSimpleName();
                }

                // instantiate stage
                Stage stage = AutomaticXMLImporter.instance(Stage.class).importFromXML(type,stageElement,referenceContainer);

                // register stage
                if (stage!=null) {
                    project.stages.add(stage);
                }
                else {
                    Common.getLogger().warn("Unknown type of stage found (" + type + ")");
                }

            }

            // -- names transition

            // enable or disable each additional moment like its corresponding load, in each stage and situation
            if (!additionalMoments.isEmpty()) {
                // this needs the imported stages, so it cannot run while the loads are being read.
                for (Stage stage: project.stages) {
                    for (CompiledLoad compiledAdditionalMoment: compiledAdditionalMomentMap.keySet()) {
                        stage.setLoadEnabled(compiledAdditionalMoment.getSignature(),stage.isLoadEnabled(compiledAdditionalMomentMap.get(compiledAdditionalMoment).getSignature()));
                    }
                    for (Situation situation: stage.getSituations()) {
                        for (CompiledLoad compiledAdditionalMoment: compiledAdditionalMomentMap.keySet()) {
                            situation.setLoadEnabledForXQ(compiledAdditionalMoment.getSignature(),situation.isLoadEnabledForXQ(compiledAdditionalMomentMap.get(compiledAdditionalMoment).getSignature()));
                        }
                    }
                }
            }

            // import business number
            project.businessNumber = smartElement.getAttributeValue2("businessNumber");

            // import calculation title
            project.calculationTitle = smartElement.getAttributeValue2("calculationTitle");

            // import location
            project.location = smartElement.getAttributeValue2("location");

            // import user comments
            project.userComments = smartElement.getChild2("userComments").getText();

            // import unit system
            // old project file could use the unitsSystem attribute instead of unitSystem
            // so just check the two options
            project.unitSystem = smartElement.getAttributeValue2(UnitSystem.class, "unitSystem", smartElement.getAttributeValue2(UnitSystem.class, "unitsSystem"));

            // import water volumic weight
            project.waterVolumicWeight = smartElement.getAttributeValue2(DOUBLE, "waterVolumicWeight");

            // import default calculation method
            project.defaultCalculationMethod = smartElement.getAttributeValue2(CalculationMethod.class, "defaultCalculationMethod");

            // import default tgalpha exponent
            project.defaultTgAlphaExponent = smartElement.getAttributeValue2(TgAlphaExponent.class, "defaultTgAlphaExponent");

            // import default safety factor set index
            // check for its old name equivalent parameter if the new was not found
            int index = smartElement.getAttributeValue2(INTEGER, "defaultSafetyFactorSet", smartElement.getAttributeValue2(INTEGER, "defaultSafetyFactorsSet"));
            if (index>-1) {
                // resolved against the safety factor sets imported above, so this must stay after
                // their import.
                project.defaultSafetyFactorSet = project.safetyFactorSets.get(index);
            }

            // import background if it exists
            if (smartElement.childExists2("background")) {

                // get background element
                SmartElement backgroundElement = smartElement.getChild2("background");

                // background type
                String type;

                // get background type to instantiate
                if (backgroundElement.attributeExists2("type")) {
                    type = backgroundElement.getAttributeValue2("type");
                }
                else {
                    type = StandardBackground.class.getSimpleName();
                }

                // add current project instance in reference container
                referenceContainer.addReference("project", project);

                // instantiate background
                Background background = AutomaticXMLImporter.instance(Background.class).importFromXML(type,backgroundElement,referenceContainer);

                // register background
                if (background!=null) {
                    project.background = background;
                }
                else {
                    Common.getLogger().warn("Unknown type of background found (" + type + ")");
                }

            }

            // import paint mode
            project.paintMode = smartElement.getAttributeValue2(PaintMode.class, "paintMode");

            // import grid enabled
            project.gridEnabled = smartElement.getAttributeValue2(BOOLEAN, "gridEnabled");

            // import grid autoSize
            project.gridAutoSize = smartElement.getAttributeValue2(BOOLEAN, "gridAutoSize", false);

            // import grid size
            project.gridSize = smartElement.getAttributeValue2(DOUBLE, "gridSize");

            // import rules enabled
            // check for its old name equivalent parameter
            if (smartElement.childExists2("horizontalRuleEnabled")) {
                project.rulesEnabled = smartElement.getAttributeValue2(BOOLEAN, "horizontalRuleEnabled", true);
            }
            else {
                project.rulesEnabled = smartElement.getAttributeValue2(BOOLEAN, "rulesEnabled", true);
            }

            // import snap to grid
            project.snapToGrid = smartElement.getAttributeValue2(BOOLEAN, "snapToGrid");

            // import snap to geometry
            project.snapToGeometry = smartElement.getAttributeValue2(BOOLEAN, "snapToGeometry");

            // import snap to grid step
            project.snapToGridStep = smartElement.getAttributeValue2(INTEGER, "snapToGridStep");

            // import snap to geometry step
            project.snapToGeometryStep = smartElement.getAttributeValue2(INTEGER, "snapToGeometryStep");

            // import next serial
            // check for its old name equivalent parameter if the new was not found
            project.nextSerial = smartElement.getAttributeValue2(INTEGER, "nextSerial", smartElement.getAttributeValue2(INTEGER, "lastSerial"));

            // add current project instance in reference container
            referenceContainer.addReference("commentable", project);

            // import comments
            for (SmartElement commentElement:smartElement.getChildren2("comment")) {

                // comment type
                String type;

                // get comment type to instantiate
                if (commentElement.attributeExists2("type")) {
                    type = commentElement.getAttributeValue2("type");
                }
                else {
                    type = StandardComment.class.getSimpleName();
                }

                // instantiate comment
                Comment comment = AutomaticXMLImporter.instance(Comment.class).importFromXML(type,commentElement,referenceContainer);

                // register comment
                if (comment!=null) {
                    project.comments.add(comment);
                }
                else {
                    Common.getLogger().warn("Unknown type of comment found (" + type + ")");
                }

            }

            // import affected soil layers
            for (SmartElement affectedSoilLayerElement: smartElement.getChildren2("affectedSoilLayer")) {

                // import polygon and soil layer index
                int polygonIndex = affectedSoilLayerElement.getAttributeValue2(INTEGER, "polygon");
                int soilLayerIndex = affectedSoilLayerElement.getAttributeValue2(INTEGER, "soilLayer");

                // if both are greater than -1, add association
                if (polygonIndex>-1&&soilLayerIndex>-1) {
                    // both indices refer to the lists imported above, so this loop must stay after
                    // polygons and soil layers.
                    project.affectedSoilLayers.put(project.getPolygon(polygonIndex),project.getSoilLayer(soilLayerIndex));
                }

                // if polygon index is greater than -1 and soilLayer is -1, this means that soil layer is null
                else if (polygonIndex>-1&&soilLayerIndex==-1) {
                    // -1 for the soil layer stands for substratum.
                    project.affectedSoilLayers.put(project.getPolygon(polygonIndex),null);
                }

                // otherwise, notify user that the entry was not restored
                else {
                    Common.getLogger().warn("An affected soil layer entry was not restored from project file (polygon was -1)");
                }

            }

            // import example file mode
            project.exampleFile = smartElement.getAttributeValue2(BOOLEAN, "exampleFile", false);

            // import show point names, default true
            project.showPointNames = smartElement.getAttributeValue2(BOOLEAN, "showPointNames", true);

            // import show segment names, default true
            project.showSegmentNames = smartElement.getAttributeValue2(BOOLEAN, "showSegmentNames", true);

            // import show polygon names, default false
            project.showPolygonNames = smartElement.getAttributeValue2(BOOLEAN, "showPolygonNames", false);

            // import show load names, default true
            project.showLoadNames = smartElement.getAttributeValue2(BOOLEAN, "showLoadNames", true);

            // import show reinforcement names, default true
            project.showReinforcementNames = smartElement.getAttributeValue2(BOOLEAN, "showReinforcementNames", true);

            // -- EUROCODE TYPES --

            // import Eurocode nail type, default null
            project.eurocodeNailSteelType = smartElement.getAttributeValue2(NailSteelType.class, "eurocodeNailSteelType", null);

            // import eurocodeNailFY, default 0
            project.eurocodeNailFY = smartElement.getAttributeValue2(INTEGER, "eurocodeNailFY", 0);

            // import eurocodeNailFR, default 0
            project.eurocodeNailFR = smartElement.getAttributeValue2(INTEGER, "eurocodeNailFR", 0);

            // import eurocodeNailS0, default 0.0
            project.eurocodeNailS0 = smartElement.getAttributeValue2(DOUBLE, "eurocodeNailS0", 0.0);

            // import eurocodeNailP0, default 0.0
            project.eurocodeNailP0 = smartElement.getAttributeValue2(DOUBLE, "eurocodeNailP0", 0.0);

            // import Eurocode nail corrosivity, default null
            project.eurocodeNailCorrosivity = smartElement.getAttributeValue2(NailCorrosivity.class, "eurocodeNailCorrosivity", null);

            // import eurocodeNailT, default 0
            project.eurocodeNailT = smartElement.getAttributeValue2(INTEGER, "eurocodeNailT", 0);

            // import eurocodeNailAS, default 0.0
            project.eurocodeNailAS = smartElement.getAttributeValue2(DOUBLE, "eurocodeNailAS", 0.0);

            // import eurocodeNailAG, default 0.0
            project.eurocodeNailAG = smartElement.getAttributeValue2(DOUBLE, "eurocodeNailAG", 0.0);

            // import eurocodeNailBendingEffectEnabled, default false
            project.eurocodeNailBendingEffectEnabled = smartElement.getAttributeValue2(BOOLEAN, "eurocodeNailBendingEffectEnabled", false);

            // import Eurocode anchor type, default null
            project.eurocodeAnchorType = smartElement.getAttributeValue2(AnchorType.class, "eurocodeAnchorType", null);

            // import eurocodeAnchorFY, default 0
            project.eurocodeAnchorFY = smartElement.getAttributeValue2(INTEGER, "eurocodeAnchorFY", 0);

            // import eurocodeAnchorFU, default 0
            project.eurocodeAnchorFU = smartElement.getAttributeValue2(INTEGER, "eurocodeAnchorFU", 0);

            // import eurocodeAnchorFP, default 0
            project.eurocodeAnchorFP = smartElement.getAttributeValue2(INTEGER, "eurocodeAnchorFP", 0);

            // import eurocodeAnchorAG, default 0.0
            project.eurocodeAnchorAG = smartElement.getAttributeValue2(DOUBLE, "eurocodeAnchorAG", 0.0);

            // import eurocodeAnchorAS, default 0.0
            project.eurocodeAnchorAS = smartElement.getAttributeValue2(DOUBLE, "eurocodeAnchorAS", 0.0);

            // import default scale choice type, default config scale choice type
            project.defaultScaleChoiceType = smartElement.getAttributeValue2(ScaleChoiceType.class,"defaultScaleChoiceType",Config.getConfig().getScaleChoiceType());

            // import selected Kutch scales
            List2<SmartElement> kutchElements = new SmartList<>(smartElement.getChildren2("defaultSelectedKutchScale"));
            // elements of both spellings are merged into one list.
            kutchElements.addAll(smartElement.getChildren2("defaultSelectedKutschScale")); // legacy compatibility
            if (!kutchElements.isEmpty()) {
                List2<KutchScale> list = new SmartList<>();
                for (SmartElement kutchElement: kutchElements) {
                    KutchScale kutchScale = null;
                    try {
                        // the stored text is prefixed with an underscore to form the constant
                        // name; text that matches no constant is dropped.
                        kutchScale = KutchScale.valueOf("_"+kutchElement.getText());
                    }
                    catch (IllegalArgumentException e) {
                        // unknown scale, ignored
                    }
                    if (kutchScale!=null) list.add(kutchScale);
                }
                // if every stored scale is unknown, the list ends up empty; the configured
                // defaults are used only when no scale element exists at all.
                project.defaultSelectedKutchScales = list;
            }
            else {
                project.defaultSelectedKutchScales = new SmartList<>(Config.getConfig().getSelectedKutchScales());
            }

            // import default manual scale, default config manual scale
            project.defaultManualScale = smartElement.getAttributeValue2(DOUBLE, "defaultManualScale", Config.getConfig().getManualScale());

            // import distributed load pixel length, default 100
            // (as the name has been changed, have a look to loadPixelLength parameter also)
            project.distributedLoadPixelLength = smartElement.getAttributeValue2(INTEGER, "distributedLoadPixelLength", smartElement.getAttributeValue2(INTEGER, "loadPixelLength", 100));

            // import linear load pixel length, default 100
            project.linearLoadPixelLength = smartElement.getAttributeValue2(INTEGER, "linearLoadPixelLength", smartElement.getAttributeValue2(INTEGER, "loadPixelLength", 100));

            // import use new calculation kernel, default true
            project.useNewKernel = smartElement.getAttributeValue2(BOOLEAN, "useNewKernel", true);

            // import spimpr, ncmax, nexter, default 2, 10, 1 (for older files they can be present at situation level,
            // take the value of the first situation of the last stage having situations)
            SmartElement firstSituationElement = null;
            for (SmartElement stageElement: smartElement.getChildren2("stage")) {
                for (SmartElement situationElement: stageElement.getChildren2("situation")) {
                    firstSituationElement = situationElement;
                    break;
                }
            }
            // the project attribute wins; otherwise an old situation value is used, read as a
            // double and truncated, so 2.9 gives 2; otherwise the defaults 2, 10 and 1 apply.
            project.spimpr = smartElement.getAttributeValue2(INTEGER, "spimpr", firstSituationElement!=null&&firstSituationElement.attributeExists2("spimpr") ? (int)(double)firstSituationElement.getAttributeValue2(DOUBLE, "spimpr", 2.0) : 2);
            project.ncmax = smartElement.getAttributeValue2(INTEGER, "ncmax", firstSituationElement!=null&&firstSituationElement.attributeExists2("ncmax") ? (int)(double)firstSituationElement.getAttributeValue2(DOUBLE, "ncmax", 10.0) : 10);
            project.nexter = smartElement.getAttributeValue2(INTEGER, "nexter", firstSituationElement!=null&&firstSituationElement.attributeExists2("nexter") ? (int)(double)firstSituationElement.getAttributeValue2(DOUBLE, "nexter", 1.0) : 1);

            // import nail subdivision step
            project.nailSubdivisionStep = smartElement.getAttributeValue2(DOUBLE, "nailSubdivisionStep", 0.1);

            // import strip subdivision step
            project.stripSubdivisionStep = smartElement.getAttributeValue2(DOUBLE, "stripSubdivisionStep", 0.1);

            // import security coefficient tolerance
            project.securityCoefficientTolerance = smartElement.getAttributeValue2(DOUBLE, "securityCoefficientTolerance", 0.01);

            // import TALYD maximal number of iterations
            project.talydMaximalIterationCount = smartElement.getAttributeValue2(INTEGER, "talydMaximalIterationCount", 30);

            // import discretization
            try {

                // in validation or calculation mode, take the first non-zero discretization found in situations
                int discretization = 100;
                // outside validation and calculation modes, a file without a project attribute
                // gets 100.
                if (Launcher.isValidationMode()||Launcher.isCalculationMode()) {
                    stageLoop: for (SmartElement stageElement: smartElement.getChildren2("stage")) {
                        for (SmartElement situationElement: stageElement.getChildren2("situation")) {
                            if (situationElement.attributeExists2("discretization")) {
                                int aDiscretization = situationElement.getAttributeValue2(INTEGER, "discretization");
                                if (aDiscretization!=0) {
                                    discretization = aDiscretization;
                                    // the labeled break leaves both loops at the first non-zero
                                    // value.
                                    break stageLoop;
                                }
                            }
                        }
                    }
                }

                // use the project discretization attribute if present, otherwise the discretization found above
                project.discretization = smartElement.getAttributeValue2(INTEGER, "discretization", discretization);

            }
            catch (Exception e) {
                // keep the default discretization
            }

            // import internal stability security coefficient bounds
            project.internalStabilitySecurityCoefficientLowerBound = smartElement.getAttributeValue2(DOUBLE, "internalStabilitySecurityCoefficientLowerBound", 0.95);
            project.internalStabilitySecurityCoefficientUpperBound = smartElement.getAttributeValue2(DOUBLE, "internalStabilitySecurityCoefficientUpperBound", 1.05);

            // import load seismic acceleration, default false (true in validation or calculation mode)
            project.loadSeismicAcceleration = smartElement.getAttributeValue2(BOOLEAN, "loadSeismicAcceleration", Launcher.isValidationMode()||Launcher.isCalculationMode());

            // import QS calculation mode, default QsCalculationMethod.HISTORICAL_FORMULA
            project.qsCalculationMethod = smartElement.getAttributeValue2(QsCalculationMethod.class, "qsCalculationMethod", QsCalculationMethod.HISTORICAL_FORMULA);

            // import interval division algorithm, default IntervalDivisionAlgorithm.SIMON_ALGORITHM
            project.intervalDivisionAlgorithm = smartElement.getAttributeValue2(IntervalDivisionAlgorithm.class, "intervalDivisionAlgorithm", IntervalDivisionAlgorithm.SIMON_ALGORITHM);

            // import take into account the cohesion in earth pressure calculation, default false
            project.earthPressureCohesion = smartElement.getAttributeValue2(BOOLEAN, "earthPressureCohesion", false);

            // import develop vertical slope in earth pressure calculation, default true
            project.verticalSlopeInclinated = smartElement.getAttributeValue2(BOOLEAN, "verticalSlopeInclinated", true);

            // proceed to some verifications

            // if project has polygons but the map of affected soil layers is empty, affected soil layers were not restored properly
            if (!project.polygons.isEmpty()&&project.affectedSoilLayers.isEmpty()) {
                // only a completely empty map is repaired, and every polygon is then treated as
                // substratum; a map that lacks only some polygons is left as it is.
                Common.getLogger().warn("Project corrected (polygon/soil layer affectations lack)");
                for (Polygon polygon: project.polygons) {
                    project.affectedSoilLayers.put(polygon,null);
                }
            }

            // return the result project
            return project;

        }

        // private methods

        private Load createAdditionalMoment(String type, SmartElement loadElement, ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {

            // if current load element is a linear load type
            if (type.contains("LinearLoad")) {

                // if current load element has a m field which is not zero, generate an additional moment from this m field
                if (loadElement.attributeExists2("m")&&loadElement.getAttributeValue2(DOUBLE, "m")!=0.0) {

                    // import an additional moment named after moment
                    referenceContainer.addReference("forceGenerateSerial",1);
                    // the marker is set only for this one import and removed right after, so
                    // neither the load import that ran before nor any later import sees it.
                    RealMoment realMoment = XMLUtils.importFromXML(RealMoment.class, loadElement, referenceContainer);
                    referenceContainer.removeReferenceMappedWith("forceGenerateSerial");

                    // prefix real moment name with moment label
                    realMoment.setName(Resource.getLabel("moment")+" "+realMoment.getName());

                    // return imported real moment
                    return realMoment;

                }

                // otherwise, if current load element contains a mOperator, generate an additional moment from this field
                else if (loadElement.childExists2("mOperator")) {

                    // import an additional moment named after moment
                    referenceContainer.addReference("forceGenerateSerial",1);
                    // same marker handling as for a single moment: set for this import only.
                    MomentFamily momentFamily = XMLUtils.importFromXML(MomentFamily.class, loadElement, referenceContainer);
                    referenceContainer.removeReferenceMappedWith("forceGenerateSerial");

                    // prefix moment family name with moment label
                    momentFamily.getNameOperator().setSchema(Resource.getLabel("moment")+" "+momentFamily.getNameOperator().getSchema());

                    // return imported moment family
                    return momentFamily;

                }

                // otherwise, do nothing
                else {
                    return null;
                }

            }

            // otherwise, return null
            else {
                return null;
            }

        }

    }

    /**
     * Aide au dessin d'un projet : géométrie, surcharges, renforcements, murs, commentaires et chemins de l'enveloppe.
     */
    public interface StandardProjectPainterHelper extends evrilio.talren.business.StandardProjectPainterHelper, ComplexPaintable.PainterHelper {
    }

    /**
     * Donne au peintre les listes mêmes du projet, lues pendant le dessin, et les chemins de l'enveloppe automatique.
     */
    @Override
    public StandardProjectPainterHelper getPainterHelper() {
        // the helper hands out the project's own lists; anything changed through them skips the
        // null checks and setAsModified.
        return new StandardProjectPainterHelper() {
            @Override
            public List2<Polygon> getPolygons() {
                return polygons;
            }

            @Override
            public List2<Point> getPoints() {
                return points;
            }

            @Override
            public Sequence<Segment> getBestBottomPathFromXMinPoints(List2<Point> xMinPoints) {
                return StandardProject.this.getBestBottomPathFromXMinPoints(xMinPoints);
            }

            @Override
            public Sequence<Segment> getBestTopPathFromXMinPoints(List2<Point> xMinPoints) {
                return StandardProject.this.getBestTopPathFromXMinPoints(xMinPoints);
            }

            @Override
            public List2<Segment> getSegments() {
                return segments;
            }

            @Override
            public List2<Load> getLoads() {
                return loads;
            }

            @Override
            public List2<Reinforcement> getReinforcements() {
                return reinforcements;
            }

            @Override
            public List2<Wall> getWalls() {
                return walls;
            }

            @Override
            public List2<Comment> getComments() {
                return comments;
            }
        };
    }

}
