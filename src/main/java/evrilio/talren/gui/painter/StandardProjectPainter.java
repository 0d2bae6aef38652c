package evrilio.talren.gui.painter;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import evrilio.common.DoublePolygon;
import evrilio.common.List2;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.talren.business.AutomaticEnvelope;
import evrilio.talren.business.Comment;
import evrilio.talren.business.ManualEnvelope;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.Point;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.Segment;
import evrilio.talren.business.StandardBackground;
import evrilio.talren.business.StandardPoint;
import evrilio.talren.business.StandardPolygon;
import evrilio.talren.business.StandardProject;
import evrilio.talren.business.StandardStage;
import evrilio.talren.business.Wall;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.paintinfo.PaintInfoBuilder;
import evrilio.talren.business.AnchorFamily;
import evrilio.talren.business.ConcreteLoad;
import evrilio.talren.business.ConcreteReinforcement;
import evrilio.talren.business.DistributedLoadFamily;
import evrilio.talren.business.GeneralLoad;
import evrilio.talren.business.GeneralReinforcement;
import evrilio.talren.business.LinearLoadFamily;
import evrilio.talren.business.NailFamily;
import evrilio.talren.business.SingleAnchor;
import evrilio.talren.business.SingleDistributedLoad;
import evrilio.talren.business.SingleLinearLoad;
import evrilio.talren.business.SingleNail;
import evrilio.talren.business.SingleStrip;
import evrilio.talren.business.SingleStrut;
import evrilio.talren.business.StripFamily;
import evrilio.talren.business.StrutFamily;
import evrilio.talren.gui.paint.AdaptiveStroke;
import evrilio.talren.gui.painter.soilaction.AnchorFamilyPainter;
import evrilio.talren.gui.painter.soilaction.DistributedLoadFamilyPainter;
import evrilio.talren.gui.painter.soilaction.LinearLoadFamilyPainter;
import evrilio.talren.gui.painter.soilaction.NailFamilyPainter;
import evrilio.talren.gui.painter.SingleAnchorPainter;
import evrilio.talren.gui.painter.SingleDistributedLoadPainter;
import evrilio.talren.gui.painter.SingleLinearLoadPainter;
import evrilio.talren.gui.painter.SingleNailPainter;
import evrilio.talren.gui.painter.SingleStripPainter;
import evrilio.talren.gui.painter.SingleStrutPainter;
import evrilio.talren.gui.painter.soilaction.StripFamilyPainter;
import evrilio.talren.gui.painter.soilaction.StrutFamilyPainter;

/**
 * Painter for the {@link StandardProject} class.
 */
public class StandardProjectPainter extends HelpedPainter<StandardProject, StandardProject.StandardProjectPainterHelper> {

    /**
     * Gradiants defining the first texture to use for the substratum.
     */
    public static final Paint SUBSTRATUM_PAINT1 = new GradientPaint(new Point2D.Double(0.0, 0.0), Tools.getAlphaizedColor(Color.BLACK, 50), new Point2D.Double(1.4, 1.4), Tools.getAlphaizedColor(Color.GRAY, 50), true);
    
    /**
     * Gradiants defining the second texture to use for the substratum.
     */
    public static final Paint SUBSTRATUM_PAINT2 = new GradientPaint(new Point2D.Double(1.4, 0.0), Tools.getAlphaizedColor(Color.BLACK, 50), new Point2D.Double(0.0, 1.4), Tools.getAlphaizedColor(Color.GRAY, 50), true);

    /**
     * Constructs a new {@link StandardProjectPainter}.
     * @param standardProject painter's painted {@link StandardProject}
     */
    public StandardProjectPainter(StandardProject standardProject) {
        super(standardProject);
    }

    @Override
    public void paint(Graphics2D g2d, PaintInfo paintInfo) {

        // The thumbnail flag and the selection are read once, before paintInfo is replaced by the
        // envelope-bearing copy.
        boolean thumbnailDrawing = paintInfo.isThumbnailDrawing();
        Paintable selectedPaintable = paintInfo.getSelectedPaintable();

        // Sets font and its size for all natural painters.
        g2d.setFont(new Font("Arial", Font.BOLD, 8));

        // If there is a background specified, it is drawn before all the
        // other paintings, so it backgrounds everything.
        if (paintable.getBackground() != null && paintable.getBackground() instanceof StandardBackground) {
            // The background comes first so everything else is drawn on top of it.
            new StandardBackgroundPainter((StandardBackground) paintable.getBackground()).paint(g2d, paintInfo);
        }

        // Sets the stroke for the future actions, as well as the color, globally for all the following drawings.
        g2d.setStroke(new AdaptiveStroke(2.0F, paintInfo));
        // This half-transparent colour and adaptive stroke apply to the extension lines. Later
        // painters may change them.
        g2d.setColor(Tools.getAlphaizedColor(Color.GREEN.darker(), 127));

        // Draws the stage extension lines, if the stage boundaries are inside the project visible boundaries.
        Rectangle2D bounds = paintInfo.getRealBounds();
        // Extension lines are drawn only when the limit lies within the visible x range, bounds
        // included. They span the full visible height.
        if (paintable.getXMin() >= bounds.getMinX() && paintable.getXMin() <= bounds.getMaxX()) {
            g2d.draw(new Line2D.Double(paintable.getXMin(), -bounds.getY(), paintable.getXMin(), -bounds.getY() + bounds.getHeight()));
        }
        if (paintable.getXMax() >= bounds.getMinX() && paintable.getXMax() <= bounds.getMaxX()) {
            g2d.draw(new Line2D.Double(paintable.getXMax(), -bounds.getY(), paintable.getXMax(), -bounds.getY() + bounds.getHeight()));
        }

        // Paints the standard components (= the ones present in all stages).
        // Firstly, the background polygons are drawn without their name, so that it does not get covered by the other polygons.
        for (Polygon constituent : painterHelper.getPolygons()) {
            // The selected polygon is skipped here and drawn after the others so it stays on top.
            // The same pattern is used for every category below.
            if (constituent != selectedPaintable && constituent instanceof StandardPolygon) {
                new StandardPolygonPainter((StandardPolygon) constituent).paint(g2d, paintInfo);
            }
        }
        // Then, if the selected Paintable is a polygon, it is drawn (without the name).
        if (selectedPaintable instanceof StandardPolygon) {
            new StandardPolygonPainter((StandardPolygon) selectedPaintable).paint(g2d, paintInfo);
        }

        // Do the same operation to paint polygon names.
        for (Polygon constituent : painterHelper.getPolygons()) {
            if (constituent != selectedPaintable && constituent instanceof StandardPolygon) {
                new StandardPolygonPainter((StandardPolygon) constituent).paintNames(g2d, paintInfo);
            }
        }
        if (selectedPaintable instanceof StandardPolygon) {
            new StandardPolygonPainter((StandardPolygon) selectedPaintable).paintNames(g2d, paintInfo);
        }

        // Then, the walls are drawn over the polygons.
        for (Wall wall : painterHelper.getWalls()) {
            new WallPainter(wall).paint(g2d, paintInfo);
        }

        // The automatic envelope is used, unless the stage has a manually defined envelope
        // and the project is not being thumbnailed.
        if (paintable.getXMin() < paintable.getXMax()) {
            // A null stage or a thumbnail always takes the automatic path, even when a manual
            // envelope exists. The else branch is therefore only reached with a non-null stage.
            if (paintable.getCurrentStage() == null || !paintable.getCurrentStage().isEnvelopeManuallyDefined() || thumbnailDrawing) {
                // Collects the linked points lying on the left limit, and checks that no point lies beyond the limits.
                // If one does, the points do not define an envelope.
                boolean valid = true;
                List2<Point> xMinPoints = new SmartList<>();
                for (Point constituent : painterHelper.getPoints()) {
                    // The tolerance of 0.001 lets a point slightly outside a limit still count as
                    // on it. With xMin = 0, a point at x = -0.0005 is accepted, while one at x =
                    // -0.002 invalidates the whole envelope.
                    if (!Tools.areApproximatelyEqual(constituent.getX(), paintable.getXMin(), 0.001) && constituent.getX() < paintable.getXMin()) {
                        valid = false;
                        // Stopping early can leave xMinPoints partly filled, but valid is false,
                        // so the list is not used.
                        break;
                    }
                    if (!Tools.areApproximatelyEqual(constituent.getX(), paintable.getXMax(), 0.001) && constituent.getX() > paintable.getXMax()) {
                        valid = false;
                        break;
                    }
                    // Only points with at least one linked segment can start a path. Isolated
                    // points on the limit are ignored.
                    if (Tools.areApproximatelyEqual(constituent.getX(), paintable.getXMin(), 0.001) && constituent.getLinkedSegments().length > 0) {
                        xMinPoints.add(constituent);
                    }
                }
                // If one point was missing to reproduce the envelope limits, the process is stopped.
                if (valid && !xMinPoints.isEmpty()) {
                    // Checks that a linked point lies on the right limit.
                    // If yes, the stage envelope can be defined.
                    boolean xMaxPointFound = false;
                    for (Point constituent : painterHelper.getPoints()) {
                        if (Tools.areApproximatelyEqual(constituent.getX(), paintable.getXMax(), 0.001) && constituent.getLinkedSegments().length > 0) {
                            xMaxPointFound = true;
                            break;
                        }
                    }
                    // Both limits need a linked point. Otherwise neither the substratum nor the
                    // automatic envelope is produced.
                    if (xMaxPointFound) {
                        // Searches the bottom path going from the left to the right limit;
                        // if one exists, the substratum is drawn.
                        var path = painterHelper.getBestBottomPathFromXMinPoints(xMinPoints);
                        // The bottom path only decides whether the fill happens. The filled area
                        // comes from the cotation and the visible bottom edge, not from the path's
                        // shape.
                        if (path != null) {
                            // Fills the surface under the substratum bottom cotation, between both limits.
                            DoublePolygon automaticSubstratumArea = new DoublePolygon();
                            double cotation = paintable.getSubstratumBottomCotation();
                            // Model heights are negated to get drawing y. A cotation of 5 becomes
                            // y = -5, and the area extends down to -bounds.getY() +
                            // bounds.getHeight().
                            automaticSubstratumArea.addPoint(paintable.getXMin(), -cotation);
                            automaticSubstratumArea.addPoint(paintable.getXMax(), -cotation);
                            automaticSubstratumArea.addPoint(new Point2D.Double(paintable.getXMax(), -bounds.getY() + bounds.getHeight()));
                            automaticSubstratumArea.addPoint(new Point2D.Double(paintable.getXMin(), -bounds.getY() + bounds.getHeight()));
                            // The two cyclic gradients run along crossing diagonals with a period
                            // of 1.4 drawing units. Filling twice overlays them, which gives a
                            // cross-hatched texture at alpha 50.
                            g2d.setPaint(SUBSTRATUM_PAINT1);
                            g2d.fill(automaticSubstratumArea);
                            g2d.setPaint(SUBSTRATUM_PAINT2);
                            g2d.fill(automaticSubstratumArea);
                        }
                        // The top path, if any, defines the envelope.
                        var envelopeSegments = painterHelper.getBestTopPathFromXMinPoints(xMinPoints);
                        if (envelopeSegments != null) {
                            // Replacing paintInfo here means only the painters called after this
                            // point (segments, points, loads, reinforcements, comments, stage) see
                            // the envelope. Polygons and walls were already painted with the
                            // original paintInfo, so the envelope must be built before the segment
                            // loop.
                            paintInfo = PaintInfoBuilder.builder(paintInfo)
                                    .setEnvelope(new AutomaticEnvelope<>(paintable, envelopeSegments))
                                    .build();
                        }
                    }
                }
            } else {
                var envelopeSegments = new SmartList<>(paintable.getCurrentStage().getEnvelopeSegments());
                // The manual envelope is set even when it fails validation. The validity result
                // travels with it.
                paintInfo = PaintInfoBuilder.builder(paintInfo)
                        .setEnvelope(new ManualEnvelope<>(paintable, envelopeSegments, ManualEnvelope.isValidEnvelope(paintable, envelopeSegments)))
                        .build();
            }
        }

        // Then, the segments are drawn.
        for (Segment constituent : painterHelper.getSegments()) {
            if (constituent != selectedPaintable) {
                new SegmentPainter(constituent).paint(g2d, paintInfo);
            }
        }
        if (selectedPaintable instanceof Segment) {
            new SegmentPainter((Segment) selectedPaintable).paint(g2d, paintInfo);
        }

        // Then, the points are drawn after segments.
        for (Point constituent : painterHelper.getPoints()) {
            if (constituent != selectedPaintable && constituent instanceof StandardPoint) {
                new StandardPointPainter((StandardPoint) constituent).paint(g2d, paintInfo);
            }
        }
        if (selectedPaintable instanceof StandardPoint) {
            new StandardPointPainter((StandardPoint) selectedPaintable).paint(g2d, paintInfo);
        }

        // Paints loads and reinforcements
        for (ConcreteLoad load : painterHelper.getLoads()) {
            if (load != selectedPaintable) {
                getPainter(load).paint(g2d, paintInfo);
            }
        }
        // The selected load is drawn after all others whenever it is a GeneralLoad, whether or not
        // it is in the load list.
        if (selectedPaintable instanceof GeneralLoad) {
            getPainter((GeneralLoad) selectedPaintable).paint(g2d, paintInfo);
        }
        for (ConcreteReinforcement reinforcement : painterHelper.getReinforcements()) {
            if (reinforcement != selectedPaintable) {
                getPainter(reinforcement).paint(g2d, paintInfo);
            }
        }
        if (selectedPaintable instanceof GeneralReinforcement) {
            getPainter((GeneralReinforcement) selectedPaintable).paint(g2d, paintInfo);
        }

        // Paints comments
        for (Comment comment : painterHelper.getComments()) {
            if (comment != selectedPaintable) {
                new CommentPainter(comment).paint(g2d, paintInfo);
            }
        }
        if (selectedPaintable instanceof Comment) {
            new CommentPainter((Comment) selectedPaintable).paint(g2d, paintInfo);
        }

        // Paints the stage
        if (paintable.getCurrentStage() != null && paintable.getCurrentStage() instanceof StandardStage) {
            // The stage overlay is skipped for thumbnails. Otherwise it is drawn last, above
            // everything.
            if (!thumbnailDrawing) {
                new StandardStagePainter((StandardStage) paintable.getCurrentStage()).paint(g2d, paintInfo);
            }
        }
    }

    /**
     * Returns the right {@link Painter} for the given {@link GeneralLoad} by matching its runtime class.
     * @param load the load to paint
     * @return a painter associated to the load, or null if none matches
     */
    private static Painter<? extends GeneralLoad> getPainter(GeneralLoad load) {
        // The first matching instanceof wins, so any subtype must be tested before its supertype.
        if (load instanceof SingleDistributedLoad) {
            return new SingleDistributedLoadPainter((SingleDistributedLoad) load);
        } else if (load instanceof SingleLinearLoad) {
            return new SingleLinearLoadPainter((SingleLinearLoad) load);
        } else if (load instanceof DistributedLoadFamily) {
            return new DistributedLoadFamilyPainter((DistributedLoadFamily) load);
        } else if (load instanceof LinearLoadFamily) {
            return new LinearLoadFamilyPainter((LinearLoadFamily) load);
        } else {
            return null;
        }
    }

    /**
     * Returns the right {@link Painter} for the given {@link GeneralReinforcement} by matching its runtime class.
     * @param reinforcement the reinforcement to paint
     * @return a painter associated to the reinforcement, or null if none matches
     */
    private static Painter<? extends GeneralReinforcement> getPainter(GeneralReinforcement reinforcement) {
        // The first matching instanceof wins here as well, so the order of these checks must keep
        // subtypes ahead of supertypes.
        if (reinforcement instanceof SingleAnchor) {
            return new SingleAnchorPainter((SingleAnchor) reinforcement);
        } else if (reinforcement instanceof SingleNail) {
            return new SingleNailPainter((SingleNail) reinforcement);
        } else if (reinforcement instanceof SingleStrip) {
            return new SingleStripPainter((SingleStrip) reinforcement);
        } else if (reinforcement instanceof SingleStrut) {
            return new SingleStrutPainter((SingleStrut) reinforcement);
        } else if (reinforcement instanceof AnchorFamily) {
            return new AnchorFamilyPainter((AnchorFamily) reinforcement);
        } else if (reinforcement instanceof NailFamily) {
            return new NailFamilyPainter((NailFamily) reinforcement);
        } else if (reinforcement instanceof StripFamily) {
            return new StripFamilyPainter((StripFamily) reinforcement);
        } else if (reinforcement instanceof StrutFamily) {
            return new StrutFamilyPainter((StrutFamily) reinforcement);
        } else {
            return null;
        }
    }
}
