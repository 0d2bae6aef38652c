/*
 * Base Swing panel that shows the water definition of each soil layer for a situation in an
 * editable table. The table model is built from the shared situation supplier plus a per-layer
 * definition function that each subclass supplies. Calling update() swaps in a fresh model, so the
 * table reflects the supplier's current situation. Subclasses also supply the chart wrapped by the
 * chart component, which update() repaints. Both abstract methods run inside this constructor,
 * before any subclass field is initialized, so implementations may only depend on what this class
 * has already set.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.function.BiFunction;
import java.util.function.Supplier;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.XTable;
import evrilio.talren.business.ReadOnlySoilLayer;
import evrilio.talren.business.Situation;
import evrilio.talren.business.SoilLayerSeismicBehavior;
import evrilio.talren.business.WallWaterSoilLayerDefinition;
import evrilio.talren.gui.graph.Chart;
import evrilio.talren.gui.graph.ChartComponent;
import evrilio.talren.gui.tablemodel.WallWaterSoilLayerTableModel;

public abstract class AbstractWaterPanel extends JPanel {

	/**
	 * Subclasses read this on demand rather than caching its result, so each call sees whichever
	 * situation the supplier currently returns.
	 */
	protected final Supplier<Situation>	situationProvider;
	private final JPanel				mainPanel;
	private final ChartComponent		chartComponent;
	private final XTable				soilTable;
	private final JScrollPane			soilTableScrollPane;

	protected AbstractWaterPanel(Supplier<Situation> situationProvider) {
		super(new BorderLayout());

		// Assigned before getChart() runs below, so chart callbacks that read the supplier already
		// find it set.
		this.situationProvider = situationProvider;

		this.mainPanel = new JPanel(new GridLayout(1, 1));
		this.mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		this.chartComponent = new ChartComponent(getChart());

		WallWaterSoilLayerTableModel wallWaterSoilLayerTableModel = new WallWaterSoilLayerTableModel(situationProvider, getSoilLayerDefinitionProvider());

		soilTable = new XTable(wallWaterSoilLayerTableModel);
		// Each action is created only for its effect on the table; the instances are not kept.
		new EditableCellFocusAction(soilTable, KeyStroke.getKeyStroke("ENTER"));
		new EditableCellFocusAction(soilTable, KeyStroke.getKeyStroke("shift ENTER"));
		soilTable.setDefaultRenderer(Double.class, new XTable.ColumnedFormattedRenderer(wallWaterSoilLayerTableModel));
		soilTable.setDefaultEditor(Double.class, new SmartCellEditor());
		soilTable.setDefaultEditor(SoilLayerSeismicBehavior.class, new DefaultCellEditor(GUIFactory.createComboBox(SoilLayerSeismicBehavior.values())));

		soilTableScrollPane = new JScrollPane(soilTable);
		soilTableScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
		soilTableScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
		soilTableScrollPane.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("definition_sols_sous_base_mur")));

		// With fillsViewportHeight the table paints the whole viewport even when it has fewer rows
		// than fit in it.
		soilTable.setPreferredScrollableViewportSize(new Dimension(50, 70));
		soilTable.setFillsViewportHeight(true);
		soilTable.getTableHeader().setReorderingAllowed(false);
		soilTable.getTableHeader().setResizingAllowed(true);
		soilTable.setRowHeight(20);
		DefaultTableCellRenderer soilTableCellRenderer = new DefaultTableCellRenderer();
		soilTableCellRenderer.setHorizontalAlignment(JLabel.CENTER);
		soilTable.getColumnModel().getColumn(0).setCellRenderer(soilTableCellRenderer);

		soilTable.addFocusListener(new FocusAdapter() {

			@Override
			public void focusGained(FocusEvent e) {
				try {
					// Gives keyboard users a starting cell: when the table gains focus with
					// nothing selected and at least one row, the cell at row 0, column 1 is
					// selected; an empty table is left alone.
					if ((soilTable.getSelectionModel().isSelectionEmpty()) && (soilTable.getModel().getRowCount() > 0)) {
						soilTable.changeSelection(0, 1, true, false);
					}
				} catch (Exception e1) {
					// Do nothing
				}
			}
		});

		initColumnWidth(soilTable);

		mainPanel.add(soilTableScrollPane);

		add(mainPanel, BorderLayout.CENTER);
	}

	public void update() {

		// Update the chart
		chartComponent.repaint();

		// Update the table
		soilTable.setModel(new WallWaterSoilLayerTableModel(situationProvider, getSoilLayerDefinitionProvider()));
		// A new model is built rather than refreshing the old one, so the rows follow the
		// supplier's current situation and the subclass's definition function.
		soilTableScrollPane.revalidate();
		soilTableScrollPane.repaint();

	}

	private void initColumnWidth(XTable table) {
		TableColumn column = null;
		// Walks the view columns; sizeWidthToFit sets each column to the width of its header cell.
		for (int i = 0; i < table.getColumnCount(); i++) {
			column = table.getColumnModel().getColumn(i);
			column.sizeWidthToFit();
		}
	}

	protected abstract Chart getChart();

	protected abstract BiFunction<Situation, ReadOnlySoilLayer, WallWaterSoilLayerDefinition> getSoilLayerDefinitionProvider();

}
