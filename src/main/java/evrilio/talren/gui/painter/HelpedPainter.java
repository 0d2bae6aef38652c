/*
 * Gives each painter the helper object of its paintable, fetched once at construction and kept for
 * subclasses to use while painting.
 */
package evrilio.talren.gui.painter;

import evrilio.talren.business.ComplexPaintable;

public abstract class HelpedPainter<P extends ComplexPaintable<H>, H extends ComplexPaintable.PainterHelper> extends AbstractPainter<P> {
    protected H painterHelper;

    protected HelpedPainter(P paintable) {
        super(paintable);
        painterHelper = paintable.getPainterHelper();
    }
}
