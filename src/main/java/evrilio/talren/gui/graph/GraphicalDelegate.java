/*
 * Declares the drawing operations of the JavaFX GraphicsContext as an interface, grouped into
 * state saving, transforms, colours, strokes, text, paths and shapes, polygons, images, pixels and
 * effects. Drawing code written against it can be pointed at any implementation.
 */
package evrilio.talren.gui.graph;

import javafx.geometry.VPos;
import javafx.scene.effect.BlendMode;
import javafx.scene.effect.Effect;
import javafx.scene.image.Image;
import javafx.scene.image.PixelWriter;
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
 * Interface that provides the same methods as javafx.scene.canvas.GraphicsContext.
 */
public interface GraphicalDelegate {
    //---------- SAVE/RESTORE ----------
    void save();
    /**
     * Pops the state pushed by the matching save, so each save must be paired with one restore, or
     * later drawing inherits leftover transforms, clips and styles.
     */
    void restore();

    //---------- TRANSFORMATIONS ----------
    void translate(double x, double y);
    /**
     * Like translate and rotate, this composes with the current transform, so the call order
     * changes the result: translating by 10 then scaling by 2 puts the origin at 10, while scaling
     * first puts it at 20.
     */
    void scale(double x, double y);
    void rotate(double angleInDeg);
    void transform(double mxx, double myx, double mxy, double myy, double mxt, double myt);
    void transform(Affine tx);
    /**
     * Replaces the whole current transform, unlike transform, which multiplies onto it.
     */
    void setTransform(double mxx, double myx, double mxy, double myy, double mxt, double myt);
    void setTransform(Affine tx);
    /**
     * Following GraphicsContext, this copies the current transform into the given Affine, or into
     * a new one when given null.
     */
    Affine getTransform(Affine tx);
    Affine getTransform();

    //---------- ALPHA and COLORS ----------
    void setGlobalAlpha(double alpha);
    /**
     * Opacity from 0 to 1 applied to every later drawing operation.
     */
    double getGlobalAlpha();
    void setGlobalBlendMode(BlendMode mode);
    BlendMode getGlobalBlendMode();
    void setFill(Paint paint);
    Paint getFill();
    void setStroke(Paint paint);
    Paint getStroke();

    //---------- LIGNES and STROKES ----------
    void setLineWidth(double lineWidth);
    double getLineWidth();

    void setLineCap(StrokeLineCap lineCap);
    StrokeLineCap getLineCap();

    void setLineJoin(StrokeLineJoin lineJoin);
    StrokeLineJoin getLineJoin();

    void setMiterLimit(double limit);
    double getMiterLimit();

    /**
     * As in GraphicsContext, null or an empty array gives a solid line; otherwise the values
     * alternate between dash and gap lengths.
     */
    void setLineDashes(double... dashes);
    double[] getLineDashes();
    void setLineDashOffset(double lineDashOffset);
    double getLineDashOffset();

    //---------- TEXTES ----------
    void setFont(Font font);
    Font getFont();
    void setFontSmoothingType(FontSmoothingType t);
    FontSmoothingType getFontSmoothingType();
    void setTextAlign(TextAlignment align);
    TextAlignment getTextAlign();
    void setTextBaseline(VPos baseline);
    VPos getTextBaseline();
    void fillText(String text, double x, double y);
    void strokeText(String text, double x, double y);
    /**
     * With maxWidth, GraphicsContext squeezes the text to fit that width instead of letting it
     * overrun.
     */
    void fillText(String text, double x, double y, double maxWidth);
    void strokeText(String text, double x, double y, double maxWidth);

    //---------- FORMES ----------
    void setFillRule(FillRule fillRule);
    FillRule getFillRule();
    /**
     * Clears the current path; moveTo, lineTo and the curve calls then build a new one, which
     * fill, stroke or clip consume.
     */
    void beginPath();
    void moveTo(double x, double y);
    void lineTo(double x, double y);
    void quadraticCurveTo(double xc, double yc, double x1, double y1);
    void bezierCurveTo(double xc1, double yc1, double xc2, double yc2, double x1, double y1);
    void arcTo(double x1, double y1, double x2, double y2, double radius);
    /**
     * Angles follow GraphicsContext and are given in degrees.
     */
    void arc(double x, double y, double radiusX, double radiusY, double startAngle, double length);
    void rect(double x, double y, double w, double h);
    /**
     * Appends an SVG path string (the 'd' attribute of an SVG path) to the current path.
     * @param svgPath the SVG path string to append
     */
    void appendSVGPath(String svgPath);
    void closePath();
    void fill();
    void stroke();
    /**
     * Intersects the clip region with the current path, and stays in force until the enclosing
     * restore.
     */
    void clip();
    boolean isPointInPath(double x, double y);

    void clearRect(double x, double y, double w, double h);

    void fillRect(double x, double y, double w, double h);
    void strokeRect(double x, double y, double w, double h);

    void fillOval(double x, double y, double w, double h);
    void strokeOval(double x, double y, double w, double h);

    /**
     * The closure decides whether the arc is closed with a chord, as a pie slice, or left open.
     */
    void fillArc(double x, double y, double w, double h, double arcStart, double arcExtent, ArcType closure);
    void strokeArc(double x, double y, double w, double h, double arcStart, double arcExtent, ArcType closure);

    void fillRoundRect(double x, double y, double w, double h, double arcWidth, double arcHeight);
    void strokeRoundRect(double x, double y, double w, double h, double arcWidth, double arcHeight);
    void strokeLine(double x1, double y1, double x2, double y2);

    //---------- FORMES POLYGONALES ----------
    void fillPolygon(double[] xPoints, double[] yPoints, int nPoints);
    void strokePolygon(double[] xPoints, double[] yPoints, int nPoints);
    void strokePolyline(double[] xPoints, double[] yPoints, int nPoints);

    //---------- IMAGES ----------
    void drawImage(Image img, double x, double y);
    void drawImage(Image img, double x, double y, double w, double h);
    /**
     * Copies the source rectangle of the image, given by sx, sy, sw and sh, into the destination
     * rectangle dx, dy, dw and dh, scaling it when the sizes differ.
     */
    void drawImage(Image img, double sx, double sy, double sw, double sh, double dx, double dy, double dw, double dh);

    //---------- PIXELS ----------
    PixelWriter getPixelWriter();

    //---------- EFFECTS ----------
    void setEffect(Effect effect);
    Effect getEffect(Effect effect);
    /**
     * Unlike setEffect, which affects later draw calls, this applies the effect at once to what
     * has already been drawn.
     */
    void applyEffect(Effect effect);
}
