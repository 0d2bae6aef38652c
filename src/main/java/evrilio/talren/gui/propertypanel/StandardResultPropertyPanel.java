/*
 * Shows the results of one situation in a property panel, with radio buttons that swap the content
 * below them between a summary table, a display configuration, and detailed tables per failure
 * surface, per reinforcement and per slice. Each switch replaces the component at index 0 of the
 * main panel and retitles the surrounding back-button panel, whose back action clears the selected
 * failure surface and redraws the graphics. The constructor also installs one shared keyboard
 * dispatcher so that Tab from the File menu jumps to the first radio button. update refreshes the
 * summary or display content, and isCorrect reports whether the situation still belongs to the
 * open project.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;

import evrilio.common.GUIFactory;
import evrilio.common.MeshLayout;
import evrilio.common.Resource;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.UpdateType;

/**
 * The property panel for the {@link Situation}, displaying its results.
 *
 */
public class StandardResultPropertyPanel extends AbstractPropertyPanel {

    private final JRadioButton summaryRadioBtn;
    private final JRadioButton displayRadioBtn;
    private final JRadioButton surfaceRadioBtn;
    private final JRadioButton reinforcementRadioBtn;
    private final JRadioButton sliceRadioBtn;

    private final JPanel buttons_panel;
    private final BackButtonAndTitlePanel englobingPanel;
    
    private final Situation situation;
    /**
     * Passed to the surface panel and used for the tooltips of the detailed-table titles.
     */
    private final DisplayResultTableType displayTableType;
    /**
     * Holds the current content at index 0 and the radio button bar at index 1; every switch
     * relies on that order.
     */
    private final JPanel mainPanel;

    /** The Tab key dispatcher registered by the most recently built panel. */
    private static KeyEventDispatcher tabKeyDispatcher;

    public StandardResultPropertyPanel(final DisplayResultTableType displayTableType, final Situation situation) {
        this.situation = situation;
        this.displayTableType = displayTableType;
        englobingPanel = new BackButtonAndTitlePanel();
        englobingPanel.setTitle(GUIFactory.createLabel("resultat_resume", (String) null));
        // Back leads to a fresh property panel for the same situation.
        englobingPanel.setPropertyPanelForBackButton(new SituationPropertyPanel(situation));
        englobingPanel.addBackButtonActionListener(
                new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // deselect the failure surface before going back
                        StandardResultPropertyPanel.this.situation.getStabilityResultManager().setSelectedFailureSurface(null);
                        // Only graphics are refreshed, so the drawing drops the failure surface
                        // selection that was just cleared.
                        MainFrame.getMainFrame().updateAll(UpdateType.JUST_GRAPHICS);
                    }
                });
        
        mainPanel = new JPanel(new BorderLayout(0, 10));
        final JPanel topPanel = new JPanel(new BorderLayout());

        buttons_panel = new JPanel(new MeshLayout(3, 2));
        topPanel.add(new JSeparator(JSeparator.HORIZONTAL), BorderLayout.NORTH);
        topPanel.add(new JSeparator(JSeparator.HORIZONTAL), BorderLayout.SOUTH);
        topPanel.add(buttons_panel, BorderLayout.CENTER);

        // radio buttons
        final ButtonGroup buttonGroup = new ButtonGroup();
        // Only the summary button gets the extra true argument, matching the summary table that is
        // shown first.
        summaryRadioBtn = GUIFactory.createRadioButton(this, buttonGroup, "resultat_recapitulatif", "resultat_recapitulatif_tip", null, true);
        displayRadioBtn = GUIFactory.createRadioButton(this, buttonGroup, "affichage", "affichage_configuration", null);
        surfaceRadioBtn = GUIFactory.createRadioButton(this, buttonGroup, "resultat_par_surface", "resultat_par_surface_tip", null);
        reinforcementRadioBtn = GUIFactory.createRadioButton(this, buttonGroup, "resultat_par_renforcement", "resultat_par_renforcement_tip", null);
        sliceRadioBtn = GUIFactory.createRadioButton(this, buttonGroup, "resultat_par_tranche", "resultat_par_tranche_tip", null);
        
        // Slice results are not offered for situations computed with the yield design method, so
        // that button is disabled.
        sliceRadioBtn.setEnabled(situation.getCalculationMethod() != CalculationMethod.YIELD_DESIGN);
        
        buttons_panel.add(summaryRadioBtn, new MeshLayout.MeshZone(0, 0, 1, 1));
        buttons_panel.add(displayRadioBtn, new MeshLayout.MeshZone(1, 0, 2, 1));
        buttons_panel.add(surfaceRadioBtn, new MeshLayout.MeshZone(0, 1, 1, 1));
        buttons_panel.add(reinforcementRadioBtn, new MeshLayout.MeshZone(1, 1, 1, 1));
        buttons_panel.add(sliceRadioBtn, new MeshLayout.MeshZone(2, 1, 1, 1));
        
        // 1. result summary table
        final Level1ResultSummaryPanel resultSummaryPanel = new Level1ResultSummaryPanel(situation);
        // Added before the top panel so that it lands at index 0, where the listeners expect the
        // content.
        mainPanel.add(resultSummaryPanel, BorderLayout.CENTER);
        mainPanel.add(topPanel, BorderLayout.NORTH);
        englobingPanel.add(mainPanel, BorderLayout.CENTER);


        setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createLineBorder(Color.GRAY),
                Resource.getLabel("propriete_situation")));
        add(englobingPanel);

        // action listeners
        summaryRadioBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // replacing first panel & setting title
                mainPanel.remove(0);
                // Re-adding at index 0 without a constraint lets BorderLayout put it in the center
                // slot freed by remove(0); the summary is rebuilt each time, so it reflects
                // current results.
                mainPanel.add(new Level1ResultSummaryPanel(situation), 0);
                englobingPanel.setTitle(GUIFactory.createLabel("resultat_resume", (String) null));
                // Without revalidate the swapped component would not be laid out and the old
                // layout would stay on screen.
                mainPanel.revalidate();
            }
        });

        displayRadioBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // replacing first panel & setting title
                mainPanel.remove(0);
                mainPanel.add(new ResultDisplayPanel(situation), 0);
                englobingPanel.setTitle(GUIFactory.createLabel("affichage_titre", (String) null));
                mainPanel.revalidate();
            }
        });

        surfaceRadioBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // replacing first panel & setting title
                mainPanel.remove(0);
                // No surface is preselected here, unlike setSelectedFailureSurface.
                mainPanel.add(new SurfaceResultPanel(displayTableType, situation), 0);
                englobingPanel.setTitle(GUIFactory.createLabel("resultat_detaille_par_surface", SurfaceResultPanel.getTitleTooltip(displayTableType)));
                mainPanel.revalidate();
            }
        });

        reinforcementRadioBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // replacing first panel & setting title
                mainPanel.remove(0);
                mainPanel.add(new ReinforcementResultPanel(situation), 0);
                englobingPanel.setTitle(GUIFactory.createLabel("resultat_detaille_par_renforcement", ReinforcementResultPanel.getTitleTooltip(displayTableType)));
                mainPanel.revalidate();
            }
        });

        sliceRadioBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // replacing first panel & setting title
                mainPanel.remove(0);
                mainPanel.add(new SliceResultPanel(situation), 0);
                englobingPanel.setTitle(GUIFactory.createLabel("resultat_detaille_par_tranche", SliceResultPanel.getTitleTooltip(displayTableType)));
                mainPanel.revalidate();
            }
        });

        // A single dispatcher is shared by all instances; removing the previous one stops an older
        // panel from grabbing Tab for buttons no longer shown.
        if (tabKeyDispatcher != null) {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(tabKeyDispatcher);
        }
        tabKeyDispatcher = new KeyEventDispatcher() {

            @Override
            public boolean dispatchKeyEvent(final KeyEvent e) {
                // The project is compared by identity; on mismatch the dispatcher unregisters
                // itself, clears the shared field and lets the event pass untouched.
                if (project != ProjectUtils.getProject()) { // Current project is closed (or another has been reopened meanwhile).
                    KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(this);                    
                    tabKeyDispatcher = null;
                    return false;
                }
                
                // Any key with Shift held, such as Shift+Tab, is never intercepted, so backward
                // traversal works as usual.
                if (e.isShiftDown()) {
                    return false;
                }

                // Acts only on the release of Tab while the File menu owns focus; presses and
                // other keys go on to normal handling.
                if (e.getID() == KeyEvent.KEY_RELEASED && e.getKeyCode() == KeyEvent.VK_TAB && MainFrame.getMainFrame().getMenuPanel().isFileMenuFocusOwner()) {

                    // request focus when "File" is the focus owner and user presses "Tab" key
                    summaryRadioBtn.requestFocusInWindow();

                    // Returning true marks the event as dispatched, so the focus manager does no
                    // further processing for it.
                    return true;
                }
                return false;
            }
        };
        // Registration is global to the focus manager, so it outlives this panel until a newer
        // panel replaces it or the project changes.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(tabKeyDispatcher);
        
    }

    /**
     * Switches to the surface results table with the given failure surface selected.
     * @param selectedFailureSurfaceIndex index of the failure surface to select
     */
    public void setSelectedFailureSurface(int selectedFailureSurfaceIndex) {
        // switching to surface results table
        mainPanel.remove(0);
        // Same content swap as the surface radio button, but with the given failure surface
        // preselected in the table.
        mainPanel.add(new SurfaceResultPanel(displayTableType, situation, selectedFailureSurfaceIndex), 0);
        englobingPanel.setTitle(GUIFactory.createLabel("resultat_detaille_par_surface", SurfaceResultPanel.getTitleTooltip(displayTableType)));
        // setSelected on a radio button fires no ActionEvent, so the surface listener does not run
        // and rebuild the table without the selection.
        surfaceRadioBtn.setSelected(true);
        mainPanel.revalidate();        
    }
    
    
    @Override
    public void update() {
        // Only the summary and display panels are refreshed in place; the detailed tables are just
        // repainted and are rebuilt when their button is chosen again.
        if (mainPanel.getComponent(0) instanceof Level1ResultSummaryPanel) {
            ((Level1ResultSummaryPanel) (mainPanel.getComponent(0))).updatePanel();
        }
        if (mainPanel.getComponent(0) instanceof ResultDisplayPanel) {
            ((ResultDisplayPanel) (mainPanel.getComponent(0))).update();
        }
        repaint();
    }

    @Override
    public boolean isCorrect() {
        // Walks every stage of the current project; a deleted situation, or a project that was
        // replaced, yields false.
        for (Stage stage : ProjectUtils.getProject().getStages()) {
            for (Situation situ : stage.getSituations()) {
                if (situ == situation) {
                    return true;
                }
            }
        }
        return false;
    }
}
