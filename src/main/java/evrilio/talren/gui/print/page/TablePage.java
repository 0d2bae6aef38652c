package evrilio.talren.gui.print.page;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.print.PageFormat;

import evrilio.common.Sequence;
import evrilio.talren.gui.print.PrintConstants;
import evrilio.talren.gui.print.Printable;
import evrilio.talren.gui.print.StringDrawingMethod;

/**
 * Page à la française qui imprime un tableau : un titre, la ligne des titres de colonnes, puis les
 * lignes, en colonnes de même largeur. Une ligne d'une seule cellule est un intertitre.
 */
public class TablePage extends AbstractPage {

    /** Hauteur d'une ligne du tableau. */
    static final int ROW_HEIGHT = 16;

    private final String title;
    private final String[] headers;
    private final Sequence<String[]> rows;

    /**
     * Constructeur.
     * @param printable l'objet imprimé
     * @param title le titre de la page
     * @param headers les titres des colonnes
     * @param rows les lignes de la page
     */
    public TablePage(Printable<?> printable, String title, String[] headers, Sequence<String[]> rows) {
        super(printable);
        this.title = title;
        this.headers = headers;
        this.rows = rows;
    }

    @Override
    public int getOrientation() {
        return PageFormat.PORTRAIT;
    }

    @Override
    public void draw(Graphics2D g2d, StringDrawingMethod stringDrawingMethod) {
        final Rectangle bounds = PageUtils.getContentBounds(getOrientation());
        g2d.setColor(Color.BLACK);
        g2d.setFont(PrintConstants.ARIAL_BOLD_12);
        PageUtils.drawString(g2d, title, bounds.x + 5, bounds.y + 15, stringDrawingMethod);
        // headers must not be empty. Columns have equal width, and the integer remainder is left
        // blank on the right.
        final int columnWidth = bounds.width / headers.length;
        int y = bounds.y + PageUtils.TITLE_HEIGHT;
        // The header row sits just under the title strip, and each following row is one ROW_HEIGHT
        // lower.
        drawRow(g2d, headers, bounds.x, y, columnWidth, true, stringDrawingMethod);
        for (String[] row : rows) {
            y += ROW_HEIGHT;
            // A row with a single cell is an intertitle and is drawn bold.
            drawRow(g2d, row, bounds.x, y, columnWidth, row.length == 1, stringDrawingMethod);
        }
    }

    private static void drawRow(Graphics2D g2d, String[] cells, int x, int y, int columnWidth, boolean bold, StringDrawingMethod stringDrawingMethod) {
        g2d.setFont(bold ? PrintConstants.ARIAL_PLAIN_10.deriveFont(Font.BOLD) : PrintConstants.ARIAL_PLAIN_10);
        // Intertitles get no underline. Other rows are underlined across all their cells.
        if (cells.length > 1) {
            g2d.drawLine(x, y + ROW_HEIGHT, x + columnWidth * cells.length, y + ROW_HEIGHT);
        }
        for (int column = 0; column < cells.length; column++) {
            // Each cell gets its own copy, so clips do not accumulate on the shared context.
            final Graphics2D cell = (Graphics2D) g2d.create();
            // Cells are clipped 4 short of their column so long text stops before the next one. An
            // intertitle's clip spans ten column widths, so it can run across the row.
            cell.clipRect(x + column * columnWidth, y, cells.length == 1 ? columnWidth * 10 : columnWidth - 4, ROW_HEIGHT);
            // Text starts 3 inside the column, with the baseline 4 above the row bottom. Null
            // cells are written as empty.
            PageUtils.drawString(cell, cells[column] == null ? "" : cells[column], x + column * columnWidth + 3, y + ROW_HEIGHT - 4, stringDrawingMethod);
            cell.dispose();
        }
    }
}
