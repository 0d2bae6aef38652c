package evrilio.common;

import java.awt.Window;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

/**
 * Boîte de dialogue dont l'ouverture et la fermeture sont consignées dans le journal de {@link Common}.
 */
public class LoggedDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    /**
     * Crée la boîte de dialogue.
     *
     * @param owner fenêtre propriétaire (peut être null)
     * @param title titre
     * @param modal vrai si la boîte bloque les autres fenêtres de l'application
     */
    public LoggedDialog(Window owner, String title, boolean modal) {
        // APPLICATION_MODAL blocks every window of the application, not only the owner. false
        // gives MODELESS.
        super(owner, title, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
    }

    @Override
    protected void processWindowEvent(WindowEvent e) {
        // WINDOW_CLOSED arrives after dispose, not when the user merely asks to close.
        if (e.getID() == WindowEvent.WINDOW_OPENED) {
            Common.getLogger().info("Ouverture de la boîte " + getClass().getSimpleName() + " \"" + getTitle() + "\"");
        } else if (e.getID() == WindowEvent.WINDOW_CLOSED) {
            Common.getLogger().info("Fermeture de la boîte " + getClass().getSimpleName() + " \"" + getTitle() + "\"");
        }
        // The entry is logged before listeners react. super must still run, or no listener would
        // receive the event.
        super.processWindowEvent(e);
    }
}
