/*
 * Lets the user edit an accelerogram as a two-column table of time and acceleration whose rows are
 * the entries of the caller's list. Edits, additions and removals change that list in place and
 * fire the matching row event so the view repaints, while getValueAt reads the list on each call.
 * Time and acceleration are final in a point, so an edit replaces the whole point instead of
 * changing it.
 */
package evrilio.talren.gui.wizard;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.model.DirectTableModel;
import evrilio.common.model.DynamicDirectTableModel;

/**
 * Modèle de la table de saisie d'un accélérogramme : une ligne par point (temps, accélération),
 * lue et écrite directement dans la liste des points.
 */
public class AccelerogramTableModel extends DirectTableModel implements DynamicDirectTableModel {

    private final List2<AccelerogramValue> accelerogramValues;

    private final String[] columnNames = { Resource.getLabel("temps_s_axe"), Resource.getLabel("acceleration_ms2_axe") };

    /**
     * Constructeur.
     * @param accelerogramValues les points de l'accélérogramme, modifiés par la table
     */
    public AccelerogramTableModel(List2<AccelerogramValue> accelerogramValues) {
        // The array given to the superclass holds a zero time and a zero acceleration, one value
        // per column.
        super(new Object[] { 0.0, 0.0 });
        this.accelerogramValues = accelerogramValues;
    }

    @Override
    public int getRowCount() {
        return accelerogramValues.size();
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
        final AccelerogramValue accelerogramValue = accelerogramValues.get(row);
        return column == 0 ? accelerogramValue.getTime() : accelerogramValue.getAcceleration();
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // Every cell, time or acceleration, can be edited.
        return true;
    }

    /** Remplace le point de la ligne par un point de même autre valeur. */
    @Override
    public void setValueAt(Object value, int row, int column) {
        final AccelerogramValue accelerogramValue = accelerogramValues.get(row);
        // The editor's value is read through Number, so Integer and Double inputs both work; any
        // other type throws ClassCastException.
        final double newValue = ((Number) value).doubleValue();
        // The replacement keeps the untouched coordinate and starts with zero speed and
        // displacement, since the constructor sets neither.
        accelerogramValues.set(row, column == 0 ? new AccelerogramValue(newValue, accelerogramValue.getAcceleration())
                : new AccelerogramValue(accelerogramValue.getTime(), newValue));
        fireTableRowsUpdated(row, row);
    }

    @Override
    public Object[] addRow(Object[] row) {
        accelerogramValues.add(new AccelerogramValue(((Number) row[0]).doubleValue(), ((Number) row[1]).doubleValue()));
        // The point is appended, so the insertion event names the last index, e.g. index 4 after
        // the fifth point.
        fireTableRowsInserted(accelerogramValues.size() - 1, accelerogramValues.size() - 1);
        return row;
    }

    @Override
    public Object[] removeRow(int rowIndex) {
        // The row is read before removal so its values can still be returned.
        final Object[] row = getRow(rowIndex);
        accelerogramValues.remove(rowIndex);
        fireTableRowsDeleted(rowIndex, rowIndex);
        return row;
    }

    @Override
    public String[] getTooltips() {
        return columnNames;
    }

    @Override
    public Formatter getFormatterFor(String columnName) {
        return columnName.equals(columnNames[0]) ? GUIFactory.DECIMAL_FORMATTER_000 : GUIFactory.DECIMAL_FORMATTER_0000;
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
