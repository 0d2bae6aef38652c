/*
 * Exposes each calculated accelerogram point as one read-only row of four Double columns: time,
 * acceleration, relative speed and relative displacement. The model keeps the caller's list rather
 * than copying its contents, so rows, speeds and displacements are read again at every repaint and
 * show the latest calculation.
 */
package evrilio.talren.gui.wizard;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.model.DynamicDirectTableModel;
import evrilio.common.model.ReadOnlyDirectTableModel;

/**
 * Modèle de la table des résultats du calcul de Newmark : pour chaque point de calcul, le temps,
 * l'accélération, la vitesse relative et le déplacement relatif (en centimètres).
 */
public class AccelerogramResultTableModel extends ReadOnlyDirectTableModel implements DynamicDirectTableModel {

    private final List2<AccelerogramValue> accelerogramValues;

    private final String[] columnNames = { Resource.getLabel("temps_s_axe"), Resource.getLabel("acceleration_ms2_axe"),
        Resource.getLabel("vitesse_ms_axe"), Resource.getLabel("deplacement_cm_axe") };

    /**
     * Constructeur.
     * @param accelerogramValues les points de calcul, lus à chaque affichage
     */
    public AccelerogramResultTableModel(List2<AccelerogramValue> accelerogramValues) {
        this.accelerogramValues = accelerogramValues;
    }

    @Override
    public int getRowCount() {
        // One row per point; an empty list gives an empty table.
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
        switch (column) {
        case 0:
            return accelerogramValue.getTime();
        case 1:
            return accelerogramValue.getAcceleration();
        case 2:
            return accelerogramValue.getSpeed();
        default:
            // Any column index past 2 lands here. The stored displacement in metres is multiplied
            // by 100 to match the centimetre header, e.g. 0.0123 m shows as 1.23.
            return accelerogramValue.getDisplacement() * 100;
        }
    }

    @Override
    public String[] getTooltips() {
        return columnNames;
    }

    @Override
    public Formatter getFormatterFor(String columnName) {
        // Columns are matched by their label: the time column gets one formatter and every other
        // column gets the other.
        return columnName.equals(columnNames[0]) ? GUIFactory.DECIMAL_FORMATTER_000 : GUIFactory.DECIMAL_FORMATTER_0000;
    }

    @Override
    public String getStringForRow(int rowIndex) {
        return "";
    }
}
