package evrilio.talren.gui.tablemodel;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.model.DynamicDirectTableModel;
import evrilio.common.model.PassiveDirectTableModel;
import evrilio.talren.business.InterstitialPressureProfile;
import evrilio.talren.business.InterstitialPressureRangePoint;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.DoubleEdit;

/**
 * Points du tracé d'un profil de pressions interstitielles : numéro, abscisse et ordonnée, modifiables (chaque
 * modification s'annule).
 */
public class InterstitialPressureRangeTableModel extends PassiveDirectTableModel implements DynamicDirectTableModel {

    private static final long serialVersionUID = 1L;

    private final InterstitialPressureProfile interstitialPressureProfile;

    private final String[] headers;

    private final String[] tooltips = { Resource.getLabel("numero"), Resource.getLabel("x_point_tip"),
            Resource.getLabel("y_point_tip") };

    /**
     * @param interstitialPressureProfile le profil
     */
    public InterstitialPressureRangeTableModel(InterstitialPressureProfile interstitialPressureProfile) {
        this.interstitialPressureProfile = interstitialPressureProfile;
        String lengthUnit = interstitialPressureProfile.getStage().getProject().getUnitSystem().getLengthUnitString();
        this.headers = new String[] { Resource.getLabel("numero"), Resource.getLabel("x_m", new String[] { "%m", lengthUnit }),
                Resource.getLabel("y_m", new String[] { "%m", lengthUnit }) };
    }

    @Override
    public int getRowCount() {
        return interstitialPressureProfile.getInterstitialPressureRangePointCount();
    }

    @Override
    public int getColumnCount() {
        return headers.length;
    }

    @Override
    public String getColumnName(int columnIndex) {
        return headers[columnIndex];
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return columnIndex == 0 ? Integer.class : Double.class;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        InterstitialPressureRangePoint point = interstitialPressureProfile.getInterstitialPressureRangePoint(rowIndex);
        return columnIndex == 0 ? (Object) (rowIndex + 1) : columnIndex == 1 ? point.getX() : point.getY();
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return columnIndex > 0;
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        InterstitialPressureRangePoint point = interstitialPressureProfile.getInterstitialPressureRangePoint(rowIndex);
        double newValue = ((Number) value).doubleValue();
        if (columnIndex == 0 || newValue == (columnIndex == 1 ? point.getX() : point.getY())) {
            return;
        }
        String name = Resource.getLabel("modification_parametre", "%p", headers[columnIndex]);
        MainFrame.getMainFrame().getUndoManager().addEdit((columnIndex == 1
                ? new DoubleEdit<>(point, newValue, InterstitialPressureRangePoint::getX, (p, x) -> p.setLocation(x, p.getY()), name)
                : new DoubleEdit<>(point, newValue, InterstitialPressureRangePoint::getY, (p, y) -> p.setLocation(p.getX(), y), name)).doo());
        fireTableModelChanged(new int[] { rowIndex, rowIndex, columnIndex });
    }

    @Override
    public String[] getTooltips() {
        return tooltips;
    }

    @Override
    public Formatter getFormatterFor(String columnName) {
        return columnName.equals(headers[0]) ? GUIFactory.INTEGER_FORMATTER : GUIFactory.DECIMAL_FORMATTER_000;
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
