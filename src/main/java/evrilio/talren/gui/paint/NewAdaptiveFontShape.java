package evrilio.talren.gui.paint;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

/**
 * Texte dessiné comme une forme (contour des glyphes) qui garde sa taille à l'écran quel que soit le zoom : le texte
 * est placé en coordonnées réelles sur son point d'ancrage, à la place donnée, et mesuré en pixels.
 * <br><br> Usage : {@link #prepareGraphics2D(Graphics2D, double)}, puis {@link #draw(Graphics2D)} (halo) et
 * {@link #fill(Graphics2D)} (texte), puis {@link #restoreGraphics2D(Graphics2D)}.
 */
public class NewAdaptiveFontShape {

    /**
     * Null transform means identity, with antialiasing and fractional metrics on. Measurements are
     * therefore in pixels, whatever the drawing context.
     */
    private static final FontRenderContext FONT_RENDER_CONTEXT = new FontRenderContext(null, true, true);

    private final String string;
    private final Font font;
    private final double x;
    private final double y;
    private final double originX;
    private final double originY;
    private final Shape shape;
    private AffineTransform savedTransform;

    /**
     * @param string texte
     * @param x abscisse du point d'ancrage, dans les coordonnées du dessin
     * @param y ordonnée du point d'ancrage, dans les coordonnées du dessin
     * @param anchorLocation point du texte posé sur le point d'ancrage
     * @param font police, dont la taille est en pixels
     */
    public NewAdaptiveFontShape(String string, double x, double y, NewAnchorLocation anchorLocation, Font font) {
        this(string, x, y, anchorLocation.xFraction, anchorLocation.yFraction, font);
    }

    /**
     * @param string texte
     * @param x abscisse du point d'ancrage, dans les coordonnées du dessin
     * @param y ordonnée du point d'ancrage, dans les coordonnées du dessin
     * @param anchorLocation point du texte posé sur le point d'ancrage
     * @param font police, dont la taille est en pixels
     */
    public NewAdaptiveFontShape(String string, double x, double y, AnchorLocation anchorLocation, Font font) {
        this(string, x, y, anchorLocation.xFraction, anchorLocation.yFraction, font);
    }

    private NewAdaptiveFontShape(String string, double x, double y, double xFraction, double yFraction, Font font) {
        this.string = string;
        this.font = font;
        this.x = x;
        this.y = y;
        GlyphVector glyphVector = font.createGlyphVector(FONT_RENDER_CONTEXT, string);
        Rectangle2D bounds = glyphVector.getVisualBounds();
        // This shifts the outline so the chosen point of the visual bounds lands on 0. With bounds
        // x 1, width 40 and fraction .5, originX is -21 and the text spans -20 to 20.
        originX = -bounds.getX() - xFraction * bounds.getWidth();
        // Visual bounds start above the baseline (negative y), so yFraction 1 puts the bottom of
        // the glyphs on the anchor.
        originY = -bounds.getY() - yFraction * bounds.getHeight();
        // The outline is built once; the text and font are fixed for the life of the object.
        shape = glyphVector.getOutline((float) originX, (float) originY);
    }

    /**
     * Place le contexte graphique sur le point d'ancrage, à l'échelle du pixel ; à défaire par
     * {@link #restoreGraphics2D(Graphics2D)}.
     * @param g2d contexte graphique
     * @param zoomFactor facteur de zoom du dessin (pixels par unité)
     */
    public void prepareGraphics2D(Graphics2D g2d, double zoomFactor) {
        // Only one saved transform is kept, so a second prepare before restore loses the first
        // one.
        savedTransform = g2d.getTransform();
        g2d.translate(x, y);
        // Translate comes before scale, so the anchor stays in drawing units and only the glyph
        // outline is in pixels. The other order would also shrink the anchor offset.
        g2d.scale(1 / zoomFactor, 1 / zoomFactor);
    }

    /**
     * Rend au contexte graphique la transformation qu'il avait avant {@link #prepareGraphics2D(Graphics2D, double)}.
     * @param g2d contexte graphique
     */
    public void restoreGraphics2D(Graphics2D g2d) {
        g2d.setTransform(savedTransform);
    }

    /** Trace le contour du texte avec le trait courant (halo). */
    public void draw(Graphics2D g2d) {
        g2d.draw(shape);
    }

    /** Remplit le texte. */
    public void fill(Graphics2D g2d) {
        g2d.fill(shape);
    }

    /**
     * @param g2d contexte graphique
     * @return l'emprise du texte, en pixels, relative au point d'ancrage
     */
    public Rectangle2D getBounds(Graphics2D g2d) {
        // The context is not used; the outline already sits relative to the anchor, in pixels.
        return shape.getBounds2D();
    }

    /** @return le texte */
    public String getString() {
        return string;
    }

    /** @return la police avec laquelle écrire le texte par {@link Graphics2D#drawString(String, float, float)} */
    public Font getResultingFont() {
        return font;
    }

    /** @return l'abscisse de l'origine de la ligne de base du texte placé, pour un dessin à l'échelle 1 */
    public float getResultingOriginX() {
        return (float) (x + originX);
    }

    /** @return l'ordonnée de l'origine de la ligne de base du texte placé, pour un dessin à l'échelle 1 */
    public float getResultingOriginY() {
        return (float) (y + originY);
    }
}
