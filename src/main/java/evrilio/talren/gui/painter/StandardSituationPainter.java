/*
 * Paints the editing overlay of one stability situation onto a Graphics2D whose y axis points
 * down, so every model y value is negated before drawing. For methods other than yield design it
 * draws the circle-centre search grid, the emergence-limit markers, the imposed passage point or
 * the polygonal surface, depending on the failure surface type. For yield design it draws the
 * input and output intervals along the slope envelope, green when both ends lie in the envelope
 * and red otherwise, with division ticks taken from a kernel compilation. In every case it then
 * paints the situation's comments, the wall earth pressure diagrams and finally the stability
 * results. Sizes of markers, ticks and arrowheads are divided by the paint info's zoom factor.
 */
package evrilio.talren.gui.painter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.Iterator;
import java.util.Map;

import evrilio.common.DoublePolygon;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.talren.business.AutomaticEnvelope;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.CircularSearchType;
import evrilio.talren.business.Comment;
import evrilio.talren.business.EarthPressureType;
import evrilio.talren.business.Envelope;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.ManualEnvelope;
import evrilio.talren.business.Point;
import evrilio.talren.business.PointUtils;
import evrilio.talren.business.PolygonalSurfacePoint;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.ReadOnlyWallEarthPressureDiagram;
import evrilio.talren.business.Segment;
import evrilio.talren.business.SituationUtils;
import evrilio.talren.business.StandardSituation;
import evrilio.talren.business.kernel.KernelCompilator;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.gui.paint.AdaptiveStroke;
import evrilio.talren.gui.painter.result.EarthPressureLinearLoadPainter;
import evrilio.talren.gui.painter.result.StandardResultManagerPainter;
import evrilio.talren.gui.painter.result.WallEarthPressureLinearLoad;

/**
 * Draws the StandardSituation held in the inherited paintable field, and reads derived geometry
 * such as interval points, polygonal surface points and comments from the inherited painterHelper.
 * All work happens in paint, which builds a short-lived sub-painter for each comment, surface
 * point, pressure load and result set.
 */
public class StandardSituationPainter extends HelpedPainter<StandardSituation, StandardSituation.StandardSituationPainterHelper> {
    /**
     * Colour of an interval, line or single point, when the envelope is missing or either end of
     * the interval lies outside it.
     */
    private static final Color INVALID_INTERVAL_COLOR = Color.RED;
    /**
     * Colour of an interval whose two ends both lie in the envelope.
     */
    private static final Color VALID_INTERVAL_COLOR   = new Color(14, 210, 0);

    /**
     * Constructor for StandardSituationPainter.
     * @param standardSituation StandardSituation
     */
    public StandardSituationPainter(StandardSituation standardSituation) {
        // The situation is handed to HelpedPainter, which exposes it to paint as paintable.
        super(standardSituation);
    }

    /**
     * Dessin.
     * @param g Graphics2D
     * @param paintInfo PaintInfo
     */
    public void paint(Graphics2D g, PaintInfo paintInfo) {
        // NULL_SITUATION is a shared sentinel compared by identity; when it is the paintable,
        // nothing at all is drawn, not even comments or results.
        if (paintable == SituationUtils.NULL_SITUATION)
            return;

        // Dividing a fixed size by this factor gives a model length whose size on screen stays the
        // same at every zoom; at zoom 2, for example, 10/zoomFactor is 5 model units.
        double zoomFactor = paintInfo.getZoomFactor();

        // Every branch of this test works on the failure surface: the search grid, the emergence
        // limits, the passage point or the polygonal surface. The else branch, for yield design,
        // works only on the input and output intervals.
        if (paintable.getCalculationMethod() != CalculationMethod.YIELD_DESIGN) {
            // Only a manual circular search gets a grid of candidate centres, drawn as the outline
            // of the parallelogram its corners span.
            if (paintable.getFailureSurfaceType() == FailureSurfaceType.MANUAL_CIRCULAR_SURFACE) {
                // Corner at the first centre. Its y is negated, as for every point drawn, because
                // screen y grows downward.
                Point2D pt1 = new Point2D.Double(
                    paintable.getStartPointX(),
                    -paintable.getStartPointY());

                // Last centre along the X direction: (xCount-1)*xIncrement along angleAlongX,
                // given in degrees. With start (10,5), xCount 3, xIncrement 2 and angle 0, this is
                // (14,-5) in screen coordinates.
                Point2D pt2 = new Point2D.Double(
                    paintable.getStartPointX() + (paintable.getXCenterCount() - 1)*paintable.getXIncrement()*Math.cos(paintable.getAngleAlongX()*Math.PI/180),
                    -paintable.getStartPointY() - (paintable.getXCenterCount() - 1)*paintable.getXIncrement()*Math.sin(paintable.getAngleAlongX()*Math.PI/180));

                // Opposite corner, reached by both offsets. The Y direction at angle 0 points
                // straight up in the model, so a positive angleAlongY tilts it toward negative x.
                // With yCount 2, yIncrement 1 and both angles 0, the example above gives (14,-6).
                Point2D pt3 = new Point2D.Double(
                    paintable.getStartPointX() + (paintable.getXCenterCount() - 1)*paintable.getXIncrement()*Math.cos(paintable.getAngleAlongX()*Math.PI/180) 
                    - (paintable.getYCenterCount() - 1)*paintable.getYIncrement()*Math.sin(paintable.getAngleAlongY()*Math.PI/180),
                    -paintable.getStartPointY() - (paintable.getXCenterCount() - 1)*paintable.getXIncrement()*Math.sin(paintable.getAngleAlongX()*Math.PI/180) 
                    - (paintable.getYCenterCount() - 1)*paintable.getYIncrement()*Math.cos(paintable.getAngleAlongY()*Math.PI/180));

                // Last centre along the Y direction alone, which is (10,-6) in the same example,
                // closing the parallelogram pt1, pt2, pt3, pt4.
                Point2D pt4 = new Point2D.Double(
                    paintable.getStartPointX() - (paintable.getYCenterCount() - 1)*paintable.getYIncrement()*Math.sin(paintable.getAngleAlongY()*Math.PI/180),
                    -paintable.getStartPointY() - (paintable.getYCenterCount() - 1)*paintable.getYIncrement()*Math.cos(paintable.getAngleAlongY()*Math.PI/180));

                // Dashed outline: 5-unit dashes and 2.4-unit gaps with a 1.8 width. The remaining
                // meaning of the arguments rests with AdaptiveStroke and its use of paintInfo.
                g.setStroke(new AdaptiveStroke(
                    1.8F,
                    0,
                    2,
                    20.0F,
                    new float[] {5.0F, 2.4F},
                    0.0F,
                    true,
                    paintInfo));
                g.setColor(Color.LIGHT_GRAY);

                // Four edges drawn in corner order, so they form a closed outline even when the
                // angles make it a non-rectangular parallelogram.
                g.draw(new Line2D.Double(pt1, pt2));
                g.draw(new Line2D.Double(pt2, pt3));
                g.draw(new Line2D.Double(pt3, pt4));
                g.draw(new Line2D.Double(pt4, pt1));

                // Individual centres are marked only while the result manager holds no failure
                // surfaces.
                if (paintable.getStabilityResultManager().getFailureSurfaces().isEmpty()) {
                    g.setColor(Color.DARK_GRAY);
                    // Each node uses the corner formulas with x and y as step counts in place of
                    // count-1, so the loops reach every grid point, the four corners among them.
                    for (int x = 0; x < paintable.getXCenterCount(); x++) {
                        for (int y = 0; y < paintable.getYCenterCount(); y++) {
                            Point2D pt = new Point2D.Double(
                                paintable.getStartPointX() + x*paintable.getXIncrement()*Math.cos(paintable.getAngleAlongX()*Math.PI/180) 
                                - y*paintable.getYIncrement()*Math.sin(paintable.getAngleAlongY()*Math.PI/180),
                                -paintable.getStartPointY() - x*paintable.getXIncrement()*Math.sin(paintable.getAngleAlongX()*Math.PI/180) 
                                - y*paintable.getYIncrement()*Math.cos(paintable.getAngleAlongY()*Math.PI/180));

                            // Diamond whose half-diagonal is 2.5/zoomFactor, so it keeps one size
                            // on screen at every zoom.
                            DoublePolygon polygon = new DoublePolygon();

                            polygon.addPoint(pt.getX() - 2.5/zoomFactor, pt.getY());
                            polygon.addPoint(pt.getX(), pt.getY() - 2.5/zoomFactor);
                            polygon.addPoint(pt.getX() + 2.5/zoomFactor, pt.getY());
                            polygon.addPoint(pt.getX(), pt.getY() + 2.5/zoomFactor);
                            g.fill(polygon);
                        }
                    }
                }
            }

            // Beg: Limites d'emergence.
            if (paintable.getFailureSurfaceType() != FailureSurfaceType.POLYGONAL_SURFACE) {
                g.setStroke(new AdaptiveStroke(1.3F, paintInfo));
                g.setColor(Color.RED);

                // Looked up on the project for the situation's stage; a null result means nothing
                // is drawn for the limits.
                AutomaticEnvelope<Segment, Point> automaticEnvelope = ProjectUtils.getProject().getSlopeEnvelope(paintable.getStage());

                if (automaticEnvelope != null) {
                    // Each point returned for the limit abscissa gets its own marker, so no marker
                    // is drawn when the array is empty.
                    Point2D[] pts = automaticEnvelope.getAbscissaPoints(
                        paintable.getLimitEmergenceAbscissa());
                    Point2D pt;

                    for (int i = 0; i < pts.length; i++) {
                        pt = pts[i];
                        // Vertical bar 20/zoomFactor tall centred on the envelope point.
                        g.draw(new Line2D.Double(pt.getX(), -pt.getY() - 10/zoomFactor, pt.getX(), -pt.getY() + 10/zoomFactor));
                        // Horizontal shaft from the bar, 5/zoomFactor above the point, running
                        // 20/zoomFactor to the right.
                        g.draw(new Line2D.Double(pt.getX(), -pt.getY() - 5/zoomFactor, pt.getX() + 20/zoomFactor, -pt.getY() - 5/zoomFactor));

                        DoublePolygon polygon = new DoublePolygon();

                        // Filled triangle with its tip at the end of the shaft and its base
                        // 5/zoomFactor back, so the marker reads as a rightward-pointing flag at
                        // each limit.
                        polygon.addPoint(pt.getX() + 20/zoomFactor, -pt.getY() - 5/zoomFactor);
                        polygon.addPoint(pt.getX() + 15/zoomFactor, -pt.getY());
                        polygon.addPoint(pt.getX() + 15/zoomFactor, -pt.getY() - 10/zoomFactor);
                        g.fill(polygon);
                    }
                }
            }
            // End: Limites d'emergence.

            // Beg: Dessin du point impose pour les surface circulaires.
            if (paintable.getFailureSurfaceType() != FailureSurfaceType.POLYGONAL_SURFACE
                    && paintable.getCircularSearchType() == CircularSearchType.IMPOSED_PASSAGE_POINT) {
                g.setStroke(new AdaptiveStroke(1.3F, paintInfo));
                g.setColor(Color.RED);

                // Open circle of diameter 10/zoomFactor centred on the imposed point; the box
                // corner sits half a diameter up and left.
                g.draw(new Ellipse2D.Double(
                    paintable.getImposedPassagePointX() - 5/zoomFactor,
                    -paintable.getImposedPassagePointY() - 5/zoomFactor,
                    10/zoomFactor,
                    10/zoomFactor));
            }
            // End: Dessin du point impose pour les surface circulaires.

            if (paintable.getFailureSurfaceType() == FailureSurfaceType.POLYGONAL_SURFACE) {
                g.setStroke(new AdaptiveStroke(4.5F, paintInfo));
                g.setColor(Color.PINK);

                PolygonalSurfacePoint origin;
                PolygonalSurfacePoint destination;

                // Starting at index 1 joins each point to the one before it, so zero or one point
                // gives no line and n points give n-1 lines.
                for (int i = 1; i < painterHelper.getPolygonalSurfacePoints().size(); i++) {
                    origin = painterHelper.getPolygonalSurfacePoints().get(i - 1);
                    destination = painterHelper.getPolygonalSurfacePoints().get(i);
                    g.draw(new Line2D.Double(
                        origin.getX(),
                        -origin.getY(),
                        destination.getX(),
                        -destination.getY()));
                }

                // Vertices are painted after the whole polyline so their markers lie on top of the
                // lines.
                for (Iterator iter = painterHelper.getPolygonalSurfacePoints().iterator(); iter.hasNext();) {
                    new PolygonalSurfacePointPainter((PolygonalSurfacePoint) iter.next()).paint(g, paintInfo);
                }
            }
        } else {
            // One stroke width serves all yield design interval lines; only the division ticks
            // swap to a default adaptive stroke for a moment.
            g.setStroke(new AdaptiveStroke(2F, paintInfo));

            Envelope<Segment, Point> envelope;

            // A manually defined envelope is built from the stage's segments only when
            // ManualEnvelope accepts them, and otherwise stays null, which makes both intervals
            // red. Without manual definition the project's slope envelope is used, and it too may
            // be null.
            if (paintable.getStage().isEnvelopeManuallyDefined()) {
                if (ManualEnvelope.isValidEnvelope(
                        ProjectUtils.getProject(),
                        new SmartList<>(paintable.getStage().getEnvelopeSegments()))) {
                    envelope = new ManualEnvelope<Segment, Point>(ProjectUtils.getProject(), new SmartList<>(paintable.getStage().getEnvelopeSegments()), true);
                } else {
                    envelope  = null;
                }
            } else {
                envelope = ProjectUtils.getProject().getSlopeEnvelope(paintable.getStage());
            }

            // Green only if the envelope exists and contains both ends; the null test comes first
            // so the envelope is never dereferenced when it is missing.
            if (envelope != null
                    && envelope.isPointInEnvelope(painterHelper.getLeftInputIntervalPoint())
                    && envelope.isPointInEnvelope(painterHelper.getRightInputIntervalPoint()))
            {
                g.setColor(VALID_INTERVAL_COLOR);

                // Coordinates are compared exactly, so two ends equal to the last bit are drawn as
                // one filled dot of diameter 10/zoomFactor rather than as a line.
                if (paintable.getLeftInputIntervalPointX() == paintable.getRightInputIntervalPointX()
                        && paintable.getLeftInputIntervalPointY() == paintable.getRightInputIntervalPointY()) {
                    g.fill(new Ellipse2D.Double(
                        paintable.getLeftInputIntervalPointX() - 5.0/zoomFactor,
                        -paintable.getLeftInputIntervalPointY() - 5.0/zoomFactor,
                        10.0/zoomFactor,
                        10.0/zoomFactor));
                } else {
                    // Division ticks are placed from the compilator's own slope envelope and
                    // interval points, not from the envelope chosen above. An exception anywhere
                    // in this block ends it, and the outline after it is still drawn.
                    try {
                        KernelCompilator kernelCompilator = new KernelCompilator(
                            ProjectUtils.getProject(),
                            paintable);

                        int leftSlopeSegmentIndex;
                        // Searched from the last edge backwards, so a left point on a vertex
                        // shared by edges k and k+1 is given edge k+1, the edge that starts at
                        // that vertex.
                        for (leftSlopeSegmentIndex = kernelCompilator.getProducedSlopeEnvelope().getEnvelopeEdges().length - 1;
                                leftSlopeSegmentIndex >= 0;
                                leftSlopeSegmentIndex--)
                        {
                            if (kernelCompilator.getProducedSlopeEnvelope().getEnvelopeEdges()[leftSlopeSegmentIndex].isPointOnEdge(
                                    kernelCompilator.getProducedLeftInputIntervalPoint().getPoint2D())) {
                                break;
                            }
                        }

                        int rightSlopeSegmentIndex;
                        // Searched forwards, so a right point on the vertex shared by edges k and
                        // k+1 is given edge k, the edge that ends there; with the left search this
                        // keeps the span of edges as short as possible.
                        for (rightSlopeSegmentIndex = 0;
                                rightSlopeSegmentIndex < kernelCompilator.getProducedSlopeEnvelope().getEnvelopeEdges().length;
                                rightSlopeSegmentIndex++)
                        {
                            if (kernelCompilator.getProducedSlopeEnvelope().getEnvelopeEdges()[rightSlopeSegmentIndex].isPointOnEdge(
                                    kernelCompilator.getProducedRightInputIntervalPoint().getPoint2D())) {
                                break;
                            }
                        }

                        // The divisions, positions with an orientation, are computed between the
                        // two points across the edges found, using the input division count.
                        SituationUtils.OrientedDivision[] divisions = SituationUtils.computeIntervalDivisions(
                            kernelCompilator.getProducedSlopeEnvelope(),
                            leftSlopeSegmentIndex, 
                            rightSlopeSegmentIndex,
                            kernelCompilator.getProducedLeftInputIntervalPoint().getPoint2D(),
                            kernelCompilator.getProducedRightInputIntervalPoint().getPoint2D(),
                            paintable.getInputIntervalDivisionCount());

                        // The current stroke is saved so that the width set at 184 comes back for
                        // the outline drawn after the ticks.
                        Stroke previousStroke = g.getStroke();

                        g.setStroke(new AdaptiveStroke(paintInfo));

                        // Each tick is centred on its division point and runs 7/zoomFactor along
                        // its orientation and 7/zoomFactor the opposite way, adding PI, so it is
                        // 14/zoomFactor long. At orientation PI/2 and zoom 1 it is a vertical
                        // stroke from 7 above the point to 7 below.
                        for (int i = 0; i < divisions.length; i++) {
                            g.draw(new Line2D.Double(
                                divisions[i].getPoint().getX() + Math.cos(divisions[i].getOrientation())*7/zoomFactor, 
                                -divisions[i].getPoint().getY() - Math.sin(divisions[i].getOrientation())*7/zoomFactor,
                                divisions[i].getPoint().getX() + Math.cos(divisions[i].getOrientation() + Math.PI)*7/zoomFactor, 
                                -divisions[i].getPoint().getY() - Math.sin(divisions[i].getOrientation() + Math.PI)*7/zoomFactor));
                        }

                        g.setStroke(previousStroke);
                    } catch (Exception e) {}

                    // Same backward search as at 220, now on the displayed envelope with
                    // isPointOnSegment, to choose which edges the outline follows.
                    int leftAutomaticEnvelopeSegmentIndex;
                    for (leftAutomaticEnvelopeSegmentIndex = envelope.getEnvelopeEdges().length - 1;
                            leftAutomaticEnvelopeSegmentIndex >= 0;
                            leftAutomaticEnvelopeSegmentIndex--)
                    {
                        if (envelope.getEnvelopeEdges()[leftAutomaticEnvelopeSegmentIndex].isPointOnSegment(
                                painterHelper.getLeftInputIntervalPoint())) {
                            break;
                        }
                    }

                    int rightAutomaticEnvelopeSegmentIndex;
                    // Forward search as at 231; the two indices bound the edges the outline walks.
                    for (rightAutomaticEnvelopeSegmentIndex = 0;
                            rightAutomaticEnvelopeSegmentIndex < envelope.getEnvelopeEdges().length;
                            rightAutomaticEnvelopeSegmentIndex++)
                    {
                        if (envelope.getEnvelopeEdges()[rightAutomaticEnvelopeSegmentIndex].isPointOnSegment(
                                painterHelper.getRightInputIntervalPoint())) {
                            break;
                        }
                    }

                    // When both ends fall on one edge the outline is a single straight line
                    // between them.
                    if (leftAutomaticEnvelopeSegmentIndex == rightAutomaticEnvelopeSegmentIndex) {
                        g.draw(new Line2D.Double(
                            paintable.getLeftInputIntervalPointX(),
                            -paintable.getLeftInputIntervalPointY(),
                            paintable.getRightInputIntervalPointX(),
                            -paintable.getRightInputIntervalPointY()));

                        // With equal indices this is the angle from the edge's first vertex to its
                        // last, so both arrowheads follow the edge's direction.
                        double segmentAbsoluteAngle = PointUtils.getAbsoluteAngle(
                            envelope.getInputtingVertexForEdgeAt(leftAutomaticEnvelopeSegmentIndex),
                            envelope.getOutputtingVertexForEdgeAt(rightAutomaticEnvelopeSegmentIndex));

                        // Arrowhead with its tip at the left point and its two back corners
                        // 10/zoomFactor away at ±30 degrees around the edge direction. At angle 0
                        // and zoom 1 the corners are about (x+8.66, -y-5) and (x+8.66, -y+5), so
                        // the head opens to the right, toward the interval.
                        DoublePolygon leftTickMark = new DoublePolygon();

                        leftTickMark.addPoint(
                            paintable.getLeftInputIntervalPointX(),
                            -paintable.getLeftInputIntervalPointY());

                        leftTickMark.addPoint(
                            paintable.getLeftInputIntervalPointX() + 10.0/zoomFactor*Math.cos(segmentAbsoluteAngle + Math.PI/6),
                            -paintable.getLeftInputIntervalPointY() - 10.0/zoomFactor*Math.sin(segmentAbsoluteAngle + Math.PI/6));

                        leftTickMark.addPoint(
                            paintable.getLeftInputIntervalPointX() + 10.0/zoomFactor*Math.cos(segmentAbsoluteAngle - Math.PI/6),
                            -paintable.getLeftInputIntervalPointY() - 10.0/zoomFactor*Math.sin(segmentAbsoluteAngle - Math.PI/6));

                        g.fill(leftTickMark);

                        // Mirror of the left head: subtracting the offsets puts the back corners
                        // behind the right point, so this head opens to the left.
                        DoublePolygon rightTickMark = new DoublePolygon();

                        rightTickMark.addPoint(
                            paintable.getRightInputIntervalPointX(),
                            -paintable.getRightInputIntervalPointY());

                        rightTickMark.addPoint(
                            paintable.getRightInputIntervalPointX() - 10.0/zoomFactor*Math.cos(segmentAbsoluteAngle + Math.PI/6),
                            -paintable.getRightInputIntervalPointY() + 10.0/zoomFactor*Math.sin(segmentAbsoluteAngle + Math.PI/6));

                        rightTickMark.addPoint(
                            paintable.getRightInputIntervalPointX() - 10.0/zoomFactor*Math.cos(segmentAbsoluteAngle - Math.PI/6),
                            -paintable.getRightInputIntervalPointY() + 10.0/zoomFactor*Math.sin(segmentAbsoluteAngle - Math.PI/6));

                        g.fill(rightTickMark);
                    } else {
                        // Walks from the left edge to the right edge. The first piece runs from
                        // the left point to its edge's end vertex, the last from the right edge's
                        // start vertex to the right point, and each edge between is drawn whole.
                        // The loop assumes the left index is not above the right.
                        for (int i = leftAutomaticEnvelopeSegmentIndex; i <= rightAutomaticEnvelopeSegmentIndex; i++) {
                            if (i == leftAutomaticEnvelopeSegmentIndex) {
                                Point p = envelope.getOutputtingVertexForEdgeAt(i);

                                g.draw(new Line2D.Double(
                                    paintable.getLeftInputIntervalPointX(),
                                    -paintable.getLeftInputIntervalPointY(),
                                    p.getX(), -p.getY()));

                                // The left arrowhead takes the direction of its own partial piece
                                // rather than that of the whole interval, so it lies along the
                                // first edge.
                                double segmentAbsoluteAngle = PointUtils.getAbsoluteAngle(
                                    painterHelper.getLeftInputIntervalPoint(),
                                    p);

                                DoublePolygon polygon = new DoublePolygon();

                                polygon.addPoint(
                                    paintable.getLeftInputIntervalPointX(),
                                    -paintable.getLeftInputIntervalPointY());

                                polygon.addPoint(
                                    paintable.getLeftInputIntervalPointX() + 10.0/zoomFactor*Math.cos(segmentAbsoluteAngle + Math.PI/6),
                                    -paintable.getLeftInputIntervalPointY() - 10.0/zoomFactor*Math.sin(segmentAbsoluteAngle + Math.PI/6));

                                polygon.addPoint(
                                    paintable.getLeftInputIntervalPointX() + 10.0/zoomFactor*Math.cos(segmentAbsoluteAngle - Math.PI/6),
                                    -paintable.getLeftInputIntervalPointY() - 10.0/zoomFactor*Math.sin(segmentAbsoluteAngle - Math.PI/6));

                                g.fill(polygon);
                            } else if (i == rightAutomaticEnvelopeSegmentIndex) {
                                Point p = envelope.getInputtingVertexForEdgeAt(i);

                                g.draw(new Line2D.Double(
                                    p.getX(), -p.getY(),
                                    paintable.getRightInputIntervalPointX(),
                                    -paintable.getRightInputIntervalPointY()));

                                // The right arrowhead likewise takes the direction of the last
                                // partial piece.
                                double segmentAbsoluteAngle = PointUtils.getAbsoluteAngle(
                                    p,
                                    painterHelper.getRightInputIntervalPoint());

                                DoublePolygon polygon = new DoublePolygon();

                                polygon.addPoint(
                                    paintable.getRightInputIntervalPointX(),
                                    -paintable.getRightInputIntervalPointY());

                                polygon.addPoint(
                                    paintable.getRightInputIntervalPointX() - 10.0/zoomFactor*Math.cos(segmentAbsoluteAngle + Math.PI/6),
                                    -paintable.getRightInputIntervalPointY() + 10.0/zoomFactor*Math.sin(segmentAbsoluteAngle + Math.PI/6));

                                polygon.addPoint(
                                    paintable.getRightInputIntervalPointX() - 10.0/zoomFactor*Math.cos(segmentAbsoluteAngle - Math.PI/6),
                                    -paintable.getRightInputIntervalPointY() + 10.0/zoomFactor*Math.sin(segmentAbsoluteAngle - Math.PI/6));

                                g.fill(polygon);
                            } else {
                                // An inner edge lies fully inside the interval, so it is drawn
                                // from vertex to vertex with no arrowhead.
                                Point inputtingVertex = envelope.getInputtingVertexForEdgeAt(i);
                                Point outputtingVertex = envelope.getOutputtingVertexForEdgeAt(i);

                                g.draw(new Line2D.Double(
                                    inputtingVertex.getX(), -inputtingVertex.getY(),
                                    outputtingVertex.getX(), -outputtingVertex.getY()));
                            }
                        }
                    }
                }
            } else {
                // In the invalid case the envelope may be null, so the shape is drawn from the raw
                // coordinates without following any edges.
                g.setColor(INVALID_INTERVAL_COLOR);

                // The same exact-equality test as at 206 picks a single dot over a chord.
                if (paintable.getLeftInputIntervalPointX() == paintable.getRightInputIntervalPointX()
                        && paintable.getLeftInputIntervalPointY() == paintable.getRightInputIntervalPointY()) {
                    g.fill(new Ellipse2D.Double(
                        paintable.getLeftInputIntervalPointX() - 5.0/zoomFactor,
                        -paintable.getLeftInputIntervalPointY() - 5.0/zoomFactor,
                        10.0/zoomFactor,
                        10.0/zoomFactor));
                } else {
                    g.draw(new Line2D.Double(
                        paintable.getLeftInputIntervalPointX(),
                        -paintable.getLeftInputIntervalPointY(),
                        paintable.getRightInputIntervalPointX(),
                        -paintable.getRightInputIntervalPointY()));

                    // One angle for the straight chord from left to right serves both arrowheads,
                    // built as at 297 and 313.
                    double absoluteAngle = Tools.getAbsoluteAngle(
                        painterHelper.getLeftInputIntervalPoint(),
                        painterHelper.getRightInputIntervalPoint());

                    DoublePolygon leftTickMark = new DoublePolygon();

                    leftTickMark.addPoint(
                        paintable.getLeftInputIntervalPointX(),
                        -paintable.getLeftInputIntervalPointY());

                    leftTickMark.addPoint(
                        paintable.getLeftInputIntervalPointX() + 10.0/zoomFactor*Math.cos(absoluteAngle + Math.PI/6),
                        -paintable.getLeftInputIntervalPointY() - 10.0/zoomFactor*Math.sin(absoluteAngle + Math.PI/6));

                    leftTickMark.addPoint(
                        paintable.getLeftInputIntervalPointX() + 10.0/zoomFactor*Math.cos(absoluteAngle - Math.PI/6),
                        -paintable.getLeftInputIntervalPointY() - 10.0/zoomFactor*Math.sin(absoluteAngle - Math.PI/6));

                    g.fill(leftTickMark);

                    DoublePolygon rightTickMark = new DoublePolygon();

                    rightTickMark.addPoint(
                        paintable.getRightInputIntervalPointX(),
                        -paintable.getRightInputIntervalPointY());

                    rightTickMark.addPoint(
                        paintable.getRightInputIntervalPointX() - 10.0/zoomFactor*Math.cos(absoluteAngle + Math.PI/6),
                        -paintable.getRightInputIntervalPointY() + 10.0/zoomFactor*Math.sin(absoluteAngle + Math.PI/6));

                    rightTickMark.addPoint(
                        paintable.getRightInputIntervalPointX() - 10.0/zoomFactor*Math.cos(absoluteAngle - Math.PI/6),
                        -paintable.getRightInputIntervalPointY() + 10.0/zoomFactor*Math.sin(absoluteAngle - Math.PI/6));

                    g.fill(rightTickMark);
                }
            }

            // The output interval repeats the input logic on the output points; the envelope found
            // earlier is reused and its null check is made again.
            if (envelope != null
                    && envelope.isPointInEnvelope(painterHelper.getLeftOutputIntervalPoint())
                    && envelope.isPointInEnvelope(painterHelper.getRightOutputIntervalPoint()))
            {
                g.setColor(VALID_INTERVAL_COLOR);

                // Ends equal in both coordinates give a dot, as at 206.
                if (paintable.getLeftOutputIntervalPointX() == paintable.getRightOutputIntervalPointX()
                        && paintable.getLeftOutputIntervalPointY() == paintable.getRightOutputIntervalPointY()) {
                    g.fill(new Ellipse2D.Double(
                        paintable.getLeftOutputIntervalPointX() - 5.0/zoomFactor,
                        -paintable.getLeftOutputIntervalPointY() - 5.0/zoomFactor,
                        10.0/zoomFactor,
                        10.0/zoomFactor));
                } else {
                    // A new compilator is built for the output interval; an exception again drops
                    // only the ticks.
                    try {
                        KernelCompilator kernelCompilator = new KernelCompilator(
                            ProjectUtils.getProject(),
                            paintable);

                        int leftSlopeSegmentIndex;
                        // Backward search, so a left point on a shared vertex takes the later
                        // edge, as at 220.
                        for (leftSlopeSegmentIndex = kernelCompilator.getProducedSlopeEnvelope().getEnvelopeEdges().length - 1;
                                leftSlopeSegmentIndex >= 0;
                                leftSlopeSegmentIndex--)
                        {
                            if (kernelCompilator.getProducedSlopeEnvelope().getEnvelopeEdges()[leftSlopeSegmentIndex].isPointOnEdge(
                                    kernelCompilator.getProducedLeftOutputIntervalPoint().getPoint2D())) {
                                break;
                            }
                        }

                        int rightSlopeSegmentIndex;
                        // Forward search, so a right point on a shared vertex takes the earlier
                        // edge, as at 231.
                        for (rightSlopeSegmentIndex = 0;
                                rightSlopeSegmentIndex < kernelCompilator.getProducedSlopeEnvelope().getEnvelopeEdges().length;
                                rightSlopeSegmentIndex++)
                        {
                            if (kernelCompilator.getProducedSlopeEnvelope().getEnvelopeEdges()[rightSlopeSegmentIndex].isPointOnEdge(
                                    kernelCompilator.getProducedRightOutputIntervalPoint().getPoint2D())) {
                                break;
                            }
                        }

                        // The divisions use the output division count, which is separate from the
                        // input count.
                        SituationUtils.OrientedDivision[] divisions = SituationUtils.computeIntervalDivisions(
                            kernelCompilator.getProducedSlopeEnvelope(),
                            leftSlopeSegmentIndex,
                            rightSlopeSegmentIndex,
                            kernelCompilator.getProducedLeftOutputIntervalPoint().getPoint2D(),
                            kernelCompilator.getProducedRightOutputIntervalPoint().getPoint2D(),
                            paintable.getOutputIntervalDivisionCount());

                        // Saved so the outline after the ticks uses the width set at 184 again.
                        Stroke previousStroke = g.getStroke();

                        g.setStroke(new AdaptiveStroke(paintInfo));

                        // Ticks 14/zoomFactor long, centred and oriented as at 253.
                        for (int i = 0; i < divisions.length; i++) {
                            g.draw(new Line2D.Double(
                                divisions[i].getPoint().getX() + Math.cos(divisions[i].getOrientation())*7/zoomFactor, 
                                -divisions[i].getPoint().getY() - Math.sin(divisions[i].getOrientation())*7/zoomFactor,
                                divisions[i].getPoint().getX() + Math.cos(divisions[i].getOrientation() + Math.PI)*7/zoomFactor, 
                                -divisions[i].getPoint().getY() - Math.sin(divisions[i].getOrientation() + Math.PI)*7/zoomFactor));
                        }

                        g.setStroke(previousStroke);
                    } catch (Exception e) {}

                    // Edge bounds on the displayed envelope, searched as at 264 and 276.
                    int leftAutomaticEnvelopeSegmentIndex;
                    for (leftAutomaticEnvelopeSegmentIndex = envelope.getEnvelopeEdges().length - 1;
                            leftAutomaticEnvelopeSegmentIndex >= 0;
                            leftAutomaticEnvelopeSegmentIndex--)
                    {
                        if (envelope.getEnvelopeEdges()[leftAutomaticEnvelopeSegmentIndex].isPointOnSegment(
                                painterHelper.getLeftOutputIntervalPoint())) {
                            break;
                        }
                    }

                    int rightAutomaticEnvelopeSegmentIndex;
                    for (rightAutomaticEnvelopeSegmentIndex = 0;
                            rightAutomaticEnvelopeSegmentIndex < envelope.getEnvelopeEdges().length;
                            rightAutomaticEnvelopeSegmentIndex++)
                    {
                        if (envelope.getEnvelopeEdges()[rightAutomaticEnvelopeSegmentIndex].isPointOnSegment(
                                painterHelper.getRightOutputIntervalPoint())) {
                            break;
                        }
                    }

                    // Output ends on a single edge give a straight line with arrowheads along that
                    // edge, as at 293.
                    if (leftAutomaticEnvelopeSegmentIndex == rightAutomaticEnvelopeSegmentIndex) {
                        g.draw(new Line2D.Double(
                            paintable.getLeftOutputIntervalPointX(),
                            -paintable.getLeftOutputIntervalPointY(),
                            paintable.getRightOutputIntervalPointX(),
                            -paintable.getRightOutputIntervalPointY()));

                        double segmentAbsoluteAngle = PointUtils.getAbsoluteAngle(
                            envelope.getInputtingVertexForEdgeAt(leftAutomaticEnvelopeSegmentIndex),
                            envelope.getOutputtingVertexForEdgeAt(rightAutomaticEnvelopeSegmentIndex));

                        DoublePolygon leftTickMark = new DoublePolygon();

                        leftTickMark.addPoint(
                            paintable.getLeftOutputIntervalPointX(),
                            -paintable.getLeftOutputIntervalPointY());

                        leftTickMark.addPoint(
                            paintable.getLeftOutputIntervalPointX() + 10.0/zoomFactor*Math.cos(segmentAbsoluteAngle + Math.PI/6),
                            -paintable.getLeftOutputIntervalPointY() - 10.0/zoomFactor*Math.sin(segmentAbsoluteAngle + Math.PI/6));

                        leftTickMark.addPoint(
                            paintable.getLeftOutputIntervalPointX() + 10.0/zoomFactor*Math.cos(segmentAbsoluteAngle - Math.PI/6),
                            -paintable.getLeftOutputIntervalPointY() - 10.0/zoomFactor*Math.sin(segmentAbsoluteAngle - Math.PI/6));

                        g.fill(leftTickMark);

                        DoublePolygon rightTickMark = new DoublePolygon();

                        rightTickMark.addPoint(
                            paintable.getRightOutputIntervalPointX(),
                            -paintable.getRightOutputIntervalPointY());

                        rightTickMark.addPoint(
                            paintable.getRightOutputIntervalPointX() - 10.0/zoomFactor*Math.cos(segmentAbsoluteAngle + Math.PI/6),
                            -paintable.getRightOutputIntervalPointY() + 10.0/zoomFactor*Math.sin(segmentAbsoluteAngle + Math.PI/6));

                        rightTickMark.addPoint(
                            paintable.getRightOutputIntervalPointX() - 10.0/zoomFactor*Math.cos(segmentAbsoluteAngle - Math.PI/6),
                            -paintable.getRightOutputIntervalPointY() + 10.0/zoomFactor*Math.sin(segmentAbsoluteAngle - Math.PI/6));

                        g.fill(rightTickMark);
                    } else {
                        // The same piecewise walk as at 329: partial first and last pieces, whole
                        // inner edges.
                        for (int i = leftAutomaticEnvelopeSegmentIndex; i <= rightAutomaticEnvelopeSegmentIndex; i++) {
                            if (i == leftAutomaticEnvelopeSegmentIndex) {
                                Point p = envelope.getOutputtingVertexForEdgeAt(i);

                                g.draw(new Line2D.Double(
                                    paintable.getLeftOutputIntervalPointX(),
                                    -paintable.getLeftOutputIntervalPointY(),
                                    p.getX(),
                                    -p.getY()));

                                // The head follows the first partial piece.
                                double segmentAbsoluteAngle = PointUtils.getAbsoluteAngle(
                                    painterHelper.getLeftOutputIntervalPoint(),
                                    p);

                                DoublePolygon polygon = new DoublePolygon();

                                polygon.addPoint(
                                    paintable.getLeftOutputIntervalPointX(),
                                    -paintable.getLeftOutputIntervalPointY());

                                polygon.addPoint(
                                    paintable.getLeftOutputIntervalPointX() + 10.0/zoomFactor*Math.cos(segmentAbsoluteAngle + Math.PI/6),
                                    -paintable.getLeftOutputIntervalPointY() - 10.0/zoomFactor*Math.sin(segmentAbsoluteAngle + Math.PI/6));

                                polygon.addPoint(
                                    paintable.getLeftOutputIntervalPointX() + 10.0/zoomFactor*Math.cos(segmentAbsoluteAngle - Math.PI/6),
                                    -paintable.getLeftOutputIntervalPointY() - 10.0/zoomFactor*Math.sin(segmentAbsoluteAngle - Math.PI/6));

                                g.fill(polygon);
                            } else if (i == rightAutomaticEnvelopeSegmentIndex) {
                                Point p = envelope.getInputtingVertexForEdgeAt(i);

                                g.draw(new Line2D.Double(
                                    p.getX(), -p.getY(),
                                    paintable.getRightOutputIntervalPointX(),
                                    -paintable.getRightOutputIntervalPointY()));

                                // The head follows the last partial piece.
                                double segmentAbsoluteAngle = PointUtils.getAbsoluteAngle(
                                    p,
                                    painterHelper.getRightOutputIntervalPoint());

                                DoublePolygon polygon = new DoublePolygon();

                                polygon.addPoint(
                                    paintable.getRightOutputIntervalPointX(),
                                    -paintable.getRightOutputIntervalPointY());

                                polygon.addPoint(
                                    paintable.getRightOutputIntervalPointX() - 10.0/zoomFactor*Math.cos(segmentAbsoluteAngle + Math.PI/6),
                                    -paintable.getRightOutputIntervalPointY() + 10.0/zoomFactor*Math.sin(segmentAbsoluteAngle + Math.PI/6));

                                polygon.addPoint(
                                    paintable.getRightOutputIntervalPointX() - 10.0/zoomFactor*Math.cos(segmentAbsoluteAngle - Math.PI/6),
                                    -paintable.getRightOutputIntervalPointY() + 10.0/zoomFactor*Math.sin(segmentAbsoluteAngle - Math.PI/6));

                                g.fill(polygon);
                            } else {
                                Point inputtingVertex = envelope.getInputtingVertexForEdgeAt(i);
                                Point outputtingVertex = envelope.getOutputtingVertexForEdgeAt(i);

                                g.draw(new Line2D.Double(
                                    inputtingVertex.getX(), -inputtingVertex.getY(),
                                    outputtingVertex.getX(), -outputtingVertex.getY()));
                            }
                        }
                    }
                }
            } else {
                // Red output interval drawn straight between its raw coordinates, as at 396.
                g.setColor(INVALID_INTERVAL_COLOR);

                if (paintable.getLeftOutputIntervalPointX() == paintable.getRightOutputIntervalPointX()
                        && paintable.getLeftOutputIntervalPointY() == paintable.getRightOutputIntervalPointY()) {
                    g.fill(new Ellipse2D.Double(
                        paintable.getLeftOutputIntervalPointX() - 5.0/zoomFactor,
                        -paintable.getLeftOutputIntervalPointY() - 5.0/zoomFactor,
                        10.0/zoomFactor,
                        10.0/zoomFactor));
                } else {
                    g.draw(new Line2D.Double(
                        paintable.getLeftOutputIntervalPointX(),
                        -paintable.getLeftOutputIntervalPointY(),
                        paintable.getRightOutputIntervalPointX(),
                        -paintable.getRightOutputIntervalPointY()));

                    // The chord angle sets both output arrowheads.
                    double absoluteAngle = Tools.getAbsoluteAngle(
                        painterHelper.getLeftOutputIntervalPoint(),
                        painterHelper.getRightOutputIntervalPoint());

                    DoublePolygon leftTickMark = new DoublePolygon();

                    leftTickMark.addPoint(
                        paintable.getLeftOutputIntervalPointX(),
                        -paintable.getLeftOutputIntervalPointY());

                    leftTickMark.addPoint(
                        paintable.getLeftOutputIntervalPointX() + 10.0/zoomFactor*Math.cos(absoluteAngle + Math.PI/6),
                        -paintable.getLeftOutputIntervalPointY() - 10.0/zoomFactor*Math.sin(absoluteAngle + Math.PI/6));

                    leftTickMark.addPoint(
                        paintable.getLeftOutputIntervalPointX() + 10.0/zoomFactor*Math.cos(absoluteAngle - Math.PI/6),
                        -paintable.getLeftOutputIntervalPointY() - 10.0/zoomFactor*Math.sin(absoluteAngle - Math.PI/6));

                    g.fill(leftTickMark);

                    DoublePolygon rightTickMark = new DoublePolygon();

                    rightTickMark.addPoint(
                        paintable.getRightOutputIntervalPointX(),
                        -paintable.getRightOutputIntervalPointY());

                    rightTickMark.addPoint(
                        paintable.getRightOutputIntervalPointX() - 10.0/zoomFactor*Math.cos(absoluteAngle + Math.PI/6),
                        -paintable.getRightOutputIntervalPointY() + 10.0/zoomFactor*Math.sin(absoluteAngle + Math.PI/6));

                    rightTickMark.addPoint(
                        paintable.getRightOutputIntervalPointX() - 10.0/zoomFactor*Math.cos(absoluteAngle - Math.PI/6),
                        -paintable.getRightOutputIntervalPointY() + 10.0/zoomFactor*Math.sin(absoluteAngle - Math.PI/6));

                    g.fill(rightTickMark);
                }
            }
        }

        // Comments are painted whatever the calculation method, after the method-specific marks,
        // so they sit above them.
        for (Iterator iter = painterHelper.getComments().iterator(); iter.hasNext();) {
            Comment comment = (Comment) iter.next();

            CommentPainter commentPainter = new CommentPainter(comment);

            commentPainter.paint(g, paintInfo);
        }

        // Diagrammes de poussée et de butée sur le mur : la pression en haut et en bas de chaque tronçon
        for (Map.Entry<EarthPressureType, ReadOnlyWallEarthPressureDiagram> diagram : SituationUtils.getWallEarthPressureDiagrams(paintable).entrySet()) {
            // Each leg of a diagram produces two load marks, one at its top point with the top
            // pressure and one at its bottom point with the bottom pressure, both using that leg's
            // inclination. The diagram's key picks the pressure type the painter draws.
            for (int i = 0; i < diagram.getValue().getLegCount(); i++) {
                new EarthPressureLinearLoadPainter(new WallEarthPressureLinearLoad(paintable, diagram.getValue().getTopPoint(i), diagram.getValue().getTopQ(i),
                    diagram.getValue().getInclination(i)), diagram.getKey()).paint(g, paintInfo);
                new EarthPressureLinearLoadPainter(new WallEarthPressureLinearLoad(paintable, diagram.getValue().getBottomPoint(i), diagram.getValue().getBottomQ(i),
                    diagram.getValue().getInclination(i)), diagram.getKey()).paint(g, paintInfo);
            }
        }

        // Results come last, so failure surfaces and other result graphics are drawn over all the
        // marks painted before them.
        StandardResultManagerPainter standardResultManagerPainter = new StandardResultManagerPainter(paintable.getStabilityResultManager());

        standardResultManagerPainter.paint(g, paintInfo);
    }
}
