package evrilio.talren.gui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.extension.AfterEachCallback;
import org.junit.jupiter.api.extension.BeforeEachCallback;
import org.junit.jupiter.api.extension.ExtensionContext;
import org.jvnet.substance.SubstanceLookAndFeel;

import evrilio.common.Resource;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.ScriptedProject;
import evrilio.talren.file.Config;
import evrilio.talren.gui.propertypanel.PropertyPanel;

/**
 * La fenêtre principale des tests, unique pour toute la JVM des tests : préparée comme {@link Launcher} la prépare
 * (langue des préférences, habillage Substance) puis construite, sans projet ouvert.
 * <p>
 * Une classe de tests qui atteint la fenêtre (le projet modifié y écrit la suppression de ses fichiers de résultats)
 * ou qui écrit des fichiers de résultats s'annote <code>@ExtendWith(TestMainFrame.class)</code> : chacun de ses tests
 * commence alors avec la fenêtre construite ici, et finit par la fermeture du projet, qui vide le dossier des fichiers
 * de résultats (nommés par le numéro de la situation, les mêmes d'un test à l'autre).
 */
public final class TestMainFrame implements BeforeEachCallback, AfterEachCallback {

    /**
     * 30 s, after which selectNode fails.
     */
    private static final long TIMEOUT = 30_000;

    @Override
    public void beforeEach(ExtensionContext context) throws Exception {
        get();
    }

    @Override
    public void afterEach(ExtensionContext context) throws Exception {
        // Closing the project also empties the results folder. Result files are named by situation
        // number, so the same names would otherwise carry over between tests.
        closeProject();
    }

    /**
     * @return la fenêtre principale, construite au premier appel, sans projet ouvert
     */
    public static MainFrame get() throws Exception {
        return onEdt(() -> {
            // Locale and skin are set only before the first construction: the frame is built once
            // for the whole JVM.
            if (!MainFrame.isMainFrameInitialized()) {
                Resource.setLocale(Config.getConfig().getLanguage().getLocale());
                JComponent.setDefaultLocale(Config.getConfig().getLanguage().getLocale());
                SubstanceLookAndFeel.setSkin(new TalrenSubstanceSkin());
            }
            MainFrame mainFrame = MainFrame.getMainFrame();
            // Closing without asking guarantees every test starts with no project, even when the
            // previous test left one modified.
            mainFrame.closeProject(true);
            return mainFrame;
        });
    }

    /**
     * Ferme le projet ouvert sans rien demander ; la fenêtre vide aussi le dossier des fichiers de résultats.
     */
    public static void closeProject() throws Exception {
        get();
    }

    /**
     * Nouveau projet de la fenêtre principale, rempli par les instructions d'un script (voir {@link ScriptedProject}),
     * puis montré.
     * @param lines instructions
     * @return le projet
     */
    public static Project newProject(String... lines) throws Exception {
        MainFrame mainFrame = get();
        return onEdt(() -> {
            mainFrame.newProject();
            // The script fills the project created just above.
            ScriptedProject.execute(ProjectUtils.getProject(), lines);
            // The window is updated once, after the whole script, to show the result.
            mainFrame.updateAll();
            return ProjectUtils.getProject();
        });
    }

    /**
     * Enregistre le projet courant dans un fichier, comme « Enregistrer sous » une fois le fichier choisi.
     * @param file le fichier
     */
    public static void saveAs(File file) throws Exception {
        onEdt(() -> {
            // Setting the file skips the file chooser of "Save as".
            ProjectUtils.getProject().setFile(file);
            MainFrame.getMainFrame().saveProject();
            return null;
        });
    }

    /**
     * Enregistre le projet courant, le ferme et l'ouvre de nouveau de son fichier ; l'ouverture ne doit rien signaler.
     * @return le projet ouvert
     */
    public static Project reopen() throws Exception {
        return onEdt(() -> {
            MainFrame mainFrame = MainFrame.getMainFrame();
            File file = ProjectUtils.getProject().getFile();
            mainFrame.saveProject();
            mainFrame.closeProject(true);
            // Reopening must report no message at all; the file name identifies the failure.
            assertTrue(mainFrame.openProject(file, true).isEmpty(), file.getName());
            return ProjectUtils.getProject();
        });
    }

    /**
     * Choisit dans l'arbre du projet le premier nœud d'une classe, comme d'un clic, et rend le volet qu'il montre.
     * @param nodeType la classe du nœud
     * @return le volet de propriétés
     */
    @SuppressWarnings("unchecked")
    public static <P extends PropertyPanel> P selectNode(Class<?> nodeType) throws Exception {
        MainFrame mainFrame = MainFrame.getMainFrame();
        // le nœud du projet, choisi plus tard à l'ouverture, l'est avant
        onEdt(() -> null);
        long deadline = System.currentTimeMillis() + TIMEOUT;
        while (true) {
            P panel = onEdt(() -> {
                // The project tree is the first JTree in the staging panel.
                JTree tree = TestDialogs.components(mainFrame.getStagingPanel(), JTree.class).get(0);
                for (int row = 0; row < tree.getRowCount(); row++) {
                    // The tree may not hold the node yet. The search is retried every 50 ms until
                    // the deadline, and the property panel shown by the selection is returned.
                    if (nodeType.isInstance(tree.getPathForRow(row).getLastPathComponent())) {
                        tree.setSelectionRow(row);
                        return (P) mainFrame.getPropertyPanel();
                    }
                }
                return null;
            });
            if (panel != null) {
                return panel;
            }
            assertTrue(System.currentTimeMillis() < deadline, "No tree node " + nodeType.getSimpleName());
            Thread.sleep(50);
        }
    }

    /**
     * Défait des modifications, comme le menu « Défaire ».
     * @param count le nombre de modifications
     */
    public static void undo(int count) throws Exception {
        onEdt(() -> {
            for (int i = 0; i < count; i++) {
                MainFrame.getMainFrame().getUndoManager().undo();
            }
            return null;
        });
    }

    /**
     * Refait des modifications, comme le menu « Refaire ».
     * @param count le nombre de modifications
     */
    public static void redo(int count) throws Exception {
        onEdt(() -> {
            for (int i = 0; i < count; i++) {
                MainFrame.getMainFrame().getUndoManager().redo();
            }
            return null;
        });
    }

    /**
     * Exécute une action dans le thread de Swing, comme les menus l'exécutent, et en rend le résultat.
     * @param action l'action
     * @return son résultat
     * @throws Exception l'exception levée par l'action
     */
    public static <T> T onEdt(Callable<T> action) throws Exception {
        // Runs the action directly on the Swing thread, since invokeAndWait called from that
        // thread throws an Error.
        if (SwingUtilities.isEventDispatchThread()) {
            return action.call();
        }
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Throwable> failure = new AtomicReference<>();
        // Failures are caught inside the Swing task and rethrown here with their own type, instead
        // of wrapped in an InvocationTargetException.
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(action.call());
            } catch (Throwable t) {
                failure.set(t);
            }
        });
        // Errors, including failed assertions, are rethrown as such so that JUnit reports them as
        // test failures.
        if (failure.get() instanceof Error) {
            throw (Error) failure.get();
        }
        if (failure.get() != null) {
            throw (Exception) failure.get();
        }
        return result.get();
    }
}
