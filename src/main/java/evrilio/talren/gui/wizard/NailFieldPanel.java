/*
 * Builds the nail page of the nail shear wizard: read-only rows for the nail's properties, an
 * editable table of nail–soil interaction laws, and undoable fields that write straight into the
 * stage's nail shear profile for this nail. Every field edit goes through a source object into
 * that shared profile, then asks the owning tab to update its charts and refreshes any derived
 * labels on this panel. A toggle button swaps the parameter rows for a chart of the law of the
 * selected table row; that chart reads the selection lazily on each draw. The set of step rows and
 * the maximal-value wording depend on the stage's calculation type, and updateFields re-applies
 * that choice when the type changes.
 */
package evrilio.talren.gui.wizard;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.XTable;
import evrilio.talren.business.CompiledNail;
import evrilio.talren.business.NailShearCalculationType;
import evrilio.talren.business.NailShearProfile;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.TalrenSubstanceSkin;
import evrilio.talren.gui.graph.ChartComponent;
import evrilio.talren.gui.propertypanel.EditableCellFocusAction;
import evrilio.talren.gui.propertypanel.SmartCellEditor;
import evrilio.talren.gui.tablemodel.NailSoilInteractionTableModel;
import evrilio.talren.gui.undo.component.DoubleField;
import evrilio.talren.gui.undo.component.IntegerField;
import evrilio.talren.gui.undo.component.UndoableCheckBox;

/**
 * Panel of fields of nail in nail tab of nail shear wizard
 *
 * @see NailTab
 */
public class NailFieldPanel extends JPanel {
	
	/**
	 * Nail whose properties fill the read-only rows at the top; fixed for the life of the panel.
	 */
	private final CompiledNail nail;
	
	/**
	 * Owning tab, used to reach the wizard's stage and to refresh charts after each edit.
	 */
	private final NailTab nailTab;
	
	/**
	 * Profile looked up from the stage by the nail's signature; the table, check boxes and fields
	 * all edit this one instance.
	 */
	private final NailShearProfile nailShearProfile;
	
	private final JLabel equivalentDiameterValueLabel;
	
	private final JLabel inertiaProductValueLabel;

	private final JLabel lengthValueLabel;
	
	private final JLabel plasticizationMomentValueLabel;
	
	private final JLabel shearCalculationModeValueLabel;

	/**
	 * Table over the profile's nail–soil interactions; its selected row drives every value the law
	 * chart shows.
	 */
	private final XTable soilLayerTable;
	
	private final JScrollPane soilLayerTableScrollPane;
	
	private final JToggleButton chartVisibleToggleButton;
	
	/**
	 * Holds the law chart; shown only while the toggle is selected, when it takes the place of the
	 * parameter rows.
	 */
	private final JPanel chartPanel;
	
	private final ChartComponent chartComponent;
		
	private final UndoableCheckBox soilPlasticizationCheckBox;

	private final JPanel soilPlasticizationPanel;
	
	private final UndoableCheckBox nailPlasticizationCheckBox;

	private final JPanel nailPlasticizationPanel;
	
	private final DoubleField maximalNailStepField;

	private final JPanel maximalNailStepPanel;
	
	private final JLabel nailElementCountValueLabel;

	private final JPanel nailElementCountPanel;

	private final IntegerField loadIncrementCountField;

	private final JPanel loadIncrementCountPanel;

	private final DoubleField initialLoadStepField;

	private final JPanel initialLoadStepPanel;

	private final DoubleField freeDisplacementStepField;

	private final JPanel freeDisplacementStepPanel;

	private final JLabel maximalStudiedValueLabel;
	
	/**
	 * Shows load increment count times the active step: shear for point loads, displacement
	 * otherwise.
	 */
	private final JLabel maximalStudiedValueValueLabel;
	
	/**
	 * Kept as a field so updateFields can keep it in place while the step row before it is
	 * swapped.
	 */
	private final JPanel maximalStudiedValuePanel;

	private final JSeparator separator;
	
	/**
	 * Hidden together with the other parameter rows while the chart is shown.
	 */
	private final JPanel advancedParametersButtonPanel;
	
	/**
	 * Create a panel of nail fields in nail tab of nail shear wizard
	 * @param nail the nail
	 * @param nailTab the tab containing this panel
	 */
	public NailFieldPanel(CompiledNail nail, NailTab nailTab) {
		// BoxLayout needs the container it lays out, which does not exist yet when the super
		// constructor runs, so the layout is set on the next line.
		super(null);
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		this.nail = nail;
		this.nailTab = nailTab;
		// The stage is read once here; updateFields reads it again because its calculation type
		// can change after construction.
		Stage stage = nailTab.getNailShearProfileWizard().getStage();
		// Must come before any field or table, since they all read and write this profile.
		nailShearProfile = stage.getNailShearProfileForReinforcement(nail.getSignature());

		// The label is resolved with the "%u" key paired with the project's length unit text, so
		// the unit shown follows the project's unit system; the same pattern is used for each
		// unit-bearing label.
		JLabel equivalentDiameterLabel = new JLabel(Resource.getLabel("diametre_equivalent_b", new String[] {"%u", stage.getProject().getUnitSystem().getLengthUnitString()}));
		equivalentDiameterLabel.setHorizontalAlignment(SwingConstants.LEFT);
		// The nail stores a radius, so the diameter shown is twice it: a radius of 0.016 is
		// displayed as 0.032.
		equivalentDiameterValueLabel = new JLabel(GUIFactory.DECIMAL_FORMATTER_000.format(nail.getEquivalentRadius() * 2));
		equivalentDiameterValueLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		JPanel equivalentDiameterPanel = new JPanel(new BorderLayout());
		// Each row is a BorderLayout panel with the caption on the west and the value on the east,
		// at a preferred size of 350 by 30 with 10-pixel side padding; the same recipe repeats for
		// every row below.
		equivalentDiameterPanel.setPreferredSize(new Dimension(350, 30));
		equivalentDiameterPanel.add(equivalentDiameterLabel, BorderLayout.WEST);
		equivalentDiameterPanel.add(equivalentDiameterValueLabel, BorderLayout.EAST);
		equivalentDiameterPanel.setBorder(BorderFactory.createEmptyBorder(2, 10, 2, 10));
		add(equivalentDiameterPanel);
		
		JLabel inertiaProductLabel = new JLabel(Resource.getLabel("produit_inertie_ei", new String[] {"%u", stage.getProject().getUnitSystem().getStiffnessUnitString()}));
		inertiaProductLabel.setHorizontalAlignment(SwingConstants.LEFT);
		inertiaProductValueLabel = new JLabel(GUIFactory.DECIMAL_FORMATTER_00.format(nail.getEi()));
		inertiaProductValueLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		JPanel inertiaProductPanel = new JPanel(new BorderLayout());
		inertiaProductPanel.setPreferredSize(new Dimension(350, 30));
		inertiaProductPanel.add(inertiaProductLabel, BorderLayout.WEST);
		inertiaProductPanel.add(inertiaProductValueLabel, BorderLayout.EAST);
		inertiaProductPanel.setBorder(BorderFactory.createEmptyBorder(2, 10, 2, 10));
		add(inertiaProductPanel);
		
		JLabel lengthLabel = new JLabel(Resource.getLabel("longueur_m", new String[] {"%u", stage.getProject().getUnitSystem().getLengthUnitString()}));
		lengthLabel.setHorizontalAlignment(SwingConstants.LEFT);
		lengthValueLabel = new JLabel(GUIFactory.DECIMAL_FORMATTER_000.format(nail.getLength()));
		lengthValueLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		JPanel lengthPanel = new JPanel(new BorderLayout());
		lengthPanel.setPreferredSize(new Dimension(350, 30));
		lengthPanel.add(lengthLabel, BorderLayout.WEST);
		lengthPanel.add(lengthValueLabel, BorderLayout.EAST);
		lengthPanel.setBorder(BorderFactory.createEmptyBorder(2, 10, 2, 10));
		add(lengthPanel);

		JLabel plasticizationMomentLabel = new JLabel(Resource.getLabel("moment_plastification", new String[] {"%u", stage.getProject().getUnitSystem().getMomentUnitString()}));
		plasticizationMomentLabel.setHorizontalAlignment(SwingConstants.LEFT);
		plasticizationMomentValueLabel = new JLabel(GUIFactory.DECIMAL_FORMATTER_00.format(nail.getPlasticizationMoment()));
		plasticizationMomentValueLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		JPanel plasticizationMomentPanel = new JPanel(new BorderLayout());
		plasticizationMomentPanel.setPreferredSize(new Dimension(350, 30));
		plasticizationMomentPanel.add(plasticizationMomentLabel, BorderLayout.WEST);
		plasticizationMomentPanel.add(plasticizationMomentValueLabel, BorderLayout.EAST);
		plasticizationMomentPanel.setBorder(BorderFactory.createEmptyBorder(2, 10, 2, 10));
		add(plasticizationMomentPanel);

		JLabel shearCalculationModeLabel = new JLabel(Resource.getLabel("longueur_dimensionnante"));
		shearCalculationModeLabel.setHorizontalAlignment(SwingConstants.LEFT);
		// Displays whatever the nail's shear calculation mode returns from toString.
		shearCalculationModeValueLabel = new JLabel(nail.getShearCalculationMode().toString());
		shearCalculationModeValueLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		JPanel shearCalculationModePanel = new JPanel(new BorderLayout());
		shearCalculationModePanel.setPreferredSize(new Dimension(350, 30));
		shearCalculationModePanel.add(shearCalculationModeLabel, BorderLayout.WEST);
		shearCalculationModePanel.add(shearCalculationModeValueLabel, BorderLayout.EAST);
		shearCalculationModePanel.setBorder(BorderFactory.createEmptyBorder(2, 10, 2, 10));
		add(shearCalculationModePanel);

		// The model takes the profile directly, so cell edits change the profile without extra
		// wiring here.
		NailSoilInteractionTableModel model = new NailSoilInteractionTableModel(nailShearProfile);
		soilLayerTable = new XTable(model);
		// Repainting on each selection change makes the law chart redraw, since its suppliers read
		// the selected row at draw time.
		soilLayerTable.getSelectionModel().addListSelectionListener(event -> repaint());
		// These focus actions are built and not stored; each acts only through what its
		// constructor attaches to the table, one for each of Tab, Shift-Tab, Enter and
		// Shift-Enter.
		new EditableCellFocusAction(soilLayerTable, KeyStroke.getKeyStroke("TAB"));
		new EditableCellFocusAction(soilLayerTable, KeyStroke.getKeyStroke("shift TAB"));
		new EditableCellFocusAction(soilLayerTable, KeyStroke.getKeyStroke("ENTER"));
		new EditableCellFocusAction(soilLayerTable, KeyStroke.getKeyStroke("shift ENTER"));
		// Double cells get a renderer tied to the model and a custom editor; columns 0 and 3 are
		// then centred, which requires the model to have at least four columns.
		soilLayerTable.setDefaultRenderer(Double.class, new XTable.ColumnedFormattedRenderer(model, new Color[] {TalrenSubstanceSkin.TRANSPARENT_WHITE}, true, true));
		soilLayerTable.setDefaultEditor(Double.class, new SmartCellEditor());
		DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		soilLayerTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
		soilLayerTable.getColumnModel().getColumn(3).setCellRenderer(renderer);
		soilLayerTable.setFillsViewportHeight(true);
		soilLayerTable.getColumn(3).setMinWidth(80);
		soilLayerTable.getTableHeader().setResizingAllowed(false);
		soilLayerTable.setRowHeight(20);
		soilLayerTableScrollPane = new JScrollPane(soilLayerTable);
		// Both scroll bars are given a thickness of 15 pixels.
		soilLayerTableScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
		soilLayerTableScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));

		JPanel soilLayerTableScrollPanePanel = new JPanel(new BorderLayout());
		// The table area gets a fixed preferred height of 200 inside a titled border.
		soilLayerTableScrollPanePanel.setPreferredSize(new Dimension(350, 200));
		soilLayerTableScrollPanePanel.add(soilLayerTableScrollPane, BorderLayout.CENTER);
		soilLayerTableScrollPanePanel.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("loi_comportement_frontal")));
		add(soilLayerTableScrollPanePanel);
		
		// A strip on the north of the bordered table area holds an empty panel on its east side
		// above the table.
		JPanel soilLayerTableTitlePanel = new JPanel(new BorderLayout());
		JPanel wizardPanel = new JPanel();
		soilLayerTableTitlePanel.add(wizardPanel, BorderLayout.EAST);
		soilLayerTableScrollPanePanel.add(soilLayerTableTitlePanel, BorderLayout.NORTH);

		JPanel chartVisibleToggleButtonPanel = new JPanel();
		chartVisibleToggleButton = new JToggleButton(Resource.getLabel("voir_loi"));
		chartVisibleToggleButtonPanel.add(chartVisibleToggleButton);
		// The listener reads chartPanel and the other row panels only when clicked, after the
		// constructor has assigned them, so referring to them before their creation is fine.
		chartVisibleToggleButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Selected: chart shown and every parameter row and the separator hidden; the nail
				// property rows and the table stay visible in both states.
				if (chartVisibleToggleButton.isSelected()) {
					chartPanel.setVisible(true);
					soilPlasticizationPanel.setVisible(false);
					nailPlasticizationPanel.setVisible(false);
					maximalNailStepPanel.setVisible(false);
					nailElementCountPanel.setVisible(false);
					loadIncrementCountPanel.setVisible(false);
					initialLoadStepPanel.setVisible(false);
					freeDisplacementStepPanel.setVisible(false);
					maximalStudiedValuePanel.setVisible(false);
					advancedParametersButtonPanel.setVisible(false);
					separator.setVisible(false);
				}
				else {
					chartPanel.setVisible(false);
					soilPlasticizationPanel.setVisible(true);
					nailPlasticizationPanel.setVisible(true);
					maximalNailStepPanel.setVisible(true);
					nailElementCountPanel.setVisible(true);
					loadIncrementCountPanel.setVisible(true);
					initialLoadStepPanel.setVisible(true);
					freeDisplacementStepPanel.setVisible(true);
					maximalStudiedValuePanel.setVisible(true);
					advancedParametersButtonPanel.setVisible(true);
					separator.setVisible(true);
				}
				// Visibility changes alter what BoxLayout must lay out, so the panel is
				// revalidated before repainting.
				revalidate();
				repaint();
			}
		});
		add(chartVisibleToggleButtonPanel);
		
		chartPanel = new JPanel(new BorderLayout());
		chartPanel.setPreferredSize(new Dimension(350, 300));
		chartPanel.setBorder(BorderFactory.createEmptyBorder(30, 0, 30, 30));
		// Starts hidden to match the toggle's initial unselected state.
		chartPanel.setVisible(false);
		add(chartPanel);
		
		// Each supplier is evaluated when the chart needs it; with no row selected (index -1) the
		// law type and soil type come back null and every number as 0. Otherwise the selected
		// row's interaction gives its soil layer, whose interaction definition is fetched from the
		// stage.
		chartComponent = new ChartComponent(
				new NailSoilInteractionChart(
						() -> 2 * nailShearProfile.getNail().getEquivalentRadius(),
						() -> soilLayerTable.getSelectedRow() >= 0 ? stage.getNailSoilInteractionSoilLayerDefinitionForSoilLayer(nailShearProfile.getNailSoilInteraction(soilLayerTable.getSelectedRow()).getSoilLayer()).getLawType() : null,
						() -> soilLayerTable.getSelectedRow() >= 0 ? stage.getNailSoilInteractionSoilLayerDefinitionForSoilLayer(nailShearProfile.getNailSoilInteraction(soilLayerTable.getSelectedRow()).getSoilLayer()).getEm() : 0,
						() -> soilLayerTable.getSelectedRow() >= 0 ? stage.getNailSoilInteractionSoilLayerDefinitionForSoilLayer(nailShearProfile.getNailSoilInteraction(soilLayerTable.getSelectedRow()).getSoilLayer()).getPf() : 0,
						() -> soilLayerTable.getSelectedRow() >= 0 ? stage.getNailSoilInteractionSoilLayerDefinitionForSoilLayer(nailShearProfile.getNailSoilInteraction(soilLayerTable.getSelectedRow()).getSoilLayer()).getAlpha() : 0,
						() -> soilLayerTable.getSelectedRow() >= 0 ? stage.getNailSoilInteractionSoilLayerDefinitionForSoilLayer(nailShearProfile.getNailSoilInteraction(soilLayerTable.getSelectedRow()).getSoilLayer()).getQc() : 0,
						() -> soilLayerTable.getSelectedRow() >= 0 ? stage.getNailSoilInteractionSoilLayerDefinitionForSoilLayer(nailShearProfile.getNailSoilInteraction(soilLayerTable.getSelectedRow()).getSoilLayer()).getSoilType() : null,
						() -> soilLayerTable.getSelectedRow() >= 0 ? stage.getNailSoilInteractionSoilLayerDefinitionForSoilLayer(nailShearProfile.getNailSoilInteraction(soilLayerTable.getSelectedRow()).getSoilLayer()).getHorizontalModulus() : 0,
						() -> soilLayerTable.getSelectedRow() >= 0 ? stage.getNailSoilInteractionSoilLayerDefinitionForSoilLayer(nailShearProfile.getNailSoilInteraction(soilLayerTable.getSelectedRow()).getSoilLayer()).getMaximalPressure() : 0));
		
		chartPanel.add(chartComponent, BorderLayout.CENTER);
		
		// The check box reads and writes the profile's soil plasticizing flag through this source
		// rather than keeping its own state.
		soilPlasticizationCheckBox = new UndoableCheckBox(new UndoableCheckBox.BooleanSource() {
			public boolean getValue() {
				return nailShearProfile.isSoilPlasticizing();
			}
			public void setValue(boolean value) {
				nailShearProfile.setSoilPlasticizing(value);
			}
		}, Resource.getLabel("prendre_compte_plastification_sol"), Resource.getLabel("modification_prise_compte_plastification_sol"));
		// After a toggle the owning tab redraws its charts from the updated profile.
		soilPlasticizationCheckBox.addActionListener(event -> nailTab.updateCharts());
		soilPlasticizationPanel = new JPanel(new BorderLayout());
		soilPlasticizationPanel.setPreferredSize(new Dimension(350, 30));
		soilPlasticizationPanel.add(soilPlasticizationCheckBox, BorderLayout.WEST);
		soilPlasticizationPanel.setBorder(BorderFactory.createEmptyBorder(2, 10, 2, 10));
		add(soilPlasticizationPanel);

		// Same wiring as the soil check box, for the nail plasticizing flag.
		nailPlasticizationCheckBox = new UndoableCheckBox(new UndoableCheckBox.BooleanSource() {
			public boolean getValue() {
				return nailShearProfile.isNailPlasticizing();
			}
			public void setValue(boolean value) {
				nailShearProfile.setNailPlasticizing(value);
			}
		}, Resource.getLabel("prendre_compte_plastification_clou"), Resource.getLabel("modification_prise_compte_plastification_clou"));
		nailPlasticizationCheckBox.addActionListener(event -> nailTab.updateCharts());
		nailPlasticizationPanel = new JPanel(new BorderLayout());
		nailPlasticizationPanel.setPreferredSize(new Dimension(350, 30));
		nailPlasticizationPanel.add(nailPlasticizationCheckBox, BorderLayout.WEST);
		nailPlasticizationPanel.setBorder(BorderFactory.createEmptyBorder(2, 10, 2, 10));
		add(nailPlasticizationPanel);

		JLabel loadIncrementCountLabel = new JLabel(Resource.getLabel("nombre_increments_chargement"));
		loadIncrementCountLabel.setHorizontalAlignment(SwingConstants.LEFT);
		// Reads and writes the profile's load increment count; 5 and 100 are handed to the field
		// with the undo label.
		loadIncrementCountField = new IntegerField(new IntegerField.IntegerSource() {
			public int getValue() {
				return nailShearProfile.getLoadIncrementCount();
			}
			public void setValue(int value) {
				nailShearProfile.setLoadIncrementCount(value);
			}
		}, 5, 100, Resource.getLabel("modification_nombre_increments_chargement"));
		// First of two listeners on this field: this one redraws the tab's charts, the one further
		// down refreshes the maximal studied value.
		loadIncrementCountField.addFieldChangeListener(event -> nailTab.updateCharts());
		loadIncrementCountField.setPreferredSize(new Dimension(100, 24));
		loadIncrementCountPanel = new JPanel(new BorderLayout());
		loadIncrementCountPanel.setPreferredSize(new Dimension(350, 30));
		loadIncrementCountPanel.add(loadIncrementCountLabel, BorderLayout.WEST);
		loadIncrementCountPanel.add(loadIncrementCountField, BorderLayout.EAST);
		loadIncrementCountPanel.setBorder(BorderFactory.createEmptyBorder(2, 10, 2, 10));
		add(loadIncrementCountPanel);

		JLabel initialLoadStepLabel = new JLabel(Resource.getLabel("chargement_initial", new String[] {"%u", stage.getProject().getUnitSystem().getForceUnitString()}));
		initialLoadStepLabel.setHorizontalAlignment(SwingConstants.LEFT);
		// Reads and writes the profile's initial load step.
		initialLoadStepField = new DoubleField(new DoubleField.DoubleSource() {
			public double getValue() {
				return nailShearProfile.getInitialLoadStep();
			}
			public void setValue(double value) {
				nailShearProfile.setInitialLoadStep(value);
			}
		}, 0.01, 100, 0.5, GUIFactory.DECIMAL_FORMATTER_00, Resource.getLabel("modification_chargement_initial"));
		initialLoadStepField.addFieldChangeListener(event -> nailTab.updateCharts());
		initialLoadStepField.setPreferredSize(new Dimension(100, 24));
		initialLoadStepPanel = new JPanel(new BorderLayout());
		initialLoadStepPanel.setPreferredSize(new Dimension(350, 30));
		initialLoadStepPanel.add(initialLoadStepLabel, BorderLayout.WEST);
		initialLoadStepPanel.add(initialLoadStepField, BorderLayout.EAST);
		initialLoadStepPanel.setBorder(BorderFactory.createEmptyBorder(2, 10, 2, 10));
		// The initial load step row joins the layout only for point-load calculations; for free
		// soil displacement the displacement step row is added instead, so at most one of the two
		// is present.
		if(stage.getNailShearCalculationType() == NailShearCalculationType.LOADING_BY_POINT_LOADS)
			add(initialLoadStepPanel);

		JLabel freeDisplacementStepLabel = new JLabel(Resource.getLabel("pas_deplacement", new String[] {"%u", stage.getProject().getUnitSystem().getLengthUnitString()}));
		freeDisplacementStepLabel.setHorizontalAlignment(SwingConstants.LEFT);
		// Reads and writes the profile's free displacement step.
		freeDisplacementStepField = new DoubleField(new DoubleField.DoubleSource() {
			public double getValue() {
				return nailShearProfile.getFreeDisplacementStep();
			}
			public void setValue(double value) {
				nailShearProfile.setFreeDisplacementStep(value);
			}
		}, 0.001, 10, 0.01, GUIFactory.DECIMAL_FORMATTER_000, Resource.getLabel("modification_pas_deplacement"));
		freeDisplacementStepField.addFieldChangeListener(event -> nailTab.updateCharts());
		freeDisplacementStepField.setPreferredSize(new Dimension(100, 24));
		freeDisplacementStepPanel = new JPanel(new BorderLayout());
		freeDisplacementStepPanel.setPreferredSize(new Dimension(350, 30));
		freeDisplacementStepPanel.add(freeDisplacementStepLabel, BorderLayout.WEST);
		freeDisplacementStepPanel.add(freeDisplacementStepField, BorderLayout.EAST);
		freeDisplacementStepPanel.setBorder(BorderFactory.createEmptyBorder(2, 10, 2, 10));
		if(stage.getNailShearCalculationType() == NailShearCalculationType.LOADING_BY_FREE_SOIL_DISPLACEMENT)
			add(freeDisplacementStepPanel);

		
		// The caption names a maximal shear in force units for point loads and a maximal
		// displacement in length units otherwise.
		if(stage.getNailShearCalculationType() == NailShearCalculationType.LOADING_BY_POINT_LOADS) 
			maximalStudiedValueLabel = new JLabel(Resource.getLabel("cisaillement_maximal_examine", new String[] {"%u", stage.getProject().getUnitSystem().getForceUnitString()}));
		else
			maximalStudiedValueLabel = new JLabel(Resource.getLabel("deplacement_maximal_examine", new String[] {"%u", stage.getProject().getUnitSystem().getLengthUnitString()}));
		maximalStudiedValueLabel.setHorizontalAlignment(SwingConstants.LEFT);
		
		// Initial value is count times step: 20 increments of 0.5 give 10 for point loads, and 20
		// increments of 0.01 give 0.2 for free displacement.
		if(stage.getNailShearCalculationType() == NailShearCalculationType.LOADING_BY_POINT_LOADS) 
			maximalStudiedValueValueLabel = new JLabel(GUIFactory.DECIMAL_FORMATTER_00.format(nailShearProfile.getLoadIncrementCount() * nailShearProfile.getInitialLoadStep()));
		else
			maximalStudiedValueValueLabel = new JLabel(GUIFactory.DECIMAL_FORMATTER_000.format(nailShearProfile.getLoadIncrementCount() * nailShearProfile.getFreeDisplacementStep()));
		// The count affects both modes, so this listener checks the calculation type on each
		// change to pick the matching step and format.
		loadIncrementCountField.addFieldChangeListener(event -> {
			if(stage.getNailShearCalculationType() == NailShearCalculationType.LOADING_BY_POINT_LOADS)
				maximalStudiedValueValueLabel.setText(GUIFactory.DECIMAL_FORMATTER_00.format(nailShearProfile.getLoadIncrementCount() * nailShearProfile.getInitialLoadStep()));
			else
				maximalStudiedValueValueLabel.setText(GUIFactory.DECIMAL_FORMATTER_000.format(nailShearProfile.getLoadIncrementCount() * nailShearProfile.getFreeDisplacementStep()));
		});
		// This field is laid out only in point-load mode, so its listener always uses the initial
		// load step formula.
		initialLoadStepField.addFieldChangeListener(event -> maximalStudiedValueValueLabel.setText(GUIFactory.DECIMAL_FORMATTER_00.format(nailShearProfile.getLoadIncrementCount() * nailShearProfile.getInitialLoadStep())));
		// Likewise this field appears only in free displacement mode, so it always uses the
		// displacement step.
		freeDisplacementStepField.addFieldChangeListener(event -> maximalStudiedValueValueLabel.setText(GUIFactory.DECIMAL_FORMATTER_000.format(nailShearProfile.getLoadIncrementCount() * nailShearProfile.getFreeDisplacementStep())));
		maximalStudiedValueValueLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		maximalStudiedValuePanel = new JPanel(new BorderLayout());
		maximalStudiedValuePanel.setPreferredSize(new Dimension(350, 30));
		maximalStudiedValuePanel.add(maximalStudiedValueLabel, BorderLayout.WEST);
		maximalStudiedValuePanel.add(maximalStudiedValueValueLabel, BorderLayout.EAST);
		maximalStudiedValuePanel.setBorder(BorderFactory.createEmptyBorder(2, 10, 2, 10));
		add(maximalStudiedValuePanel);

		// Separates the loading rows from the discretisation rows below; it is hidden with them
		// while the chart is shown.
		separator = new JSeparator();
		add(separator);
				
		JLabel maximalNailStepLabel = new JLabel(Resource.getLabel("pas_calcul", new String[] {"%u", stage.getProject().getUnitSystem().getLengthUnitString()}));
		maximalNailStepLabel.setHorizontalAlignment(SwingConstants.LEFT);
		// Reads and writes the profile's maximal nail step.
		maximalNailStepField = new DoubleField(new DoubleField.DoubleSource() {
			public double getValue() {
				return nailShearProfile.getMaximalNailStep();
			}
			public void setValue(double value) {
				nailShearProfile.setMaximalNailStep(value);
			}
		}, 0.1, 10, 0.1, GUIFactory.DECIMAL_FORMATTER_000, Resource.getLabel("modification_pas_calcul_maximal"));
		// A step change also changes what the tab's charts show, so they are redrawn.
		maximalNailStepField.addFieldChangeListener(event -> nailTab.updateCharts());
		maximalNailStepField.setPreferredSize(new Dimension(100, 24));
		maximalNailStepPanel = new JPanel(new BorderLayout());
		maximalNailStepPanel.setPreferredSize(new Dimension(350, 30));
		maximalNailStepPanel.add(maximalNailStepLabel, BorderLayout.WEST);
		maximalNailStepPanel.add(maximalNailStepField, BorderLayout.EAST);
		maximalNailStepPanel.setBorder(BorderFactory.createEmptyBorder(2, 10, 2, 10));
		add(maximalNailStepPanel);

		JLabel nailElementCountLabel = new JLabel(Resource.getLabel("nombre_subdivisions"));
		nailElementCountLabel.setHorizontalAlignment(SwingConstants.LEFT);
		// The count is not computed here; it is read again from the profile after each step change
		// (next line), so it follows whatever the profile derives from the new step.
		nailElementCountValueLabel = new JLabel("" + nailShearProfile.getNailElementCount());
		maximalNailStepField.addFieldChangeListener(event -> nailElementCountValueLabel.setText("" + nailShearProfile.getNailElementCount()));
		nailElementCountValueLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		nailElementCountPanel = new JPanel(new BorderLayout());
		nailElementCountPanel.setPreferredSize(new Dimension(350, 30));
		nailElementCountPanel.add(nailElementCountLabel, BorderLayout.WEST);
		nailElementCountPanel.add(nailElementCountValueLabel, BorderLayout.EAST);
		nailElementCountPanel.setBorder(BorderFactory.createEmptyBorder(2, 10, 2, 10));
		add(nailElementCountPanel);
				
		JButton advancedParametersButton = new JButton(Resource.getLabel("parametres_avances")+"...");
		// Each click builds a new advanced wizard and hands it this panel, through which it can
		// reach the nail, tab and profile.
		advancedParametersButton.addActionListener(event -> new NailShearAdvancedWizard(this));
		advancedParametersButtonPanel = new JPanel();
		advancedParametersButtonPanel.add(advancedParametersButton);
		add(advancedParametersButtonPanel);
	}
	
	/**
	 * Return this nail
	 * @return this nail
	 */
	public CompiledNail getNail() {
		return nail;
	}
	
	/**
	 * Return the tab containing this panel
	 * @return the tab containing this panel
	 */
	public NailTab getNailTab() {
		return nailTab;
	}

	/**
	 * Return the nail shear profile created from this nail
	 * @return the nail shear profile created from this nail
	 */
	public NailShearProfile getNailShearProfile() {
		// The same profile instance that every field and the table on this panel edit.
		return nailShearProfile;
	}
	
	/**
	 * Show the step field and maximal studied value matching the stage's nail shear calculation type
	 */
	public void updateFields() {
		// The stage is fetched again so a calculation type changed since construction is picked
		// up.
		Stage stage = nailTab.getNailShearProfileWizard().getStage();

		// Both step rows are removed first, which does nothing for one that is not a child, so
		// exactly one ends up present afterwards.
		remove(initialLoadStepPanel);
		remove(freeDisplacementStepPanel);
		// Index 11 is the slot straight after the load increment row: the nail rows, table,
		// toggle, chart and two check-box rows fill indexes 0 to 9 and the load increment row is
		// 10.
		if(stage.getNailShearCalculationType() == NailShearCalculationType.LOADING_BY_POINT_LOADS)
			add(initialLoadStepPanel, 11);
		else
			add(freeDisplacementStepPanel, 11);
		
		// The caption is switched in step with the row, so force units go with point loads and
		// length units with displacement.
		if(stage.getNailShearCalculationType() == NailShearCalculationType.LOADING_BY_POINT_LOADS) 
			maximalStudiedValueLabel.setText(Resource.getLabel("cisaillement_maximal_examine", new String[] {"%u", stage.getProject().getUnitSystem().getForceUnitString()}));
		else
			maximalStudiedValueLabel.setText(Resource.getLabel("deplacement_maximal_examine", new String[] {"%u", stage.getProject().getUnitSystem().getLengthUnitString()}));

		// Recomputed here because the step now in use may differ from the one used for the last
		// displayed product.
		if(stage.getNailShearCalculationType() == NailShearCalculationType.LOADING_BY_POINT_LOADS) 
			maximalStudiedValueValueLabel.setText(GUIFactory.DECIMAL_FORMATTER_00.format(nailShearProfile.getLoadIncrementCount() * nailShearProfile.getInitialLoadStep()));
		else
			maximalStudiedValueValueLabel.setText(GUIFactory.DECIMAL_FORMATTER_000.format(nailShearProfile.getLoadIncrementCount() * nailShearProfile.getFreeDisplacementStep()));
	}
}
