/*
 * Builds a modal dialog with two tabs that each compute a horizontal module for the given soil
 * layer. The first tab uses Em, alpha and a width B. The second multiplies qc by a factor taken
 * from the chosen soil type. One shared Runnable recomputes both result labels whenever any input
 * changes, and once before the dialog is shown. The transfer button parses the result text of the
 * visible tab, writes it to the layer through an undoable edit, refreshes the main frame and
 * closes.
 */
package evrilio.talren.gui.wizard;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ItemEvent;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;

import evrilio.common.GUIFactory;
import evrilio.common.LoggedDialog;
import evrilio.common.Resource;
import evrilio.talren.business.NailSoilInteractionSoilType;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.gui.GraphicalPanel;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.DoubleEdit;

/**
 * Assistant de calcul du module horizontal à partir des essais PMT et CPT.
 */
public class HorizontalModuleWizard extends LoggedDialog {

    /**
     * Construire un assistant de calcul du module horizontal d'après l'essai
     * pressiométrique (PMT) ou du pénétromètre statique (CPT).
     *
     * @param soilLayer
     *            La couche de sol en cours d'édition.
     */
    public HorizontalModuleWizard(SoilLayer soilLayer) {
        // The dialog is modal, so setVisible(true) at the end of this constructor blocks the
        // caller until the dialog is disposed.
        super(MainFrame.getMainFrame(), Resource.getLabel("assistant_pmt_cpt"), true);
        JPanel mainPanel = new JPanel(new BorderLayout());

        JTabbedPane tabbedPane = new JTabbedPane();
        mainPanel.add(tabbedPane, BorderLayout.CENTER);

        // PMT
        JPanel pmtPanel = new JPanel(null);
        pmtPanel.setLayout(new BoxLayout(pmtPanel, BoxLayout.Y_AXIS));
        tabbedPane.addTab(Resource.getLabel("pmt"), pmtPanel);
        // Index 0 is the first tab; the transfer button treats index 0 as this tab and any other
        // index as the second one.
        tabbedPane.setSelectedIndex(0);
        // Em
        JLabel emLabel = new JLabel(Resource.getLabel("em_symbole", new String[]{"%u", soilLayer.getProject().getUnitSystem().getPressureUnitString()}));
        emLabel.setPreferredSize(new Dimension(300, 30));
        GUIFactory.PJSpinner emSpinner = GUIFactory.createSpinnerNum(0d, 0., 1e10, 1., 80, GUIFactory.DECIMAL_FORMATTER_00);
        emSpinner.setPreferredSize(new Dimension(80, 30));
        pmtPanel.add(createRowPanel(emLabel, emSpinner));
        // Alpha
        JLabel alphaLabel = new JLabel(Resource.getLabel("alpha_symbole"));
        alphaLabel.setPreferredSize(new Dimension(300, 30));
        GUIFactory.PJSpinner alphaSpinner = GUIFactory.createSpinnerNum(0d, 0., 1e10, .1, 80, GUIFactory.DECIMAL_FORMATTER_00);
        alphaSpinner.setPreferredSize(new Dimension(80, 30));
        pmtPanel.add(createRowPanel(alphaLabel, alphaSpinner));
        // B
        JLabel bLabel = new JLabel(Resource.getLabel("b_symbole", new String[]{"%u", soilLayer.getProject().getUnitSystem().getLengthUnitString()}));
        bLabel.setPreferredSize(new Dimension(300, 30));
        GUIFactory.PJSpinner bSpinner = GUIFactory.createSpinnerNum(0d, 0., 1e10, .1, 80, GUIFactory.DECIMAL_FORMATTER_000);
        bSpinner.setPreferredSize(new Dimension(80, 30));
        pmtPanel.add(createRowPanel(bLabel, bSpinner));
        // KS résultat
        JLabel pmtHorizontalModuleLabel = new JLabel(Resource.getLabel("module_horizontal", new String[]{"%u", soilLayer.getProject().getUnitSystem().getPressureUnitString()}));
        pmtHorizontalModuleLabel.setPreferredSize(new Dimension(300, 30));
        JLabel pmtHorizontalModuleResultLabel = new JLabel();
        pmtHorizontalModuleResultLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        pmtHorizontalModuleResultLabel.setPreferredSize(new Dimension(80, 30));
        pmtPanel.add(createRowPanel(pmtHorizontalModuleLabel, pmtHorizontalModuleResultLabel));

        // CPT
        JPanel cptPanel = new JPanel(null);
        cptPanel.setLayout(new BoxLayout(cptPanel, BoxLayout.Y_AXIS));
        tabbedPane.addTab(Resource.getLabel("cpt"), cptPanel);
        // qc
        JLabel qcLabel = new JLabel(Resource.getLabel("qc_symbole", new String[]{"%u", soilLayer.getProject().getUnitSystem().getPressureUnitString()}));
        qcLabel.setPreferredSize(new Dimension(300, 30));
        GUIFactory.PJSpinner qcSpinner = GUIFactory.createSpinnerNum(0d, 0., 1e10, 1., 80, GUIFactory.DECIMAL_FORMATTER_00);
        qcSpinner.setPreferredSize(new Dimension(80, 30));
        cptPanel.add(createRowPanel(qcLabel, qcSpinner));
        // Soil type
        JLabel soilTypeLabel = GUIFactory.createLabel("type_sol_tip", "type_sol_tip", null, null);
        soilTypeLabel.setPreferredSize(new Dimension(220, 30));
        GUIFactory.PJComboBox<NailSoilInteractionSoilType> soilTypeCombobox = GUIFactory.createComboBox(NailSoilInteractionSoilType.class);
        soilTypeCombobox.setPreferredSize(new Dimension(160, 30));
        cptPanel.add(createRowPanel(soilTypeLabel, soilTypeCombobox));
        // KS résultat
        JLabel cptHorizontalModuleLabel = new JLabel(Resource.getLabel("module_horizontal", new String[]{"%u", soilLayer.getProject().getUnitSystem().getPressureUnitString()}));
        cptHorizontalModuleLabel.setPreferredSize(new Dimension(300, 30));
        JLabel cptHorizontalModuleResultLabel = new JLabel();
        cptHorizontalModuleResultLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        cptHorizontalModuleResultLabel.setPreferredSize(new Dimension(80, 30));
        cptPanel.add(createRowPanel(cptHorizontalModuleLabel, cptHorizontalModuleResultLabel));

        // Both results are recomputed on every change, whichever tab is visible, so switching tabs
        // never shows a stale value.
        Runnable updateResults = () -> {
            double em = ((Number) emSpinner.getValue()).doubleValue();
            double alpha = ((Number) alphaSpinner.getValue()).doubleValue();
            double b = ((Number) bSpinner.getValue()).doubleValue();
            double b0 = .6;
            // Widths below b0 are clamped to a ratio of 1. For example, B = 0.3 gives rho = 1 and
            // B = 1.2 gives rho = 2.
            double rho = Math.max(((b / b0)), 1.);
            // Alpha and rho are never negative and the power term is positive, so the denominator
            // stays above zero. Worked example: with alpha = 0 and B = 0.6, rho = 1 and the
            // denominator is 4, so the result is 18·Em/4 = 4.5·Em. Em = 10 then gives 45.00.
            double pmtksb = em * 18 * rho / (4 * Math.pow((2.65 * rho), alpha) + 3 * alpha * rho);
            pmtHorizontalModuleResultLabel.setText(GUIFactory.DECIMAL_FORMATTER_00.format(pmtksb));

            double qc = ((Number) qcSpinner.getValue()).doubleValue();
            NailSoilInteractionSoilType soilType = soilTypeCombobox.getSelectedItem2();
            // The result is linear in qc, so qc = 0 always gives 0 whatever soil type is selected.
            double cptksb = soilType.getBetaK() * qc;
            cptHorizontalModuleResultLabel.setText(GUIFactory.DECIMAL_FORMATTER_00.format(cptksb));
        };

        // A selection change fires a DESELECTED event for the old item and a SELECTED event for
        // the new one. Skipping the first means one recomputation, made with the new item.
        soilTypeCombobox.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.DESELECTED) {
                return;
            }
            updateResults.run();
        });

        emSpinner.addChangeListener(event -> updateResults.run());
        alphaSpinner.addChangeListener(event -> updateResults.run());
        bSpinner.addChangeListener(event -> updateResults.run());
        qcSpinner.addChangeListener(event -> updateResults.run());

        JPanel buttonPanel = new JPanel();
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);
        // Bouton Transférer
        JButton sendButton = new JButton(Resource.getLabel("transferer"));
        sendButton.setFont(sendButton.getFont().deriveFont(Font.BOLD));
        sendButton.addActionListener(e -> {
            String result;
            if (tabbedPane.getSelectedIndex() == 0) {
                // The stored value comes from the formatted label text, not the raw double, so it
                // carries only the precision that DECIMAL_FORMATTER_00 displays.
                result = pmtHorizontalModuleResultLabel.getText();
            } else {
                result = cptHorizontalModuleResultLabel.getText();
            }
            // The edit is built from the layer's getter and setter. The object returned by doo()
            // is what gets registered with the main frame's undo manager.
            MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<>(soilLayer, GraphicalPanel.smartParseDouble(result),
                SoilLayer::getHorizontalModule, SoilLayer::setHorizontalModule, Resource.getLabel("modification_module_horizontal")).doo());
            // The main frame is refreshed after the layer changes so that other views show the new
            // module before the dialog closes.
            MainFrame.getMainFrame().updateAll();
            dispose();
        });
        buttonPanel.add(sendButton);
        // Bouton Fermer
        JButton closeButton = new JButton(Resource.getLabel("fermer"));
        // Closing discards the computed values and leaves the layer unchanged.
        closeButton.addActionListener(e -> dispose());
        buttonPanel.add(closeButton);

        // This first run fills both result labels before the dialog appears. Without it, the
        // labels would stay empty until an input changed, and a transfer would parse empty text.
        updateResults.run();

        setContentPane(mainPanel);
        setResizable(false);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setLocationRelativeTo(getParent());
        // The preferred size is set before pack(), so the non-resizable dialog opens at 420×350.
        setPreferredSize(new Dimension(420, 350));
        pack();
        setVisible(true);
    }

    /**
     * Each row is a left-aligned flow of its components in the order given. Because the labels and
     * fields have fixed preferred widths, the rows line up as columns.
     */
    private static JPanel createRowPanel(Component... comp) {
        JPanel rowPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        for (Component component : comp) {
            rowPanel.add(component);
        }
        return rowPanel;
    }

}
