/*
 * Edits a soil layer's list of intrinsic-curve points (sigma, tau) in a small table and plots the
 * same points in a chart below it. The inner table model keeps no data of its own: every read and
 * write goes straight to the SoilLayer. Each edit, addition or removal, and each toggle of the
 * "curve used" checkbox, rebuilds the chart curve from the layer's current values. A four-value
 * state, CurveTableState, decides whether the add and delete buttons are enabled. It allows at
 * most 5 rows and never lets the first row be deleted.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.common.XTable;
import evrilio.common.model.DirectTableModel;
import evrilio.talren.business.IntrinsicCurveValue;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.control.SoilLayerNegativeSigmaError;
import evrilio.talren.gui.ChartInfo;
import evrilio.talren.gui.ChartInfoBuilder;
import evrilio.talren.gui.Curve;
import evrilio.talren.gui.CurvePanel;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.component.UndoableCheckBox;

/**
 * Property panel shown for one SoilLayer; it reads the project's unit system for its labels each
 * time they are built.
 */
public class NonLinearCurveAssistantPropertyPanel extends AbstractPropertyPanel
{
    private final SoilLayer soilLayer;
    /**
     * Built once in the constructor and passed to every later setChart call, so each redraw keeps
     * the same layout and point selector.
     */
    private final ChartInfo chartInfo;
    /**
     * Replaced content-wise through setChart whenever the layer's points change; the table model
     * and checkbox both reach it through the outer instance.
     */
    private final CurvePanel curvePanel;

    public SoilLayer getSoilLayer()
    {
        return soilLayer;
    }

    public NonLinearCurveAssistantPropertyPanel(SoilLayer soilLayer)
    {
        this.soilLayer = soilLayer;

        // The second argument is a SoilLayerPropertyPanel for the same layer; the scroll pane
        // built below is added to this panel's CENTER slot.
        JPanel assistantPropPanel = new LayoutWithBackButtonPanel(GUIFactory.createLabel("courbe_intrinseque_assistant_titre", "courbe_intrinseque_assistant"), new SoilLayerPropertyPanel(getSoilLayer()));

        JPanel tablePanel = new JPanel(new BorderLayout());
        tablePanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));

        // Table goes NORTH and the chart CENTER, so the chart takes whatever height the table and
        // its buttons leave.
        tablePanel.add(new NonLinearCurveTable(), BorderLayout.NORTH);

        chartInfo = ChartInfoBuilder.builder()
        .setChartLayout(ChartInfo.ChartLayout.CHART_WITH_TOP_MARGIN)
        .setPointSelector(CurvePanel.ALL_POINTS_SELECTOR).build();

        // The initial curve comes from the layer's current values; later changes go through
        // setChart rather than a new CurvePanel.
        curvePanel = new CurvePanel(
        Resource.getLabel("intrinseque_courbe_assistant"),
        Resource.getLabel(getSigmaLabel()),
        Resource.getLabel(getTauLabel()),
        createCurveFromIntrinsicCurveValue(getSoilLayer().getIntrinsicCurveValues()),
        chartInfo);

        // The title and legend are cleared here and again after each setChart call in this file.
        curvePanel.setChartTitle(null);
        curvePanel.getChart().removeLegend();

        curvePanel.setPreferredSize(AnisotropyPropertyPanel.CURVE_PANEL_DIMENSION);
        tablePanel.add(curvePanel, BorderLayout.CENTER);

        JScrollPane scrollPane = new JScrollPane(tablePanel);
        assistantPropPanel.add(scrollPane, BorderLayout.CENTER);

        setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY), Resource.getLabel("propriete_projet")));

        add(assistantPropPanel);
    }

    /**
     * Turns each value into one point in array order, with sigma on x and tau on y; an empty array
     * gives a curve with no points.
     */
    private Curve createCurveFromIntrinsicCurveValue(IntrinsicCurveValue[] intrinsicCurveValues)
    {
        List2<Point2D> points = new SmartList<>();
        for (IntrinsicCurveValue intrinsicCurveValue : intrinsicCurveValues)
        {
            points.add(new Point2D.Double(intrinsicCurveValue.getSigma(), intrinsicCurveValue.getTau()));
        }
        return new Curve("T", points, Resource.getLabel(getSigmaLabel()), Resource.getLabel(getTauLabel()));
    }

    @Override
    public boolean isCorrect()
    {
        // Always true; bad input is flagged visually by the table renderer instead of blocking the
        // panel.
        return true;
    }

    /**
     * LIST_MINIMUM is used when the layer has 2 values or fewer, LIST_MAXIMUM right after an add
     * that reaches 5 rows; the other two depend on whether a row is selected.
     */
    public enum CurveTableState
    {
        LIST_MINIMUM,
        LIST_NOT_SELECTED,
        LIST_SELECTED,
        LIST_MAXIMUM
    }

    private class NonLinearCurveTable extends JPanel
    {
        private final XTable table;
        private final NonLinearCurveTableModel nonLinearCurveTableModel;
        private final JScrollPane scrollPane;
        private final JPanel buttonsGridlayout_panel;
        private final JButton add_bt;
        private final JButton delete_bt;

        private CurveTableState currentState;

        /**
         * Change the current state and update the enabled/disabled state of buttons accordingly.
         */
        public void setCurrentCurveTableState(CurveTableState state)
        {
            // The state is stored first because the add and delete listeners switch on it later.
            currentState = state;
            switch (currentState)
            {
                case LIST_MINIMUM:
                    add_bt.setEnabled(true);
                    delete_bt.setEnabled(false);
                    break;
                case LIST_NOT_SELECTED:
                    // A 5-row table can reach LIST_NOT_SELECTED, e.g. after the selection listener
                    // fires with 5 rows and no selection, so the row count is checked again here
                    // to keep add disabled.
                    if (table.getRowCount() == 5)
                    {
                        add_bt.setEnabled(false);
                    }
                    else
                    {
                        add_bt.setEnabled(true);
                    }
                    delete_bt.setEnabled(false);
                    break;
                case LIST_SELECTED:
                    if (table.getRowCount() == 5)
                    {
                        add_bt.setEnabled(false);
                    }
                    else
                    {
                        add_bt.setEnabled(true);
                    }

                    // Row 0 can never be deleted; e.g. 4 rows with row 2 selected enables both
                    // buttons, while selecting row 0 leaves delete disabled.
                    if (table.getSelectedRow() == 0)
                    {
                        delete_bt.setEnabled(false);
                    }
                    else
                    {
                        delete_bt.setEnabled(true);
                    }
                    break;
                case LIST_MAXIMUM:
                    add_bt.setEnabled(false);
                    // LIST_MAXIMUM is only set right after an add, so the selected row is usually
                    // the new last one and delete stays enabled.
                    if (table.getSelectedRow() == 0)
                    {
                        delete_bt.setEnabled(false);
                    }
                    else
                    {
                        delete_bt.setEnabled(true);
                    }
                    break;
                default:
                    break;
            }
        }

        public NonLinearCurveTable()
        {
            setLayout(new BorderLayout());
            nonLinearCurveTableModel = new NonLinearCurveTableModel();

            table = new XTable(nonLinearCurveTableModel)
            {
                @Override
                public Component prepareRenderer(TableCellRenderer renderer, int row, int column)
                {
                    ((JComponent) renderer).setBackground(null); // le fond d'erreur d'une cellule précédente ne reste pas
                    // The error colouring below is applied after the default preparation so it
                    // wins over the default background.
                    Component c = super.prepareRenderer(renderer, row, column);
                    if (c instanceof JComponent jc)
                    {
                        // When every sigma is negative, every cell of every row is highlighted and
                        // gets the same tooltip.
                        if (SoilLayerNegativeSigmaError.allSigmaNegative(getSoilLayer()))// Si tous les sigma sont négatifs
                        {
                            jc.setBackground(SurfaceResultPanel.CRITICAL_SURFACE_HIGHLIGHT_COLOR);
                            jc.setToolTipText(Resource.getLabel("sigma_tous_negatives_erreur"));
                        }
                        else if (row == 0)
                        {
                            // Reads the first row's sigma through its string form; a value of 0 or
                            // more marks all cells of row 0, e.g. a first sigma of 0.0 is flagged
                            // while -5.0 is not.
                            double value = Double.parseDouble(getValueAt(0, 1).toString());
                            if (value >= 0)
                            {
                                jc.setBackground(SurfaceResultPanel.CRITICAL_SURFACE_HIGHLIGHT_COLOR);
                                jc.setToolTipText(Resource.getLabel("sigma_superieur_zero_erreur"));
                            }
                            else
                            {
                                // No background is set here, so the null background set before
                                // super.prepareRenderer stays in place.
                                jc.setToolTipText(null);
                            }
                        }
                        else
                        {
                            jc.setToolTipText(null);
                        }
                    }
                    return c;
                }
            };
            // Each action is created only for its side effect on the table; the instances are not
            // kept.
            new EditableCellFocusAction(table, KeyStroke.getKeyStroke("TAB"));
            new EditableCellFocusAction(table, KeyStroke.getKeyStroke("shift TAB"));
            new EditableCellFocusAction(table, KeyStroke.getKeyStroke("ENTER"));
            new EditableCellFocusAction(table, KeyStroke.getKeyStroke("shift ENTER"));
            // Sigma and tau cells are Double columns (see getColumnClass), so they are formatted
            // through the model's getFormatterFor and edited with SmartCellEditor.
            table.setDefaultRenderer(Double.class, new XTable.ColumnedFormattedRenderer(nonLinearCurveTableModel));
            table.setDefaultEditor(Double.class, new XTable.SmartCellEditor());
            table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
            {
                @Override
                public void valueChanged(ListSelectionEvent e)
                {
                    // A selection only counts when there are more than 2 rows; with 2 rows and a
                    // selected row the state is LIST_NOT_SELECTED, which keeps delete disabled
                    // just like LIST_MINIMUM.
                    if (table.getSelectedRow() > -1 && table.getRowCount() > 2)
                    {
                        setCurrentCurveTableState(CurveTableState.LIST_SELECTED);
                    }
                    else
                    {
                        setCurrentCurveTableState(CurveTableState.LIST_NOT_SELECTED);
                    }
                }
            });

            DefaultTableCellRenderer defaultTableCellRenderer = new DefaultTableCellRenderer();
            defaultTableCellRenderer.setHorizontalAlignment(SwingConstants.CENTER);
            // The number column is Integer-typed and gets a plain centered renderer instead of the
            // formatted Double one.
            table.getColumnModel().getColumn(0).setCellRenderer(defaultTableCellRenderer);

            add_bt = GUIFactory.createButton(Resource.getLabel("bouton_ajouter"), null, Resource.getLabel("bouton_ajouter_tip"));
            delete_bt = GUIFactory.createButton(Resource.getLabel("bouton_supprimer"), null, Resource.getLabel("bouton_supprimer_tip"));

            // A 1x1 grid around the flow panel makes the centered buttons span the full width of
            // the SOUTH slot.
            buttonsGridlayout_panel = new JPanel(new GridLayout(1, 1));
            JPanel buttons_panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
            buttons_panel.add(add_bt);
            buttons_panel.add(delete_bt);
            buttonsGridlayout_panel.add(buttons_panel);

            JPanel topPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            // The checkbox reads and writes the layer's intrinsic-curve flag through this source.
            topPanel.add(new UndoableCheckBox(new UndoableCheckBox.BooleanSource()
            {
                @Override
                public boolean getValue()
                {
                    return getSoilLayer().isIntrinsicCurve();
                }

                @Override
                public void setValue(boolean value)
                {
                    getSoilLayer().setIntrinsicCurve(value); // complète la courbe à deux points
                    // The row count can change when the flag changes, so the whole table is
                    // refreshed, not just one row.
                    nonLinearCurveTableModel.fireTableDataChanged();
                    curvePanel.setChart(Resource.getLabel("intrinseque_courbe_assistant"), new Curve[]{
                    createCurveFromIntrinsicCurveValue(getSoilLayer().getIntrinsicCurveValues())
                    }, chartInfo);
                    curvePanel.setChartTitle(null);
                    curvePanel.getChart().removeLegend();
                    // The state is picked from the new row count, since toggling can leave 2 rows
                    // or more.
                    setCurrentCurveTableState(table.getRowCount() > 2 ? CurveTableState.LIST_NOT_SELECTED : CurveTableState.LIST_MINIMUM);
                }
            }, Resource.getLabel("courbe_intrinseque_utilisee"), Resource.getLabel("courbe_intrinseque_utilisee")));

            scrollPane = new JScrollPane(table);
            // Keeps the table to a short viewport so the chart below gets most of the height.
            table.setPreferredScrollableViewportSize(new Dimension(200, 100));
            table.setFillsViewportHeight(true);
            table.getTableHeader().setResizingAllowed(false);
            table.setRowHeight(20);

            add_bt.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // LIST_MAXIMUM falls to default and adds nothing; the button is disabled in
                    // that state anyway.
                    switch (currentState)
                    {
                        case LIST_MINIMUM, LIST_NOT_SELECTED, LIST_SELECTED:
                            // Grows the list by one row; the row count is read again after this
                            // call.
                            nonLinearCurveTableModel.addDefaultRow();

                            // E.g. 4 rows before the click gives 5 after, so the state becomes
                            // LIST_MAXIMUM and add is disabled.
                            if (table.getRowCount() >= 5)
                            {
                                setCurrentCurveTableState(CurveTableState.LIST_MAXIMUM);
                            }
                            else
                            {
                                // LIST_SELECTED matches the selection made on the next line, which
                                // puts the new last row into edit on its sigma column.
                                setCurrentCurveTableState(CurveTableState.LIST_SELECTED);
                            }
                            // Move to and edit the sigma cell of the last row
                            PropertyPanelUtils.moveToAndEditCell(table, table.getRowCount() - 1, 1, true);
                            break;
                        default:
                            break;
                    }
                    // Called after every click, including one that changed nothing.
                    MainFrame.getMainFrame().updateAll();
                }
            });
            delete_bt.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    switch (currentState)
                    {
                        // Only states where delete can be enabled act; other states do nothing.
                        case LIST_SELECTED, LIST_MAXIMUM:
                            int rowToDelete = table.getSelectedRow();
                            if (rowToDelete > -1)
                            {
                                // The model's removeRow ignores row 0, and the button is already
                                // disabled for that row.
                                nonLinearCurveTableModel.removeRow(rowToDelete);
                                // E.g. deleting from 3 rows leaves 2, which switches back to
                                // LIST_MINIMUM.
                                if (table.getRowCount() > 2)
                                {
                                    setCurrentCurveTableState(CurveTableState.LIST_NOT_SELECTED);
                                }
                                else
                                {
                                    setCurrentCurveTableState(CurveTableState.LIST_MINIMUM);
                                }
                            }
                            // Runs even when no row was selected, with rowToDelete at -1.
                            PropertyPanelUtils.moveToNextRowAfterDelete(table, rowToDelete);
                            break;
                        default:
                            break;
                    }
                    MainFrame.getMainFrame().updateAll();
                }
            });

            add(topPanel, BorderLayout.NORTH);
            add(scrollPane, BorderLayout.CENTER);
            add(buttonsGridlayout_panel, BorderLayout.SOUTH);

            initColumnWidth(table);

            // The starting state comes from the layer's value count: more than 2 values start in
            // LIST_NOT_SELECTED, otherwise LIST_MINIMUM.
            if (getSoilLayer().getIntrinsicCurveValueCount() > 2)
            {
                setCurrentCurveTableState(CurveTableState.LIST_NOT_SELECTED);
            }
            else
            {
                setCurrentCurveTableState(CurveTableState.LIST_MINIMUM);
            }
        }

        /**
         * Reads and writes go directly to the outer panel's SoilLayer, so the table always shows
         * the layer's live values.
         */
        private class NonLinearCurveTableModel extends DirectTableModel
        {
            private final String[] columnNames = {
            Resource.getLabel("numero"), Resource.getLabel(getSigmaLabel()), Resource.getLabel(getTauLabel())
            };
            private final String[] tooltips = {
            Resource.getLabel("numero_elements_intrinseque_courbe_tip"), Resource.getLabel("sigma_tip"), Resource.getLabel("tau_tip")
            };

            @Override
            public Object[] addRow(Object[] objects)
            {
                // The layer is grown first, so getRowCount on the next line already counts the new
                // value and getRowCount() - 1 is its index.
                getSoilLayer().addIntrinsicCurveValue();
                fireTableModelChanged(new int[]{getRowCount() - 1, getRowCount() - 1, -1, 1});
                curvePanel.setChart(
                Resource.getLabel("intrinseque_courbe_assistant"), new Curve[]{
                createCurveFromIntrinsicCurveValue(getSoilLayer().getIntrinsicCurveValues())
                }, chartInfo);
                curvePanel.setChartTitle(null);
                curvePanel.getChart().removeLegend();
                // Returns the given array unchanged; the new value's contents are whatever the
                // layer's addIntrinsicCurveValue creates.
                return objects;
            }

            @Override
            public Object[] removeRow(int rowIndex)
            {
                // The first point is protected: row 0 is never removed and null is returned.
                if (rowIndex == 0)
                {
                    return null;
                }
                fireTableModelChanged(new int[]{rowIndex, rowIndex, -1, -1});
                // Read before the layer value is removed, so the returned row holds the deleted
                // values.
                Object[] o = getRow(rowIndex);
                getSoilLayer().removeIntrinsicCurveValue(rowIndex);
                curvePanel.setChart(
                Resource.getLabel("intrinseque_courbe_assistant"), new Curve[]{
                createCurveFromIntrinsicCurveValue(getSoilLayer().getIntrinsicCurveValues())
                }, chartInfo);
                curvePanel.setChartTitle(null);
                curvePanel.getChart().removeLegend();
                return o;
            }

            public NonLinearCurveTableModel()
            {
                // Template row: an empty number cell and zero sigma and tau.
                super(new Object[]{"", 0, 0});
            }

            @Override
            public String[] getTooltips()
            {
                return tooltips;
            }

            @Override
            public Formatter getFormatterFor(String columnName)
            {
                // The column name is ignored; sigma and tau share one formatter that depends on
                // the unit system.
                return PropertyPanelUtils.getSystemUnitDependantFormatter();
            }

            @Override
            public String getStringForRow(int row)
            {
                return "";
            }

            @Override
            public Sorter<?>[] getAvailableSorters()
            {
                // An empty array gives the table no sort options, so row order always matches the
                // layer's order.
                return new Sorter[0];
            }

            @Override
            public int getRowCount()
            {
                // Asks the layer each time, so adds and removes show up without a separate copy to
                // keep in sync.
                return getSoilLayer().getIntrinsicCurveValueCount();
            }

            @Override
            public int getColumnCount()
            {
                return columnNames.length;
            }

            @Override
            public String getColumnName(int columnIndex)
            {
                return columnNames[columnIndex];
            }

            @Override
            public Class<?> getColumnClass(int columnIndex)
            {
                // Column 0 holds the row number; the others are Double, which selects the renderer
                // and editor registered for Double.
                return columnIndex == 0 ? Integer.class : Double.class;
            }

            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex)
            {
                // The first row's tau is read-only while its sigma stays editable; the number
                // column is never editable.
                if (rowIndex == 0 && columnIndex == 2)
                {
                    return false;
                }
                return columnIndex > 0;
            }

            @Override
            public Object getValueAt(int rowIndex, int columnIndex)
            {
                if (columnIndex == 0)
                {
                    // Numbers are 1-based: row 0 shows 1.
                    return (rowIndex + 1);
                }
                else if (columnIndex == 1)
                {
                    return getSoilLayer().getIntrinsicCurveValue(rowIndex).getSigma();
                }
                else if (columnIndex == 2)
                {
                    return getSoilLayer().getIntrinsicCurveValue(rowIndex).getTau();
                }
                // Returned for any column index other than 0, 1 or 2.
                return 0.0;
            }

            @Override
            public void setValueAt(Object aValue, int rowIndex, int columnIndex)
            {
                if (columnIndex == 1)
                {
                    // The cast relies on the Double editor for this column supplying a Double
                    // value.
                    getSoilLayer().getIntrinsicCurveValue(rowIndex).setSigma((Double) aValue);
                }
                else if (columnIndex == 2)
                {
                    getSoilLayer().getIntrinsicCurveValue(rowIndex).setTau((Double) aValue);
                }
                // Besides notifying the table, every accepted edit redraws the chart from all of
                // the layer's values.
                fireTableModelChanged(new int[]{rowIndex, rowIndex, columnIndex});
                curvePanel.setChart(
                Resource.getLabel("intrinseque_courbe_assistant"), new Curve[]{
                createCurveFromIntrinsicCurveValue(getSoilLayer().getIntrinsicCurveValues())
                }, chartInfo);
                curvePanel.setChartTitle(null);
                curvePanel.getChart().removeLegend();
                // Refreshes the rest of the application after each cell edit.
                MainFrame.getMainFrame().updateAll();
            }
        }
    }

    public String getSigmaLabel()
    {
        // The sigma label key is chosen from the project's force unit: "t", "kN" and "MN" map to
        // their own keys, e.g. "kN" gives "sigma_kn".
        String unit = ProjectUtils.getProject().getUnitSystem().getForceUnitString();
        if (unit.equals("t"))
        {
            return "sigma_t";
        }
        if (unit.equals("kN"))
        {
            return "sigma_kn";
        }
        if (unit.equals("MN"))
        {
            return "sigma_mn";
        }
        // Any other unit string gives an empty key.
        return "";
    }

    public String getTauLabel()
    {
        // Same mapping as getSigmaLabel, producing the tau keys.
        String unit = ProjectUtils.getProject().getUnitSystem().getForceUnitString();
        if (unit.equals("t"))
        {
            return "tau_t";
        }
        if (unit.equals("kN"))
        {
            return "tau_kn";
        }
        if (unit.equals("MN"))
        {
            return "tau_mn";
        }
        return "";
    }

    /**
     * Method pour ajuster la largeur des columns
     */
    public void initColumnWidth(XTable table)
    {
        TableColumn column = null;
        for (int i = 0; i < table.getColumnCount(); i++)
        {
            column = table.getColumnModel().getColumn(i);
            // Column 0 gets a preferred width of 1 so it shrinks toward its minimum width; the
            // other columns are sized to fit their header cell.
            if (i == 0)
            {
                column.setPreferredWidth(1);
            }
            else
            {
                column.sizeWidthToFit();
            }
        }
    }

    /**
     * Left empty; the table and chart are refreshed by the handlers above and the table model
     * reads the layer live.
     */
    @Override
    public void update()
    {
    }
}
