/*
 * Checks XTable with a small two-column model. The renderer uses each column's formatter, the
 * table-wide read-only switch overrides the model, the editor accepts either decimal separator,
 * and DynamicXTable trims its selection to the rows that exist when it paints.
 */
package evrilio.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import evrilio.common.model.DirectTableModel;

class XTableTest {

    /** Deux colonnes de réels : "x" formatée et modifiable, "y" brute et en lecture seule. */
    private static final class PointModel extends DirectTableModel {
        private static final long serialVersionUID = 1L;
        final List<double[]> rows = new ArrayList<>();

        PointModel(int count) {
            // The superclass receives a two-element array of zeros, one per column; row i starts
            // as (i, i).
            super(new Object[] {0.0, 0.0});
            for (int i = 0; i < count; i++) {
                rows.add(new double[] {i, i});
            }
        }

        @Override public Object[] addRow(Object[] row) { rows.add(new double[] {(Double) row[0], (Double) row[1]}); return row; }
        @Override public Object[] removeRow(int rowIndex) { return new Object[] {rows.remove(rowIndex)}; }
        @Override public String[] getTooltips() { return new String[] {"abscisse", "ordonnée"}; }
        /**
         * Only column "x" has a formatter; for "y", null makes the renderer show the raw value.
         */
        @Override public Formatter getFormatterFor(String columnName) { return "x".equals(columnName) ? GUIFactory.DECIMAL_FORMATTER_00 : null; }
        @Override public String getStringForRow(int rowIndex) { return ""; }
        @Override public Sorter<?>[] getAvailableSorters() { return new Sorter<?>[0]; }
        @Override public int getRowCount() { return rows.size(); }
        @Override public int getColumnCount() { return 2; }
        @Override public String getColumnName(int column) { return column == 0 ? "x" : "y"; }
        @Override public Class<?> getColumnClass(int column) { return Double.class; }
        @Override public Object getValueAt(int row, int column) { return rows.get(row)[column]; }
        @Override public boolean isCellEditable(int row, int column) { return column == 0; }
    }

    @Test
    void rendererUsesTheFormatterOfTheColumnAndLeavesNaNBlank() {
        final PointModel model = new PointModel(1);
        final XTable table = new XTable(model);
        final XTable.ColumnedFormattedRenderer renderer = new XTable.ColumnedFormattedRenderer(model);
        // Column 0 is shown with two decimals, "1.23", column 1 shows the raw "1.234", and NaN is
        // left blank.
        assertEquals("1.23", ((JLabel) renderer.getTableCellRendererComponent(table, 1.234, false, false, 0, 0)).getText());
        assertEquals("1.234", ((JLabel) renderer.getTableCellRendererComponent(table, 1.234, false, false, 0, 1)).getText());
        assertEquals("", ((JLabel) renderer.getTableCellRendererComponent(table, Double.NaN, false, false, 0, 0)).getText());
    }

    @Test
    void readOnlyTableOverridesTheModel() {
        final XTable table = new XTable(new PointModel(1));
        assertTrue(table.isCellEditable(0, 0));
        // setEditable(false) makes even the model's editable column read-only. setEditable(true)
        // does not open column 1, which the model keeps read-only.
        table.setEditable(false);
        assertFalse(table.isCellEditable(0, 0));
        table.setEditable(true);
        assertFalse(table.isCellEditable(0, 1));
    }

    @Test
    void smartEditorReadsPointOrCommaAndRefusesOtherText() {
        final XTable table = new XTable(new PointModel(1));
        final XTable.SmartCellEditor editor = new XTable.SmartCellEditor();
        final JTextField field = (JTextField) editor.getTableCellEditorComponent(table, 0.1, true, 0, 0);
        assertEquals("0.1", field.getText());
        // Surrounding spaces are trimmed and a comma works as the decimal point; exponents are
        // also read. "1.2.3" and empty text are refused, so stopCellEditing returns false and
        // editing continues.
        field.setText(" 2,25 ");
        assertTrue(editor.stopCellEditing());
        assertEquals(2.25, editor.getCellEditorValue());
        field.setText("-1.5e3");
        assertTrue(editor.stopCellEditing());
        assertEquals(-1500.0, editor.getCellEditorValue());
        field.setText("1.2.3");
        assertFalse(editor.stopCellEditing());
        field.setText("");
        assertFalse(editor.stopCellEditing());
    }

    @Test
    void dynamicTableDropsTheSelectionOfVanishedRowsWhenPainted() {
        final PointModel model = new PointModel(4);
        final DynamicXTable table = new DynamicXTable(model);
        table.setSize(200, 100);
        // Rows 1 to 3 are selected, then rows 2 and 3 are removed straight from the list without
        // any model event. Only painting trims the selection, to row 1 and then, with no rows
        // left, to nothing.
        table.getSelectionModel().setSelectionInterval(1, 3);
        model.rows.subList(2, 4).clear();
        table.paint(new BufferedImage(200, 100, BufferedImage.TYPE_INT_ARGB).createGraphics());
        assertEquals(1, table.getSelectionModel().getMaxSelectionIndex());
        model.rows.clear();
        table.paint(new BufferedImage(200, 100, BufferedImage.TYPE_INT_ARGB).createGraphics());
        assertTrue(table.getSelectionModel().isSelectionEmpty());
    }
}
