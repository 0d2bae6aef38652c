package evrilio.talren.gui.tablemodel;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.InterstitialPressureDiagramValue;
import evrilio.talren.business.InterstitialPressureProfile;
import evrilio.talren.business.InterstitialPressureProfileUtils;
import evrilio.talren.gui.propertypanel.PropertyPanelUtils;

/**
 * Diagramme d'un profil de pressions interstitielles, point par point : emplacement, abscisse le long du
 * tracé, pression et potentiel hydraulique, ou l'erreur du point (hors du sol, hors du maillage). Les valeurs
 * sont calculées à la création et à chaque {@link #update()}.
 */
public class InterstitialPressureDiagramTableModel extends ReadOnlyDirectTableModel {

    private static final long serialVersionUID = 1L;

    private final InterstitialPressureProfile interstitialPressureProfile;

    private final String[] headers;

    private final String[] tooltips;

    private Sequence<InterstitialPressureDiagramValue> values;

    /**
     * @param interstitialPressureProfile le profil
     */
    public InterstitialPressureDiagramTableModel(InterstitialPressureProfile interstitialPressureProfile) {
        this.interstitialPressureProfile = interstitialPressureProfile;
        String lengthUnit = interstitialPressureProfile.getStage().getProject().getUnitSystem().getLengthUnitString();
        this.headers = new String[] { Resource.getLabel("numero"), Resource.getLabel("x_m", new String[] { "%m", lengthUnit }),
                Resource.getLabel("y_m", new String[] { "%m", lengthUnit }), Resource.getLabel("x_local_m"),
                Resource.getLabel("pression_interstitielle_u", new String[] { "%u",
                        interstitialPressureProfile.getStage().getProject().getUnitSystem().getPressureUnitString() }),
                Resource.getLabel("potentiel_hydraulique") };
        this.tooltips = new String[] { headers[0], Resource.getLabel("x_point_tip"), Resource.getLabel("y_point_tip"),
                headers[3], headers[4], headers[5] };
        this.values = InterstitialPressureProfileUtils.getDiagramValues(interstitialPressureProfile);
    }

    /**
     * Recalcule le diagramme et, s'il a changé, prévient les tables qui l'affichent (seulement alors : un écouteur du
     * volet du profil met tout à jour, ce qui rappelle cette méthode).
     */
    public void update() {
        Sequence<InterstitialPressureDiagramValue> newValues = InterstitialPressureProfileUtils.getDiagramValues(interstitialPressureProfile);
        if (!sameValues(values, newValues)) {
            values = newValues;
            fireTableDataChanged();
        }
    }

    /** @return vrai si les deux diagrammes ont les mêmes points, abscisses, pressions, potentiels et erreurs */
    private static boolean sameValues(Sequence<InterstitialPressureDiagramValue> values1, Sequence<InterstitialPressureDiagramValue> values2) {
        if (values1.size() != values2.size()) {
            return false;
        }
        for (int i = 0; i < values1.size(); i++) {
            if (values1.get(i).getLocalAbscissa() != values2.get(i).getLocalAbscissa()
                    || !values1.get(i).toString().equals(values2.get(i).toString())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int getRowCount() {
        return values.size();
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
        InterstitialPressureDiagramValue value = values.get(rowIndex);
        switch (columnIndex) {
        case 0:
            return rowIndex + 1;
        case 1:
            return value.getPoint().getX();
        case 2:
            return value.getPoint().getY();
        case 3:
            return value.getLocalAbscissa();
        case 4:
            return value.getError() != null ? value.getError().toString() : (Object) value.getPressure();
        default:
            return value.getError() != null ? value.getError().toString() : (Object) value.getPotential();
        }
    }

    @Override
    public String[] getTooltips() {
        return tooltips;
    }

    @Override
    public Formatter getFormatterFor(String columnName) {
        if (columnName.equals(headers[0])) {
            return GUIFactory.INTEGER_FORMATTER;
        } else if (columnName.equals(headers[4])) {
            return PropertyPanelUtils.getSystemUnitDependantFormatter(interstitialPressureProfile.getStage().getProject());
        }
        return GUIFactory.DECIMAL_FORMATTER_000;
    }

    @Override
    public String getStringForRow(int rowIndex) {
        return "";
    }
}
