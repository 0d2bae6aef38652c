package evrilio.talren.gui.graph;

import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;

/**
 * Mesure des textes dessinés sur les graphiques, sans composant graphique : largeur du texte et hauteur
 * de la ligne (jambage supérieur et inférieur).
 */
public final class Metrics {

    /**
     * A single context with an identity transform and fractional metrics gives fractional widths
     * that do not depend on any screen.
     */
    private static final FontRenderContext FONT_RENDER_CONTEXT = new FontRenderContext(new AffineTransform(),
            RenderingHints.VALUE_TEXT_ANTIALIAS_ON, RenderingHints.VALUE_FRACTIONALMETRICS_ON);

    private Metrics() {
    }

    /**
     * @param string le texte
     * @param font la police JavaFX
     * @return la largeur et la hauteur du texte dans cette police
     */
    public static javafx.geometry.Dimension2D getStringDimensions(String string, javafx.scene.text.Font font) {
        return getStringDimensions(string, toAwtFont(font));
    }

    /**
     * @param string le texte
     * @param font la police AWT
     * @return la largeur et la hauteur du texte dans cette police
     */
    public static javafx.geometry.Dimension2D getStringDimensions(String string, java.awt.Font font) {
        LineMetrics lineMetrics = font.getLineMetrics(string, FONT_RENDER_CONTEXT);
        // The height is ascent plus descent, without the leading between lines.
        return new javafx.geometry.Dimension2D(font.getStringBounds(string, FONT_RENDER_CONTEXT).getWidth(),
                lineMetrics.getAscent() + lineMetrics.getDescent());
    }

    /**
     * Police AWT équivalente à une police JavaFX : même famille (« System » devient la police de dialogue),
     * même graisse, même style et même taille.
     * @param font la police JavaFX
     * @return la police AWT
     */
    static java.awt.Font toAwtFont(javafx.scene.text.Font font) {
        // JavaFX "System" has no AWT family of that name, so the logical Dialog font is used
        // instead.
        String family = "System".equals(font.getFamily()) ? java.awt.Font.DIALOG : font.getFamily();
        String style = font.getStyle().toLowerCase();
        // Matching by substring means a style such as "Bold Italic" sets both flags.
        int awtStyle = (style.contains("bold") ? java.awt.Font.BOLD : 0) | (style.contains("italic") ? java.awt.Font.ITALIC : 0);
        // The font is created at size 1 and then derived with a float, so fractional sizes such as
        // 11.5 are kept; the int constructor would truncate them.
        return new java.awt.Font(family, awtStyle, 1).deriveFont((float) font.getSize());
    }
}
