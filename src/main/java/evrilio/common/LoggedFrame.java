package evrilio.common;

import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
 * Fenêtre principale dont l'ouverture et la fermeture sont consignées dans le journal de {@link Common}.
 */
public class LoggedFrame extends JFrame {

    private static final long serialVersionUID = 1L;

    /** Crée une fenêtre sans titre. */
    public LoggedFrame() {
    }

    @Override
    protected void processWindowEvent(WindowEvent e) {
        // WINDOW_OPENED is delivered only the first time the frame is shown.
        if (e.getID() == WindowEvent.WINDOW_OPENED) {
            Common.getLogger().info("Ouverture de la fenêtre " + getClass().getSimpleName() + " \"" + getTitle() + "\"");
        } else if (e.getID() == WindowEvent.WINDOW_CLOSED) {
            Common.getLogger().info("Fermeture de la fenêtre " + getClass().getSimpleName() + " \"" + getTitle() + "\"");
        }
        // Keeps the default close operation and listeners working.
        super.processWindowEvent(e);
    }
}
