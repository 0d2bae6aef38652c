/*
 * Builds one wizard tab as two stacked halves: an upper half that lists the soil layers crossed by
 * the wizard's nails and shows an input panel for the selected layer, and a lower half for
 * choosing the stage's safety factor set and showing its gamma pl value. Layers are gathered from
 * each nail's shear profile interactions, then kept in the project's own layer order. A card
 * layout holds one field panel per layer plus one for no selection, and the list's selection
 * listener switches cards by key. Choosing a set in the combo box writes it to the stage,
 * refreshes the gamma label and resets the wizard's nail tab.
 */
package evrilio.talren.gui.wizard;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartCardLayout;
import evrilio.common.SmartList;
import evrilio.talren.business.NailShearProfile;
import evrilio.talren.business.NailSoilInteraction;
import evrilio.talren.business.SafetyFactorSet;
import evrilio.talren.business.SingleReinforcement;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.gui.undo.component.UndoableComboBox;

/**
 * Covers the raw SmartList constructions used for the collected layers and the safety factor sets.
 */
@SuppressWarnings("unchecked")
public class SoilLayerTab extends JPanel
{

	private final NailShearProfileWizard nailShearProfileWizard;

	/**
	 * Layers met by at least one nail, each listed once, in project order; their positions feed
	 * the card keys.
	 */
	private final Sequence<SoilLayer> soilLayers;

	private final JList<SoilLayer> soilLayerList;
	private final JScrollPane soilLayerListScrollPane;

	private final JPanel inputPanel;

	private final SmartCardLayout inputPanelCardLayout;

	private final Sequence<SoilLayerFieldPanel> soilLayerFieldPanels;
	/**
	 * Card name for each layer; the null key maps to NULL_SELECTION_KEY so an empty list selection
	 * still resolves to a card.
	 */
	private final Map<SoilLayer, String> soilLayerFieldPanelKeys;

	private final JLabel safetyFactorLabel;

	/**
	 * Card name of the field panel built with a null layer.
	 */
	private final static String NULL_SELECTION_KEY = "NULL_SELECTION_KEY";

	public SoilLayerTab(final NailShearProfileWizard nailShearProfileWizard)
	{

		// //////////////////////////////////////////////////////////////////
		// //////////////////*****TOP LEVEL*****////////////////////
		// //////////////////////////////////////////////////////////////////
		super(new GridLayout(2, 1));

		this.nailShearProfileWizard = nailShearProfileWizard;

		// //////////////////////////////////////////////////////////////////
		// //////////////////*****INPUT PANEL*****////////////////////
		// //////////////////////////////////////////////////////////////////
		JPanel northPanel = new JPanel(new FlowLayout());
		northPanel.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("definition_sols")));
		JPanel northSubpanel = new JPanel(new BorderLayout());
		northPanel.add(northSubpanel);
		this.add(northPanel);

		// SOIL LAYER LIST :

		// we take all the soil layers present in the nails, choosing only one if
		// there are duplicates

		List2<SoilLayer> rawSoilLayers = new SmartList();

		// For each nail, look up the stage's shear profile by the nail's signature and add the
		// soil layer of each interaction unless contains2 already finds it, so a layer crossed by
		// several nails is added once.
		nailShearProfileWizard.getNails().stream().map(SingleReinforcement::getSignature)
				.map(nailShearProfileWizard.getStage()::getNailShearProfileForReinforcement)
				.map(NailShearProfile::getNailSoilInteractions).forEach(
						nailSoilInteractions -> nailSoilInteractions.stream().map(NailSoilInteraction::getSoilLayer)
								.filter(soilLayer -> !rawSoilLayers.contains2(soilLayer)).forEach(rawSoilLayers::add));

		// we conserve the initial ordering otherwise

		SoilLayer soilLayerArray[] = nailShearProfileWizard.getStage().getProject().getSoilLayers().stream()
				.filter(soilLayer -> rawSoilLayers.contains2(soilLayer)).toArray(SoilLayer[]::new);

		// Built from the project's layers filtered by the gathered set, e.g. project layers A, B,
		// C with nails touching C then A gives [A, C], not the discovery order [C, A].
		soilLayers = new SmartList<>(soilLayerArray);

		soilLayerList = new JList<>(soilLayerArray);
		// The default renderer is kept before being replaced, so the custom one reuses its
		// selection colours and only rewrites the text.
		final ListCellRenderer<? super SoilLayer> cellRenderer = soilLayerList.getCellRenderer();
		soilLayerList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Selecting the first row makes the first layer's card the one shown at start; on an empty
		// list nothing is selected, the selected value is null and the null card is shown.
		soilLayerList.setSelectedIndex(0);
		soilLayerList.setCellRenderer(new ListCellRenderer<SoilLayer>()
		{

			@Override
			public Component getListCellRendererComponent(JList<? extends SoilLayer> list, SoilLayer value, int index,
					boolean isSelected, boolean cellHasFocus)
			{
				JLabel label = (JLabel) cellRenderer.getListCellRendererComponent(list, value, index, isSelected,
						cellHasFocus);
				// The value is never null here because the list model holds only the array's
				// layers.
				label.setText(Resource.getLabel("couche") + " " + value.getName());
				return label;
			}

		});

		soilLayerListScrollPane = new JScrollPane(soilLayerList);
		// Both scroll bars are given a thin 15 pixel size.
		soilLayerListScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
		soilLayerListScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
		soilLayerListScrollPane.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(2, 10, 2, 10),
				BorderFactory.createTitledBorder(Resource.getLabel("couches_concernees_assistant"))));
		soilLayerListScrollPane.setPreferredSize(new Dimension(300, 250));

		northSubpanel.add(soilLayerListScrollPane, BorderLayout.WEST);

		// SOIL LAYER PROPERTIES :

		inputPanel = new JPanel(null);
		northSubpanel.add(inputPanel, BorderLayout.CENTER);

		inputPanelCardLayout = new SmartCardLayout();
		inputPanel.setLayout(inputPanelCardLayout);

		// One panel per layer in list order, then a last panel with a null layer that stands for
		// no selection.
		soilLayerFieldPanels = new SmartList<>(
				soilLayers.stream().map(soilLayer -> new SoilLayerFieldPanel(soilLayer, SoilLayerTab.this))
						.toArray(SoilLayerFieldPanel[]::new))
								.add2(new SoilLayerFieldPanel(null, SoilLayerTab.this));
		soilLayerFieldPanelKeys = new HashMap<>(soilLayers.size() + 1);
		soilLayers.forEach(aSoilLayer ->
		{
			// Key is the position from indexOf2 followed by the name, e.g. position 1 and name
			// "Sand" give "1Sand", so two layers with the same name still get separate cards when
			// their positions differ.
			soilLayerFieldPanelKeys.put(aSoilLayer, soilLayers.indexOf2(aSoilLayer) + aSoilLayer.getName());
		});
		soilLayerFieldPanelKeys.put(null, NULL_SELECTION_KEY);
		soilLayerFieldPanels.stream().forEach(soilLayerFieldPanel ->
		{
			// Each panel is registered under the key of its own layer, so show() with the selected
			// layer's key finds it.
			inputPanel.add(soilLayerFieldPanel, soilLayerFieldPanelKeys.get(soilLayerFieldPanel.getSoilLayer()));
		});

		// Shows the card for the initial selection, since the listener below is attached only
		// afterwards and will not fire for it.
		inputPanelCardLayout.show(inputPanel, soilLayerFieldPanelKeys.get(soilLayerList.getSelectedValue()));

		soilLayerList.getSelectionModel().addListSelectionListener(event ->
		{
			// Clearing the selection yields null, which resolves to the no-selection card.
			inputPanelCardLayout.show(inputPanel, soilLayerFieldPanelKeys.get(soilLayerList.getSelectedValue()));
			repaint();
		});

		// //////////////////////////////////////////////////////////////////
		// /////////////////*****SAFETY PANEL*****/////////////////
		// //////////////////////////////////////////////////////////////////

		JPanel southPanel = new JPanel(new FlowLayout());
		southPanel.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("securite")));
		JPanel southSubpanel = new JPanel(new BorderLayout());
		southPanel.add(southSubpanel);
		this.add(southPanel);

		// The null inserted at index 0 is the placeholder entry that the renderer below shows as
		// the choose prompt.
		List2<SafetyFactorSet> safetyFactorSets = new SmartList(
				nailShearProfileWizard.getStage().getProject().getSafetyFactorSets());
		safetyFactorSets.add(0, null);

		UndoableComboBox<SafetyFactorSet> safetyFactorSetComboBox = new UndoableComboBox<>(
				new UndoableComboBox.ObjectSource<SafetyFactorSet>()
				{
					@Override
					public SafetyFactorSet getValue()
					{
						// The combo box reads its current value from the stage rather than keeping
						// its own copy.
						return nailShearProfileWizard.getStage().getSelectedSafetyFactorSet();
					}

					@Override
					public void setValue(SafetyFactorSet value)
					{
						// The stage is updated first so that updateSafetyFactor reads the new set
						// before the nail tab is reset.
						nailShearProfileWizard.getStage().setSelectedSafetyFactorSet(value);
						updateSafetyFactor();
						nailShearProfileWizard.getNailTab().resetTab();
					}

				}, safetyFactorSets, SafetyFactorSet.class,
				Resource.getLabel("modification_jeu_coefficient_selectionne"));
		safetyFactorSetComboBox.setPreferredSize(new Dimension(400, 26));
		safetyFactorSetComboBox.setRenderer(new ListCellRenderer<SafetyFactorSet>()
		{
			private final DefaultListCellRenderer baseRenderer = new DefaultListCellRenderer();

			@Override
			public Component getListCellRendererComponent(JList<? extends SafetyFactorSet> list, SafetyFactorSet value,
					int index, boolean isSelected, boolean cellHasFocus)
			{
				JLabel label = (JLabel) baseRenderer.getListCellRendererComponent(list, value, index, isSelected,
						cellHasFocus);
				// Null is the placeholder entry added at index 0.
				if (value == null)
				{
					label.setText(Resource.getLabel("veuillez_choisir"));
				}
				else
				{
					label.setText(value.getName());
				}
				return label;
			}

		});

		JPanel safetyFactorSetPanel = new JPanel(new BorderLayout());
		southSubpanel.add(safetyFactorSetPanel, BorderLayout.NORTH);
		safetyFactorSetPanel.add(safetyFactorSetComboBox, BorderLayout.CENTER);
		JLabel safetyFactorSetLabel = new JLabel(Resource.getLabel("jeu_coefficients_phase"));
		safetyFactorSetLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 30));
		safetyFactorSetPanel.add(safetyFactorSetLabel, BorderLayout.WEST);

		// The label is final, so its first text is set here with the same rule as
		// updateSafetyFactor; later changes only replace its text.
		SafetyFactorSet selectedSafetyFactorSet = nailShearProfileWizard.getStage().getSelectedSafetyFactorSet();
		if (selectedSafetyFactorSet == null)
		{
			safetyFactorLabel = new JLabel(Resource.getLabel("gamma_pl_egal", "%v", "-"));
		}
		else
		{
			// The gamma pl value is formatted with DECIMAL_FORMATTER_000 and substituted for %v in
			// the gamma_pl_egal label.
			safetyFactorLabel = new JLabel(Resource.getLabel("gamma_pl_egal", "%v",
					GUIFactory.DECIMAL_FORMATTER_000.format(selectedSafetyFactorSet.getGammaPl())));
		}
		safetyFactorLabel.setBorder(BorderFactory.createEmptyBorder(20, 0, 0, 0));
		safetyFactorLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		southSubpanel.add(safetyFactorLabel, BorderLayout.CENTER);

	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// //////////////////////////*****UPDATE METHODS*****////////////////////////////
	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	private void updateSafetyFactor()
	{
		// Called from the combo box's setValue after the stage holds the new set; a null set shows
		// "-" in place of a value.
		SafetyFactorSet selectedSafetyFactorSet = nailShearProfileWizard.getStage().getSelectedSafetyFactorSet();
		if (selectedSafetyFactorSet == null)
		{
			safetyFactorLabel.setText(Resource.getLabel("gamma_pl_egal", "%v", "-"));
		}
		else
		{
			safetyFactorLabel.setText(Resource.getLabel("gamma_pl_egal", "%v",
					GUIFactory.DECIMAL_FORMATTER_000
							.format(nailShearProfileWizard.getStage().getSelectedSafetyFactorSet().getGammaPl())));
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// ///////////////////////////////*****GETTER METHODS*****///////////////////////////////
	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	public NailShearProfileWizard getNailShearProfileWizard()
	{
		// Exposes the owning wizard; every field panel is built with this tab as its owner.
		return nailShearProfileWizard;
	}

}
