package evrilio.talren.gui.propertypanel;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import evrilio.talren.business.Paintable;
import evrilio.talren.gui.MainFrame;

/**
 * Choisit un objet dans le panneau graphique quand un composant qui le modifie prend le focus.
 */
public class PaintableSelectorFocusListener extends FocusAdapter {

    private final Paintable paintable;

    /** @param paintable objet à choisir */
    public PaintableSelectorFocusListener(final Paintable paintable) {
        this.paintable = paintable;
    }

    @Override
    public void focusGained(final FocusEvent e) {
        // Every focus gain reselects the object, so tabbing into another object's field moves the
        // graphical selection with it.
        MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(paintable);
    }
}
