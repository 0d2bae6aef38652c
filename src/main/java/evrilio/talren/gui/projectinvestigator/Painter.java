package evrilio.talren.gui.projectinvestigator;

import java.awt.image.ImageObserver;

/**
 * An image observer that can also request a repaint of its source component.
 */
public interface Painter extends ImageObserver {
	
	/**
	 * Repaints the source component.
	 */
	public void repaint();
}
