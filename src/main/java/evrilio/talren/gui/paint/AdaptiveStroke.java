package evrilio.talren.gui.paint;

import java.awt.BasicStroke;

import evrilio.talren.business.paintinfo.PaintInfo;

/**
 * Trait dont l'épaisseur est donnée en pixels : dessiné dans les coordonnées réelles d'un dessin au facteur de zoom
 * de l'information de dessin, il garde la même épaisseur à l'écran quel que soit le zoom (et, si demandé, les mêmes
 * pointillés).
 */
public class AdaptiveStroke extends BasicStroke {

    /**
     * Trait d'un pixel.
     * @param paintInfo information de dessin (facteur de zoom)
     */
    public AdaptiveStroke(PaintInfo paintInfo) {
        this(1f, paintInfo);
    }

    /**
     * Trait plein aux extrémités et jonctions arrondies.
     * @param width épaisseur en pixels
     * @param paintInfo information de dessin (facteur de zoom)
     */
    public AdaptiveStroke(float width, PaintInfo paintInfo) {
        this(width, CAP_ROUND, JOIN_ROUND, paintInfo);
    }

    /**
     * Trait plein.
     * @param width épaisseur en pixels
     * @param cap forme des extrémités ({@link BasicStroke})
     * @param join forme des jonctions ({@link BasicStroke})
     * @param paintInfo information de dessin (facteur de zoom)
     */
    public AdaptiveStroke(float width, int cap, int join, PaintInfo paintInfo) {
        // 10 is the usual BasicStroke miter limit; a null dash gives a plain line.
        this(width, cap, join, 10f, null, 0f, false, paintInfo);
    }

    /**
     * Trait pointillé.
     * @param width épaisseur en pixels
     * @param cap forme des extrémités ({@link BasicStroke})
     * @param join forme des jonctions ({@link BasicStroke})
     * @param miterLimit limite des jonctions en pointe
     * @param dash longueurs des pointillés, ou null pour un trait plein
     * @param dashPhase décalage des pointillés
     * @param adaptiveDash vrai si les pointillés sont aussi en pixels, faux s'ils sont en coordonnées réelles
     * @param paintInfo information de dessin (facteur de zoom)
     */
    public AdaptiveStroke(float width, int cap, int join, float miterLimit, float[] dash, float dashPhase, boolean adaptiveDash,
            PaintInfo paintInfo) {
        // Pixel sizes are divided by the zoom factor, so the zoom must not be zero. For example, 2
        // px at 4 pixels per unit gives 0.5 units, which draws back as 2 px. Dash lengths and
        // phase are only scaled when adaptiveDash is true.
        super((float) (width / paintInfo.getZoomFactor()), cap, join, miterLimit,
                adaptiveDash ? scale(dash, paintInfo.getZoomFactor()) : dash,
                adaptiveDash ? (float) (dashPhase / paintInfo.getZoomFactor()) : dashPhase);
    }

    /**
     * A null array stays null, so adaptiveDash may be true for a plain line. The result is a new
     * array, so the caller's lengths are left unchanged.
     */
    private static float[] scale(float[] lengths, double zoomFactor) {
        if (lengths == null) {
            return null;
        }
        float[] scaled = new float[lengths.length];
        for (int i = 0; i < lengths.length; i++) {
            scaled[i] = (float) (lengths[i] / zoomFactor);
        }
        return scaled;
    }
}
