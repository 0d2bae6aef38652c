package evrilio.talren.business;

import java.awt.geom.Point2D;
import java.util.Map;
import java.util.OptionalInt;
import java.util.stream.IntStream;

import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.kernel.WallFlattenedProject;

/**
 * Default implementation of {@link WallSoilInfo}, designed for the most common and simple situations.
 * When the soil parameters cannot be determined, the reason is given by {@link #getState()}.
 */
public class DefaultWallSoilInfo implements WallSoilInfo {

    /**
     * Friction angle of the soil on the side impacted by earth pressure.
     */
    private final double soilFrictionAngle;

    /**
     * Top level point of the soil on the side impacted by earth pressure.
     */
    private final Point2D soilTopLevelPoint;

    /**
     * Angle of the top of the soil on the side impacted by earth pressure, in degrees.
     */
    private final double soilTopAngle;

    /**
     * Indicates if the soil on the side impacted by earth pressure is homogeneous (uniform)
     * or not (several soil layers).
     */
    private final boolean homogeneousSoil;

    /**
     * Extraction status of wall information relative to soil parameters.
     */
    private final WallSoilInfoState state;

    /**
     * Determines the parameters of the soil impacting the wall, in the given stage of the project.
     * The values are computed once: later changes to the project are not reflected.
     * @param wall
     *            The wall for which the soil parameters will be determined.
     * @param project
     *            Project containing the wall.
     * @param stage
     *            Stage of the project in which the soil parameters are determined.
     * @param earthPressureType
     *            The planned earth pressure type ({@link EarthPressureType#ACTIVE_EARTH_PRESSURE} or
     *            another type, handled as passive).
     */
    public DefaultWallSoilInfo(final ReadOnlyWall wall, final ReadOnlyProject project,
            ReadOnlyStage stage, final EarthPressureType earthPressureType) {
        //general initialization
        WallFlattenedProject fProject = new WallFlattenedProject(project, stage);
        stage = fProject.getStage(project.getStages().indexOf2(stage));

        //we retrieve all polygons attached to the wall
        Sequence<ReadOnlyPolygon> wallPolygons = new SmartList<>(
            fProject.getWallMap()
            .entrySet()
            .stream()
            .filter(e -> e.getValue() == wall)
            .map(Map.Entry::getKey)
            .toArray(ReadOnlyPolygon[]::new)
        );

        //INITIAL ANALYSIS: must have at least one polygon associated with the wall
        if (wallPolygons.isEmpty()) {
            this.soilFrictionAngle = 0.;
            this.soilTopLevelPoint = null;
            this.soilTopAngle = 0.;
            this.homogeneousSoil = false;
            this.state = WallSoilInfoState.WALL_POLYGON_NOT_FOUND;
            return;
        }

        //the slope envelope defines the soil top level
        AutomaticEnvelope<Segment, Point> slopeEnvelope = new EnvelopeGenerator(fProject).getSlopeEnvelope(stage);

        //ENVELOPE VALIDITY TEST
        if (slopeEnvelope == null) {
            this.soilFrictionAngle = 0.;
            this.soilTopLevelPoint = null;
            this.soilTopAngle = 0.;
            this.homogeneousSoil = false;
            this.state = WallSoilInfoState.INVALID_ENVELOPE;
            return;
        }

        //we retrieve all segments that are part of the wall
        List2<Segment> polygonSegments = new SmartList<>();
        for (final ReadOnlyPolygon polygon : wallPolygons) {
            for (final Segment segment : polygon.getSegments()) {
                if (!polygonSegments.contains2(segment)) {
                    polygonSegments.add(segment);
                }
            }
        }

        Sequence<Segment> envelopeSegments = new SmartList<>(slopeEnvelope.getEnvelopeEdges());
        //we search for the first (active) or last (passive) index of a wall segment in the envelope
        IntStream indexStream =
                polygonSegments
                .stream()
                .mapToInt(envelopeSegments::indexOf2)
                .filter(index -> index > -1);

        OptionalInt index;
        if (earthPressureType == EarthPressureType.ACTIVE_EARTH_PRESSURE) {
            index = indexStream.min();
        }
        else {
            index = indexStream.max();
        }
        int startingWallEnvelopeSegmentIndex = index.orElse(-1);

        //SECOND ANALYSIS: at least one wall segment must be part of the envelope
        if (startingWallEnvelopeSegmentIndex <= -1) {
            this.soilFrictionAngle = 0.;
            this.soilTopLevelPoint = null;
            this.soilTopAngle = 0.;
            this.homogeneousSoil = false;
            this.state = WallSoilInfoState.MIN_WALL_ENVELOPE_INDEX_UNDETERMINED;
            return;
        }

        //AT THIS STAGE, WE CAN START WORKING ON THE SOIL PROPERTIES!

        //we look for the adjacent polygon owning the envelope segment next to the wall
        Sequence<ReadOnlyPolygon> adjacentPolygons = new SmartList<>(fProject.getPolygons().stream()
                .filter(p -> !wallPolygons.contains2(p))
                .filter(p -> wallPolygons.stream().anyMatch(wp -> DefaultWallSoilInfo.areAdjacent(p, wp)))
                .toArray(ReadOnlyPolygon[]::new)
        );
        ReadOnlyPolygon nearPolygon = null;
        Segment nearPolygonSegment = null;
        for (ReadOnlyPolygon adjacentPolygon : adjacentPolygons) {
            for (Segment segment : adjacentPolygon.getSegments()) {
                if (envelopeSegments.indexOf2(segment) == startingWallEnvelopeSegmentIndex
                        + (earthPressureType == EarthPressureType.ACTIVE_EARTH_PRESSURE ? -1 : 1)) {
                    nearPolygon = adjacentPolygon;
                    nearPolygonSegment = segment;
                    break;
                }
            }
            if (nearPolygon != null) {
                break;
            }
        }

        //THIRD ANALYSIS: Upstream/Downstream polygon has not been found
        if (nearPolygon == null) {
            this.soilFrictionAngle = 0.;
            this.soilTopLevelPoint = null;
            this.soilTopAngle = 0.;
            this.homogeneousSoil = false;
            this.state = WallSoilInfoState.UPSTREAM_POLYGON_NOT_FOUND;
            return;
        }

        this.soilFrictionAngle = stage.getAffectedSoilLayerForPolygon(nearPolygon).getFrictionAngle();

        if (earthPressureType == EarthPressureType.ACTIVE_EARTH_PRESSURE) {
            this.soilTopLevelPoint = slopeEnvelope
                    .getOutputtingVertexForEdgeAt(startingWallEnvelopeSegmentIndex - 1).getLocation();
        }
        else {
            this.soilTopLevelPoint = slopeEnvelope
                    .getInputtingVertexForEdgeAt(startingWallEnvelopeSegmentIndex + 1).getLocation();
        }

        if (nearPolygonSegment.getPoint1().getY() == nearPolygonSegment.getPoint2().getY()) {
            this.soilTopAngle = 0.;
        }
        else {
            if (earthPressureType == EarthPressureType.ACTIVE_EARTH_PRESSURE) {
                if (nearPolygonSegment.getPoint1().getX() <= nearPolygonSegment.getPoint2().getX()) {
                    this.soilTopAngle = Math.atan((nearPolygonSegment.getPoint1().getY() - nearPolygonSegment.getPoint2().getY())
                            / (nearPolygonSegment.getPoint2().getX() - nearPolygonSegment.getPoint1().getX()))
                            * 180. / Math.PI;
                }
                else {
                    this.soilTopAngle = Math.atan((nearPolygonSegment.getPoint2().getY() - nearPolygonSegment.getPoint1().getY())
                            / (nearPolygonSegment.getPoint1().getX() - nearPolygonSegment.getPoint2().getX()))
                            * 180. / Math.PI;
                }
            }
            else {
                if (nearPolygonSegment.getPoint1().getX() <= nearPolygonSegment.getPoint2().getX()) {
                    this.soilTopAngle = Math.atan((nearPolygonSegment.getPoint2().getY() - nearPolygonSegment.getPoint1().getY())
                            / (nearPolygonSegment.getPoint2().getX() - nearPolygonSegment.getPoint1().getX()))
                            * 180. / Math.PI;
                }
                else {
                    this.soilTopAngle = Math.atan((nearPolygonSegment.getPoint1().getY() - nearPolygonSegment.getPoint2().getY())
                            / (nearPolygonSegment.getPoint1().getX() - nearPolygonSegment.getPoint2().getX()))
                            * 180. / Math.PI;
                }
            }
        }

        ReadOnlySoilLayer soilLayer = null;
        boolean soilIsHomogeneous = true;
        for (ReadOnlyPolygon adjacentPolygon : adjacentPolygons) {
            if (soilLayer == null) {
                soilLayer = stage.getAffectedSoilLayerForPolygon(adjacentPolygon);
            }
            else if (stage.getAffectedSoilLayerForPolygon(adjacentPolygon) != soilLayer) {
                soilIsHomogeneous = false;
                break;
            }
        }

        this.homogeneousSoil = soilIsHomogeneous;
        this.state = WallSoilInfoState.COMPLETED;
    }

    @Override
    public double getSoilFrictionAngle() {
        return this.soilFrictionAngle;
    }

    @Override
    public Point2D getSoilTopLevelPoint() {
        return this.soilTopLevelPoint;
    }

    @Override
    public double getSoilTopAngle() {
        return this.soilTopAngle;
    }

    @Override
    public boolean isHomogeneousSoil() {
        return this.homogeneousSoil;
    }

    @Override
    public WallSoilInfoState getState() {
        return this.state;
    }

    private static boolean areAdjacent(ReadOnlyPolygon polygon1, ReadOnlyPolygon polygon2) {
        for (Segment segment1 : polygon1.getSegments()) {
            for (Segment segment2 : polygon2.getSegments()) {
                if (segment1 == segment2) {
                    return true;
                }
            }
        }
        return false;
    }
}
