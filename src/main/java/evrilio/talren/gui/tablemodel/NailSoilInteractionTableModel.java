package evrilio.talren.gui.tablemodel;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.NailShearProfile;
import evrilio.talren.business.NailSoilInteraction;
import evrilio.talren.business.NailSoilInteractionSoilLayerDefinition;

/**
 * Tronçons d'un clou dans les couches de sol, de la tête vers la pointe : couche traversée, abscisse du début
 * du tronçon le long du clou et loi d'interaction sol-clou de la couche dans la phase.
 */
public class NailSoilInteractionTableModel extends ReadOnlyDirectTableModel {

    private static final long serialVersionUID = 1L;

    private static final String[] HEADERS = { Resource.getLabel("numero"), Resource.getLabel("couche"),
            Resource.getLabel("x_local_m"), Resource.getLabel("loi_interaction_sol_clou") };

    private final NailShearProfile nailShearProfile;

    /**
     * @param nailShearProfile le profil de cisaillement du clou
     */
    public NailSoilInteractionTableModel(NailShearProfile nailShearProfile) {
        this.nailShearProfile = nailShearProfile;
    }

    @Override
    public int getRowCount() {
        return nailShearProfile.getNailSoilInteractions().size();
    }

    @Override
    public int getColumnCount() {
        return HEADERS.length;
    }

    @Override
    public String getColumnName(int columnIndex) {
        return HEADERS[columnIndex];
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return columnIndex == 0 ? Integer.class : columnIndex == 2 ? Double.class : String.class;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        NailSoilInteraction interaction = nailShearProfile.getNailSoilInteraction(rowIndex);
        if (columnIndex == 0) {
            return rowIndex + 1;
        } else if (columnIndex == 1) {
            return interaction.getSoilLayer().getName();
        } else if (columnIndex == 2) {
            return interaction.getStartPosition();
        }
        NailSoilInteractionSoilLayerDefinition definition =
                nailShearProfile.getStage().getNailSoilInteractionSoilLayerDefinitionForSoilLayer(interaction.getSoilLayer());
        return definition == null || definition.getLawType() == null ? "" : definition.getLawType().toString();
    }

    @Override
    public String[] getTooltips() {
        return HEADERS;
    }

    @Override
    public Formatter getFormatterFor(String columnName) {
        return columnName.equals(HEADERS[2]) ? GUIFactory.DECIMAL_FORMATTER_000 : null;
    }

    @Override
    public String getStringForRow(int rowIndex) {
        return "";
    }
}
