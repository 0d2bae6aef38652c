/*
 * Holds colours shared by painters of single reinforcements, namely selection colours and a light
 * glow colour for label halos, and passes the reinforcement to AbstractPainter.
 */
package evrilio.talren.gui.painter;

import java.awt.Color;

import evrilio.talren.business.Activable;
import evrilio.talren.business.SingleReinforcement;

/**
 * SingleReinforcementPainter class
 */
public abstract class SingleReinforcementPainter<R extends SingleReinforcement> extends AbstractPainter<R> {
    
    protected static final Color SELECTED_ENABLED_REINFORCEMENT_COLOR = Color.RED;
    
    /**
     * A selected disabled reinforcement keeps the disabled colour.
     */
    protected static final Color SELECTED_DISABLED_REINFORCEMENT_COLOR = Activable.DISABLED_COLOR;

    protected static final Color GLOW_COLOR = new Color(242, 242, 242);
    
    /**
     * SingleReinforcementPainter constructor
     */
    protected SingleReinforcementPainter(R singleReinforcement) {
        super(singleReinforcement);
    }
    
}
