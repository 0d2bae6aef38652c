/*
 * Lays a stage's envelope segments out in a read-only table of seven segments per row, each as a
 * group of three columns. The twenty columns hold six full groups plus a seventh with no trailing
 * blank column, and every cell past the last segment is empty.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.Stage;

/**
 *
 * Model displaying a table of the envelope segments of
 * the Stage.
 *
 */
public class SlopeEnvelopeTableModel extends ReadOnlyDirectTableModel {

    /**
     * Segments per table row.
     */
    public static final int ITEMS_PER_ROW = 7;
    /**
     * Columns per segment group; the headers label the name column of each group.
     */
    public static final int ITEMS_PER_COLUMN = 3;
    private final Stage stage;

    private final String[] columnNames = {
        "",
        Resource.getLabel("segment"), "", "",
        Resource.getLabel("segment"), "", "",
        Resource.getLabel("segment"), "", "",
        Resource.getLabel("segment"), "", "",
        Resource.getLabel("segment"), "", "",
        Resource.getLabel("segment"), "", "",
        Resource.getLabel("segment")
    };

    private final String[] tooltips = {
        "",
        Resource.getLabel("segment"), "", "",
        Resource.getLabel("segment"), "", "",
        Resource.getLabel("segment"), "", "",
        Resource.getLabel("segment"), "", "",
        Resource.getLabel("segment"), "", "",
        Resource.getLabel("segment"), "", "",
        Resource.getLabel("segment")
    };

    @Override
    public String[] getTooltips() {
        return tooltips;
    }

    /**
     * Constructor.
     * 
     * @param stage the {@link Stage} that will be browsed
     * 
     */
    public SlopeEnvelopeTableModel(final Stage stage) {
        this.stage = stage;
    }

    @Override
    public Formatter getFormatterFor(String columnName) {
        return GUIFactory.INTEGER_FORMATTER;
    }

    @Override
    public String getStringForRow(int rowIndex) {
        return "";
    }

    @Override
    public int getRowCount() {
        int segments = stage.getEnvelopeSegments().length;
        // Rounds up: 15 segments give 15 / 7 = 2 rows plus 1 for the remainder, so 3 rows; no
        // segments give 0 rows.
        return segments / ITEMS_PER_ROW + ((segments % ITEMS_PER_ROW == 0) ? 0 : 1);
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public String getColumnName(int columnIndex) {
        return columnNames[columnIndex];
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return Integer.class;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {

        // each segment spans a group of columns: number, name, empty
        int positionInGroup = columnIndex % ITEMS_PER_COLUMN;
        // Row 1, column 4: position 4 % 3 = 1 and index 7 + 4 / 3 = 8, so the cell shows the name
        // of segment 8, whose number, 9, sits in column 3.
        int index = ITEMS_PER_ROW * rowIndex + columnIndex / ITEMS_PER_COLUMN;
        try {
            if (index >= stage.getEnvelopeSegments().length) {
                return "";
            } else if (positionInGroup == 0) {
                // The number shown is 1-based, while the index into the segments array is 0-based.
                return index + 1;
            } else if (positionInGroup == 1) {
                return stage.getEnvelopeSegments()[index].getName();
            } else {
                return "";
            }
        } catch (NullPointerException e) {
            // Any null met during the lookup, such as a missing segment array or segment, yields
            // an empty cell.
            return "";
        }
    }
}
