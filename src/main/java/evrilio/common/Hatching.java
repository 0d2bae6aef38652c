package evrilio.common;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

/**
 * Peinture hachurée : traits de la couleur de trait sur la couleur de fond, tracés dans l'espace de l'écran (leur
 * écartement ne dépend pas du zoom). L'écartement vaut un quatre-vingtième de la plus petite dimension de la zone de
 * dessin (au moins 4 pixels) ; les traits sont horizontaux ou diagonaux (45°).
 */
public class Hatching implements Paint {

    /**
     * Every raster is built in this 32-bit ARGB format, whatever colour model the caller asks for.
     */
    private static final DirectColorModel ARGB = (DirectColorModel) ColorModel.getRGBdefault();

    private final int background;
    private final int line;
    private final int spacing;
    private final boolean horizontal;

    /**
     * Crée la peinture.
     *
     * @param paintZoneDimensions dimensions de la zone de dessin (en pixels), qui fixent l'écartement des traits
     * @param backgroundColor     couleur entre les traits
     * @param lineColor           couleur des traits
     * @param horizontal          traits horizontaux si vrai, diagonaux sinon
     */
    public Hatching(Dimension paintZoneDimensions, Color backgroundColor, Color lineColor, boolean horizontal) {
        // Null dimensions give size 0, so spacing falls back to 4 pixels. A 1000 x 600 zone gives
        // 600 / 80 = 7 pixels.
        int size = paintZoneDimensions == null ? 0 : Math.min(paintZoneDimensions.width, paintZoneDimensions.height);
        this.spacing = Math.max(4, size / 80);
        // getRGB puts the alpha in the top byte, which getTransparency reads.
        this.background = backgroundColor.getRGB();
        this.line = lineColor.getRGB();
        this.horizontal = horizontal;
    }

    /**
     * The colour model, bounds, transform and hints are ignored. The pattern depends only on
     * device coordinates, so spacing does not follow zoom.
     */
    @Override
    public PaintContext createContext(ColorModel cm, Rectangle deviceBounds, Rectangle2D userBounds,
                                      AffineTransform xform, RenderingHints hints) {
        return new PaintContext() {
            @Override
            public void dispose() {
            }

            @Override
            public ColorModel getColorModel() {
                return ARGB;
            }

            @Override
            public Raster getRaster(int x, int y, int w, int h) {
                // The raster starts at (0, 0), while x and y are its device position. Adding them
                // back into the phase keeps tiles from separate calls aligned.
                WritableRaster raster = ARGB.createCompatibleWritableRaster(w, h);
                int[] row = new int[w];
                for (int j = 0; j < h; j++) {
                    for (int i = 0; i < w; i++) {
                        int phase = horizontal ? y + j : x + i + y + j;
                        // floorMod keeps the pattern regular across negative coordinates: -3 % 4
                        // is -3, while floorMod(-3, 4) is 1.
                        row[i] = Math.floorMod(phase, spacing) == 0 ? line : background;
                    }
                    raster.setDataElements(0, j, w, 1, row);
                }
                return raster;
            }
        };
    }

    @Override
    public int getTransparency() {
        // The paint is opaque only when both colours have alpha 255.
        return (background >>> 24) == 255 && (line >>> 24) == 255 ? Transparency.OPAQUE : Transparency.TRANSLUCENT;
    }
}
