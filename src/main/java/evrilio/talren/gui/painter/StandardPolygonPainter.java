/*
 * Paints soil polygons. paint() fills the polygon area with a fill derived from its soil layer,
 * which comes from the project when no stage is current and from the current stage otherwise.
 * paintNames() writes that layer's name at a point supplied by the painter helper. Depending on
 * the project paint mode, the fill is a translucent layer color, a tiled pattern image or
 * transparent white. Polygons without a layer get the two substratum paints laid over each other.
 * A selected polygon also receives red hatching and a red outline on a region shrunk inward from
 * its edge, and PatternPaint tiles images for pattern mode.
 */
package evrilio.talren.gui.painter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

import evrilio.common.Hatching;
import evrilio.common.Resource;
import evrilio.common.SecureArea;
import evrilio.common.Tools;
import evrilio.talren.business.PaintMode;
import evrilio.talren.business.Pattern;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Segment;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.StandardPolygon;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.paint.AdaptiveStroke;
import evrilio.talren.gui.paint.AnchorLocation;
import evrilio.talren.gui.paint.NewAdaptiveFontShape;

public class StandardPolygonPainter extends HelpedPainter<StandardPolygon, StandardPolygon.StandardPolygonPainterHelper> {

    /**
     * Fill for polygons a stage disables and for paint modes other than colors and patterns; it
     * also serves as the light color of the selection hatching.
     */
    public static final Color TRANSPARENT_WHITE = Tools.getAlphaizedColor(Color.WHITE);

    private static final Color TRANSLUCENT_RED = Tools.getAlphaizedColor(Color.RED, 150);

    /**
     * Alpha, out of 255, applied to soil layer colors so that the fill stays partly see-through.
     */
    private static final int PAINT_ALPHA_VALUE = 180;

    private static final Color GLOW_COLOR = new Color(241, 183, 204);

    public StandardPolygonPainter(StandardPolygon polygon) {
        super(polygon);
    }

    
    @Override
    public void paint(Graphics2D g2d, PaintInfo paintInfo) {
        // During a situation, polygons disabled by the current stage are not drawn at all. With a
        // stage but no situation, such polygons fall through to the transparent white branch
        // below.
        if (ProjectUtils.getProject().getCurrentStage() != null && ProjectUtils.getProject().getCurrentStage()
                .getCurrentSituation() != null && !ProjectUtils.getProject().getCurrentStage().isPolygonEnabled(paintable)) {
            return;
        }
        Shape zone = painterHelper.getPolygonArea();

        PaintMode paintMode = ProjectUtils.getProject().getPaintMode();

        Paint polygonPaint;
        // With no current stage, the layer assignment comes from the project; with a stage, it
        // comes from the stage's own assignment.
        if (ProjectUtils.getProject().getCurrentStage() == null) {
            SoilLayer affectedSoilLayer = ProjectUtils.getProject().getAffectedSoilLayerForPolygon(paintable);
            if (affectedSoilLayer != null) {
                if (paintMode == PaintMode.COLORS) {
                    polygonPaint = Tools.getAlphaizedColor(affectedSoilLayer.getColor(), PAINT_ALPHA_VALUE);
                } else if (paintMode == PaintMode.PATTERNS) {
                    polygonPaint = new PatternPaint(affectedSoilLayer.getPattern());
                } else {
                    polygonPaint = TRANSPARENT_WHITE;
                }
            } else {
                // A null layer means substratum, which is filled twice, once with each of the two
                // substratum paints.
                polygonPaint = StandardProjectPainter.SUBSTRATUM_PAINT1;

            }
        } else if (ProjectUtils.getProject().getCurrentStage().isPolygonEnabled(paintable)) {
            SoilLayer affectedSoilLayer = ProjectUtils.getProject().getCurrentStage().getAffectedSoilLayerForPolygon(paintable);
            if (affectedSoilLayer != null) {
                if (paintMode == PaintMode.COLORS) {
                    polygonPaint = Tools.getAlphaizedColor(affectedSoilLayer.getColor(), PAINT_ALPHA_VALUE);
                } else if (paintMode == PaintMode.PATTERNS) {
                    polygonPaint = new PatternPaint(affectedSoilLayer.getPattern());
                } else {
                    polygonPaint = TRANSPARENT_WHITE;
                }
            } else {
                polygonPaint = StandardProjectPainter.SUBSTRATUM_PAINT1;
            }
        } else {
            polygonPaint = TRANSPARENT_WHITE;
        }

        g2d.setPaint(polygonPaint);
        g2d.fill(zone);
        // Comparing by identity works because SUBSTRATUM_PAINT1 is only ever assigned by reference
        // above.
        if (polygonPaint == StandardProjectPainter.SUBSTRATUM_PAINT1) {
            g2d.setPaint(StandardProjectPainter.SUBSTRATUM_PAINT2);
            g2d.fill(zone);
        }
        boolean selected = paintInfo.getSelectedPaintable() == paintable;
        if (selected) {
            // The hatching is built from the paint zone dimensions, using transparent white and
            // translucent red.
            g2d.setPaint(new Hatching(paintInfo.getPaintZoneDimensions(), TRANSPARENT_WHITE, TRANSLUCENT_RED, false));
            
            // Subtract the stroked outline from the zone so that only an inner,
            // slightly smaller region is hatched and outlined
            SecureArea copy = new SecureArea(zone);
            // The stroke of width twice the snap step is centered on the outline, so its inner
            // half is what is removed from the zone.
            copy.subtract(new SecureArea(new AdaptiveStroke((float) (ProjectUtils.getProject().getSnapToGeometryStep() * 2),
                BasicStroke.CAP_SQUARE, BasicStroke.JOIN_ROUND, paintInfo).createStrokedShape(zone)));

            g2d.fill(copy);
            g2d.setStroke(new AdaptiveStroke(1.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, paintInfo));
            g2d.setPaint(Color.RED);
            // The outline is drawn around the shrunken copy rather than the zone itself, so it
            // sits inside the polygon's true edge.
            g2d.draw(copy);
        }
    }

    public void paintNames(Graphics2D g2d, PaintInfo paintInfo) {
        // Unlike paint(), this check ignores the situation: any current stage that disables the
        // polygon hides its name.
        if (ProjectUtils.getProject().getCurrentStage() != null && !ProjectUtils.getProject().getCurrentStage()
                .isPolygonEnabled(paintable)) {
            return;
        }
        boolean selected = paintInfo.getSelectedPaintable() == paintable;
        boolean thumbnailDrawing = paintInfo.isThumbnailDrawing();
        double zoomFactor = paintInfo.getZoomFactor();

        g2d.setFont(ProjectUtils.STANDARD_FONT.deriveFont(7f));
        String soilName;
        if (ProjectUtils.getProject().getCurrentStage() == null) {
            SoilLayer soilLayer = ProjectUtils.getProject().getAffectedSoilLayerForPolygon(paintable);
            if (soilLayer == null) {
                // A polygon with no soil layer is labelled with the localized substratum text.
                soilName = Resource.getLabel("substratum");
            } else {
                soilName = soilLayer.getName();
            }
        } else if (ProjectUtils.getProject().getCurrentStage().isPolygonEnabled(paintable)) {
            SoilLayer soilLayer = ProjectUtils.getProject().getCurrentStage().getAffectedSoilLayerForPolygon(paintable);
            if (soilLayer == null) {
                soilName = Resource.getLabel("substratum");
            } else {
                soilName = soilLayer.getName();
            }
        } else {
            soilName = null;
        }

        if (ProjectUtils.getProject().getShowPolygonNames()) {
            // Both endpoints of every segment feed the horizontal extent. With no segments, minX
            // stays MAX_VALUE and maxX stays -MAX_VALUE, so size becomes negative infinity and no
            // label is drawn.
            double minX = Double.MAX_VALUE;
            double maxX = -Double.MAX_VALUE;
            for (Segment segment : paintable.getSegments()) {
                if (segment.getPoint1().getX() < minX) {
                    minX = segment.getPoint1().getX();
                }
                if (segment.getPoint1().getX() > maxX) {
                    maxX = segment.getPoint1().getX();
                }
                if (segment.getPoint2().getX() < minX) {
                    minX = segment.getPoint2().getX();
                }
                if (segment.getPoint2().getX() > maxX) {
                    maxX = segment.getPoint2().getX();
                }
            }

            // The polygon's width in screen pixels decides the label: below 20 nothing is drawn,
            // at 80 or more the label is fully opaque, and in between it fades linearly. For
            // example, 50 pixels gives alpha 255*30/60 = 127.
            double size = (maxX - minX) * zoomFactor;
            if (size >= 20) {
                int alpha;
                if (size >= 80) {
                    alpha = 255;
                } else {
                    alpha = (int) (255 * (size - 20) / 60);
                }

                if (!thumbnailDrawing) {
                    // The name is centered on a point supplied by the helper, with Y negated for
                    // screen space.
                    NewAdaptiveFontShape fontShape = new NewAdaptiveFontShape(soilName, painterHelper.getCurrentCalculatedX(), -painterHelper
                        .getCurrentCalculatedY(), AnchorLocation.BOTH_AXES_CENTERED, g2d.getFont());
                    fontShape.prepareGraphics2D(g2d, zoomFactor);
                    // The glow and the text share the computed alpha, so the whole label fades in
                    // and out together.
                    g2d.setPaint(Tools.getAlphaizedColor(GLOW_COLOR, alpha));
                    g2d.setStroke(new BasicStroke(3));
                    fontShape.draw(g2d);
                    g2d.setPaint(Tools.getAlphaizedColor(selected ? Color.RED : Color.BLACK, alpha));
                    fontShape.fill(g2d);
                    fontShape.restoreGraphics2D(g2d);
                }
            }
        }
    }

    /**
     * Paint that repeats one image over device space, so the pattern stays aligned to the screen
     * rather than to each filled shape. createContext ignores the color model, bounds, transform
     * and hints it is given.
     */
    public static class PatternPaint implements Paint {

        /**
         * Holds only a reference back to the paint; every requested raster is copied out of the
         * shared image on demand.
         */
        private static class PatternPaintContext implements PaintContext {

            private final PatternPaint patternPaint;

            private PatternPaintContext(PatternPaint patternPaint) {
                this.patternPaint = patternPaint;
            }

            @Override
            public void dispose() {
            }

            @Override
            public ColorModel getColorModel() {
                // Rasters use the image's own color model, so data elements copied from the source
                // need no conversion.
                return patternPaint.image.getColorModel();
            }

            @Override
            public Raster getRaster(int x, int y, int w, int h) {
                Raster source = patternPaint.image.getRaster();
                WritableRaster raster = getColorModel().createCompatibleWritableRaster(w, h);
                int iw = source.getWidth();
                int ih = source.getHeight();
                Object pixel = null;
                for (int j = 0; j < h; j++) {
                    for (int i = 0; i < w; i++) {
                        // The double modulo also wraps negative device coordinates: x + i = -1
                        // with width 8 gives (-1 % 8 + 8) % 8 = 7. The pixel buffer is reused from
                        // one call to the next.
                        pixel = source.getDataElements(((x + i) % iw + iw) % iw, ((y + j) % ih + ih) % ih, pixel);
                        raster.setDataElements(i, j, pixel);
                    }
                }
                return raster;
            }

        }

        private final BufferedImage image;

        public PatternPaint(Pattern pattern) {
            BufferedImage tempImage = Image.NULL_IMAGE;
            try {
                // The pattern's enum name is looked up by reflection as a static String field of
                // Image, and that field's value is passed to Image.getImage. Any failure, such as
                // there being no field of that name, leaves NULL_IMAGE in place.
                tempImage = Image.getImage((String) Image.class.getField(pattern.name()).get(null));
            } catch (Exception e) {
                // Falls back to the null image when the pattern image cannot be resolved
            }
            image = tempImage;
        }

        public PatternPaint(java.awt.Image image) {
            // The source is redrawn into a premultiplied ARGB buffer. Its size is read with a null
            // observer, so an image not yet loaded reports -1 and the BufferedImage constructor
            // throws.
            this.image = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB_PRE);

            Graphics2D g2d = this.image.createGraphics();
            g2d.drawImage(image, 0, 0, null);
            g2d.dispose();
        }

        @Override
        public PaintContext createContext(ColorModel cm, Rectangle deviceBounds, Rectangle2D userBounds, AffineTransform xform,
            RenderingHints hints) {
            return new PatternPaintContext(this);
        }

        @Override
        public int getTransparency() {
            // TRANSLUCENT is reported in every case, whatever alpha the pattern image actually
            // holds.
            return Transparency.TRANSLUCENT;
        }

    }

}
