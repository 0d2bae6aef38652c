/*
 * Lays out one page of thumbnails in a two-column grid under a title, in the orientation given by
 * the caller. Each thumbnail draws its framed image in its cell, and this page writes the caption
 * in the strip left free at the bottom of the cell.
 */
package evrilio.talren.gui.print.page;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.print.PageFormat;

import evrilio.common.Sequence;
import evrilio.talren.gui.print.PrintConstants;
import evrilio.talren.gui.print.Printable;
import evrilio.talren.gui.print.StringDrawingMethod;
import evrilio.talren.gui.print.block.ThumbnailBlock;

/**
 * Page de vignettes : un titre puis les vignettes, par grille de deux colonnes.
 */
public class ThumbnailsPage extends AbstractPage {

    private final String title;
    private final Sequence<ThumbnailBlock> thumbnailBlocks;
    private final int orientation;

    /**
     * Constructeur.
     * @param printable l'objet imprimé
     * @param title le titre de la page
     * @param thumbnailBlocks les vignettes de la page
     * @param orientation {@link PageFormat#PORTRAIT} ou {@link PageFormat#LANDSCAPE}
     */
    public ThumbnailsPage(Printable<?> printable, String title, Sequence<ThumbnailBlock> thumbnailBlocks, int orientation) {
        super(printable);
        this.title = title;
        this.thumbnailBlocks = thumbnailBlocks;
        this.orientation = orientation;
    }

    @Override
    public int getOrientation() {
        return orientation;
    }

    @Override
    public void draw(Graphics2D g2d, StringDrawingMethod stringDrawingMethod) {
        final Rectangle bounds = PageUtils.getContentBounds(orientation);
        g2d.setColor(Color.BLACK);
        g2d.setFont(PrintConstants.ARIAL_BOLD_12);
        PageUtils.drawString(g2d, title, bounds.x + 5, bounds.y + 15, stringDrawingMethod);
        // Two rows in landscape and three otherwise, matching the four or six blocks
        // PageUtils.layoutThumbnailsPageBlocks puts on each page, so every cell stays inside the
        // content area.
        final int rowCount = orientation == PageFormat.LANDSCAPE ? 2 : 3;
        final int cellWidth = bounds.width / 2;
        final int cellHeight = (bounds.height - PageUtils.TITLE_HEIGHT) / rowCount;
        // The caption font is set once before the loop; drawImage only changes the colour and sets
        // it back to black.
        g2d.setFont(PrintConstants.ARIAL_PLAIN_10);
        for (int i = 0; i < thumbnailBlocks.size(); i++) {
            // Index i fills column i % 2 and row i / 2, so the third block (i = 2) starts the
            // second row; each cell is inset by 5 on every side.
            final Rectangle cell = new Rectangle(bounds.x + (i % 2) * cellWidth + 5, bounds.y + PageUtils.TITLE_HEIGHT + (i / 2) * cellHeight + 5, cellWidth - 10, cellHeight - 10);
            thumbnailBlocks.get(i).drawImage(g2d, cell);
            // A baseline 4 above the cell bottom falls inside the CAPTION_HEIGHT strip that
            // drawImage keeps free.
            PageUtils.drawString(g2d, thumbnailBlocks.get(i).getCaption(), cell.x, cell.y + cell.height - 4, stringDrawingMethod);
        }
    }
}
