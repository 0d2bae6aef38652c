/*
 * Edits a soil layer's unit weight, cohesion and friction angle through undoable numeric fields,
 * each bound to the layer by a getter/setter pair. It also opens related tools: two buttons swap
 * the main frame's property panel for this layer's curve or anisotropy panel, and a third opens
 * the horizontal module wizard. update() refreshes every field from the layer. The panel is valid
 * only while the current project still lists the layer.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.util.function.ObjDoubleConsumer;
import java.util.function.ToDoubleFunction;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

import evrilio.common.Formatter;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.UnitSystem;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.component.DoubleField;
import evrilio.talren.gui.wizard.HorizontalModuleWizard;

/**
 * Volet d'une couche de sol : poids volumique, cohésion et angle de frottement, et l'accès à la courbe intrinsèque,
 * à l'anisotropie et à l'assistant du module de réaction horizontal.
 */
public class SoilLayerPropertyPanel extends AbstractPropertyPanel {

    private static final long serialVersionUID = 1L;

    private final SoilLayer soilLayer;
    /**
     * Every field built by addField, refreshed in order by update().
     */
    private final List2<DoubleField> fields = new SmartList<>();

    /** @param soilLayer couche montrée */
    public SoilLayerPropertyPanel(final SoilLayer soilLayer) {
        this.soilLayer = soilLayer;
        final UnitSystem unitSystem = project.getUnitSystem();
        final Formatter formatter = PropertyPanelUtils.getSystemUnitDependantFormatter(project);
        final JPanel fieldsPanel = new JPanel(new GridLayout(0, 2, 5, 3));
        addField(fieldsPanel, "poids_volumique_sol", unitSystem.getForceUnitString() + "/m³", 1e10,
                SoilLayer::getVolumicWeight, SoilLayer::setVolumicWeight, formatter);
        addField(fieldsPanel, "cohesion_sol", unitSystem.getPressureUnitString(), 1e10, SoilLayer::getCohesion,
                SoilLayer::setCohesion, formatter);
        // Friction angle is accepted from 0 to 89.99, below 90. It uses the angle formatter, while
        // the two other fields use the unit-dependent one.
        addField(fieldsPanel, "angle_frottement_sol", unitSystem.getAngleUnitString(), 89.99,
                SoilLayer::getFrictionAngle, SoilLayer::setFrictionAngle, PropertyPanel.ANGLE_FORMATTER);

        final JButton curveButton = new JButton(Resource.getLabel("courbe_intrinseque_assistant_titre"));
        curveButton.setToolTipText(Resource.getLabel("courbe_intrinseque_assistant"));
        // Replaces this panel in the main frame with a panel for the same layer.
        curveButton.addActionListener(event -> MainFrame.getMainFrame().setPropertyPanel(new NonLinearCurveAssistantPropertyPanel(soilLayer)));
        final JButton anisotropyButton = new JButton(Resource.getLabel("anisotropie"));
        anisotropyButton.addActionListener(event -> MainFrame.getMainFrame().setPropertyPanel(new AnisotropyPropertyPanel(soilLayer)));
        final JButton horizontalModuleButton = new JButton(Resource.getLabel("assistant_pmt_cpt"));
        horizontalModuleButton.addActionListener(event -> new HorizontalModuleWizard(soilLayer));
        final JPanel buttonsPanel = new JPanel(new GridLayout(0, 1, 3, 3));
        buttonsPanel.add(curveButton);
        buttonsPanel.add(anisotropyButton);
        buttonsPanel.add(horizontalModuleButton);

        final JPanel northPanel = new JPanel(new BorderLayout());
        northPanel.add(fieldsPanel, BorderLayout.NORTH);
        northPanel.add(buttonsPanel, BorderLayout.SOUTH);
        add(northPanel, BorderLayout.NORTH);
        // The layer name is read once, here, for the title.
        setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY),
                Resource.getLabel("propriete_couche") + " – " + soilLayer.getName()));
    }

    /**
     * Every field has a lower bound of 0, and max is the caller's upper bound. The row label is
     * the translated key followed by the unit in parentheses, with force unit/m³ for the unit
     * weight.
     */
    private void addField(final JPanel panel, final String labelKey, final String unit, final double max,
            final ToDoubleFunction<SoilLayer> getter, final ObjDoubleConsumer<SoilLayer> setter, final Formatter formatter) {
        final DoubleField field = new DoubleField(new DoubleField.DoubleSource() {
            @Override
            public double getValue() {
                return getter.applyAsDouble(soilLayer);
            }

            @Override
            public void setValue(final double value) {
                setter.accept(soilLayer, value);
            }
        }, 0, max, 1, formatter, Resource.getLabel("modification_parametre", "%p", Resource.getLabel(labelKey)));
        fields.add(field);
        StagePropertyPanel.addRow(panel, Resource.getLabel(labelKey) + " (" + unit + ")", field);
    }

    @Override
    public void update() {
        for (final DoubleField field : fields) {
            field.updateValueFromSource();
        }
    }

    @Override
    public boolean isCorrect() {
        // Returns false after another project is opened, or once the layer has been removed from
        // this one.
        return project == ProjectUtils.getProject() && project.getSoilLayers().contains(soilLayer);
    }

    @Override
    public boolean shouldChangePropertyPanel(final PropertyPanel currentPropertyPanel) {
        // Keeps the current panel only if it shows this same layer instance and is still valid.
        return !(currentPropertyPanel instanceof SoilLayerPropertyPanel
                && ((SoilLayerPropertyPanel) currentPropertyPanel).soilLayer == soilLayer && currentPropertyPanel.isCorrect());
    }
}
