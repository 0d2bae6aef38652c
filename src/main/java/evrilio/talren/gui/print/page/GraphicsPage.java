/*
 * Draws one graphic view on a landscape page: the printed object's name as a title, then the
 * view's preview image, scaled to fit the content area below the title and centred in it.
 */
package evrilio.talren.gui.print.page;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;

import evrilio.talren.gui.print.PrintConstants;
import evrilio.talren.gui.print.StringDrawingMethod;
import evrilio.talren.gui.print.printshot.GraphicsPrintShot;

/**
 * Page à l'italienne qui imprime le dessin d'une vue graphique : le nom de l'objet imprimé puis l'image
 * de la vue, réduite sans déformation.
 */
public class GraphicsPage extends AbstractPage {

    private final GraphicsPrintShot graphicsPrintShot;

    /**
     * Constructeur.
     * @param graphicsPrintShot la vue imprimée
     */
    public GraphicsPage(GraphicsPrintShot graphicsPrintShot) {
        super(graphicsPrintShot.getPrintable());
        this.graphicsPrintShot = graphicsPrintShot;
    }

    @Override
    public int getOrientation() {
        return PageFormat.LANDSCAPE;
    }

    @Override
    public void draw(Graphics2D g2d, StringDrawingMethod stringDrawingMethod) {
        final Rectangle bounds = PageUtils.getContentBounds(getOrientation());
        g2d.setColor(Color.BLACK);
        g2d.setFont(PrintConstants.ARIAL_BOLD_12);
        PageUtils.drawString(g2d, getPrintable().getName(), bounds.x + 5, bounds.y + 15, stringDrawingMethod);
        final BufferedImage image = graphicsPrintShot.getPreviewImage();
        // The image area is the content height minus the title strip, and the smaller ratio keeps
        // proportions: a 1600 × 800 image in a 1000 × 400 area gets min(0.625, 0.5) = 0.5, so it
        // is drawn 800 × 400 with a 100 offset from the left.
        final int height = bounds.height - PageUtils.TITLE_HEIGHT;
        final double scale = Math.min(bounds.width / (double) image.getWidth(), height / (double) image.getHeight());
        final int w = (int) (image.getWidth() * scale);
        final int h = (int) (image.getHeight() * scale);
        g2d.drawImage(image, bounds.x + (bounds.width - w) / 2, bounds.y + PageUtils.TITLE_HEIGHT + (height - h) / 2, w, h, null);
    }
}
