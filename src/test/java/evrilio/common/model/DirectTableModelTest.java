/*
 * Checks that DirectTableModel drives a model whose rows live in another structure. PointModel
 * keeps one double array per row and reports each change through fireTableModelChanged, while the
 * test records the resulting TableModelEvents in order. An anonymous ReadOnlyDirectTableModel then
 * checks that edits and row changes are refused while reads still work.
 */
package evrilio.common.model;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;

import javax.swing.event.TableModelEvent;

import org.junit.jupiter.api.Test;

import evrilio.common.Formatter;

class DirectTableModelTest {

    /** Modèle de test : chaque ligne est un objet {x, y}. */
    private static class PointModel extends DirectTableModel {
        final java.util.List<double[]> points = new ArrayList<>();

        PointModel() {
            // Default row values; the first test shows each addDefaultRow ending in addRow with
            // these values.
            super(new Object[] {0.0, 0.0});
        }

        @Override
        public Object[] addRow(Object[] row) {
            // Values are copied into a new array, so the model never keeps the row object it
            // receives.
            points.add(new double[] {(Double) row[0], (Double) row[1]});
            row[0] = -1.0; // ne doit pas toucher la ligne par défaut
            // The array reads first row, last row, column, type, as the recorded events show: type
            // 1 is TableModelEvent.INSERT and column -1 is ALL_COLUMNS.
            fireTableModelChanged(new int[] {points.size() - 1, points.size() - 1, -1, 1});
            return row;
        }

        @Override
        public Object[] removeRow(int rowIndex) {
            // Read before removal so the returned values are those of the removed row.
            Object[] row = getRow(rowIndex);
            points.remove(rowIndex);
            // Type -1 is TableModelEvent.DELETE.
            fireTableModelChanged(new int[] {rowIndex, rowIndex, -1, -1});
            return row;
        }

        @Override
        public void setValueAt(Object value, int rowIndex, int columnIndex) {
            points.get(rowIndex)[columnIndex] = (Double) value;
            // With three entries the event is an UPDATE (type 0) of one cell, recorded as
            // "0:1-1:1" for row 1, column 1.
            fireTableModelChanged(new int[] {rowIndex, rowIndex, columnIndex});
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return true;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            return points.get(rowIndex)[columnIndex];
        }

        @Override
        public int getRowCount() {
            return points.size();
        }

        @Override
        public int getColumnCount() {
            return 2;
        }

        @Override
        public String[] getTooltips() {
            return new String[] {"x", "y"};
        }

        @Override
        public Formatter getFormatterFor(String columnName) {
            return null;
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

    private static String describe(TableModelEvent e) {
        // Prints type:firstRow-lastRow:column, the format of the expected event strings.
        return e.getType() + ":" + e.getFirstRow() + "-" + e.getLastRow() + ":" + e.getColumn();
    }

    @Test
    void editsReachTheRowObjectsAndTheListeners() {
        PointModel model = new PointModel();
        java.util.List<String> events = new ArrayList<>();
        model.addTableModelListener(e -> events.add(describe(e)));

        model.addDefaultRow();
        model.addDefaultRow();
        model.setValueAt(2.5, 1, 1);

        // Row 1 keeps x = 0.0 although addRow set row[0] of its argument to -1.0, so the second
        // addDefaultRow did not get the altered array.
        assertArrayEquals(new double[] {0.0, 2.5}, model.points.get(1));
        assertArrayEquals(new Object[] {0.0, 2.5}, model.getRow(1));
        assertEquals(java.util.List.of("1:0-0:-1", "1:1-1:-1", "0:1-1:1"), events);

        events.clear();
        model.removeAllRows();
        assertTrue(model.points.isEmpty());
        // Rows are deleted from the last one down, one DELETE event each, so every index is still
        // valid when removed.
        assertEquals(java.util.List.of("-1:1-1:-1", "-1:0-0:-1"), events);
    }

    @Test
    void readOnlyModelRefusesEditsAndRows() {
        ReadOnlyDirectTableModel model = new ReadOnlyDirectTableModel() {
            @Override
            public int getRowCount() {
                return 1;
            }

            @Override
            public int getColumnCount() {
                return 1;
            }

            @Override
            public Object getValueAt(int rowIndex, int columnIndex) {
                return "value";
            }

            @Override
            public String[] getTooltips() {
                return new String[] {""};
            }

            @Override
            public Formatter getFormatterFor(String columnName) {
                return null;
            }

            @Override
            public String getStringForRow(int rowIndex) {
                return "";
            }
        };

        // Only reading methods are implemented; editing, adding and removing rows come from
        // ReadOnlyDirectTableModel and throw UnsupportedOperationException, and it offers no
        // sorters.
        assertFalse(model.isCellEditable(0, 0));
        assertThrows(UnsupportedOperationException.class, () -> model.setValueAt("other", 0, 0));
        assertThrows(UnsupportedOperationException.class, model::addDefaultRow);
        assertThrows(UnsupportedOperationException.class, () -> model.removeRow(0));
        assertEquals("value", model.getValueAt(0, 0));
        assertEquals(0, model.getAvailableSorters().length);
    }
}
