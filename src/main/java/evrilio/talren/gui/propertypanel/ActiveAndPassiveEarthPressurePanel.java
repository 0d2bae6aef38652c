/*
 * Builds and keeps in sync a two-column editor for the active (upstream) and passive (downstream)
 * earth pressure settings of the wall in the current Situation. The Situation is fetched from
 * situationProvider at every use. Undoable widgets read and write it through small source objects.
 * The calculation buttons queue kernel and repatriation task pairs for the global diagram and for
 * each qualifying wall action. update() is the single refresh entry point: it re-reads every
 * widget, recounts calculated diagrams, fixes list selections and swaps the widgets shown in
 * meshPanel to match each side's determination type and whether the selected wall is cellular. The
 * manual diagram tables and the list selection listeners only repaint, so the table models must
 * read live data through their suppliers.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import evrilio.common.Common;
import evrilio.common.DynamicXTable;
import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.MeshLayout;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.common.XTable;
import evrilio.common.task.EndMode;
import evrilio.common.task.Task;
import evrilio.talren.business.CompiledLoad;
import evrilio.talren.business.EarthPressureDeterminationType;
import evrilio.talren.business.EarthPressureType;
import evrilio.talren.business.FictitiousPlaneType;
import evrilio.talren.business.ReadOnlyLoadGroup;
import evrilio.talren.business.ReadOnlyWallAction;
import evrilio.talren.business.Situation;
import evrilio.talren.business.WallActionUtils;
import evrilio.talren.business.WallEarthPressureDiagram;
import evrilio.talren.business.WallRelativeLocationCalculator;
import evrilio.talren.file.Config;
import evrilio.talren.gui.FileChooser;
import evrilio.talren.gui.FileChooserType;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.TalrenFileFilter;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.tablemodel.BridgePassiveDirectTableModel;
import evrilio.talren.gui.tablemodel.EarthPressureManualDiagramTableModel;
import evrilio.talren.gui.task.KernelTask;
import evrilio.talren.gui.task.TaskDialog;
import evrilio.talren.gui.task.WallEarthPressureResultRepatriationTask;
import evrilio.talren.gui.undo.DoubleEdit;
import evrilio.talren.gui.undo.component.DoubleField;
import evrilio.talren.gui.undo.component.UndoableCheckBox;
import evrilio.talren.gui.undo.component.UndoableComboBox;
import evrilio.talren.gui.undo.component.UndoableEnumComponent;
import evrilio.talren.gui.undo.component.UndoableRadioButton;
import evrilio.talren.gui.wizard.ClipboardImportWizard;
import evrilio.talren.gui.wizard.EarthPressureAdvancedParametersWizard;
import evrilio.talren.gui.wizard.SummaryWizard;
import evrilio.talren.gui.wizard.TXTImportWizard;
import evrilio.talren.gui.worker.EarthPressureDiagramImportWorker;
import evrilio.talren.kernel.CalculationContext;

public class ActiveAndPassiveEarthPressurePanel extends JPanel {
	/**
	 * Queried again on every read and write instead of caching the Situation, so the panel always
	 * follows whichever situation is current. The getValue methods of the sources and update()
	 * accept a null result and fall back to defaults. The setters, the calculation buttons and the
	 * diagram buttons that skip the null check assume a Situation is present.
	 */
	private final Supplier<Situation> situationProvider;
	/**
	 * Single grid holding both halves of the editor; update() removes and re-adds its children in
	 * place instead of building new panels, so every child panel created in the constructor must
	 * stay reusable.
	 */
	private final JPanel meshPanel;
	private final JScrollPane meshPanelScrollPane;
	/**
	 * Selects how the active diagram is obtained; its value drives which of the four active
	 * layouts update() installs.
	 */
	private final UndoableComboBox<EarthPressureDeterminationType> activeEarthPressureDeterminationTypeComboBox;
	/**
	 * Shows the "n of m diagrams calculated" text written by
	 * updateActiveEarthPressureCalculationBlock; it is placed in the grid only in the
	 * direct-calculation layouts.
	 */
	private final JLabel activeEarthPressureStateLabel;
	private final JPanel activeEarthPressureStateLabelPanel;
	private final JButton activeEarthPressureCalculationButton;
	private final JPanel activeEarthPressureCalculationButtonPanel;
	private final UndoableCheckBox activeEarthPressureCohesionNeutralizedCheckBox;
	private final JPanel activeEarthPressureCohesionNeutralizedCheckBoxPanel;
	private final UndoableRadioButton<FictitiousPlaneType> activeEarthPressureVerticalFictitiousPlaneRadioButton;
	private final JPanel activeEarthPressureVerticalFictitiousPlanePanel;
	private final UndoableRadioButton<FictitiousPlaneType> activeEarthPressureInclinedFictitiousPlaneRadioButton;
	private final JPanel activeEarthPressureInclinedFictitiousPlanePanel;
	private final UndoableRadioButton<FictitiousPlaneType> activeEarthPressureAutomaticFictitiousPlaneRadioButton;
	private final JPanel activeEarthPressureAutomaticFictitiousPlanePanel;
	private final JLabel activeEarthPressurePlaneAngleLabel;
	private final JPanel activeEarthPressurePlaneAngleLabelPanel;
	private final DoubleField activeEarthPressurePlaneAngleField;
	private final JPanel activeEarthPressurePlaneAngleFieldPanel;
	private final JPanel activeEarthPressureSoilSoilInterfaceInclinationFactorLabelPanel;
	private final DoubleField activeEarthPressureSoilSoilInterfaceInclinationFactorField;
	private final JPanel activeEarthPressureSoilSoilInterfaceInclinationFactorFieldPanel;
	private final JPanel activeEarthPressureSoilWallInterfaceInclinationFactorLabelPanel;
	private final DoubleField activeEarthPressureSoilWallInterfaceInclinationFactorField;
	private final JPanel activeEarthPressureSoilWallInterfaceInclinationFactorFieldPanel;
	private final JPanel activeEarthPressureMaximalStepLabelPanel;
	private final DoubleField activeEarthPressureMaximalStepField;
	private final JPanel activeEarthPressureMaximalStepFieldPanel;
	/**
	 * Lists the wall actions for the active side; its selection decides which diagram the manual
	 * table shows and which diagram the add, delete, reset, import and export buttons act on.
	 */
	private final JList<ReadOnlyWallAction> activeEarthPressureActionList;
	/**
	 * Kept as a field so update() can call its update() before re-checking the list's selection
	 * index against the new size.
	 */
	private final ActionListModel activeEarthPressureActionListModel;
	private final JScrollPane activeEarthPressureActionListScrollPane;
	/**
	 * Editable view of the diagram of the selected action; its model reaches the selection through
	 * a supplier, so changing the selection only needs a repaint.
	 */
	private final DynamicXTable activeEarthPressureManualDiagramTable;
	private final JScrollPane activeEarthPressureManualDiagramTableScrollPane;
	private final JPanel activeEarthPressureManualDiagramTablePanel;
	/**
	 * Vertical strip of buttons next to the table; its content is cleared and refilled by update()
	 * depending on the determination type, reusing the same button objects.
	 */
	private final JPanel activeEarthPressureButtonPanel;
	private final JButton activeEarthPressureAddButton;
	private final JButton activeEarthPressureDeleteButton;
	private final JButton activeEarthPressureDeleteAllButton;
	private final JButton activeEarthPressureResetButton;
	private final JButton activeEarthPressureImportButton;
	private final JButton activeEarthPressureCopyButton;
	private final JButton activeEarthPressureExportButton;
	private final JButton activeEarthPressureGenerateProfileButton;
	/**
	 * Invisible marker labels, one per layout variant (the "c" ones for cellular walls). Exactly
	 * one marker per side sits in the grid at a time, and its presence tells update() which layout
	 * is already installed so it only rebuilds on a change.
	 */
	private final JLabel activeEarthPressureDummyLabel1;
	private final JLabel activeEarthPressureDummyLabel1c;
	private final JLabel activeEarthPressureDummyLabel2;
	private final JLabel activeEarthPressureDummyLabel2c;
	private final JLabel activeEarthPressureDummyLabel3;
	private final JLabel activeEarthPressureDummyLabel3c;
	private final JLabel activeEarthPressureDummyLabel4;
	private final JLabel activeEarthPressureDummyLabel4c;
	/**
	 * Master switch for the passive side; update() enables or disables most passive widgets from
	 * the Situation flag it writes, and disables the switch itself for cellular walls.
	 */
	private final UndoableCheckBox passiveEarthPressureEnabledCheckBox;
	private final JLabel passiveEarthPressureDeterminationTypeLabel;
	private final UndoableComboBox<EarthPressureDeterminationType> passiveEarthPressureDeterminationTypeComboBox;
	private final JLabel passiveEarthPressureStateLabel;
	private final JPanel passiveEarthPressureStateLabelPanel;
	private final JButton passiveEarthPressureCalculationButton;
	private final JPanel passiveEarthPressureCalculationButtonPanel;
	private final UndoableCheckBox passiveEarthPressureCohesionNeutralizedCheckBox;
	private final JPanel passiveEarthPressureCohesionNeutralizedCheckBoxPanel;
	private final JLabel passiveEarthPressureSoilSoilInterfaceInclinationFactorLabel;
	private final JPanel passiveEarthPressureSoilSoilInterfaceInclinationFactorLabelPanel;
	private final DoubleField passiveEarthPressureSoilSoilInterfaceInclinationFactorField;
	private final JPanel passiveEarthPressureSoilSoilInterfaceInclinationFactorFieldPanel;
	private final JLabel passiveEarthPressureSoilWallInterfaceInclinationFactorLabel;
	private final JPanel passiveEarthPressureSoilWallInterfaceInclinationFactorLabelPanel;
	private final DoubleField passiveEarthPressureSoilWallInterfaceInclinationFactorField;
	private final JPanel passiveEarthPressureSoilWallInterfaceInclinationFactorFieldPanel;
	private final JLabel passiveEarthPressureMaximalStepLabel;
	private final JPanel passiveEarthPressureMaximalStepLabelPanel;
	private final DoubleField passiveEarthPressureMaximalStepField;
	private final JPanel passiveEarthPressureMaximalStepFieldPanel;
	private final JList<ReadOnlyWallAction> passiveEarthPressureActionList;
	private final ActionListModel passiveEarthPressureActionListModel;
	private final JScrollPane passiveEarthPressureActionListScrollPane;
	private final DynamicXTable passiveEarthPressureManualDiagramTable;
	private final JScrollPane passiveEarthPressureManualDiagramTableScrollPane;
	private final JPanel passiveEarthPressureManualDiagramTablePanel;
	private final JPanel passiveEarthPressureButtonPanel;
	private final JButton passiveEarthPressureAddButton;
	private final JButton passiveEarthPressureDeleteButton;
	private final JButton passiveEarthPressureDeleteAllButton;
	private final JButton passiveEarthPressureResetButton;
	private final JButton passiveEarthPressureImportButton;
	private final JButton passiveEarthPressureCopyButton;
	private final JButton passiveEarthPressureExportButton;
	private final JButton passiveEarthPressureGenerateProfileButton;
	private final JLabel passiveEarthPressureDummyLabel1;
	private final JLabel passiveEarthPressureDummyLabel1c;
	private final JLabel passiveEarthPressureDummyLabel2;
	private final JLabel passiveEarthPressureDummyLabel2c;
	private final JLabel passiveEarthPressureDummyLabel3;
	private final JLabel passiveEarthPressureDummyLabel3c;
	private final JLabel passiveEarthPressureDummyLabel4;
	private final JLabel passiveEarthPressureDummyLabel4c;

	public ActiveAndPassiveEarthPressurePanel(Supplier<Situation> situationProvider) {
		super(new BorderLayout());
		this.situationProvider = situationProvider;
		// Nineteen columns by twelve rows: columns 0 to 8 hold the active side, column 9 the
		// vertical separator, columns 10 to 18 the passive side. Row 11 is reserved for the
		// advanced parameters strip that spans all nineteen columns. The MeshZone arguments used
		// below read as column, row, width, height.
		this.meshPanel = new JPanel(new MeshLayout(9 + 1 + 9, 12));
		this.meshPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
		final JPanel activeEarthPressureLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		final JLabel activeEarthPressureLabel = GUIFactory.createLabel2(Resource.getLabel("poussee"), Resource.getLabel("poussee_tip"));
		activeEarthPressureLabel.setFont(activeEarthPressureLabel.getFont().deriveFont(Font.BOLD));
		activeEarthPressureLabelPanel.add(activeEarthPressureLabel);
		// The header spans columns 0 to 7 only, which leaves cell (8, 0) free for the layout
		// marker label that update() places there.
		this.meshPanel.add(activeEarthPressureLabelPanel, new MeshLayout.MeshZone(0, 0, 8, 1));
		final JPanel activeEarthPressureDeterminationTypeLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		final JLabel activeEarthPressureDeterminationTypeLabel = GUIFactory.createLabel2(Resource.getLabel("mode_definition"), Resource.getLabel("mode_definition_tip"));
		activeEarthPressureDeterminationTypeLabelPanel.add(activeEarthPressureDeterminationTypeLabel);
		// Source object that binds the combo box to the Situation; the combo box calls getValue to
		// display and setValue when the user picks another entry.
		this.activeEarthPressureDeterminationTypeComboBox = new UndoableComboBox<>(new UndoableComboBox.ObjectSource<EarthPressureDeterminationType>() {
			@Override
			public EarthPressureDeterminationType getValue() {
				final Situation situation = situationProvider.get();
				// Without a Situation the combo box shows DIRECT_CALCULATION, so building the
				// panel before a situation exists does not fail.
				return situation == null ? EarthPressureDeterminationType.DIRECT_CALCULATION : situation.getWallActiveEarthPressureDeterminationType();
			}

			@Override
			public void setValue(EarthPressureDeterminationType value) {
				// No null check here: a change can only come from the user, and the code assumes a
				// Situation is loaded at that point.
				situationProvider.get().setWallActiveEarthPressureDeterminationType(value);
			}
		}, EarthPressureDeterminationType.values(), Resource.getLabel("modification_mode_definition"));
		final JPanel activeEarthPressureDeterminationTypeComboBoxPanel = new JPanel(new BorderLayout());
		// getHeight() is still 0 because this panel has not been laid out yet, so the preferred
		// size is 5 by 0. Fixing the preferred size stops the combo box's own width from inflating
		// the grid; the mesh zone then gives it its real size.
		activeEarthPressureDeterminationTypeComboBoxPanel.setPreferredSize(new Dimension(5, getHeight()));
		// A one-pixel border painted in the background colour acts as invisible padding around the
		// combo box. The same wrapper pattern is repeated for every value field below.
		activeEarthPressureDeterminationTypeComboBoxPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
		activeEarthPressureDeterminationTypeComboBoxPanel.add(this.activeEarthPressureDeterminationTypeComboBox, BorderLayout.CENTER);
		// Label in columns 0 to 3 and combo box in columns 4 to 8, so the pair fills the nine
		// active columns of row 1.
		this.meshPanel.add(activeEarthPressureDeterminationTypeLabelPanel, new MeshLayout.MeshZone(0, 1, 4, 1));
		this.meshPanel.add(activeEarthPressureDeterminationTypeComboBoxPanel, new MeshLayout.MeshZone(4, 1, 5, 1));
		this.activeEarthPressureStateLabel = new JLabel();
		this.activeEarthPressureStateLabelPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		this.activeEarthPressureStateLabelPanel.add(this.activeEarthPressureStateLabel);
		this.activeEarthPressureCalculationButton = new JButton(Resource.getLabel("calculer"));
		this.activeEarthPressureCalculationButton.setFont(this.activeEarthPressureCalculationButton.getFont().deriveFont(Font.BOLD));
		// Builds the list of calculations still missing on the active side and runs them in one
		// dialog. Each missing diagram contributes a KernelTask followed by a
		// WallEarthPressureResultRepatriationTask, and the pair order is kept so the repatriation
		// follows its calculation.
		this.activeEarthPressureCalculationButton.addActionListener(event -> {
			final List2<Task> tasks = new SmartList<>();
			// A null action stands for the global diagram of the situation. It is queued only when
			// it has no legs, so an existing diagram is never recomputed by this button.
			if (situationProvider.get().getWallActiveEarthPressureDiagramForAction(null).getLegCount() == 0) {
				tasks.add(new KernelTask(situationProvider.get(), false, new CalculationContext(EarthPressureType.ACTIVE_EARTH_PRESSURE, situationProvider.get().isWallActiveEarthPressureCohesionNeutralized())));
				tasks.add(new WallEarthPressureResultRepatriationTask(situationProvider.get(), EarthPressureType.ACTIVE_EARTH_PRESSURE));
			}
			// Keeps a wall action only if its load is enabled in the current stage. The load is
			// first looked up among the compiled loads without a group; failing that, among the
			// groups of grouped loads. An action whose signature matches neither is dropped.
			situationProvider.get().getWallActions().stream().filter(action -> {
				// findAny picks one match; if several compiled loads share the signature, any of
				// them may be used, which is harmless because only its signature is used
				// afterwards.
				final CompiledLoad load = situationProvider.get().getStage().getProject().getCompiledLoads().stream().filter(aLoad -> aLoad.getSignature().equals(action.getLoad())).filter(aLoad -> aLoad.getGroup() == null).findAny().orElse(null);
				if (load != null) return situationProvider.get().getStage().isLoadEnabled(load.getSignature());
				// Walks the groups of every grouped compiled load; a group shared by several loads
				// appears several times, and findAny keeps one occurrence.
				final ReadOnlyLoadGroup group = situationProvider.get().getStage().getProject().getCompiledLoads().stream().filter(aLoad -> aLoad.getGroup() != null).map(CompiledLoad::getGroup).filter(aGroup -> aGroup.getSignature().equals(action.getLoad())).findAny().orElse(null);
				if (group != null) return situationProvider.get().getStage().isLoadEnabled(group.getSignature());
				// Of the actions whose load is enabled, only those enabled themselves and lying
				// upstream of the wall are calculated on the active side. The same three filters
				// are used by updateActiveEarthPressureCalculationBlock, so the counter and this
				// button agree on which actions count.
				return false;
			}).filter(ReadOnlyWallAction::isEnabled).filter(action -> new WallRelativeLocationCalculator(action).compute().isUpstream()).forEach(action -> {
				// Like the global diagram, an action diagram is queued only while it has zero
				// legs; calculated ones are skipped, so pressing again after a partial failure
				// only retries the missing ones.
				if (situationProvider.get().getWallActiveEarthPressureDiagramForAction(action).getLegCount() == 0) {
					tasks.add(new KernelTask(situationProvider.get(), false, new CalculationContext(EarthPressureType.ACTIVE_EARTH_PRESSURE, action, situationProvider.get().isWallActiveEarthPressureCohesionNeutralized())));
					tasks.add(new WallEarthPressureResultRepatriationTask(situationProvider.get(), EarthPressureType.ACTIVE_EARTH_PRESSURE, action));
				}
			});
			// Runs every queued task through one TaskDialog created with the CLOSE_IF_NOT_IN_ERROR
			// end mode. With an empty list the dialog still receives a zero-length array.
			new TaskDialog(EndMode.CLOSE_IF_NOT_IN_ERROR, tasks.stream().toArray(Task[]::new));
			// Marks the situation modified with null arguments, then update() recounts the
			// diagrams so the state label and the button's enabled state follow the results.
			situationProvider.get().setAsModified(null, null);
			update();
		});
		this.activeEarthPressureCalculationButtonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		this.activeEarthPressureCalculationButtonPanel.add(this.activeEarthPressureCalculationButton);
		// Same getter and setter pattern as the combo box: a missing Situation reads as unchecked.
		this.activeEarthPressureCohesionNeutralizedCheckBox = new UndoableCheckBox(new UndoableCheckBox.BooleanSource() {
			@Override
			public boolean getValue() {
			final Situation situation = situationProvider.get();
				return situation == null ? false : situation.isWallActiveEarthPressureCohesionNeutralized();
			}

			@Override
			public void setValue(boolean value) {
				situationProvider.get().setWallActiveEarthPressureCohesionNeutralized(value);
			}
		}, Resource.getLabel("neutraliser_cohesion_poussee"), Resource.getLabel("modification_neutralisation_cohesion"));
		this.activeEarthPressureCohesionNeutralizedCheckBox.setToolTipText(Resource.getLabel("neutraliser_cohesion_poussee_tip"));
		this.activeEarthPressureCohesionNeutralizedCheckBoxPanel = new JPanel(new BorderLayout());
		this.activeEarthPressureCohesionNeutralizedCheckBoxPanel.add(this.activeEarthPressureCohesionNeutralizedCheckBox, BorderLayout.WEST);
		// Creates one radio button per FictitiousPlaneType value, all sharing this source; the
		// type written on selection comes from the button, not from its position.
		final UndoableRadioButton<FictitiousPlaneType>[] activeEarthPressureFictitiousPlaneTypeRadioButtons = UndoableRadioButton.<FictitiousPlaneType>createRadioButtons(new UndoableEnumComponent.EnumSource<FictitiousPlaneType>() {
			@Override
			public FictitiousPlaneType getValue() {
				final Situation situation = situationProvider.get();
				return situation == null ? FictitiousPlaneType.VERTICAL : situation.getWallActiveEarthPressureFictitiousPlaneType();
			}

			@Override
			public void setValue(FictitiousPlaneType value) {
				situationProvider.get().setWallActiveEarthPressureFictitiousPlaneType(value);
			}
		}, FictitiousPlaneType.class, Resource.getLabel("modification_type_mecanisme_fictif"));
		// The three buttons are taken by position; their order comes from createRadioButtons and
		// the enum, and the fields below are named for positions 0, 1 and 2.
		this.activeEarthPressureVerticalFictitiousPlaneRadioButton = activeEarthPressureFictitiousPlaneTypeRadioButtons[0];
		this.activeEarthPressureInclinedFictitiousPlaneRadioButton = activeEarthPressureFictitiousPlaneTypeRadioButtons[1];
		this.activeEarthPressureAutomaticFictitiousPlaneRadioButton = activeEarthPressureFictitiousPlaneTypeRadioButtons[2];
		this.activeEarthPressureVerticalFictitiousPlanePanel = new JPanel(new BorderLayout());
		this.activeEarthPressureInclinedFictitiousPlanePanel = new JPanel(new BorderLayout());
		this.activeEarthPressureAutomaticFictitiousPlanePanel = new JPanel(new BorderLayout());
		this.activeEarthPressureVerticalFictitiousPlanePanel.add(this.activeEarthPressureVerticalFictitiousPlaneRadioButton, BorderLayout.WEST);
		this.activeEarthPressureInclinedFictitiousPlanePanel.add(this.activeEarthPressureInclinedFictitiousPlaneRadioButton, BorderLayout.WEST);
		this.activeEarthPressureAutomaticFictitiousPlanePanel.add(this.activeEarthPressureAutomaticFictitiousPlaneRadioButton, BorderLayout.WEST);
		this.activeEarthPressurePlaneAngleLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		this.activeEarthPressurePlaneAngleLabel = GUIFactory.createLabel2(Resource.getLabel("angle_theta_norme"), Resource.getLabel("angle_theta_norme_tip"));
		this.activeEarthPressurePlaneAngleLabelPanel.add(this.activeEarthPressurePlaneAngleLabel);
		// Angle of the inclined fictitious plane. The field is built with 0.0, 90.0 and 0.5 as its
		// numeric settings and a two-decimal formatter. update() enables it only for walls that
		// allow a custom angle and only when the INCLINED plane type is chosen.
		this.activeEarthPressurePlaneAngleField = new DoubleField(new DoubleField.DoubleSource() {
			@Override
			public double getValue() {
				final Situation situation = situationProvider.get();
				return situation == null ? 0.0 : situation.getWallActiveEarthPressurePlaneAngle();
			}

			@Override
			public void setValue(double value) {
				situationProvider.get().setWallActiveEarthPressurePlaneAngle(value);
			}
		}, 0.0, 90.0, 0.5, GUIFactory.DECIMAL_FORMATTER_00, Resource.getLabel("modification_angle_theta_norme"));
		this.activeEarthPressurePlaneAngleFieldPanel = new JPanel(new BorderLayout());
		this.activeEarthPressurePlaneAngleFieldPanel.setPreferredSize(new Dimension(5, getHeight()));
		this.activeEarthPressurePlaneAngleFieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
		this.activeEarthPressurePlaneAngleFieldPanel.add(this.activeEarthPressurePlaneAngleField, BorderLayout.CENTER);
		this.activeEarthPressureSoilSoilInterfaceInclinationFactorLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		final JLabel activeEarthPressureSoilSoilInterfaceInclinationFactorLabel = GUIFactory.createLabel2(Resource.getLabel("rapport_delta_phi_poussee_ss"), Resource.getLabel("rapport_delta_phi_poussee_ss_tip"));
		this.activeEarthPressureSoilSoilInterfaceInclinationFactorLabelPanel.add(activeEarthPressureSoilSoilInterfaceInclinationFactorLabel);
		// Same field pattern as the plane angle but with -1.0e10 and +1.0e10 as range values and
		// 0.1 as step, so the value is not held within a small range here.
		this.activeEarthPressureSoilSoilInterfaceInclinationFactorField = new DoubleField(new DoubleField.DoubleSource() {
			@Override
			public double getValue() {
				final Situation situation = situationProvider.get();
				return situation == null ? 0.0 : situation.getWallActiveEarthPressureSoilSoilInterfaceInclinationFactor();
			}

			@Override
			public void setValue(double value) {
				situationProvider.get().setWallActiveEarthPressureSoilSoilInterfaceInclinationFactor(value);
			}
		}, -1.0e10, +1.0e10, 0.1, GUIFactory.DECIMAL_FORMATTER_00, Resource.getLabel("modification_rapport_delta_phi_ss"));
		this.activeEarthPressureSoilSoilInterfaceInclinationFactorFieldPanel = new JPanel(new BorderLayout());
		this.activeEarthPressureSoilSoilInterfaceInclinationFactorFieldPanel.setPreferredSize(new Dimension(5, getHeight()));
		this.activeEarthPressureSoilSoilInterfaceInclinationFactorFieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
		this.activeEarthPressureSoilSoilInterfaceInclinationFactorFieldPanel.add(this.activeEarthPressureSoilSoilInterfaceInclinationFactorField, BorderLayout.CENTER);
		this.activeEarthPressureSoilWallInterfaceInclinationFactorLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		final JLabel activeEarthPressureSoilWallInterfaceInclinationFactorLabel = GUIFactory.createLabel2(Resource.getLabel("rapport_delta_phi_poussee_sm"), Resource.getLabel("rapport_delta_phi_poussee_sm_tip"));
		this.activeEarthPressureSoilWallInterfaceInclinationFactorLabelPanel.add(activeEarthPressureSoilWallInterfaceInclinationFactorLabel);
		// Identical to the soil-soil field except for the Situation property it reads and writes.
		this.activeEarthPressureSoilWallInterfaceInclinationFactorField = new DoubleField(new DoubleField.DoubleSource() {
			@Override
			public double getValue() {
				final Situation situation = situationProvider.get();
				return situation == null ? 0.0 : situation.getWallActiveEarthPressureSoilWallInterfaceInclinationFactor();
			}

			@Override
			public void setValue(double value) {
				situationProvider.get().setWallActiveEarthPressureSoilWallInterfaceInclinationFactor(value);
			}
		}, -1.0e10, +1.0e10, 0.1, GUIFactory.DECIMAL_FORMATTER_00, Resource.getLabel("modification_rapport_delta_phi_sm"));
		this.activeEarthPressureSoilWallInterfaceInclinationFactorFieldPanel = new JPanel(new BorderLayout());
		this.activeEarthPressureSoilWallInterfaceInclinationFactorFieldPanel.setPreferredSize(new Dimension(5, getHeight()));
		this.activeEarthPressureSoilWallInterfaceInclinationFactorFieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
		this.activeEarthPressureSoilWallInterfaceInclinationFactorFieldPanel.add(this.activeEarthPressureSoilWallInterfaceInclinationFactorField, BorderLayout.CENTER);
		this.activeEarthPressureMaximalStepLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		final JLabel activeEarthPressureMaximalStepLabel = GUIFactory.createLabel2(Resource.getLabel("pas_maximal_mur"), Resource.getLabel("pas_maximal_mur_tip"));
		this.activeEarthPressureMaximalStepLabelPanel.add(activeEarthPressureMaximalStepLabel);
		// The lower value 0.0 excludes negative steps; it uses the three-decimal formatter, unlike
		// the other fields.
		this.activeEarthPressureMaximalStepField = new DoubleField(new DoubleField.DoubleSource() {
			@Override
			public double getValue() {
				final Situation situation = situationProvider.get();
				return situation == null ? 0.0 : situation.getWallActiveEarthPressureMaximalStep();
			}

			@Override
			public void setValue(double value) {
				situationProvider.get().setWallActiveEarthPressureMaximalStep(value);
			}
		}, 0.0, +1.0e10, 0.5, GUIFactory.DECIMAL_FORMATTER_000, Resource.getLabel("modification_pas_maximal_mur"));
		this.activeEarthPressureMaximalStepFieldPanel = new JPanel(new BorderLayout());
		this.activeEarthPressureMaximalStepFieldPanel.setPreferredSize(new Dimension(5, getHeight()));
		this.activeEarthPressureMaximalStepFieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
		this.activeEarthPressureMaximalStepFieldPanel.add(this.activeEarthPressureMaximalStepField, BorderLayout.CENTER);
		// Model bound to the same situation provider and told it serves the active side; it is
		// refreshed explicitly by update().
		this.activeEarthPressureActionListModel = new ActionListModel(situationProvider, EarthPressureType.ACTIVE_EARTH_PRESSURE);
		this.activeEarthPressureActionList = new JList<>(this.activeEarthPressureActionListModel);
		this.activeEarthPressureActionList.setToolTipText(Resource.getLabel("liste_des_actions_actives"));
		// Wraps the list's default renderer instead of replacing it, so ActionListRenderer can
		// delegate the standard look and adjust it.
		this.activeEarthPressureActionList.setCellRenderer(new ActionListRenderer(this.activeEarthPressureActionList.getCellRenderer()));
		this.activeEarthPressureActionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.activeEarthPressureActionList.setFixedCellHeight(20);
		// Selects the first action at construction when the model already has entries, so the
		// table has a diagram to show from the start.
		if (this.activeEarthPressureActionList.getModel().getSize() > 0) this.activeEarthPressureActionList.setSelectedIndex(0);
		this.activeEarthPressureActionListScrollPane = new JScrollPane(this.activeEarthPressureActionList);
		this.activeEarthPressureActionListScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
		this.activeEarthPressureActionListScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
		this.activeEarthPressureActionListScrollPane.setPreferredSize(new Dimension(200, 80));
		this.activeEarthPressureActionListScrollPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), BorderFactory.createLineBorder(Color.GRAY)));
		// A new selection only triggers a repaint of the tables and lists: the table model reads
		// the selected action on demand through its supplier.
		this.activeEarthPressureActionList.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				ActiveAndPassiveEarthPressurePanel.this.updateTables();
			}
		});
		// The supplier reads getSelectedValue each time the model needs it, so the model never
		// holds a stale action; a null selection reaches the model as null.
		final EarthPressureManualDiagramTableModel activeEarthPressureManualDiagramTableModel = new EarthPressureManualDiagramTableModel(situationProvider, () -> this.activeEarthPressureActionList.getSelectedValue(), EarthPressureType.ACTIVE_EARTH_PRESSURE);
		this.activeEarthPressureManualDiagramTable = new DynamicXTable(activeEarthPressureManualDiagramTableModel);
         // Binds ENTER and shift ENTER on the table to EditableCellFocusAction, one instance per
         // key stroke.
         new EditableCellFocusAction(this.activeEarthPressureManualDiagramTable, KeyStroke.getKeyStroke("ENTER"));
         new EditableCellFocusAction(this.activeEarthPressureManualDiagramTable, KeyStroke.getKeyStroke("shift ENTER"));
		// Double cells are rendered through the model's per-column formatting and edited with
		// SmartCellEditor, so every numeric column shares one renderer and one editor setup.
		this.activeEarthPressureManualDiagramTable.setDefaultRenderer(Double.class, new XTable.ColumnedFormattedRenderer(activeEarthPressureManualDiagramTableModel));
         this.activeEarthPressureManualDiagramTable.setDefaultEditor(Double.class, new SmartCellEditor());
		this.activeEarthPressureManualDiagramTableScrollPane = new JScrollPane(this.activeEarthPressureManualDiagramTable);
		this.activeEarthPressureManualDiagramTableScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
		this.activeEarthPressureManualDiagramTableScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
		// A small preferred viewport (50 by 70) lets the mesh zone decide the real size;
		// setFillsViewportHeight makes the table fill the whole viewport even when there are few
		// rows.
		this.activeEarthPressureManualDiagramTable.setPreferredScrollableViewportSize(new Dimension(50, 70));
		this.activeEarthPressureManualDiagramTable.setFillsViewportHeight(true);
		this.activeEarthPressureManualDiagramTable.getTableHeader().setReorderingAllowed(false);
		this.activeEarthPressureManualDiagramTable.getTableHeader().setResizingAllowed(true);
		this.activeEarthPressureManualDiagramTable.setRowHeight(20);
		final DefaultTableCellRenderer activeEarthPressureManualDiagramTableCellRenderer = new DefaultTableCellRenderer();
		activeEarthPressureManualDiagramTableCellRenderer.setHorizontalAlignment(SwingConstants.CENTER);
		// Column 0 gets a plain centred renderer, so it is not affected by the Double formatting
		// set above.
		this.activeEarthPressureManualDiagramTable.getColumnModel().getColumn(0).setCellRenderer(activeEarthPressureManualDiagramTableCellRenderer);
		// When the table gains focus with nothing selected, the first editable-looking cell is
		// selected so keyboard navigation starts inside the data.
		this.activeEarthPressureManualDiagramTable.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
	        	try {
	        		// changeSelection with toggle true and extend false on an empty selection
	        		// selects cell (0, 1), the first row in the second column, skipping the
	        		// centred column 0. The row count test avoids selecting in an empty table; any
	        		// exception is swallowed so focus handling never disturbs the user.
	        		if (ActiveAndPassiveEarthPressurePanel.this.activeEarthPressureManualDiagramTable.getSelectionModel().isSelectionEmpty() && ActiveAndPassiveEarthPressurePanel.this.activeEarthPressureManualDiagramTable.getModel().getRowCount() > 0) ActiveAndPassiveEarthPressurePanel.this.activeEarthPressureManualDiagramTable.changeSelection(0, 1, true /* toggle */, false /* extend */);
	        	} catch (Exception exception) { /* Ne rien faire */ }
			}
		});
		// Called once at construction on the current columns.
		this.initColumnWidth(this.activeEarthPressureManualDiagramTable);
		this.activeEarthPressureManualDiagramTablePanel = new JPanel(new BorderLayout());
		this.activeEarthPressureManualDiagramTablePanel.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("definition_diagramme_pression")));
		JPanel activeEarthPressureManualDiagramTableScrollPanePanel = new JPanel(new BorderLayout());
		activeEarthPressureManualDiagramTableScrollPanePanel.add(this.activeEarthPressureManualDiagramTableScrollPane, BorderLayout.CENTER);
		// BoxLayout needs a reference to the container it lays out, so the panel is created first
		// with no layout and given the BoxLayout afterwards.
		this.activeEarthPressureButtonPanel = new JPanel(null);
		this.activeEarthPressureButtonPanel.setLayout(new BoxLayout(this.activeEarthPressureButtonPanel, BoxLayout.Y_AXIS));
		activeEarthPressureManualDiagramTableScrollPanePanel.add(this.activeEarthPressureButtonPanel, BorderLayout.EAST);
		// Text-less button identified by icon and tooltip.
		this.activeEarthPressureAddButton = GUIFactory.createButton("", Image.getIcon("add_icon.png"), Resource.getLabel("ajouter_troncon"));
		this.activeEarthPressureAddButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Every diagram button repeats the same guard chain: no Situation, no selected
				// action or no diagram makes the click a no-op.
				final Situation situation = situationProvider.get();
				if (situation == null) return;
				final ReadOnlyWallAction action = ActiveAndPassiveEarthPressurePanel.this.activeEarthPressureActionList.getSelectedValue();
				if (action == null) return;
				// WallActionUtils.UPSTREAM_EARTH_PRESSURE_ACTION is a list entry standing for the
				// global diagram; it is turned into null because the Situation keys the global
				// diagram by a null action, the same convention used by the calculation button.
				final WallEarthPressureDiagram diagram = situation.getWallActiveEarthPressureDiagramForAction(action == WallActionUtils.UPSTREAM_EARTH_PRESSURE_ACTION ? null : action);
				if (diagram == null) return;
				// The diagram is changed directly, then MainFrame's updateAll is called so every
				// view, this table included, reads the new leg.
				diagram.addLeg();
				MainFrame.getMainFrame().updateAll();
			}
		});
		this.activeEarthPressureDeleteButton = GUIFactory.createButton("", Image.getIcon("delete_trash_icon.png"), Resource.getLabel("supprimer_troncon"));
		this.activeEarthPressureDeleteButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Read before any other check; with no selected row (-1) nothing happens even if a
				// diagram exists.
				final int selectedIndex = ActiveAndPassiveEarthPressurePanel.this.activeEarthPressureManualDiagramTable.getSelectedRow();
				if (selectedIndex == -1) return;
				final Situation situation = situationProvider.get();
				if (situation == null) return;
				final ReadOnlyWallAction action = ActiveAndPassiveEarthPressurePanel.this.activeEarthPressureActionList.getSelectedValue();
				if (action == null) return;
				final WallEarthPressureDiagram diagram = situation.getWallActiveEarthPressureDiagramForAction(action == WallActionUtils.UPSTREAM_EARTH_PRESSURE_ACTION ? null : action);
				if (diagram == null) return;
				// Table rows 2k and 2k+1 both map to leg k through the integer division: a
				// selected row 5 deletes leg 2, row 4 also deletes leg 2, row 0 or 1 deletes leg
				// 0.
				diagram.deleteLeg(selectedIndex / 2);
				MainFrame.getMainFrame().updateAll();
			}
		});
		this.activeEarthPressureDeleteAllButton = GUIFactory.createButton("", Image.getIcon("delete_trashes_icon.png"), Resource.getLabel("supprimer_troncons"));
		this.activeEarthPressureDeleteAllButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				final Situation situation = situationProvider.get();
				if (situation == null) return;
				final ReadOnlyWallAction action = ActiveAndPassiveEarthPressurePanel.this.activeEarthPressureActionList.getSelectedValue();
				if (action == null) return;
				final WallEarthPressureDiagram diagram = situation.getWallActiveEarthPressureDiagramForAction(action == WallActionUtils.UPSTREAM_EARTH_PRESSURE_ACTION ? null : action);
				if (diagram == null) return;
				// Removes every leg of the selected diagram in one call.
				diagram.deleteLegs();
				MainFrame.getMainFrame().updateAll();
			}
		});
		this.activeEarthPressureResetButton = GUIFactory.createButton("", Image.getIcon("reset_icon.png"), Resource.getLabel("reinitialiser_diagramme"));
		this.activeEarthPressureResetButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				final Situation situation = situationProvider.get();
				if (situation == null) return;
				final ReadOnlyWallAction action = ActiveAndPassiveEarthPressurePanel.this.activeEarthPressureActionList.getSelectedValue();
				if (action == null) return;
				final WallEarthPressureDiagram diagram = situation.getWallActiveEarthPressureDiagramForAction(action == WallActionUtils.UPSTREAM_EARTH_PRESSURE_ACTION ? null : action);
				if (diagram == null) return;
				// Resets each leg in turn through three undoable edits, top pressure, bottom
				// pressure and inclination, so each value can be undone separately. The loop bound
				// is read on each pass but the count does not change, since only values are set.
				for (int i = 0; i < diagram.getLegCount(); i++) {
					final int iCopy = i;
					// iCopy freezes the loop index for the lambdas. The DoubleEdit is applied with
					// doo() and the returned edit is registered with the undo manager. If the leg
					// no longer exists when the edit is undone or redone, the setter's
					// IndexOutOfBoundsException is ignored and the edit does nothing.
					MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<>(diagram, 0.0, aDiagram -> aDiagram.getTopQ(iCopy), (aDiagram, aValue) -> { try { aDiagram.setManualTopQ(iCopy, aValue); } catch (IndexOutOfBoundsException e1) {} }, Resource.getLabel("modification_pression_debut_troncon")).doo());
					MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<>(diagram, 0.0, aDiagram -> aDiagram.getBottomQ(iCopy), (aDiagram, aValue) -> { try { aDiagram.setManualBottomQ(iCopy, aValue); } catch (IndexOutOfBoundsException e1) {} }, Resource.getLabel("modification_pression_fin_troncon")).doo());
					// Inclination is set to 180.0 here, while both pressures are set to 0.0.
					MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<>(diagram, 180.0, aDiagram -> aDiagram.getInclination(iCopy), (aDiagram, aValue) -> { try { aDiagram.setManualInclination(iCopy, aValue); } catch (IndexOutOfBoundsException e1) {} }, Resource.getLabel("modification_inclinaison_troncon")).doo());
				}
				MainFrame.getMainFrame().updateAll();
			}
		});
		this.activeEarthPressureImportButton = GUIFactory.createButton("", Image.getIcon("general_import_icon.png"), Resource.getLabel("importer_diagramme_depuis"));
		this.activeEarthPressureImportButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The popup is built on every click, so its items always capture this panel's
				// current state; each item resolves the diagram when it is clicked rather than
				// when the menu opens.
				final JPopupMenu popupMenu = new JPopupMenu();
				JMenuItem menuItem = new JMenuItem(Resource.getLabel("importer_diagramme_depuis_presse_papiers"), Image.getIcon("import_from_clipboard_icon.png"));
				menuItem.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						final Situation situation = situationProvider.get();
						if (situation == null) return;
						final ReadOnlyWallAction action = ActiveAndPassiveEarthPressurePanel.this.activeEarthPressureActionList.getSelectedValue();
						if (action == null) return;
						final WallEarthPressureDiagram diagram = situation.getWallActiveEarthPressureDiagramForAction(action == WallActionUtils.UPSTREAM_EARTH_PRESSURE_ACTION ? null : action);
						if (diagram == null) return;
						// The wizard receives a worker tied to the chosen diagram and to the
						// active side.
						new ClipboardImportWizard<>(new EarthPressureDiagramImportWorker(diagram, EarthPressureType.ACTIVE_EARTH_PRESSURE));
					}
				});
				popupMenu.add(menuItem);
				menuItem = new JMenuItem(Resource.getLabel("importer_diagramme_depuis_txt"), Image.getIcon("import_from_text_icon.png"));
				menuItem.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						final Situation situation = situationProvider.get();
						if (situation == null) return;
						final ReadOnlyWallAction action = ActiveAndPassiveEarthPressurePanel.this.activeEarthPressureActionList.getSelectedValue();
						if (action == null) return;
						final WallEarthPressureDiagram diagram = situation.getWallActiveEarthPressureDiagramForAction(action == WallActionUtils.UPSTREAM_EARTH_PRESSURE_ACTION ? null : action);
						if (diagram == null) return;
						// The chooser starts in the last directory recorded in the configuration;
						// with none recorded it gets null.
						final String lastDirectoryUsedName = Config.getConfig().getLastDirectoryUsed();
						final File lastDirectoryUsed = lastDirectoryUsedName == null ? null : new File(lastDirectoryUsedName);
						// Only TXT files are offered, and the TXT filter is also the preselected
						// one.
						final File selectedFile = new FileChooser(MainFrame.getMainFrame(), Resource.getLabel("ouvrir_fichier"), FileChooserType.OPEN_DIALOG, lastDirectoryUsed, new TalrenFileFilter[] { TalrenFileFilter.TXT_FILE_FILTER }, TalrenFileFilter.TXT_FILE_FILTER).getSelectedFile();
						// Cancelling the chooser returns null, in which case no wizard is opened.
						if (selectedFile != null) new TXTImportWizard<>(new EarthPressureDiagramImportWorker(diagram, EarthPressureType.ACTIVE_EARTH_PRESSURE), selectedFile);
					}
				});
				popupMenu.add(menuItem);
				// Shown at the button's lower left corner, so the menu opens just below it.
				popupMenu.show(ActiveAndPassiveEarthPressurePanel.this.activeEarthPressureImportButton, 0, ActiveAndPassiveEarthPressurePanel.this.activeEarthPressureImportButton.getHeight());
			}
		});
		this.activeEarthPressureCopyButton = GUIFactory.createButton("", Image.getIcon("export_clipboard_icon.png"), Resource.getLabel("exporter_presse_papiers"));
		this.activeEarthPressureCopyButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				final Situation situation = situationProvider.get();
				if (situation == null) return;
				final ReadOnlyWallAction action = ActiveAndPassiveEarthPressurePanel.this.activeEarthPressureActionList.getSelectedValue();
				if (action == null) return;
				final WallEarthPressureDiagram diagram = situation.getWallActiveEarthPressureDiagramForAction(action == WallActionUtils.UPSTREAM_EARTH_PRESSURE_ACTION ? null : action);
				if (diagram == null) return;
				// The diagram lookup is only a guard; the exported data comes from the table's
				// direct model wrapped in BridgePassiveDirectTableModel, so it matches what the
				// table shows.
				SummaryWizard.exportToClipboard(new BridgePassiveDirectTableModel(ActiveAndPassiveEarthPressurePanel.this.activeEarthPressureManualDiagramTable.getDirectTableModel()), MainFrame.getMainFrame(), null);
			}
		});
		this.activeEarthPressureExportButton = GUIFactory.createButton("", Image.getIcon("export_excel_icon.png"), Resource.getLabel("exporter_excel"));
		this.activeEarthPressureExportButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				final Situation situation = situationProvider.get();
				if (situation == null) return;
				final ReadOnlyWallAction action = ActiveAndPassiveEarthPressurePanel.this.activeEarthPressureActionList.getSelectedValue();
				if (action == null) return;
				final WallEarthPressureDiagram diagram = situation.getWallActiveEarthPressureDiagramForAction(action == WallActionUtils.UPSTREAM_EARTH_PRESSURE_ACTION ? null : action);
				if (diagram == null) return;
            // An IOException from the export is reported through the common logger with the main
            // frame as parent instead of being rethrown.
            try { SummaryWizard.exportToExcel(new BridgePassiveDirectTableModel(ActiveAndPassiveEarthPressurePanel.this.activeEarthPressureManualDiagramTable.getDirectTableModel()), MainFrame.getMainFrame(), null); } catch (final IOException ex) { Common.getLogger().error(ex, MainFrame.getMainFrame()); }
			}
		});
		this.activeEarthPressureGenerateProfileButton = new JButton();
		// Continuous layout is on; the list sits on the left and the table with its button strip
		// on the right, with the divider starting 150 pixels from the left.
		final JSplitPane activeEarthPressureSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, this.activeEarthPressureActionListScrollPane, activeEarthPressureManualDiagramTableScrollPanePanel);
		activeEarthPressureSplitPane.setOpaque(false);
		activeEarthPressureSplitPane.setOneTouchExpandable(true);
		activeEarthPressureSplitPane.setDividerLocation(150);
		this.activeEarthPressureManualDiagramTablePanel.add(activeEarthPressureSplitPane, BorderLayout.CENTER);
		// Étiquettes vides servant de marqueurs de la disposition actuellement affichée
		this.activeEarthPressureDummyLabel1 = new JLabel();
		// Each active layout variant places its own marker at cell (8, 0) and removes the other
		// seven.
		this.activeEarthPressureDummyLabel1c = new JLabel();
		this.activeEarthPressureDummyLabel2 = new JLabel();
		this.activeEarthPressureDummyLabel2c = new JLabel();
		this.activeEarthPressureDummyLabel3 = new JLabel();
		this.activeEarthPressureDummyLabel3c = new JLabel();
		this.activeEarthPressureDummyLabel4 = new JLabel();
		this.activeEarthPressureDummyLabel4c = new JLabel();

		// Vertical separator in column 9 spanning rows 0 to 9, between the active and passive
		// halves.
		this.meshPanel.add(new JSeparator(SwingConstants.VERTICAL), new MeshLayout.MeshZone(9, 0, 1, 10));

		final JPanel passiveEarthPressureLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		final JLabel passiveEarthPressureLabel = GUIFactory.createLabel2(Resource.getLabel("butee"), Resource.getLabel("butee_tip"));
		passiveEarthPressureLabel.setFont(passiveEarthPressureLabel.getFont().deriveFont(Font.BOLD));
		passiveEarthPressureLabelPanel.add(passiveEarthPressureLabel);
		// Passive header in columns 10 and 11, followed by the enable check box in columns 12 to
		// 17; cell (18, 0) is left free for the passive layout marker.
		this.meshPanel.add(passiveEarthPressureLabelPanel, new MeshLayout.MeshZone(10, 0, 2, 1));
		this.passiveEarthPressureEnabledCheckBox = new UndoableCheckBox(new UndoableCheckBox.BooleanSource() {
			@Override
			public boolean getValue() {
				final Situation situation = situationProvider.get();
				return situation == null ? false : situation.isWallPassiveEarthPressureEnabled();
			}

			@Override
			public void setValue(boolean value) {
				// Writing the flag does not itself refresh the dependent widgets; their enabled
				// state is recomputed in update().
				situationProvider.get().setWallPassiveEarthPressureEnabled(value);
			}
		}, Resource.getLabel("autoriser_prise_compte_butee"), Resource.getLabel("modification_autorisation_prise_compte_butee"));
		this.passiveEarthPressureEnabledCheckBox.setToolTipText(Resource.getLabel("autoriser_prise_compte_butee_tip"));
		final JPanel passiveEarthPressureEnabledCheckBoxPanel = new JPanel(new BorderLayout());
		passiveEarthPressureEnabledCheckBoxPanel.add(this.passiveEarthPressureEnabledCheckBox, BorderLayout.WEST);
		this.meshPanel.add(passiveEarthPressureEnabledCheckBoxPanel, new MeshLayout.MeshZone(12, 0, 6, 1));
		final JPanel passiveEarthPressureDeterminationTypeLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		this.passiveEarthPressureDeterminationTypeLabel = GUIFactory.createLabel2(Resource.getLabel("mode_definition"), Resource.getLabel("mode_definition_tip"));
		passiveEarthPressureDeterminationTypeLabelPanel.add(this.passiveEarthPressureDeterminationTypeLabel);
		// Same binding and null fallback as the active combo box, reading and writing the passive
		// determination type.
		this.passiveEarthPressureDeterminationTypeComboBox = new UndoableComboBox<>(new UndoableComboBox.ObjectSource<EarthPressureDeterminationType>() {
			@Override
			public EarthPressureDeterminationType getValue() {
				final Situation situation = situationProvider.get();
				return situation == null ? EarthPressureDeterminationType.DIRECT_CALCULATION : situation.getWallPassiveEarthPressureDeterminationType();
			}

			@Override
			public void setValue(EarthPressureDeterminationType value) {
				situationProvider.get().setWallPassiveEarthPressureDeterminationType(value);
			}
		}, EarthPressureDeterminationType.values(), Resource.getLabel("modification_mode_definition"));
		final JPanel passiveEarthPressureDeterminationTypeComboBoxPanel = new JPanel(new BorderLayout());
		passiveEarthPressureDeterminationTypeComboBoxPanel.setPreferredSize(new Dimension(5, getHeight()));
		passiveEarthPressureDeterminationTypeComboBoxPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
		passiveEarthPressureDeterminationTypeComboBoxPanel.add(this.passiveEarthPressureDeterminationTypeComboBox, BorderLayout.CENTER);
		this.meshPanel.add(passiveEarthPressureDeterminationTypeLabelPanel, new MeshLayout.MeshZone(10, 1, 4, 1));
		this.meshPanel.add(passiveEarthPressureDeterminationTypeComboBoxPanel, new MeshLayout.MeshZone(14, 1, 5, 1));
		this.passiveEarthPressureStateLabel = new JLabel();
		this.passiveEarthPressureStateLabelPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		this.passiveEarthPressureStateLabelPanel.add(this.passiveEarthPressureStateLabel);
		this.passiveEarthPressureCalculationButton = new JButton(Resource.getLabel("calculer"));
		this.passiveEarthPressureCalculationButton.setFont(this.passiveEarthPressureCalculationButton.getFont().deriveFont(Font.BOLD));
		// Queues calculations for the passive side and runs them in one TaskDialog, then calls
		// update() to refresh the counters and layout.
		this.passiveEarthPressureCalculationButton.addActionListener(event -> {
			final List2<Task> tasks = new SmartList<>();
			// On this side the global diagram pair (null action) is queued on every press,
			// whatever its current leg count.
			tasks.add(new KernelTask(situationProvider.get(), false, new CalculationContext(EarthPressureType.PASSIVE_EARTH_PRESSURE, situationProvider.get().isWallPassiveEarthPressureCohesionNeutralized())));
			tasks.add(new WallEarthPressureResultRepatriationTask(situationProvider.get(), EarthPressureType.PASSIVE_EARTH_PRESSURE));
			situationProvider.get().getWallActions().stream().filter(action -> {
				final CompiledLoad load = situationProvider.get().getStage().getProject().getCompiledLoads().stream().filter(aLoad -> aLoad.getSignature().equals(action.getLoad())).filter(aLoad -> aLoad.getGroup() == null).findAny().orElse(null);
				if (load != null) return situationProvider.get().getStage().isLoadEnabled(load.getSignature());
				final ReadOnlyLoadGroup group = situationProvider.get().getStage().getProject().getCompiledLoads().stream().filter(aLoad -> aLoad.getGroup() != null).map(CompiledLoad::getGroup).filter(aGroup -> aGroup.getSignature().equals(action.getLoad())).findAny().orElse(null);
				if (group != null) return situationProvider.get().getStage().isLoadEnabled(group.getSignature());
				return false;
			}).filter(ReadOnlyWallAction::isEnabled).filter(action -> new WallRelativeLocationCalculator(action).compute().isDownstream()).forEach(action -> {
				tasks.add(new KernelTask(situationProvider.get(), false, new CalculationContext(EarthPressureType.PASSIVE_EARTH_PRESSURE, action, situationProvider.get().isWallPassiveEarthPressureCohesionNeutralized())));
				tasks.add(new WallEarthPressureResultRepatriationTask(situationProvider.get(), EarthPressureType.PASSIVE_EARTH_PRESSURE, action));
			});
			// The tasks run in the queued order, global pair first, then one pair per downstream
			// action.
			new TaskDialog(EndMode.CLOSE_IF_NOT_IN_ERROR, tasks.stream().toArray(Task[]::new));
			ActiveAndPassiveEarthPressurePanel.this.update();
		});
		this.passiveEarthPressureCalculationButtonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		this.passiveEarthPressureCalculationButtonPanel.add(this.passiveEarthPressureCalculationButton);
		// Same BooleanSource pattern as the active check box, bound to the passive cohesion flag.
		this.passiveEarthPressureCohesionNeutralizedCheckBox = new UndoableCheckBox(new UndoableCheckBox.BooleanSource() {
			@Override
			public boolean getValue() {
				final Situation situation = situationProvider.get();
				return situation == null ? false : situation.isWallPassiveEarthPressureCohesionNeutralized();
			}

			@Override
			public void setValue(boolean value) {
				situationProvider.get().setWallPassiveEarthPressureCohesionNeutralized(value);
			}
		}, Resource.getLabel("neutraliser_cohesion_butee"), Resource.getLabel("modification_neutralisation_cohesion"));
		this.passiveEarthPressureCohesionNeutralizedCheckBox.setToolTipText(Resource.getLabel("neutraliser_cohesion_butee_tip"));
		this.passiveEarthPressureCohesionNeutralizedCheckBoxPanel = new JPanel(new BorderLayout());
		this.passiveEarthPressureCohesionNeutralizedCheckBoxPanel.add(this.passiveEarthPressureCohesionNeutralizedCheckBox, BorderLayout.WEST);
		this.passiveEarthPressureSoilSoilInterfaceInclinationFactorLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		this.passiveEarthPressureSoilSoilInterfaceInclinationFactorLabel = GUIFactory.createLabel2(Resource.getLabel("rapport_delta_phi_poussee_ss"), Resource.getLabel("rapport_delta_phi_poussee_ss_tip"));
		this.passiveEarthPressureSoilSoilInterfaceInclinationFactorLabelPanel.add(this.passiveEarthPressureSoilSoilInterfaceInclinationFactorLabel);
		// Same range and step values as the active soil-soil field, bound to the passive property.
		this.passiveEarthPressureSoilSoilInterfaceInclinationFactorField = new DoubleField(new DoubleField.DoubleSource() {
			@Override
			public double getValue() {
				final Situation situation = situationProvider.get();
				return situation == null ? 0.0 : situation.getWallPassiveEarthPressureSoilSoilInterfaceInclinationFactor();
			}

			@Override
			public void setValue(double value) {
				situationProvider.get().setWallPassiveEarthPressureSoilSoilInterfaceInclinationFactor(value);
			}
		}, -1.0e10, +1.0e10, 0.1, GUIFactory.DECIMAL_FORMATTER_00, Resource.getLabel("modification_rapport_delta_phi_ss"));
		this.passiveEarthPressureSoilSoilInterfaceInclinationFactorFieldPanel = new JPanel(new BorderLayout());
		this.passiveEarthPressureSoilSoilInterfaceInclinationFactorFieldPanel.setPreferredSize(new Dimension(5, getHeight()));
		this.passiveEarthPressureSoilSoilInterfaceInclinationFactorFieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
		this.passiveEarthPressureSoilSoilInterfaceInclinationFactorFieldPanel.add(this.passiveEarthPressureSoilSoilInterfaceInclinationFactorField, BorderLayout.CENTER);
		this.passiveEarthPressureSoilWallInterfaceInclinationFactorLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		this.passiveEarthPressureSoilWallInterfaceInclinationFactorLabel = GUIFactory.createLabel2(Resource.getLabel("rapport_delta_phi_poussee_sm"), Resource.getLabel("rapport_delta_phi_poussee_sm_tip"));
		this.passiveEarthPressureSoilWallInterfaceInclinationFactorLabelPanel.add(this.passiveEarthPressureSoilWallInterfaceInclinationFactorLabel);
		// Same range and step values as the active soil-wall field, bound to the passive property.
		this.passiveEarthPressureSoilWallInterfaceInclinationFactorField = new DoubleField(new DoubleField.DoubleSource() {
			@Override
			public double getValue() {
				final Situation situation = situationProvider.get();
				return situation == null ? 0.0 : situation.getWallPassiveEarthPressureSoilWallInterfaceInclinationFactor();
			}

			@Override
			public void setValue(double value) {
				situationProvider.get().setWallPassiveEarthPressureSoilWallInterfaceInclinationFactor(value);
			}
		}, -1.0e10, +1.0e10, 0.1, GUIFactory.DECIMAL_FORMATTER_00, Resource.getLabel("modification_rapport_delta_phi_sm"));
		this.passiveEarthPressureSoilWallInterfaceInclinationFactorFieldPanel = new JPanel(new BorderLayout());
		this.passiveEarthPressureSoilWallInterfaceInclinationFactorFieldPanel.setPreferredSize(new Dimension(5, getHeight()));
		this.passiveEarthPressureSoilWallInterfaceInclinationFactorFieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
		this.passiveEarthPressureSoilWallInterfaceInclinationFactorFieldPanel.add(this.passiveEarthPressureSoilWallInterfaceInclinationFactorField, BorderLayout.CENTER);
		this.passiveEarthPressureMaximalStepLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		this.passiveEarthPressureMaximalStepLabel = GUIFactory.createLabel2(Resource.getLabel("pas_maximal_mur"), Resource.getLabel("pas_maximal_mur_tip"));
		this.passiveEarthPressureMaximalStepLabelPanel.add(this.passiveEarthPressureMaximalStepLabel);
		// Same settings as the active maximal step field, bound to the passive property.
		this.passiveEarthPressureMaximalStepField = new DoubleField(new DoubleField.DoubleSource() {
			@Override
			public double getValue() {
				final Situation situation = situationProvider.get();
				return situation == null ? 0.0 : situation.getWallPassiveEarthPressureMaximalStep();
			}

			@Override
			public void setValue(double value) {
				situationProvider.get().setWallPassiveEarthPressureMaximalStep(value);
			}
		}, 0.0, +1.0e10, 0.5, GUIFactory.DECIMAL_FORMATTER_000, Resource.getLabel("modification_pas_maximal_mur"));
		this.passiveEarthPressureMaximalStepFieldPanel = new JPanel(new BorderLayout());
		this.passiveEarthPressureMaximalStepFieldPanel.setPreferredSize(new Dimension(5, getHeight()));
		this.passiveEarthPressureMaximalStepFieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
		this.passiveEarthPressureMaximalStepFieldPanel.add(this.passiveEarthPressureMaximalStepField, BorderLayout.CENTER);

		// Separate model for the passive side, so each side lists and selects its own actions
		// independently.
		this.passiveEarthPressureActionListModel = new ActionListModel(situationProvider, EarthPressureType.PASSIVE_EARTH_PRESSURE);
		this.passiveEarthPressureActionList = new JList<>(this.passiveEarthPressureActionListModel);
		this.passiveEarthPressureActionList.setToolTipText(Resource.getLabel("liste_des_actions_actives"));
		this.passiveEarthPressureActionList.setCellRenderer(new ActionListRenderer(this.passiveEarthPressureActionList.getCellRenderer()));
		this.passiveEarthPressureActionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.passiveEarthPressureActionList.setFixedCellHeight(20);
		// Initial selection at construction, mirrored from the active side.
		if (this.passiveEarthPressureActionList.getModel().getSize() > 0) this.passiveEarthPressureActionList.setSelectedIndex(0);
		this.passiveEarthPressureActionListScrollPane = new JScrollPane(this.passiveEarthPressureActionList);
		this.passiveEarthPressureActionListScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
		this.passiveEarthPressureActionListScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
		this.passiveEarthPressureActionListScrollPane.setPreferredSize(new Dimension(200, 80));
		this.passiveEarthPressureActionListScrollPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), BorderFactory.createLineBorder(Color.GRAY)));
		// Repaints both halves on a selection change, as the active listener does.
		this.passiveEarthPressureActionList.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				ActiveAndPassiveEarthPressurePanel.this.updateTables();
			}
		});
		// The passive table model reads the passive list's selection through its own supplier.
		final EarthPressureManualDiagramTableModel passiveEarthPressureManualDiagramTableModel = new EarthPressureManualDiagramTableModel(situationProvider, () -> this.passiveEarthPressureActionList.getSelectedValue(), EarthPressureType.PASSIVE_EARTH_PRESSURE);
		this.passiveEarthPressureManualDiagramTable = new DynamicXTable(passiveEarthPressureManualDiagramTableModel);
         // Same keyboard, renderer and editor setup as the active table.
         new EditableCellFocusAction(this.passiveEarthPressureManualDiagramTable, KeyStroke.getKeyStroke("ENTER"));
         new EditableCellFocusAction(this.passiveEarthPressureManualDiagramTable, KeyStroke.getKeyStroke("shift ENTER"));
		this.passiveEarthPressureManualDiagramTable.setDefaultRenderer(Double.class, new XTable.ColumnedFormattedRenderer(passiveEarthPressureManualDiagramTableModel));
         this.passiveEarthPressureManualDiagramTable.setDefaultEditor(Double.class, new SmartCellEditor());
		this.passiveEarthPressureManualDiagramTableScrollPane = new JScrollPane(this.passiveEarthPressureManualDiagramTable);
		this.passiveEarthPressureManualDiagramTableScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
		this.passiveEarthPressureManualDiagramTableScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
		this.passiveEarthPressureManualDiagramTable.setPreferredScrollableViewportSize(new Dimension(50, 70));
		this.passiveEarthPressureManualDiagramTable.setFillsViewportHeight(true);
		this.passiveEarthPressureManualDiagramTable.getTableHeader().setReorderingAllowed(false);
		this.passiveEarthPressureManualDiagramTable.getTableHeader().setResizingAllowed(true);
		this.passiveEarthPressureManualDiagramTable.setRowHeight(20);
		final DefaultTableCellRenderer passiveEarthPressureManualDiagramTableCellRenderer = new DefaultTableCellRenderer();
		passiveEarthPressureManualDiagramTableCellRenderer.setHorizontalAlignment(SwingConstants.CENTER);
		this.passiveEarthPressureManualDiagramTable.getColumnModel().getColumn(0).setCellRenderer(passiveEarthPressureManualDiagramTableCellRenderer);
		// Same first-cell selection on focus as the active table.
		this.passiveEarthPressureManualDiagramTable.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
	        	try {
	        		if (ActiveAndPassiveEarthPressurePanel.this.passiveEarthPressureManualDiagramTable.getSelectionModel().isSelectionEmpty() && ActiveAndPassiveEarthPressurePanel.this.passiveEarthPressureManualDiagramTable.getModel().getRowCount() > 0) ActiveAndPassiveEarthPressurePanel.this.passiveEarthPressureManualDiagramTable.changeSelection(0, 1, true /* toggle */, false /* extend */);
	        	} catch (Exception exception) { /* Ne rien faire */ }
			}
		});
		this.initColumnWidth(this.passiveEarthPressureManualDiagramTable);
		this.passiveEarthPressureManualDiagramTablePanel = new JPanel(new BorderLayout());
		this.passiveEarthPressureManualDiagramTablePanel.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("definition_diagramme_pression")));
		JPanel passiveEarthPressureManualDiagramTableScrollPanePanel = new JPanel(new BorderLayout());
		passiveEarthPressureManualDiagramTableScrollPanePanel.add(this.passiveEarthPressureManualDiagramTableScrollPane, BorderLayout.CENTER);
		this.passiveEarthPressureButtonPanel = new JPanel(null);
		this.passiveEarthPressureButtonPanel.setLayout(new BoxLayout(this.passiveEarthPressureButtonPanel, BoxLayout.Y_AXIS));
		passiveEarthPressureManualDiagramTableScrollPanePanel.add(this.passiveEarthPressureButtonPanel, BorderLayout.EAST);
		this.passiveEarthPressureAddButton = GUIFactory.createButton("", Image.getIcon("add_icon.png"), Resource.getLabel("ajouter_troncon"));
		this.passiveEarthPressureAddButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				final Situation situation = situationProvider.get();
				if (situation == null) return;
				final ReadOnlyWallAction action = ActiveAndPassiveEarthPressurePanel.this.passiveEarthPressureActionList.getSelectedValue();
				if (action == null) return;
				// For the passive side the global diagram appears in the list as
				// WallActionUtils.DOWNSTREAM_EARTH_PRESSURE_ACTION and is mapped to null in the
				// same way.
				final WallEarthPressureDiagram diagram = situation.getWallPassiveEarthPressureDiagramForAction(action == WallActionUtils.DOWNSTREAM_EARTH_PRESSURE_ACTION ? null : action);
				if (diagram == null) return;
				diagram.addLeg();
				MainFrame.getMainFrame().updateAll();
			}
		});
		this.passiveEarthPressureDeleteButton = GUIFactory.createButton("", Image.getIcon("delete_trash_icon.png"), Resource.getLabel("supprimer_troncon"));
		this.passiveEarthPressureDeleteButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				final int selectedIndex = ActiveAndPassiveEarthPressurePanel.this.passiveEarthPressureManualDiagramTable.getSelectedRow();
				if (selectedIndex == -1) return;
				final Situation situation = situationProvider.get();
				if (situation == null) return;
				final ReadOnlyWallAction action = ActiveAndPassiveEarthPressurePanel.this.passiveEarthPressureActionList.getSelectedValue();
				if (action == null) return;
				final WallEarthPressureDiagram diagram = situation.getWallPassiveEarthPressureDiagramForAction(action == WallActionUtils.DOWNSTREAM_EARTH_PRESSURE_ACTION ? null : action);
				if (diagram == null) return;
				// Same two-rows-per-leg mapping as the active delete: row 3 deletes leg 1.
				diagram.deleteLeg(selectedIndex / 2);
				MainFrame.getMainFrame().updateAll();
			}
		});
		this.passiveEarthPressureDeleteAllButton = GUIFactory.createButton("", Image.getIcon("delete_trashes_icon.png"), Resource.getLabel("supprimer_troncons"));
		this.passiveEarthPressureDeleteAllButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				final Situation situation = situationProvider.get();
				if (situation == null) return;
				final ReadOnlyWallAction action = ActiveAndPassiveEarthPressurePanel.this.passiveEarthPressureActionList.getSelectedValue();
				if (action == null) return;
				final WallEarthPressureDiagram diagram = situation.getWallPassiveEarthPressureDiagramForAction(action == WallActionUtils.DOWNSTREAM_EARTH_PRESSURE_ACTION ? null : action);
				if (diagram == null) return;
				diagram.deleteLegs();
				MainFrame.getMainFrame().updateAll();
			}
		});
		this.passiveEarthPressureResetButton = GUIFactory.createButton("", Image.getIcon("reset_icon.png"), Resource.getLabel("reinitialiser_diagramme"));
		this.passiveEarthPressureResetButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				final Situation situation = situationProvider.get();
				if (situation == null) return;
				final ReadOnlyWallAction action = ActiveAndPassiveEarthPressurePanel.this.passiveEarthPressureActionList.getSelectedValue();
				if (action == null) return;
				final WallEarthPressureDiagram diagram = situation.getWallPassiveEarthPressureDiagramForAction(action == WallActionUtils.DOWNSTREAM_EARTH_PRESSURE_ACTION ? null : action);
				if (diagram == null) return;
				// Same three undoable edits per leg as the active reset, except that the
				// inclination is set to 0.0 here.
				for (int i = 0; i < diagram.getLegCount(); i++) {
					final int iCopy = i;
					MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<>(diagram, 0.0, aDiagram -> aDiagram.getTopQ(iCopy), (aDiagram, aValue) -> { try { aDiagram.setManualTopQ(iCopy, aValue); } catch (IndexOutOfBoundsException e1) {} }, Resource.getLabel("modification_pression_debut_troncon")).doo());
					MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<>(diagram, 0.0, aDiagram -> aDiagram.getBottomQ(iCopy), (aDiagram, aValue) -> { try { aDiagram.setManualBottomQ(iCopy, aValue); } catch (IndexOutOfBoundsException e1) {} }, Resource.getLabel("modification_pression_fin_troncon")).doo());
					MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<>(diagram, 0.0, aDiagram -> aDiagram.getInclination(iCopy), (aDiagram, aValue) -> { try { aDiagram.setManualInclination(iCopy, aValue); } catch (IndexOutOfBoundsException e1) {} }, Resource.getLabel("modification_inclinaison_troncon")).doo());
				}
				MainFrame.getMainFrame().updateAll();
			}
		});
		this.passiveEarthPressureImportButton = GUIFactory.createButton("", Image.getIcon("general_import_icon.png"), Resource.getLabel("importer_diagramme_depuis"));
		this.passiveEarthPressureImportButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				final JPopupMenu popupMenu = new JPopupMenu();
				JMenuItem menuItem = new JMenuItem(Resource.getLabel("importer_diagramme_depuis_presse_papiers"), Image.getIcon("import_from_clipboard_icon.png"));
				menuItem.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						final Situation situation = situationProvider.get();
						if (situation == null) return;
						final ReadOnlyWallAction action = ActiveAndPassiveEarthPressurePanel.this.passiveEarthPressureActionList.getSelectedValue();
						if (action == null) return;
						final WallEarthPressureDiagram diagram = situation.getWallPassiveEarthPressureDiagramForAction(action == WallActionUtils.DOWNSTREAM_EARTH_PRESSURE_ACTION ? null : action);
						if (diagram == null) return;
						// Worker built for the passive side with the chosen diagram.
						new ClipboardImportWizard<>(new EarthPressureDiagramImportWorker(diagram, EarthPressureType.PASSIVE_EARTH_PRESSURE));
					}
				});
				popupMenu.add(menuItem);
				menuItem = new JMenuItem(Resource.getLabel("importer_diagramme_depuis_txt"), Image.getIcon("import_from_text_icon.png"));
				menuItem.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						final Situation situation = situationProvider.get();
						if (situation == null) return;
						final ReadOnlyWallAction action = ActiveAndPassiveEarthPressurePanel.this.passiveEarthPressureActionList.getSelectedValue();
						if (action == null) return;
						final WallEarthPressureDiagram diagram = situation.getWallPassiveEarthPressureDiagramForAction(action == WallActionUtils.DOWNSTREAM_EARTH_PRESSURE_ACTION ? null : action);
						if (diagram == null) return;
						final String lastDirectoryUsedName = Config.getConfig().getLastDirectoryUsed();
						final File lastDirectoryUsed = lastDirectoryUsedName == null ? null : new File(lastDirectoryUsedName);
						final File selectedFile = new FileChooser(MainFrame.getMainFrame(), Resource.getLabel("ouvrir_fichier"), FileChooserType.OPEN_DIALOG, lastDirectoryUsed, new TalrenFileFilter[] { TalrenFileFilter.TXT_FILE_FILTER }, TalrenFileFilter.TXT_FILE_FILTER).getSelectedFile();
						// Opens the TXT wizard only when a file was chosen.
						if (selectedFile != null) new TXTImportWizard<>(new EarthPressureDiagramImportWorker(diagram, EarthPressureType.PASSIVE_EARTH_PRESSURE), selectedFile);
					}
				});
				popupMenu.add(menuItem);
				popupMenu.show(ActiveAndPassiveEarthPressurePanel.this.passiveEarthPressureImportButton, 0, ActiveAndPassiveEarthPressurePanel.this.passiveEarthPressureImportButton.getHeight());
			}
		});
		this.passiveEarthPressureCopyButton = GUIFactory.createButton("", Image.getIcon("export_clipboard_icon.png"), Resource.getLabel("exporter_presse_papiers"));
		this.passiveEarthPressureCopyButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				final Situation situation = situationProvider.get();
				if (situation == null) return;
				final ReadOnlyWallAction action = ActiveAndPassiveEarthPressurePanel.this.passiveEarthPressureActionList.getSelectedValue();
				if (action == null) return;
				final WallEarthPressureDiagram diagram = situation.getWallPassiveEarthPressureDiagramForAction(action == WallActionUtils.DOWNSTREAM_EARTH_PRESSURE_ACTION ? null : action);
				if (diagram == null) return;
				// Exports the passive table's direct model through the same bridge as the active
				// copy button.
				SummaryWizard.exportToClipboard(new BridgePassiveDirectTableModel(ActiveAndPassiveEarthPressurePanel.this.passiveEarthPressureManualDiagramTable.getDirectTableModel()), MainFrame.getMainFrame(), null);
			}
		});
		this.passiveEarthPressureExportButton = GUIFactory.createButton("", Image.getIcon("export_excel_icon.png"), Resource.getLabel("exporter_excel"));
		this.passiveEarthPressureExportButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				final Situation situation = situationProvider.get();
				if (situation == null) return;
				final ReadOnlyWallAction action = ActiveAndPassiveEarthPressurePanel.this.passiveEarthPressureActionList.getSelectedValue();
				if (action == null) return;
				final WallEarthPressureDiagram diagram = situation.getWallPassiveEarthPressureDiagramForAction(action == WallActionUtils.DOWNSTREAM_EARTH_PRESSURE_ACTION ? null : action);
				if (diagram == null) return;
            try { SummaryWizard.exportToExcel(new BridgePassiveDirectTableModel(ActiveAndPassiveEarthPressurePanel.this.passiveEarthPressureManualDiagramTable.getDirectTableModel()), MainFrame.getMainFrame(), null); } catch (final IOException ex) { Common.getLogger().error(ex, MainFrame.getMainFrame()); }
			}
		});
		this.passiveEarthPressureGenerateProfileButton = new JButton();
		// Mirrors the active split pane, with the same 150 pixel divider start.
		final JSplitPane passiveEarthPressureSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, this.passiveEarthPressureActionListScrollPane, passiveEarthPressureManualDiagramTableScrollPanePanel);
		passiveEarthPressureSplitPane.setOpaque(false);
		passiveEarthPressureSplitPane.setOneTouchExpandable(true);
		passiveEarthPressureSplitPane.setDividerLocation(150);
		this.passiveEarthPressureManualDiagramTablePanel.add(passiveEarthPressureSplitPane, BorderLayout.CENTER);
		// Passive markers go at cell (18, 0), one layout variant each.
		this.passiveEarthPressureDummyLabel1 = new JLabel();
		this.passiveEarthPressureDummyLabel1c = new JLabel();
		this.passiveEarthPressureDummyLabel2 = new JLabel();
		this.passiveEarthPressureDummyLabel2c = new JLabel();
		this.passiveEarthPressureDummyLabel3 = new JLabel();
		this.passiveEarthPressureDummyLabel3c = new JLabel();
		this.passiveEarthPressureDummyLabel4 = new JLabel();
		this.passiveEarthPressureDummyLabel4c = new JLabel();

		// Strip holding a label and a button that opens the advanced parameters wizard.
		final JPanel advancedParametersPanel = new JPanel();
		advancedParametersPanel.add(GUIFactory.createLabel("parametres_avances", "parametres_avances"));
		final JButton advancedParametersButton = GUIFactory.createButton(Resource.getLabel("voir"), Image.getIcon("go_icon.png"), Resource.getLabel("voir"), new Dimension(80, 24));
		advancedParametersButton.setHorizontalTextPosition(SwingConstants.LEFT);
		// The wizard is opened only when a Situation exists.
		advancedParametersButton.addActionListener(event -> {
			final Situation situation = situationProvider.get();
			if (situation != null) new EarthPressureAdvancedParametersWizard(situation);
		});
		advancedParametersPanel.add(advancedParametersButton);
		// Placed in row 11 across all 19 columns, below both halves.
		this.meshPanel.add(advancedParametersPanel, new MeshLayout.MeshZone(0, 11, 19, 1));

		// The grid is wrapped in a scroll pane from GUIFactory; both scroll bars get a 15 pixel
		// thickness like the other scroll panes of this panel.
		this.meshPanelScrollPane = GUIFactory.createWheelFastScrollPane(this.meshPanel);
		this.meshPanelScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
		this.meshPanelScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
	    // La colle verticale maintient le panneau défilant en haut
	    final JPanel boxPanel = new JPanel(null);
	    // BoxLayout needs the container reference, hence the layout is set after creating the
	    // panel with none.
	    boxPanel.setLayout(new BoxLayout(boxPanel, BoxLayout.Y_AXIS));
	    boxPanel.add(this.meshPanelScrollPane);
	    boxPanel.add(Box.createVerticalGlue());
		add(boxPanel, BorderLayout.CENTER);
	}

	/**
	 * Refreshes every widget from the current Situation, then installs the layout matching each
	 * side's determination type and wall kind. Without a Situation nothing happens and the widgets
	 * keep their last values. Each layout block runs only when its marker label is absent from the
	 * grid, so repeated calls with unchanged settings do no layout work.
	 */
	public void update() {
		final Situation situation = situationProvider.get();
		if (situation != null) {
			// A missing selected wall counts as not cellular and as not allowing a custom
			// fictitious plane angle.
			final boolean cellularWall = situation.getSelectedWall() != null && situation.getSelectedWall().getWallType().isCellular();
			final boolean canPersonalizeFictitiousPlaneAngle = situation.getSelectedWall() != null && situation.getSelectedWall().getWallType().canPersonalizeFictitiousPlaneAngle();
			// The active calculation block is refreshed right after the combo box, so the counter
			// label is current whatever layout is installed below.
			this.activeEarthPressureDeterminationTypeComboBox.updateValueFromSource();
			this.updateActiveEarthPressureCalculationBlock(situation);
			this.activeEarthPressureCohesionNeutralizedCheckBox.updateValueFromSource();
			this.activeEarthPressureVerticalFictitiousPlaneRadioButton.updateValueFromSource();
			// The vertical and inclined choices are enabled only when the selected wall type
			// allows a custom fictitious plane angle.
			this.activeEarthPressureVerticalFictitiousPlaneRadioButton.setEnabled(canPersonalizeFictitiousPlaneAngle);
			this.activeEarthPressureInclinedFictitiousPlaneRadioButton.setEnabled(canPersonalizeFictitiousPlaneAngle);
			// The automatic choice is always disabled here, whatever the wall type.
			this.activeEarthPressureAutomaticFictitiousPlaneRadioButton.setEnabled(false);
			// The angle label and field follow the same condition: a wall that allows a custom
			// angle and the INCLINED plane type. With a VERTICAL choice the field stays visible
			// but disabled.
			this.activeEarthPressurePlaneAngleLabel.setEnabled(canPersonalizeFictitiousPlaneAngle && situation.getWallActiveEarthPressureFictitiousPlaneType() == FictitiousPlaneType.INCLINED);
			this.activeEarthPressurePlaneAngleField.updateValueFromSource();
			this.activeEarthPressurePlaneAngleField.setEnabled(canPersonalizeFictitiousPlaneAngle && situation.getWallActiveEarthPressureFictitiousPlaneType() == FictitiousPlaneType.INCLINED);
			this.activeEarthPressureSoilSoilInterfaceInclinationFactorField.updateValueFromSource();
			this.activeEarthPressureSoilWallInterfaceInclinationFactorField.updateValueFromSource();
			this.activeEarthPressureMaximalStepField.updateValueFromSource();
			// Refreshes the model first, so the size used by the selection checks below is the new
			// one.
			this.activeEarthPressureActionListModel.update();
			// If the list shrank past the selection, the selection is cleared; for instance index
			// 2 selected and a new size of 1. Because the two cases are exclusive, the list then
			// stays without selection until the next update() or a user click. A list with no
			// selection and at least one entry gets index 0.
			if (this.activeEarthPressureActionList.getSelectedIndex() >= this.activeEarthPressureActionList.getModel().getSize()) {
				this.activeEarthPressureActionList.clearSelection();
			} else if (this.activeEarthPressureActionList.getSelectedIndex() == -1 && this.activeEarthPressureActionList.getModel().getSize() > 0) {
				this.activeEarthPressureActionList.setSelectedIndex(0);
			}
			this.activeEarthPressureActionList.revalidate();
			this.activeEarthPressureActionList.repaint();
			this.activeEarthPressureActionListScrollPane.revalidate();
			this.activeEarthPressureActionListScrollPane.repaint();
			this.passiveEarthPressureEnabledCheckBox.updateValueFromSource();
			// Cellular walls cannot switch the passive side on or off from here.
			this.passiveEarthPressureEnabledCheckBox.setEnabled(!cellularWall);
			this.passiveEarthPressureDeterminationTypeLabel.setEnabled(situation.isWallPassiveEarthPressureEnabled());
			// For cellular walls the passive determination label and combo box are hidden, not
			// just disabled, so the passive mode cannot be changed from this panel.
			this.passiveEarthPressureDeterminationTypeLabel.setVisible(!cellularWall);
			this.passiveEarthPressureDeterminationTypeComboBox.updateValueFromSource();
			this.passiveEarthPressureDeterminationTypeComboBox.setEnabled(situation.isWallPassiveEarthPressureEnabled());
			this.passiveEarthPressureDeterminationTypeComboBox.setVisible(!cellularWall);
			// Refreshes the passive counter and button before the passive widgets, using the
			// passive enable flag.
			this.updatePassiveEarthPressureCalculationBlock(situation);
			this.passiveEarthPressureCohesionNeutralizedCheckBox.updateValueFromSource();
			this.passiveEarthPressureCohesionNeutralizedCheckBox.setEnabled(situation.isWallPassiveEarthPressureEnabled());
			this.passiveEarthPressureSoilSoilInterfaceInclinationFactorLabel.setEnabled(situation.isWallPassiveEarthPressureEnabled());
			this.passiveEarthPressureSoilSoilInterfaceInclinationFactorField.updateValueFromSource();
			this.passiveEarthPressureSoilSoilInterfaceInclinationFactorField.setEnabled(situation.isWallPassiveEarthPressureEnabled());
			this.passiveEarthPressureSoilWallInterfaceInclinationFactorLabel.setEnabled(situation.isWallPassiveEarthPressureEnabled());
			this.passiveEarthPressureSoilWallInterfaceInclinationFactorField.updateValueFromSource();
			this.passiveEarthPressureSoilWallInterfaceInclinationFactorField.setEnabled(situation.isWallPassiveEarthPressureEnabled());
			this.passiveEarthPressureMaximalStepLabel.setEnabled(situation.isWallPassiveEarthPressureEnabled());
			this.passiveEarthPressureMaximalStepField.updateValueFromSource();
			this.passiveEarthPressureMaximalStepField.setEnabled(situation.isWallPassiveEarthPressureEnabled());
			// Same refresh and selection check as the active list.
			this.passiveEarthPressureActionListModel.update();
			if (this.passiveEarthPressureActionList.getSelectedIndex() >= this.passiveEarthPressureActionList.getModel().getSize()) {
				this.passiveEarthPressureActionList.clearSelection();
			} else if (this.passiveEarthPressureActionList.getSelectedIndex() == -1 && this.passiveEarthPressureActionList.getModel().getSize() > 0) {
				this.passiveEarthPressureActionList.setSelectedIndex(0);
			}
			this.passiveEarthPressureActionList.revalidate();
			this.passiveEarthPressureActionList.repaint();
			this.passiveEarthPressureActionListScrollPane.revalidate();
			this.passiveEarthPressureActionListScrollPane.repaint();
			// Direct calculation, non-cellular wall, installed only if marker 1 is absent. Panels
			// used by other layouts are removed first; the state label, calculation button,
			// cohesion check box and soil factor panels are not removed because Container.add
			// moves a component that already belongs to the grid, so re-adding them in new zones
			// is enough.
			if (situation.getWallActiveEarthPressureDeterminationType() == EarthPressureDeterminationType.DIRECT_CALCULATION && !cellularWall && !contains(this.meshPanel, this.activeEarthPressureDummyLabel1)) {
				this.meshPanel.remove(this.activeEarthPressureVerticalFictitiousPlanePanel);
				this.meshPanel.remove(this.activeEarthPressureInclinedFictitiousPlanePanel);
				this.meshPanel.remove(this.activeEarthPressureAutomaticFictitiousPlanePanel);
				this.meshPanel.remove(this.activeEarthPressurePlaneAngleLabelPanel);
				this.meshPanel.remove(this.activeEarthPressurePlaneAngleFieldPanel);
				this.meshPanel.remove(this.activeEarthPressureMaximalStepLabelPanel);
				this.meshPanel.remove(this.activeEarthPressureMaximalStepFieldPanel);
				this.meshPanel.remove(this.activeEarthPressureManualDiagramTablePanel);
				this.meshPanel.remove(this.activeEarthPressureDummyLabel1c);
				this.meshPanel.remove(this.activeEarthPressureDummyLabel2);
				this.meshPanel.remove(this.activeEarthPressureDummyLabel2c);
				this.meshPanel.remove(this.activeEarthPressureDummyLabel3);
				this.meshPanel.remove(this.activeEarthPressureDummyLabel3c);
				this.meshPanel.remove(this.activeEarthPressureDummyLabel4);
				this.meshPanel.remove(this.activeEarthPressureDummyLabel4c);
				// Rows 2 to 10 on the active side: state and calculate (row 2), cohesion (3), the
				// three plane types (4 to 6), plane angle (7), soil-soil (8), soil-wall (9),
				// maximal step (10).
				this.meshPanel.add(this.activeEarthPressureStateLabelPanel, new MeshLayout.MeshZone(0, 2, 7, 1));
				this.meshPanel.add(this.activeEarthPressureCalculationButtonPanel, new MeshLayout.MeshZone(7, 2, 2, 1));
				this.meshPanel.add(this.activeEarthPressureCohesionNeutralizedCheckBoxPanel, new MeshLayout.MeshZone(0, 3, 9, 1));
				this.meshPanel.add(this.activeEarthPressureVerticalFictitiousPlanePanel, new MeshLayout.MeshZone(0, 4, 9, 1));
				this.meshPanel.add(this.activeEarthPressureInclinedFictitiousPlanePanel, new MeshLayout.MeshZone(0, 5, 9, 1));
				this.meshPanel.add(this.activeEarthPressureAutomaticFictitiousPlanePanel, new MeshLayout.MeshZone(0, 6, 9, 1));
				this.meshPanel.add(this.activeEarthPressurePlaneAngleLabelPanel, new MeshLayout.MeshZone(0, 7, 4, 1));
				this.meshPanel.add(this.activeEarthPressurePlaneAngleFieldPanel, new MeshLayout.MeshZone(4, 7, 5, 1));
				this.meshPanel.add(this.activeEarthPressureSoilSoilInterfaceInclinationFactorLabelPanel, new MeshLayout.MeshZone(0, 8, 4, 1));
				this.meshPanel.add(this.activeEarthPressureSoilSoilInterfaceInclinationFactorFieldPanel, new MeshLayout.MeshZone(4, 8, 5, 1));
				this.meshPanel.add(this.activeEarthPressureSoilWallInterfaceInclinationFactorLabelPanel, new MeshLayout.MeshZone(0, 9, 4, 1));
				this.meshPanel.add(this.activeEarthPressureSoilWallInterfaceInclinationFactorFieldPanel, new MeshLayout.MeshZone(4, 9, 5, 1));
				this.meshPanel.add(this.activeEarthPressureMaximalStepLabelPanel, new MeshLayout.MeshZone(0, 10, 4, 1));
				this.meshPanel.add(this.activeEarthPressureMaximalStepFieldPanel, new MeshLayout.MeshZone(4, 10, 5, 1));
				// Records that this layout is now installed, so later calls skip this block.
				this.meshPanel.add(this.activeEarthPressureDummyLabel1, new MeshLayout.MeshZone(8, 0, 1, 1));
			}
			// Direct calculation on a cellular wall: same rows as the non-cellular case but
			// without the fictitious plane choices and the angle.
			if (situation.getWallActiveEarthPressureDeterminationType() == EarthPressureDeterminationType.DIRECT_CALCULATION && cellularWall && !contains(this.meshPanel, this.activeEarthPressureDummyLabel1c)) {
				this.meshPanel.remove(this.activeEarthPressureVerticalFictitiousPlanePanel);
				this.meshPanel.remove(this.activeEarthPressureInclinedFictitiousPlanePanel);
				this.meshPanel.remove(this.activeEarthPressureAutomaticFictitiousPlanePanel);
				this.meshPanel.remove(this.activeEarthPressurePlaneAngleLabelPanel);
				this.meshPanel.remove(this.activeEarthPressurePlaneAngleFieldPanel);
				this.meshPanel.remove(this.activeEarthPressureMaximalStepLabelPanel);
				this.meshPanel.remove(this.activeEarthPressureMaximalStepFieldPanel);
				this.meshPanel.remove(this.activeEarthPressureManualDiagramTablePanel);
				this.meshPanel.remove(this.activeEarthPressureDummyLabel1);
				this.meshPanel.remove(this.activeEarthPressureDummyLabel2);
				this.meshPanel.remove(this.activeEarthPressureDummyLabel2c);
				this.meshPanel.remove(this.activeEarthPressureDummyLabel3);
				this.meshPanel.remove(this.activeEarthPressureDummyLabel3c);
				this.meshPanel.remove(this.activeEarthPressureDummyLabel4);
				this.meshPanel.remove(this.activeEarthPressureDummyLabel4c);
				this.meshPanel.add(this.activeEarthPressureStateLabelPanel, new MeshLayout.MeshZone(0, 2, 7, 1));
				this.meshPanel.add(this.activeEarthPressureCalculationButtonPanel, new MeshLayout.MeshZone(7, 2, 2, 1));
				this.meshPanel.add(this.activeEarthPressureCohesionNeutralizedCheckBoxPanel, new MeshLayout.MeshZone(0, 3, 9, 1));
				// Rows 4 to 7 stay empty here, since the soil factor and step panels keep the row
				// numbers of the non-cellular layout.
				this.meshPanel.add(this.activeEarthPressureSoilSoilInterfaceInclinationFactorLabelPanel, new MeshLayout.MeshZone(0, 8, 4, 1));
				this.meshPanel.add(this.activeEarthPressureSoilSoilInterfaceInclinationFactorFieldPanel, new MeshLayout.MeshZone(4, 8, 5, 1));
				this.meshPanel.add(this.activeEarthPressureSoilWallInterfaceInclinationFactorLabelPanel, new MeshLayout.MeshZone(0, 9, 4, 1));
				this.meshPanel.add(this.activeEarthPressureSoilWallInterfaceInclinationFactorFieldPanel, new MeshLayout.MeshZone(4, 9, 5, 1));
				this.meshPanel.add(this.activeEarthPressureMaximalStepLabelPanel, new MeshLayout.MeshZone(0, 10, 4, 1));
				this.meshPanel.add(this.activeEarthPressureMaximalStepFieldPanel, new MeshLayout.MeshZone(4, 10, 5, 1));
				this.meshPanel.add(this.activeEarthPressureDummyLabel1c, new MeshLayout.MeshZone(8, 0, 1, 1));
			}
			// Guided manual entry on a non-cellular wall: the calculation widgets are dropped and
			// the table appears under the plane settings. Every widget zone of this side is
			// removed before re-adding, since the rows change.
			if (situation.getWallActiveEarthPressureDeterminationType() == EarthPressureDeterminationType.GUIDED_MANUAL_ENTRY && !cellularWall && !contains(this.meshPanel, this.activeEarthPressureDummyLabel2)) {
				this.meshPanel.remove(this.activeEarthPressureStateLabelPanel);
				this.meshPanel.remove(this.activeEarthPressureCalculationButtonPanel);
				this.meshPanel.remove(this.activeEarthPressureCohesionNeutralizedCheckBoxPanel);
				this.meshPanel.remove(this.activeEarthPressureVerticalFictitiousPlanePanel);
				this.meshPanel.remove(this.activeEarthPressureInclinedFictitiousPlanePanel);
				this.meshPanel.remove(this.activeEarthPressureAutomaticFictitiousPlanePanel);
				this.meshPanel.remove(this.activeEarthPressurePlaneAngleLabelPanel);
				this.meshPanel.remove(this.activeEarthPressurePlaneAngleFieldPanel);
				this.meshPanel.remove(this.activeEarthPressureSoilSoilInterfaceInclinationFactorLabelPanel);
				this.meshPanel.remove(this.activeEarthPressureSoilSoilInterfaceInclinationFactorFieldPanel);
				this.meshPanel.remove(this.activeEarthPressureSoilWallInterfaceInclinationFactorLabelPanel);
				this.meshPanel.remove(this.activeEarthPressureSoilWallInterfaceInclinationFactorFieldPanel);
				this.meshPanel.remove(this.activeEarthPressureMaximalStepLabelPanel);
				this.meshPanel.remove(this.activeEarthPressureMaximalStepFieldPanel);
				this.meshPanel.remove(this.activeEarthPressureManualDiagramTablePanel);
				this.meshPanel.remove(this.activeEarthPressureDummyLabel1);
				this.meshPanel.remove(this.activeEarthPressureDummyLabel1c);
				this.meshPanel.remove(this.activeEarthPressureDummyLabel2c);
				this.meshPanel.remove(this.activeEarthPressureDummyLabel3);
				this.meshPanel.remove(this.activeEarthPressureDummyLabel3c);
				this.meshPanel.remove(this.activeEarthPressureDummyLabel4);
				this.meshPanel.remove(this.activeEarthPressureDummyLabel4c);
				// Vertical and inclined plane choices in rows 2 and 3, angle in row 4, maximal
				// step in row 5; the automatic choice is not shown in this mode.
				this.meshPanel.add(this.activeEarthPressureVerticalFictitiousPlanePanel, new MeshLayout.MeshZone(0, 2, 9, 1));
				this.meshPanel.add(this.activeEarthPressureInclinedFictitiousPlanePanel, new MeshLayout.MeshZone(0, 3, 9, 1));
				this.meshPanel.add(this.activeEarthPressurePlaneAngleLabelPanel, new MeshLayout.MeshZone(0, 4, 4, 1));
				this.meshPanel.add(this.activeEarthPressurePlaneAngleFieldPanel, new MeshLayout.MeshZone(4, 4, 5, 1));
				this.meshPanel.add(this.activeEarthPressureMaximalStepLabelPanel, new MeshLayout.MeshZone(0, 5, 4, 1));
				this.meshPanel.add(this.activeEarthPressureMaximalStepFieldPanel, new MeshLayout.MeshZone(4, 5, 5, 1));
				// The table panel covers rows 6 to 10 across all nine active columns.
				this.meshPanel.add(this.activeEarthPressureManualDiagramTablePanel, new MeshLayout.MeshZone(0, 6, 9, 5));
				this.meshPanel.add(this.activeEarthPressureDummyLabel2, new MeshLayout.MeshZone(8, 0, 1, 1));
				// Guided entry offers reset, import, clipboard copy and spreadsheet export; legs
				// cannot be added or deleted by hand in this mode.
				this.activeEarthPressureButtonPanel.removeAll();
				this.activeEarthPressureButtonPanel.add(this.activeEarthPressureResetButton);
				this.activeEarthPressureButtonPanel.add(this.activeEarthPressureImportButton);
				this.activeEarthPressureButtonPanel.add(this.activeEarthPressureCopyButton);
				this.activeEarthPressureButtonPanel.add(this.activeEarthPressureExportButton);
			}
			// Guided manual entry on a cellular wall: only the maximal step (row 5) and the table
			// (rows 6 to 10) are shown, with the same four buttons.
			if (situation.getWallActiveEarthPressureDeterminationType() == EarthPressureDeterminationType.GUIDED_MANUAL_ENTRY && cellularWall && !contains(this.meshPanel, this.activeEarthPressureDummyLabel2c)) {
				this.meshPanel.remove(this.activeEarthPressureStateLabelPanel);
				this.meshPanel.remove(this.activeEarthPressureCalculationButtonPanel);
				this.meshPanel.remove(this.activeEarthPressureCohesionNeutralizedCheckBoxPanel);
				this.meshPanel.remove(this.activeEarthPressureVerticalFictitiousPlanePanel);
				this.meshPanel.remove(this.activeEarthPressureInclinedFictitiousPlanePanel);
				this.meshPanel.remove(this.activeEarthPressureAutomaticFictitiousPlanePanel);
				this.meshPanel.remove(this.activeEarthPressurePlaneAngleLabelPanel);
				this.meshPanel.remove(this.activeEarthPressurePlaneAngleFieldPanel);
				this.meshPanel.remove(this.activeEarthPressureSoilSoilInterfaceInclinationFactorLabelPanel);
				this.meshPanel.remove(this.activeEarthPressureSoilSoilInterfaceInclinationFactorFieldPanel);
				this.meshPanel.remove(this.activeEarthPressureSoilWallInterfaceInclinationFactorLabelPanel);
				this.meshPanel.remove(this.activeEarthPressureSoilWallInterfaceInclinationFactorFieldPanel);
				this.meshPanel.remove(this.activeEarthPressureMaximalStepLabelPanel);
				this.meshPanel.remove(this.activeEarthPressureMaximalStepFieldPanel);
				this.meshPanel.remove(this.activeEarthPressureManualDiagramTablePanel);
				this.meshPanel.remove(this.activeEarthPressureDummyLabel1);
				this.meshPanel.remove(this.activeEarthPressureDummyLabel1c);
				this.meshPanel.remove(this.activeEarthPressureDummyLabel2);
				this.meshPanel.remove(this.activeEarthPressureDummyLabel3);
				this.meshPanel.remove(this.activeEarthPressureDummyLabel3c);
				this.meshPanel.remove(this.activeEarthPressureDummyLabel4);
				this.meshPanel.remove(this.activeEarthPressureDummyLabel4c);
				this.meshPanel.add(this.activeEarthPressureMaximalStepLabelPanel, new MeshLayout.MeshZone(0, 5, 4, 1));
				this.meshPanel.add(this.activeEarthPressureMaximalStepFieldPanel, new MeshLayout.MeshZone(4, 5, 5, 1));
				this.meshPanel.add(this.activeEarthPressureManualDiagramTablePanel, new MeshLayout.MeshZone(0, 6, 9, 5));
				this.meshPanel.add(this.activeEarthPressureDummyLabel2c, new MeshLayout.MeshZone(8, 0, 1, 1));
				this.activeEarthPressureButtonPanel.removeAll();
				this.activeEarthPressureButtonPanel.add(this.activeEarthPressureResetButton);
				this.activeEarthPressureButtonPanel.add(this.activeEarthPressureImportButton);
				this.activeEarthPressureButtonPanel.add(this.activeEarthPressureCopyButton);
				this.activeEarthPressureButtonPanel.add(this.activeEarthPressureExportButton);
			}
			// Fully manual entry on a non-cellular wall: only the table remains, covering rows 2
			// to 10 across the nine active columns.
			if (situation.getWallActiveEarthPressureDeterminationType() == EarthPressureDeterminationType.FULLY_MANUAL_ENTRY && !cellularWall && !contains(this.meshPanel, this.activeEarthPressureDummyLabel3)) {
				this.meshPanel.remove(this.activeEarthPressureStateLabelPanel);
				this.meshPanel.remove(this.activeEarthPressureCalculationButtonPanel);
				this.meshPanel.remove(this.activeEarthPressureCohesionNeutralizedCheckBoxPanel);
				this.meshPanel.remove(this.activeEarthPressureVerticalFictitiousPlanePanel);
				this.meshPanel.remove(this.activeEarthPressureInclinedFictitiousPlanePanel);
				this.meshPanel.remove(this.activeEarthPressureAutomaticFictitiousPlanePanel);
				this.meshPanel.remove(this.activeEarthPressurePlaneAngleLabelPanel);
				this.meshPanel.remove(this.activeEarthPressurePlaneAngleFieldPanel);
				this.meshPanel.remove(this.activeEarthPressureSoilSoilInterfaceInclinationFactorLabelPanel);
				this.meshPanel.remove(this.activeEarthPressureSoilSoilInterfaceInclinationFactorFieldPanel);
				this.meshPanel.remove(this.activeEarthPressureSoilWallInterfaceInclinationFactorLabelPanel);
				this.meshPanel.remove(this.activeEarthPressureSoilWallInterfaceInclinationFactorFieldPanel);
				this.meshPanel.remove(this.activeEarthPressureMaximalStepLabelPanel);
				this.meshPanel.remove(this.activeEarthPressureMaximalStepFieldPanel);
				this.meshPanel.remove(this.activeEarthPressureManualDiagramTablePanel);
				this.meshPanel.remove(this.activeEarthPressureDummyLabel1);
				this.meshPanel.remove(this.activeEarthPressureDummyLabel1c);
				this.meshPanel.remove(this.activeEarthPressureDummyLabel2);
				this.meshPanel.remove(this.activeEarthPressureDummyLabel2c);
				this.meshPanel.remove(this.activeEarthPressureDummyLabel3c);
				this.meshPanel.remove(this.activeEarthPressureDummyLabel4);
				this.meshPanel.remove(this.activeEarthPressureDummyLabel4c);
				this.meshPanel.add(this.activeEarthPressureManualDiagramTablePanel, new MeshLayout.MeshZone(0, 2, 9, 9));
				this.meshPanel.add(this.activeEarthPressureDummyLabel3, new MeshLayout.MeshZone(8, 0, 1, 1));
				// Fully manual entry swaps reset for add, delete one leg and delete all, then the
				// same import and export buttons.
				this.activeEarthPressureButtonPanel.removeAll();
				this.activeEarthPressureButtonPanel.add(this.activeEarthPressureAddButton);
				this.activeEarthPressureButtonPanel.add(this.activeEarthPressureDeleteButton);
				this.activeEarthPressureButtonPanel.add(this.activeEarthPressureDeleteAllButton);
				this.activeEarthPressureButtonPanel.add(this.activeEarthPressureImportButton);
				this.activeEarthPressureButtonPanel.add(this.activeEarthPressureCopyButton);
				this.activeEarthPressureButtonPanel.add(this.activeEarthPressureExportButton);
			}
			// Fully manual entry on a cellular wall uses the same table zone and buttons as the
			// non-cellular case; only the marker differs.
			if (situation.getWallActiveEarthPressureDeterminationType() == EarthPressureDeterminationType.FULLY_MANUAL_ENTRY && cellularWall && !contains(this.meshPanel, this.activeEarthPressureDummyLabel3c)) {
				this.meshPanel.remove(this.activeEarthPressureStateLabelPanel);
				this.meshPanel.remove(this.activeEarthPressureCalculationButtonPanel);
				this.meshPanel.remove(this.activeEarthPressureCohesionNeutralizedCheckBoxPanel);
				this.meshPanel.remove(this.activeEarthPressureVerticalFictitiousPlanePanel);
				this.meshPanel.remove(this.activeEarthPressureInclinedFictitiousPlanePanel);
				this.meshPanel.remove(this.activeEarthPressureAutomaticFictitiousPlanePanel);
				this.meshPanel.remove(this.activeEarthPressurePlaneAngleLabelPanel);
				this.meshPanel.remove(this.activeEarthPressurePlaneAngleFieldPanel);
				this.meshPanel.remove(this.activeEarthPressureSoilSoilInterfaceInclinationFactorLabelPanel);
				this.meshPanel.remove(this.activeEarthPressureSoilSoilInterfaceInclinationFactorFieldPanel);
				this.meshPanel.remove(this.activeEarthPressureSoilWallInterfaceInclinationFactorLabelPanel);
				this.meshPanel.remove(this.activeEarthPressureSoilWallInterfaceInclinationFactorFieldPanel);
				this.meshPanel.remove(this.activeEarthPressureMaximalStepLabelPanel);
				this.meshPanel.remove(this.activeEarthPressureMaximalStepFieldPanel);
				this.meshPanel.remove(this.activeEarthPressureManualDiagramTablePanel);
				this.meshPanel.remove(this.activeEarthPressureDummyLabel1);
				this.meshPanel.remove(this.activeEarthPressureDummyLabel1c);
				this.meshPanel.remove(this.activeEarthPressureDummyLabel2);
				this.meshPanel.remove(this.activeEarthPressureDummyLabel2c);
				this.meshPanel.remove(this.activeEarthPressureDummyLabel3);
				this.meshPanel.remove(this.activeEarthPressureDummyLabel4);
				this.meshPanel.remove(this.activeEarthPressureDummyLabel4c);
				this.meshPanel.add(this.activeEarthPressureManualDiagramTablePanel, new MeshLayout.MeshZone(0, 2, 9, 9));
				this.meshPanel.add(this.activeEarthPressureDummyLabel3c, new MeshLayout.MeshZone(8, 0, 1, 1));
				this.activeEarthPressureButtonPanel.removeAll();
				this.activeEarthPressureButtonPanel.add(this.activeEarthPressureAddButton);
				this.activeEarthPressureButtonPanel.add(this.activeEarthPressureDeleteButton);
				this.activeEarthPressureButtonPanel.add(this.activeEarthPressureDeleteAllButton);
				this.activeEarthPressureButtonPanel.add(this.activeEarthPressureImportButton);
				this.activeEarthPressureButtonPanel.add(this.activeEarthPressureCopyButton);
				this.activeEarthPressureButtonPanel.add(this.activeEarthPressureExportButton);
			}
			// Recovery from a calculated situation: every active widget below the determination
			// type is removed and only the marker is added, so the active half shows just its
			// header and mode selector.
			if (situation.getWallActiveEarthPressureDeterminationType() == EarthPressureDeterminationType.RECOVERY_FROM_CALCULATED_SITUATION && !cellularWall && !contains(this.meshPanel, this.activeEarthPressureDummyLabel4)) {
				this.meshPanel.remove(this.activeEarthPressureStateLabelPanel);
				this.meshPanel.remove(this.activeEarthPressureCalculationButtonPanel);
				this.meshPanel.remove(this.activeEarthPressureCohesionNeutralizedCheckBoxPanel);
				this.meshPanel.remove(this.activeEarthPressureVerticalFictitiousPlanePanel);
				this.meshPanel.remove(this.activeEarthPressureInclinedFictitiousPlanePanel);
				this.meshPanel.remove(this.activeEarthPressureAutomaticFictitiousPlanePanel);
				this.meshPanel.remove(this.activeEarthPressurePlaneAngleLabelPanel);
				this.meshPanel.remove(this.activeEarthPressurePlaneAngleFieldPanel);
				this.meshPanel.remove(this.activeEarthPressureSoilSoilInterfaceInclinationFactorLabelPanel);
				this.meshPanel.remove(this.activeEarthPressureSoilSoilInterfaceInclinationFactorFieldPanel);
				this.meshPanel.remove(this.activeEarthPressureSoilWallInterfaceInclinationFactorLabelPanel);
				this.meshPanel.remove(this.activeEarthPressureSoilWallInterfaceInclinationFactorFieldPanel);
				this.meshPanel.remove(this.activeEarthPressureMaximalStepLabelPanel);
				this.meshPanel.remove(this.activeEarthPressureMaximalStepFieldPanel);
				this.meshPanel.remove(this.activeEarthPressureManualDiagramTablePanel);
				this.meshPanel.remove(this.activeEarthPressureDummyLabel1);
				this.meshPanel.remove(this.activeEarthPressureDummyLabel1c);
				this.meshPanel.remove(this.activeEarthPressureDummyLabel2);
				this.meshPanel.remove(this.activeEarthPressureDummyLabel2c);
				this.meshPanel.remove(this.activeEarthPressureDummyLabel3);
				this.meshPanel.remove(this.activeEarthPressureDummyLabel3c);
				this.meshPanel.remove(this.activeEarthPressureDummyLabel4c);
				this.meshPanel.add(this.activeEarthPressureDummyLabel4, new MeshLayout.MeshZone(8, 0, 1, 1));
			}
			// Cellular variant of recovery; the grid content is the same and only the marker
			// differs.
			if (situation.getWallActiveEarthPressureDeterminationType() == EarthPressureDeterminationType.RECOVERY_FROM_CALCULATED_SITUATION && cellularWall && !contains(this.meshPanel, this.activeEarthPressureDummyLabel4c)) {
				this.meshPanel.remove(this.activeEarthPressureStateLabelPanel);
				this.meshPanel.remove(this.activeEarthPressureCalculationButtonPanel);
				this.meshPanel.remove(this.activeEarthPressureCohesionNeutralizedCheckBoxPanel);
				this.meshPanel.remove(this.activeEarthPressureVerticalFictitiousPlanePanel);
				this.meshPanel.remove(this.activeEarthPressureInclinedFictitiousPlanePanel);
				this.meshPanel.remove(this.activeEarthPressureAutomaticFictitiousPlanePanel);
				this.meshPanel.remove(this.activeEarthPressurePlaneAngleLabelPanel);
				this.meshPanel.remove(this.activeEarthPressurePlaneAngleFieldPanel);
				this.meshPanel.remove(this.activeEarthPressureSoilSoilInterfaceInclinationFactorLabelPanel);
				this.meshPanel.remove(this.activeEarthPressureSoilSoilInterfaceInclinationFactorFieldPanel);
				this.meshPanel.remove(this.activeEarthPressureSoilWallInterfaceInclinationFactorLabelPanel);
				this.meshPanel.remove(this.activeEarthPressureSoilWallInterfaceInclinationFactorFieldPanel);
				this.meshPanel.remove(this.activeEarthPressureMaximalStepLabelPanel);
				this.meshPanel.remove(this.activeEarthPressureMaximalStepFieldPanel);
				this.meshPanel.remove(this.activeEarthPressureManualDiagramTablePanel);
				this.meshPanel.remove(this.activeEarthPressureDummyLabel1);
				this.meshPanel.remove(this.activeEarthPressureDummyLabel1c);
				this.meshPanel.remove(this.activeEarthPressureDummyLabel2);
				this.meshPanel.remove(this.activeEarthPressureDummyLabel2c);
				this.meshPanel.remove(this.activeEarthPressureDummyLabel3);
				this.meshPanel.remove(this.activeEarthPressureDummyLabel3c);
				this.meshPanel.remove(this.activeEarthPressureDummyLabel4);
				this.meshPanel.add(this.activeEarthPressureDummyLabel4c, new MeshLayout.MeshZone(8, 0, 1, 1));
			}
			// Passive direct calculation on a non-cellular wall: state and calculate (row 2),
			// cohesion (3), soil-soil (4), soil-wall (5), maximal step (6), in columns 10 to 18.
			// As on the active side, panels that stay in use are moved by add rather than removed
			// first.
			if (situation.getWallPassiveEarthPressureDeterminationType() == EarthPressureDeterminationType.DIRECT_CALCULATION && !cellularWall && !contains(this.meshPanel, this.passiveEarthPressureDummyLabel1)) {
				this.meshPanel.remove(this.passiveEarthPressureMaximalStepLabelPanel);
				this.meshPanel.remove(this.passiveEarthPressureMaximalStepFieldPanel);
				this.meshPanel.remove(this.passiveEarthPressureManualDiagramTablePanel);
				this.meshPanel.remove(this.passiveEarthPressureDummyLabel1c);
				this.meshPanel.remove(this.passiveEarthPressureDummyLabel2);
				this.meshPanel.remove(this.passiveEarthPressureDummyLabel2c);
				this.meshPanel.remove(this.passiveEarthPressureDummyLabel3);
				this.meshPanel.remove(this.passiveEarthPressureDummyLabel3c);
				this.meshPanel.remove(this.passiveEarthPressureDummyLabel4);
				this.meshPanel.remove(this.passiveEarthPressureDummyLabel4c);
				// Columns 10 to 16 for the state label and 17 to 18 for the button, matching the 7
				// plus 2 split of the active side.
				this.meshPanel.add(this.passiveEarthPressureStateLabelPanel, new MeshLayout.MeshZone(10, 2, 7, 1));
				this.meshPanel.add(this.passiveEarthPressureCalculationButtonPanel, new MeshLayout.MeshZone(17, 2, 2, 1));
				this.meshPanel.add(this.passiveEarthPressureCohesionNeutralizedCheckBoxPanel, new MeshLayout.MeshZone(10, 3, 9, 1));
				this.meshPanel.add(this.passiveEarthPressureSoilSoilInterfaceInclinationFactorLabelPanel, new MeshLayout.MeshZone(10, 4, 4, 1));
				this.meshPanel.add(this.passiveEarthPressureSoilSoilInterfaceInclinationFactorFieldPanel, new MeshLayout.MeshZone(14, 4, 5, 1));
				this.meshPanel.add(this.passiveEarthPressureSoilWallInterfaceInclinationFactorLabelPanel, new MeshLayout.MeshZone(10, 5, 4, 1));
				this.meshPanel.add(this.passiveEarthPressureSoilWallInterfaceInclinationFactorFieldPanel, new MeshLayout.MeshZone(14, 5, 5, 1));
				this.meshPanel.add(this.passiveEarthPressureMaximalStepLabelPanel, new MeshLayout.MeshZone(10, 6, 4, 1));
				this.meshPanel.add(this.passiveEarthPressureMaximalStepFieldPanel, new MeshLayout.MeshZone(14, 6, 5, 1));
				this.meshPanel.add(this.passiveEarthPressureDummyLabel1, new MeshLayout.MeshZone(18, 0, 1, 1));
			}
			// Passive direct calculation on a cellular wall removes every passive widget below the
			// header and only adds the marker; combined with the hidden mode selector, the passive
			// half shows just its header row.
			if (situation.getWallPassiveEarthPressureDeterminationType() == EarthPressureDeterminationType.DIRECT_CALCULATION && cellularWall && !contains(this.meshPanel, this.passiveEarthPressureDummyLabel1c)) {
				this.meshPanel.remove(this.passiveEarthPressureStateLabelPanel);
				this.meshPanel.remove(this.passiveEarthPressureCalculationButtonPanel);
				this.meshPanel.remove(this.passiveEarthPressureCohesionNeutralizedCheckBoxPanel);
				this.meshPanel.remove(this.passiveEarthPressureSoilSoilInterfaceInclinationFactorLabelPanel);
				this.meshPanel.remove(this.passiveEarthPressureSoilSoilInterfaceInclinationFactorFieldPanel);
				this.meshPanel.remove(this.passiveEarthPressureSoilWallInterfaceInclinationFactorLabelPanel);
				this.meshPanel.remove(this.passiveEarthPressureSoilWallInterfaceInclinationFactorFieldPanel);
				this.meshPanel.remove(this.passiveEarthPressureMaximalStepLabelPanel);
				this.meshPanel.remove(this.passiveEarthPressureMaximalStepFieldPanel);
				this.meshPanel.remove(this.passiveEarthPressureManualDiagramTablePanel);
				this.meshPanel.remove(this.passiveEarthPressureDummyLabel1);
				this.meshPanel.remove(this.passiveEarthPressureDummyLabel2);
				this.meshPanel.remove(this.passiveEarthPressureDummyLabel2c);
				this.meshPanel.remove(this.passiveEarthPressureDummyLabel3);
				this.meshPanel.remove(this.passiveEarthPressureDummyLabel3c);
				this.meshPanel.remove(this.passiveEarthPressureDummyLabel4);
				this.meshPanel.remove(this.passiveEarthPressureDummyLabel4c);
				this.meshPanel.add(this.passiveEarthPressureDummyLabel1c, new MeshLayout.MeshZone(18, 0, 1, 1));
			}
			// Passive guided entry on a non-cellular wall: maximal step in row 2, then the table
			// from row 3.
			if (situation.getWallPassiveEarthPressureDeterminationType() == EarthPressureDeterminationType.GUIDED_MANUAL_ENTRY && !cellularWall && !contains(this.meshPanel, this.passiveEarthPressureDummyLabel2)) {
				this.meshPanel.remove(this.passiveEarthPressureStateLabelPanel);
				this.meshPanel.remove(this.passiveEarthPressureCalculationButtonPanel);
				this.meshPanel.remove(this.passiveEarthPressureCohesionNeutralizedCheckBoxPanel);
				this.meshPanel.remove(this.passiveEarthPressureSoilSoilInterfaceInclinationFactorLabelPanel);
				this.meshPanel.remove(this.passiveEarthPressureSoilSoilInterfaceInclinationFactorFieldPanel);
				this.meshPanel.remove(this.passiveEarthPressureSoilWallInterfaceInclinationFactorLabelPanel);
				this.meshPanel.remove(this.passiveEarthPressureSoilWallInterfaceInclinationFactorFieldPanel);
				this.meshPanel.remove(this.passiveEarthPressureMaximalStepLabelPanel);
				this.meshPanel.remove(this.passiveEarthPressureMaximalStepFieldPanel);
				this.meshPanel.remove(this.passiveEarthPressureManualDiagramTablePanel);
				this.meshPanel.remove(this.passiveEarthPressureDummyLabel1);
				this.meshPanel.remove(this.passiveEarthPressureDummyLabel1c);
				this.meshPanel.remove(this.passiveEarthPressureDummyLabel2c);
				this.meshPanel.remove(this.passiveEarthPressureDummyLabel3);
				this.meshPanel.remove(this.passiveEarthPressureDummyLabel3c);
				this.meshPanel.remove(this.passiveEarthPressureDummyLabel4);
				this.meshPanel.remove(this.passiveEarthPressureDummyLabel4c);
				this.meshPanel.add(this.passiveEarthPressureMaximalStepLabelPanel, new MeshLayout.MeshZone(10, 2, 4, 1));
				this.meshPanel.add(this.passiveEarthPressureMaximalStepFieldPanel, new MeshLayout.MeshZone(14, 2, 5, 1));
				// Height 8 makes the table span rows 3 to 10.
				this.meshPanel.add(this.passiveEarthPressureManualDiagramTablePanel, new MeshLayout.MeshZone(10, 3, 9, 8));
				this.meshPanel.add(this.passiveEarthPressureDummyLabel2, new MeshLayout.MeshZone(18, 0, 1, 1));
				// Same four guided-entry buttons as the active side.
				this.passiveEarthPressureButtonPanel.removeAll();
				this.passiveEarthPressureButtonPanel.add(this.passiveEarthPressureResetButton);
				this.passiveEarthPressureButtonPanel.add(this.passiveEarthPressureImportButton);
				this.passiveEarthPressureButtonPanel.add(this.passiveEarthPressureCopyButton);
				this.passiveEarthPressureButtonPanel.add(this.passiveEarthPressureExportButton);
			}
			// Passive guided entry on a cellular wall adds only the marker; the button strip is
			// still refilled so it is ready if the table is shown again.
			if (situation.getWallPassiveEarthPressureDeterminationType() == EarthPressureDeterminationType.GUIDED_MANUAL_ENTRY && cellularWall && !contains(this.meshPanel, this.passiveEarthPressureDummyLabel2c)) {
				this.meshPanel.remove(this.passiveEarthPressureStateLabelPanel);
				this.meshPanel.remove(this.passiveEarthPressureCalculationButtonPanel);
				this.meshPanel.remove(this.passiveEarthPressureCohesionNeutralizedCheckBoxPanel);
				this.meshPanel.remove(this.passiveEarthPressureSoilSoilInterfaceInclinationFactorLabelPanel);
				this.meshPanel.remove(this.passiveEarthPressureSoilSoilInterfaceInclinationFactorFieldPanel);
				this.meshPanel.remove(this.passiveEarthPressureSoilWallInterfaceInclinationFactorLabelPanel);
				this.meshPanel.remove(this.passiveEarthPressureSoilWallInterfaceInclinationFactorFieldPanel);
				this.meshPanel.remove(this.passiveEarthPressureMaximalStepLabelPanel);
				this.meshPanel.remove(this.passiveEarthPressureMaximalStepFieldPanel);
				this.meshPanel.remove(this.passiveEarthPressureManualDiagramTablePanel);
				this.meshPanel.remove(this.passiveEarthPressureDummyLabel1);
				this.meshPanel.remove(this.passiveEarthPressureDummyLabel1c);
				this.meshPanel.remove(this.passiveEarthPressureDummyLabel2);
				this.meshPanel.remove(this.passiveEarthPressureDummyLabel3);
				this.meshPanel.remove(this.passiveEarthPressureDummyLabel3c);
				this.meshPanel.remove(this.passiveEarthPressureDummyLabel4);
				this.meshPanel.remove(this.passiveEarthPressureDummyLabel4c);
				this.meshPanel.add(this.passiveEarthPressureDummyLabel2c, new MeshLayout.MeshZone(18, 0, 1, 1));
				this.passiveEarthPressureButtonPanel.removeAll();
				this.passiveEarthPressureButtonPanel.add(this.passiveEarthPressureResetButton);
				this.passiveEarthPressureButtonPanel.add(this.passiveEarthPressureImportButton);
				this.passiveEarthPressureButtonPanel.add(this.passiveEarthPressureCopyButton);
				this.passiveEarthPressureButtonPanel.add(this.passiveEarthPressureExportButton);
			}
			// Passive fully manual entry on a non-cellular wall: the table takes rows 2 to 10.
			if (situation.getWallPassiveEarthPressureDeterminationType() == EarthPressureDeterminationType.FULLY_MANUAL_ENTRY && !cellularWall && !contains(this.meshPanel, this.passiveEarthPressureDummyLabel3)) {
				this.meshPanel.remove(this.passiveEarthPressureStateLabelPanel);
				this.meshPanel.remove(this.passiveEarthPressureCalculationButtonPanel);
				this.meshPanel.remove(this.passiveEarthPressureCohesionNeutralizedCheckBoxPanel);
				this.meshPanel.remove(this.passiveEarthPressureSoilSoilInterfaceInclinationFactorLabelPanel);
				this.meshPanel.remove(this.passiveEarthPressureSoilSoilInterfaceInclinationFactorFieldPanel);
				this.meshPanel.remove(this.passiveEarthPressureSoilWallInterfaceInclinationFactorLabelPanel);
				this.meshPanel.remove(this.passiveEarthPressureSoilWallInterfaceInclinationFactorFieldPanel);
				this.meshPanel.remove(this.passiveEarthPressureMaximalStepLabelPanel);
				this.meshPanel.remove(this.passiveEarthPressureMaximalStepFieldPanel);
				this.meshPanel.remove(this.passiveEarthPressureManualDiagramTablePanel);
				this.meshPanel.remove(this.passiveEarthPressureDummyLabel1);
				this.meshPanel.remove(this.passiveEarthPressureDummyLabel1c);
				this.meshPanel.remove(this.passiveEarthPressureDummyLabel2);
				this.meshPanel.remove(this.passiveEarthPressureDummyLabel2c);
				this.meshPanel.remove(this.passiveEarthPressureDummyLabel3c);
				this.meshPanel.remove(this.passiveEarthPressureDummyLabel4);
				this.meshPanel.remove(this.passiveEarthPressureDummyLabel4c);
				this.meshPanel.add(this.passiveEarthPressureManualDiagramTablePanel, new MeshLayout.MeshZone(10, 2, 9, 9));
				this.meshPanel.add(this.passiveEarthPressureDummyLabel3, new MeshLayout.MeshZone(18, 0, 1, 1));
				// Same six fully-manual buttons as the active side.
				this.passiveEarthPressureButtonPanel.removeAll();
				this.passiveEarthPressureButtonPanel.add(this.passiveEarthPressureAddButton);
				this.passiveEarthPressureButtonPanel.add(this.passiveEarthPressureDeleteButton);
				this.passiveEarthPressureButtonPanel.add(this.passiveEarthPressureDeleteAllButton);
				this.passiveEarthPressureButtonPanel.add(this.passiveEarthPressureImportButton);
				this.passiveEarthPressureButtonPanel.add(this.passiveEarthPressureCopyButton);
				this.passiveEarthPressureButtonPanel.add(this.passiveEarthPressureExportButton);
			}
			// Passive fully manual entry on a cellular wall: marker only, with the button strip
			// refilled.
			if (situation.getWallPassiveEarthPressureDeterminationType() == EarthPressureDeterminationType.FULLY_MANUAL_ENTRY && cellularWall && !contains(this.meshPanel, this.passiveEarthPressureDummyLabel3c)) {
				this.meshPanel.remove(this.passiveEarthPressureStateLabelPanel);
				this.meshPanel.remove(this.passiveEarthPressureCalculationButtonPanel);
				this.meshPanel.remove(this.passiveEarthPressureCohesionNeutralizedCheckBoxPanel);
				this.meshPanel.remove(this.passiveEarthPressureSoilSoilInterfaceInclinationFactorLabelPanel);
				this.meshPanel.remove(this.passiveEarthPressureSoilSoilInterfaceInclinationFactorFieldPanel);
				this.meshPanel.remove(this.passiveEarthPressureSoilWallInterfaceInclinationFactorLabelPanel);
				this.meshPanel.remove(this.passiveEarthPressureSoilWallInterfaceInclinationFactorFieldPanel);
				this.meshPanel.remove(this.passiveEarthPressureMaximalStepLabelPanel);
				this.meshPanel.remove(this.passiveEarthPressureMaximalStepFieldPanel);
				this.meshPanel.remove(this.passiveEarthPressureManualDiagramTablePanel);
				this.meshPanel.remove(this.passiveEarthPressureDummyLabel1);
				this.meshPanel.remove(this.passiveEarthPressureDummyLabel1c);
				this.meshPanel.remove(this.passiveEarthPressureDummyLabel2);
				this.meshPanel.remove(this.passiveEarthPressureDummyLabel2c);
				this.meshPanel.remove(this.passiveEarthPressureDummyLabel3);
				this.meshPanel.remove(this.passiveEarthPressureDummyLabel4);
				this.meshPanel.remove(this.passiveEarthPressureDummyLabel4c);
				this.meshPanel.add(this.passiveEarthPressureDummyLabel3c, new MeshLayout.MeshZone(18, 0, 1, 1));
				this.passiveEarthPressureButtonPanel.removeAll();
				this.passiveEarthPressureButtonPanel.add(this.passiveEarthPressureAddButton);
				this.passiveEarthPressureButtonPanel.add(this.passiveEarthPressureDeleteButton);
				this.passiveEarthPressureButtonPanel.add(this.passiveEarthPressureDeleteAllButton);
				this.passiveEarthPressureButtonPanel.add(this.passiveEarthPressureImportButton);
				this.passiveEarthPressureButtonPanel.add(this.passiveEarthPressureCopyButton);
				this.passiveEarthPressureButtonPanel.add(this.passiveEarthPressureExportButton);
			}
			// Passive recovery from a calculated situation: every passive widget below the header
			// row is removed, leaving only the marker.
			if (situation.getWallPassiveEarthPressureDeterminationType() == EarthPressureDeterminationType.RECOVERY_FROM_CALCULATED_SITUATION && !cellularWall && !contains(this.meshPanel, this.passiveEarthPressureDummyLabel4)) {
				this.meshPanel.remove(this.passiveEarthPressureStateLabelPanel);
				this.meshPanel.remove(this.passiveEarthPressureCalculationButtonPanel);
				this.meshPanel.remove(this.passiveEarthPressureCohesionNeutralizedCheckBoxPanel);
				this.meshPanel.remove(this.passiveEarthPressureSoilSoilInterfaceInclinationFactorLabelPanel);
				this.meshPanel.remove(this.passiveEarthPressureSoilSoilInterfaceInclinationFactorFieldPanel);
				this.meshPanel.remove(this.passiveEarthPressureSoilWallInterfaceInclinationFactorLabelPanel);
				this.meshPanel.remove(this.passiveEarthPressureSoilWallInterfaceInclinationFactorFieldPanel);
				this.meshPanel.remove(this.passiveEarthPressureMaximalStepLabelPanel);
				this.meshPanel.remove(this.passiveEarthPressureMaximalStepFieldPanel);
				this.meshPanel.remove(this.passiveEarthPressureManualDiagramTablePanel);
				this.meshPanel.remove(this.passiveEarthPressureDummyLabel1);
				this.meshPanel.remove(this.passiveEarthPressureDummyLabel1c);
				this.meshPanel.remove(this.passiveEarthPressureDummyLabel2);
				this.meshPanel.remove(this.passiveEarthPressureDummyLabel2c);
				this.meshPanel.remove(this.passiveEarthPressureDummyLabel3);
				this.meshPanel.remove(this.passiveEarthPressureDummyLabel3c);
				this.meshPanel.remove(this.passiveEarthPressureDummyLabel4c);
				this.meshPanel.add(this.passiveEarthPressureDummyLabel4, new MeshLayout.MeshZone(18, 0, 1, 1));
			}
			// Cellular variant of passive recovery, marker only.
			if (situation.getWallPassiveEarthPressureDeterminationType() == EarthPressureDeterminationType.RECOVERY_FROM_CALCULATED_SITUATION && cellularWall && !contains(this.meshPanel, this.passiveEarthPressureDummyLabel4c)) {
				this.meshPanel.remove(this.passiveEarthPressureStateLabelPanel);
				this.meshPanel.remove(this.passiveEarthPressureCalculationButtonPanel);
				this.meshPanel.remove(this.passiveEarthPressureCohesionNeutralizedCheckBoxPanel);
				this.meshPanel.remove(this.passiveEarthPressureSoilSoilInterfaceInclinationFactorLabelPanel);
				this.meshPanel.remove(this.passiveEarthPressureSoilSoilInterfaceInclinationFactorFieldPanel);
				this.meshPanel.remove(this.passiveEarthPressureSoilWallInterfaceInclinationFactorLabelPanel);
				this.meshPanel.remove(this.passiveEarthPressureSoilWallInterfaceInclinationFactorFieldPanel);
				this.meshPanel.remove(this.passiveEarthPressureMaximalStepLabelPanel);
				this.meshPanel.remove(this.passiveEarthPressureMaximalStepFieldPanel);
				this.meshPanel.remove(this.passiveEarthPressureManualDiagramTablePanel);
				this.meshPanel.remove(this.passiveEarthPressureDummyLabel1);
				this.meshPanel.remove(this.passiveEarthPressureDummyLabel1c);
				this.meshPanel.remove(this.passiveEarthPressureDummyLabel2);
				this.meshPanel.remove(this.passiveEarthPressureDummyLabel2c);
				this.meshPanel.remove(this.passiveEarthPressureDummyLabel3);
				this.meshPanel.remove(this.passiveEarthPressureDummyLabel3c);
				this.meshPanel.remove(this.passiveEarthPressureDummyLabel4);
				this.meshPanel.add(this.passiveEarthPressureDummyLabel4c, new MeshLayout.MeshZone(18, 0, 1, 1));
			}
			// After the layout swap the tables, strips and grid are revalidated so removed and
			// added components are laid out and painted in one pass.
			this.updateTables();
			this.activeEarthPressureButtonPanel.revalidate();
			this.passiveEarthPressureButtonPanel.revalidate();
			this.meshPanel.revalidate();
			this.meshPanelScrollPane.revalidate();
			this.meshPanelScrollPane.repaint();
		}
	}

	/**
	 * Only revalidates and repaints the two tables, the two action lists and their scroll panes;
	 * the data comes from the models, which read the Situation and the selected action on demand,
	 * so nothing is copied here.
	 */
	private void updateTables() {
        this.activeEarthPressureManualDiagramTable.revalidate();
        this.activeEarthPressureManualDiagramTable.repaint();
        this.activeEarthPressureActionList.revalidate();
        this.activeEarthPressureActionList.repaint();
        this.activeEarthPressureActionListScrollPane.revalidate();
        this.activeEarthPressureActionListScrollPane.repaint();
		this.activeEarthPressureManualDiagramTableScrollPane.revalidate();
		this.activeEarthPressureManualDiagramTableScrollPane.repaint();
        this.passiveEarthPressureManualDiagramTable.revalidate();
        this.passiveEarthPressureManualDiagramTable.repaint();
        this.passiveEarthPressureActionList.revalidate();
        this.passiveEarthPressureActionList.repaint();
        this.passiveEarthPressureActionListScrollPane.revalidate();
        this.passiveEarthPressureActionListScrollPane.repaint();
		this.passiveEarthPressureManualDiagramTableScrollPane.revalidate();
		this.passiveEarthPressureManualDiagramTableScrollPane.repaint();
	}

	/**
	 * Counts the active diagrams that should exist and those already calculated, using the same
	 * action filters as the active calculation button, then shows "n of m" and enables the button
	 * only while something is missing.
	 */
	private void updateActiveEarthPressureCalculationBlock(Situation situation) {
		// AtomicInteger serves as a mutable counter that the forEach lambda can change, since
		// lambdas may only capture effectively final locals.
		final AtomicInteger totalCounter = new AtomicInteger();
		final AtomicInteger calculatedCounter = new AtomicInteger();
		// The global diagram always counts as one expected diagram and counts as calculated when
		// it has at least one leg.
		totalCounter.incrementAndGet();
		if (situation.getWallActiveEarthPressureDiagramForAction(null).getLegCount() != 0) calculatedCounter.incrementAndGet();
		// Same enabled-load, enabled-action and upstream filters as the calculation button, so the
		// counts agree with what the button would queue.
		situation.getWallActions().stream().filter(action -> {
			final CompiledLoad load = situation.getStage().getProject().getCompiledLoads().stream().filter(aLoad -> aLoad.getSignature().equals(action.getLoad())).filter(aLoad -> aLoad.getGroup() == null).findAny().orElse(null);
			if (load != null) return situation.getStage().isLoadEnabled(load.getSignature());
			final ReadOnlyLoadGroup group = situation.getStage().getProject().getCompiledLoads().stream().filter(aLoad -> aLoad.getGroup() != null).map(CompiledLoad::getGroup).filter(aGroup -> aGroup.getSignature().equals(action.getLoad())).findAny().orElse(null);
			if (group != null) return situation.getStage().isLoadEnabled(group.getSignature());
			return false;
		}).filter(ReadOnlyWallAction::isEnabled).filter(action -> new WallRelativeLocationCalculator(action).compute().isUpstream()).forEach(action -> {
			totalCounter.incrementAndGet();
			if (situation.getWallActiveEarthPressureDiagramForAction(action).getLegCount() != 0) calculatedCounter.incrementAndGet();
		});
		// The resource text has its two placeholders replaced by the counts; for instance a
		// calculated global diagram and one of two upstream actions calculated gives 2 over 3.
		this.activeEarthPressureStateLabel.setText(Resource.getLabel2("n_sur_m_diagrammes_calcules").withString("%n").replacedBy("" + calculatedCounter.get()).withString("%m").replacedBy("" + totalCounter.get()).compiled());
		// With 2 over 3 the button is enabled; once every diagram has legs, for instance 3 over 3,
		// it is disabled.
		this.activeEarthPressureCalculationButton.setEnabled(calculatedCounter.get() < totalCounter.get());
	}

	/**
	 * Passive counterpart: counts the global diagram plus each downstream action that passes the
	 * enabled-load and enabled-action filters.
	 */
	private void updatePassiveEarthPressureCalculationBlock(Situation situation) {
		final AtomicInteger totalCounter = new AtomicInteger();
		final AtomicInteger calculatedCounter = new AtomicInteger();
		totalCounter.incrementAndGet();
		// The global passive diagram counts as calculated once it has at least one leg.
		if (situation.getWallPassiveEarthPressureDiagramForAction(null).getLegCount() != 0) calculatedCounter.incrementAndGet();
		situation.getWallActions().stream().filter(action -> {
			final CompiledLoad load = situation.getStage().getProject().getCompiledLoads().stream().filter(aLoad -> aLoad.getSignature().equals(action.getLoad())).filter(aLoad -> aLoad.getGroup() == null).findAny().orElse(null);
			if (load != null) return situation.getStage().isLoadEnabled(load.getSignature());
			final ReadOnlyLoadGroup group = situation.getStage().getProject().getCompiledLoads().stream().filter(aLoad -> aLoad.getGroup() != null).map(CompiledLoad::getGroup).filter(aGroup -> aGroup.getSignature().equals(action.getLoad())).findAny().orElse(null);
			if (group != null) return situation.getStage().isLoadEnabled(group.getSignature());
			return false;
		}).filter(ReadOnlyWallAction::isEnabled).filter(action -> new WallRelativeLocationCalculator(action).compute().isDownstream()).forEach(action -> {
			totalCounter.incrementAndGet();
			if (situation.getWallPassiveEarthPressureDiagramForAction(action).getLegCount() != 0) calculatedCounter.incrementAndGet();
		});
		this.passiveEarthPressureStateLabel.setText(Resource.getLabel2("n_sur_m_diagrammes_calcules").withString("%n").replacedBy("" + calculatedCounter.get()).withString("%m").replacedBy("" + totalCounter.get()).compiled());
		// The state label is greyed out when the passive side is disabled, while still showing the
		// counts.
		this.passiveEarthPressureStateLabel.setEnabled(situation.isWallPassiveEarthPressureEnabled());
		// The button needs both the passive side enabled and at least one missing diagram; with
		// the passive side disabled it stays off even at 0 over 1.
		this.passiveEarthPressureCalculationButton.setEnabled(situation.isWallPassiveEarthPressureEnabled() && calculatedCounter.get() < totalCounter.get());
	}

	/**
	 * Checks only the direct children of the panel, which suffices because the marker labels are
	 * added straight to meshPanel.
	 */
	private static boolean contains(JPanel panel, Component component) {
		return Tools.contains(panel.getComponents(), component);
	}

	/**
	 * Sets each column's width from its header renderer through sizeWidthToFit; since only headers
	 * are used, calling it before any rows exist gives the same result.
	 */
	private void initColumnWidth(XTable table) {
		TableColumn column = null;
		for (int i = 0; i < table.getColumnCount(); i++) {
			column = table.getColumnModel().getColumn(i);
			column.sizeWidthToFit();
		}
	}
}
