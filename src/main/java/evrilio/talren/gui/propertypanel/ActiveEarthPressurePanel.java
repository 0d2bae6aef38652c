/*
 * Swing form for editing a wall's active earth pressure settings on whatever Situation the
 * supplier currently returns. Each control is built around an anonymous source object whose getter
 * reads the current Situation, falling back to a default when there is none, and whose setter
 * writes the edited value straight back to it, along with a resource label describing that
 * modification. The constructor places the always-visible rows on the mesh panel once. update()
 * must be called whenever the situation or its fictitious plane type changes: it re-places the
 * rows that depend on that type, then pulls fresh values into the controls.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.Arrays;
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
import evrilio.talren.business.AutomaticFictitiousPlaneType;
import evrilio.talren.business.FictitiousPlaneType;
import evrilio.talren.business.ScanType;
import evrilio.talren.business.Situation;
import evrilio.talren.gui.undo.component.DoubleField;
import evrilio.talren.gui.undo.component.UndoableCheckBox;
import evrilio.talren.gui.undo.component.UndoableComboBox;
import evrilio.talren.gui.undo.component.UndoableEnumComponent;
import evrilio.talren.gui.undo.component.UndoableRadioButton;

/**
 * Holds no copy of the edited values; every read and write goes through the supplier, so the panel
 * follows whichever Situation is current.
 */
public class ActiveEarthPressurePanel extends JPanel {

    /**
     * Queried again on every get and set. The getters and update() handle a null result, but the
     * setters dereference it directly, so edits require a non-null situation to be present.
     */
    private final Supplier<Situation> situationProvider;

    /**
     * Uses the zones' second value as the form row, 0 to 8 from top to bottom. Rows 0 to 3, 7 and
     * 8 are filled once in the constructor; rows 4 to 6 are filled by update().
     */
    private final JPanel meshPanel;
    private final JScrollPane meshPanelScrollPane;

    private final UndoableCheckBox cohesionNeutralizedCheckBox;

    private final UndoableRadioButton<FictitiousPlaneType> verticalFictitiousRadioButton;
    private final UndoableRadioButton<FictitiousPlaneType> inclinedFictitiousRadioButton;
    private final UndoableRadioButton<FictitiousPlaneType> automaticFictitiousRadioButton;

    /**
     * Kept as fields, unlike the always-visible panels, because update() removes these panels and
     * adds them back depending on the plane type.
     */
    private final JPanel planeAngleLabelPanel;
    private final DoubleField planeAngleField;
    private final JPanel planeAngleFieldPanel;

    /**
     * Kept as fields for the same reason; these panels only appear on the mesh while the plane
     * type is automatic.
     */
    private final UndoableRadioButton<AutomaticFictitiousPlaneType> straightAutomaticFictitiousRadioButton;
    private final JPanel straightAutomaticFictitiousPanel;
    private final UndoableRadioButton<AutomaticFictitiousPlaneType> spiralAutomaticFictitiousRadioButton;
    private final JPanel spiralAutomaticFictitiousPanel;

    private final JPanel scanTypeLabelPanel;
    private final UndoableComboBox<ScanType> scanTypeComboBox;
    private final JPanel scanTypeComboBoxPanel;

    private final DoubleField soilSoilInterfaceInclinationFactorField;
    private final DoubleField soilWallInterfaceInclinationFactorField;

    public ActiveEarthPressurePanel(Supplier<Situation> situationProvider) {
        super(new BorderLayout());

        this.situationProvider = situationProvider;

        // Built before any control is added, because each row is attached to this panel as soon as
        // it is created.
        this.meshPanel = new JPanel(new MeshLayout(9, 9));

        this.cohesionNeutralizedCheckBox = new UndoableCheckBox(new UndoableCheckBox.BooleanSource() {
            @Override
            public boolean getValue() {
                Situation situation = situationProvider.get();
                // Returns false when there is no situation, so the checkbox can be built and
                // refreshed before any situation is available.
                return situation == null ? false : situation.isWallActiveEarthPressureCohesionNeutralized();
            }

            @Override
            public void setValue(boolean value) {
                situationProvider.get().setWallActiveEarthPressureCohesionNeutralized(value);
            }
        },
                Resource.getLabel("neutraliser_cohesion_poussee"),
                Resource.getLabel("modification_neutralisation_cohesion"));

        this.cohesionNeutralizedCheckBox.setToolTipText(Resource.getLabel("neutraliser_cohesion_poussee_tip"));

        JPanel cohesionNeutralizedCheckBoxPanel = new JPanel(new BorderLayout());
        cohesionNeutralizedCheckBoxPanel.add(cohesionNeutralizedCheckBox, BorderLayout.WEST);

        this.meshPanel.add(cohesionNeutralizedCheckBoxPanel, new MeshLayout.MeshZone(1, 0, 7, 1));

        // Creates one button per FictitiousPlaneType constant, all sharing this single source.
        // Choosing a button writes that constant back to the situation.
        UndoableRadioButton<FictitiousPlaneType>[] fictitiousPlaneTypeRadioButtons =
                UndoableRadioButton.createRadioButtons(new UndoableEnumComponent.EnumSource<FictitiousPlaneType>() {
                    @Override
                    public FictitiousPlaneType getValue() {
                        Situation situation = situationProvider.get();
                        return situation == null ? FictitiousPlaneType.VERTICAL : situation.getWallActiveEarthPressureFictitiousPlaneType();
                    }

                    @Override
                    public void setValue(FictitiousPlaneType value) {
                        situationProvider.get().setWallActiveEarthPressureFictitiousPlaneType(value);
                    }
                }, FictitiousPlaneType.class, Resource.getLabel("modification_type_mecanisme_fictif"));

        // Takes positions 0, 1 and 2 of the returned array, so these fields depend on the order in
        // which createRadioButtons returns the buttons.
        verticalFictitiousRadioButton = fictitiousPlaneTypeRadioButtons[0];
        inclinedFictitiousRadioButton = fictitiousPlaneTypeRadioButtons[1];
        automaticFictitiousRadioButton = fictitiousPlaneTypeRadioButtons[2];

        JPanel verticalFictitiousPanel = new JPanel(new BorderLayout());
        JPanel inclinedFictitiousPanel = new JPanel(new BorderLayout());
        JPanel automaticFictitiousPanel = new JPanel(new BorderLayout());

        verticalFictitiousPanel.add(this.verticalFictitiousRadioButton, BorderLayout.WEST);
        inclinedFictitiousPanel.add(this.inclinedFictitiousRadioButton, BorderLayout.WEST);
        automaticFictitiousPanel.add(this.automaticFictitiousRadioButton, BorderLayout.WEST);

        // The three plane type choices fill rows 1 to 3 in the same zone width as the checkbox
        // above them.
        this.meshPanel.add(verticalFictitiousPanel, new MeshLayout.MeshZone(1, 1, 7, 1));
        this.meshPanel.add(inclinedFictitiousPanel, new MeshLayout.MeshZone(1, 2, 7, 1));
        this.meshPanel.add(automaticFictitiousPanel, new MeshLayout.MeshZone(1, 3, 7, 1));

        // Not added to the mesh here; update() places it in row 4 only when the plane type is
        // INCLINED.
        this.planeAngleLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

        JLabel planeAngleLabel = GUIFactory.createLabel2(Resource.getLabel("angle_theta_norme"), Resource.getLabel("angle_theta_norme_tip"));
        this.planeAngleLabelPanel.add(planeAngleLabel);

        // Takes the same numeric arguments, formatter and kind of source as the two interface
        // factor fields below. A missing situation reads as 0.
        this.planeAngleField = new DoubleField(new DoubleField.DoubleSource() {
            @Override
            public double getValue() {
                Situation situation = situationProvider.get();
                return situation == null ? 0 : situation.getWallActiveEarthPressurePlaneAngle();
            }

            @Override
            public void setValue(double value) {
                situationProvider.get().setWallActiveEarthPressurePlaneAngle(value);
            }
        },
                0,
                1e10d,
                0.1d,
                GUIFactory.DECIMAL_FORMATTER_00,
                Resource.getLabel("modification_angle_theta_norme"));

        this.planeAngleFieldPanel = new JPanel(new BorderLayout());
        // This panel has not been laid out yet, so getHeight() returns 0 and the preferred size is
        // 5 by 0. The field panel therefore asks for almost no space of its own. The line border,
        // drawn in the background colour with the default one-pixel thickness, adds an invisible
        // margin around the field.
        this.planeAngleFieldPanel.setPreferredSize(new Dimension(5, getHeight()));
        this.planeAngleFieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
        this.planeAngleFieldPanel.add(this.planeAngleField, BorderLayout.CENTER);

        // Same pattern as the plane type buttons, for the choice between straight and spiral
        // automatic planes. Positions 0 and 1 are taken as straight and spiral.
        UndoableRadioButton<AutomaticFictitiousPlaneType>[] automaticFictitiousPlaneTypeRadioButtons =
                UndoableRadioButton.createRadioButtons(new UndoableEnumComponent.EnumSource<AutomaticFictitiousPlaneType>() {
                    @Override
                    public AutomaticFictitiousPlaneType getValue() {
                        Situation situation = situationProvider.get();
                        // Defaults to STRAIGHT when there is no situation.
                        return situation == null ? AutomaticFictitiousPlaneType.STRAIGHT : situation.getWallActiveEarthPressureAutomaticFictitiousPlaneType();
                    }

                    @Override
                    public void setValue(AutomaticFictitiousPlaneType value) {
                        situationProvider.get().setWallActiveEarthPressureAutomaticFictitiousPlaneType(value);
                    }
                }, AutomaticFictitiousPlaneType.class, Resource.getLabel("modification_type_mecanisme_fictif_automatique"));

        this.straightAutomaticFictitiousRadioButton = automaticFictitiousPlaneTypeRadioButtons[0];
        this.spiralAutomaticFictitiousRadioButton = automaticFictitiousPlaneTypeRadioButtons[1];

        this.straightAutomaticFictitiousPanel = new JPanel(new BorderLayout());
        this.spiralAutomaticFictitiousPanel = new JPanel(new BorderLayout());

        this.straightAutomaticFictitiousPanel.add(this.straightAutomaticFictitiousRadioButton, BorderLayout.WEST);
        this.spiralAutomaticFictitiousPanel.add(this.spiralAutomaticFictitiousRadioButton, BorderLayout.WEST);

        // Label and combo box for the scan type share row 4 with the plane angle; update() only
        // ever places one of the two pairs.
        this.scanTypeLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

        JLabel scanTypeLabel = GUIFactory.createLabel2(Resource.getLabel("type_exploration"), Resource.getLabel("type_exploration_tip"));
        this.scanTypeLabelPanel.add(scanTypeLabel);

        this.scanTypeComboBox = new UndoableComboBox<ScanType>(new UndoableComboBox.ObjectSource<ScanType>() {
            @Override
            public ScanType getValue() {
                Situation situation = situationProvider.get();
                // Defaults to BY_STEPS_OF_10_DEGREES when there is no situation.
                return situation == null ? ScanType.BY_STEPS_OF_10_DEGREES : situation.getWallActiveEarthPressurePlaneAngleScanType();
            }

            @Override
            public void setValue(ScanType value) {
                situationProvider.get().setWallActiveEarthPressurePlaneAngleScanType(value);
            }
        },
                Arrays.stream(ScanType.values()).filter(scanType -> scanType != ScanType.SINGLE_SPIRAL).toArray(ScanType[]::new),
                Resource.getLabel("modification_type_exploration"));

        this.scanTypeComboBoxPanel = new JPanel(new BorderLayout());
        // Same 5-by-0 preferred size and background-coloured border as the plane angle field
        // panel.
        this.scanTypeComboBoxPanel.setPreferredSize(new Dimension(5, getHeight()));
        this.scanTypeComboBoxPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
        this.scanTypeComboBoxPanel.add(this.scanTypeComboBox, BorderLayout.CENTER);

        // The soil-soil factor stays in row 7 whatever the plane type, with its label and field
        // side by side in zones of equal width.
        JPanel soilSoilInterfaceInclinationFactorLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

        JLabel soilSoilInterfaceInclinationFactorLabel = GUIFactory.createLabel2(Resource.getLabel("rapport_delta_phi_poussee_ss"), Resource.getLabel("rapport_delta_phi_poussee_ss_tip"));
        soilSoilInterfaceInclinationFactorLabelPanel.add(soilSoilInterfaceInclinationFactorLabel);

        // A missing situation reads as 0. Writes go to the soil-soil interface inclination factor
        // of the situation.
        this.soilSoilInterfaceInclinationFactorField = new DoubleField(new DoubleField.DoubleSource() {

            @Override
            public double getValue() {
                Situation situation = situationProvider.get();
                return situation == null ? 0 : situation.getWallActiveEarthPressureSoilSoilInterfaceInclinationFactor();
            }

            @Override
            public void setValue(double value) {
                situationProvider.get().setWallActiveEarthPressureSoilSoilInterfaceInclinationFactor(value);
            }
        },
                0,
                1e10d,
                0.1d,
                GUIFactory.DECIMAL_FORMATTER_00,
                Resource.getLabel("modification_rapport_delta_phi_ss"));

        JPanel soilSoilInterfaceInclinationFactorFieldPanel = new JPanel(new BorderLayout());
        soilSoilInterfaceInclinationFactorFieldPanel.setPreferredSize(new Dimension(5, getHeight()));
        soilSoilInterfaceInclinationFactorFieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
        soilSoilInterfaceInclinationFactorFieldPanel.add(this.soilSoilInterfaceInclinationFactorField, BorderLayout.CENTER);

        this.meshPanel.add(soilSoilInterfaceInclinationFactorLabelPanel, new MeshLayout.MeshZone(1, 7, 2, 1));
        this.meshPanel.add(soilSoilInterfaceInclinationFactorFieldPanel, new MeshLayout.MeshZone(3, 7, 2, 1));

        // Row 8 repeats the row 7 layout for the soil-wall factor and is also always visible.
        JPanel soilWallInterfaceInclinationFactorLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

        JLabel soilWallInterfaceInclinationFactorLabel = GUIFactory.createLabel2(Resource.getLabel("rapport_delta_phi_poussee_sm"), Resource.getLabel("rapport_delta_phi_poussee_sm_tip"));
        soilWallInterfaceInclinationFactorLabelPanel.add(soilWallInterfaceInclinationFactorLabel);

        // Same bounds, formatter and null default as the soil-soil field; only the situation
        // property differs.
        this.soilWallInterfaceInclinationFactorField = new DoubleField(new DoubleField.DoubleSource() {

            @Override
            public double getValue() {
                Situation situation = situationProvider.get();
                return situation == null ? 0 : situation.getWallActiveEarthPressureSoilWallInterfaceInclinationFactor();
            }

            @Override
            public void setValue(double value) {
                situationProvider.get().setWallActiveEarthPressureSoilWallInterfaceInclinationFactor(value);
            }
        },
                0,
                1e10d,
                0.1d,
                GUIFactory.DECIMAL_FORMATTER_00,
                Resource.getLabel("modification_rapport_delta_phi_sm"));

        JPanel soilWallInterfaceInclinationFactorFieldPanel = new JPanel(new BorderLayout());
        soilWallInterfaceInclinationFactorFieldPanel.setPreferredSize(new Dimension(5, getHeight()));
        soilWallInterfaceInclinationFactorFieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
        soilWallInterfaceInclinationFactorFieldPanel.add(this.soilWallInterfaceInclinationFactorField, BorderLayout.CENTER);

        this.meshPanel.add(soilWallInterfaceInclinationFactorLabelPanel, new MeshLayout.MeshZone(1, 8, 2, 1));
        this.meshPanel.add(soilWallInterfaceInclinationFactorFieldPanel, new MeshLayout.MeshZone(3, 8, 2, 1));

        // Wraps the whole mesh so the form can scroll when the panel is smaller than the grid.
        // Both scroll bars are given a thickness of 15 pixels.
        this.meshPanelScrollPane = GUIFactory.createWheelFastScrollPane(this.meshPanel);
        this.meshPanelScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
        this.meshPanelScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));

        // Created without a layout and assigned one afterwards, because BoxLayout needs a
        // reference to the panel it lays out. The glue under the scroll pane takes up spare
        // vertical space, keeping the form at the top.
        JPanel boxPanel = new JPanel(null);
        boxPanel.setLayout(new BoxLayout(boxPanel, BoxLayout.Y_AXIS));
        boxPanel.add(this.meshPanelScrollPane);
        boxPanel.add(Box.createVerticalGlue());

        add(boxPanel, BorderLayout.CENTER);
    }

    /**
     * Returns immediately when there is no situation, leaving the previous layout and control
     * values on screen.
     */
    public void update() {
        Situation situation = this.situationProvider.get();
        if (situation == null)
            return;

        // Each conditional panel is removed first, whether or not it is currently shown. Swing
        // ignores removing a component that is not a child. Without this step, panels from the
        // previous plane type would stay on the mesh after a switch.
        this.meshPanel.remove(this.planeAngleLabelPanel);
        this.meshPanel.remove(this.planeAngleFieldPanel);

        this.meshPanel.remove(this.straightAutomaticFictitiousPanel);
        this.meshPanel.remove(this.spiralAutomaticFictitiousPanel);

        this.meshPanel.remove(this.scanTypeLabelPanel);
        this.meshPanel.remove(this.scanTypeComboBoxPanel);

        // Example: an automatic type fills row 4 with the scan type and rows 5 and 6 with straight
        // and spiral. INCLINED fills row 4 with the angle. Any other type, such as VERTICAL,
        // leaves rows 4 to 6 empty.
        if (situation.getWallActiveEarthPressureFictitiousPlaneType().isAutomatic()) {
            this.meshPanel.add(this.straightAutomaticFictitiousPanel, new MeshLayout.MeshZone(2, 5, 6, 1));
            this.meshPanel.add(this.spiralAutomaticFictitiousPanel, new MeshLayout.MeshZone(2, 6, 6, 1));

            // The scan type label and combo box take the same zones the angle label and field use
            // in the INCLINED branch.
            this.meshPanel.add(this.scanTypeLabelPanel, new MeshLayout.MeshZone(2, 4, 2, 1));
            this.meshPanel.add(this.scanTypeComboBoxPanel, new MeshLayout.MeshZone(4, 4, 2, 1));
        } else if (situation.getWallActiveEarthPressureFictitiousPlaneType() == FictitiousPlaneType.INCLINED) {
            this.meshPanel.add(this.planeAngleLabelPanel, new MeshLayout.MeshZone(2, 4, 2, 1));
            this.meshPanel.add(this.planeAngleFieldPanel, new MeshLayout.MeshZone(4, 4, 2, 1));
        }

        // Controls are refreshed only after the layout change. Hidden controls are refreshed too,
        // so a field shown by a later update() already holds the current value.
        this.cohesionNeutralizedCheckBox.updateValueFromSource();

        // Only one button per radio group is called here: vertical for the plane type and straight
        // for the automatic type.
        this.verticalFictitiousRadioButton.updateValueFromSource();

        this.straightAutomaticFictitiousRadioButton.updateValueFromSource();

        this.planeAngleField.updateValueFromSource();

        this.scanTypeComboBox.updateValueFromSource();

        // The interface factor fields are refreshed for every plane type, matching their
        // always-visible rows.
        this.soilSoilInterfaceInclinationFactorField.updateValueFromSource();
        this.soilWallInterfaceInclinationFactorField.updateValueFromSource();

        // Revalidation makes the mesh lay out again after the adds and removes, and lets the
        // scroll pane adjust to the new size. The repaint clears areas left by removed panels.
        this.meshPanel.revalidate();
        this.meshPanelScrollPane.revalidate();
        this.meshPanelScrollPane.repaint();
    }
}
