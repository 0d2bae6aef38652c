/*
 * Holds the colours shared by load painters such as SingleLinearLoadPainter: dark red for enabled
 * loads, plain red when selected, Activable.DISABLED_COLOR when disabled, and a light grey halo
 * behind names.
 */
package evrilio.talren.gui.painter.soilaction;

import java.awt.Color;

import evrilio.talren.business.Activable;
import evrilio.talren.business.soilaction.SingleLoad;
import evrilio.talren.gui.painter.AbstractPainter;

public abstract class SingleLoadPainter<L extends SingleLoad> extends AbstractPainter<L>
{

    protected static final Color GLOW_COLOR = new Color(242,242,242);

    protected static final Color ENABLED_LOAD_COLOR = new Color(160, 0, 0);
    protected static final Color DISABLED_LOAD_COLOR = Activable.DISABLED_COLOR;
    protected static final Color SELECTED_ENABLED_LOAD_COLOR = Color.RED;
    protected static final Color SELECTED_DISABLED_LOAD_COLOR = Activable.DISABLED_COLOR;


    protected SingleLoadPainter(L singleLoad)
    {
        super(singleLoad);
    }
}
