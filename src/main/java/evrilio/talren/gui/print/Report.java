package evrilio.talren.gui.print;

import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;

import evrilio.common.Sequence;
import evrilio.talren.gui.print.page.Page;

/**
 * Document imprimé : les pages choisies, dans l'ordre, sur du papier A4 sans marge.
 * {@link evrilio.talren.gui.print.page.AbstractPage#print} tourne lui-même la page d'un quart de tour :
 * le format donné à l'imprimante est donc dans l'orientation inverse de celle de la page.
 */
public class Report implements Pageable {

    /** Largeur d'une feuille A4, en points d'imprimante. */
    private static final double A4_WIDTH = PrintConstants.fromCm72Dpi(21.0);

    /** Hauteur d'une feuille A4, en points d'imprimante. */
    private static final double A4_HEIGHT = PrintConstants.fromCm72Dpi(29.7);

    private final Sequence<Page> pages;

    private final boolean pdfCreatorMode;

    /**
     * Construit le document et y rattache ses pages.
     * @param pages les pages, dans l'ordre
     * @param pdfCreatorMode vrai si l'imprimante est une imprimante PDF, qui rogne les bords
     */
    public Report(Sequence<Page> pages, boolean pdfCreatorMode) {
        this.pages = pages;
        this.pdfCreatorMode = pdfCreatorMode;
        // Each page is linked to the report it belongs to. Building another Report over the same
        // pages relinks them to the newest one.
        pages.forEach(page -> page.setReport(this));
    }

    /**
     * Indique si le document est imprimé sur une imprimante PDF : les pages sont alors légèrement réduites.
     * @return vrai pour une imprimante PDF
     */
    public boolean isPdfCreatorMode() {
        return pdfCreatorMode;
    }

    @Override
    public int getNumberOfPages() {
        return pages.size();
    }

    @Override
    public PageFormat getPageFormat(int pageIndex) {
        final Paper paper = new Paper();
        // A4 sheet, about 595×842 points, whose imageable area covers the whole sheet, so there is
        // no margin.
        paper.setSize(A4_WIDTH, A4_HEIGHT);
        paper.setImageableArea(0, 0, A4_WIDTH, A4_HEIGHT);
        final PageFormat pageFormat = new PageFormat();
        pageFormat.setPaper(paper);
        // The format is the opposite orientation of the page, because AbstractPage.print turns the
        // page a quarter turn itself. A landscape page is therefore sent as portrait.
        pageFormat.setOrientation(pages.get(pageIndex).getOrientation() == PageFormat.PORTRAIT ? PageFormat.LANDSCAPE : PageFormat.PORTRAIT);
        return pageFormat;
    }

    @Override
    public java.awt.print.Printable getPrintable(int pageIndex) {
        return pages.get(pageIndex);
    }
}
