/*
 * Holds the selection colours (red when enabled, Activable.DISABLED_COLOR when disabled) and the
 * light grey name halo shared by reinforcement painters. SingleNailPainter adds its own base
 * colour on top of these.
 */
package evrilio.talren.gui.painter.soilaction;

import java.awt.Color;

import evrilio.talren.business.Activable;
import evrilio.talren.business.soilaction.SingleReinforcement;
import evrilio.talren.gui.painter.AbstractPainter;

public abstract class SingleReinforcementPainter<R extends SingleReinforcement> extends AbstractPainter<R>
{

    protected static final Color SELECTED_ENABLED_REINFORCEMENT_COLOR = Color.RED;
    protected static final Color SELECTED_DISABLED_REINFORCEMENT_COLOR = Activable.DISABLED_COLOR;

    protected static final Color GLOW_COLOR = new Color(242,242,242);


    protected SingleReinforcementPainter(R singleReinforcement)
    {
        super(singleReinforcement);
    }

}
