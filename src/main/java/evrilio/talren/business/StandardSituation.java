/*
 * Holds the calculation parameters of one situation in a stage: slip-surface search, interval
 * points, seismic and XQ options, per-load and per-nail choices, variability, and wall data with
 * actions, combinations and earth pressure diagrams. Most setters store a changed value and call
 * modified(), which reports this situation to the stage through setAsModified, and
 * shouldResultFilesBeRemovedFor answers true for this situation alone. Maps keyed by project soil
 * layers, walls, loads and nails are reconciled with the project by the update methods, run on
 * creation and import, and by the synchronize methods, which also report the change. The importer,
 * cloneSituation and exportToXML each go through the fields one by one.
 */
package evrilio.talren.business;

import static evrilio.common.xml.XMLExportablePrototype.BOOLEAN;
import static evrilio.common.xml.XMLExportablePrototype.DOUBLE;
import static evrilio.common.xml.XMLExportablePrototype.INTEGER;

import java.awt.geom.Point2D;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.function.BiConsumer;
import java.util.stream.Stream;

import org.jdom.Attribute;

import evrilio.common.Common;
import evrilio.common.DefaultGraphicalBounds;
import evrilio.common.GraphicalBounds;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.xml.AutomaticXMLImporter;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLImporter;
import evrilio.common.xml.XMLUtils;
import evrilio.talren.business.control.Control;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.DefaultControlSet;
import evrilio.talren.business.control.SituationActiveEarthPressureDiagramNotContiguousError;
import evrilio.talren.business.control.SituationActiveEarthPressureDiagramNotDefinedError;
import evrilio.talren.business.control.SituationBadFailureSurfaceTypeChoosenInformation;
import evrilio.talren.business.control.SituationDiscretizationTooHighWarning;
import evrilio.talren.business.control.SituationDiscretizationTooLowError;
import evrilio.talren.business.control.SituationPassiveEarthPressureDiagramNotContiguousError;
import evrilio.talren.business.control.SituationPassiveEarthPressureDiagramNotDefinedError;
import evrilio.talren.business.control.SituationSoilLayerConditionDefinedInformation;
import evrilio.talren.business.control.SituationVariabilityUnusedParameterInformation;
import evrilio.talren.business.control.SituationXFAndVariabilityIncompatibilityError;
import evrilio.talren.business.control.SituationXFAndXQIncompatibilityError;
import evrilio.talren.business.control.SituationXFAndXTIncompatibilityError;
import evrilio.talren.business.control.SituationXQAndXTIncompatibilityError;
import evrilio.talren.business.modification.Modification;
import evrilio.talren.business.modification.ModificationSource;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.result.StabilityResultManager;
import evrilio.talren.business.selectionbounds.NullSelectionBounds;
import evrilio.talren.business.selectionbounds.SelectionBounds;
import evrilio.talren.business.variability.VariabilityManager;
import evrilio.talren.business.variability.VariabilityResultManager;
import evrilio.talren.gui.print.printitem.ModelPrintItems;
import evrilio.talren.gui.print.printitem.PrintItem;

/**
 * Situation de calcul standard d'une phase. Une modification de ses paramètres de calcul rend caducs ses seuls
 * résultats : la situation est sa propre politique de conservation des résultats.
 */
public class StandardSituation implements Situation, XMLExportable<StandardSituation, StandardSituation.StandardSituationImporter>, ComplexPaintable<StandardSituation.StandardSituationPainterHelper> {

    /**
     * Aide au dessin d'une situation : surface polygonale, points des intervalles des spirales, points de l'étendue
     * des diagrammes de poussée.
     */
    public interface StandardSituationPainterHelper extends evrilio.talren.business.StandardSituationPainterHelper, ComplexPaintable.PainterHelper {
    }

    /**
     * Relit une situation ; la phase est la référence {@code stage}, la situation relue devient la référence
     * {@code situation} de ses éléments.
     */
    public static class StandardSituationImporter implements XMLImporter<StandardSituation> {

        /**
         * Rebuilds a situation attribute by attribute; the stage must be registered as the "stage"
         * reference and supplies the project used to resolve walls, loads and nails.
         */
        @Override
        public StandardSituation importFromXML(SmartElement specification, ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {
            Stage stage = referenceContainer.getReference("stage");
            Project project = stage.getProject();
            // A missing name becomes an empty string; a missing serial is replaced by
            // project.generateNextSerial(), so every imported situation still gets a serial.
            StandardSituation situation = new StandardSituation(stage, specification.getAttributeValue2("name", ""),
                    specification.attributeExists2("serial") ? specification.getAttributeValue2(INTEGER, "serial") : project.generateNextSerial());
            // Registered before any child element is read, so the nested importers of points, wall
            // data and diagrams can reach their owning situation through this reference.
            referenceContainer.addReference("situation", situation);
            // Most attributes fall back to the field's current value, which is the default set by
            // the field initializer or the private constructor; for calculationMethod that is the
            // project's default method.
            situation.calculationMethod = specification.getAttributeValue2(CalculationMethod.class, "calculationMethod", situation.calculationMethod);
            situation.failureSurfaceType = specification.getAttributeValue2(FailureSurfaceType.class, "failureSurfaceType", situation.failureSurfaceType);
            situation.circularSearchType = specification.getAttributeValue2(CircularSearchType.class, "circularSearchType", situation.circularSearchType);
            // Unlike most attributes, the passage point coordinates fall back to 0.0 rather than
            // to the field.
            situation.imposedPassagePointX = specification.getAttributeValue2(DOUBLE, "imposedPassagePointX", 0.0);
            situation.imposedPassagePointY = specification.getAttributeValue2(DOUBLE, "imposedPassagePointY", 0.0);
            // Falls back to the project's xMin, which the private constructor stored in this
            // field.
            situation.limitEmergenceAbscissa = specification.getAttributeValue2(DOUBLE, "limitEmergenceAbscissa", situation.limitEmergenceAbscissa);
            situation.intervalCount = specification.getAttributeValue2(INTEGER, "intervalCount", situation.intervalCount);
            situation.incrementOnRadius = specification.getAttributeValue2(DOUBLE, "incrementOnRadius", situation.incrementOnRadius);
            situation.incrementOnRadiusCount = specification.getAttributeValue2(INTEGER, "incrementOnRadiusCount", situation.incrementOnRadiusCount);
            situation.startPointX = specification.getAttributeValue2(DOUBLE, "startPointX", 0.0);
            situation.startPointY = specification.getAttributeValue2(DOUBLE, "startPointY", 0.0);
            situation.xCenterCount = specification.getAttributeValue2(INTEGER, "xCenterCount", situation.xCenterCount);
            situation.yCenterCount = specification.getAttributeValue2(INTEGER, "yCenterCount", situation.yCenterCount);
            situation.xIncrement = specification.getAttributeValue2(DOUBLE, "xIncrement", situation.xIncrement);
            situation.yIncrement = specification.getAttributeValue2(DOUBLE, "yIncrement", situation.yIncrement);
            situation.angleAlongX = specification.getAttributeValue2(DOUBLE, "angleAlongX", 0.0);
            situation.angleAlongY = specification.getAttributeValue2(DOUBLE, "angleAlongY", 0.0);
            for (SmartElement pointSpec : specification.getChildren2("polygonalSurfacePoint")) {
                // A point without "type" is read as a plain PolygonalSurfacePoint; a type the
                // importer cannot build yields null, which is logged and skipped instead of
                // failing the import.
                String type = pointSpec.getAttributeValue2("type", PolygonalSurfacePoint.class.getSimpleName());
                PolygonalSurfacePoint point = AutomaticXMLImporter.instance(PolygonalSurfacePoint.class).importFromXML(type, pointSpec, referenceContainer);
                if (point == null) {
                    Common.getLogger().warn("Unknown type of polygonal surface point found (" + type + ")");
                } else {
                    situation.polygonalSurfacePoints.add(point);
                }
            }
            situation.individualCount = specification.getAttributeValue2(INTEGER, "individualCount", situation.individualCount);
            situation.scanType = specification.getAttributeValue2(ScanType.class, "scanType", situation.scanType);
            situation.centerAngle = specification.getAttributeValue2(DOUBLE, "centerAngle", 0.0);
            situation.centerAngleEntered = specification.getAttributeValue2(BOOLEAN, "centerAngleEntered", false);
            // Reads the eight interval coordinates and their entered flags by name; for i = 5 that
            // is "leftOutputIntervalPointY" and "leftOutputIntervalPointYEntered".
            for (int i = 0; i < INTERVAL_POINT_NAMES.length; i++) {
                situation.intervalPointCoordinates[i] = specification.getAttributeValue2(DOUBLE, INTERVAL_POINT_NAMES[i], 0.0);
                situation.intervalPointCoordinatesEntered[i] = specification.getAttributeValue2(BOOLEAN, INTERVAL_POINT_NAMES[i] + "Entered", false);
            }
            situation.inputIntervalDivisionCount = specification.getAttributeValue2(INTEGER, "inputIntervalDivisionCount", situation.inputIntervalDivisionCount);
            situation.inputIntervalDivisionCountEntered = specification.getAttributeValue2(BOOLEAN, "inputIntervalDivisionCountEntered", false);
            situation.outputIntervalDivisionCount = specification.getAttributeValue2(INTEGER, "outputIntervalDivisionCount", situation.outputIntervalDivisionCount);
            situation.outputIntervalDivisionCountEntered = specification.getAttributeValue2(BOOLEAN, "outputIntervalDivisionCountEntered", false);
            situation.accuracyOnRadius = specification.getAttributeValue2(DOUBLE, "accuracyOnRadius", situation.accuracyOnRadius);
            situation.discretization = specification.getAttributeValue2(INTEGER, "discretization", situation.discretization);
            situation.xfSearchType = specification.getAttributeValue2(XFSearchType.class, "xfSearchType", situation.xfSearchType);
            situation.xf = specification.getAttributeValue2(DOUBLE, "xf", situation.xf);
            situation.seismicCharacteristicsDefined = specification.getAttributeValue2(BOOLEAN, "seismicCharacteristicsDefined", false);
            situation.ahgCoefficient = specification.getAttributeValue2(DOUBLE, "ahgCoefficient", 0.0);
            situation.avgCoefficient = specification.getAttributeValue2(DOUBLE, "avgCoefficient", 0.0);
            situation.automaticSearchOfDestabilizingAcceleration = specification.getAttributeValue2(BOOLEAN, "automaticSearchOfDestabilizingAcceleration", false);
            situation.xqCalculationEnabled = specification.getAttributeValue2(BOOLEAN, "xqCalculationEnabled", false);
            // Signatures are built once from the current project; each "loadEnabledForXQ" element
            // is matched to one of them by its identifying attributes through find, and an element
            // with no match is logged and dropped.
            Sequence<LoadSignature> loads = loadSignatures(project);
            for (SmartElement loadSpec : specification.getChildren2("loadEnabledForXQ")) {
                LoadSignature load = find(loads, LoadSignature::identify, loadSpec);
                if (load == null) {
                    Common.getLogger().warn("A load enabled for XQ was not restored from project file (load not found)");
                } else {
                    situation.loadsEnabledForXQ.put(load, loadSpec.getAttributeValue2(BOOLEAN, "enabled"));
                }
            }
            situation.nailHeadStressEnabled = specification.getAttributeValue2(BOOLEAN, "nailHeadStressEnabled", false);
            // Same matching as for loads, against the nail signatures of the project; unmatched
            // nails are logged and dropped, and updateReinforcements later gives missing nails
            // IMPOSED.
            Sequence<ReinforcementSignature> nails = nailSignatures(project);
            for (SmartElement nailSpec : specification.getChildren2("headStressProcessType")) {
                ReinforcementSignature nail = find(nails, ReinforcementSignature::identify, nailSpec);
                if (nail == null) {
                    Common.getLogger().warn("A nail head stress process type was not restored from project file (nail not found)");
                } else {
                    situation.headStressProcessTypes.put(nail, nailSpec.getAttributeValue2(NailHeadStressProcessType.class, "headStressProcessType"));
                }
            }
            situation.parametricalAnalysis = specification.getAttributeValue2(ParametricalAnalysis.class, "parametricalAnalysis", ParametricalAnalysis.NONE);
            // Without a "variabilityManager" child the manager created by the constructor stays in
            // place.
            if (specification.childExists2("variabilityManager")) {
                situation.variabilityManager = XMLUtils.importFromXML(VariabilityManager.class, specification.getChild2("variabilityManager"), referenceContainer);
            }
            situation.diagramSmoothed = specification.getAttributeValue2(BOOLEAN, "diagramSmoothed", false);
            for (SmartElement pointSpec : specification.getChildren2("earthPressureRangePoint")) {
                situation.earthPressureRangePoints.add(XMLUtils.importFromXML(EarthPressureRangePoint.class, pointSpec, referenceContainer));
            }
            for (SmartElement conditionSpec : specification.getChildren2("soilLayerCondition")) {
                situation.soilLayerConditions.add(XMLUtils.importFromXML(SoilLayerCondition.class, conditionSpec, referenceContainer));
            }
            situation.wallStabilityCalculationType = specification.getAttributeValue2(WallStabilityCalculationType.class, "wallStabilityCalculationType", situation.wallStabilityCalculationType);
            // -1 means no selected wall; any other value is a position in the project's wall list,
            // the form exportToXML writes.
            int selectedWallIndex = specification.getAttributeValue2(INTEGER, "selectedWall", -1);
            situation.selectedWall = (selectedWallIndex > -1 ? project.getWall(selectedWallIndex) : null);
            for (SmartElement wallInfoSpec : specification.getChildren2("wallInfo")) {
                // Each wall info is filed under the wall it names itself, not under its position
                // in the file.
                WallInfo wallInfo = XMLUtils.importFromXML(WallInfo.class, wallInfoSpec, referenceContainer);
                situation.wallInfos.put(wallInfo.getWall(), wallInfo);
            }
            for (SmartElement wallActionSpec : specification.getChildren2("wallAction")) {
                // An action whose load cannot be found throws WallActionNotFoundException; it is
                // logged and skipped so the rest of the situation still loads.
                try {
                    situation.wallActions.add(XMLUtils.importFromXML(WallAction.class, wallActionSpec, referenceContainer));
                } catch (WallActionNotFoundException e) {
                    Common.getLogger().warn(e.getMessage());
                }
            }
            for (SmartElement combinationSpec : specification.getChildren2("wallCombination")) {
                situation.wallCombinations.add(XMLUtils.importFromXML(WallCombination.class, combinationSpec, referenceContainer));
            }
            for (SmartElement coefficientSpec : specification.getChildren2("wallLocalActionCoefficient")) {
                // Enum.valueOf throws IllegalArgumentException for an unknown action name, which
                // aborts the import; the pair is stored as {unfavorable, favorable}, the layout
                // getWallLocalActionCoefficient reads.
                situation.wallLocalActionCoefficients.put(WallCombination.Gamma.valueOf(coefficientSpec.getAttributeValue2("action")), new double[] {
                        coefficientSpec.getAttributeValue2(DOUBLE, "unfavorable"), coefficientSpec.getAttributeValue2(DOUBLE, "favorable") });
            }
            // Water definitions are filed under their own soil layer, for the active and the
            // passive side separately.
            importWallWaterDefinitions(specification.getChildren2("wallWaterActiveEarthPressureSoilLayerDefinition"), situation.wallWaterActiveEarthPressureSoilLayerDefinitions, referenceContainer);
            importWallWaterDefinitions(specification.getChildren2("wallWaterPassiveEarthPressureSoilLayerDefinition"), situation.wallWaterPassiveEarthPressureSoilLayerDefinitions, referenceContainer);
            situation.wallActiveEarthPressureDeterminationType = specification.getAttributeValue2(EarthPressureDeterminationType.class, "wallActiveEarthPressureDeterminationType", situation.wallActiveEarthPressureDeterminationType);
            situation.wallActiveEarthPressureFictitiousPlaneType = specification.getAttributeValue2(FictitiousPlaneType.class, "wallActiveEarthPressureFictitiousPlaneType", situation.wallActiveEarthPressureFictitiousPlaneType);
            situation.wallActiveEarthPressureAutomaticFictitiousPlaneType = specification.getAttributeValue2(AutomaticFictitiousPlaneType.class, "wallActiveEarthPressureAutomaticFictitiousPlaneType", situation.wallActiveEarthPressureAutomaticFictitiousPlaneType);
            situation.wallActiveEarthPressurePlaneAngle = specification.getAttributeValue2(DOUBLE, "wallActiveEarthPressurePlaneAngle", situation.wallActiveEarthPressurePlaneAngle);
            situation.wallActiveEarthPressurePlaneAngleScanType = specification.getAttributeValue2(ScanType.class, "wallActiveEarthPressurePlaneAngleScanType", situation.wallActiveEarthPressurePlaneAngleScanType);
            situation.wallActiveEarthPressureSoilSoilInterfaceInclinationFactor = specification.getAttributeValue2(DOUBLE, "wallActiveEarthPressureSoilSoilInterfaceInclinationFactor", situation.wallActiveEarthPressureSoilSoilInterfaceInclinationFactor);
            situation.wallActiveEarthPressureSoilWallInterfaceInclinationFactor = specification.getAttributeValue2(DOUBLE, "wallActiveEarthPressureSoilWallInterfaceInclinationFactor", situation.wallActiveEarthPressureSoilWallInterfaceInclinationFactor);
            situation.wallActiveEarthPressureMaximalStep = specification.getAttributeValue2(DOUBLE, "wallActiveEarthPressureMaximalStep", situation.wallActiveEarthPressureMaximalStep);
            situation.wallActiveEarthPressureCohesionNeutralized = specification.getAttributeValue2(BOOLEAN, "wallActiveEarthPressureCohesionNeutralized", false);
            situation.wallPassiveEarthPressureEnabled = specification.getAttributeValue2(BOOLEAN, "wallPassiveEarthPressureEnabled", false);
            situation.wallPassiveEarthPressureDeterminationType = specification.getAttributeValue2(EarthPressureDeterminationType.class, "wallPassiveEarthPressureDeterminationType", situation.wallPassiveEarthPressureDeterminationType);
            situation.wallPassiveEarthPressureSoilSoilInterfaceInclinationFactor = specification.getAttributeValue2(DOUBLE, "wallPassiveEarthPressureSoilSoilInterfaceInclinationFactor", situation.wallPassiveEarthPressureSoilSoilInterfaceInclinationFactor);
            situation.wallPassiveEarthPressureSoilWallInterfaceInclinationFactor = specification.getAttributeValue2(DOUBLE, "wallPassiveEarthPressureSoilWallInterfaceInclinationFactor", situation.wallPassiveEarthPressureSoilWallInterfaceInclinationFactor);
            situation.wallPassiveEarthPressureMaximalStep = specification.getAttributeValue2(DOUBLE, "wallPassiveEarthPressureMaximalStep", situation.wallPassiveEarthPressureMaximalStep);
            situation.wallPassiveEarthPressureCohesionNeutralized = specification.getAttributeValue2(BOOLEAN, "wallPassiveEarthPressureCohesionNeutralized", false);
            // Diagrams are read after the wall actions; each importDiagrams call first sets the
            // "currentEarthPressureType" reference, so active diagrams are read with
            // ACTIVE_EARTH_PRESSURE and passive ones with PASSIVE_EARTH_PRESSURE.
            importDiagrams(specification.getChildren2("wallActiveEarthPressureDiagram"), EarthPressureType.ACTIVE_EARTH_PRESSURE, situation.wallActiveEarthPressureDiagrams, referenceContainer);
            importDiagrams(specification.getChildren2("wallPassiveEarthPressureDiagram"), EarthPressureType.PASSIVE_EARTH_PRESSURE, situation.wallPassiveEarthPressureDiagrams, referenceContainer);
            // Reconciles what was read with the current project, adding defaults for new layers,
            // walls, loads and nails and dropping stale entries; these are the update methods, not
            // the synchronize ones, so loading reports no modification.
            situation.updateSoilLayers();
            situation.updateWalls();
            situation.updateLoads();
            situation.updateReinforcements();
            return situation;
        }

        /** Relit des définitions de l'eau par couche. */
        private static void importWallWaterDefinitions(Sequence<SmartElement> specifications, Map<ReadOnlySoilLayer, WallWaterSoilLayerDefinition> definitions,
                ReferenceContainer referenceContainer) throws Exception {
            for (SmartElement specification : specifications) {
                // The key comes from the definition itself, so a later definition for the same
                // layer replaces an earlier one.
                WallWaterSoilLayerDefinition definition = XMLUtils.importFromXML(WallWaterSoilLayerDefinition.class, specification, referenceContainer);
                definitions.put(definition.getSoilLayer(), definition);
            }
        }

        /** Relit des diagrammes de poussée ou de butée, rangés par action (null pour les terres seules). */
        private static void importDiagrams(Sequence<SmartElement> specifications, EarthPressureType earthPressureType, Map<ReadOnlyWallAction, WallEarthPressureDiagram> diagrams,
                ReferenceContainer referenceContainer) throws Exception {
            // Set before the loop so every diagram read here sees the earth pressure type of this
            // call.
            referenceContainer.addReference("currentEarthPressureType", earthPressureType);
            for (SmartElement specification : specifications) {
                String type = specification.getAttributeValue2("type", StandardWallEarthPressureDiagram.class.getSimpleName());
                WallEarthPressureDiagram diagram = AutomaticXMLImporter.instance(WallEarthPressureDiagram.class).importFromXML(type, specification, referenceContainer);
                // A type the importer cannot build yields null and the diagram is skipped; a
                // diagram whose action is null is filed under the null key, the earth-alone
                // diagram.
                if (diagram != null) {
                    diagrams.put(diagram.getAction(), diagram);
                }
            }
        }
    }

    /** Noms des coordonnées des points des intervalles d'entrée et de sortie, dans l'ordre de leur tableau. */
    private static final String[] INTERVAL_POINT_NAMES = {
        "leftInputIntervalPointX", "leftInputIntervalPointY", "rightInputIntervalPointX", "rightInputIntervalPointY",
        "leftOutputIntervalPointX", "leftOutputIntervalPointY", "rightOutputIntervalPointX", "rightOutputIntervalPointY"
    };

    /**
     * Index of each point's X coordinate in intervalPointCoordinates and INTERVAL_POINT_NAMES; Y
     * sits at the next index, so RIGHT_OUTPUT + 1 = 7 is "rightOutputIntervalPointY".
     */
    private static final int LEFT_INPUT = 0;
    private static final int RIGHT_INPUT = 2;
    private static final int LEFT_OUTPUT = 4;
    private static final int RIGHT_OUTPUT = 6;

    /** Coefficients partiels défavorables par défaut des actions propres au mur, dans l'ordre de {@link WallCombination.Gamma}. */
    private static final double[] DEFAULT_UNFAVORABLE_WALL_LOCAL_ACTION_COEFFICIENTS = { 1.35, 1.35, 1.35, 1.20, 1.20, 1.0, 1.0, 1.35, 1.0, 1.20 };

    /**
     * Null only for the package-private constructor; most methods read the project through it.
     */
    private final Stage stage;
    private String name;
    /**
     * Fixed for the situation's life: taken from the project at creation, kept from the file on
     * import, and freshly generated for every clone.
     */
    private final int serial;

    private CalculationMethod calculationMethod;
    /**
     * Initial values here are the defaults the importer falls back to when an attribute is
     * missing.
     */
    private FailureSurfaceType failureSurfaceType = FailureSurfaceType.AUTOMATIC_CIRCULAR_SURFACE;
    private CircularSearchType circularSearchType = CircularSearchType.FREE_SEARCH;
    private double imposedPassagePointX;
    private double imposedPassagePointY;
    private double limitEmergenceAbscissa;
    private int intervalCount = 10;
    private double incrementOnRadius = 0.0;
    private int incrementOnRadiusCount = 1;
    private double startPointX;
    private double startPointY;
    private int xCenterCount = 1;
    private int yCenterCount = 1;
    private double xIncrement = 1.0;
    private double yIncrement = 1.0;
    private double angleAlongX;
    private double angleAlongY;
    /**
     * The painter helper receives this list itself, so edits made through the setters show up in
     * the next drawing.
     */
    private final List2<PolygonalSurfacePoint> polygonalSurfacePoints = new SmartList<>();
    private int individualCount = 50;

    private ScanType scanType = ScanType.BY_STEPS_OF_10_DEGREES;
    private double centerAngle;
    /**
     * Whether the user entered centerAngle; kept apart from the value, which always has a number.
     */
    private boolean centerAngleEntered;
    /** Coordonnées des points des intervalles, rangées comme {@link #INTERVAL_POINT_NAMES}. */
    private final double[] intervalPointCoordinates = new double[INTERVAL_POINT_NAMES.length];
    /**
     * Entered flags laid out parallel to intervalPointCoordinates; getGraphicalBounds uses a point
     * only when both of its flags are set.
     */
    private final boolean[] intervalPointCoordinatesEntered = new boolean[INTERVAL_POINT_NAMES.length];
    private int inputIntervalDivisionCount = 10;
    private boolean inputIntervalDivisionCountEntered;
    private int outputIntervalDivisionCount = 10;
    private boolean outputIntervalDivisionCountEntered;
    private double accuracyOnRadius = 0.01;
    private int discretization = 100;
    private XFSearchType xfSearchType = XFSearchType.IMPOSED;
    private double xf = 1.0;

    private boolean seismicCharacteristicsDefined;
    private double ahgCoefficient;
    private double avgCoefficient;
    private boolean automaticSearchOfDestabilizingAcceleration;

    private boolean xqCalculationEnabled;
    /**
     * Keyed by signatures of compiled loads and of load groups; a missing or null entry reads as
     * false.
     */
    private final Map<LoadSignature, Boolean> loadsEnabledForXQ = new HashMap<>();
    private boolean nailHeadStressEnabled;
    /**
     * One entry per project nail after updateReinforcements; a missing entry reads as IMPOSED.
     */
    private final Map<ReinforcementSignature, NailHeadStressProcessType> headStressProcessTypes = new HashMap<>();

    private ParametricalAnalysis parametricalAnalysis = ParametricalAnalysis.NONE;
    private VariabilityManager variabilityManager;
    private boolean diagramSmoothed;
    private final List2<EarthPressureRangePoint> earthPressureRangePoints = new SmartList<>();
    private final List2<SoilLayerCondition> soilLayerConditions = new SmartList<>();

    /**
     * Null for the situation built by the package-private constructor; set by the private
     * constructor and replaced by clones in cloneSituation.
     */
    private StabilityResultManager stabilityResultManager;
    private VariabilityResultManager variabilityResultManager;

    private WallStabilityCalculationType wallStabilityCalculationType = WallStabilityCalculationType.GLOBAL_CALCULATION;
    /**
     * Kept among the project's walls by updateWalls, falling back to the first wall or null.
     */
    private Wall selectedWall;
    /**
     * One entry per project wall after updateWalls; entries for removed walls are dropped there.
     */
    private final Map<ReadOnlyWall, WallInfo> wallInfos = new HashMap<>();
    /**
     * Identifiers are unique within the situation: updateLoads numbers a new action one above the
     * current maximum.
     */
    private final List2<WallAction> wallActions = new SmartList<>();
    /**
     * Emptied whenever a local action coefficient changes, and not copied by cloneSituation.
     */
    private final List2<WallCombination> wallCombinations = new SmartList<>();
    /** Coefficients partiels {défavorable, favorable} des actions propres au mur. */
    private final Map<WallCombination.Gamma, double[]> wallLocalActionCoefficients = new EnumMap<>(WallCombination.Gamma.class);
    /**
     * Water data per soil layer on the active side; the passive map below follows the same rules.
     */
    private final Map<ReadOnlySoilLayer, WallWaterSoilLayerDefinition> wallWaterActiveEarthPressureSoilLayerDefinitions = new HashMap<>();
    private final Map<ReadOnlySoilLayer, WallWaterSoilLayerDefinition> wallWaterPassiveEarthPressureSoilLayerDefinitions = new HashMap<>();
    private EarthPressureDeterminationType wallActiveEarthPressureDeterminationType = EarthPressureDeterminationType.DIRECT_CALCULATION;
    private FictitiousPlaneType wallActiveEarthPressureFictitiousPlaneType = FictitiousPlaneType.VERTICAL;
    private AutomaticFictitiousPlaneType wallActiveEarthPressureAutomaticFictitiousPlaneType = AutomaticFictitiousPlaneType.STRAIGHT;
    private double wallActiveEarthPressurePlaneAngle = 90.0;
    private ScanType wallActiveEarthPressurePlaneAngleScanType = ScanType.BY_STEPS_OF_10_DEGREES;
    private double wallActiveEarthPressureSoilSoilInterfaceInclinationFactor = 1.0;
    private double wallActiveEarthPressureSoilWallInterfaceInclinationFactor = 2.0 / 3.0;
    private double wallActiveEarthPressureMaximalStep = 0.5;
    private boolean wallActiveEarthPressureCohesionNeutralized;
    private boolean wallPassiveEarthPressureEnabled;
    private EarthPressureDeterminationType wallPassiveEarthPressureDeterminationType = EarthPressureDeterminationType.DIRECT_CALCULATION;
    private double wallPassiveEarthPressureSoilSoilInterfaceInclinationFactor = 1.0;
    private double wallPassiveEarthPressureSoilWallInterfaceInclinationFactor = 0.0;
    private double wallPassiveEarthPressureMaximalStep = 0.5;
    private boolean wallPassiveEarthPressureCohesionNeutralized;
    /** Diagrammes de poussée par action ; la clé null porte la poussée des terres seules. */
    private final Map<ReadOnlyWallAction, WallEarthPressureDiagram> wallActiveEarthPressureDiagrams = new HashMap<>();
    /** Diagrammes de butée par action ; la clé null porte la butée des terres seules. */
    private final Map<ReadOnlyWallAction, WallEarthPressureDiagram> wallPassiveEarthPressureDiagrams = new HashMap<>();

    /**
     * Crée une situation aux valeurs par défaut du projet, avec un nouveau numéro.
     * @param stage phase de la situation
     * @param name nom
     */
    public StandardSituation(Stage stage, String name) {
        // Delegates to the private constructor for a new serial, then runs the update methods so
        // every per-layer, per-wall, per-load and per-nail map starts filled with defaults.
        this(stage, name, stage.getProject().generateNextSerial());
        updateSoilLayers();
        updateWalls();
        updateLoads();
        updateReinforcements();
    }

    /** Situation sans phase : celle qui ne montre rien ({@link SituationUtils#NULL_SITUATION}). */
    StandardSituation() {
        // No stage, serial -1 and no result managers; getGraphicalBounds handles the null stage by
        // falling back to ProjectUtils.getProject().
        this.stage = null;
        this.name = "";
        this.serial = -1;
        this.calculationMethod = CalculationMethod.BISHOP;
        this.variabilityManager = new VariabilityManager(this);
    }

    /**
     * Shared by the public constructor, the importer and cloneSituation; it leaves the per-item
     * maps empty, so callers fill them afterwards.
     */
    private StandardSituation(Stage stage, String name, int serial) {
        if (name == null) { throw new IllegalArgumentException("Name must be not null"); }
        this.stage = stage;
        this.name = name;
        this.serial = serial;
        // Calculation method and left emergence limit come from the project: the project's default
        // method and its xMin.
        this.calculationMethod = stage.getProject().getDefaultCalculationMethod();
        this.limitEmergenceAbscissa = stage.getProject().getXMin();
        this.variabilityManager = new VariabilityManager(this);
        this.stabilityResultManager = new StabilityResultManager(this);
        this.variabilityResultManager = new VariabilityResultManager(this);
    }

    /** Signatures des surcharges du projet et de leurs groupes. */
    private static Sequence<LoadSignature> loadSignatures(ReadOnlyProject project) {
        // Signatures of every compiled load followed by those of the load groups, the keys of
        // loadsEnabledForXQ.
        return new SmartList<>(Stream.concat(project.getCompiledLoads().stream().map(CompiledLoad::getSignature), groupSignatures(project))
                .toArray(LoadSignature[]::new));
    }

    /** Signatures des groupes de surcharges du projet. */
    private static Stream<LoadSignature> groupSignatures(ReadOnlyProject project) {
        // distinct() is applied to the groups before taking their signatures, so a group shared by
        // several loads yields one signature.
        return project.getLoads().stream().map(Load::getGroups).flatMap(Sequence::stream).distinct().map(LoadGroup::getSignature);
    }

    /** Signatures des surcharges qui portent une action du mur : surcharges hors groupe et groupes. */
    private static Sequence<LoadSignature> actionLoadSignatures(ReadOnlyProject project) {
        // Loads inside a group are left out here; their group's signature stands for them, so each
        // group gets a single wall action.
        return new SmartList<>(Stream.concat(project.getCompiledLoads().stream().filter(load -> load.getGroup() == null).map(CompiledLoad::getSignature),
                groupSignatures(project)).toArray(LoadSignature[]::new));
    }

    /**
     * Donne un nom de situation libre dans une phase : le nom donné, suivi si besoin du premier numéro « (n) » libre.
     */
    private static String getNextValidName(ReadOnlyStage stage, String name) {
        // Tries the name, then "(2)", "(3)" and so on: with "A" and "A (2)" taken in the stage,
        // the result is "A (3)".
        String candidate = name;
        for (int n = 2; stage.getSituations().stream().map(Situation::getName).anyMatch(candidate::equals); n++) {
            candidate = name + " (" + n + ")";
        }
        return candidate;
    }

    /** Signatures des clous du projet. */
    private static Sequence<ReinforcementSignature> nailSignatures(ReadOnlyProject project) {
        return new SmartList<>(project.getCompiledReinforcements(CompiledNail.class).stream().map(CompiledNail::getSignature).toArray(ReinforcementSignature[]::new));
    }

    /**
     * Retrouve la signature que désignent les attributs d'identification d'un élément.
     * @return la signature, ou null
     */
    private static <S> S find(Sequence<S> signatures, BiConsumer<S, SmartElement> identification, SmartElement element) {
        // Lets each signature write its identifying attributes on a scratch element and returns
        // the first signature whose attributes all equal those of the element; returns null when
        // none matches.
        for (S signature : signatures) {
            DefaultSmartElement reference = new DefaultSmartElement("signature");
            identification.accept(signature, reference);
            // A signature that writes no attribute never matches, so an empty identification
            // cannot select the first signature by default.
            boolean same = !reference.getAttributes().isEmpty();
            for (Object attribute : reference.getAttributes()) {
                // An attribute missing from the element reads as null, which fails the comparison.
                same &= ((Attribute) attribute).getValue().equals(element.getAttributeValue2(((Attribute) attribute).getName(), null));
            }
            if (same) {
                return signature;
            }
        }
        return null;
    }

    /** Signale une modification des paramètres de calcul : les résultats de la situation deviennent caducs. */
    private void modified() {
        // Passes this situation as the source, which shouldResultFilesBeRemovedFor recognises to
        // mark only this situation's results as outdated.
        setAsModified(this, null);
    }

    @Override
    public Stage getStage() {
        return stage;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public PrintItem<?> getPrintItem(SituationPrintType printType) {
        return ModelPrintItems.situation(this, printType);
    }

    @Override
    public void setName(String name) {
        if (name == null) { throw new IllegalArgumentException("Name must be not null"); }
        if (!this.name.equals(name)) {
            this.name = name;
            // Renaming reports the change with a null source rather than through modified(), so
            // this situation is not named as the source.
            setAsModified(null, null);
        }
    }

    @Override
    public String getClassName() {
        return Resource.getLabel("situation");
    }

    @Override
    public int getSerial() {
        return serial;
    }

    @Override
    public CalculationMethod getCalculationMethod() {
        return calculationMethod;
    }

    @Override
    public FailureSurfaceType getFailureSurfaceType() {
        return failureSurfaceType;
    }

    @Override
    public CircularSearchType getCircularSearchType() {
        return circularSearchType;
    }

    @Override
    public double getImposedPassagePointX() {
        return imposedPassagePointX;
    }

    @Override
    public double getImposedPassagePointY() {
        return imposedPassagePointY;
    }

    @Override
    public double getLimitEmergenceAbscissa() {
        return limitEmergenceAbscissa;
    }

    @Override
    public int getIntervalCount() {
        return intervalCount;
    }

    @Override
    public double getIncrementOnRadius() {
        return incrementOnRadius;
    }

    @Override
    public int getIncrementOnRadiusCount() {
        return incrementOnRadiusCount;
    }

    @Override
    public void setIntervalCount(int count) {
        // Setters store and report only a changed value, so setting the current value triggers no
        // modification.
        if (count != intervalCount) {
            intervalCount = count;
            modified();
        }
    }

    @Override
    public void setIncrementOnRadius(double increment) {
        // Compares with !=, so a NaN argument always counts as a change and 0.0 against -0.0 does
        // not.
        if (increment != incrementOnRadius) {
            incrementOnRadius = increment;
            modified();
        }
    }

    @Override
    public void setIncrementOnRadiusCount(int count) {
        if (count != incrementOnRadiusCount) {
            incrementOnRadiusCount = count;
            modified();
        }
    }

    @Override
    public double getStartPointX() {
        return startPointX;
    }

    @Override
    public double getStartPointY() {
        return startPointY;
    }

    @Override
    public int getXCenterCount() {
        return xCenterCount;
    }

    @Override
    public int getYCenterCount() {
        return yCenterCount;
    }

    @Override
    public double getXIncrement() {
        return xIncrement;
    }

    @Override
    public double getYIncrement() {
        return yIncrement;
    }

    @Override
    public double getAngleAlongX() {
        return angleAlongX;
    }

    @Override
    public double getAngleAlongY() {
        return angleAlongY;
    }

    @Override
    public Sequence<PolygonalSurfacePoint> getPolygonalSurfacePoints() {
        return polygonalSurfacePoints.cloneSequence();
    }

    @Override
    public PolygonalSurfacePoint getPolygonalSurfacePoint(int row) {
        return polygonalSurfacePoints.get(row);
    }

    @Override
    public void setCalculationMethod(CalculationMethod calculationMethod) {
        if (calculationMethod != this.calculationMethod) {
            this.calculationMethod = calculationMethod;
            modified();
        }
    }

    @Override
    public void setFailureSurfaceType(FailureSurfaceType failureSurfaceType) {
        if (failureSurfaceType != this.failureSurfaceType) {
            this.failureSurfaceType = failureSurfaceType;
            modified();
        }
    }

    @Override
    public void setStartPointX(double x) {
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike the !=
        // test of setIncrementOnRadius.
        if (Double.compare(startPointX, x) != 0) {
            startPointX = x;
            modified();
        }
    }

    @Override
    public void setStartPointY(double y) {
        if (Double.compare(startPointY, y) != 0) {
            startPointY = y;
            modified();
        }
    }

    @Override
    public void setXCenterCount(int count) {
        if (count != xCenterCount) {
            xCenterCount = count;
            modified();
        }
    }

    @Override
    public void setYCenterCount(int count) {
        if (count != yCenterCount) {
            yCenterCount = count;
            modified();
        }
    }

    @Override
    public void setXIncrement(double increment) {
        if (Double.compare(xIncrement, increment) != 0) {
            xIncrement = increment;
            modified();
        }
    }

    @Override
    public void setYIncrement(double increment) {
        if (Double.compare(yIncrement, increment) != 0) {
            yIncrement = increment;
            modified();
        }
    }

    @Override
    public void setPolygonalSurfacePoint(int row, PolygonalSurfacePoint point) {
        // The three list edits below report a modification every time, with no equality check.
        polygonalSurfacePoints.set(row, point);
        modified();
    }

    @Override
    public void addPolygonalSurfacePoint(int row, PolygonalSurfacePoint point) {
        polygonalSurfacePoints.add(row, point);
        modified();
    }

    @Override
    public void removePolygonalSurfacePoint(int row) {
        polygonalSurfacePoints.remove(row);
        modified();
    }

    @Override
    public int getPolygonalSurfacePointCount() {
        return polygonalSurfacePoints.size();
    }

    @Override
    public int getIndividualCount() {
        return individualCount;
    }

    @Override
    public ScanType getScanType() {
        return scanType;
    }

    @Override
    public void setScanType(ScanType scanType) {
        // Null is rejected for the enum setters that check it, so the field never becomes null
        // through them.
        if (scanType == null) { throw new IllegalArgumentException("Scan type must be not null"); }
        if (this.scanType != scanType) {
            this.scanType = scanType;
            modified();
        }
    }

    @Override
    public double getCenterAngle() {
        return centerAngle;
    }

    @Override
    public void setCenterAngle(double centerAngle) {
        if (Double.compare(this.centerAngle, centerAngle) != 0) {
            this.centerAngle = centerAngle;
            modified();
        }
    }

    @Override
    public boolean isCenterAngleEntered() {
        return centerAngleEntered;
    }

    @Override
    public void setCenterAngleEntered(boolean entered) {
        if (centerAngleEntered != entered) {
            centerAngleEntered = entered;
            modified();
        }
    }

    /** Change une coordonnée des points des intervalles. */
    private void setIntervalPointCoordinate(int index, double value) {
        // Shared by the interval setters; index is one of the offsets above, plus 1 for a Y
        // coordinate.
        if (Double.compare(intervalPointCoordinates[index], value) != 0) {
            intervalPointCoordinates[index] = value;
            modified();
        }
    }

    /** Change l'état « saisie » d'une coordonnée des points des intervalles. */
    private void setIntervalPointCoordinateEntered(int index, boolean entered) {
        if (intervalPointCoordinatesEntered[index] != entered) {
            intervalPointCoordinatesEntered[index] = entered;
            modified();
        }
    }

    @Override
    public double getLeftInputIntervalPointX() {
        // Reads by offset: LEFT_INPUT is X, LEFT_INPUT + 1 is Y, matching INTERVAL_POINT_NAMES.
        return intervalPointCoordinates[LEFT_INPUT];
    }

    @Override
    public double getLeftInputIntervalPointY() {
        return intervalPointCoordinates[LEFT_INPUT + 1];
    }

    @Override
    public double getRightInputIntervalPointX() {
        return intervalPointCoordinates[RIGHT_INPUT];
    }

    @Override
    public double getRightInputIntervalPointY() {
        return intervalPointCoordinates[RIGHT_INPUT + 1];
    }

    @Override
    public double getLeftOutputIntervalPointX() {
        return intervalPointCoordinates[LEFT_OUTPUT];
    }

    @Override
    public double getLeftOutputIntervalPointY() {
        return intervalPointCoordinates[LEFT_OUTPUT + 1];
    }

    @Override
    public double getRightOutputIntervalPointX() {
        return intervalPointCoordinates[RIGHT_OUTPUT];
    }

    @Override
    public double getRightOutputIntervalPointY() {
        return intervalPointCoordinates[RIGHT_OUTPUT + 1];
    }

    @Override
    public boolean isLeftInputIntervalPointXEntered() {
        return intervalPointCoordinatesEntered[LEFT_INPUT];
    }

    @Override
    public boolean isLeftInputIntervalPointYEntered() {
        return intervalPointCoordinatesEntered[LEFT_INPUT + 1];
    }

    @Override
    public boolean isRightInputIntervalPointXEntered() {
        return intervalPointCoordinatesEntered[RIGHT_INPUT];
    }

    @Override
    public boolean isRightInputIntervalPointYEntered() {
        return intervalPointCoordinatesEntered[RIGHT_INPUT + 1];
    }

    @Override
    public boolean isLeftOutputIntervalPointXEntered() {
        return intervalPointCoordinatesEntered[LEFT_OUTPUT];
    }

    @Override
    public boolean isLeftOutputIntervalPointYEntered() {
        return intervalPointCoordinatesEntered[LEFT_OUTPUT + 1];
    }

    @Override
    public boolean isRightOutputIntervalPointXEntered() {
        return intervalPointCoordinatesEntered[RIGHT_OUTPUT];
    }

    @Override
    public boolean isRightOutputIntervalPointYEntered() {
        return intervalPointCoordinatesEntered[RIGHT_OUTPUT + 1];
    }

    @Override
    public void setLeftInputIntervalPoint(Point2D point) {
        // Two separate updates: each coordinate is compared and reported on its own, so moving
        // both X and Y calls modified() twice.
        setIntervalPointCoordinate(LEFT_INPUT, point.getX());
        setIntervalPointCoordinate(LEFT_INPUT + 1, point.getY());
    }

    @Override
    public void setLeftInputIntervalPointX(double x) {
        setIntervalPointCoordinate(LEFT_INPUT, x);
    }

    @Override
    public void setLeftInputIntervalPointY(double y) {
        setIntervalPointCoordinate(LEFT_INPUT + 1, y);
    }

    @Override
    public void setLeftInputIntervalPointXEntered(boolean entered) {
        setIntervalPointCoordinateEntered(LEFT_INPUT, entered);
    }

    @Override
    public void setLeftInputIntervalPointYEntered(boolean entered) {
        setIntervalPointCoordinateEntered(LEFT_INPUT + 1, entered);
    }

    @Override
    public void setRightInputIntervalPoint(Point2D point) {
        setIntervalPointCoordinate(RIGHT_INPUT, point.getX());
        setIntervalPointCoordinate(RIGHT_INPUT + 1, point.getY());
    }

    @Override
    public void setRightInputIntervalPointX(double x) {
        setIntervalPointCoordinate(RIGHT_INPUT, x);
    }

    @Override
    public void setRightInputIntervalPointY(double y) {
        setIntervalPointCoordinate(RIGHT_INPUT + 1, y);
    }

    @Override
    public void setRightInputIntervalPointXEntered(boolean entered) {
        setIntervalPointCoordinateEntered(RIGHT_INPUT, entered);
    }

    @Override
    public void setRightInputIntervalPointYEntered(boolean entered) {
        setIntervalPointCoordinateEntered(RIGHT_INPUT + 1, entered);
    }

    @Override
    public void setLeftOutputIntervalPoint(Point2D point) {
        setIntervalPointCoordinate(LEFT_OUTPUT, point.getX());
        setIntervalPointCoordinate(LEFT_OUTPUT + 1, point.getY());
    }

    @Override
    public void setLeftOutputIntervalPointX(double x) {
        setIntervalPointCoordinate(LEFT_OUTPUT, x);
    }

    @Override
    public void setLeftOutputIntervalPointY(double y) {
        setIntervalPointCoordinate(LEFT_OUTPUT + 1, y);
    }

    @Override
    public void setLeftOutputIntervalPointXEntered(boolean entered) {
        setIntervalPointCoordinateEntered(LEFT_OUTPUT, entered);
    }

    @Override
    public void setLeftOutputIntervalPointYEntered(boolean entered) {
        setIntervalPointCoordinateEntered(LEFT_OUTPUT + 1, entered);
    }

    @Override
    public void setRightOutputIntervalPoint(Point2D point) {
        setIntervalPointCoordinate(RIGHT_OUTPUT, point.getX());
        setIntervalPointCoordinate(RIGHT_OUTPUT + 1, point.getY());
    }

    @Override
    public void setRightOutputIntervalPointX(double x) {
        setIntervalPointCoordinate(RIGHT_OUTPUT, x);
    }

    @Override
    public void setRightOutputIntervalPointY(double y) {
        setIntervalPointCoordinate(RIGHT_OUTPUT + 1, y);
    }

    @Override
    public void setRightOutputIntervalPointXEntered(boolean entered) {
        setIntervalPointCoordinateEntered(RIGHT_OUTPUT, entered);
    }

    @Override
    public void setRightOutputIntervalPointYEntered(boolean entered) {
        setIntervalPointCoordinateEntered(RIGHT_OUTPUT + 1, entered);
    }

    @Override
    public int getInputIntervalDivisionCount() {
        return inputIntervalDivisionCount;
    }

    @Override
    public void setInputIntervalDivisionCount(int count) {
        if (inputIntervalDivisionCount != count) {
            inputIntervalDivisionCount = count;
            modified();
        }
    }

    @Override
    public boolean isInputIntervalDivisionCountEntered() {
        return inputIntervalDivisionCountEntered;
    }

    @Override
    public void setInputIntervalDivisionCountEntered(boolean entered) {
        if (inputIntervalDivisionCountEntered != entered) {
            inputIntervalDivisionCountEntered = entered;
            modified();
        }
    }

    @Override
    public int getOutputIntervalDivisionCount() {
        return outputIntervalDivisionCount;
    }

    @Override
    public void setOutputIntervalDivisionCount(int count) {
        if (outputIntervalDivisionCount != count) {
            outputIntervalDivisionCount = count;
            modified();
        }
    }

    @Override
    public boolean isOutputIntervalDivisionCountEntered() {
        return outputIntervalDivisionCountEntered;
    }

    @Override
    public void setOutputIntervalDivisionCountEntered(boolean entered) {
        if (outputIntervalDivisionCountEntered != entered) {
            outputIntervalDivisionCountEntered = entered;
            modified();
        }
    }

    @Override
    public double getAccuracyOnRadius() {
        return accuracyOnRadius;
    }

    @Override
    public void setAccuracyOnRadius(double accuracyOnRadius) {
        if (Double.compare(this.accuracyOnRadius, accuracyOnRadius) != 0) {
            this.accuracyOnRadius = accuracyOnRadius;
            modified();
        }
    }

    @Override
    public int getDiscretization() {
        return discretization;
    }

    @Override
    public XFSearchType getXFSearchType() {
        return xfSearchType;
    }

    @Override
    public double getXF() {
        return xf;
    }

    @Override
    public void setXF(double xf) {
        if (Double.compare(this.xf, xf) != 0) {
            this.xf = xf;
            modified();
        }
    }

    @Override
    public SafetyFactorSet getSafetyFactorSet() {
        // Not stored here: the set selected in the stage is returned.
        return stage.getSelectedSafetyFactorSet();
    }

    @Override
    public boolean isSeismicCharacteristicsDefined() {
        return seismicCharacteristicsDefined;
    }

    @Override
    public double getAhgCoefficient() {
        return ahgCoefficient;
    }

    @Override
    public void setAhgCoefficient(double ahgCoefficient) {
        if (Double.compare(this.ahgCoefficient, ahgCoefficient) != 0) {
            this.ahgCoefficient = ahgCoefficient;
            modified();
        }
    }

    @Override
    public double getAvgCoefficient() {
        return avgCoefficient;
    }

    @Override
    public void setAvgCoefficient(double avgCoefficient) {
        if (Double.compare(this.avgCoefficient, avgCoefficient) != 0) {
            this.avgCoefficient = avgCoefficient;
            modified();
        }
    }

    @Override
    public boolean isAutomaticSearchOfDestabilizingAcceleration() {
        return automaticSearchOfDestabilizingAcceleration;
    }

    @Override
    public boolean isXQCalculationEnabled() {
        return xqCalculationEnabled;
    }

    @Override
    public boolean isLoadEnabledForXQ(LoadSignature load) {
        // Boolean.TRUE.equals keeps a missing key or a null value reading as false.
        return Boolean.TRUE.equals(loadsEnabledForXQ.get(load));
    }

    @Override
    public void setLoadEnabledForXQ(LoadSignature load, boolean enabled) {
        // The change is measured before the put, which always runs, so an unchanged value still
        // leaves an explicit entry in the map.
        boolean changed = (isLoadEnabledForXQ(load) != enabled);
        loadsEnabledForXQ.put(load, enabled);
        if (changed) {
            modified();
        }
    }

    @Override
    public boolean isNailHeadStressEnabled() {
        return nailHeadStressEnabled;
    }

    @Override
    public NailHeadStressProcessType getHeadStressProcessTypeForNail(ReinforcementSignature nail) {
        // Nails with no entry get IMPOSED, the same default updateReinforcements stores.
        return headStressProcessTypes.getOrDefault(nail, NailHeadStressProcessType.IMPOSED);
    }

    @Override
    public ParametricalAnalysis getParametricalAnalysis() {
        return parametricalAnalysis;
    }

    @Override
    public void setParametricalAnalysis(ParametricalAnalysis parametricalAnalysis) {
        if (this.parametricalAnalysis != parametricalAnalysis) {
            this.parametricalAnalysis = parametricalAnalysis;
            modified();
        }
    }

    @Override
    public VariabilityManager getVariabilityManager() {
        return variabilityManager;
    }

    @Override
    public int getVariableParameterCount() {
        // Delegated to the variability manager, which an import may have replaced.
        return variabilityManager.getVariableParameterCount();
    }

    @Override
    public boolean isDiagramSmoothed() {
        return diagramSmoothed;
    }

    @Override
    public int getEarthPressureRangePointCount() {
        return earthPressureRangePoints.size();
    }

    @Override
    public EarthPressureRangePoint getEarthPressureRangePoint(int row) {
        return earthPressureRangePoints.get(row);
    }

    @Override
    public void setDiagramSmoothed(boolean diagramSmoothed) {
        if (this.diagramSmoothed != diagramSmoothed) {
            this.diagramSmoothed = diagramSmoothed;
            modified();
        }
    }

    @Override
    public void addEarthPressureRangePoint(EarthPressureRangePoint point) {
        // Appended at the end; this edit and the removal below report a modification every time.
        earthPressureRangePoints.add(point);
        modified();
    }

    @Override
    public void removeEarthPressureRangePoint(int row) {
        earthPressureRangePoints.remove(row);
        modified();
    }

    @Override
    public StabilityResultManager getStabilityResultManager() {
        return stabilityResultManager;
    }

    @Override
    public VariabilityResultManager getVariabilityResultManager() {
        return variabilityResultManager;
    }

    @Override
    public boolean resultFilesExist() {
        return stabilityResultManager.resultFilesExist();
    }

    @Override
    public boolean areResultFilesLoaded() {
        return stabilityResultManager.areResultsLoaded();
    }

    @Override
    public boolean removeResultFiles() {
        // The non-short-circuit | makes both managers remove their files even when the first
        // returns true.
        return stabilityResultManager.removeResultFiles(true) | variabilityResultManager.removeResultFiles(true);
    }

    @Override
    public boolean isValidForCalculation(boolean reportErrors) {
        // Controls are gathered from the project, then the stage, then this situation, into one
        // set.
        ControlSet controlSet = getControls(stage.getControls(stage.getProject().getControls(new DefaultControlSet())));
        boolean valid = true;
        for (Control<?> control : controlSet.getFailedControls()) {
            // Only failed controls of error gravity make the situation invalid; failed warnings
            // and information are ignored.
            if (control.getGravity().isError()) {
                valid = false;
                if (reportErrors) {
                    Common.getLogger().warn(control.getControllable().getName() + " : " + control.getMessage());
                }
            }
        }
        return valid;
    }

    @Override
    public boolean isCompatibleWithIsovalue() {
        // True only for a slice method combined with a circular failure surface.
        return calculationMethod.isSliceMethod() && failureSurfaceType.isCircular();
    }

    @Override
    public WallStabilityCalculationType getWallStabilityCalculationType() {
        return wallStabilityCalculationType;
    }

    @Override
    public Wall getSelectedWall() {
        return selectedWall;
    }

    @Override
    public WallInfo getWallInfoForWall(ReadOnlyWall wall) {
        return wallInfos.get(wall);
    }

    @Override
    public Sequence<WallAction> getWallActions() {
        return wallActions.cloneSequence();
    }

    @Override
    public Sequence<WallCombination> getWallCombinations() {
        return wallCombinations.cloneSequence();
    }

    @Override
    public void setWallCombinations(Sequence<WallCombination> combinations) {
        // Replaces the whole list and reports with a null source, like setName.
        wallCombinations.clear();
        wallCombinations.addAll(combinations);
        setAsModified(null, null);
    }

    @Override
    public double getWallLocalActionCoefficient(WallCombination.Gamma gamma, ActionCharacter character) {
        double[] coefficients = wallLocalActionCoefficients.get(gamma);
        // Stored pair first; without one, unfavorable comes from the defaults table at
        // gamma.ordinal() and favorable is 1.0, so a gamma of ordinal 3 gives 1.20 and 1.0.
        return coefficients != null ? coefficients[character == ActionCharacter.UNFAVORABLE ? 0 : 1]
                : character == ActionCharacter.UNFAVORABLE ? DEFAULT_UNFAVORABLE_WALL_LOCAL_ACTION_COEFFICIENTS[gamma.ordinal()] : 1.0;
    }

    @Override
    public void setWallLocalActionCoefficient(WallCombination.Gamma gamma, ActionCharacter character, double coefficient) {
        if (coefficient != getWallLocalActionCoefficient(gamma, character)) {
            // Builds the full pair from the current values, defaults included, then overwrites one
            // side: setting favorable 0.9 on ordinal 0 stores {1.35, 0.9}.
            double[] coefficients = { getWallLocalActionCoefficient(gamma, ActionCharacter.UNFAVORABLE), getWallLocalActionCoefficient(gamma, ActionCharacter.FAVORABLE) };
            coefficients[character == ActionCharacter.UNFAVORABLE ? 0 : 1] = coefficient;
            wallLocalActionCoefficients.put(gamma, coefficients);
            // Any change of coefficient empties the combinations before reporting with a null
            // source.
            wallCombinations.clear();
            setAsModified(null, null);
        }
    }

    @Override
    public boolean clearWallCombinations() {
        // Returns whether there was anything to clear; this method reports no modification itself.
        boolean cleared = !wallCombinations.isEmpty();
        wallCombinations.clear();
        return cleared;
    }

    @Override
    public WallWaterSoilLayerDefinition getWallWaterActiveEarthPressureSoilLayerDefinitionForSoilLayer(ReadOnlySoilLayer soilLayer) {
        return wallWaterActiveEarthPressureSoilLayerDefinitions.get(soilLayer);
    }

    @Override
    public WallWaterSoilLayerDefinition getWallWaterPassiveEarthPressureSoilLayerDefinitionForSoilLayer(ReadOnlySoilLayer soilLayer) {
        return wallWaterPassiveEarthPressureSoilLayerDefinitions.get(soilLayer);
    }

    @Override
    public EarthPressureDeterminationType getWallActiveEarthPressureDeterminationType() {
        return wallActiveEarthPressureDeterminationType;
    }

    @Override
    public void setWallActiveEarthPressureDeterminationType(EarthPressureDeterminationType type) {
        // Null is rejected with IllegalArgumentException, as in the other type setters below.
        if (type == null) { throw new IllegalArgumentException("Earth pressure determination type must be not null"); }
        if (wallActiveEarthPressureDeterminationType != type) {
            wallActiveEarthPressureDeterminationType = type;
            modified();
        }
    }

    @Override
    public FictitiousPlaneType getWallActiveEarthPressureFictitiousPlaneType() {
        return wallActiveEarthPressureFictitiousPlaneType;
    }

    @Override
    public void setWallActiveEarthPressureFictitiousPlaneType(FictitiousPlaneType type) {
        if (type == null) { throw new IllegalArgumentException("Fictitious plane type must be not null"); }
        if (wallActiveEarthPressureFictitiousPlaneType != type) {
            wallActiveEarthPressureFictitiousPlaneType = type;
            modified();
        }
    }

    @Override
    public AutomaticFictitiousPlaneType getWallActiveEarthPressureAutomaticFictitiousPlaneType() {
        return wallActiveEarthPressureAutomaticFictitiousPlaneType;
    }

    @Override
    public void setWallActiveEarthPressureAutomaticFictitiousPlaneType(AutomaticFictitiousPlaneType type) {
        if (type == null) { throw new IllegalArgumentException("Automatic fictitious plane type must be not null"); }
        if (wallActiveEarthPressureAutomaticFictitiousPlaneType != type) {
            wallActiveEarthPressureAutomaticFictitiousPlaneType = type;
            modified();
        }
    }

    @Override
    public double getWallActiveEarthPressurePlaneAngle() {
        return wallActiveEarthPressurePlaneAngle;
    }

    @Override
    public void setWallActiveEarthPressurePlaneAngle(double angle) {
        if (Double.compare(wallActiveEarthPressurePlaneAngle, angle) != 0) {
            wallActiveEarthPressurePlaneAngle = angle;
            modified();
        }
    }

    @Override
    public ScanType getWallActiveEarthPressurePlaneAngleScanType() {
        return wallActiveEarthPressurePlaneAngleScanType;
    }

    @Override
    public void setWallActiveEarthPressurePlaneAngleScanType(ScanType scanType) {
        if (scanType == null) { throw new IllegalArgumentException("Scan type must be not null"); }
        if (wallActiveEarthPressurePlaneAngleScanType != scanType) {
            wallActiveEarthPressurePlaneAngleScanType = scanType;
            modified();
        }
    }

    @Override
    public double getWallActiveEarthPressureSoilSoilInterfaceInclinationFactor() {
        return wallActiveEarthPressureSoilSoilInterfaceInclinationFactor;
    }

    @Override
    public void setWallActiveEarthPressureSoilSoilInterfaceInclinationFactor(double factor) {
        if (Double.compare(wallActiveEarthPressureSoilSoilInterfaceInclinationFactor, factor) != 0) {
            wallActiveEarthPressureSoilSoilInterfaceInclinationFactor = factor;
            modified();
        }
    }

    @Override
    public double getWallActiveEarthPressureSoilWallInterfaceInclinationFactor() {
        return wallActiveEarthPressureSoilWallInterfaceInclinationFactor;
    }

    @Override
    public void setWallActiveEarthPressureSoilWallInterfaceInclinationFactor(double factor) {
        if (Double.compare(wallActiveEarthPressureSoilWallInterfaceInclinationFactor, factor) != 0) {
            wallActiveEarthPressureSoilWallInterfaceInclinationFactor = factor;
            modified();
        }
    }

    @Override
    public double getWallActiveEarthPressureMaximalStep() {
        return wallActiveEarthPressureMaximalStep;
    }

    @Override
    public void setWallActiveEarthPressureMaximalStep(double step) {
        if (Double.compare(wallActiveEarthPressureMaximalStep, step) != 0) {
            wallActiveEarthPressureMaximalStep = step;
            modified();
        }
    }

    @Override
    public boolean isWallActiveEarthPressureCohesionNeutralized() {
        return wallActiveEarthPressureCohesionNeutralized;
    }

    @Override
    public void setWallActiveEarthPressureCohesionNeutralized(boolean neutralized) {
        if (wallActiveEarthPressureCohesionNeutralized != neutralized) {
            wallActiveEarthPressureCohesionNeutralized = neutralized;
            modified();
        }
    }

    @Override
    public boolean isWallPassiveEarthPressureEnabled() {
        return wallPassiveEarthPressureEnabled;
    }

    @Override
    public void setWallPassiveEarthPressureEnabled(boolean enabled) {
        if (wallPassiveEarthPressureEnabled != enabled) {
            wallPassiveEarthPressureEnabled = enabled;
            modified();
        }
    }

    @Override
    public EarthPressureDeterminationType getWallPassiveEarthPressureDeterminationType() {
        return wallPassiveEarthPressureDeterminationType;
    }

    @Override
    public void setWallPassiveEarthPressureDeterminationType(EarthPressureDeterminationType type) {
        if (type == null) { throw new IllegalArgumentException("Earth pressure determination type must be not null"); }
        if (wallPassiveEarthPressureDeterminationType != type) {
            wallPassiveEarthPressureDeterminationType = type;
            modified();
        }
    }

    @Override
    public double getWallPassiveEarthPressureSoilSoilInterfaceInclinationFactor() {
        return wallPassiveEarthPressureSoilSoilInterfaceInclinationFactor;
    }

    @Override
    public void setWallPassiveEarthPressureSoilSoilInterfaceInclinationFactor(double factor) {
        if (Double.compare(wallPassiveEarthPressureSoilSoilInterfaceInclinationFactor, factor) != 0) {
            wallPassiveEarthPressureSoilSoilInterfaceInclinationFactor = factor;
            modified();
        }
    }

    @Override
    public double getWallPassiveEarthPressureSoilWallInterfaceInclinationFactor() {
        return wallPassiveEarthPressureSoilWallInterfaceInclinationFactor;
    }

    @Override
    public void setWallPassiveEarthPressureSoilWallInterfaceInclinationFactor(double factor) {
        if (Double.compare(wallPassiveEarthPressureSoilWallInterfaceInclinationFactor, factor) != 0) {
            wallPassiveEarthPressureSoilWallInterfaceInclinationFactor = factor;
            modified();
        }
    }

    @Override
    public double getWallPassiveEarthPressureMaximalStep() {
        return wallPassiveEarthPressureMaximalStep;
    }

    @Override
    public void setWallPassiveEarthPressureMaximalStep(double step) {
        if (Double.compare(wallPassiveEarthPressureMaximalStep, step) != 0) {
            wallPassiveEarthPressureMaximalStep = step;
            modified();
        }
    }

    @Override
    public boolean isWallPassiveEarthPressureCohesionNeutralized() {
        return wallPassiveEarthPressureCohesionNeutralized;
    }

    @Override
    public void setWallPassiveEarthPressureCohesionNeutralized(boolean neutralized) {
        if (wallPassiveEarthPressureCohesionNeutralized != neutralized) {
            wallPassiveEarthPressureCohesionNeutralized = neutralized;
            modified();
        }
    }

    /**
     * Donne le diagramme d'une action, créé vide au premier appel.
     * @param action une action de la situation, ou null pour les terres seules
     */
    private WallEarthPressureDiagram getDiagram(Map<ReadOnlyWallAction, WallEarthPressureDiagram> diagrams, ReadOnlyWallAction action, EarthPressureType earthPressureType) {
        // The action must be the very instance held in wallActions, compared with ==; an equal but
        // distinct object throws IllegalArgumentException, while null stands for the earth alone.
        WallAction wallAction = (action == null ? null : wallActions.stream().filter(anAction -> anAction == action).findAny()
                .orElseThrow(() -> new IllegalArgumentException("Wall action " + action.getIdentifier() + " is not an action of this situation")));
        // A missing diagram is created empty and kept, so reading a diagram adds an entry that
        // export will write; HashMap accepts the null key used for the earth alone.
        return diagrams.computeIfAbsent(wallAction, key -> new StandardWallEarthPressureDiagram(this, wallAction, earthPressureType));
    }

    @Override
    public WallEarthPressureDiagram getWallActiveEarthPressureDiagramForAction(ReadOnlyWallAction action) {
        return getDiagram(wallActiveEarthPressureDiagrams, action, EarthPressureType.ACTIVE_EARTH_PRESSURE);
    }

    @Override
    public WallEarthPressureDiagram getWallPassiveEarthPressureDiagramForAction(ReadOnlyWallAction action) {
        return getDiagram(wallPassiveEarthPressureDiagrams, action, EarthPressureType.PASSIVE_EARTH_PRESSURE);
    }

    @Override
    public boolean clearWallEarthPressureDiagrams() {
        boolean cleared = false;
        for (WallEarthPressureDiagram diagram : wallActiveEarthPressureDiagrams.values()) {
            // |= keeps clearing every diagram after the first one that reports a change.
            cleared |= diagram.clearCalculatedDiagram();
        }
        for (WallEarthPressureDiagram diagram : wallPassiveEarthPressureDiagrams.values()) {
            cleared |= diagram.clearCalculatedDiagram();
        }
        return cleared;
    }

    /**
     * Accorde les données par couche (conditions de passage, eau des murs) aux couches du projet.
     * @return vrai si une donnée a changé
     */
    private boolean updateSoilLayers() {
        Sequence<SoilLayer> soilLayers = stage.getProject().getSoilLayers();
        // Conditions on layers no longer in the project are dropped, while a condition with no
        // layer is kept.
        boolean changed = soilLayerConditions.removeIf(condition -> condition.getSoilLayer() != null && !soilLayers.contains2(condition.getSoilLayer()));
        for (Map<ReadOnlySoilLayer, WallWaterSoilLayerDefinition> definitions : java.util.List.of(wallWaterActiveEarthPressureSoilLayerDefinitions, wallWaterPassiveEarthPressureSoilLayerDefinitions)) {
            changed |= definitions.keySet().removeIf(soilLayer -> !soilLayers.contains2(soilLayer));
            for (SoilLayer soilLayer : soilLayers) {
                if (!definitions.containsKey(soilLayer)) {
                    // A new layer gets a definition seeded with the layer's x permeability, in
                    // both the active and the passive map.
                    definitions.put(soilLayer, new WallWaterSoilLayerDefinition(this, soilLayer, soilLayer.getXPermeability()));
                    changed = true;
                }
            }
        }
        return changed;
    }

    /**
     * Accorde le mur étudié et les données par mur aux murs du projet.
     * @return vrai si une donnée a changé
     */
    private boolean updateWalls() {
        Sequence<Wall> walls = stage.getProject().getWalls();
        // Infos for walls gone from the project are dropped, then each new wall gets a fresh
        // WallInfo.
        boolean changed = wallInfos.keySet().removeIf(wall -> !walls.contains2(wall));
        for (Wall wall : walls) {
            if (!wallInfos.containsKey(wall)) {
                wallInfos.put(wall, new WallInfo(this, wall));
                changed = true;
            }
        }
        // The selection falls back to the first wall when it is null or gone: with walls W1 and W2
        // and a removed selection, W1 is selected; with no wall it stays or becomes null.
        if (selectedWall == null ? !walls.isEmpty() : !walls.contains2(selectedWall)) {
            selectedWall = (walls.isEmpty() ? null : walls.getFirst());
            changed = true;
        }
        return changed;
    }

    /**
     * Accorde les données par surcharge (surcharge limite, actions du mur et leurs diagrammes) aux surcharges du projet.
     * @return vrai si une donnée a changé
     */
    private boolean updateLoads() {
        Project project = stage.getProject();
        Sequence<LoadSignature> loads = loadSignatures(project);
        // A signature no longer valid for the project is dropped from the XQ map.
        boolean changed = loadsEnabledForXQ.keySet().removeIf(load -> !load.isSignatureValid(project));
        // Actions whose load signature is no longer valid are collected first, then removed from
        // the action list and from both diagram maps, so no diagram outlives its action.
        List2<WallAction> outdatedActions = new SmartList<>(wallActions.stream().filter(action -> !action.getLoad().isSignatureValid(project)).toArray(WallAction[]::new));
        changed |= wallActions.removeAll(outdatedActions);
        changed |= wallActiveEarthPressureDiagrams.keySet().removeAll(outdatedActions);
        changed |= wallPassiveEarthPressureDiagrams.keySet().removeAll(outdatedActions);
        // Loads new to the situation start disabled for XQ.
        for (LoadSignature load : loads) {
            if (!loadsEnabledForXQ.containsKey(load)) {
                loadsEnabledForXQ.put(load, Boolean.FALSE);
                changed = true;
            }
        }
        for (LoadSignature load : actionLoadSignatures(project)) {
            if (wallActions.stream().noneMatch(action -> action.getLoad().equals(load))) {
                // New actions are numbered one above the current maximum, 1 when there is none:
                // with identifiers 1 and 4, the next is 5, and freed numbers are not reused.
                int identifier = wallActions.stream().mapToInt(WallAction::getIdentifier).max().orElse(0) + 1;
                wallActions.add(new WallAction(this, identifier, load, ActionNature.PERMANENT));
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Accorde le traitement de l'effort en tête aux clous du projet.
     * @return vrai si une donnée a changé
     */
    private boolean updateReinforcements() {
        Project project = stage.getProject();
        boolean changed = headStressProcessTypes.keySet().removeIf(nail -> !nail.isSignatureValid(project));
        for (ReinforcementSignature nail : nailSignatures(project)) {
            if (!headStressProcessTypes.containsKey(nail)) {
                headStressProcessTypes.put(nail, NailHeadStressProcessType.IMPOSED);
                changed = true;
            }
        }
        return changed;
    }

    @Override
    public synchronized void synchronizeSoilLayers() {
        // The synchronize methods run their update under the lock and report a modification only
        // if something changed.
        if (updateSoilLayers()) {
            modified();
        }
    }

    @Override
    public synchronized void synchronizeWalls() {
        if (updateWalls()) {
            modified();
        }
    }

    @Override
    public synchronized void synchronizeLoads() {
        if (updateLoads()) {
            modified();
        }
    }

    @Override
    public synchronized void synchronizeReinforcements() {
        if (updateReinforcements()) {
            modified();
        }
    }

    @Override
    public ControlSet getControls(ControlSet controlSet) {
        // Twelve situation controls are added in a fixed order, then one per soil layer condition;
        // the given set is returned so calls can be chained as in isValidForCalculation.
        controlSet.addControl(new SituationBadFailureSurfaceTypeChoosenInformation(this));
        controlSet.addControl(new SituationDiscretizationTooLowError(this));
        controlSet.addControl(new SituationDiscretizationTooHighWarning(this));
        controlSet.addControl(new SituationXFAndVariabilityIncompatibilityError(this));
        controlSet.addControl(new SituationXFAndXQIncompatibilityError(this));
        controlSet.addControl(new SituationXFAndXTIncompatibilityError(this));
        controlSet.addControl(new SituationXQAndXTIncompatibilityError(this));
        controlSet.addControl(new SituationVariabilityUnusedParameterInformation(this));
        controlSet.addControl(new SituationActiveEarthPressureDiagramNotDefinedError(this));
        controlSet.addControl(new SituationActiveEarthPressureDiagramNotContiguousError(this));
        controlSet.addControl(new SituationPassiveEarthPressureDiagramNotDefinedError(this));
        controlSet.addControl(new SituationPassiveEarthPressureDiagramNotContiguousError(this));
        for (SoilLayerCondition soilLayerCondition : soilLayerConditions) {
            controlSet.addControl(new SituationSoilLayerConditionDefinedInformation(this, soilLayerCondition));
        }
        return controlSet;
    }

    /**
     * {@inheritDoc} Les bornes englobent la géométrie du projet et ce que la situation dessine : grille des centres,
     * point de passage imposé, surface polygonale ou points saisis des intervalles des spirales.
     */
    @Override
    public GraphicalBounds getGraphicalBounds(PaintInfo paintInfo) {
        // The situation without stage takes the project from ProjectUtils.
        ReadOnlyProject project = (stage == null ? ProjectUtils.getProject() : stage.getProject());
        GraphicalBounds bounds = new DefaultGraphicalBounds(true);
        double yMin = Double.POSITIVE_INFINITY;
        double yMax = Double.NEGATIVE_INFINITY;
        for (Point point : project.getPoints()) {
            bounds.setAsUnionWith(point.getGraphicalBounds(paintInfo));
            yMin = Math.min(yMin, point.getY());
            yMax = Math.max(yMax, point.getY());
        }
        // Spans the project from xMin to xMax at the points' height; without points yMin stays
        // above yMax, so a band from -10 to 10 is used instead.
        bounds.setAsUnionWith(yMin > yMax ? new DefaultGraphicalBounds(project.getXMin(), project.getXMax(), -10.0, 10.0)
                : new DefaultGraphicalBounds(project.getXMin(), project.getXMax(), yMin, yMax));
        // The situation without stage draws nothing of its own, so only the geometry counts.
        if (stage == null) {
            return bounds;
        }
        // Yield design methods use the interval points, each added only when both its X and Y are
        // marked entered; i steps by 2 over X, Y pairs.
        if (calculationMethod.isYieldDesign()) {
            for (int i = 0; i < INTERVAL_POINT_NAMES.length; i += 2) {
                if (intervalPointCoordinatesEntered[i] && intervalPointCoordinatesEntered[i + 1]) {
                    bounds.add(intervalPointCoordinates[i], intervalPointCoordinates[i + 1]);
                }
            }
        } else if (failureSurfaceType == FailureSurfaceType.POLYGONAL_SURFACE) {
            // A polygonal surface adds every point of the surface.
            for (PolygonalSurfacePoint point : polygonalSurfacePoints) {
                bounds.add(point.getX(), point.getY());
            }
        } else {
            if (failureSurfaceType == FailureSurfaceType.MANUAL_CIRCULAR_SURFACE) {
                double alongX = Math.toRadians(angleAlongX);
                double alongY = Math.toRadians(angleAlongY);
                // Adds the four corners of the centre grid, whose axes are turned by angleAlongX
                // and angleAlongY: from (0, 0) with three centres every 2 along x and angles 0,
                // the x corners are (0, 0) and (4, 0).
                double xSpan = (xCenterCount - 1) * xIncrement;
                double ySpan = (yCenterCount - 1) * yIncrement;
                bounds.add(startPointX, startPointY);
                bounds.add(startPointX + xSpan * Math.cos(alongX), startPointY + xSpan * Math.sin(alongX));
                bounds.add(startPointX - ySpan * Math.sin(alongY), startPointY + ySpan * Math.cos(alongY));
                bounds.add(startPointX + xSpan * Math.cos(alongX) - ySpan * Math.sin(alongY), startPointY + xSpan * Math.sin(alongX) + ySpan * Math.cos(alongY));
            }
            // The imposed passage point is added only for that circular search type.
            if (circularSearchType == CircularSearchType.IMPOSED_PASSAGE_POINT) {
                bounds.add(imposedPassagePointX, imposedPassagePointY);
            }
        }
        return bounds;
    }

    @Override
    public SelectionBounds getSelectionBounds(PaintInfo paintInfo) {
        // A situation is never picked by a click.
        return new NullSelectionBounds();
    }

    @Override
    public String getPaintName() {
        return "";
    }

    /**
     * Donne au peintre les listes mêmes de la situation, lues pendant le dessin, et les points des intervalles tels
     * qu'ils sont saisis. Une situation ne porte pas de commentaire : ceux de la phase sont dessinés par la phase.
     */
    @Override
    public StandardSituationPainterHelper getPainterHelper() {
        // The helper hands out the situation's own lists, not copies, and a comment list that is
        // always empty.
        return new StandardSituationPainterHelper() {
            private final List2<Comment> comments = new SmartList<>();

            @Override
            public List2<PolygonalSurfacePoint> getPolygonalSurfacePoints() {
                return polygonalSurfacePoints;
            }

            @Override
            public Point2D getLeftInputIntervalPoint() {
                return intervalPoint(LEFT_INPUT);
            }

            @Override
            public Point2D getRightInputIntervalPoint() {
                return intervalPoint(RIGHT_INPUT);
            }

            @Override
            public Point2D getLeftOutputIntervalPoint() {
                return intervalPoint(LEFT_OUTPUT);
            }

            @Override
            public Point2D getRightOutputIntervalPoint() {
                return intervalPoint(RIGHT_OUTPUT);
            }

            @Override
            public List2<EarthPressureRangePoint> getEarthPressureRangePoints() {
                return earthPressureRangePoints;
            }

            @Override
            public List2<Comment> getComments() {
                return comments;
            }

            private Point2D intervalPoint(int index) {
                // Builds the point from the stored coordinates whether or not they were entered.
                return new Point2D.Double(intervalPointCoordinates[index], intervalPointCoordinates[index + 1]);
            }
        };
    }

    @Override
    public void setAsModified(ModificationSource source, Modification modification) {
        // Forwards every modification to the stage; a situation without stage would fail here.
        stage.setAsModified(source, modification);
    }

    @Override
    public boolean shouldResultFilesBeRemovedFor(Situation situation, Modification modification) {
        // Only this situation's results become outdated through a change it reports as source.
        return situation == this;
    }

    @Override
    public boolean shouldShearValuesBeClearedIn(NailShearProfile nailShearProfile, Modification modification) {
        // A situation change never clears nail shear values.
        return false;
    }

    @Override
    public boolean shouldCalculatedInterstitialPressureMeshBeClearedIn(Stage stage, Modification modification) {
        // A situation change never clears a calculated interstitial pressure mesh.
        return false;
    }

    @Override
    public Situation cloneSituation(Stage stage, boolean sameName) {
        // The copy always gets a new serial; its name is kept or made free in the target stage, as
        // in "A (2)".
        StandardSituation situation = new StandardSituation(stage, sameName ? name : getNextValidName(stage, name), stage.getProject().generateNextSerial());
        situation.calculationMethod = calculationMethod;
        situation.failureSurfaceType = failureSurfaceType;
        situation.circularSearchType = circularSearchType;
        situation.imposedPassagePointX = imposedPassagePointX;
        situation.imposedPassagePointY = imposedPassagePointY;
        situation.limitEmergenceAbscissa = limitEmergenceAbscissa;
        situation.intervalCount = intervalCount;
        situation.incrementOnRadius = incrementOnRadius;
        situation.incrementOnRadiusCount = incrementOnRadiusCount;
        situation.startPointX = startPointX;
        situation.startPointY = startPointY;
        situation.xCenterCount = xCenterCount;
        situation.yCenterCount = yCenterCount;
        situation.xIncrement = xIncrement;
        situation.yIncrement = yIncrement;
        situation.angleAlongX = angleAlongX;
        situation.angleAlongY = angleAlongY;
        // Polygonal surface points are cloned for the new owner, keeping their order.
        situation.polygonalSurfacePoints.addAll(polygonalSurfacePoints, point -> point.clonePolygonalSurfacePoint(situation));
        situation.individualCount = individualCount;
        situation.scanType = scanType;
        situation.centerAngle = centerAngle;
        situation.centerAngleEntered = centerAngleEntered;
        // arraycopy gives the copy its own arrays of coordinates and flags.
        System.arraycopy(intervalPointCoordinates, 0, situation.intervalPointCoordinates, 0, intervalPointCoordinates.length);
        System.arraycopy(intervalPointCoordinatesEntered, 0, situation.intervalPointCoordinatesEntered, 0, intervalPointCoordinatesEntered.length);
        situation.inputIntervalDivisionCount = inputIntervalDivisionCount;
        situation.inputIntervalDivisionCountEntered = inputIntervalDivisionCountEntered;
        situation.outputIntervalDivisionCount = outputIntervalDivisionCount;
        situation.outputIntervalDivisionCountEntered = outputIntervalDivisionCountEntered;
        situation.accuracyOnRadius = accuracyOnRadius;
        situation.discretization = discretization;
        situation.xfSearchType = xfSearchType;
        situation.xf = xf;
        situation.seismicCharacteristicsDefined = seismicCharacteristicsDefined;
        situation.ahgCoefficient = ahgCoefficient;
        situation.avgCoefficient = avgCoefficient;
        situation.automaticSearchOfDestabilizingAcceleration = automaticSearchOfDestabilizingAcceleration;
        situation.xqCalculationEnabled = xqCalculationEnabled;
        // The XQ and nail maps are copied entry by entry with the same signature keys.
        situation.loadsEnabledForXQ.putAll(loadsEnabledForXQ);
        situation.nailHeadStressEnabled = nailHeadStressEnabled;
        situation.headStressProcessTypes.putAll(headStressProcessTypes);
        situation.parametricalAnalysis = parametricalAnalysis;
        // The variability manager is cloned for the new situation, not shared.
        situation.variabilityManager = variabilityManager.cloneVariabilityManager(situation);
        situation.diagramSmoothed = diagramSmoothed;
        // Earth pressure range points are added as the same objects, with no per-point clone.
        situation.earthPressureRangePoints.addAll(earthPressureRangePoints);
        situation.soilLayerConditions.addAll(soilLayerConditions, condition -> condition.cloneSoilLayerCondition(situation));
        // Cloned result managers replace the empty ones built by the private constructor.
        situation.stabilityResultManager = stabilityResultManager.cloneResultManager(situation);
        situation.variabilityResultManager = variabilityResultManager.cloneResultManager(situation);
        situation.wallStabilityCalculationType = wallStabilityCalculationType;
        // The selected wall is the same project wall, not a copy.
        situation.selectedWall = selectedWall;
        // Each coefficient pair is cloned, so editing one situation's pair leaves the other's
        // untouched.
        wallLocalActionCoefficients.forEach((gamma, coefficients) -> situation.wallLocalActionCoefficients.put(gamma, coefficients.clone()));
        for (WallInfo wallInfo : wallInfos.values()) {
            situation.wallInfos.put(wallInfo.getWall(), wallInfo.cloneWallInfo(situation));
        }
        // Maps each original action to its clone so the diagrams below can be filed under the new
        // actions.
        Map<ReadOnlyWallAction, WallAction> clonedActions = new HashMap<>();
        for (WallAction action : wallActions) {
            WallAction clonedAction = action.cloneWallAction(situation);
            clonedActions.put(action, clonedAction);
            situation.wallActions.add(clonedAction);
        }
        // Water definitions are rebuilt for the copy with the same layer and permeability.
        for (WallWaterSoilLayerDefinition definition : wallWaterActiveEarthPressureSoilLayerDefinitions.values()) {
            situation.wallWaterActiveEarthPressureSoilLayerDefinitions.put(definition.getSoilLayer(), new WallWaterSoilLayerDefinition(situation, definition.getSoilLayer(), definition.getPermeability()));
        }
        for (WallWaterSoilLayerDefinition definition : wallWaterPassiveEarthPressureSoilLayerDefinitions.values()) {
            situation.wallWaterPassiveEarthPressureSoilLayerDefinitions.put(definition.getSoilLayer(), new WallWaterSoilLayerDefinition(situation, definition.getSoilLayer(), definition.getPermeability()));
        }
        situation.wallActiveEarthPressureDeterminationType = wallActiveEarthPressureDeterminationType;
        situation.wallActiveEarthPressureFictitiousPlaneType = wallActiveEarthPressureFictitiousPlaneType;
        situation.wallActiveEarthPressureAutomaticFictitiousPlaneType = wallActiveEarthPressureAutomaticFictitiousPlaneType;
        situation.wallActiveEarthPressurePlaneAngle = wallActiveEarthPressurePlaneAngle;
        situation.wallActiveEarthPressurePlaneAngleScanType = wallActiveEarthPressurePlaneAngleScanType;
        situation.wallActiveEarthPressureSoilSoilInterfaceInclinationFactor = wallActiveEarthPressureSoilSoilInterfaceInclinationFactor;
        situation.wallActiveEarthPressureSoilWallInterfaceInclinationFactor = wallActiveEarthPressureSoilWallInterfaceInclinationFactor;
        situation.wallActiveEarthPressureMaximalStep = wallActiveEarthPressureMaximalStep;
        situation.wallActiveEarthPressureCohesionNeutralized = wallActiveEarthPressureCohesionNeutralized;
        situation.wallPassiveEarthPressureEnabled = wallPassiveEarthPressureEnabled;
        situation.wallPassiveEarthPressureDeterminationType = wallPassiveEarthPressureDeterminationType;
        situation.wallPassiveEarthPressureSoilSoilInterfaceInclinationFactor = wallPassiveEarthPressureSoilSoilInterfaceInclinationFactor;
        situation.wallPassiveEarthPressureSoilWallInterfaceInclinationFactor = wallPassiveEarthPressureSoilWallInterfaceInclinationFactor;
        situation.wallPassiveEarthPressureMaximalStep = wallPassiveEarthPressureMaximalStep;
        situation.wallPassiveEarthPressureCohesionNeutralized = wallPassiveEarthPressureCohesionNeutralized;
        // Diagrams are cloned under the cloned action; the null key finds no entry in
        // clonedActions, so the earth-alone diagram stays under null.
        for (Entry<ReadOnlyWallAction, WallEarthPressureDiagram> diagram : wallActiveEarthPressureDiagrams.entrySet()) {
            WallAction clonedAction = clonedActions.get(diagram.getKey());
            situation.wallActiveEarthPressureDiagrams.put(clonedAction, diagram.getValue().cloneWallEarthPressureDiagram(situation, clonedAction));
        }
        for (Entry<ReadOnlyWallAction, WallEarthPressureDiagram> diagram : wallPassiveEarthPressureDiagrams.entrySet()) {
            WallAction clonedAction = clonedActions.get(diagram.getKey());
            situation.wallPassiveEarthPressureDiagrams.put(clonedAction, diagram.getValue().cloneWallEarthPressureDiagram(situation, clonedAction));
        }
        // Wall combinations are not copied and no update method runs, so the copy starts with no
        // combinations and with its per-item data exactly as copied.
        return situation;
    }

    /** Écrit les données par couche d'eau des murs, rangées dans l'ordre des couches du projet. */
    private void exportWallWaterDefinitions(SmartElement specification, Map<ReadOnlySoilLayer, WallWaterSoilLayerDefinition> definitions, String tag) {
        // Written in the project's soil layer order; a definition for a layer no longer in the
        // project is not written.
        for (SoilLayer soilLayer : stage.getProject().getSoilLayers()) {
            WallWaterSoilLayerDefinition definition = definitions.get(soilLayer);
            if (definition != null) {
                specification.addContent2(definition, tag);
            }
        }
    }

    /** Écrit des diagrammes : celui des terres seules, puis ceux des actions dans leur ordre. */
    private void exportDiagrams(SmartElement specification, Map<ReadOnlyWallAction, WallEarthPressureDiagram> diagrams, String tag) {
        // The earth-alone diagram comes first, then the diagrams of the actions in list order; a
        // diagram filed under an action missing from wallActions is not written.
        if (diagrams.containsKey(null)) {
            specification.addContent2(diagrams.get(null), tag);
        }
        for (WallAction action : wallActions) {
            if (diagrams.containsKey(action)) {
                specification.addContent2(diagrams.get(action), tag);
            }
        }
    }

    @Override
    public SmartElement exportToXML(String intendedName) {
        // Must run with a stage: the project gives the wall positions written below.
        Project project = stage.getProject();
        SmartElement specification = new DefaultSmartElement(intendedName);
        specification.setAttribute2("type", getClass().getSimpleName());
        specification.setAttribute2("name", name);
        // The serial is written so the importer keeps it rather than generating a new one.
        specification.setAttribute2("serial", serial);
        specification.setAttribute2("calculationMethod", calculationMethod);
        specification.setAttribute2("failureSurfaceType", failureSurfaceType);
        specification.setAttribute2("circularSearchType", circularSearchType);
        specification.setAttribute2("imposedPassagePointX", imposedPassagePointX);
        specification.setAttribute2("imposedPassagePointY", imposedPassagePointY);
        specification.setAttribute2("limitEmergenceAbscissa", limitEmergenceAbscissa);
        specification.setAttribute2("intervalCount", intervalCount);
        specification.setAttribute2("incrementOnRadius", incrementOnRadius);
        specification.setAttribute2("incrementOnRadiusCount", incrementOnRadiusCount);
        specification.setAttribute2("startPointX", startPointX);
        specification.setAttribute2("startPointY", startPointY);
        specification.setAttribute2("xCenterCount", xCenterCount);
        specification.setAttribute2("yCenterCount", yCenterCount);
        specification.setAttribute2("xIncrement", xIncrement);
        specification.setAttribute2("yIncrement", yIncrement);
        specification.setAttribute2("angleAlongX", angleAlongX);
        specification.setAttribute2("angleAlongY", angleAlongY);
        // Points are written as child elements, in list order, under "polygonalSurfacePoint".
        for (PolygonalSurfacePoint point : polygonalSurfacePoints) {
            specification.addContent2(point, "polygonalSurfacePoint");
        }
        specification.setAttribute2("individualCount", individualCount);
        specification.setAttribute2("scanType", scanType);
        specification.setAttribute2("centerAngle", centerAngle);
        specification.setAttribute2("centerAngleEntered", centerAngleEntered);
        // Each coordinate and its entered flag are written under the names the importer reads.
        for (int i = 0; i < INTERVAL_POINT_NAMES.length; i++) {
            specification.setAttribute2(INTERVAL_POINT_NAMES[i], intervalPointCoordinates[i]);
            specification.setAttribute2(INTERVAL_POINT_NAMES[i] + "Entered", intervalPointCoordinatesEntered[i]);
        }
        specification.setAttribute2("inputIntervalDivisionCount", inputIntervalDivisionCount);
        specification.setAttribute2("inputIntervalDivisionCountEntered", inputIntervalDivisionCountEntered);
        specification.setAttribute2("outputIntervalDivisionCount", outputIntervalDivisionCount);
        specification.setAttribute2("outputIntervalDivisionCountEntered", outputIntervalDivisionCountEntered);
        specification.setAttribute2("accuracyOnRadius", accuracyOnRadius);
        specification.setAttribute2("discretization", discretization);
        specification.setAttribute2("xfSearchType", xfSearchType);
        specification.setAttribute2("xf", xf);
        specification.setAttribute2("seismicCharacteristicsDefined", seismicCharacteristicsDefined);
        specification.setAttribute2("ahgCoefficient", ahgCoefficient);
        specification.setAttribute2("avgCoefficient", avgCoefficient);
        specification.setAttribute2("automaticSearchOfDestabilizingAcceleration", automaticSearchOfDestabilizingAcceleration);
        specification.setAttribute2("xqCalculationEnabled", xqCalculationEnabled);
        // Each entry becomes a "loadEnabledForXQ" element carrying the signature's identifying
        // attributes and "enabled", the form find matches on import.
        for (Entry<LoadSignature, Boolean> load : new AutomaticallySortingList<>(loadsEnabledForXQ)) {
            SmartElement loadSpec = new DefaultSmartElement("loadEnabledForXQ");
            load.getKey().identify(loadSpec);
            loadSpec.setAttribute2("enabled", load.getValue());
            specification.addContent2(loadSpec);
        }
        specification.setAttribute2("nailHeadStressEnabled", nailHeadStressEnabled);
        for (Entry<ReinforcementSignature, NailHeadStressProcessType> nail : new AutomaticallySortingList<>(headStressProcessTypes)) {
            SmartElement nailSpec = new DefaultSmartElement("headStressProcessType");
            nail.getKey().identify(nailSpec);
            nailSpec.setAttribute2("headStressProcessType", nail.getValue());
            specification.addContent2(nailSpec);
        }
        specification.setAttribute2("parametricalAnalysis", parametricalAnalysis);
        // Always written, though the importer accepts a file without it.
        specification.addContent2(variabilityManager, "variabilityManager");
        specification.setAttribute2("diagramSmoothed", diagramSmoothed);
        for (EarthPressureRangePoint point : earthPressureRangePoints) {
            specification.addContent2(point, "earthPressureRangePoint");
        }
        for (SoilLayerCondition condition : soilLayerConditions) {
            specification.addContent2(condition, "soilLayerCondition");
        }
        specification.setAttribute2("wallStabilityCalculationType", wallStabilityCalculationType);
        // Written as a position in the project's wall list, or -1 without selection, the form the
        // importer resolves.
        specification.setAttribute2("selectedWall", selectedWall == null ? -1 : project.getWalls().indexOf2(selectedWall));
        // Wall infos follow the project's wall order; an info for a wall absent from the project
        // is not written.
        for (Wall wall : project.getWalls()) {
            if (wallInfos.containsKey(wall)) {
                specification.addContent2(wallInfos.get(wall), "wallInfo");
            }
        }
        for (WallAction action : wallActions) {
            specification.addContent2(action, "wallAction");
        }
        for (WallCombination combination : wallCombinations) {
            specification.addContent2(combination, "wallCombination");
        }
        // EnumMap iterates in the declaration order of Gamma, so the written order is stable.
        for (Map.Entry<WallCombination.Gamma, double[]> coefficients : wallLocalActionCoefficients.entrySet()) {
            SmartElement coefficientSpec = new DefaultSmartElement("wallLocalActionCoefficient");
            coefficientSpec.setAttribute2("action", coefficients.getKey().name());
            coefficientSpec.setAttribute2("unfavorable", coefficients.getValue()[0]);
            coefficientSpec.setAttribute2("favorable", coefficients.getValue()[1]);
            specification.addContent2(coefficientSpec);
        }
        exportWallWaterDefinitions(specification, wallWaterActiveEarthPressureSoilLayerDefinitions, "wallWaterActiveEarthPressureSoilLayerDefinition");
        exportWallWaterDefinitions(specification, wallWaterPassiveEarthPressureSoilLayerDefinitions, "wallWaterPassiveEarthPressureSoilLayerDefinition");
        specification.setAttribute2("wallActiveEarthPressureDeterminationType", wallActiveEarthPressureDeterminationType);
        specification.setAttribute2("wallActiveEarthPressureFictitiousPlaneType", wallActiveEarthPressureFictitiousPlaneType);
        specification.setAttribute2("wallActiveEarthPressureAutomaticFictitiousPlaneType", wallActiveEarthPressureAutomaticFictitiousPlaneType);
        specification.setAttribute2("wallActiveEarthPressurePlaneAngle", wallActiveEarthPressurePlaneAngle);
        specification.setAttribute2("wallActiveEarthPressurePlaneAngleScanType", wallActiveEarthPressurePlaneAngleScanType);
        specification.setAttribute2("wallActiveEarthPressureSoilSoilInterfaceInclinationFactor", wallActiveEarthPressureSoilSoilInterfaceInclinationFactor);
        specification.setAttribute2("wallActiveEarthPressureSoilWallInterfaceInclinationFactor", wallActiveEarthPressureSoilWallInterfaceInclinationFactor);
        specification.setAttribute2("wallActiveEarthPressureMaximalStep", wallActiveEarthPressureMaximalStep);
        specification.setAttribute2("wallActiveEarthPressureCohesionNeutralized", wallActiveEarthPressureCohesionNeutralized);
        specification.setAttribute2("wallPassiveEarthPressureEnabled", wallPassiveEarthPressureEnabled);
        specification.setAttribute2("wallPassiveEarthPressureDeterminationType", wallPassiveEarthPressureDeterminationType);
        specification.setAttribute2("wallPassiveEarthPressureSoilSoilInterfaceInclinationFactor", wallPassiveEarthPressureSoilSoilInterfaceInclinationFactor);
        specification.setAttribute2("wallPassiveEarthPressureSoilWallInterfaceInclinationFactor", wallPassiveEarthPressureSoilWallInterfaceInclinationFactor);
        specification.setAttribute2("wallPassiveEarthPressureMaximalStep", wallPassiveEarthPressureMaximalStep);
        specification.setAttribute2("wallPassiveEarthPressureCohesionNeutralized", wallPassiveEarthPressureCohesionNeutralized);
        // Diagrams come last, after the wall actions they are filed under.
        exportDiagrams(specification, wallActiveEarthPressureDiagrams, "wallActiveEarthPressureDiagram");
        exportDiagrams(specification, wallPassiveEarthPressureDiagrams, "wallPassiveEarthPressureDiagram");
        return specification;
    }
}
