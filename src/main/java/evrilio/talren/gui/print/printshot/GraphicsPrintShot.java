package evrilio.talren.gui.print.printshot;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import evrilio.talren.business.ProjectUtils;
import evrilio.talren.gui.GraphicalPanel;
import evrilio.talren.gui.Renderer;
import evrilio.talren.gui.print.Printable;

/**
 * Vue graphique d'un objet imprimé : le dessin du projet dans l'état courant (phase et situation
 * courantes) au moment de la prise de vue ou de sa dernière mise à jour.
 */
public class GraphicsPrintShot implements PrintShot {

    /** Taille des images des vues graphiques, en pixels. */
    public static final Dimension DEFAULT_GRAPHICS_DIMENSIONS = new Dimension(1500, 960);

    private final Printable<?> printable;

    private BufferedImage previewImage;

    /**
     * Prend la vue de l'état courant du projet.
     * @param printable l'objet imprimé (le projet ou une situation, rendue courante par l'appelant)
     */
    public GraphicsPrintShot(Printable<?> printable) {
        this.printable = printable;
        // The image is taken at construction, so the caller must make the wanted stage and
        // situation current first.
        updatePreviewImage();
    }

    @Override
    public Printable<?> getPrintable() {
        return printable;
    }

    /**
     * Donne l'image de la vue.
     * @return l'image
     */
    public BufferedImage getPreviewImage() {
        return previewImage;
    }

    /** Reprend l'image de la vue dans l'état courant du projet. */
    public void updatePreviewImage() {
        // A new image every time, so an image returned earlier keeps the old view.
        final BufferedImage image = new BufferedImage(DEFAULT_GRAPHICS_DIMENSIONS.width, DEFAULT_GRAPHICS_DIMENSIONS.height, BufferedImage.TYPE_INT_ARGB_PRE);
        final Graphics2D g2d = image.createGraphics();
        // What is drawn is always the open project from ProjectUtils in its current state, not the
        // printable itself.
        new Renderer().setGraphics2D(g2d).setWidthAndHeight(DEFAULT_GRAPHICS_DIMENSIONS)
                .setAffineTransform(GraphicalPanel.calculateAffineTransform(DEFAULT_GRAPHICS_DIMENSIONS.width, DEFAULT_GRAPHICS_DIMENSIONS.height,
                        ProjectUtils.getProject().getGraphicalBounds(null)))
                .setProject(ProjectUtils.getProject()).render();
        // Disposing releases the graphics context; the image stays usable.
        g2d.dispose();
        // Assigned only after rendering ends, so a render that throws leaves the previous image in
        // place.
        previewImage = image;
    }
}
