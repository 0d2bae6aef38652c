/*
 * Modal dialog that edits two settings of one situation: a smoothing flag for the computed
 * diagrams, through an undoable check box, and the list of range points, through a table whose
 * model reads and writes the situation directly. Every table change runs a shared update that
 * checks whether the point ordinates decrease, shows a red warning when they do not, and refreshes
 * the main frame. The add and delete buttons go through the same model, so they trigger that check
 * too.
 */
package evrilio.talren.gui.wizard;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.LoggedDialog;
import evrilio.common.Resource;
import evrilio.common.XTable;
import evrilio.common.model.DirectTableModel;
import evrilio.common.model.DynamicDirectTableModel;
import evrilio.talren.business.EarthPressureRangePoint;
import evrilio.talren.business.Situation;
import evrilio.talren.business.control.SituationEarthPressureRangePointNotDecreasingError;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.undo.component.UndoableCheckBox;

/**
 * Paramètres avancés des poussées et butées sur les murs d'une situation : le lissage des diagrammes
 * calculés et les points de plage des diagrammes, d'ordonnées décroissantes.
 */
public class EarthPressureAdvancedParametersWizard extends LoggedDialog {

    /**
     * Construit et affiche (modal) les paramètres avancés.
     * @param situation la situation
     */
    public EarthPressureAdvancedParametersWizard(Situation situation) {
        super(MainFrame.getMainFrame(), Resource.getLabel("parametres_avances"), true);
        // The check box reads and writes the situation's smoothing flag through this source; the
        // two labels are its caption and the name given to the undoable edit.
        final UndoableCheckBox smoothedCheckBox = new UndoableCheckBox(new UndoableCheckBox.BooleanSource() {
            public boolean getValue() {
                return situation.isDiagramSmoothed();
            }
            public void setValue(boolean value) {
                situation.setDiagramSmoothed(value);
            }
        }, Resource.getLabel("diagramme_lisse"), Resource.getLabel("modification_lissage_diagramme"));
        smoothedCheckBox.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        final RangePointTableModel tableModel = new RangePointTableModel(situation);
        final XTable table = new XTable(tableModel);
        // The renderer receives the model so it can ask getFormatterFor for each column's
        // formatter.
        table.setDefaultRenderer(Double.class, new XTable.ColumnedFormattedRenderer(tableModel));
        table.setDefaultEditor(Double.class, new XTable.SmartCellEditor());
        table.getTableHeader().setReorderingAllowed(false);
        table.setRowHeight(20);

        final JLabel orderLabel = new JLabel(" ");
        orderLabel.setForeground(Color.RED);
        // When the ordinates decrease the warning is reset to a single space, otherwise it gets
        // the not-decreasing message; the main frame is refreshed after every change.
        final Runnable update = () -> {
            orderLabel.setText(SituationEarthPressureRangePointNotDecreasingError.areEarthPressureRangePointOrdinatesDecreasing(situation)
                    ? " " : Resource.getLabel("points_plage_non_decroissants"));
            MainFrame.getMainFrame().updateAll();
        };
        // Runs after each edit, insertion and removal fired by the model, so the warning follows
        // the current points.
        tableModel.addTableModelListener(event -> update.run());
        // This first run sets the warning for the points the situation already has when the dialog
        // opens.
        update.run();

        final JButton addButton = GUIFactory.createButton(Image.getIcon("add_icon.png"), Resource.getLabel("ajouter_ligne"));
        addButton.addActionListener(event -> tableModel.addDefaultRow());
        final JButton deleteButton = GUIFactory.createButton(Image.getIcon("delete_trash_icon.png"), Resource.getLabel("supprimer_ligne"));
        deleteButton.addActionListener(event -> {
            // Any edit in progress is dropped first, so its pending value is not written into a
            // row that is about to be removed or shifted.
            if (table.isEditing()) {
                table.getCellEditor().cancelCellEditing();
            }
            // getSelectedRow returns -1 when nothing is selected, and then nothing is deleted.
            if (table.getSelectedRow() >= 0) {
                tableModel.removeRow(table.getSelectedRow());
            }
        });
        final JPanel tableButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        tableButtonPanel.add(addButton);
        tableButtonPanel.add(deleteButton);

        final JPanel rangePanel = new JPanel(new BorderLayout());
        rangePanel.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("points_plage_poussee")));
        rangePanel.add(tableButtonPanel, BorderLayout.NORTH);
        rangePanel.add(new JScrollPane(table), BorderLayout.CENTER);
        rangePanel.add(orderLabel, BorderLayout.SOUTH);

        final JButton closeButton = new JButton(Resource.getLabel("fermer"));
        closeButton.addActionListener(event -> dispose());
        final JPanel buttonPanel = new JPanel();
        buttonPanel.add(closeButton);

        final JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(smoothedCheckBox, BorderLayout.NORTH);
        mainPanel.add(rangePanel, BorderLayout.CENTER);
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);
        mainPanel.setPreferredSize(new Dimension(420, 400));
        setContentPane(mainPanel);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
        setLocationRelativeTo(getOwner());
        setVisible(true);
    }

    /** Points de plage de la situation (X, Y) ; un point ajouté reprend le dernier, un mètre plus bas. */
    private static class RangePointTableModel extends DirectTableModel implements DynamicDirectTableModel {
        /**
         * Rows are not stored here: count and values come from the situation on every call, so the
         * table follows changes made to the same situation elsewhere.
         */
        private final Situation situation;
        private final String[] columnNames;

        private RangePointTableModel(Situation situation) {
            super(null);
            this.situation = situation;
            final String lengthUnit = situation.getStage().getProject().getUnitSystem().getLengthUnitString();
            // The project's length unit string replaces the %m placeholder in both column labels.
            columnNames = new String[] { Resource.getLabel("x_m", "%m", lengthUnit), Resource.getLabel("y_m", "%m", lengthUnit) };
        }

        @Override
        public int getRowCount() {
            return situation.getEarthPressureRangePointCount();
        }

        @Override
        public int getColumnCount() {
            return columnNames.length;
        }

        @Override
        public String getColumnName(int column) {
            return columnNames[column];
        }

        @Override
        public Class<?> getColumnClass(int column) {
            return Double.class;
        }

        @Override
        public Object getValueAt(int row, int column) {
            final EarthPressureRangePoint point = situation.getEarthPressureRangePoint(row);
            return column == 0 ? point.getX() : point.getY();
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            return true;
        }

        @Override
        public void setValueAt(Object value, int row, int column) {
            final EarthPressureRangePoint point = situation.getEarthPressureRangePoint(row);
            final double newValue = ((Number) value).doubleValue();
            // Only the edited coordinate changes; the other is passed back unchanged, and the
            // point object is updated in place.
            point.setLocation(column == 0 ? newValue : point.getX(), column == 0 ? point.getY() : newValue);
            fireTableRowsUpdated(row, row);
        }

        @Override
        public void addDefaultRow() {
            final int count = situation.getEarthPressureRangePointCount();
            final EarthPressureRangePoint last = count == 0 ? null : situation.getEarthPressureRangePoint(count - 1);
            // With no points the new row is (0, 0); otherwise it keeps the last X and subtracts
            // 1.0 from the last Y, e.g. a last point (2.0, 5.0) gives (2.0, 4.0), which keeps the
            // ordinates decreasing.
            addRow(new Object[] { last == null ? 0.0 : last.getX(), last == null ? 0.0 : last.getY() - 1.0 });
        }

        @Override
        public Object[] addRow(Object[] row) {
            situation.addEarthPressureRangePoint(new EarthPressureRangePoint(situation, ((Number) row[0]).doubleValue(), ((Number) row[1]).doubleValue()));
            // The insertion is reported at the last index, read after the point has been added.
            fireTableRowsInserted(getRowCount() - 1, getRowCount() - 1);
            return row;
        }

        @Override
        public Object[] removeRow(int rowIndex) {
            // Values are read before the point is removed so they can be returned.
            final Object[] row = getRow(rowIndex);
            situation.removeEarthPressureRangePoint(rowIndex);
            fireTableRowsDeleted(rowIndex, rowIndex);
            return row;
        }

        @Override
        public String[] getTooltips() {
            return columnNames;
        }

        @Override
        public Formatter getFormatterFor(String columnName) {
            // X and Y both use the same formatter, whatever the column name.
            return GUIFactory.DECIMAL_FORMATTER_000;
        }

        @Override
        public String getStringForRow(int rowIndex) {
            return "";
        }

        @Override
        public Sorter<?>[] getAvailableSorters() {
            return new Sorter<?>[0];
        }
    }
}
