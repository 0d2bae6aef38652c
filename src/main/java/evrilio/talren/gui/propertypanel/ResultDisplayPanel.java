/*
 * Builds a two-column grid of check boxes and spinners bound to the situation's
 * StabilityResultManager. Each control takes its starting value from a getter and writes changes
 * through a setter. update rebuilds the whole grid from the manager. apply passes every user
 * change through a guard and then asks the main frame for a graphics-only refresh. Changes to the
 * isovalue mode or range also recompile isovalues that have already been prepared.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.function.Consumer;
import java.util.function.DoubleConsumer;
import java.util.function.DoubleSupplier;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.task.EndMode;
import evrilio.talren.business.Situation;
import evrilio.talren.business.result.StabilityResultManager;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.UpdateType;
import evrilio.talren.gui.task.CompileIsovalueForFailureSurfaceTask;
import evrilio.talren.gui.task.TaskDialog;

/**
 * Configuration de l'affichage des résultats d'une situation dans le panneau graphique : toutes les surfaces ou
 * seulement la critique et la choisie, bornes de F des surfaces montrées, surfaces colorées selon F, isovaleurs de
 * F (plage et rendu en dégradé).
 */
public class ResultDisplayPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    private final Situation situation;
    private final JPanel controlsPanel = new JPanel(new GridLayout(0, 2, 10, 4));
    /**
     * True only while update rebuilds the controls; apply ignores any change signalled during that
     * time.
     */
    private boolean updating;

    /**
     * @param situation la situation calculée
     */
    public ResultDisplayPanel(Situation situation) {
        super(new BorderLayout());
        this.situation = situation;
        controlsPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        add(controlsPanel, BorderLayout.NORTH);
        update();
    }

    /** Relit les réglages d'affichage de la situation. */
    public void update() {
        updating = true;
        // Controls are dropped and recreated rather than refreshed, so each new control captures
        // the manager's current values.
        controlsPanel.removeAll();
        final StabilityResultManager manager = situation.getStabilityResultManager();
        addCheckBox("afficher_toutes_surfaces", manager.isShowAllFailureSurfaces(), manager::setShowAllFailureSurfaces);
        // An empty cell fills the second column, which keeps the next check box and its spinner
        // together on one row of the two-column grid.
        controlsPanel.add(new JPanel());
        addCheckBox("borne_inferieure_f", manager.isInferiorBoundEnabled(), manager::setInferiorBoundEnabled);
        addSpinner(manager::getInferiorBoundFValue, manager::setInferiorBoundFValue);
        addCheckBox("borne_superieure_f", manager.isSuperiorBoundEnabled(), manager::setSuperiorBoundEnabled);
        addSpinner(manager::getSuperiorBoundFValue, manager::setSuperiorBoundFValue);
        addCheckBox("colorer_surfaces", manager.isColorizeFailureSurfaces(), manager::setColorizeFailureSurfaces);
        controlsPanel.add(new JPanel());
        if (manager.isCompatibleWithIsovalue()) {
            addCheckBox("afficher_isovaleurs", manager.isIsovalueVisible(), visible -> {
                // Showing isovalues first compiles them if none have been prepared yet, and only
                // then sets the visibility flag.
                if (visible && manager.getIsovalueTriangles().length == 0) {
                    new TaskDialog(EndMode.CLOSE_IF_NOT_IN_ERROR, new CompileIsovalueForFailureSurfaceTask(situation));
                }
                manager.setIsovalueVisible(visible);
            });
            addCheckBox("mode_degrade", manager.isGradientMode(), gradient -> {
                manager.setGradientMode(gradient);
                // The mode is stored before recompiling, because the isovalue colours are computed
                // from it.
                recompileIsovalues(manager);
            });
            controlsPanel.add(GUIFactory.createLabel("isovaleurs_f_min", null));
            addSpinner(manager::getIsovalueFMin, fMin -> {
                manager.setIsovalueFMin(fMin);
                recompileIsovalues(manager);
            });
            controlsPanel.add(GUIFactory.createLabel("isovaleurs_f_max", null));
            addSpinner(manager::getIsovalueFMax, fMax -> {
                manager.setIsovalueFMax(fMax);
                recompileIsovalues(manager);
            });
        }
        controlsPanel.revalidate();
        controlsPanel.repaint();
        // Cleared only at the end, once every control exists with its listener attached.
        updating = false;
    }

    private void addCheckBox(String key, boolean selected, Consumer<Boolean> setter) {
        final JCheckBox checkBox = new JCheckBox(Resource.getLabel(key), selected);
        // The listener reads the box's state when it fires, not the value passed in when the box
        // was built.
        checkBox.addActionListener(event -> apply(() -> setter.accept(checkBox.isSelected())));
        controlsPanel.add(checkBox);
    }

    private void addSpinner(DoubleSupplier getter, DoubleConsumer setter) {
        // Every F spinner, for the bounds and the isovalue range alike, shares the range 0 to
        // 1000, the step 0.1 and the safety-coefficient format.
        final GUIFactory.PJSpinner spinner = GUIFactory.createSpinnerNum(getter.getAsDouble(), 0, 1000, 0.1, 80,
                PropertyPanel.SAFETY_COEFFICIENT_FORMATTER);
        spinner.addChangeListener(event -> apply(() -> setter.accept(((Number) spinner.getValue()).doubleValue())));
        JComponent cell = new JPanel(new BorderLayout());
        cell.add(spinner, BorderLayout.WEST);
        controlsPanel.add(cell);
    }

    /** Refait les isovaleurs déjà préparées : leurs couleurs sont calculées avec elles, selon les bornes et le mode. */
    private void recompileIsovalues(StabilityResultManager manager) {
        // With no triangles prepared, nothing is compiled here; the new settings take effect when
        // the check box next shows and compiles the isovalues.
        if (manager.getIsovalueTriangles().length > 0) {
            new TaskDialog(EndMode.CLOSE_IF_NOT_IN_ERROR, new CompileIsovalueForFailureSurfaceTask(situation));
        }
    }

    /** Applique un réglage fait par l'utilisateur et redessine le panneau graphique. */
    private void apply(Runnable change) {
        // Changes signalled during update are dropped entirely, skipping both the setter call and
        // the redraw.
        if (!updating) {
            change.run();
            MainFrame.getMainFrame().updateAll(UpdateType.JUST_GRAPHICS);
        }
    }
}
