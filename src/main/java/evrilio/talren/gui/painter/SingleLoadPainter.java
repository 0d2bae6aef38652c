/*
 * Holds the colours shared by painters of single loads, generic over the load type they draw;
 * beyond these constants it only passes the load to AbstractPainter.
 */
package evrilio.talren.gui.painter;

import java.awt.Color;

import evrilio.talren.business.Activable;
import evrilio.talren.business.SingleLoad;

/**
 * SingleLoad Painter class
 */
public abstract class SingleLoadPainter<L extends SingleLoad> extends AbstractPainter<L> {
    
    protected static final Color GLOW_COLOR = new Color(242, 242, 242);
    
    protected static final Color ENABLED_LOAD_COLOR = new Color(0xA0, 0x00, 0x00);

    /**
     * Disabled loads use the same Activable colour whether selected or not.
     */
    protected static final Color DISABLED_LOAD_COLOR = Activable.DISABLED_COLOR;
    
    protected static final Color SELECTED_ENABLED_LOAD_COLOR = Color.RED;
    
    protected static final Color SELECTED_DISABLED_LOAD_COLOR = Activable.DISABLED_COLOR;
    
    protected static final Color XQ_LOAD_COLOR = Color.BLUE;

    /**
     * Constructor
     */
    protected SingleLoadPainter(final L singleLoad) {
        super(singleLoad);
    }
    
}
