/*
 * Builds the application's single main window and drives the life cycle of the one current project
 * held by ProjectUtils. The constructor lays out a menu and tool bar, a history strip at the
 * bottom and a centre slot. That slot shows the project investigator while no project is loaded
 * and a nest of three split panes while one is; every create, open, revert and close path swaps it
 * and then calls updateAll to refresh each panel. Opening picks the XML reader or one of the
 * format decoders by file extension, and either shows problems in dialogs or collects them for an
 * automatic validation run. A global key dispatcher and the mouse-motion and focus listeners keep
 * the Ctrl, Shift and Alt flags that the drawing panel reads, and two inner helpers track window
 * focus and animate a wait cursor on their own thread.
 */
package evrilio.talren.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.Border;

import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jvnet.substance.SubstanceSplitPaneUI;
import org.xml.sax.InputSource;

import evrilio.common.Common;
import evrilio.common.DllLink;
import evrilio.common.DuplicateMap;
import evrilio.common.EasterEggException;
import evrilio.common.GUIFactory;
import evrilio.common.LicenseException;
import evrilio.common.List2;
import evrilio.common.LoggedFrame;
import evrilio.common.LoggedThread;
import evrilio.common.MessagedThrowable;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.Timer;
import evrilio.common.VetoException;
import evrilio.common.result.UnavailableResultContainerException;
import evrilio.common.xml.DefaultReferenceContainer;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.Root;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLUtils;
import evrilio.talren.business.Language;
import evrilio.talren.business.PolygonizationMode;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectPolygonizer;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.SafetyFactorSet;
import evrilio.talren.business.Segment;
import evrilio.talren.business.Situation;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.business.Stage;
import evrilio.talren.business.StandardProject;
import evrilio.talren.business.Version;
import evrilio.talren.business.VersionType;
import evrilio.talren.business.result.AbstractResultManager;
import evrilio.talren.file.Config;
import evrilio.talren.file.DXFDecoder;
import evrilio.talren.file.DecoderException;
import evrilio.talren.file.P2DDecoder;
import evrilio.talren.file.P2DXDecoder;
import evrilio.talren.file.PLXDecoder;
import evrilio.talren.file.PRJDecoder;
import evrilio.talren.file.SafetyFactorSetDatabase;
import evrilio.talren.file.TALDecoder;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.print.printshot.PrintShotManager;
import evrilio.talren.gui.projectinvestigator.ProjectInvestigator;
import evrilio.talren.gui.propertypanel.EmptyPropertyPanel;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.propertypanel.PropertyPanelChangeAction;
import evrilio.talren.gui.propertypanel.UnconditionalPropertyPanelChangeAction;
import evrilio.talren.gui.propertypanel.WallPanel;
import evrilio.talren.gui.task.BackgroundResultLoader;
import evrilio.talren.gui.task.KernelTask;
import evrilio.talren.gui.tree.SituationNode;
import evrilio.talren.gui.tree.StageNode;
import evrilio.talren.gui.undo.TalrenEdit;
import evrilio.talren.gui.undo.TalrenUndoManager;
import evrilio.talren.gui.undo.component.Field;
import evrilio.talren.gui.wizard.LicenseInfoWizard;
import evrilio.talren.gui.wizard.LicenseKit;
import evrilio.talren.gui.wizard.TechnicalSupportWizard;
import evrilio.talren.kernel.KernelManager;

/**
 * Fenêtre principale de l'application.
 */
@Common.MainFrame
public final class MainFrame extends LoggedFrame
{
    /**
     * Content pane whose CENTER slot holds either projectInvestigator (no project) or
     * mainSplitPane (project loaded). Every method that loads or unloads a project first removes
     * both, then adds the right one and revalidates, so the slot never holds the two at once.
     */
    private final JPanel mainPanel;
    /**
     * The extra task handed to the undo manager calls synchronizeShear on the current project.
     * When it runs is decided by TalrenUndoManager, not here.
     */
    private final TalrenUndoManager undoManager = new TalrenUndoManager().addAdditionalTask(new Runnable()
    {
        @Override
        public void run()
        {
            // ProjectUtils returns a null-object project rather than null when nothing is loaded,
            // so isNull is the test used throughout this class before touching project data.
            if(!ProjectUtils.getProject().isNull())
                ProjectUtils.getProject().synchronizeShear();
        }
    });

    /**
     * Shown in the centre when no project is loaded; updateBullets is called on it after each swap
     * back and on resize.
     */
    private final ProjectInvestigator projectInvestigator;
    
    /**
     * Horizontal split: wallSplitPane on the left, workSplitPane on the right.
     */
    private final JSplitPane mainSplitPane;
    /**
     * Vertical split: staging tree on top, current property panel below; setPropertyPanel replaces
     * its bottom component.
     */
    private final JSplitPane workSplitPane;
    /**
     * Vertical split: drawing panel on top, wall panel below; the bottom part is hidden or shown
     * by setWallPanelVisible.
     */
    private final JSplitPane wallSplitPane;
    
    private final WallPanel wallPanel;
    private final GraphicalPanel graphicalPanel;
    private final StagingPanel stagingPanel;
    /**
     * Not final because setPropertyPanel replaces it. It is typed by the PropertyPanel interface,
     * so each place that puts it in a split pane first checks that it is also a Component.
     */
    private PropertyPanel propertyPanel;
    private final MenuPanel menuPanel;
    private final ToolPanel toolPanel;
    private final CartouchePanel cartouchePanel;
    /**
     * The last undo edit done at the moment of the latest save, so other code can compare it with
     * the undo manager's current edit. saveProject sets it; creating, opening, reverting or
     * closing a project reset it to null.
     */
    private TalrenEdit savedEdit = null;
    
    /**
     * Reset to the current time by newProject, by each successful opening branch and by
     * closeProject; revertProject leaves it unchanged.
     */
    private Date lastOpeningDate = new Date();

    /**
     * Both helpers are built only near the end of the constructor, after the window is shown,
     * because CursorManager reads the drawing panel's cursor and FocusHelper registers a listener
     * on this frame.
     */
    private final CursorManager cursorManager;
    private final FocusHelper focusHelper;
    /**
     * Modifier flags read by the drawing panel through isCtrlDown, isShiftDown and isAltDown. They
     * are written by the mouse-motion listener and the key dispatcher, and cleared when the window
     * regains focus.
     */
    private boolean ctrlDown = false;
    private boolean shiftDown = false;
    private boolean altDown = false;
    
    /**
     * Owned by the frame for its whole life; closeProject clears it so a new project starts
     * without leftover print shots.
     */
    private final PrintShotManager printShotManager = new PrintShotManager();
    /**
     * Started for each project opened from an XML project file and stopped by closeProject.
     */
    private final BackgroundResultLoader backgroundResultLoader = new BackgroundResultLoader();

    /**
     * Lazily created singleton instance, reached only through getMainFrame.
     */
    private static MainFrame mainFrame = null;
    /**
     * Set only after getMainFrame has returned from the constructor, so it stays false while the
     * window is still being built.
     */
    private static boolean mainFrameInitialized = false;
    
    /**
     * La version interne (numérique) de Talren.
     **/
    public static final String TALREN_VERSION = "6.2.19";
    
    /**
     * Hot spot shared by every animated wait cursor created in CursorManager.run2, so the pointer
     * location does not shift between frames.
     */
    public static final Point STANDARD_HOT_SPOT_POINT = new Point(9, 9);
    
    /**
     * L'extension des projets au format historique.
     **/
    public static final String HISTORICAL_TALREN_PROJECT_EXTENSION = ".t5p";
    /**
     * L'extension des résultats au format historique.
     **/
    public static final String HISTORICAL_TALREN_RESULT_EXTENSION = ".t5r";

    /**
     * L'extension des projets.
     **/
    public static final String TALREN_PROJECT_EXTENSION = ".t6p";
    /**
     * L'extension des résultats.
     **/
    public static final String TALREN_RESULT_EXTENSION = ".t6r";

    /**
     * L'extension des fichiers PDF.
     **/
    public static final String PDF_EXTENSION = ".pdf";
    
    /**
     * Le bord linéaire gris clair.
     **/
    public static final Border STANDARD_LINE_BORDER = BorderFactory.createLineBorder(Color.LIGHT_GRAY);

    /**
     * newProject matches both names, whatever the language, against the standard set list of the
     * configured language.
     */
    private static final String FR_UNIT_SAFETY_FACTOR_SET_NAME = "Unitaire";
    private static final String EN_UNIT_SAFETY_FACTOR_SET_NAME = "Unit";
    
    /**
     * Order matters here: components are built first, then the window bounds are restored,
     * listeners are attached, and the window is shown. Divider locations are set only after it is
     * visible; the cursor and focus helpers come last.
     */
    private MainFrame()
    {
        mainPanel = new JPanel(new BorderLayout());
        setContentPane(mainPanel);
        
        // The investigator is built before the panels so it can be placed in the centre as the
        // no-project view.
        projectInvestigator = new ProjectInvestigator();
        
        // North bar: menu buttons on the west side, the tool panel stretched across the rest.
        final JPanel buttonPanel = new JPanel(new BorderLayout());
        menuPanel = new MenuPanel();
        buttonPanel.add(menuPanel, BorderLayout.WEST);
        toolPanel = new ToolPanel();
        buttonPanel.add(toolPanel, BorderLayout.CENTER);
        mainPanel.add(buttonPanel, BorderLayout.NORTH);

        // History strip at the bottom; the constructor logs an opening line at its start and a
        // ready line at its end.
        cartouchePanel = new CartouchePanel();
        // LT builds get their own wording; every other version type, including null, uses the
        // standard label.
        if(Launcher.getLastGoodVersionType() == VersionType.LT)
            cartouchePanel.addHistoryLine(Resource.getLabel("ouverture_talren_lt") + "...");
        else
            cartouchePanel.addHistoryLine(Resource.getLabel("ouverture_talren") + "...");
        mainPanel.add(cartouchePanel, BorderLayout.SOUTH);

        // Panels are built before the split panes that hold them; the property slot starts with an
        // empty panel.
        graphicalPanel = new GraphicalPanel();
        stagingPanel = new StagingPanel();
        wallPanel = new WallPanel();
        propertyPanel = new EmptyPropertyPanel();
        // EmptyPropertyPanel is only known here as a PropertyPanel, so it is placed only if it is
        // also a Component; otherwise the bottom slot stays empty.
        if(propertyPanel instanceof Component)
        {
            workSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, stagingPanel, (Component)propertyPanel);
        }
        else
            workSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, stagingPanel, null);
        workSplitPane.setDoubleBuffered(true);
        workSplitPane.setOneTouchExpandable(true);
        // With weight 0.3 the top part takes 30% of any size change: if the pane grows by 100 px,
        // the staging tree gets 30 px and the property panel 70 px.
        workSplitPane.setResizeWeight(0.3);
        workSplitPane.setDividerSize(15);
        
        wallSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, graphicalPanel, wallPanel);
        wallSplitPane.setDoubleBuffered(true);
        wallSplitPane.setOneTouchExpandable(true);
        // 0.667 gives about two thirds of any size change to the drawing panel; this is overridden
        // to 1.0 once the window is shown.
        wallSplitPane.setResizeWeight(0.667d);
        wallSplitPane.setDividerSize(15);

        mainSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, wallSplitPane, workSplitPane);
        mainSplitPane.setDoubleBuffered(true);
        mainSplitPane.setOneTouchExpandable(true);
        // Gives 76% of any horizontal size change to the drawing side, before the divider itself
        // is placed at 68% after the window is shown.
        mainSplitPane.setResizeWeight(0.76d);
        mainSplitPane.setDividerSize(15);
        
        // The split panes are built but not added; with no project loaded the centre shows only
        // the investigator.
        mainPanel.add(projectInvestigator, BorderLayout.CENTER);
        
        // Modification du titre de la fenêtre
        updateTitle();
        
        // Placements des fenêtres selon les préférences
        final Rectangle mainFrameBounds = Config.getConfig().getMainFrameBounds();
        // A screen lookup can throw HeadlessException when no display exists; the catch keeps the
        // saved bounds untouched in that case.
        try
        {
            // On vérifie que la fenêtre n'est pas entièrement hors écran
            final GraphicsEnvironment graphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
            final GraphicsDevice[] screenDevices = graphicsEnvironment.getScreenDevices();
            // Tests a point about 10 px below the top edge at the horizontal centre. For example,
            // saved bounds x=3000, y=100, width=800 give the point (3400, 110); if no screen
            // contains it, the window is moved.
            final Point titleBarPoint = new Point(mainFrameBounds.x + mainFrameBounds.width / 2, mainFrameBounds.y + 10); // on essaye de vérifier la barre de titre
            boolean titleBarVisible = false;
            // Each screen's default configuration bounds are in shared virtual-desktop
            // coordinates, so one contains test covers multi-monitor setups.
            for(final GraphicsDevice screenDevice : screenDevices)
            {
                final GraphicsConfiguration configuration = screenDevice.getDefaultConfiguration();
                if(configuration.getBounds().contains(titleBarPoint)) // la barre de titre est visible sur cet écran
                {
                    titleBarVisible = true;
                    break;
                }
            }
            // Only the position is reset to (0, 0); width and height are kept, and the corrected
            // bounds are saved back to the configuration.
            if(!titleBarVisible)
            {
                mainFrameBounds.x = 0;
                mainFrameBounds.y = 0;
                Config.getConfig().setMainFrameBounds(mainFrameBounds);
                Common.getLogger().info("Main frame coordinates has been reset because of off-screen location");
            }
        }
        catch(HeadlessException ignored)
        {
            // Pas d'écran : on garde les coordonnées enregistrées
        }
        // The bounds are applied before maximizing, so they become the restored size when the user
        // leaves the maximized state.
        setBounds(mainFrameBounds);
        if(Config.getConfig().isMainFrameMaximized())
            setExtendedState(MAXIMIZED_BOTH);
        
        // Action de fermeture de la fenêtre
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        // One adapter serves as window, window-state and focus listener, which is why it is
        // registered three times below.
        final WindowAdapter windowAdapter = new WindowAdapter()
        {
            @Override
            public void windowClosing(final WindowEvent e)
            {
                // Closing goes through the same close path as the menu, so an unsaved project
                // prompts for save; a VetoException from that prompt aborts the exit and the
                // window stays open.
                try
                {
                    if(!ProjectUtils.getProject().isNull())
                    {
                        // The file name is read before closeProject because closing replaces the
                        // current project with the null project.
                        final File file = ProjectUtils.getProject().getFile();
                        final String project;
                        if(file != null)
                            project = file.getName();
                        else
                            project = Resource.getLabel("nouveau_projet");

                        closeProject();
                        cartouchePanel.addHistoryLine(Resource.getLabel("projet_ferme", "%p", project));
                    }
                    if(Launcher.getLastGoodVersionType() == VersionType.LT)
                        cartouchePanel.addHistoryLine(Resource.getLabel("fermeture_talren_lt"));
                    else
                        cartouchePanel.addHistoryLine(Resource.getLabel("fermeture_talren"));
                    // Reached only when closing was not vetoed, or when no project was loaded.
                    Common.exit(0);
                }
                catch(final VetoException e1)
                {
                    // Fermeture annulée par l'utilisateur
                }
            }

            @Override
            public void windowStateChanged(final WindowEvent e)
            {
                // State 0 is the normal state; other states, such as iconified, leave the saved
                // maximized flag unchanged.
                if(e.getNewState() == MAXIMIZED_BOTH)
                    Config.getConfig().setMainFrameMaximized(true);
                else if(e.getNewState() == 0)
                    Config.getConfig().setMainFrameMaximized(false);
            }

            @Override
            public void windowGainedFocus(final WindowEvent e)
            {
                // Key releases that happen while another window has focus never reach the
                // dispatcher, so the flags are cleared rather than left stuck.
                ctrlDown = false;
                shiftDown = false;
                altDown = false;
            }
        };
        addWindowListener(windowAdapter);
        addWindowStateListener(windowAdapter);
        addWindowFocusListener(windowAdapter);

        addComponentListener(new ComponentAdapter()
        {
            @Override
            public void componentMoved(final ComponentEvent e)
            {
                // Every move or resize writes the current bounds to the configuration, so the last
                // position is restored on the next start.
                Config.getConfig().setMainFrameBounds(getBounds());
            }
            
            @Override
            public void componentResized(final ComponentEvent e)
            {
                Config.getConfig().setMainFrameBounds(getBounds());
                // The menu and the investigator bullets are recomputed on resize because their
                // layout depends on the available width.
                menuPanel.update();
                projectInvestigator.updateBulletsLater();
            }

        });
        
        // Mouse movement carries the current modifier state, so it corrects the flags even when a
        // key change was missed, for example while a popup had focus.
        addMouseMotionListener(new MouseAdapter()
        {
            private void mouseActionned(final MouseEvent e)
            {
                // Each flag is recomputed from the event's modifier mask and compared with its old
                // value; the drawing panel is redrawn once at most, and only if at least one flag
                // changed.
                boolean mustUpdate = false;
                boolean oldValue = ctrlDown;
                ctrlDown = (e.getModifiers() & InputEvent.CTRL_MASK) == InputEvent.CTRL_MASK;
                if(oldValue != ctrlDown)
                    mustUpdate = true;
                oldValue = shiftDown;
                shiftDown = (e.getModifiers() & InputEvent.SHIFT_MASK) == InputEvent.SHIFT_MASK;
                if(oldValue != shiftDown)
                    mustUpdate = true;
                oldValue = altDown;
                altDown = (e.getModifiers() & InputEvent.ALT_MASK) == InputEvent.ALT_MASK;
                if(oldValue != altDown)
                    mustUpdate = true;
                if(mustUpdate)
                    graphicalPanel.update(false);
            }
            
            @Override
            public void mouseMoved(final MouseEvent e)
            {
                mouseActionned(e);
            }

            @Override
            public void mouseDragged(final MouseEvent e)
            {
                mouseActionned(e);
            }
        });
        
        // Modification de l'icône de la fenêtre
        setIconImage(Toolkit.getDefaultToolkit().createImage(Image.class.getResource("talren_icon.png")));
        
        // Appel des méthodes de clavier
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(new KeyEventDispatcher()
        {
			// Registered with the global focus manager, so it sees every key event of the
			// application. Returning true consumes the event; false lets normal dispatch continue.
			@Override
			public synchronized boolean dispatchKeyEvent(final KeyEvent e)
            {
                // Events are handled only when this frame is the active window, so dialogs and
                // other windows keep their own keys.
                final KeyboardFocusManager currentKeyboardFocusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
                
                // Si c'est bien la fenêtre active
                if(currentKeyboardFocusManager.getActiveWindow() == MainFrame.this)
                {
                    // On ignore les frappes de caractères
                    if(e.getID() != KeyEvent.KEY_TYPED)
                    {
                        // Annulation de la saisie de grille/profil
                        if(e.getKeyCode() == KeyEvent.VK_ESCAPE)
                        {
                            // Annulation forcée du sablier
                            cursorManager.setWaitMode(false);

                            // The wait cursor is dropped on both press and release of Escape; only
                            // the press is passed on to the drawing panel.
                            if(e.getID() == KeyEvent.KEY_PRESSED)
                            {
                                // Si on n'est pas en saisie de valeur
                                final Component focusOwner = currentKeyboardFocusManager.getFocusOwner();
                                // Escape goes to the drawing panel unless the focus is in a Field
                                // that already holds typed input. A non-virgin Field keeps its
                                // Escape so it can cancel its own entry.
                                if(!(focusOwner instanceof Field) || focusOwner instanceof Field && ((Field)focusOwner).isVirgin())
                                {
                                    // On envoie l'évènement au panneau dessin
                                    graphicalPanel.processKeyEvent2(e);
                                    
                                    // Returning false after handling lets the event continue, so
                                    // this Escape does not trigger a focus change.
                                    return false; // Car on ne veut pas que ça déclenche un changement de focus
                                }
                            }
                        }
                        
                        // Gestion du multisélection par le clavier dans le panneau dessin
                        if(e.getKeyCode() == KeyEvent.VK_CONTROL)
                        {
                            // The flag is true on KEY_PRESSED and false on KEY_RELEASED; the
                            // drawing panel is redrawn only if the value actually changed, so key
                            // auto-repeat does not redraw.
                            final boolean oldValue = ctrlDown;
                            ctrlDown = e.getID() == KeyEvent.KEY_PRESSED;
                            if(oldValue != ctrlDown)
                                graphicalPanel.update(false);
                        }
                        if(e.getKeyCode() == KeyEvent.VK_SHIFT)
                        {
                            final boolean oldValue = shiftDown;
                            shiftDown = e.getID() == KeyEvent.KEY_PRESSED;
                            if(oldValue != shiftDown)
                                graphicalPanel.update(false);
                        }
                        if(e.getKeyCode() == KeyEvent.VK_ALT)
                        {
                            final boolean oldValue = altDown;
                            altDown = e.getID() == KeyEvent.KEY_PRESSED;
                            if(oldValue != altDown)
                                graphicalPanel.update(false);
                            // Every Alt press or release is consumed here and never reaches the
                            // drawing panel forwarding or the shortcut code below. Ctrl and Shift
                            // events fall through.
                            return true;
                        }
                    }

                    // Envoi des évènements si le focus est sur le panneau dessin
                    if((currentKeyboardFocusManager.getFocusOwner() == graphicalPanel.getPaintPanelAsJComponent() || currentKeyboardFocusManager.getFocusOwner() == graphicalPanel)
                            && e.getID() != KeyEvent.KEY_TYPED)
                        if(graphicalPanel.processKeyEvent2(e)) // Si ça a été traité
                            return true;
                        
                    // On shunte les autres saisies
                    if(e.getID() != KeyEvent.KEY_PRESSED)
                        return false;
                    
                    // Saisie ctrl+alt+maj+K => arrêt forcé du moteur de calcul
                    if(e.isControlDown() && e.isAltDown() && e.isShiftDown() && e.getKeyCode() == KeyEvent.VK_K)
                    {
                        // The kernel manager may be null when no calculation has started; the
                        // history line is written in both cases.
                        final KernelManager kernelManager = KernelTask.getKernelManager();
                        if(kernelManager != null)
                            kernelManager.killKernel();
                        cartouchePanel.addHistoryLine("Moteur tué");
                    }
                    // Saisie ctrl+alt+maj+E => erreur de test
                    else if(e.isControlDown() && e.isAltDown() && e.isShiftDown() && e.getKeyCode() == KeyEvent.VK_E)
                    {
                        // Logs a deliberate test exception through the normal error path, with
                        // this frame as parent.
                        Common.getLogger().error(new EasterEggException(), MainFrame.this);
                    }
                    // Saisie ctrl+alt+maj+O => activation du sablier
                    else if(e.isControlDown() && e.isAltDown() && e.isShiftDown() && e.getKeyCode() == KeyEvent.VK_O)
                    {
                        // Lets the wait cursor be switched on by hand; Ctrl+Alt+Shift+P switches
                        // it off.
                        getCursorManager().setWaitMode(true);
                    }
                    // Saisie ctrl+alt+maj+P => désactivation du sablier
                    else if(e.isControlDown() && e.isAltDown() && e.isShiftDown() && e.getKeyCode() == KeyEvent.VK_P)
                    {
                        getCursorManager().setWaitMode(false);
                    }
                    // Saisie ctrl+flèche bas dans le panneau de phasage
                    else if(e.isControlDown())
                    {
                        // Pressing Ctrl with the arrow keys moves the selected stage or situation
                        // in the staging tree. If the node reports that it could not move, the
                        // event falls through to the menu accelerator search below.
                        if(e.getKeyCode() == KeyEvent.VK_DOWN || e.getKeyCode() == 225) // 225 : flèche bas du pavé numérique
                        {
                            // Si c'est une phase de calcul
                            if(stagingPanel.getSelectedNode() instanceof StageNode)
                            {
                                final StageNode stageNode = (StageNode)stagingPanel.getSelectedNode();
                                // pushDownAction returns whether the move was done; only a done
                                // move consumes the key.
                                if(stageNode.pushDownAction())
                                    return true;
                            }

                            // Si c'est une situation
                            if(stagingPanel.getSelectedNode() instanceof SituationNode)
                            {
                                final SituationNode situationNode = (SituationNode)stagingPanel.getSelectedNode();
                                if(situationNode.pushDownAction())
                                    return true;
                            }
                        }
                        
                        // Saisie ctrl+flèche haut dans le panneau de phasage
                        if(e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == 224) // 224 : flèche haut du pavé numérique
                        {
                            // Si c'est une phase de calcul
                            if(stagingPanel.getSelectedNode() instanceof StageNode)
                            {
                                final StageNode stageNode = (StageNode)stagingPanel.getSelectedNode();
                                // Same rule as the downward move: an undone move lets the key
                                // reach the menu accelerator search.
                                if(stageNode.pushUpAction())
                                    return true;
                            }

                            // Si c'est une situation
                            if(stagingPanel.getSelectedNode() instanceof SituationNode)
                            {
                                final SituationNode situationNode = (SituationNode)stagingPanel.getSelectedNode();
                                if(situationNode.pushUpAction())
                                    return true;
                            }
                        }
                        
                        // Saisie de combinaisons de menu
                        final JPopupMenu[] popupMenus = menuPanel.getPopupMenus();
                        // Scans only the direct sub-elements of each menu popup, so items nested
                        // in submenus are not reached by this search.
                        for(final JPopupMenu popupMenu : popupMenus)
                            for(final MenuElement menuElement : popupMenu.getSubElements())
                            {
                                if(menuElement instanceof JMenuItem)
                                {
                                    final JMenuItem menuItem = (JMenuItem)menuElement;
                                    
                                    // Saisie d'une accélérateur
                                    final KeyStroke accelerator = menuItem.getAccelerator();
                                    // An item matches when its accelerator has the Ctrl bit and
                                    // the same key code, whatever its other modifiers, and it is
                                    // enabled. The first match in menu order is clicked and the
                                    // key consumed.
                                    if(accelerator != null && (accelerator.getModifiers() & InputEvent.CTRL_MASK) == InputEvent.CTRL_MASK && accelerator.getKeyCode() == e.getKeyCode() && menuItem.isEnabled())
                                    {
                                        menuItem.doClick();
                                        
                                        return true;
                                    }
                                }
                            }
                    }
                }
                
                // Also reached for KEY_RELEASED events and for unmatched shortcuts, which then go
                // through normal Swing dispatch.
                return false;
            }
        });
        
        // On s'assure qu'en cas d'erreur on enlève le sablier si besoin
        Common.addTaskAfterError(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Runs after an error is reported so a failed task does not leave the
                    // hourglass showing; anything it throws is swallowed so this cleanup cannot
                    // raise a second error.
                    cursorManager.setWaitMode(false);
                }
                catch(final Throwable ignored)
                {
                    // Rien de plus à faire après une erreur
                }
            }
        });

        // Ajout de la possibilité d'envoyer un mail à l'ingénierie de support
        Common.addErrorButton(new Common.LoggerProxy.ButtonContext(Resource.getLabel("envoyer_support") + "...", Resource.getLabel("cliquez_pour_envoyer_un_mail"),
                new Common.LoggerProxy.ButtonContext.ButtonAction()
        {
            public void run(final Common.LoggerProxy.ButtonContext.ButtonAction.ButtonActionContext context)
            {
                // Starts at 0, which equals YES_OPTION, so for any error other than
                // OutOfMemoryError the support wizard opens without asking.
                int res = 0;
                // For memory errors the user confirms first; No (1) or closing the dialog (-1)
                // skips the wizard.
                if(context.getThrowable() instanceof OutOfMemoryError)
                    res = JOptionPane.showConfirmDialog(context.getDialog(), Resource.getLabel("erreur_memoire_confirmation"), Resource.getLabel("attention"), JOptionPane.YES_NO_OPTION);
                
                // Si l'utilisateur veut vraiment interroger l'ingénierie de support
                if(res == 0)
                {
                    // After a successful request the button is disabled, so the same error cannot
                    // be sent twice from one dialog.
                    if(new TechnicalSupportWizard(context.getDialog(), context.getThrowable()).isSuccessful())
                        context.getButton().setEnabled(false);
                }
            }
        }));
        
        // Définition de la tâche d'urgence
        Common.setEmergencyTask(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Example projects are skipped; any other loaded project is written to its own
                    // file, and every exception is ignored.
                    if(!ProjectUtils.getProject().isNull() && !ProjectUtils.getProject().isExampleFile()) // Un exemple n'est jamais enregistré
                    {
                        // saveProject falls back to a save-as dialog if the project has no file.
                        saveProject();
                        cartouchePanel.addHistoryLine(Resource.getLabel("projet_enregistre", "%p", ProjectUtils.getProject().getFile().getName()));
                    }
                }
                catch(final Exception ignored)
                {
                    // Sauvegarde d'urgence impossible, on ignore
                }
            }
        });
        
        // Création du nettoyeur de mémoire périodique
        new LoggedThread((Window)null, "garbageCleaner")
        {
            @Override
            public void run2()
            {
                // Daemon loop that requests a garbage collection, then sleeps 30723 ms; only an
                // interrupt ends it.
                try
                {
                    for(;;)
                    {
                        System.gc();
                        sleep(30723l);
                    }
                }
                catch(final InterruptedException ignored)
                {
                    // Arrêt du nettoyeur
                }
            }
            
        }.start();
        
        /*========================*
         * Affichage de la fenêtre *
         *========================*/
        setVisible(true); // Indispensable POUR INITIALISER LES POSITIONS DES SPLITPANES (et maximiser la fenêtre)
        
        // Disposition des éléments de la fenêtre
        mainSplitPane.setDividerLocation(0.68d);
        // Proportional divider locations need the pane's real size, which is why they are set only
        // after setVisible: the main divider at 68% of the width, the work divider at 25% of its
        // height.
        workSplitPane.setDividerLocation(0.25d);
        // The wall part starts hidden: the divider is disabled and pushed fully down. Weight 1.0
        // gives every extra pixel to the drawing panel, so the wall panel stays collapsed while
        // the window is resized.
        wallSplitPane.setOneTouchExpandable(false);
        ((SubstanceSplitPaneUI)wallSplitPane.getUI()).getDivider().setEnabled(false);
        ((SubstanceSplitPaneUI)wallSplitPane.getUI()).getDivider().setFocusable(false);
        wallSplitPane.setResizeWeight(1.0);
        wallSplitPane.setDividerLocation(1.0);

        // The first full refresh runs with the null project, which clears undo history and
        // installs the empty property panel.
        updateAll(UpdateType.ALL_WITH_ZOOM);

        // Initialisations
        cursorManager = new CursorManager();
        // cursorManager and focusHelper are still null before these two lines.
        focusHelper = new FocusHelper();
        
        // Ajout du dropper
        setDropTarget(new TalrenProjectDropTarget());
        
        // Deferred to the event queue so bullets are laid out after the first layout pass has
        // given the investigator its size.
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                projectInvestigator.updateBullets();
            }
            
        });
        
        // On indique que Talren est prêt
        if(Launcher.getLastGoodVersionType() == VersionType.LT)
            cartouchePanel.addHistoryLine(Resource.getLabel("talren_lt_pret") + " !");
        else
            cartouchePanel.addHistoryLine(Resource.getLabel("talren_pret") + " !");
    }

    public static synchronized MainFrame getMainFrame()
    {
        // The constructor runs once at the first call. The method is synchronized, so concurrent
        // first calls still build only one frame.
        if(mainFrame == null)
            mainFrame = new MainFrame();
        // Set on every call, but only after the constructor has returned.
        mainFrameInitialized = true;
        return mainFrame;
    }
    
    public static boolean isMainFrameInitialized()
    {
        return mainFrameInitialized;
    }

    public CursorManager getCursorManager()
    {
        return cursorManager;
    }
    
    public FocusHelper getFocusHelper()
    {
        return focusHelper;
    }
    
    public boolean isCtrlDown()
    {
        return ctrlDown;
    }
    
    public boolean isShiftDown()
    {
        return shiftDown;
    }

    public boolean isAltDown()
    {
        return altDown;
    }

    public void updateTitle()
    {
        // Built from the product label, the version suffix from getSuppl and the version number,
        // then the project path or the new-project label, with a trailing * when the project is
        // modified, then any automatic-mode note.
        String title = "Talren" + getSuppl() + " v" + TALREN_VERSION;
        if(!ProjectUtils.getProject().isNull())
        {
            final File file = ProjectUtils.getProject().getFile();
            if(file != null)
                title += " – " + file.getAbsolutePath();
            else
                title += " – " + Resource.getLabel("nouveau_projet");
            if(ProjectUtils.getProject().isModified())
                title += "*";
        }
        // Validation mode takes priority over calculation mode in the title if both were reported.
        if(Launcher.isValidationMode())
            title += " – Mode validation automatique (" + Launcher.getPathToValidate() + ")";
        else if(Launcher.isCalculationMode())
            title += " – Mode calcul automatique (" + Launcher.getPathToCalculate() + ")";
        setTitle(title);
    }

    private static String getSuppl()
    {
        // Only LT, COMPLETE_WITH_WALL, EVALUATION and null add a suffix; any other version type
        // gives an empty string. The same suffix is written into the save history by saveProject.
        String suppl = "";
        if(Launcher.getLastGoodVersionType() == VersionType.LT)
            suppl = " " + VersionType.LT.toString();
        else if(Launcher.getLastGoodVersionType() == VersionType.COMPLETE_WITH_WALL)
            suppl = " + " + Resource.getLabel("mur");
        else if(Launcher.getLastGoodVersionType() == VersionType.EVALUATION)
            suppl = " (" + VersionType.EVALUATION.toString() + ")";
        else if(Launcher.getLastGoodVersionType() == null)
            suppl = " (" + Resource.getLabel("demonstration") + ")";
        return suppl;
    }
    
    /**
     * Mise à jour de tous les composants.
     * <br><br> Cette méthode doit être appelée lorsque <b>absolument</b> tout doit être rafraichi car elle est
     * très coûteuse. Par la méthode {@link #updateAll(evrilio.talren.gui.UpdateType)},
     * il est possible de faire des mises à jour plus choisies.
     */
    public void updateAll()
    {
        // ALL refreshes every panel but keeps the current zoom; only ALL_WITH_ZOOM also resets the
        // drawing panel's zoom.
        updateAll(UpdateType.ALL);
    }

    /**
     * Mise à jour des composants selon le type de mise à jour demandé.
     * 
     * @param updateType type de mise à jour.
     */
    public void updateAll(final UpdateType updateType)
    {
        if(ProjectUtils.getProject().isNull())
        {
            // With no project the undo history is dropped, so no edit of a closed project can be
            // undone into the next one.
            undoManager.discardAllEdits();
        }
        else
        {
            // On contrôle la géométrie du projet, elle ne sera pas forcément validée car on est pas dans un groupe d'éditions
            controlGeometry();
        }
        // The staging tree is rebuilt only for the two full update types.
        if(updateType == UpdateType.ALL || updateType == UpdateType.ALL_WITH_ZOOM)
            stagingPanel.update();
        // JUST_GRAPHICS skips menu, history strip, property panel and the what-is-wrong dialog and
        // refreshes the drawing and the wall panel.
        if(updateType != UpdateType.JUST_GRAPHICS)
        {
            menuPanel.update(true);
            cartouchePanel.update();
        }
        // The drawing panel is refreshed for every update type; it resets its zoom only for
        // ALL_WITH_ZOOM.
        graphicalPanel.update(updateType == UpdateType.ALL_WITH_ZOOM);
        if(ProjectUtils.getProject().isNull())
        {
            // With no project the wall panel loses its situation, an empty property panel is
            // forced in unconditionally, and the what-is-wrong dialog is disposed.
            wallPanel.setSituation(null);
            setPropertyPanel(new UnconditionalPropertyPanelChangeAction(new EmptyPropertyPanel()));
            WhatIsWrongDialog.disposeWhatIsWrongDialog();
        }
        else
        {
            wallPanel.update();
            if(updateType != UpdateType.JUST_GRAPHICS)
            {
                // The property panel and the what-is-wrong dialog are refreshed only for full or
                // non-graphics updates.
                propertyPanel.update();
                WhatIsWrongDialog.updateWhatIsWrongDialog();
            }
        }
        // The title is rebuilt on every update because the modified flag may have changed.
        updateTitle();
        repaint();
    }

    /**
     * Contrôle de la géométrie (pas des critères de géométrie projet valides à calculer mais des repères vers des
     * points qui ne sont plus et auraient pu être enlevés sans mise à jour des segments correspondant).
     */
    public void controlGeometry()
    {
        // Each segment's two end points are looked up by identity (==) in the project's point
        // list; a segment with either end missing is collected.
        Timer.start();
        // Stays null until a first bad segment is found, so the usual no-fault case allocates
        // nothing.
        List2<Segment> anormalSegments = null;
        try
        {
            final Sequence<evrilio.talren.business.Point> points = ProjectUtils.getProject().getPoints();
            for(final Segment segment : ProjectUtils.getProject().getSegments())
            {
                boolean found = false;
                for(final evrilio.talren.business.Point point : points)
                {
                    if(segment.getPoint1() == point)
                    {
                        found = true;
                        break;
                    }
                }
                // The second end point is checked only when the first was found, so a segment
                // missing both ends is collected once.
                if(!found)
                {
                    if(anormalSegments == null)
                        anormalSegments = new SmartList();
                    anormalSegments.add(segment);
                }
                else
                {
                    found = false;
                    for(final evrilio.talren.business.Point point : points)
                    {
                        if(segment.getPoint2() == point)
                        {
                            found = true;
                            break;
                        }
                    }
                    if(!found)
                    {
                        if(anormalSegments == null)
                            anormalSegments = new SmartList();
                        anormalSegments.add(segment);
                    }
                }
            }
            
            /*
             * S'il y a un souci, on enlève le segment et on repolygonise le projet pour que le vide soit fermé
             */
            if(anormalSegments != null)
            {
                // Each bad segment is logged and removed; the project is then repolygonized and
                // its geometry refreshed, which rebuilds polygons over the gap left by the
                // segment.
                for(final Segment segment : anormalSegments)
                {
                    Common.getLogger().warn("A segment (" + segment.getName() + ") has been found with at least one point not in the project (" + segment.getPoint1().toString()
                            + " - " + segment.getPoint2().toString() + ")");
                    ProjectUtils.getProject().removeSegment(segment);
                    new ProjectPolygonizer(ProjectUtils.getProject(), PolygonizationMode.NORMAL).run();
                    ProjectUtils.getProject().refreshGeometry();
                }
            }
        }
        finally
        {
            // Passes a label only when segments were repaired, so timing is named only for runs
            // that did real work.
            Timer.stop(anormalSegments != null ? "controlGeometry()" : null);
        }
    }

    public TalrenUndoManager getUndoManager()
    {
        return undoManager;
    }
    
    public PrintShotManager getPrintShotManager()
    {
        return printShotManager;
    }

    public TalrenEdit getSavedEdit()
    {
        return savedEdit;
    }
    
    public Date getLastOpeningDate()
    {
        return lastOpeningDate;
    }

    public CartouchePanel getCartouchePanel()
    {
        return cartouchePanel;
    }
    
    public MenuPanel getMenuPanel()
    {
        return menuPanel;
    }

    public ToolPanel getToolPanel()
    {
        return toolPanel;
    }
    
    public GraphicalPanel getGraphicalPanel()
    {
        return graphicalPanel;
    }

    public StagingPanel getStagingPanel()
    {
        return stagingPanel;
    }
    
    public WallPanel getWallPanel()
    {
        return wallPanel;
    }
    
    public ProjectInvestigator getProjectInvestigator()
    {
        return projectInvestigator;
    }
    
    public void setWallPanelVisible(final boolean visible)
    {
        // Showing the wall panel enables and focuses its divider and puts it at 45%; hiding
        // disables it and pushes it fully down with weight 1.0, as in the constructor.
        wallSplitPane.setOneTouchExpandable(visible);
        ((SubstanceSplitPaneUI)wallSplitPane.getUI()).getDivider().setEnabled(visible);
        ((SubstanceSplitPaneUI)wallSplitPane.getUI()).getDivider().setFocusable(visible);
        wallSplitPane.setDividerLocation(visible ? 0.45d : 1d);
        wallSplitPane.setResizeWeight(visible ? 0.45 : 1.0);
    }
    
    public PropertyPanel getPropertyPanel()
    {
        return propertyPanel;
    }
    
    public void setPropertyPanel(final PropertyPanelChangeAction propertyPanelChangeAction)
    {
        // The change action decides: it either supplies a new panel to install, or adapts the
        // current panel in place.
        if(propertyPanelChangeAction.shouldChangePropertyPanel(propertyPanel))
        {
            final PropertyPanel newPropertyPanelToSet = propertyPanelChangeAction.getNewPropertyPanelToSet();
            Common.getLogger().debug("Changement du volet de propriétés en " + newPropertyPanelToSet.getClass().getSimpleName());
            propertyPanel = newPropertyPanelToSet;
        }
        else
        {
            Common.getLogger().debug("Adaptation du volet de propriétés actuel qui est du type " + propertyPanel.getClass().getSimpleName());
            propertyPanelChangeAction.doActionOnCurrentPropertyPanel(propertyPanel);
        }
        // The wall panel is shown only if the installed panel asks for it, and receives that
        // panel's situation; otherwise its situation is set to null.
        setWallPanelVisible(propertyPanel.mustShowWallPanel());
        wallPanel.setSituation(propertyPanel.mustShowWallPanel() ? propertyPanel.getSituationForWallPanel() : null);
        // The divider position is saved before the bottom component is replaced and restored after
        // revalidate, so changing panels does not move the divider.
        final int dividerLocation = workSplitPane.getDividerLocation();
        if(propertyPanel instanceof Component)
            workSplitPane.setBottomComponent((Component)propertyPanel);
        else
            workSplitPane.setBottomComponent(null);
        workSplitPane.revalidate();
        workSplitPane.setDividerLocation(dividerLocation);
        
        // Menu items may depend on the active property panel, so the menu is refreshed after every
        // change.
        menuPanel.update(true); // On met à jour le menu au cas où
    }

    public BackgroundResultLoader getBackgroundResultLoader()
    {
        return backgroundResultLoader;
    }

    /**
     * Each project read in this class goes through this builder.
     */
    private static SAXBuilder createProjectBuilder()
    {
        final SAXBuilder builder = new SAXBuilder();
        // External general and parameter entities are turned off, and the external DTD is not
        // loaded.
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        // Any entity the parser still resolves is read from an in-memory reader instead of from
        // its system identifier.
        builder.setEntityResolver((publicId, systemId) -> new InputSource(new java.io.StringReader("")));
        return builder;
    }
    
    /**
     * Création d'un nouveau projet.
     * <br><br> Les modifications en cours doivent être traitées auparavant.
     * 
     * @throws VetoException en cas de problème d'initialisation.
     */
    public void newProject() throws VetoException
    {
        // Callers must close the current project first; this method only builds and installs a new
        // one.
        if(!ProjectUtils.getProject().isNull())
            throw new IllegalStateException("The current project must be closed before creating a new one");

        cursorManager.setWaitMode(true);
        try
        {
            Project project = new StandardProject();
            // Marks the project as modified at once, so a brand-new project is told apart from one
            // just opened and asks to be saved on close.
            project.setAsModified(project, null); // Pour pas confondre *nouveau projet* et *ouverture*
            
            // On ajoute et on sélectionne le jeu de coefficients unitaires s'il existe
            final SafetyFactorSet unitSafetyFactorSet = (Config.getConfig().getLanguage() == Language.FRENCH
                    ? SafetyFactorSetDatabase.getDatabase().getFrenchStandardSafetyFactorSets()
                            : SafetyFactorSetDatabase.getDatabase().getEnglishStandardSafetyFactorSets())
                    .stream().filter(safetyFactorSet1 -> safetyFactorSet1.getName().equals(MainFrame.FR_UNIT_SAFETY_FACTOR_SET_NAME)
                    || safetyFactorSet1.getName().equals(MainFrame.EN_UNIT_SAFETY_FACTOR_SET_NAME)).findFirst().orElse(null);
            
            // The first standard set named Unitaire or Unit, from the list of the configured
            // language, is cloned into the project and made its default. If none is found the
            // project starts without a safety factor set.
            if(unitSafetyFactorSet != null)
            {
                final SafetyFactorSet safetyFactorSet = unitSafetyFactorSet.cloneSafetyFactorSet(project);
                project.addSafetyFactorSet(safetyFactorSet);
                project.setDefaultSafetyFactorSet(safetyFactorSet);
            }
            
            savedEdit = null;
            lastOpeningDate = new Date();
            // The project is installed before the polygonizer runs and before updateAll, so the
            // panels read it from ProjectUtils.
            ProjectUtils.setProject(project);
            mainPanel.remove(mainSplitPane);
            mainPanel.remove(projectInvestigator);
            mainPanel.add(mainSplitPane, BorderLayout.CENTER);
            mainPanel.revalidate();
            mainPanel.repaint();
            new ProjectPolygonizer(project, PolygonizationMode.NORMAL).run();
            project.refreshGeometry();
            
            // The wait cursor is not cleared in this method.
            updateAll(UpdateType.ALL_WITH_ZOOM);
            
            // Sélection du noeud projet à l'ouverture
            if(!ProjectUtils.getProject().isNull()) // En cas d'erreur on n'essaie pas
                stagingPanel.selectProjectNode();
        }
        catch(final UnavailableResultContainerException ignored)
        {
            // Conteneur de résultats indisponible : le projet n'est pas créé
        }
    }

    /**
     * Dialogue d'ouverture d'un projet.
     * @throws VetoException si problème quelconque s'est produit.
     */
    public void openProject() throws VetoException
    {
        if(!ProjectUtils.getProject().isNull())
            throw new IllegalStateException("The current project must be closed before opening a new one");

        // A cancelled file dialog becomes a VetoException, the same signal as a cancelled close.
        final File projectFile = showOpenDialog(Resource.getLabel("ouvrir_projet"));
        if(projectFile == null)
            throw new VetoException();
        
        openProject(projectFile);
    }
    
    /**
     * Dialogue d'ouverture d'un projet exemple.
     * @throws VetoException si problème quelconque s'est produit.
     */
    public void openExampleProject() throws VetoException
    {
        if(!ProjectUtils.getProject().isNull())
            throw new IllegalStateException("The current project must be closed before opening a new one");

        // Same flow as openProject, but the dialog starts in the language's example folder and
        // lists only current-format project files.
        final File projectFile = showOpenExampleDialog(Resource.getLabel("ouvrir_projet_exemple"));
        if(projectFile == null)
            throw new VetoException();
        
        openProject(projectFile);
    }
    
    /**
     * Ouverture d'un projet.
     * Une fenêtre d'erreur s'affiche en cas de problème.
     * 
     * @param projectFile fichier qui doit être un projet valide.
     * 
     * @see #openProject(File, boolean)
     */
    public void openProject(final File projectFile)
    {
        // Interactive mode: problems are shown in dialogs and the returned list is ignored.
        openProject(projectFile, false);
    }
    
    /**
     * Ouverture d'un projet.
     * <br> Une fenêtre d'erreur s'affiche en cas de problème.
     * 
     * @param projectFile fichier qui doit être un projet valide.
     * @param validationMode si vrai, les messages d'erreur ne s'affichent pas à l'écran mais sont retournés par la
     *      fonction.
     * @return la liste des messages de problèmes remontés lors de l'ouverture du projet.
     */
    public Sequence<OpeningMessage> openProject(final File projectFile, final boolean validationMode)
    {
        // Problems found in validation mode are collected as OpeningMessage entries instead of
        // dialogs; the project is still installed if reading succeeded.
        if(!ProjectUtils.getProject().isNull())
            throw new IllegalStateException("The current project must be closed before opening a new one");
        if(projectFile == null)
            throw new IllegalArgumentException("Project file must be not null");

        // The zoom lock is released before opening, so the next project's first full update can
        // set its own zoom.
        menuPanel.setZoomLocked(false);
        
        final List2<OpeningMessage> openingMessages = new SmartList();
        
        // Every error branch clears the wait cursor itself.
        cursorManager.setWaitMode(true);
        Common.getLogger().debug("Ouverture du projet " + projectFile.getName() + "...");
        
        // Ouverture du fichier selon son type
        if(projectFile.getName().toLowerCase(Locale.ROOT).endsWith(HISTORICAL_TALREN_PROJECT_EXTENSION.toLowerCase())
             || projectFile.getName().toLowerCase(Locale.ROOT).endsWith(TALREN_PROJECT_EXTENSION.toLowerCase()))
        {
            // A historical file is kept as its source, but the working file becomes the same path
            // with the current extension. For C:\x\Dam.T5P, the path minus its last 4 characters
            // plus .t6p gives C:\x\Dam.t6p.
            final File newWorkingFile;
            if(projectFile.getName().toLowerCase(Locale.ROOT).endsWith(TALREN_PROJECT_EXTENSION.toLowerCase()))
                newWorkingFile = projectFile;
            else
                newWorkingFile = new File(projectFile.getAbsolutePath().substring(0,
                        projectFile.getAbsolutePath().length() - HISTORICAL_TALREN_PROJECT_EXTENSION.length()) + TALREN_PROJECT_EXTENSION);
    
            final ReferenceContainer referenceContainer = new DefaultReferenceContainer();
            // The working file is registered under the key file in the reference container, which
            // the XML import reads while rebuilding the project.
            referenceContainer.addReference("file", newWorkingFile);
            SmartElement projectElement = null;
            FileInputStream fileInputStream = null;
            try
            {
                // The working file enters the recent list before the file is even read, so a file
                // that then fails to open still appears there.
                Config.getConfig().addRecentProjectFile(newWorkingFile);
                fileInputStream = new FileInputStream(projectFile);
                // The stream is closed right after parsing; the finally block closes it again in
                // case parsing threw.
                projectElement = XMLUtils.convertXMLTree(createProjectBuilder().build(fileInputStream).getRootElement());
                fileInputStream.close();
                final Project project = (Project)XMLUtils.importFromXML(StandardProject.class, projectElement, referenceContainer);
                if(project.isExampleFile())
                    Common.getLogger().info("C'est un fichier exemple");
                // A converted historical file is marked as modified, so it will be saved under the
                // new extension.
                if(projectFile.getName().toLowerCase(Locale.ROOT).endsWith(HISTORICAL_TALREN_PROJECT_EXTENSION))
                    project.setAsModified(project, null);   // Pour pas confondre *nouveau projet* et *ouverture*
                else
                {
                    // S'il a été enregistré par une version plus récente, on prévient qu'il va pas être compatible
                    final String projectVersion = projectElement.getAttributeValue2("talrenVersion");
                    // A file written by a newer version only triggers a warning; the project still
                    // opens.
                    if(Version.parse(projectVersion).isSuperior(Version.CURRENT_VERSION))
                    {
                        if(validationMode)
                            openingMessages.add(new OpeningMessage(Resource.getLabel("projet_interface_trop_recente", "%v", projectVersion),
                                    Resource.getLabel("avertissement_compatibilite"), JOptionPane.WARNING_MESSAGE));
                        else
                            JOptionPane.showMessageDialog(this, Resource.getLabel("projet_interface_trop_recente", "%v", projectVersion), Resource.getLabel("avertissement_compatibilite"), JOptionPane.WARNING_MESSAGE);
                    }
                }
                
                /*
                 * On signale les situations en calcul à la rupture dont le jeu de coefficients partiels possède
                 * un Gamma s3 différent de 1
                 */
                
                final List2<Situation> situationList = new SmartList();
                // Yield-design situations whose safety factor set has a Gamma s3 other than 1 are
                // collected. Gamma s3 is read from the reference container under a key built from
                // the set's index in the project, e.g. index 2 gives safetyFactorSet2GammaS3.
                final Map<Situation, Double> gammaS3Map = new HashMap<>();
                for(final Stage stage : project.getStages())
                    for(final Situation situation : stage.getSituations())
                        if(situation.getCalculationMethod().isYieldDesign() && situation.getSafetyFactorSet() != null)
                            try
                            {
                                // Sets absent from the file raise ReferenceNotFoundException,
                                // which skips that situation.
                                final int safetyFactorSetIndex = project.getSafetyFactorSets().indexOf2(situation.getSafetyFactorSet());
                                final double gammaS3 = (double)referenceContainer.getReference("safetyFactorSet" + safetyFactorSetIndex + "GammaS3");
                                if(gammaS3 != 1d)
                                {
                                    situationList.add(situation);
                                    gammaS3Map.put(situation, gammaS3);
                                }
                            }
                            catch(final ReferenceNotFoundException ignored)
                            {
                                // Valeur absente du fichier
                            }
                if(!gammaS3Map.isEmpty())
                {
                    // The warning lists one HTML item per flagged situation, with its name, its
                    // set name and the Gamma s3 value formatted by the shared three-decimal
                    // formatter.
                    final String message = Resource.getLabel2("gammas3_avertissement_ouverture").withString("%list")
                            .replacedBy(situationList.stream().map(situation -> "<li>" + Resource.getLabel("situation") + " \"" + situation.getName() + "\" " + Resource.getLabel("avec_jeu_coefs") + " \""
                                    + situation.getSafetyFactorSet().getName() + "\" : &Gamma;<sub>s3</sub> = " + GUIFactory.DECIMAL_FORMATTER_000.format(gammaS3Map.get(situation)) + "</li>")
                                    .collect(Collectors.joining()))
                            .compiled();
                    if(validationMode)
                        openingMessages.add(new OpeningMessage(message, Resource.getLabel("avertissement"), JOptionPane.WARNING_MESSAGE));
                    else
                        JOptionPane.showMessageDialog(this, message, Resource.getLabel("avertissement"), JOptionPane.WARNING_MESSAGE);
                }

                savedEdit = null;
                lastOpeningDate = new Date();
                // Same installation sequence as newProject: reset saved edit and opening date,
                // install the project, show the split panes, repolygonize, refresh geometry, then
                // run a full update with zoom.
                ProjectUtils.setProject(project);
                mainPanel.remove(mainSplitPane);
                mainPanel.remove(projectInvestigator);
                mainPanel.add(mainSplitPane, BorderLayout.CENTER);
                mainPanel.revalidate();
                mainPanel.repaint();
                new ProjectPolygonizer(project, PolygonizationMode.NORMAL).run(); // On le fait toujours pour les éléments polygonifiés
                project.refreshGeometry();
                
                // Results are loaded in the background only after all panels are refreshed.
                updateAll(UpdateType.ALL_WITH_ZOOM);
                
                // On charge les résultats en arrière-plan
                backgroundResultLoader.startForProject(project);
            }
            catch(final UnavailableResultContainerException e)
            {
                // The lock information, when present, carries the user and system names of the
                // holder of the project's result container.
                cursorManager.setWaitMode(false);
                if(validationMode)
                {
                    if(e.getLockInfo() != null)
                        openingMessages.add(new OpeningMessage(Resource.getLabel("fichier_ouvert_par", "%u", e.getLockInfo().getAttributeValue2("userName"),
                                "%s", e.getLockInfo().getAttributeValue2("systemName")) + " : " + projectFile.getAbsolutePath(),
                                Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE));
                    else
                        openingMessages.add(new OpeningMessage(Resource.getLabel("fichier_deja_ouvert") + " : " + projectFile.getAbsolutePath() + "\n\n"
                                + e.toString(), Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE));
                }
                else
                {
                    if(e.getLockInfo() != null)
                        JOptionPane.showMessageDialog(this, Resource.getLabel("fichier_ouvert_par", "%u", e.getLockInfo().getAttributeValue2("userName"),
                                "%s", e.getLockInfo().getAttributeValue2("systemName")) + " : " + projectFile.getAbsolutePath(),
                                Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE);
                    else
                        JOptionPane.showMessageDialog(this, Resource.getLabel("fichier_deja_ouvert") + " : " + projectFile.getAbsolutePath() + "\n\n"
                                + e.toString(), Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE);
                }
            }
            catch(final IOException e)
            {
                cursorManager.setWaitMode(false);
                if(validationMode)
                    openingMessages.add(new OpeningMessage(Resource.getLabel("fichier_existe_pas") + " : " + projectFile.getAbsolutePath() + "\n\n"
                            + e.toString(), Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE));
                else
                    JOptionPane.showMessageDialog(this, Resource.getLabel("fichier_existe_pas") + " : " + projectFile.getAbsolutePath() + "\n\n"
                            + e.toString(), Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE);
            }
            catch(final JDOMException e)
            {
                // In validation mode the parser message is left out; only the path is reported.
                cursorManager.setWaitMode(false);
                if(validationMode)
                    openingMessages.add(new OpeningMessage(Resource.getLabel("erreur_parsing_xml") + " : " + projectFile.getAbsolutePath(),
                            Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE));
                else
                    JOptionPane.showMessageDialog(this, Resource.getLabel("erreur_parsing_xml") + " : " + projectFile.getAbsolutePath() + "\n\n"
                            + e.toString(), Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE);
            }
            catch(final ReferenceNotFoundException e)
            {
                // When the exception knows the expected class, its simple name is added after the
                // reference name.
                cursorManager.setWaitMode(false);
                if(validationMode)
                {
                    if(e.referenceClassSpecified())
                        openingMessages.add(new OpeningMessage(Resource.getLabel("reference_non_trouvee") + " (\"" + e.getReferenceName() + "\"/" + e.getReferenceClass().getSimpleName() + ")",
                                Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE));
                    else
                        openingMessages.add(new OpeningMessage(Resource.getLabel("reference_non_trouvee") + " (\"" + e.getReferenceName() + "\")",
                                Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE));
                }
                else
                    if(e.referenceClassSpecified())
                        Common.getLogger().error(new MessagedThrowable(Resource.getLabel("reference_non_trouvee") + " (\"" + e.getReferenceName() + "\"/" + e.getReferenceClass().getSimpleName() + ")", e), this);
                    else
                        Common.getLogger().error(new MessagedThrowable(Resource.getLabel("reference_non_trouvee") + " (\"" + e.getReferenceName() + "\")", e), this);
            }
            catch(final Exception e)
            {
                // Any other failure. When the root element was already read, the message adds the
                // version stored in the file and the running version, as a hint for format
                // mismatches.
                cursorManager.setWaitMode(false);
                String suppl = "";
                if(projectElement != null)
                    suppl += " [fileVersion=" + projectElement.getAttributeValue2("talrenVersion") + "/talrenVersion=" + TALREN_VERSION + "]";
                if(validationMode)
                    openingMessages.add(new OpeningMessage(Resource.getLabel("erreur_interne_inconnue") + " : " + e.getClass().getSimpleName() + suppl,
                            Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE));
                else
                    Common.getLogger().error(new MessagedThrowable(Resource.getLabel("erreur_interne_inconnue") + suppl, e), this);
            }
            finally
            {
                // Closing a stream that was already closed is allowed by FileInputStream.
                try
                {
                    if(fileInputStream != null)
                        fileInputStream.close();
                }
                catch(final IOException ignored)
                {
                    // Tant pis
                }
            }
        }
        else if(projectFile.getName().toLowerCase(Locale.ROOT).endsWith(".prj"))
        {
            try
            {
                // Decoder branches share one shape: decode, add the decoded project's own file to
                // the recent list, pass on each decoder message, then install the project as for
                // XML files. None of them starts the background result loader.
                final PRJDecoder decoder = new PRJDecoder(projectFile);
                final Project decodedProject = decoder.getProject();
                Config.getConfig().addRecentProjectFile(decodedProject.getFile());
                // In interactive mode each decoder message is shown in its own dialog before the
                // project is installed.
                for(final OpeningMessage openingMessage : decoder.getOpeningMessages())
                {
                    if(validationMode)
                        openingMessages.add(openingMessage);
                    else
                        JOptionPane.showMessageDialog(this, openingMessage.getMessage(), openingMessage.getTitle(), openingMessage.getMessageType());
                }

                savedEdit = null;
                lastOpeningDate = new Date();
                ProjectUtils.setProject(decodedProject);
                mainPanel.remove(mainSplitPane);
                mainPanel.remove(projectInvestigator);
                mainPanel.add(mainSplitPane, BorderLayout.CENTER);
                mainPanel.revalidate();
                mainPanel.repaint();
                new ProjectPolygonizer(decodedProject, PolygonizationMode.NORMAL).run(); // On le fait toujours pour les éléments polygonifiés
                decodedProject.refreshGeometry();
                
                updateAll(UpdateType.ALL_WITH_ZOOM);
            }
            catch(final DecoderException e)
            {
                // DecoderException means the file could not be read in this format; its message is
                // shown with the path. Any other exception is reported as an unknown internal
                // error.
                cursorManager.setWaitMode(false);
                if(validationMode)
                    openingMessages.add(new OpeningMessage(Resource.getLabel("projet_illisible") + " : " + projectFile.getAbsolutePath() + "\n\n"
                            + e.getMessage(), Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE));
                else
                    JOptionPane.showMessageDialog(this, Resource.getLabel("projet_illisible") + " : " + projectFile.getAbsolutePath() + "\n\n"
                            + e.getMessage(), Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE);
            }
            catch(final Exception e)
            {
                cursorManager.setWaitMode(false);
                if(validationMode)
                    openingMessages.add(new OpeningMessage(Resource.getLabel("erreur_interne_inconnue") + " : " + e.getClass().getSimpleName(),
                            Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE));
                else
                    Common.getLogger().error(new MessagedThrowable(Resource.getLabel("erreur_interne_inconnue"), e), this);
            }
        }
        else if(projectFile.getName().toLowerCase(Locale.ROOT).endsWith(".plx"))
        {
            try
            {
                // Same shape as the .prj branch, with the PLX decoder.
                final PLXDecoder decoder = new PLXDecoder(projectFile);
                final Project decodedProject = decoder.getProject();
                Config.getConfig().addRecentProjectFile(decodedProject.getFile());
                for(final OpeningMessage openingMessage : decoder.getOpeningMessages())
                {
                    if(validationMode)
                        openingMessages.add(openingMessage);
                    else
                        JOptionPane.showMessageDialog(this, openingMessage.getMessage(), openingMessage.getTitle(), openingMessage.getMessageType());
                }

                savedEdit = null;
                lastOpeningDate = new Date();
                ProjectUtils.setProject(decodedProject);
                mainPanel.remove(mainSplitPane);
                mainPanel.remove(projectInvestigator);
                mainPanel.add(mainSplitPane, BorderLayout.CENTER);
                mainPanel.revalidate();
                mainPanel.repaint();
                new ProjectPolygonizer(decodedProject, PolygonizationMode.NORMAL).run(); // On le fait toujours pour les éléments polygonifiés
                decodedProject.refreshGeometry();
                
                updateAll(UpdateType.ALL_WITH_ZOOM);
            }
            catch(final DecoderException e)
            {
                cursorManager.setWaitMode(false);
                if(validationMode)
                    openingMessages.add(new OpeningMessage(Resource.getLabel("projet_illisible") + " : " + projectFile.getAbsolutePath() + "\n\n"
                            + e.getMessage(), Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE));
                else
                    JOptionPane.showMessageDialog(this, Resource.getLabel("projet_illisible") + " : " + projectFile.getAbsolutePath() + "\n\n"
                            + e.getMessage(), Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE);
            }
            catch(final Exception e)
            {
                cursorManager.setWaitMode(false);
                if(validationMode)
                    openingMessages.add(new OpeningMessage(Resource.getLabel("erreur_interne_inconnue") + " : " + e.getClass().getSimpleName(),
                            Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE));
                else
                    Common.getLogger().error(new MessagedThrowable(Resource.getLabel("erreur_interne_inconnue"), e), this);
            }
        }
        else if(projectFile.getName().toLowerCase(Locale.ROOT).endsWith(".p2d"))
        {
            // The .p2d test comes before .p2dx but cannot catch it, since a name ending in .p2dx
            // does not end in .p2d.
            try
            {
                final P2DDecoder decoder = new P2DDecoder(projectFile);
                final Project decodedProject = decoder.getProject();
                Config.getConfig().addRecentProjectFile(decodedProject.getFile());
                for(final OpeningMessage openingMessage : decoder.getOpeningMessages())
                {
                    if(validationMode)
                        openingMessages.add(openingMessage);
                    else
                        JOptionPane.showMessageDialog(this, openingMessage.getMessage(), openingMessage.getTitle(), openingMessage.getMessageType());
                }

                savedEdit = null;
                lastOpeningDate = new Date();
                ProjectUtils.setProject(decodedProject);
                mainPanel.remove(mainSplitPane);
                mainPanel.remove(projectInvestigator);
                mainPanel.add(mainSplitPane, BorderLayout.CENTER);
                mainPanel.revalidate();
                mainPanel.repaint();
                new ProjectPolygonizer(decodedProject, PolygonizationMode.NORMAL).run(); // On le fait toujours pour les éléments polygonifiés
                decodedProject.refreshGeometry();
                
                updateAll(UpdateType.ALL_WITH_ZOOM);
            }
            catch(final DecoderException e)
            {
                cursorManager.setWaitMode(false);
                if(validationMode)
                    openingMessages.add(new OpeningMessage(Resource.getLabel("projet_illisible") + " : " + projectFile.getAbsolutePath() + "\n\n"
                            + e.getMessage(), Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE));
                else
                    JOptionPane.showMessageDialog(this, Resource.getLabel("projet_illisible") + " : " + projectFile.getAbsolutePath() + "\n\n"
                            + e.getMessage(), Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE);
            }
            catch(final Exception e)
            {
                cursorManager.setWaitMode(false);
                if(validationMode)
                    openingMessages.add(new OpeningMessage(Resource.getLabel("erreur_interne_inconnue") + " : " + e.getClass().getSimpleName(),
                            Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE));
                else
                    Common.getLogger().error(new MessagedThrowable(Resource.getLabel("erreur_interne_inconnue"), e), this);
            }
        }
        else if(projectFile.getName().toLowerCase(Locale.ROOT).endsWith(".p2dx"))
        {
            try
            {
                // Same shape as the .prj branch, with the P2DX decoder.
                final P2DXDecoder decoder = new P2DXDecoder(projectFile);
                final Project decodedProject = decoder.getProject();
                Config.getConfig().addRecentProjectFile(decodedProject.getFile());
                for(final OpeningMessage openingMessage : decoder.getOpeningMessages())
                {
                    if(validationMode)
                        openingMessages.add(openingMessage);
                    else
                        JOptionPane.showMessageDialog(this, openingMessage.getMessage(), openingMessage.getTitle(), openingMessage.getMessageType());
                }

                savedEdit = null;
                lastOpeningDate = new Date();
                ProjectUtils.setProject(decodedProject);
                mainPanel.remove(mainSplitPane);
                mainPanel.remove(projectInvestigator);
                mainPanel.add(mainSplitPane, BorderLayout.CENTER);
                mainPanel.revalidate();
                mainPanel.repaint();
                new ProjectPolygonizer(decodedProject, PolygonizationMode.NORMAL).run(); // On le fait toujours pour les éléments polygonifiés
                decodedProject.refreshGeometry();
                
                updateAll(UpdateType.ALL_WITH_ZOOM);
            }
            catch(final DecoderException e)
            {
                cursorManager.setWaitMode(false);
                if(validationMode)
                    openingMessages.add(new OpeningMessage(Resource.getLabel("projet_illisible") + " : " + projectFile.getAbsolutePath() + "\n\n"
                            + e.getMessage(), Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE));
                else
                    JOptionPane.showMessageDialog(this, Resource.getLabel("projet_illisible") + " : " + projectFile.getAbsolutePath() + "\n\n"
                            + e.getMessage(), Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE);
            }
            catch(final Exception e)
            {
                cursorManager.setWaitMode(false);
                if(validationMode)
                    openingMessages.add(new OpeningMessage(Resource.getLabel("erreur_interne_inconnue") + " : " + e.getClass().getSimpleName(),
                            Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE));
                else
                    Common.getLogger().error(new MessagedThrowable(Resource.getLabel("erreur_interne_inconnue"), e), this);
            }
        }
        else if(projectFile.getName().toLowerCase(Locale.ROOT).endsWith(".tal"))
        {
            try
            {
                // Same shape as the .prj branch, with the TAL decoder.
                final TALDecoder decoder = new TALDecoder(projectFile);
                final Project decodedProject = decoder.getProject();
                Config.getConfig().addRecentProjectFile(decodedProject.getFile());
                for(final OpeningMessage openingMessage : decoder.getOpeningMessages())
                {
                    if(validationMode)
                        openingMessages.add(openingMessage);
                    else
                        JOptionPane.showMessageDialog(this, openingMessage.getMessage(), openingMessage.getTitle(), openingMessage.getMessageType());
                }

                savedEdit = null;
                lastOpeningDate = new Date();
                ProjectUtils.setProject(decodedProject);
                mainPanel.remove(mainSplitPane);
                mainPanel.remove(projectInvestigator);
                mainPanel.add(mainSplitPane, BorderLayout.CENTER);
                mainPanel.revalidate();
                mainPanel.repaint();
                new ProjectPolygonizer(decodedProject, PolygonizationMode.NORMAL).run(); // On le fait toujours pour les éléments polygonifiés
                decodedProject.refreshGeometry();
                
                updateAll(UpdateType.ALL_WITH_ZOOM);
            }
            catch(final DecoderException e)
            {
                cursorManager.setWaitMode(false);
                if(validationMode)
                    openingMessages.add(new OpeningMessage(Resource.getLabel("projet_illisible") + " : " + projectFile.getAbsolutePath() + "\n\n"
                            + e.getMessage(), Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE));
                else
                    JOptionPane.showMessageDialog(this, Resource.getLabel("projet_illisible") + " : " + projectFile.getAbsolutePath() + "\n\n"
                            + e.getMessage(), Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE);
            }
            catch(final Exception e)
            {
                cursorManager.setWaitMode(false);
                if(validationMode)
                    openingMessages.add(new OpeningMessage(Resource.getLabel("erreur_interne_inconnue") + " : " + e.getClass().getSimpleName(),
                            Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE));
                else
                    Common.getLogger().error(new MessagedThrowable(Resource.getLabel("erreur_interne_inconnue"), e), this);
            }
        }
        else if(projectFile.getName().toLowerCase(Locale.ROOT).endsWith(".dxf"))
        {
            try
            {
                // Same shape as the .prj branch, with the DXF decoder.
                final DXFDecoder decoder = new DXFDecoder(projectFile);
                final Project decodedProject = decoder.getProject();
                Config.getConfig().addRecentProjectFile(decodedProject.getFile());
                for(final OpeningMessage openingMessage : decoder.getOpeningMessages())
                {
                    if(validationMode)
                        openingMessages.add(openingMessage);
                    else
                        JOptionPane.showMessageDialog(this, openingMessage.getMessage(), openingMessage.getTitle(), openingMessage.getMessageType());
                }

                savedEdit = null;
                lastOpeningDate = new Date();
                ProjectUtils.setProject(decodedProject);
                mainPanel.remove(mainSplitPane);
                mainPanel.remove(projectInvestigator);
                mainPanel.add(mainSplitPane, BorderLayout.CENTER);
                mainPanel.revalidate();
                mainPanel.repaint();
                new ProjectPolygonizer(decodedProject, PolygonizationMode.NORMAL).run(); // On le fait toujours pour les éléments polygonifiés
                decodedProject.refreshGeometry();
                
                updateAll(UpdateType.ALL_WITH_ZOOM);
            }
            catch(final DecoderException e)
            {
                cursorManager.setWaitMode(false);
                if(validationMode)
                    openingMessages.add(new OpeningMessage(Resource.getLabel("projet_illisible") + " : " + projectFile.getAbsolutePath() + "\n\n"
                            + e.getMessage(), Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE));
                else
                    JOptionPane.showMessageDialog(this, Resource.getLabel("projet_illisible") + " : " + projectFile.getAbsolutePath() + "\n\n"
                            + e.getMessage(), Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE);
            }
            catch(final Exception e)
            {
                cursorManager.setWaitMode(false);
                if(validationMode)
                    openingMessages.add(new OpeningMessage(Resource.getLabel("erreur_interne_inconnue") + " : " + e.getClass().getSimpleName(),
                            Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE));
                else
                    Common.getLogger().error(new MessagedThrowable(Resource.getLabel("erreur_interne_inconnue"), e), this);
            }
        }
        else
        {
            // No recognised extension: nothing is loaded, so the project check below is skipped.
            cursorManager.setWaitMode(false);
            if(validationMode)
                openingMessages.add(new OpeningMessage(Resource.getLabel("format_inconnu") + " : " + projectFile.getAbsolutePath(),
                        Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE));
            else
                JOptionPane.showMessageDialog(this, Resource.getLabel("format_inconnu") + " : " + projectFile.getAbsolutePath(),
                        Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE);
        }
        
        // Si ok
        if(!ProjectUtils.getProject().isNull())
        {
            // On vérifie qu'on a la licence Mur si le projet possède un calcul de mur
            boolean ok = true;
            // Only projects with a wall calculation need this check; for any other project ok
            // stays true.
            if(ProjectUtils.getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION)
            {
                // Version complète : il faut pouvoir se connecter à la licence
                if(Launcher.getLastGoodVersionType() != null && Launcher.getLastGoodVersionType().isComplete())
                {
                    // For complete versions ok starts false and becomes true only once a licence
                    // login returns without LicenseException.
                    ok = false;
                    try
                    {
                        // On récupère l'identifiant de la clé de licence
                        long keyId = -1;
                        final LicenseKit licenseKit = LicenseInfoWizard.getLicenseKit();
                        if(licenseKit.getSelectedProduct() != null)
                            keyId = licenseKit.getSelectedProduct().getKeyId();
                        Common.getLogger().info("Key id for wall: " + keyId);
                      
                        // With a selected product its key id is used, e.g. key 5 gives login(5,
                        // 20); with no selected product, keyId stays -1 and the professional
                        // licence type is used.
                        if(keyId > -1)
                            DllLink.login(keyId, 20);
                        else
                            DllLink.login(DllLink.LicenseType.PROFESSIONAL_LICENSE_WITH_LDK, 20);

                        // On est ok vu qu'on est connecté
                        ok = true;
                    }
                    catch(final LicenseException ignored)
                    {
                        // Non ok
                    }
                }
                else if(Launcher.getLastGoodVersionType() == VersionType.LT || Launcher.getLastGoodVersionType() == null)
                    ok = false;
            }
            
            if(!ok)
            {
                if(validationMode)
                    openingMessages.add(new OpeningMessage(Resource.getLabel("pas_licence_mur_projet") + " : " + projectFile.getAbsolutePath(),
                            Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE));
                else
                    JOptionPane.showMessageDialog(this, Resource.getLabel("pas_licence_mur_projet") + " : " + projectFile.getAbsolutePath(),
                            Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE);
                try
                {
                    // A forced close skips the save prompt, so a licence refusal closes the
                    // project without asking.
                    closeProject(true);
                }
                catch(final VetoException ignored)
                {
                    // Pas de veto en fermeture forcée
                }
            }
            else
                // Sélection du noeud projet à l'ouverture
                stagingPanel.selectProjectNode();
        }

        // In interactive mode every message goes to a dialog, so this list is always empty when
        // validationMode is false.
        return openingMessages;
    }

    /**
     * Fermeture du projet courant.
     * <br><br> Les modifications en cours doivent être traitées auparavant.
     * @throws VetoException si l'utilisateur annule la fermeture ou si l'enregistrement échoue
     */
    public void closeProject() throws VetoException
    {
        // Not forced: a modified project that is not an example triggers the save prompt.
        closeProject(false);
    }

    /**
     * Fermeture du projet courant.
     * <br><br> Les modifications en cours doivent être traitées auparavant.
     * @param force si vrai, force la fermeture du projet sans rien demander à l'utilisateur.
     * @throws VetoException si l'utilisateur annule la fermeture ou si l'enregistrement échoue
     */
    public void closeProject(final boolean force) throws VetoException
    {
        // Only a forced close may run without a project.
        if(ProjectUtils.getProject().isNull() && !force)
            throw new IllegalStateException("No project to close");

        final Object[] options =
        {
            Resource.getLabel("enregistrer"),
            Resource.getLabel("ne_pas_enregistrer"),
            Resource.getLabel("annuler")
        };
        final int response;
        
        // Si c'est un projet d'exemple on n'enregistre jamais !
        if(!ProjectUtils.getProject().isExampleFile() && !force)
        {
            // Prompts only when the project is modified; an unmodified, example or forced project
            // goes straight to No.
            if(ProjectUtils.getProject().isModified())
                response = JOptionPane.showOptionDialog(this, Resource.getLabel("voulez_vous_enregistrer"),
                        Resource.getLabel("projet_modifie"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
            else
                response = JOptionPane.NO_OPTION;
        }
        else
            response = JOptionPane.NO_OPTION;

        // The three custom options map to indices 0, 1, 2: Save is YES_OPTION, Don't save is
        // NO_OPTION, Cancel is CANCEL_OPTION; closing the dialog gives CLOSED_OPTION and vetoes
        // like Cancel.
        if(response == JOptionPane.CANCEL_OPTION || response == JOptionPane.CLOSED_OPTION)
            throw new VetoException();
        else if(response == JOptionPane.YES_OPTION)
        {
            try
            {
                // Début de l'attente
                cursorManager.setWaitMode(true);
                
                // A failed write vetoes the close after an error dialog, so unsaved work stays
                // open.
                saveProject();
                cartouchePanel.addHistoryLine(Resource.getLabel("projet_enregistre", "%p", ProjectUtils.getProject().getFile().getName()));
            }
            catch(final IOException e)
            {
                cursorManager.setWaitMode(false);
                // Enregistrement pas possible
                JOptionPane.showMessageDialog(getMainFrame(), Resource.getLabel("fichier_impossible_ecrire") + " : " + ProjectUtils.getProject().getFile().getAbsolutePath() + "\n\n" + e.toString(),
                    Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE);
                
                throw new VetoException();
            }
        }

        // Teardown order: reset frame state, close the result container, delete temporary files,
        // stop background loading, then drop the project and release the licence.
        savedEdit = null;
        lastOpeningDate = new Date();
        printShotManager.clear();

        // On ferme le gestionnaire de résultat du projet
        try
        {
            if(ProjectUtils.getProject().resultContainerExists())
                ProjectUtils.getProject().getResultContainer().close();
        }
        catch(final IOException e)
        {
            Common.getLogger().warn("Cannot close the result container");
        }

        // On détruit les fichiers temporaires
        try
        {
            // If the temporary directory is missing, listFiles returns null and the resulting
            // exception is swallowed by the catch.
            for(final File file : new File(AbstractResultManager.TMP_DIRECTORY_PATH).listFiles())
                file.delete();
        }
        catch(final Exception ignored)
        {
            // Dossier temporaire absent ou inaccessible
        }
        
        // On arrête le chargement de résultats en tâche de fond s'il est en cours
        backgroundResultLoader.stop();

        ProjectUtils.setProject(null);
        // Releases any licence taken for a wall project; it runs on every close, whatever the
        // project type.
        DllLink.logout(20); // Libération de la licence
        mainPanel.remove(mainSplitPane);
        mainPanel.remove(projectInvestigator);
        // The view goes back to the investigator; updateAll then runs with the null project and
        // discards undo history.
        mainPanel.add(projectInvestigator, BorderLayout.CENTER);
        projectInvestigator.updateBullets();
        mainPanel.revalidate();
        mainPanel.repaint();
        updateAll(UpdateType.ALL_WITH_ZOOM);
        System.gc();
        // The wait cursor is cleared at the end of every completed close.
        cursorManager.setWaitMode(false);
    }
    
    /**
     * Restauration du projet courant à son état sauvegardé.
     * <br><br> Les modifications en cours doivent être traitées auparavant.
     * @throws VetoException si l'utilisateur annule la restauration
     */
    public void revertProject() throws VetoException
    {
        // Example projects are never reverted: the answer is forced to No, which vetoes.
        if(ProjectUtils.getProject().isNull())
            throw new IllegalStateException("No project to revert");

        final Object[] options =
        {
            Resource.getLabel("restaurer"),
            Resource.getLabel("annuler")
        };
        
        final int response;
        
        // Si c'est un projet d'exemple on ne restaure jamais !
        if(ProjectUtils.getProject().isExampleFile())
            response = JOptionPane.NO_OPTION;
        else
            response = JOptionPane.showOptionDialog(this, Resource.getLabel("restaurer_question"),
                    Resource.getLabel("restaurer_projet_2"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);

        // Only the Restore choice continues; Cancel or closing the dialog vetoes.
        if(response != JOptionPane.YES_OPTION)
            throw new VetoException();
        
        // Début de l'attente
        cursorManager.setWaitMode(true);
        
        // On récupère le fichier en cours d'utilisation
        final File projectFile = ProjectUtils.getProject().getFile();

        // On ferme le gestionnaire de résultat du projet
        try
        {
            // The result container is closed before the project is dropped, so the reopened
            // project can take it again.
            if(ProjectUtils.getProject().resultContainerExists())
                ProjectUtils.getProject().getResultContainer().close();
        }
        catch(final IOException ignored)
        {
            // Non ok
        }

        // The project is fully unloaded and the investigator shown before the file is read again,
        // the same as a close without its save prompt.
        ProjectUtils.setProject(null);
        mainPanel.remove(mainSplitPane);
        mainPanel.remove(projectInvestigator);
        mainPanel.add(projectInvestigator, BorderLayout.CENTER);
        projectInvestigator.updateBullets();
        mainPanel.revalidate();
        mainPanel.repaint();
        updateAll(UpdateType.ALL_WITH_ZOOM);
        System.gc();
        
        final ReferenceContainer referenceContainer = new DefaultReferenceContainer();
        // The same file is reread through the XML path; the version and Gamma s3 checks and the
        // licence check of openProject are not run here.
        referenceContainer.addReference("file", projectFile);
        FileInputStream fileInputStream = null;
        try
        {
            fileInputStream = new FileInputStream(projectFile);
            final Project project = (Project)XMLUtils.importFromXML(StandardProject.class, XMLUtils.convertXMLTree(createProjectBuilder().build(fileInputStream).getRootElement()), referenceContainer);
            fileInputStream.close();
            
            savedEdit = null;
            // lastOpeningDate is not reset on revert; only savedEdit is.
            ProjectUtils.setProject(project);
            mainPanel.remove(mainSplitPane);
            mainPanel.remove(projectInvestigator);
            mainPanel.add(mainSplitPane, BorderLayout.CENTER);
            mainPanel.revalidate();
            mainPanel.repaint();
            new ProjectPolygonizer(project, PolygonizationMode.NORMAL).run(); // On le fait toujours pour les éléments polygonifiés
            project.refreshGeometry();
            
            updateAll(UpdateType.ALL_WITH_ZOOM);
        }
        catch(final UnavailableResultContainerException e)
        {
            cursorManager.setWaitMode(false);
            if(e.getLockInfo() != null)
                JOptionPane.showMessageDialog(this, Resource.getLabel("fichier_ouvert_par", "%u", e.getLockInfo().getAttributeValue2("userName"),
                        "%s", e.getLockInfo().getAttributeValue2("systemName")) + " : " + projectFile.getAbsolutePath(),
                        Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE);
            else
                JOptionPane.showMessageDialog(this, Resource.getLabel("fichier_deja_ouvert") + " : " + projectFile.getAbsolutePath() + "\n\n"
                        + e.toString(), Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE);
        }
        catch(final IOException e)
        {
            cursorManager.setWaitMode(false);
            JOptionPane.showMessageDialog(this, Resource.getLabel("fichier_existe_pas") + " : " + projectFile.getAbsolutePath() + "\n\n"
                    + e.toString(), Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE);
        }
        catch(final JDOMException e)
        {
            cursorManager.setWaitMode(false);
            Common.getLogger().error(new MessagedThrowable(Resource.getLabel("erreur_parsing_xml") + " : " + projectFile.getAbsolutePath(), e), MainFrame.this);
        }
        catch(final ReferenceNotFoundException e)
        {
            cursorManager.setWaitMode(false);
            if(e.referenceClassSpecified())
                Common.getLogger().error(new MessagedThrowable(Resource.getLabel("reference_non_trouvee") + " (\"" + e.getReferenceName() + "\"/" + e.getReferenceClass().getSimpleName() + ")", e), MainFrame.this);
            else
                Common.getLogger().error(new MessagedThrowable(Resource.getLabel("reference_non_trouvee") + " (\"" + e.getReferenceName() + "\")", e), MainFrame.this);
        }
        catch(final Exception e)
        {
            cursorManager.setWaitMode(false);
            Common.getLogger().error(new MessagedThrowable(Resource.getLabel("erreur_interne_inconnue"), e), MainFrame.this);
        }
        finally
        {
            try
            {
                if(fileInputStream != null)
                    fileInputStream.close();
            }
            catch(final IOException ignored)
            {
                // Tant pis
            }
        }
        
        // Sélection du noeud projet à l'ouverture
        if(!ProjectUtils.getProject().isNull()) // En cas d'erreur on n'essaie pas
            stagingPanel.selectProjectNode();
    }

    /**
     * Enregistrement du projet courant, crée le fichier s'il n'existe pas. Si le projet n'a pas de fichier associé,
     * un "enregistrer sous" est proposé.
     * 
     * @throws IOException si le fichier ne peut pas être écrit.
     * @throws VetoException si l'utilisateur annule l'"enregistrer sous".
     */
    public void saveProject() throws VetoException, IOException
    {
        if(ProjectUtils.getProject().isNull())
            throw new IllegalStateException("No project to save");

        final File projectFile = ProjectUtils.getProject().getFile();
        // A project without a file is sent to saveProjectAs, which in turn calls back here once a
        // file is set.
        if(projectFile == null) // Nécessairement non null dans l'appel de cette méthode en principe mais bon...
        {
            // Mieux vaut forcer un "enregistrer sous"
            saveProjectAs();
            return;
        }

        // Si le fichier associé n'existe pas, on le crée
        if(!projectFile.exists())
            projectFile.createNewFile();
        
        // On ajoute dans l'historique du projet l'action d'enregistrement
        final DuplicateMap<String, Object> eventAttributes = new DuplicateMap();
        // Each save appends a history event with its type, the running version and suffix, the
        // local date and time, and the operating-system user name.
        eventAttributes.put("type", "save");
        eventAttributes.put("talrenVersion", TALREN_VERSION + getSuppl());
        eventAttributes.put("date", DateFormat.getDateTimeInstance().format(new Date()));
        eventAttributes.put("user", System.getProperties().getProperty("user.name"));
        ProjectUtils.getProject().addHistoryEvent(eventAttributes);
        
        // On enregistre le fichier
        final FileOutputStream fileOutputStream = new FileOutputStream(projectFile);
        try
        {
            // The whole project is exported under a project root and written with four-space
            // indentation, replacing the file's content.
            new XMLOutputter(Format.getPrettyFormat().setIndent("    ")).output(Root.plant(ProjectUtils.getProject().exportToXML("project")), fileOutputStream);
        }
        finally
        {
            // The stream is always closed, and a close error is ignored; a write error still
            // reaches the caller as IOException.
            try
            {
                fileOutputStream.close();
            }
            catch(final IOException ignored)
            {
                // Tant pis, on passe
            }
        }
        
        // The modified flag is cleared and the current undo edit recorded, so savedEdit matches
        // the state just written.
        ProjectUtils.getProject().resetModified();
        savedEdit = undoManager.getLastDoneEdit();
        updateAll();
    }

    /**
     * Enregistrement sous d'un projet. Permet d'enregistrer le projet pour la première fois.
     * 
     * @throws VetoException si l'utilisateur ferme la boîte de dialogue ou si le fichier ne peut pas être utilisé ou écrit.
     */
    public void saveProjectAs() throws VetoException
    {
        if(ProjectUtils.getProject().isNull())
            throw new IllegalStateException("No project to save as");

        // showSaveDialog already adds the extension and handles overwrite, so a non-null result is
        // final.
        final File projectFile = showSaveDialog(Resource.getLabel("enregistrer_projet_sous"));
        if(projectFile == null)
            throw new VetoException();
        
        cursorManager.setWaitMode(true);
        
        // On indique le fichier associé dans le projet
        try
        {
            // setFile can fail with IOException, reported here as a file already open elsewhere.
            ProjectUtils.getProject().setFile(projectFile);
        }
        catch(final IOException e)
        {
            cursorManager.setWaitMode(false);
            JOptionPane.showMessageDialog(this, Resource.getLabel("fichier_deja_ouvert") + " : " + projectFile.getAbsolutePath() + "\n\n" + e.toString(),
                    Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE);
            
            throw new VetoException();
        }
        
        // On indique que le projet n'est plus un exemple
        ProjectUtils.getProject().resetExampleFile();

        // On supprime les fichiers de résultats du projet, puisqu'il a été "sauvegardé sous" un autre nom
        try
        {
            // Result files tied to situations are deleted, since they belong to the old file; any
            // failure is logged and saving goes on.
            for(final Stage stage : ProjectUtils.getProject().getStages())
                for(final Situation situation : stage.getSituations())
                    situation.removeResultFiles();
        }
        catch(final Exception e)
        {
            // Tant pis, ils resteront dans le dossier
            Common.getLogger().warn("Error when deleting the result files (" + e.toString() + ")");
        }
        
        // On enregistre le projet
        try
        {
            saveProject();
            cartouchePanel.addHistoryLine(Resource.getLabel("projet_enregistre", "%p", ProjectUtils.getProject().getFile().getName()));
        }
        catch(final IOException e)
        {
            cursorManager.setWaitMode(false);
            // Enregistrement pas possible
            JOptionPane.showMessageDialog(getMainFrame(), Resource.getLabel("fichier_impossible_ecrire") + " : " + ProjectUtils.getProject().getFile().getAbsolutePath() + "\n\n" + e.toString(),
                Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE);
            
            throw new VetoException();
        }
        
        updateAll();
        // Unlike saveProject, this method clears the wait cursor itself.
        cursorManager.setWaitMode(false);
    }

    /**
     * Boîte de dialogue pour sélectionner un fichier à ouvrir.
     * 
     * @param dialogTitle le titre du dialogue
     * 
     * @return une référence vers le fichier sélectionné, <code>null</code> si l'utilisateur a annulé la sélection.
     */
    public File showOpenDialog(final String dialogTitle)
    {
        // Génération de la liste des filtres
        final TalrenFileFilter[] fileFilters =
        {
            TalrenFileFilter.TALREN_V6_FILE_FILTER,
            TalrenFileFilter.TALREN_V5_FILE_FILTER,
            TalrenFileFilter.TALREN_4_FILE_FILTER,
            TalrenFileFilter.TALREN_97_FILE_FILTER,
            TalrenFileFilter.PLAXIS_AE_FILE_FILTER,
            TalrenFileFilter.PLAXIS_2010_FILE_FILTER,
            TalrenFileFilter.PLAXIS_8_FILE_FILTER,
            TalrenFileFilter.AUTOCAD_DXF_FILE_FILTER,
            TalrenFileFilter.ALL_TYPES_FILE_FILTER
        };
        
        // Affichage du file chooser
        final String lastDirectoryUsedName = Config.getConfig().getLastDirectoryUsed();
        // With no remembered directory the chooser receives null.
        final File lastDirectoryUsed = lastDirectoryUsedName == null ? null : new File(lastDirectoryUsedName);
        // The all-types filter is selected first, so each supported format is listed from the
        // start.
        final File choosenFile = new FileChooser(this, dialogTitle, FileChooserType.OPEN_DIALOG, lastDirectoryUsed,
                fileFilters, TalrenFileFilter.ALL_TYPES_FILE_FILTER, new TalrenProjectVisualizer()).getSelectedFile();
        
        if(choosenFile != null)
        {
            final String choosenFileName = choosenFile.getAbsolutePath();
            
            // On enregistre le chemin du répertoire courant
            try
            {
                // The remembered directory is the path up to the last separator; a path without
                // one makes substring throw, which is ignored.
                Config.getConfig().setLastDirectoryUsed(choosenFileName.substring(0, choosenFileName.lastIndexOf(File.separator)));
            }
            catch(final Exception ignored)
            {
                // Petit problème de chemin ?
            }
            
            return choosenFile;
        }
        
        // On retourne null car l'utilisateur a annulé la sélection
        return null;
    }

    /**
     * Boîte de dialogue pour sélectionner un fichier exemple à ouvrir.
     * 
     * @param dialogTitle le titre du dialogue
     * 
     * @return une référence vers le fichier sélectionné, <code>null</code> si l'utilisateur a annulé la sélection.
     */
    public File showOpenExampleDialog(final String dialogTitle)
    {
        // Génération de la liste des filtres
        final TalrenFileFilter[] fileFilters =
        {
            TalrenFileFilter.TALREN_V6_FILE_FILTER
        };
        
        // Affichage du file chooser
        final File choosenFile = new FileChooser(this, dialogTitle, FileChooserType.OPEN_DIALOG,
                new File(Config.getConfig().getLanguage() == Language.FRENCH ? "Exemples" + File.separator + "FR" : "Exemples" + File.separator + "EN"),
                fileFilters, TalrenFileFilter.ALL_TYPES_FILE_FILTER, new TalrenProjectVisualizer()).getSelectedFile();
        
        // Does not update the last used directory, unlike showOpenDialog.
        return choosenFile;
    }
    
    /**
     * Boîte de dialogue pour sélectionner un fichier où enregistrer. Le fichier est directement ajouté à la liste des derniers projets ouverts.
     * 
     * @param dialogTitle le titre du dialogue
     * 
     * @return une référence absolue vers le fichier sélectionné, <code>null</code> si l'utilisateur a annulé la sélection
     */
    public File showSaveDialog(final String dialogTitle)
    {
        // Affichage du file chooser
        final String lastDirectoryUsedName = Config.getConfig().getLastDirectoryUsed();
        final File lastDirectoryUsed = lastDirectoryUsedName == null ? null : new File(lastDirectoryUsedName);
        
        // Loops until the user cancels or picks a name that is new or confirmed for overwrite.
        String choosenFileName = null;
        boolean ok = false;
        
        // Boucle tant que l'utilisateur ne clique sur cancel ou ne sélectionne un fichier valide
        while(!ok)
        {
            final File choosenFile = new FileChooser(this, dialogTitle, FileChooserType.SAVE_DIALOG, lastDirectoryUsed,
                new TalrenFileFilter[]{TalrenFileFilter.TALREN_V6_FILE_FILTER}, TalrenFileFilter.TALREN_V6_FILE_FILTER).getSelectedFile();
            
            if(choosenFile != null)
            {
                choosenFileName = choosenFile.getAbsolutePath();
                
                // On enregistre le chemin du répertoire courant
                try
                {
                    Config.getConfig().setLastDirectoryUsed(choosenFileName.substring(0, choosenFileName.lastIndexOf(File.separator)));
                }
                catch(final Exception ignored)
                {
                    // Petit problème de chemin ?
                }
                
                // On ajoute l'extension si elle n'a pas été précisée
                if(!choosenFileName.toLowerCase(Locale.ROOT).endsWith(TALREN_PROJECT_EXTENSION.toLowerCase()))
                    choosenFileName += TALREN_PROJECT_EXTENSION;
                
                // On vérifie s'il doit y avoir écrasement
                if(new File(choosenFileName).exists())
                {
                    final int overwrite = JOptionPane.showConfirmDialog(this,
                            Resource.getLabel("fichier_existe_deja_voulez_vous_ecraser"),
                            Resource.getLabel("enregistrer_sous"), JOptionPane.YES_NO_OPTION);
                    // Declining overwrite sets ok to false, so the chooser opens again.
                    ok = overwrite == JOptionPane.YES_OPTION;
                    
                    if(ok)
                    {
                        // Suppression des fichiers de résultats
                        String associatedDirectoryString = choosenFileName.substring(0, choosenFileName.lastIndexOf(File.separator));
                        // The result folder sits next to the file and is named after the
                        // upper-cased base name: for C:\work\dam.t6p it is C:\work\DAM. Its files
                        // are deleted; listFiles gives null when it does not exist.
                        associatedDirectoryString += File.separator + choosenFileName.substring(choosenFileName.lastIndexOf(File.separator) + 1, choosenFileName.lastIndexOf(".")).toUpperCase();
                        final File associatedDirectory = new File(associatedDirectoryString);

                        final File[] resultFiles = associatedDirectory.listFiles();
                        if(resultFiles != null)
                            for(final File resultFile : resultFiles)
                                resultFile.delete();
                    }
                }
                else
                    ok = true;

                // Runs after every pick that is not a cancel, including one whose overwrite was
                // declined.
                Config.getConfig().addRecentProjectFile(new File(choosenFileName));
                updateAll();
            }
            else
            {
                ok = true;
                choosenFileName = null;
            }
        }

        // Returns a File for the final name, or null after a cancel.
        return choosenFileName == null ? null : new File(choosenFileName);
    }

    /**
     * Ouverture des fichiers déposés sur la fenêtre principale par le système.
     * 
     * @param files les fichiers déposés.
     */
    public void dropFiles(final List2<File> files)
    {
        // S'il ne s'agit que d'un fichier
        if(files.size() == 1)
        {
            // Only a single dropped file is handled; a drop of several files does nothing.
            try
            {
                // On ferme le projet en cours si nécessaire
                if(!ProjectUtils.getProject().isNull())
                {
                    final File file = ProjectUtils.getProject().getFile();
                    final String project;
                    if(file != null)
                        project = file.getName();
                    else
                        project = Resource.getLabel("nouveau_projet");
        
                    // A cancelled save prompt throws VetoException, which skips the open and keeps
                    // the current project.
                    closeProject();
                    cartouchePanel.addHistoryLine(Resource.getLabel("projet_ferme", "%p", project));
                }
        
                // On ouvre le fichier
                File file = files.getFirst();

                // On tente de résoudre le raccourci vers le fichier cible
                if(file.isFile() && file.getAbsolutePath().toLowerCase(Locale.ROOT).endsWith(".lnk"))
                {
                    // A dropped shortcut is replaced by its target when FileChooser can resolve
                    // it; otherwise the shortcut itself is passed to openProject.
                    final File newFile = FileChooser.getLinkedFile(file);
                    if(newFile != null)
                        file = newFile;
                }

                openProject(file);
                // The open-history line is written only if a project ended up loaded.
                if(!ProjectUtils.getProject().isNull())
                    cartouchePanel.addHistoryLine(Resource.getLabel("projet_ouvert", "%p", ProjectUtils.getProject().getFile() == null
                            ? Resource.getLabel("nouveau_projet") : ProjectUtils.getProject().getFile().getName()));
            }
            catch(final VetoException e)
            {
                // Fermeture annulée : on n'ouvre rien
            }
        }
    }

    /**
     * Installed on the frame so files dropped anywhere on the window go to dropFiles.
     */
    private class TalrenProjectDropTarget extends DropTarget
    {
        /**
         * {@inheritDoc}
         */
        @Override
        public synchronized void drop(final DropTargetDropEvent evt)
        {
            try
            {
                // Accepts the drop as a copy before reading the file list; any failure, such as
                // another data flavor, is silently ignored.
                evt.acceptDrop(DnDConstants.ACTION_COPY);

                dropFiles(new SmartList((List<?>)evt.getTransferable().getTransferData(DataFlavor.javaFileListFlavor)));
            }
            catch(final Exception ignored)
            {
                // On ne fait rien
            }
        }
    }

    public class FocusHelper
    {
        /**
         * Set when the frame loses focus and cleared when it regains it or when
         * resetWindowLostFocus is called.
         */
        private boolean windowLostFocus = false;
        
        private FocusHelper()
        {
            // Registered on the enclosing frame at construction, so the helper must be built after
            // the frame's window machinery exists.
            addWindowFocusListener(new WindowFocusListener()
            {
                @Override
                public void windowGainedFocus(final WindowEvent e)
                {
                    windowLostFocus = false;
                }

                @Override
                public void windowLostFocus(final WindowEvent e)
                {
                    windowLostFocus = true;
                }
            });
        }
        
        public boolean isWindowLostFocus()
        {
            return windowLostFocus;
        }
        
        public void resetWindowLostFocus()
        {
            windowLostFocus = false;
        }
    };
    
    
    /**
     * Gestionnaire de curseurs.
     */
    public class CursorManager extends LoggedThread
    {
        /**
         * Frame number of the wait animation, from 1 to 21; reset to 0 each time wait mode is
         * switched on.
         */
        private int count;
        private boolean waitMode;
        /**
         * Cursor the drawing panel should show outside wait mode, kept so it can be restored
         * afterwards.
         */
        private Cursor paintPanelCursor;
        public CursorManager()
        {
            super((Window)null, "cursorManager");
            // Runs at maximum thread priority and starts itself at the end of its constructor.
            setPriority(MAX_PRIORITY);
            count = 0;
            waitMode = false;
            paintPanelCursor = getGraphicalPanel().getPaintPanel().getCursor();
            start();
        }
        
        /**
         * Définit le type de curseur utilisé par le panneau dessin quand il n'y a pas de sablier.
         * 
         * @param paintPanelCursor le curseur voulu ou <code>null</code> s'il faut le remettre par défaut.
         */
        public void setPaintPanelCursor(final Cursor paintPanelCursor)
        {
            this.paintPanelCursor = paintPanelCursor;
            // In wait mode the panel cursor is cleared to null so it inherits the frame's
            // hourglass; the stored cursor is applied when wait mode ends.
            if(waitMode)
                getGraphicalPanel().getPaintPanel().setCursor(null);
            else
                getGraphicalPanel().getPaintPanel().setCursor(paintPanelCursor);
        }
        
        /**
         * Définit le curseur sablier.
         * 
         * @param waitMode <code>true</code> si le sablier est voulu.
         */
        public void setWaitMode(final boolean waitMode)
        {
            this.waitMode = waitMode;
            if(waitMode)
            {
                // Switching on only clears the panel cursor and restarts the animation count; the
                // animated frame cursor itself is set by run2 on the next tick.
                getGraphicalPanel().getPaintPanel().setCursor(null);
                count = 0;
            }
            else
            {
                // Switching off clears the frame cursor and restores the remembered panel cursor.
                setCursor(null);
                getGraphicalPanel().getPaintPanel().setCursor(paintPanelCursor);
            }
        }
        
        @Override
        public void run2()
        {
            try
            {
                for(;;)
                {
                    // Ticks every 125 ms. In wait mode each tick advances to the next of 21
                    // frames, so one full cycle lasts 21 x 125 = 2625 ms.
                    sleep(125);
                    if(waitMode)
                    {
                        count++;
                        // Wrap-around: after frame 21 the count becomes 22, which is reset to 1.
                        if(count > 21)
                            count = 1;
                        try
                        {
                            // Reads the static image-name field WAIT<count>_CURSOR of the Image
                            // class by reflection, e.g. WAIT7_CURSOR, and builds a custom cursor
                            // with the standard hot spot. Any failure is only logged.
                            MainFrame.this.setCursor(Toolkit.getDefaultToolkit().createCustomCursor(Image.getImage((String)Image.class.getField("WAIT" + count + "_CURSOR").get(null)),
                                    MainFrame.STANDARD_HOT_SPOT_POINT, null));
                        }
                        catch(final Throwable t)
                        {
                            Common.getLogger().info("setCursor => " + t.toString());
                        }
                    }
                    else
                    {
                        // Outside wait mode a frame cursor other than the default is treated as
                        // left over: it is reset and the panel cursor restored. This repeats every
                        // tick until the cursor is the default.
                        if(MainFrame.this.getCursor() != Cursor.getDefaultCursor())
                        {
                            Common.getLogger().info("Correction curseur foireux " + MainFrame.this.getCursor().toString());
                            MainFrame.this.setCursor(null);
                            try
                            {
                                getGraphicalPanel().getPaintPanel().setCursor(paintPanelCursor);
                            }
                            catch(@SuppressWarnings("unused") final Exception ignored)
                            {
                                
                            }
                        }
                    }
                }
            }
            catch(@SuppressWarnings("unused")final InterruptedException ignored)
            {
                // Arrêt du gestionnaire de curseurs
            }
        }
    }
}
