package evrilio.talren.gui.wizard;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.RenderingHints;
import java.awt.event.ItemEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import javafx.geometry.Point2D;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartCardLayout;
import evrilio.common.SmartList;
import evrilio.common.task.EndMode;
import evrilio.talren.business.CalculationMode;
import evrilio.talren.business.CompiledNail;
import evrilio.talren.business.NailShearProfile;
import evrilio.talren.business.ShearValue;
import evrilio.talren.business.UnitSystem;
import evrilio.talren.gui.graph.ChartComponent;
import evrilio.talren.gui.graph.Curve;
import evrilio.talren.gui.graph.CurveFragment;
import evrilio.talren.gui.graph.MouseInfo;
import evrilio.talren.gui.graph.TooltipFeeder;
import evrilio.talren.gui.task.KernelTask;
import evrilio.talren.gui.task.TaskDialog;

/**
 * Panneau inclus dans {@link NailShearProfileWizard} qui permet de consulter les donnees du clou, ainsi que le diagramme de cisaillement le long du clou.
 */
public class NailTab extends JPanel {

	private final NailShearProfileWizard nailShearProfileWizard;

	// Panneau des donnees a gauche de l'onglet (incluant le ComboBox permettant de selectionner le clou)
	private final JPanel inputPanel;

	// Permet de choisir le clou dont les informations seront affichees
	private final GUIFactory.PJComboBox<CompiledNail> nailComboBox;

	// Donnee du clou courant.
	private final JPanel nailPanelPanel;
	private final SmartCardLayout nailPanelPanelCardLayout;

	// Champs de donnees de chaque clou.
	private final Sequence<NailFieldPanel> nailFieldPanels;

	// Cles des panneaux de champs de chaque clou dans le CardLayout
	private final Map<CompiledNail, String> nailFieldPanelKeys;

	// Panneau des resultats de l'onglet (a droite)
	private final JPanel chartPanel;

	// Premier diagramme, les cisaillements
	private final ChartComponent shearChartComponent;

	// Valeurs du Min et du Max sur l'axe X pour le 1er diagramme
	private final JLabel  shearMinMaxLabel;

	// Second diagramme, le moment M
	private final ChartComponent mChartComponent;

	// Valeurs du Min et du Max sur l'axe X pour le 2e diagramme
	private final JLabel mMinMaxLabel;

	// Troisieme diagramme, la tension T
	private final ChartComponent tChartComponent;

	// Valeurs du Min et du Max sur l'axe X pour le 3e diagramme
	private final JLabel tMinMaxLabel;

	// Quatrieme diagramme, la pression du sol Psol
	private final ChartComponent pSoilChartComponent;

	// Valeurs du Min et du Max sur l'axe X pour le 4e diagramme
	private final JLabel pSoilMinMaxLabel;

	// Panneau inferieur (et ses boutons Calculer)
	private final JPanel buttonPanel;
	private final JButton calculateButton;
	private final JButton calculateAllButton;

	/**
	 * Cree l'onglet du diagramme de cisaillement.
	 *
	 * @param nailShearProfileWizard Le wizard qui contient cet onglet.
	 */
	public NailTab(final NailShearProfileWizard nailShearProfileWizard) {
		super(new BorderLayout());
		this.nailShearProfileWizard = nailShearProfileWizard;

		//
		// Panneau des donnees a gauche de l'onglet (incluant le ComboBox permettant de selectionner le clou)
		//

		inputPanel = new JPanel(new BorderLayout());
		add(inputPanel, BorderLayout.WEST);

		// Combo items keep the order of getNails().
		nailComboBox = GUIFactory.createComboBox(nailShearProfileWizard.getNails().stream().toArray(CompiledNail[]::new));
		nailComboBox.setRenderer(new ListCellRenderer<CompiledNail>() {

			private final DefaultListCellRenderer baseRenderer = new DefaultListCellRenderer();

			@Override
			public Component getListCellRendererComponent(final JList<? extends CompiledNail> list, final CompiledNail value, final int index, final boolean isSelected, final boolean cellHasFocus) {
				final JLabel label = (JLabel)baseRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				// Shows the nail name followed by its shear calculation mode in parentheses.
				label.setText(value.getName() + " (" + value.getShearCalculationMode().toString() + ')');
				return label;
			}
		});
		// This runs before the item listener is added, so no update fires during construction.
		// Index 0 here and getFirst below both need at least one nail.
		nailComboBox.setSelectedIndex(0);
		nailComboBox.setPreferredSize(new Dimension(360, 24));

		final JPanel nailComboBoxPanel = new JPanel(new BorderLayout());
		nailComboBoxPanel.add(nailComboBox, BorderLayout.EAST);
		nailComboBoxPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 15, 5));
		inputPanel.add(nailComboBoxPanel, BorderLayout.NORTH);

		nailPanelPanel = new JPanel(null);
		nailPanelPanelCardLayout = new SmartCardLayout();
		nailPanelPanel.setLayout(nailPanelPanelCardLayout);
		// Placing the card panel at NORTH keeps it at its preferred height instead of stretching
		// it. With the horizontal scroll bar disabled, only vertical scrolling is possible.
		final JPanel tempPanel = new JPanel(new BorderLayout());
		tempPanel.add(nailPanelPanel, BorderLayout.NORTH);
		final JScrollPane tempPanelScrollPane = new JScrollPane(tempPanel);
		tempPanelScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		inputPanel.add(tempPanelScrollPane, BorderLayout.CENTER);

		nailFieldPanels = new SmartList<>(nailShearProfileWizard.getNails().stream()
			.map(nail -> new NailFieldPanel(nail, NailTab.this))
			.toArray(NailFieldPanel[]::new));

		// Map qui stocke les cles pour chaque clou qui identifie son panneau de champs dans le CardLayout.
		nailFieldPanelKeys = new HashMap<>(nailShearProfileWizard.getNails().size());
		// The key puts the result of indexOf2 before the name, so two nails with the same name
		// still get separate cards. For example, 2 and C1 give the key 2C1.
		nailShearProfileWizard.getNails().stream().forEach(nail -> nailFieldPanelKeys.put(nail, nailShearProfileWizard.getNails().indexOf2(nail) + nail.getName()));

		// Ajoute un panneau d'editeur de champs pour chaque clou (un seul panneau est affiche a la fois, le choix du panneau affiche par le Card Layout se fait par le cle du panneau).
		nailFieldPanels.stream().forEach(nailFieldPanel -> nailPanelPanel.add(nailFieldPanel, nailFieldPanelKeys.get(nailFieldPanel.getNail())));

		// Affiche le premier clou.
		nailPanelPanelCardLayout.show(nailPanelPanel, (nailFieldPanelKeys.get(nailShearProfileWizard.getNails().getFirst())));

		// Lorsque le selection du combo change: modifie le Card Layout pour montrer le bon panneau et actualise les diagrammes.
		nailComboBox.addItemListener(event -> {
			// Changing the selection fires DESELECTED for the old item and SELECTED for the new
			// one. Only the SELECTED event refreshes, so the charts are rebuilt once per change.
			if (event.getStateChange() == ItemEvent.DESELECTED) {
				return;
			}
			// The combo was filled from getNails() in the same order, so its selected index is
			// also an index into that list.
			nailPanelPanelCardLayout.show(nailPanelPanel, nailFieldPanelKeys.get(nailShearProfileWizard.getNails().get(nailComboBox.getSelectedIndex())));
			updateCharts();
		});

		//
		// Panneau des resultats de l'onglet (a droite)
		//

		chartPanel = new JPanel(new GridLayout(1, 4));
		chartPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 10, 20));
		add(chartPanel, BorderLayout.CENTER);

		// 1er diagramme: Cisaillement (selon le clou selectionne dans le combo)
		shearChartComponent = new ChartComponent(new ShearChart(nailShearProfileWizard.getStage().getNailShearProfileForReinforcement(nailShearProfileWizard.getNails().getFirst().getSignature())));
		// This adapter is registered as both mouse and motion listener, so a press or a drag
		// selects a point. Plain moves and releases do nothing.
		final MouseAdapter mouseAdapter = new MouseAdapter() {
			@Override
			public void mousePressed(final MouseEvent e) {
				actionPerformed(e);
			}

			@Override
			public void mouseDragged(final MouseEvent e) {
				actionPerformed(e);
			}

			private void actionPerformed(final MouseEvent e) {
				// Mouse info, chart info and the chart swaps are all handled while holding the
				// component's lock object. The repaint is requested only after the lock is
				// released.
				synchronized (shearChartComponent.getLockObject()) {
					final MouseInfo mouseInfo = shearChartComponent.getMouseInfo();
					if (mouseInfo != null) {
						final TooltipFeeder tooltipFeeder = shearChartComponent.getChartInfo().getChart().getTooltipFeeder();
						// With no curves or no tooltip feeder there is nothing to pick, so the
						// selection and the three sub charts are cleared.
						if (!mouseInfo.getChartInfo().getChart().getCurves().isEmpty() && tooltipFeeder != null) {
							// find nearest point
							final Point2D nearestPoint = tooltipFeeder.findNearestPoint(mouseInfo.getChartInfo().getChart(), new Point2D(mouseInfo.getX(), mouseInfo.getY()), (x, y) -> {
								// Maps a data point to pixels so that findNearestPoint measures
								// distances on screen. X runs from the left of the curve bounds. Y
								// is subtracted from the height because pixel rows grow downward,
								// and the reversed-axis flag is passed through.
								double pixels = ChartComponent.convertValueToPixels(x, mouseInfo.getChartInfo().getMinX(), mouseInfo.getChartInfo().getMaxX(), mouseInfo.getChartInfo().getCurveBounds().getWidth(), false);
								final double pixelX = mouseInfo.getChartInfo().getCurveBounds().getMinX() + pixels;
								pixels = mouseInfo.getChartInfo().getCurveBounds().getHeight() - ChartComponent.convertValueToPixels(y, mouseInfo.getChartInfo().getMinY(), mouseInfo.getChartInfo().getMaxY(), mouseInfo.getChartInfo().getCurveBounds().getHeight(), mouseInfo.getChartInfo().getChart().isVerticalAxisReversed());
								final double pixelY = mouseInfo.getChartInfo().getCurveBounds().getMinY() + pixels;
								return new Point2D(pixelX, pixelY);
							});
							if (nearestPoint != null) {
								// convert to pixel
								final double pixels = mouseInfo.getChartInfo().getCurveBounds().getHeight() - ChartComponent.convertValueToPixels(nearestPoint.getY(), mouseInfo.getChartInfo().getMinY(), mouseInfo.getChartInfo().getMaxY(), mouseInfo.getChartInfo().getCurveBounds().getHeight(), mouseInfo.getChartInfo().getChart().isVerticalAxisReversed());
								final double y = mouseInfo.getChartInfo().getCurveBounds().getMinY() + pixels;
								// The nearest point is accepted only if its pixel Y is within 10
								// pixels of the mouse. Anything farther clears the selection.
								if (Math.abs(y - mouseInfo.getMouseY()) <= 10) {
									final NailShearProfile nailShearProfile = nailShearProfileWizard.getStage().getNailShearProfileForReinforcement(nailShearProfileWizard.getNails().get(nailComboBox.getSelectedIndex()).getSignature());
									for (int i = 0; i < nailShearProfile.getShearValueCount(); i++) {
										final ShearValue shearValue = nailShearProfile.getShearValue(i);
										final double z = shearValue.getPoint();
										// The chart's Y value is compared with the shear value's
										// point, using a 1e-8 tolerance. If no shear value
										// matches, the current selection and the sub charts stay
										// as they were.
										if (Math.abs(z - nearestPoint.getY()) < 1.0E-8) {
											((ShearChart)shearChartComponent.getChart()).setSelectedShearValueIndex(i);

											mChartComponent.setChart(new MChart(shearValue));
											tChartComponent.setChart(new TChart(shearValue));
											pSoilChartComponent.setChart(new PSoilChart(shearValue));
											updateThreeSubchartMinMaxLabels();
											break;
										}
									}
								}
								else {
									((ShearChart)shearChartComponent.getChart()).setSelectedShearValueIndex(-1);
									mChartComponent.setChart(new MChart(null));
									tChartComponent.setChart(new TChart(null));
									pSoilChartComponent.setChart(new PSoilChart(null));
									updateThreeSubchartMinMaxLabels();
								}
							}
							else {
								((ShearChart)shearChartComponent.getChart()).setSelectedShearValueIndex(-1);
								mChartComponent.setChart(new MChart(null));
								tChartComponent.setChart(new TChart(null));
								pSoilChartComponent.setChart(new PSoilChart(null));
								updateThreeSubchartMinMaxLabels();
							}
						}
						else {
							((ShearChart)shearChartComponent.getChart()).setSelectedShearValueIndex(-1);
							mChartComponent.setChart(new MChart(null));
							tChartComponent.setChart(new TChart(null));
							pSoilChartComponent.setChart(new PSoilChart(null));
							updateThreeSubchartMinMaxLabels();
						}
					}
					else {
						((ShearChart)shearChartComponent.getChart()).setSelectedShearValueIndex(-1);
						mChartComponent.setChart(new MChart(null));
						tChartComponent.setChart(new TChart(null));
						pSoilChartComponent.setChart(new PSoilChart(null));
						updateThreeSubchartMinMaxLabels();
					}
				}
				shearChartComponent.repaint();
			}
		};
		shearChartComponent.addMouseListener(mouseAdapter);
		shearChartComponent.addMouseMotionListener(mouseAdapter);
		final JPanel shearPanel = new JPanel(new BorderLayout());
		shearPanel.add(shearChartComponent, BorderLayout.CENTER);

		shearMinMaxLabel = new JLabel("");
		shearMinMaxLabel.setPreferredSize(new Dimension(100, 40));
		shearMinMaxLabel.setHorizontalAlignment(SwingConstants.CENTER);
		shearMinMaxLabel.setBackground(Color.WHITE);
		shearMinMaxLabel.setOpaque(true);
		shearMinMaxLabel.setFont(new Font("Segoe UI", Font.PLAIN, 13));
		final JPanel shearSouthPanel = new JPanel(new BorderLayout());
		shearSouthPanel.add(shearMinMaxLabel, BorderLayout.CENTER);
		// A 20 x 40 image holding two 17-pixel discs stacked vertically, one per 20-pixel half
		// with a 1.5-pixel margin.
		final BufferedImage keyLegend = new BufferedImage(20, 40, BufferedImage.TYPE_INT_ARGB);
		final Graphics2D g2d = keyLegend.createGraphics();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setColor(new Color(52, 67, 108));
		g2d.fill(new Ellipse2D.Double(1.5, 1.5, 17, 17));
		g2d.setColor(new Color(226, 0, 122));
		g2d.fill(new Ellipse2D.Double(1.5, 21.5, 17, 17));
		g2d.dispose();
		final JLabel shearKeyLegendLabel = new JLabel(Resource.getLabel("legende_cisaillement"), new ImageIcon(keyLegend), SwingConstants.TRAILING);
		shearSouthPanel.add(shearKeyLegendLabel, BorderLayout.WEST);
		shearPanel.add(shearSouthPanel, BorderLayout.SOUTH);
		chartPanel.add(shearPanel);

		// 2e diagramme: Moment M (selon le point de cisaillement selectionne dans le 1er diagramme)
		mChartComponent = new ChartComponent(new MChart(null));
		final JPanel mPanel = new JPanel(new BorderLayout());
		mPanel.add(mChartComponent, BorderLayout.CENTER);

		mMinMaxLabel = new JLabel("");
		mMinMaxLabel.setPreferredSize(new Dimension(100, 40));
		mMinMaxLabel.setHorizontalAlignment(SwingConstants.CENTER);
		mMinMaxLabel.setBackground(Color.WHITE);
		mMinMaxLabel.setOpaque(true);
		mMinMaxLabel.setFont(new Font("Segoe UI", Font.PLAIN, 13));
		mPanel.add(mMinMaxLabel, BorderLayout.SOUTH);

		chartPanel.add(mPanel);

		// 3e diagramme: Tension T (selon le point de cisaillement selectionne dans le 1er diagramme)
		tChartComponent = new ChartComponent(new TChart(null));
		final JPanel tPanel = new JPanel(new BorderLayout());
		tPanel.add(tChartComponent, BorderLayout.CENTER);

		tMinMaxLabel = new JLabel("");
		tMinMaxLabel.setPreferredSize(new Dimension(100, 40));
		tMinMaxLabel.setHorizontalAlignment(SwingConstants.CENTER);
		tMinMaxLabel.setBackground(Color.WHITE);
		tMinMaxLabel.setOpaque(true);
		tMinMaxLabel.setFont(new Font("Segoe UI", Font.PLAIN, 13));
		tPanel.add(tMinMaxLabel, BorderLayout.SOUTH);

		chartPanel.add(tPanel);

		// 4e diagramme: Pression du sol Psol (selon le point de cisaillement selectionne dans le 1er diagramme)
		pSoilChartComponent = new ChartComponent(new PSoilChart(null));
		final JPanel pSoilPanel = new JPanel(new BorderLayout());
		pSoilPanel.add(pSoilChartComponent, BorderLayout.CENTER);

		pSoilMinMaxLabel = new JLabel("");
		pSoilMinMaxLabel.setPreferredSize(new Dimension(100, 40));
		pSoilMinMaxLabel.setHorizontalAlignment(SwingConstants.CENTER);
		pSoilMinMaxLabel.setBackground(Color.WHITE);
		pSoilMinMaxLabel.setOpaque(true);
		pSoilMinMaxLabel.setFont(new Font("Segoe UI", Font.PLAIN, 13));
		pSoilPanel.add(pSoilMinMaxLabel, BorderLayout.SOUTH);

		chartPanel.add(pSoilPanel);

		//
		// Panneau inferieur (et ses boutons Calculer)
		//

		buttonPanel = new JPanel();
		add(buttonPanel, BorderLayout.SOUTH);

		// Bouton Calculer qui permet de generer un diagramme de cisaillement.
		calculateButton = new JButton(Resource.getLabel("calculer_ce_clou"));
		calculateButton.addActionListener(actionEvent -> {
			// The dialog object is not kept. The lines below read the recomputed profile as soon
			// as this constructor returns.
			new TaskDialog(
				EndMode.ALWAYS_KEEP_OPENED,
				new KernelTask(
					nailShearProfileWizard.getStage(),
					nailShearProfileWizard.getNails().get(nailComboBox.getSelectedIndex())
				)
			);

			// Update shear profiles state.
			nailShearProfileWizard.getStage().setAsModified(null, null);

			// Preselect the cross section with maximum shear stresses for the currently selected nail.
			final NailShearProfile nailShearProfile = nailShearProfileWizard.getStage().getNailShearProfileForReinforcement(nailShearProfileWizard.getNails().get(nailComboBox.getSelectedIndex()).getSignature());
			// Sentinel below any real shear. An infinite shear is turned into NaN, and Math.max
			// returns NaN when either side is NaN, so f > maxValue is false and that point is
			// never preselected. The strict > keeps the first index on ties. With no points, or
			// only NaN values, index stays -1.
			double maxValue = -1.0e100;
			int index = -1;
			for (int i = 0; i < nailShearProfile.getShearValueCount(); i++) {
				final ShearValue shearValue = nailShearProfile.getShearValue(i);
				double d = shearValue.getExternalShear();
				if (Double.isInfinite(d)) {
					d = Double.NaN;
				}
				double e = shearValue.getInternalShear();
				if (Double.isInfinite(e)) {
					e = Double.NaN;
				}
				final double f = Math.max(d, e);
				if (f > maxValue) {
					maxValue = f;
					index = i;
				}
			}
			// If no point qualifies, the previous selection and the three sub charts are left
			// unchanged. updateCharts clears them in that case instead.
			if (index > -1) {
				// selectionne la valeur de cisaillement maximale dans le 1er diagramme.
				((ShearChart)shearChartComponent.getChart()).setSelectedShearValueIndex(index);
				final ShearValue shearValue = nailShearProfile.getShearValue(index);

				// re-cree les trois autres diagrammes selon la valeur selectionnee: M, T puis Psol.
				mChartComponent.setChart(new MChart(shearValue));
				tChartComponent.setChart(new TChart(shearValue));
				pSoilChartComponent.setChart(new PSoilChart(shearValue));
			}

			// Update Min/Max labels and repaint the display
			updateFirstChartMinMaxLabel();
			updateThreeSubchartMinMaxLabels();
			repaint();
		});
		// Calculation is enabled only when a safety factor set is selected. resetTab evaluates
		// this again.
		calculateButton.setEnabled(nailShearProfileWizard.getStage().getSelectedSafetyFactorSet() != null);
		buttonPanel.add(calculateButton);

		// Bouton Calculer pour tous les clous qui recalcule tous les diagrammes
		calculateAllButton = new JButton(Resource.getLabel("calculer_tous_les_clous"));
		calculateAllButton.addActionListener(actionEvent -> {
			// Built without a nail, this task is the one used for all nails. Only the nail
			// currently selected in the combo is then preselected below.
			new TaskDialog(
					EndMode.ALWAYS_KEEP_OPENED,
					new KernelTask(nailShearProfileWizard.getStage())
			);

			// Update shear profiles state.
			nailShearProfileWizard.getStage().setAsModified(null, null);

			// Preselect the cross section with maximum shear stresses for the currently selected nail.
			final NailShearProfile nailShearProfile = nailShearProfileWizard.getStage().getNailShearProfileForReinforcement(nailShearProfileWizard.getNails().get(nailComboBox.getSelectedIndex()).getSignature());
			double maxValue = -1.0e100;
			int index = -1;
			for (int i = 0; i < nailShearProfile.getShearValueCount(); i++) {
				final ShearValue shearValue = nailShearProfile.getShearValue(i);
				double d = shearValue.getExternalShear();
				if (Double.isInfinite(d)) {
					d = Double.NaN;
				}
				double e = shearValue.getInternalShear();
				if (Double.isInfinite(e)) {
					e = Double.NaN;
				}
				final double f = Math.max(d, e);
				if (f > maxValue) {
					maxValue = f;
					index = i;
				}
			}
			// Same rule as in the single-nail handler: with no qualifying point, the previous
			// selection and sub charts stay as they were.
			if (index > -1) {
				// selectionne la valeur de cisaillement maximale dans le 1er diagramme.
				((ShearChart)shearChartComponent.getChart()).setSelectedShearValueIndex(index);
				final ShearValue shearValue = nailShearProfile.getShearValue(index);

				// re-cree les trois autres diagrammes selon la valeur selectionnee: M, T puis Psol.
				mChartComponent.setChart(new MChart(shearValue));
				tChartComponent.setChart(new TChart(shearValue));
				pSoilChartComponent.setChart(new PSoilChart(shearValue));
			}

			// Update Min/Max labels and repaint the display
			updateFirstChartMinMaxLabel();
			updateThreeSubchartMinMaxLabels();
			repaint();
		});
		calculateAllButton.setEnabled(nailShearProfileWizard.getStage().getSelectedSafetyFactorSet() != null);
		buttonPanel.add(calculateAllButton);
	}

	/**
	 * Reinitialise le contenu de l'onglet.
	 */
	public void resetTab() {
		((ShearChart)shearChartComponent.getChart()).setSelectedShearValueIndex(-1);
		// Only the selection and the three sub charts are cleared. The shear chart itself is kept.
		mChartComponent.setChart(new MChart(null));
		tChartComponent.setChart(new TChart(null));
		pSoilChartComponent.setChart(new PSoilChart(null));
		updateFirstChartMinMaxLabel();
		updateThreeSubchartMinMaxLabels();
		calculateButton.setEnabled(nailShearProfileWizard.getStage().getSelectedSafetyFactorSet() != null);
		calculateAllButton.setEnabled(nailShearProfileWizard.getStage().getSelectedSafetyFactorSet() != null);
		revalidate();
		repaint();
	}

	/**
	 * Met a jour l'affichage de toutes les donnees des clous de l'onglet.
	 */
	public void updateFields() {
		// Every nail's panel is updated, not only the visible card.
		nailFieldPanels.stream().forEach(NailFieldPanel::updateFields);
	}

	/**
	 * Met a jour les quatre diagrammes des clous.
	 */
	public void updateCharts() {
		final NailShearProfile nailShearProfile = nailShearProfileWizard.getStage().getNailShearProfileForReinforcement(nailShearProfileWizard.getNails().get(nailComboBox.getSelectedIndex()).getSignature());
		// A new ShearChart replaces the old one, so any earlier selected index is dropped before
		// the maximum is searched.
		shearChartComponent.setChart(new ShearChart(nailShearProfile));
		double maxValue = -1.0e100;
		int index = -1;
		for (int i = 0; i < nailShearProfile.getShearValueCount(); i++) {
			final ShearValue shearValue = nailShearProfile.getShearValue(i);
			double d = shearValue.getExternalShear();
			if (Double.isInfinite(d)) {
				d = Double.NaN;
			}
			// Internal shear counts only in INTERNAL_AND_EXTERNAL mode. Otherwise e stays 0.0, so
			// f = max(d, 0.0) never drops below zero. For example, external shears -3 and -1 both
			// give f = 0, and the first one, index 0, is selected. The button handlers always
			// compare internal shear instead.
			double e = 0.0;
			if (nailShearProfile.getNail().getShearCalculationMode() == CalculationMode.INTERNAL_AND_EXTERNAL) {
				e = shearValue.getInternalShear();
				if (Double.isInfinite(e)) {
					e = Double.NaN;
				}
			}
			final double f = Math.max(d, e);
			if (f > maxValue) {
				maxValue = f;
				index = i;
			}
		}
		if (index > -1) {
			// selectionne la valeur de cisaillement maximale dans le 1er diagramme.
			((ShearChart)shearChartComponent.getChart()).setSelectedShearValueIndex(index);
			final ShearValue shearValue = nailShearProfile.getShearValue(index);

			// re-cree les trois autres diagrammes selon la valeur selectionnee: M, T puis Psol.
			mChartComponent.setChart(new MChart(shearValue));
			tChartComponent.setChart(new TChart(shearValue));
			pSoilChartComponent.setChart(new PSoilChart(shearValue));
		}
		else {
			((ShearChart)shearChartComponent.getChart()).setSelectedShearValueIndex(-1);
			mChartComponent.setChart(new MChart(null));
			tChartComponent.setChart(new TChart(null));
			pSoilChartComponent.setChart(new PSoilChart(null));
		}
		// Update Min/Max labels and repaint the display
		updateFirstChartMinMaxLabel();
		updateThreeSubchartMinMaxLabels();
	}

	/**
	 * Met a jour le Min/Max du 1er diagramme (cisaillement)
	 */
	private void updateFirstChartMinMaxLabel() {

		// Find how many decimals to keep after a '.' in the min and max
		final Formatter formatter;
		// KN uses DECIMAL_FORMATTER_0. MN and every other unit system use DECIMAL_FORMATTER_000.
		if (nailShearProfileWizard.getStage().getProject().getUnitSystem() == UnitSystem.KN) {
			formatter = GUIFactory.DECIMAL_FORMATTER_0;
		}
		else if (nailShearProfileWizard.getStage().getProject().getUnitSystem() == UnitSystem.MN) {
			formatter = GUIFactory.DECIMAL_FORMATTER_000;
		}
		else {
			formatter = GUIFactory.DECIMAL_FORMATTER_000;
		}

		// Find the min and max to display in the label
		double min = Double.MAX_VALUE;
		// This is -Double.MAX_VALUE, not Double.MIN_VALUE, which is the smallest positive double.
		double max = -Double.MAX_VALUE;
		// Only named curves count. NaN X values fail both comparisons and are ignored. For
		// example, X values -2.5 and 4.0 give Min=-2.5 and Max=4.0 before formatting.
		for (final Curve curve : shearChartComponent.getChart().getCurves()) {
			if (curve.getNaming() == null) {
				continue;
			}
			for (final CurveFragment curveFragment : curve.getFragments()) {
				for (int i = 0; i < curveFragment.getPointCount(); i++) {
					final double x = curveFragment.getX(i);
					if (x < min) {
						min = x;
					}
					if (x > max) {
						max = x;
					}
				}
			}
		}
		// min is still MAX_VALUE when no named curve had a point, and the label is then emptied.
		if (min != Double.MAX_VALUE) {
			shearMinMaxLabel.setText("Min=" + formatter.format(min) + " " + nailShearProfileWizard.getStage().getProject().getUnitSystem().getForceUnitString() + "    Max=" + formatter.format(max) + " " + nailShearProfileWizard.getStage().getProject().getUnitSystem().getForceUnitString());
		}
		else {
			shearMinMaxLabel.setText("");
		}
	}

	/**
	 * Met a jour le Min/Max des trois autres diagrammes. (M, T, Psol)
	 */
	private void updateThreeSubchartMinMaxLabels() {

		// Find how many decimals to keep after a '.' in the min and max
		final Formatter formatter;
		if (nailShearProfileWizard.getStage().getProject().getUnitSystem() == UnitSystem.KN) {
			formatter = GUIFactory.DECIMAL_FORMATTER_0;
		}
		else if (nailShearProfileWizard.getStage().getProject().getUnitSystem() == UnitSystem.MN) {
			formatter = GUIFactory.DECIMAL_FORMATTER_000;
		}
		else {
			formatter = GUIFactory.DECIMAL_FORMATTER_000;
		}

		// Find the min and max to display in the label for the M diagram
		double min = Double.MAX_VALUE;
		double max = -Double.MAX_VALUE;
		for (final Curve curve : mChartComponent.getChart().getCurves()) {
			if (curve.getNaming() == null) {
				continue;
			}
			for (final CurveFragment curveFragment : curve.getFragments()) {
				for (int i = 0; i < curveFragment.getPointCount(); i++) {
					final double x = curveFragment.getX(i);
					if (x < min) {
						min = x;
					}
					if (x > max) {
						max = x;
					}
				}
			}
		}
		if (min != Double.MAX_VALUE) {
			// M is shown in the moment unit, T in the force unit and Psol in the force per square
			// length unit.
			mMinMaxLabel.setText("Min=" + formatter.format(min) + " " + nailShearProfileWizard.getStage().getProject().getUnitSystem().getMomentUnitString() + "    Max=" + formatter.format(max) + " " + nailShearProfileWizard.getStage().getProject().getUnitSystem().getMomentUnitString());
		}
		else {
			mMinMaxLabel.setText("");
		}

		// Find the min and max to display in the label for the T diagram
		min = Double.MAX_VALUE;
		max = -Double.MAX_VALUE;
		for (final Curve curve : tChartComponent.getChart().getCurves()) {
			if (curve.getNaming() == null) {
				continue;
			}
			for (final CurveFragment curveFragment : curve.getFragments()) {
				for (int i = 0; i < curveFragment.getPointCount(); i++) {
					final double x = curveFragment.getX(i);
					if (x < min) {
						min = x;
					}
					if (x > max) {
						max = x;
					}
				}
			}
		}
		if (min != Double.MAX_VALUE) {
			tMinMaxLabel.setText("Min=" + formatter.format(min) + " " + nailShearProfileWizard.getStage().getProject().getUnitSystem().getForceUnitString() + "    Max=" + formatter.format(max) + " " + nailShearProfileWizard.getStage().getProject().getUnitSystem().getForceUnitString());
		}
		else {
			tMinMaxLabel.setText("");
		}

		// Find the min and max to display in the label for the Psol diagram
		min = Double.MAX_VALUE;
		max = -Double.MAX_VALUE;
		for (final Curve curve : pSoilChartComponent.getChart().getCurves()) {
			if (curve.getNaming() == null) {
				continue;
			}
			for (final CurveFragment curveFragment : curve.getFragments()) {
				for (int i = 0; i < curveFragment.getPointCount(); i++) {
					final double x = curveFragment.getX(i);
					if (x < min) {
						min = x;
					}
					if (x > max) {
						max = x;
					}
				}
			}
		}
		if (min != Double.MAX_VALUE) {
			pSoilMinMaxLabel.setText("Min=" + formatter.format(min) + " " + nailShearProfileWizard.getStage().getProject().getUnitSystem().getForcePerSquareLengthUnitString() + "    Max=" + formatter.format(max) + " " + nailShearProfileWizard.getStage().getProject().getUnitSystem().getForcePerSquareLengthUnitString());
		}
		else {
			pSoilMinMaxLabel.setText("");
		}

		// One repaint covers all three labels. updateCharts relies on this call, since it does not
		// repaint itself.
		repaint();
	}

	/**
	 * Retourne le <strong> NailShearProfileWizard </strong> parent de cet onglet.
	 *
	 * @return Le <strong> NailShearProfileWizard </strong> parent de cet onglet.
	 */
	public NailShearProfileWizard getNailShearProfileWizard() {
		return nailShearProfileWizard;
	}
}
