/*
 * Builds the Swing panel that edits the nail-soil interaction law of one soil layer within a
 * stage. A combo box picks the law type, and a CardLayout shows the matching group of fields:
 * customized, PMT or CPT, each card keyed by the enum constant's name. Every widget reads from and
 * writes to the single NailSoilInteractionSoilLayerDefinition that the stage returns for the
 * layer. Each edit runs one shared callback that redraws the charts of the wizard's nail tab. With
 * a null layer the constructor returns right after setting the layout, leaving an empty panel.
 */
package evrilio.talren.gui.wizard;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.talren.business.NailSoilInteractionLawType;
import evrilio.talren.business.NailSoilInteractionSoilLayerDefinition;
import evrilio.talren.business.NailSoilInteractionSoilType;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.undo.component.DoubleField;
import evrilio.talren.gui.undo.component.UndoableComboBox;

/**
 * Panneau de l'onglet des sols de l'assistant de cisaillement des clous : la loi de réaction frontale
 * sol-clou de la couche dans la phase, saisie (Ks.B, pression maximale) ou tirée d'un essai
 * pressiométrique (Em, pf, α) ou au pénétromètre statique (qc, nature du sol). Sans couche, le panneau
 * est vide.
 *
 * @see SoilLayerTab
 */
public class SoilLayerFieldPanel extends JPanel {

	/**
	 * The layer is the only state kept after construction; the widgets capture the definition and
	 * callback directly in their closures.
	 */
	private final SoilLayer soilLayer;

	/**
	 * Crée le panneau d'une couche.
	 * @param soilLayer la couche (null : aucune couche choisie)
	 * @param soilLayerTab l'onglet qui contient ce panneau
	 */
	public SoilLayerFieldPanel(SoilLayer soilLayer, SoilLayerTab soilLayerTab) {
		// BoxLayout needs the panel itself as its target, which is not available inside
		// super(...), so the layout is set on the next line.
		super(null);
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		this.soilLayer = soilLayer;
		// This must come before the stage lookup, because every step below assumes a real layer
		// and its definition.
		if (soilLayer == null) {
			return;
		}
		final Stage stage = soilLayerTab.getNailShearProfileWizard().getStage();
		// Every widget source below writes straight into this one definition object, so all cards
		// edit the same record whatever law type is active.
		final NailSoilInteractionSoilLayerDefinition definition = stage.getNailSoilInteractionSoilLayerDefinitionForSoilLayer(soilLayer);
		final String pressureUnit = stage.getProject().getUnitSystem().getPressureUnitString();
		final String presentationName = Resource.getLabel("modification_loi_interaction_sol_clou");
		// The nail tab is looked up each time the callback runs, not once when the panel is built.
		final Runnable lawChanged = () -> soilLayerTab.getNailShearProfileWizard().getNailTab().updateCharts();

		final UndoableComboBox<NailSoilInteractionLawType> lawTypeComboBox = new UndoableComboBox<>(new UndoableComboBox.ObjectSource<NailSoilInteractionLawType>() {
			public NailSoilInteractionLawType getValue() {
				return definition.getLawType();
			}
			public void setValue(NailSoilInteractionLawType value) {
				definition.setLawType(value);
			}
		}, NailSoilInteractionLawType.values(), presentationName);
		lawTypeComboBox.setPreferredSize(new Dimension(160, 24));
		add(createRow(new JLabel(Resource.getLabel("mode_definition_loi")), lawTypeComboBox));

		// Cards are added under NailSoilInteractionLawType names, so show() works only for
		// constants that have a card; for any other name, CardLayout leaves the current card in
		// place.
		final CardLayout cardLayout = new CardLayout();
		final JPanel lawPanel = new JPanel(cardLayout);
		add(lawPanel);

		final JPanel customizedPanel = createLawPanel();
		final DoubleField horizontalModulusField = createField(new DoubleField.DoubleSource() {
			public double getValue() {
				return definition.getHorizontalModulus();
			}
			public void setValue(double value) {
				definition.setHorizontalModulus(value);
			}
		}, GUIFactory.DECIMAL_FORMATTER_00, presentationName, lawChanged);
		// Le module de la couche, calculé par l'assistant PMT/CPT, devient celui de la loi
		final JButton horizontalModuleWizardButton = new JButton("...");
		horizontalModuleWizardButton.setToolTipText(Resource.getLabel("assistant_pmt_cpt"));
		// The layer's module is read before and after the PMT/CPT wizard runs, and is copied into
		// the law only when it differs, so an unchanged value triggers no redraw.
		horizontalModuleWizardButton.addActionListener(event -> {
			final double previousModule = soilLayer.getHorizontalModule();
			new HorizontalModuleWizard(soilLayer);
			if (soilLayer.getHorizontalModule() != previousModule) {
				definition.setHorizontalModulus(soilLayer.getHorizontalModule());
				// The definition was set directly rather than through the field, so the field must
				// reload its displayed value from its source.
				horizontalModulusField.updateValueFromSource();
				lawChanged.run();
			}
		});
		final JPanel horizontalModulusPanel = new JPanel(new BorderLayout());
		horizontalModulusPanel.add(horizontalModulusField, BorderLayout.CENTER);
		horizontalModulusPanel.add(horizontalModuleWizardButton, BorderLayout.EAST);
		customizedPanel.add(createRow(new JLabel(Resource.getLabel("module_horizontal", "%u", pressureUnit)), horizontalModulusPanel));
		customizedPanel.add(createRow(new JLabel(Resource.getLabel("pression_maximale_symbole", "%u", pressureUnit)), createField(new DoubleField.DoubleSource() {
			public double getValue() {
				return definition.getMaximalPressure();
			}
			public void setValue(double value) {
				definition.setMaximalPressure(value);
			}
		}, GUIFactory.DECIMAL_FORMATTER_00, presentationName, lawChanged)));
		// Each card is registered under the name of the law type it belongs to, matching the names
		// passed to show().
		lawPanel.add(customizedPanel, NailSoilInteractionLawType.CUSTOMIZED.name());

		final JPanel pmtPanel = createLawPanel();
		pmtPanel.add(createRow(new JLabel(Resource.getLabel("em_symbole", "%u", pressureUnit)), createField(new DoubleField.DoubleSource() {
			public double getValue() {
				return definition.getEm();
			}
			public void setValue(double value) {
				definition.setEm(value);
			}
		}, GUIFactory.DECIMAL_FORMATTER_00, presentationName, lawChanged)));
		pmtPanel.add(createRow(new JLabel(Resource.getLabel("pf_symbole", "%u", pressureUnit)), createField(new DoubleField.DoubleSource() {
			public double getValue() {
				return definition.getPf();
			}
			public void setValue(double value) {
				definition.setPf(value);
			}
		}, GUIFactory.DECIMAL_FORMATTER_00, presentationName, lawChanged)));
		pmtPanel.add(createRow(new JLabel(Resource.getLabel("alpha_symbole")), createField(new DoubleField.DoubleSource() {
			public double getValue() {
				return definition.getAlpha();
			}
			public void setValue(double value) {
				definition.setAlpha(value);
			}
		}, GUIFactory.DECIMAL_FORMATTER_00, presentationName, lawChanged)));
		lawPanel.add(pmtPanel, NailSoilInteractionLawType.PMT.name());

		final JPanel cptPanel = createLawPanel();
		cptPanel.add(createRow(new JLabel(Resource.getLabel("qc_symbole", "%u", pressureUnit)), createField(new DoubleField.DoubleSource() {
			public double getValue() {
				return definition.getQc();
			}
			public void setValue(double value) {
				definition.setQc(value);
			}
		}, GUIFactory.DECIMAL_FORMATTER_00, presentationName, lawChanged)));
		final UndoableComboBox<NailSoilInteractionSoilType> soilTypeComboBox = new UndoableComboBox<>(new UndoableComboBox.ObjectSource<NailSoilInteractionSoilType>() {
			public NailSoilInteractionSoilType getValue() {
				return definition.getSoilType();
			}
			public void setValue(NailSoilInteractionSoilType value) {
				definition.setSoilType(value);
			}
		}, NailSoilInteractionSoilType.values(), presentationName);
		soilTypeComboBox.setPreferredSize(new Dimension(160, 24));
		// UndoableComboBox takes no change callback, so the chart refresh is attached as a
		// separate listener, unlike the numeric fields created by createField.
		soilTypeComboBox.addActionListener(event -> lawChanged.run());
		cptPanel.add(createRow(new JLabel(Resource.getLabel("type_sol_tip")), soilTypeComboBox));
		lawPanel.add(cptPanel, NailSoilInteractionLawType.CPT.name());

		// The first card is chosen from the stored law type before the listener is attached, so
		// building the panel does not trigger a chart redraw.
		cardLayout.show(lawPanel, definition.getLawType().name());
		// On each selection the card is chosen from the definition's law type, and then the charts
		// are redrawn.
		lawTypeComboBox.addActionListener(event -> {
			cardLayout.show(lawPanel, definition.getLawType().name());
			lawChanged.run();
		});
	}

	/**
	 * Donne la couche de ce panneau.
	 * @return la couche, ou null si aucune couche n'est choisie
	 */
	public SoilLayer getSoilLayer() {
		return soilLayer;
	}

	/**
	 * Uses the same two-step layout setup as the constructor, because BoxLayout needs the finished
	 * panel as its target.
	 */
	private static JPanel createLawPanel() {
		final JPanel panel = new JPanel(null);
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		return panel;
	}

	private static DoubleField createField(DoubleField.DoubleSource source, Formatter formatter, String presentationName, Runnable lawChanged) {
		// All law parameters share the same DoubleField arguments (0.0, 1e10 and 1.0) and width.
		// Each one also runs the chart callback after an edit.
		final DoubleField field = new DoubleField(source, 0.0, 1e10, 1.0, formatter, presentationName);
		field.addFieldChangeListener(event -> lawChanged.run());
		field.setPreferredSize(new Dimension(100, 24));
		return field;
	}

	/**
	 * Puts the label at the left edge and the editor at the right edge of a fixed 420×30 row, with
	 * 10-pixel side margins, so the stacked rows line up.
	 */
	private static JPanel createRow(JLabel label, Component component) {
		label.setHorizontalAlignment(SwingConstants.LEFT);
		final JPanel row = new JPanel(new BorderLayout());
		row.setPreferredSize(new Dimension(420, 30));
		row.add(label, BorderLayout.WEST);
		row.add(component, BorderLayout.EAST);
		row.setBorder(BorderFactory.createEmptyBorder(2, 10, 2, 10));
		return row;
	}
}
