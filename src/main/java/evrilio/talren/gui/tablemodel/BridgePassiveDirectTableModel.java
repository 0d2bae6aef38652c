/*
 * Adapts a DirectTableModel to the PassiveDirectTableModel type by forwarding every overridden
 * call, reads and writes alike, to the wrapped model. It keeps no data of its own, so rows,
 * columns, values, tooltips, formatters and sorters are whatever the wrapped model reports at the
 * moment of each call.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.Formatter;
import evrilio.common.model.DirectTableModel;
import evrilio.common.model.PassiveDirectTableModel;

public class BridgePassiveDirectTableModel extends PassiveDirectTableModel {

    /**
     * Fixed at construction, and every forwarded call goes to this model.
     */
    private final DirectTableModel directTableModel;

    public BridgePassiveDirectTableModel(DirectTableModel directTableModel) {
        super();
        // No null check is made, so a null delegate fails with a NullPointerException only at the
        // first forwarded call.
        this.directTableModel = directTableModel;
    }

    @Override
    public String[] getTooltips() {
        return directTableModel.getTooltips();
    }

    @Override
    public Formatter getFormatterFor(String columnName) {
        return directTableModel.getFormatterFor(columnName);
    }

    @Override
    public String getStringForRow(int rowIndex) {
        return directTableModel.getStringForRow(rowIndex);
    }

    @Override
    public DirectTableModel.Sorter<?>[] getAvailableSorters() {
        return directTableModel.getAvailableSorters();
    }

    @Override
    public int getRowCount() {
        return directTableModel.getRowCount();
    }

    @Override
    public int getColumnCount() {
        return directTableModel.getColumnCount();
    }

    @Override
    public String getColumnName(int columnIndex) {
        return directTableModel.getColumnName(columnIndex);
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return directTableModel.getColumnClass(columnIndex);
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Editability is decided entirely by the wrapped model.
        return directTableModel.isCellEditable(rowIndex, columnIndex);
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        return directTableModel.getValueAt(rowIndex, columnIndex);
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // Writes go straight to the wrapped model, so whether they take effect depends on its
        // setValueAt.
        this.directTableModel.setValueAt(aValue, rowIndex, columnIndex);
    }
}
