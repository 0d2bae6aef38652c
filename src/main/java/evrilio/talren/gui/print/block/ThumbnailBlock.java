package evrilio.talren.gui.print.block;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * Vignette d'une page : une image réduite, centrée dans sa case, avec sa légende au-dessous.
 */
public class ThumbnailBlock {

    /** Hauteur réservée à la légende. */
    public static final int CAPTION_HEIGHT = 18;

    private final String caption;
    private final BufferedImage image;

    /**
     * Constructeur.
     * @param caption la légende
     * @param image l'image
     */
    public ThumbnailBlock(String caption, BufferedImage image) {
        this.caption = caption;
        this.image = image;
    }

    /** @return la légende */
    public String getCaption() {
        return caption;
    }

    /**
     * Dessine l'image, réduite sans déformation et encadrée, au-dessus de la place de la légende.
     * @param g2d le contexte graphique
     * @param bounds la case de la vignette
     */
    public void drawImage(Graphics2D g2d, Rectangle bounds) {
        // The bottom CAPTION_HEIGHT of the cell is kept free for the caption.
        final int height = bounds.height - CAPTION_HEIGHT;
        // One scale for both axes, so there is no distortion, and it can exceed 1. For example, a
        // 300×200 cell (182 high for the image) with a 600×300 image gives min(0.5, 0.607) = 0.5,
        // that is 300×150.
        final double scale = Math.min(bounds.width / (double) image.getWidth(), height / (double) image.getHeight());
        final int w = (int) (image.getWidth() * scale);
        final int h = (int) (image.getHeight() * scale);
        final int x = bounds.x + (bounds.width - w) / 2;
        final int y = bounds.y + (height - h) / 2;
        g2d.drawImage(image, x, y, w, h, null);
        g2d.setColor(Color.GRAY);
        g2d.drawRect(x, y, w, h);
        // Leaves the colour black for the caption the caller writes next.
        g2d.setColor(Color.BLACK);
    }
}
