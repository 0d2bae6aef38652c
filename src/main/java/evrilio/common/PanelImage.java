package evrilio.common;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

/**
 * Panneau dont le fond est une image, étirée à la taille du panneau.
 */
public class PanelImage extends JPanel {

    private static final long serialVersionUID = 1L;

    /**
     * transient, so the image is not serialized. After deserialization it is null and no
     * background is drawn.
     */
    private final transient Image image;

    /**
     * Crée le panneau.
     *
     * @param image image de fond (aucun fond si null)
     */
    public PanelImage(Image image) {
        this.image = image;
    }

    @Override
    protected void paintComponent(Graphics g) {
        // The normal background is painted first, then covered by the image.
        super.paintComponent(g);
        if (image != null) {
            // The image is stretched to the panel, without keeping its aspect ratio. Passing this
            // as observer repaints while the image is still loading.
            g.drawImage(image, 0, 0, getWidth(), getHeight(), this);
        }
    }
}
