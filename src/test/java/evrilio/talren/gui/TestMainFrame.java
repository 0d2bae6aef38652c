package evrilio.talren.gui;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.jvnet.substance.SubstanceLookAndFeel;

import evrilio.common.Resource;
import evrilio.talren.file.Config;

/**
 * La fenêtre principale des tests, unique pour toute la JVM des tests : préparée comme {@link Launcher} la prépare
 * (langue des préférences, habillage Substance) puis construite, sans projet ouvert.
 */
public final class TestMainFrame {

    private TestMainFrame() {
    }

    /**
     * @return la fenêtre principale, construite au premier appel, sans projet ouvert
     */
    public static MainFrame get() throws Exception {
        return onEdt(() -> {
            if (!MainFrame.isMainFrameInitialized()) {
                Resource.setLocale(Config.getConfig().getLanguage().getLocale());
                JComponent.setDefaultLocale(Config.getConfig().getLanguage().getLocale());
                SubstanceLookAndFeel.setSkin(new TalrenSubstanceSkin());
            }
            MainFrame mainFrame = MainFrame.getMainFrame();
            mainFrame.closeProject(true);
            return mainFrame;
        });
    }

    /**
     * Exécute une action dans le thread de Swing, comme les menus l'exécutent, et en rend le résultat.
     * @param action l'action
     * @return son résultat
     * @throws Exception l'exception levée par l'action
     */
    public static <T> T onEdt(Callable<T> action) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Throwable> failure = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(action.call());
            } catch (Throwable t) {
                failure.set(t);
            }
        });
        if (failure.get() instanceof Error) {
            throw (Error) failure.get();
        }
        if (failure.get() != null) {
            throw (Exception) failure.get();
        }
        return result.get();
    }
}
