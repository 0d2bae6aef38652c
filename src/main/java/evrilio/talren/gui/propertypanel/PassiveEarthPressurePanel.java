/*
 * Builds a scrollable Swing panel that edits a Situation's wall passive earth pressure settings:
 * an enable checkbox, a cohesion-neutralization checkbox and two numeric factor fields, each with
 * a label. Each control reads and writes through an anonymous source that calls the supplier at
 * the moment of access, so the controls always act on whatever Situation the supplier returns at
 * that time. The constructor only builds and places the controls. Callers must invoke update() to
 * pull the current values into them and to grey out the dependent controls while passive earth
 * pressure is disabled.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.function.Supplier;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import evrilio.common.GUIFactory;
import evrilio.common.MeshLayout;
import evrilio.common.Resource;
import evrilio.talren.business.Situation;
import evrilio.talren.gui.undo.component.DoubleField;
import evrilio.talren.gui.undo.component.UndoableCheckBox;

public class PassiveEarthPressurePanel extends JPanel
{
    /**
     * Queried on every read, write and update rather than cached, so swapping the situation behind
     * the supplier retargets every control; the read paths tolerate a null result by showing false
     * or 0.
     */
    private final Supplier<Situation> situationProvider;

    private final UndoableCheckBox enabledCheckBox;
    private final UndoableCheckBox cohesionNeutralizedCheckBox;
    private final JLabel soilSoilInterfaceInclinationFactorLabel;
    private final DoubleField soilSoilInterfaceInclinationFactorField;
    private final JLabel soilWallInterfaceInclinationFactorLabel;
    private final DoubleField soilWallInterfaceInclinationFactorField;

    public PassiveEarthPressurePanel(Supplier<Situation> situationProvider)
    {
        super (new BorderLayout());
        this.situationProvider = situationProvider;

        JPanel meshPanel;

        // Every control below is placed in one zone of this 9 by 4 mesh; the MeshZone values used
        // stay within these bounds.
        meshPanel = new JPanel(new MeshLayout(9, 4));

        // The getter shows an unchecked box while no situation is available; the setter writes
        // straight into the current situation. The two resource labels passed after the source are
        // the visible text and the "modification" label the undoable checkbox receives.
        enabledCheckBox = new UndoableCheckBox(new UndoableCheckBox.BooleanSource() {
                public boolean getValue()
                {
                    Situation situation = situationProvider.get();
                    return situation == null ? false :
                        situation.isWallPassiveEarthPressureEnabled();
                }

                public void setValue(boolean value)
                {
                    situationProvider.get().setWallPassiveEarthPressureEnabled(value);
                }
            },
            Resource.getLabel("autoriser_prise_compte_butee"),
            Resource.getLabel("modification_autorisation_prise_compte_butee"));
        enabledCheckBox.setToolTipText(Resource.getLabel("autoriser_prise_compte_butee_tip"));

        // Wrapping in a BorderLayout panel at WEST keeps the checkbox at its natural width on the
        // left instead of stretching it across its mesh zone.
        JPanel enabledCheckBoxPanel = new JPanel(new BorderLayout());
        enabledCheckBoxPanel.add(enabledCheckBox, BorderLayout.WEST);
        meshPanel.add(enabledCheckBoxPanel, new MeshLayout.MeshZone(0, 0, 9, 1));

        // Same pattern as the enable checkbox, but bound to the cohesion-neutralized flag;
        // update() disables it whenever the enable flag is off.
        cohesionNeutralizedCheckBox = new UndoableCheckBox(new UndoableCheckBox.BooleanSource() {
                public boolean getValue()
                {
                    Situation situation = situationProvider.get();
                    return situation == null ? false :
                        situation.isWallPassiveEarthPressureCohesionNeutralized();
                }

                public void setValue(boolean value)
                {
                    situationProvider.get().setWallPassiveEarthPressureCohesionNeutralized(value);
                }
            },
            Resource.getLabel("neutraliser_cohesion_butee"),
            Resource.getLabel("modification_neutralisation_cohesion"));
        cohesionNeutralizedCheckBox.setToolTipText(
            Resource.getLabel("neutraliser_cohesion_butee_tip"));

        JPanel cohesionNeutralizedCheckBoxPanel = new JPanel(new BorderLayout());
        cohesionNeutralizedCheckBoxPanel.add(cohesionNeutralizedCheckBox, BorderLayout.WEST);
        meshPanel.add(cohesionNeutralizedCheckBoxPanel, new MeshLayout.MeshZone(1, 1, 7, 1));

        JPanel soilSoilInterfaceInclinationFactorLabelPanel = new JPanel(new FlowLayout(
            FlowLayout.LEFT));
        soilSoilInterfaceInclinationFactorLabel = GUIFactory.createLabel2(
            Resource.getLabel("rapport_delta_phi_poussee_ss"),
            Resource.getLabel("rapport_delta_phi_poussee_ss_tip"));
        soilSoilInterfaceInclinationFactorLabelPanel.add(
            soilSoilInterfaceInclinationFactorLabel);

        // Accepts values from 0 to 1E10 with a step of 0.1 and formats them with the GUIFactory
        // two-decimal formatter; with no situation the field shows 0.
        soilSoilInterfaceInclinationFactorField = new DoubleField(
            new DoubleField.DoubleSource() {
                public double getValue()
                {
                    Situation situation = situationProvider.get();
                    return situation == null ? 0 :
                        situation.getWallPassiveEarthPressureSoilSoilInterfaceInclinationFactor();
                }

                public void setValue(double value)
                {
                    situationProvider.get().setWallPassiveEarthPressureSoilSoilInterfaceInclinationFactor(value);
                }
            },
            0, 1E10,
            0.1, GUIFactory.DECIMAL_FORMATTER_00,
            Resource.getLabel("modification_rapport_delta_phi_ss"));

        JPanel soilSoilInterfaceInclinationFactorFieldPanel = new JPanel(new
            BorderLayout());
        // During construction the panel has not been laid out, so getHeight() is 0 and the
        // preferred size is only 5 wide by 0 high; the mesh zone, not the field's own preferred
        // width, sets the final size.
        soilSoilInterfaceInclinationFactorFieldPanel.setPreferredSize(new Dimension(5,
            this.getHeight()));
        // A line border in the background colour adds a one-pixel margin that does not show as a
        // visible frame.
        soilSoilInterfaceInclinationFactorFieldPanel.setBorder(BorderFactory
            .createLineBorder(getBackground()));
        soilSoilInterfaceInclinationFactorFieldPanel.add(
            soilSoilInterfaceInclinationFactorField, BorderLayout.
            CENTER);
        meshPanel.add(soilSoilInterfaceInclinationFactorLabelPanel, new MeshLayout.
            MeshZone(1, 2, 2, 1));
        meshPanel.add(soilSoilInterfaceInclinationFactorFieldPanel, new MeshLayout.
            MeshZone(3, 2, 2, 1));

        JPanel soilWallInterfaceInclinationFactorLabelPanel = new JPanel(new FlowLayout(
            FlowLayout.LEFT));
        soilWallInterfaceInclinationFactorLabel = GUIFactory.createLabel2(
            Resource.getLabel("rapport_delta_phi_poussee_sm"),
            Resource.getLabel("rapport_delta_phi_poussee_sm_tip"));
        soilWallInterfaceInclinationFactorLabelPanel.add(
            soilWallInterfaceInclinationFactorLabel);

        // Mirrors the soil-soil field with the same 0 to 1E10 range, 0.1 step and formatter, but
        // bound to the soil-wall factor.
        soilWallInterfaceInclinationFactorField = new DoubleField(
            new DoubleField.DoubleSource() {
                public double getValue()
                {
                    Situation situation = situationProvider.get();
                    return situation == null ? 0 :
                        situation.getWallPassiveEarthPressureSoilWallInterfaceInclinationFactor();
                }

                public void setValue(double value)
                {
                    situationProvider.get().setWallPassiveEarthPressureSoilWallInterfaceInclinationFactor(value);
                }
            },
            0, 1E10,
            0.1, GUIFactory.DECIMAL_FORMATTER_00,
            Resource.getLabel("modification_rapport_delta_phi_sm"));

        JPanel soilWallInterfaceInclinationFactorFieldPanel = new JPanel(new
            BorderLayout());
        soilWallInterfaceInclinationFactorFieldPanel.setPreferredSize(new Dimension(5,
            this.getHeight()));
        soilWallInterfaceInclinationFactorFieldPanel.setBorder(BorderFactory
            .createLineBorder(getBackground()));
        soilWallInterfaceInclinationFactorFieldPanel.add(
            soilWallInterfaceInclinationFactorField, BorderLayout.CENTER);
        meshPanel.add(soilWallInterfaceInclinationFactorLabelPanel, new MeshLayout.
            MeshZone(1, 3, 2, 1));
        meshPanel.add(soilWallInterfaceInclinationFactorFieldPanel, new MeshLayout.
            MeshZone(3, 3, 2, 1));

        JScrollPane meshPanelScrollPane = GUIFactory.createWheelFastScrollPane(
            meshPanel);
        // Both scroll bars are given a 15 by 15 preferred size, which narrows them to 15 pixels.
        meshPanelScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15,
            15));
        meshPanelScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15,
            15));

        // The layout is set after construction because BoxLayout needs its target container in its
        // own constructor.
        JPanel boxPanel = new JPanel(null);
        BoxLayout boxLayout = new BoxLayout(boxPanel, BoxLayout.Y_AXIS);
        boxPanel.setLayout(boxLayout);
        boxPanel.add(meshPanelScrollPane);
        // The vertical glue absorbs spare height so the scroll pane keeps its preferred height at
        // the top instead of stretching.
        boxPanel.add(Box.createVerticalGlue());
        add(boxPanel, BorderLayout.CENTER);
    }

    /**
     * Does nothing when the supplier returns null, so the controls keep their last values. The
     * enable checkbox always stays enabled; the cohesion checkbox and both label/field pairs are
     * enabled only while passive earth pressure is on. For example, with the flag false, the three
     * dependent rows are greyed out but still show their stored values.
     */
    public void update()
    {
        Situation situation = situationProvider.get();
        if (situation != null)
        {
            enabledCheckBox.updateValueFromSource();
            cohesionNeutralizedCheckBox.updateValueFromSource();
            cohesionNeutralizedCheckBox.setEnabled(situation.isWallPassiveEarthPressureEnabled());
            soilSoilInterfaceInclinationFactorLabel.setEnabled(situation
                .isWallPassiveEarthPressureEnabled());
            soilSoilInterfaceInclinationFactorField.updateValueFromSource();
            soilSoilInterfaceInclinationFactorField.setEnabled(situation
                .isWallPassiveEarthPressureEnabled());
            soilWallInterfaceInclinationFactorLabel.setEnabled(situation
                .isWallPassiveEarthPressureEnabled());
            soilWallInterfaceInclinationFactorField.updateValueFromSource();
            soilWallInterfaceInclinationFactorField.setEnabled(situation
                .isWallPassiveEarthPressureEnabled());
        }
    }
}
