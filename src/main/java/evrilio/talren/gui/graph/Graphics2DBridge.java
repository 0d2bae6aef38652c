/*
 * Implements GraphicalDelegate, the JavaFX canvas drawing interface, on top of a Swing Graphics2D.
 * Fill, stroke, line, text and path settings are kept in a State object and translated into Java2D
 * colours, BasicStroke and AWT font when a shape is filled or drawn; the transform and clip live
 * directly in the Graphics2D. save pushes a copy of State together with the current transform and
 * clip, and restore pops it and reapplies them. setTransform composes with the construction-time
 * transform and getTransform removes it.
 */
package evrilio.talren.gui.graph;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.Deque;

import javafx.geometry.VPos;
import javafx.scene.effect.BlendMode;
import javafx.scene.effect.Effect;
import javafx.scene.image.Image;
import javafx.scene.image.PixelReader;
import javafx.scene.image.PixelWriter;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.scene.shape.ArcType;
import javafx.scene.shape.FillRule;
import javafx.scene.shape.StrokeLineCap;
import javafx.scene.shape.StrokeLineJoin;
import javafx.scene.text.Font;
import javafx.scene.text.FontSmoothingType;
import javafx.scene.text.TextAlignment;
import javafx.scene.transform.Affine;

/**
 * Délégué graphique qui dessine sur un {@link Graphics2D} de Swing avec l'interface du contexte graphique
 * d'un canevas JavaFX : couleurs, polices, traits, chemins et transformations JavaFX y sont traduits en
 * leurs équivalents Java2D. Les transformations sont relatives à celle du {@link Graphics2D} à la création.
 * <p>
 * Le chemin courant est construit dans le repère courant et rempli ou tracé dans celui qui a cours alors.
 */
public class Graphics2DBridge implements GraphicalDelegate {

    /**
     * The bridge draws on this context and never disposes of it.
     */
    private final Graphics2D g2d;
    /**
     * g2d's transform when the bridge was built; a JavaFX identity transform corresponds to it.
     */
    private final AffineTransform baseTransform;
    /**
     * Used by getTransform to strip the base transform out of g2d's current one.
     */
    private final AffineTransform inverseBaseTransform;
    /**
     * Last-in, first-out stack of the states pushed by save.
     */
    private final Deque<State> savedStates = new ArrayDeque<>();
    private State state = new State();
    /**
     * The current path is not part of State, so it survives save and restore; beginPath replaces
     * it.
     */
    private Path2D.Double path = new Path2D.Double();

    /** État du contexte graphique, sauvé par {@link #save()} et rétabli par {@link #restore()}. */
    private static final class State implements Cloneable {
        /**
         * These defaults follow the initial values of a JavaFX canvas graphics context.
         */
        private double globalAlpha = 1.0;
        private BlendMode blendMode = BlendMode.SRC_OVER;
        private Paint fill = Color.BLACK;
        private Paint stroke = Color.BLACK;
        private double lineWidth = 1.0;
        private StrokeLineCap lineCap = StrokeLineCap.SQUARE;
        private StrokeLineJoin lineJoin = StrokeLineJoin.MITER;
        private double miterLimit = 10.0;
        private double[] lineDashes = null;
        private double lineDashOffset = 0.0;
        /**
         * No default here: the constructor derives it from g2d's font size.
         */
        private Font font;
        private FontSmoothingType fontSmoothingType = FontSmoothingType.GRAY;
        private TextAlignment textAlign = TextAlignment.LEFT;
        private VPos textBaseline = VPos.BASELINE;
        private FillRule fillRule = FillRule.NON_ZERO;
        private Effect effect = null;
        /**
         * transform and clip are filled in only on saved copies; while drawing, g2d holds the live
         * values.
         */
        private AffineTransform transform;
        private Shape clip;

        @Override
        protected State clone() {
            // A shallow copy is enough because the setters replace field values rather than modify
            // them, and setLineDashes stores its own copy of the array.
            try {
                return (State) super.clone();
            } catch (CloneNotSupportedException e) {
                // Cannot occur, since State implements Cloneable.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * @param g2d le contexte Java2D sur lequel dessiner
     */
    public Graphics2DBridge(Graphics2D g2d) {
        this.g2d = g2d;
        // Taken once, so later changes made to g2d outside this bridge do not move this origin.
        this.baseTransform = g2d.getTransform();
        AffineTransform inverse;
        try {
            inverse = baseTransform.createInverse();
        } catch (NoninvertibleTransformException e) {
            // A singular base transform, such as one with a zero scale, falls back to identity,
            // and getTransform then reports g2d's absolute transform.
            inverse = new AffineTransform();
        }
        this.inverseBaseTransform = inverse;
        // Starts with the default JavaFX font at the size of g2d's current font; setFont also
        // installs the matching AWT font on g2d.
        setFont(new Font(g2d.getFont().getSize2D()));
    }

    //---------- SAVE/RESTORE ----------
    @Override
    public void save() {
        // The transform and clip are read from g2d at save time, because State does not track them
        // between saves.
        State saved = state.clone();
        saved.transform = g2d.getTransform();
        saved.clip = g2d.getClip();
        savedStates.push(saved);
    }

    @Override
    public void restore() {
        // A restore with no matching save is ignored.
        if (savedStates.isEmpty()) {
            return;
        }
        // The popped state becomes current. Settings that act on g2d directly (transform, clip,
        // alpha, font, smoothing) are reapplied here; fill, stroke, line and text settings take
        // effect at the next drawing call.
        state = savedStates.pop();
        g2d.setTransform(state.transform);
        g2d.setClip(state.clip);
        setGlobalAlpha(state.globalAlpha);
        setFont(state.font);
        setFontSmoothingType(state.fontSmoothingType);
    }

    //---------- TRANSFORMATIONS ----------
    @Override
    public void translate(double x, double y) { g2d.translate(x, y); }

    @Override
    public void scale(double x, double y) { g2d.scale(x, y); }

    /**
     * JavaFX takes degrees and Java2D radians, so 90 becomes π/2.
     */
    @Override
    public void rotate(double angleInDeg) { g2d.rotate(Math.toRadians(angleInDeg)); }

    @Override
    public void transform(double mxx, double myx, double mxy, double myy, double mxt, double myt) {
        // JavaFX's (mxx, myx, mxy, myy, tx, ty) is exactly AffineTransform's (m00, m10, m01, m11,
        // m02, m12) order.
        g2d.transform(new AffineTransform(mxx, myx, mxy, myy, mxt, myt));
    }

    @Override
    public void transform(Affine tx) {
        transform(tx.getMxx(), tx.getMyx(), tx.getMxy(), tx.getMyy(), tx.getTx(), tx.getTy());
    }

    @Override
    public void setTransform(double mxx, double myx, double mxy, double myy, double mxt, double myt) {
        // Composing with the base means the identity brings drawing back to g2d's original
        // transform rather than to raw device space.
        AffineTransform transform = new AffineTransform(baseTransform);
        transform.concatenate(new AffineTransform(mxx, myx, mxy, myy, mxt, myt));
        g2d.setTransform(transform);
    }

    @Override
    public void setTransform(Affine tx) {
        setTransform(tx.getMxx(), tx.getMyx(), tx.getMxy(), tx.getMyy(), tx.getTx(), tx.getTy());
    }

    @Override
    public Affine getTransform(Affine tx) {
        // relative = inverse(base) × current, which undoes setTransform's composition: a base
        // scale of 2 and a current scale of 6 report a scale of 3.
        AffineTransform relative = new AffineTransform(inverseBaseTransform);
        relative.concatenate(g2d.getTransform());
        Affine result = (tx == null) ? new Affine() : tx;
        // setToTransform takes row order (mxx, mxy, tx, myx, myy, ty), which is why getShearX
        // comes before getTranslateX.
        result.setToTransform(relative.getScaleX(), relative.getShearX(), relative.getTranslateX(),
                relative.getShearY(), relative.getScaleY(), relative.getTranslateY());
        return result;
    }

    @Override
    public Affine getTransform() { return getTransform(null); }

    //---------- ALPHA and COLORS ----------
    @Override
    public void setGlobalAlpha(double alpha) {
        // Clamped to [0, 1], e.g. 1.5 becomes 1. It is applied to g2d at once as a SRC_OVER
        // composite, so it affects every later drawing.
        state.globalAlpha = Math.max(0.0, Math.min(1.0, alpha));
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) state.globalAlpha));
    }

    @Override
    public double getGlobalAlpha() { return state.globalAlpha; }

    /** Retient le mode de fusion ; Java2D ne dessine qu'en mode {@link BlendMode#SRC_OVER}. */
    @Override
    public void setGlobalBlendMode(BlendMode mode) { state.blendMode = mode; }

    @Override
    public BlendMode getGlobalBlendMode() { return state.blendMode; }

    @Override
    public void setFill(Paint paint) { state.fill = paint; }

    @Override
    public Paint getFill() { return state.fill; }

    @Override
    public void setStroke(Paint paint) { state.stroke = paint; }

    @Override
    public Paint getStroke() { return state.stroke; }

    //---------- LIGNES and STROKES ----------
    @Override
    public void setLineWidth(double lineWidth) { state.lineWidth = lineWidth; }

    @Override
    public double getLineWidth() { return state.lineWidth; }

    @Override
    public void setLineCap(StrokeLineCap lineCap) { state.lineCap = lineCap; }

    @Override
    public StrokeLineCap getLineCap() { return state.lineCap; }

    @Override
    public void setLineJoin(StrokeLineJoin lineJoin) { state.lineJoin = lineJoin; }

    @Override
    public StrokeLineJoin getLineJoin() { return state.lineJoin; }

    @Override
    public void setMiterLimit(double limit) { state.miterLimit = limit; }

    @Override
    public double getMiterLimit() { return state.miterLimit; }

    @Override
    public void setLineDashes(double... dashes) {
        // null or an empty array means a solid line; the array is copied so later changes by the
        // caller do not alter the stored pattern.
        state.lineDashes = (dashes == null || dashes.length == 0) ? null : dashes.clone();
    }

    @Override
    public double[] getLineDashes() { return state.lineDashes == null ? null : state.lineDashes.clone(); }

    @Override
    public void setLineDashOffset(double lineDashOffset) { state.lineDashOffset = lineDashOffset; }

    @Override
    public double getLineDashOffset() { return state.lineDashOffset; }

    //---------- TEXTES ----------
    @Override
    public void setFont(Font font) {
        state.font = font;
        // The AWT font is installed on g2d at once, so drawText measures with it.
        g2d.setFont(Metrics.toAwtFont(font));
    }

    @Override
    public Font getFont() { return state.font; }

    @Override
    public void setFontSmoothingType(FontSmoothingType t) {
        state.fontSmoothingType = t;
        // Only LCD smoothing maps to LCD antialiasing; GRAY and null both give standard text
        // antialiasing.
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, t == FontSmoothingType.LCD
                ? RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB : RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }

    @Override
    public FontSmoothingType getFontSmoothingType() { return state.fontSmoothingType; }

    @Override
    public void setTextAlign(TextAlignment align) { state.textAlign = align; }

    @Override
    public TextAlignment getTextAlign() { return state.textAlign; }

    @Override
    public void setTextBaseline(VPos baseline) { state.textBaseline = baseline; }

    @Override
    public VPos getTextBaseline() { return state.textBaseline; }

    @Override
    public void fillText(String text, double x, double y) { drawText(text, x, y, 0, true); }

    @Override
    public void strokeText(String text, double x, double y) { drawText(text, x, y, 0, false); }

    @Override
    public void fillText(String text, double x, double y, double maxWidth) { drawText(text, x, y, maxWidth, true); }

    @Override
    public void strokeText(String text, double x, double y, double maxWidth) { drawText(text, x, y, maxWidth, false); }

    /** Dessine un texte aligné selon l'alignement et la ligne de base courants, resserré à maxWidth (si > 0). */
    private void drawText(String text, double x, double y, double maxWidth, boolean filled) {
        // Width is measured with the unscaled font. If maxWidth is positive and smaller, xScale
        // squeezes the text horizontally: text 200 wide with maxWidth 150 gets xScale 0.75 and a
        // width of 150.
        java.awt.Font font = g2d.getFont();
        double width = font.getStringBounds(text, g2d.getFontRenderContext()).getWidth();
        double xScale = (maxWidth > 0 && width > maxWidth) ? maxWidth / width : 1.0;
        width *= xScale;
        // x is the anchor. CENTER puts it in the middle of the text and RIGHT at its end, using
        // the squeezed width; LEFT keeps it at the start.
        if (state.textAlign == TextAlignment.CENTER) {
            x -= width / 2;
        } else if (state.textAlign == TextAlignment.RIGHT) {
            x -= width;
        }
        LineMetrics lineMetrics = font.getLineMetrics(text, g2d.getFontRenderContext());
        // Java2D draws on the baseline, so the other baselines move y to make the anchor the
        // text's top, middle or bottom. TOP adds the ascent, CENTER adds half of ascent minus
        // descent, and BOTTOM subtracts the descent.
        if (state.textBaseline == VPos.TOP) {
            y += lineMetrics.getAscent();
        } else if (state.textBaseline == VPos.CENTER) {
            y += (lineMetrics.getAscent() - lineMetrics.getDescent()) / 2;
        } else if (state.textBaseline == VPos.BOTTOM) {
            y -= lineMetrics.getDescent();
        }
        // The glyphs are turned into an outline and drawn as a shape, so the squeeze and the
        // stroke settings apply; the saved transform is put back afterwards.
        AffineTransform transform = g2d.getTransform();
        g2d.translate(x, y);
        g2d.scale(xScale, 1.0);
        Shape outline = font.createGlyphVector(g2d.getFontRenderContext(), text).getOutline();
        if (filled) {
            g2d.setPaint(toAwtPaint(state.fill));
            g2d.fill(outline);
        } else {
            // strokeText outlines the glyphs with the current stroke paint and line settings.
            drawShape(outline);
        }
        g2d.setTransform(transform);
    }

    //---------- FORMES ----------
    @Override
    public void setFillRule(FillRule fillRule) { state.fillRule = fillRule; }

    @Override
    public FillRule getFillRule() { return state.fillRule; }

    @Override
    public void beginPath() { path = new Path2D.Double(); }

    @Override
    public void moveTo(double x, double y) { path.moveTo(x, y); }

    @Override
    public void lineTo(double x, double y) {
        // With no current point, lineTo starts the subpath, where a bare Path2D.lineTo would
        // throw.
        if (path.getCurrentPoint() == null) {
            path.moveTo(x, y);
        } else {
            path.lineTo(x, y);
        }
    }

    @Override
    public void quadraticCurveTo(double xc, double yc, double x1, double y1) {
        // Same rule here: a missing start point becomes the control point.
        if (path.getCurrentPoint() == null) {
            path.moveTo(xc, yc);
        }
        path.quadTo(xc, yc, x1, y1);
    }

    @Override
    public void bezierCurveTo(double xc1, double yc1, double xc2, double yc2, double x1, double y1) {
        if (path.getCurrentPoint() == null) {
            path.moveTo(xc1, yc1);
        }
        path.curveTo(xc1, yc1, xc2, yc2, x1, y1);
    }

    /**
     * Arc de rayon donné tangent aux droites (point courant, (x1, y1)) et ((x1, y1), (x2, y2)), précédé du
     * segment qui le joint au point courant (comme le canevas HTML).
     */
    @Override
    public void arcTo(double x1, double y1, double x2, double y2, double radius) {
        Point2D current = path.getCurrentPoint();
        // With no current point, (x1, y1) simply becomes the start.
        if (current == null) {
            path.moveTo(x1, y1);
            return;
        }
        // u points from the corner (x1, y1) back to the current point, and v points from the
        // corner to (x2, y2).
        double ux = current.getX() - x1, uy = current.getY() - y1;
        double vx = x2 - x1, vy = y2 - y1;
        double uLength = Math.hypot(ux, uy), vLength = Math.hypot(vx, vy);
        double cross = ux * vy - uy * vx;
        // A non-positive radius, a zero-length side, or collinear sides (a cross product tiny next
        // to the lengths) reduce the arc to a straight line to the corner.
        if (radius <= 0 || uLength == 0 || vLength == 0 || Math.abs(cross) < 1e-12 * uLength * vLength) {
            path.lineTo(x1, y1);
            return;
        }
        ux /= uLength; uy /= uLength; vx /= vLength; vy /= vLength;
        // angle is the corner angle between the unit sides, and the tangent points lie radius /
        // tan(angle/2) from the corner. A right angle with radius 10 gives a tangent distance of
        // 10 and a centre distance of 10/sin 45° ≈ 14.14 along the bisector.
        double angle = Math.acos(Math.max(-1, Math.min(1, ux * vx + uy * vy)));
        double tangentDistance = radius / Math.tan(angle / 2);
        double t1x = x1 + ux * tangentDistance, t1y = y1 + uy * tangentDistance;
        double t2x = x1 + vx * tangentDistance, t2y = y1 + vy * tangentDistance;
        // b = u + v lies along the bisector, pointing into the corner where the centre sits.
        double bx = ux + vx, by = uy + vy, bLength = Math.hypot(bx, by);
        double centerDistance = radius / Math.sin(angle / 2);
        double cx = x1 + bx / bLength * centerDistance, cy = y1 + by / bLength * centerDistance;
        // y is negated because Arc2D measures angles counter-clockwise with y pointing up, while
        // the path's y points down.
        double start = Math.toDegrees(Math.atan2(-(t1y - cy), t1x - cx));
        double extent = Math.toDegrees(Math.atan2(-(t2y - cy), t2x - cx)) - start;
        // Bringing the extent into [-180, 180) takes the short way between the tangent points: 270
        // becomes (810 % 360) − 180 = -90.
        extent = ((extent + 540) % 360) - 180;
        path.lineTo(t1x, t1y);
        // connect = true links the arc's start to the tangent point just reached, a zero-length
        // join.
        path.append(new Arc2D.Double(cx - radius, cy - radius, 2 * radius, 2 * radius, start, extent, Arc2D.OPEN), true);
    }

    @Override
    public void arc(double x, double y, double radiusX, double radiusY, double startAngle, double length) {
        // The arc joins the current subpath when there is one and otherwise starts a new one;
        // Arc2D takes its angles in degrees.
        path.append(new Arc2D.Double(x - radiusX, y - radiusY, 2 * radiusX, 2 * radiusY, startAngle, length, Arc2D.OPEN),
                path.getCurrentPoint() != null);
    }

    @Override
    public void rect(double x, double y, double w, double h) {
        // Appended as a separate closed subpath, not linked to the current point.
        path.append(new Rectangle2D.Double(x, y, w, h), false);
    }

    @Override
    public void appendSVGPath(String svgPath) {
        // The SVG string is parsed by JavaFX's internal Path2D, and its segments are replayed
        // through this bridge's own methods so the missing-start-point rules apply.
        com.sun.javafx.geom.Path2D svg = new com.sun.javafx.geom.Path2D();
        svg.appendSVGPath(svgPath);
        float[] coords = new float[6];
        for (com.sun.javafx.geom.PathIterator it = svg.getPathIterator(null); !it.isDone(); it.next()) {
            switch (it.currentSegment(coords)) {
            case com.sun.javafx.geom.PathIterator.SEG_MOVETO:
                path.moveTo(coords[0], coords[1]);
                break;
            case com.sun.javafx.geom.PathIterator.SEG_LINETO:
                lineTo(coords[0], coords[1]);
                break;
            case com.sun.javafx.geom.PathIterator.SEG_QUADTO:
                quadraticCurveTo(coords[0], coords[1], coords[2], coords[3]);
                break;
            case com.sun.javafx.geom.PathIterator.SEG_CUBICTO:
                bezierCurveTo(coords[0], coords[1], coords[2], coords[3], coords[4], coords[5]);
                break;
            default:
                // Any other segment type is a close.
                path.closePath();
            }
        }
    }

    @Override
    public void closePath() {
        // Closing when there is no current point is skipped.
        if (path.getCurrentPoint() != null) {
            path.closePath();
        }
    }

    @Override
    public void fill() {
        // The fill rule is read at fill time, so setting it after the path was built still counts.
        path.setWindingRule(state.fillRule == FillRule.EVEN_ODD ? Path2D.WIND_EVEN_ODD : Path2D.WIND_NON_ZERO);
        fillShape(path);
    }

    @Override
    public void stroke() { drawShape(path); }

    /**
     * Intersects the clip with the path under the current transform; restore brings back the clip
     * saved earlier.
     */
    @Override
    public void clip() { g2d.clip(path); }

    /**
     * Tested on the raw path coordinates, without applying the current transform.
     */
    @Override
    public boolean isPointInPath(double x, double y) { return path.contains(x, y); }

    /** Efface le rectangle : ses pixels deviennent transparents. */
    @Override
    public void clearRect(double x, double y, double w, double h) {
        // AlphaComposite.Clear makes the covered pixels transparent whatever the paint; the
        // previous composite, which carries the global alpha, is put back.
        Composite composite = g2d.getComposite();
        g2d.setComposite(AlphaComposite.Clear);
        g2d.fill(new Rectangle2D.Double(x, y, w, h));
        g2d.setComposite(composite);
    }

    @Override
    public void fillRect(double x, double y, double w, double h) { fillShape(new Rectangle2D.Double(x, y, w, h)); }

    @Override
    public void strokeRect(double x, double y, double w, double h) { drawShape(new Rectangle2D.Double(x, y, w, h)); }

    @Override
    public void fillOval(double x, double y, double w, double h) { fillShape(new Ellipse2D.Double(x, y, w, h)); }

    @Override
    public void strokeOval(double x, double y, double w, double h) { drawShape(new Ellipse2D.Double(x, y, w, h)); }

    @Override
    public void fillArc(double x, double y, double w, double h, double arcStart, double arcExtent, ArcType closure) {
        fillShape(new Arc2D.Double(x, y, w, h, arcStart, arcExtent, toAwtArcType(closure)));
    }

    @Override
    public void strokeArc(double x, double y, double w, double h, double arcStart, double arcExtent, ArcType closure) {
        drawShape(new Arc2D.Double(x, y, w, h, arcStart, arcExtent, toAwtArcType(closure)));
    }

    @Override
    public void fillRoundRect(double x, double y, double w, double h, double arcWidth, double arcHeight) {
        fillShape(new RoundRectangle2D.Double(x, y, w, h, arcWidth, arcHeight));
    }

    @Override
    public void strokeRoundRect(double x, double y, double w, double h, double arcWidth, double arcHeight) {
        drawShape(new RoundRectangle2D.Double(x, y, w, h, arcWidth, arcHeight));
    }

    @Override
    public void strokeLine(double x1, double y1, double x2, double y2) { drawShape(new Line2D.Double(x1, y1, x2, y2)); }

    //---------- FORMES POLYGONALES ----------
    @Override
    public void fillPolygon(double[] xPoints, double[] yPoints, int nPoints) {
        // Only the first nPoints entries are read; nPoints of 0 gives an empty path.
        fillShape(toPolygon(xPoints, yPoints, nPoints, true));
    }

    @Override
    public void strokePolygon(double[] xPoints, double[] yPoints, int nPoints) {
        drawShape(toPolygon(xPoints, yPoints, nPoints, true));
    }

    @Override
    public void strokePolyline(double[] xPoints, double[] yPoints, int nPoints) {
        drawShape(toPolygon(xPoints, yPoints, nPoints, false));
    }

    //---------- IMAGES ----------
    @Override
    public void drawImage(Image img, double x, double y) { drawImage(img, x, y, img.getWidth(), img.getHeight()); }

    @Override
    public void drawImage(Image img, double x, double y, double w, double h) {
        drawImage(img, 0, 0, img.getWidth(), img.getHeight(), x, y, w, h);
    }

    @Override
    public void drawImage(Image img, double sx, double sy, double sw, double sh, double dx, double dy, double dw, double dh) {
        // Images with no pixel reader or no whole pixels draw nothing.
        BufferedImage image = toBufferedImage(img);
        if (image == null) {
            return;
        }
        AffineTransform transform = g2d.getTransform();
        Shape clip = g2d.getClip();
        // Maps the source rectangle onto the destination: move to (dx, dy), scale by dw/sw and
        // dh/sh, shift by (-sx, -sy), then clip to the source. With source (10, 10, 20, 20) and
        // destination (0, 0, 40, 40), the scale is 2 and pixel (10, 10) lands at (0, 0).
        g2d.translate(dx, dy);
        g2d.scale(dw / sw, dh / sh);
        g2d.translate(-sx, -sy);
        g2d.clip(new Rectangle2D.Double(sx, sy, sw, sh));
        g2d.drawImage(image, 0, 0, null);
        // Both the transform and the clip are put back, so later drawings are neither scaled nor
        // clipped.
        g2d.setTransform(transform);
        g2d.setClip(clip);
    }

    //---------- PIXELS ----------
    /** Pas d'équivalent Java2D : l'accès direct aux pixels n'est offert que par un canevas JavaFX. */
    @Override
    public PixelWriter getPixelWriter() {
        throw new UnsupportedOperationException("No pixel writer on a Graphics2D");
    }

    //---------- EFFECTS ----------
    /** Retient l'effet ; Java2D n'applique pas les effets JavaFX. */
    @Override
    public void setEffect(Effect effect) { state.effect = effect; }

    /**
     * The argument is not used; the stored effect is returned.
     */
    @Override
    public Effect getEffect(Effect effect) { return state.effect; }

    /** Pas d'équivalent Java2D aux effets JavaFX. */
    @Override
    public void applyEffect(Effect effect) {
        throw new UnsupportedOperationException("JavaFX effects are not available on a Graphics2D");
    }

    //---------- TRADUCTIONS ----------
    private void fillShape(Shape shape) {
        // The paint is set from State at every draw, which is why setFill and setStroke need not
        // touch g2d.
        g2d.setPaint(toAwtPaint(state.fill));
        g2d.fill(shape);
    }

    private void drawShape(Shape shape) {
        g2d.setPaint(toAwtPaint(state.stroke));
        // A BasicStroke is rebuilt from the current line settings at every draw.
        g2d.setStroke(toAwtStroke());
        g2d.draw(shape);
    }

    private BasicStroke toAwtStroke() {
        // Any cap other than BUTT or ROUND, null included, maps to square; joins likewise fall
        // back to miter.
        int cap = state.lineCap == StrokeLineCap.BUTT ? BasicStroke.CAP_BUTT
                : state.lineCap == StrokeLineCap.ROUND ? BasicStroke.CAP_ROUND : BasicStroke.CAP_SQUARE;
        int join = state.lineJoin == StrokeLineJoin.BEVEL ? BasicStroke.JOIN_BEVEL
                : state.lineJoin == StrokeLineJoin.ROUND ? BasicStroke.JOIN_ROUND : BasicStroke.JOIN_MITER;
        float[] dashes = null;
        double phase = 0;
        if (state.lineDashes != null) {
            dashes = new float[state.lineDashes.length];
            double sum = 0;
            for (int i = 0; i < dashes.length; i++) {
                // Negative dash lengths count as 0. If the whole pattern sums to 0, the line is
                // drawn solid, since BasicStroke rejects an all-zero pattern.
                dashes[i] = (float) Math.max(0, state.lineDashes[i]);
                sum += dashes[i];
            }
            // Example of the phase: pattern [5, 3] with offset -2 gives sum 8 and phase ((-2 % 8)
            // + 8) % 8 = 6.
            if (sum <= 0) {
                dashes = null;
            } else {
                // JavaFX admet un décalage négatif, AWT non : même motif, décalage ramené dans [0, sum[
                phase = ((state.lineDashOffset % sum) + sum) % sum;
            }
        }
        // The miter limit is raised to at least 1, the smallest value BasicStroke accepts.
        return new BasicStroke((float) state.lineWidth, cap, join, (float) Math.max(1.0, state.miterLimit), dashes,
                (float) phase);
    }

    private static java.awt.Paint toAwtPaint(Paint paint) {
        // JavaFX colour channels are already in [0, 1], as the float AWT constructor expects;
        // gradients and other paints fall back to black.
        if (paint instanceof Color color) {
            return new java.awt.Color((float) color.getRed(), (float) color.getGreen(), (float) color.getBlue(),
                    (float) color.getOpacity());
        }
        return java.awt.Color.BLACK;
    }

    private static int toAwtArcType(ArcType closure) {
        // JavaFX ROUND closes through the centre, which is Arc2D's PIE; OPEN and any other value
        // stay open.
        return closure == ArcType.CHORD ? Arc2D.CHORD : closure == ArcType.ROUND ? Arc2D.PIE : Arc2D.OPEN;
    }

    private static Path2D toPolygon(double[] xPoints, double[] yPoints, int nPoints, boolean closed) {
        Path2D.Double polygon = new Path2D.Double();
        for (int i = 0; i < nPoints; i++) {
            if (i == 0) {
                polygon.moveTo(xPoints[i], yPoints[i]);
            } else {
                polygon.lineTo(xPoints[i], yPoints[i]);
            }
        }
        if (closed && nPoints > 0) {
            polygon.closePath();
        }
        return polygon;
    }

    private static BufferedImage toBufferedImage(Image img) {
        PixelReader reader = img.getPixelReader();
        // The size is truncated to whole pixels, e.g. 10.7 becomes 10.
        int width = (int) img.getWidth();
        int height = (int) img.getHeight();
        if (reader == null || width <= 0 || height <= 0) {
            return null;
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Copies pixel by pixel as ARGB, the layout of TYPE_INT_ARGB.
                image.setRGB(x, y, reader.getArgb(x, y));
            }
        }
        return image;
    }
}
