package evrilio.talren.gui.print.page;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.print.PageFormat;

import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.Project;
import evrilio.talren.gui.print.Printable;
import evrilio.talren.gui.print.StringDrawingMethod;
import evrilio.talren.gui.print.block.ThumbnailBlock;

/**
 * Mise en pages : zone de contenu des pages, répartition des vignettes et des tableaux sur des pages,
 * écriture des textes.
 */
public final class PageUtils {

    /** Hauteur réservée au titre d'une page. */
    static final int TITLE_HEIGHT = 25;

    private PageUtils() {
    }

    /**
     * Donne la zone de contenu d'une page : le cadre, moins le cartouche.
     * @param orientation {@link PageFormat#PORTRAIT} ou {@link PageFormat#LANDSCAPE}
     * @return la zone de contenu, en pixels de page
     */
    static Rectangle getContentBounds(int orientation) {
        final boolean landscape = orientation == PageFormat.LANDSCAPE;
        // The content is 10 points narrower than the printable width.
        final int width = (landscape ? AbstractPage.PRINTABLE_WIDTH_LANDSCAPE : AbstractPage.PRINTABLE_WIDTH_PORTRAIT) - 10;
        final int cartoucheLine = landscape ? AbstractPage.PRINTABLE_HEIGHT_LANDSCAPE - AbstractPage.CARTOUCHE_HEIGHT_LANDSCAPE
                : AbstractPage.PRINTABLE_HEIGHT_PORTRAIT - AbstractPage.CARTOUCHE_HEIGHT_PORTRAIT;
        // The content runs from the top-left corner down to 5 points above the cartouche line.
        return new Rectangle(AbstractPage.TOP_LEFT_CORNER_X, AbstractPage.TOP_LEFT_CORNER_Y, width, cartoucheLine - 5 - AbstractPage.TOP_LEFT_CORNER_Y);
    }

    /**
     * Écrit un texte.
     * @param g2d le contexte graphique, de police choisie
     * @param string le texte
     * @param x l'abscisse du début de la ligne de base
     * @param y l'ordonnée de la ligne de base
     * @param stringDrawingMethod la manière d'écrire
     */
    static void drawString(Graphics2D g2d, String string, double x, double y, StringDrawingMethod stringDrawingMethod) {
        // The string must not be null. Empty strings draw nothing.
        if (string.isEmpty()) {
            return;
        }
        if (stringDrawingMethod == StringDrawingMethod.GLYPH_DRAWING) {
            // Filled glyph outlines do not depend on the printer's fonts.
            g2d.fill(g2d.getFont().createGlyphVector(g2d.getFontRenderContext(), string).getOutline((float) x, (float) y));
        } else {
            g2d.drawString(string, (float) x, (float) y);
        }
    }

    /**
     * Répartit des vignettes sur des pages, par grilles de deux colonnes (deux lignes à l'italienne,
     * trois à la française).
     * @param project le projet imprimé
     * @param thumbnailBlocks les vignettes, dans l'ordre
     * @param orientation {@link PageFormat#PORTRAIT} ou {@link PageFormat#LANDSCAPE}
     * @param titleKey la clé du libellé du titre des pages
     * @return les pages
     */
    public static Page[] layoutThumbnailsPageBlocks(Project project, List2<ThumbnailBlock> thumbnailBlocks, int orientation, String titleKey) {
        // 4 is a 2×2 grid and 6 is 2×3. These counts must match the row count in
        // ThumbnailsPage.draw. For example, 9 thumbnails in portrait give pages of 6 and 3, and an
        // empty list gives no page.
        final int blocksPerPage = orientation == PageFormat.LANDSCAPE ? 4 : 6;
        final List2<Page> pages = new SmartList<>();
        for (int first = 0; first < thumbnailBlocks.size(); first += blocksPerPage) {
            // The sublist is copied into its own list for each page.
            pages.add(new ThumbnailsPage(project, Resource.getLabel(titleKey), new SmartList<>(thumbnailBlocks.subList(first, Math.min(first + blocksPerPage, thumbnailBlocks.size()))), orientation));
        }
        return pages.toArray(new Page[pages.size()]);
    }

    /**
     * Répartit un tableau sur des pages à la française ; les titres de colonnes sont repris sur chaque page.
     * Une ligne d'une seule cellule est un intertitre.
     * @param printable l'objet imprimé
     * @param title le titre des pages
     * @param headers les titres des colonnes
     * @param rows les lignes
     * @return les pages (au moins une)
     */
    public static Page[] layoutTablePages(Printable<?> printable, String title, String[] headers, Sequence<String[]> rows) {
        // Rows fitting below the title, minus one for the header row repeated on each page.
        final int rowsPerPage = (getContentBounds(PageFormat.PORTRAIT).height - TITLE_HEIGHT) / TablePage.ROW_HEIGHT - 1;
        final List2<Page> pages = new SmartList<>();
        int first = 0;
        // The do-while yields one page even with no rows, showing only the header row. For
        // example, 100 rows at 40 per page give 40, 40 and 20.
        do {
            final List2<String[]> pageRows = new SmartList<>();
            for (int i = first; i < Math.min(first + rowsPerPage, rows.size()); i++) {
                pageRows.add(rows.get(i));
            }
            pages.add(new TablePage(printable, title, headers, pageRows));
            first += rowsPerPage;
        } while (first < rows.size());
        return pages.toArray(new Page[pages.size()]);
    }
}
