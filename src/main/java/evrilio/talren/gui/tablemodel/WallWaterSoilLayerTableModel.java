package evrilio.talren.gui.tablemodel;

import java.util.function.BiFunction;
import java.util.function.Supplier;

import evrilio.common.Formatter;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.ReadOnlySoilLayer;
import evrilio.talren.business.Situation;
import evrilio.talren.business.WallWaterSoilLayerDefinition;

/**
 * Couches de sol sous la base du mur de la situation (voir {@link WallWaterSoilLayerDataBuilder}), avec la
 * perméabilité que leur donne la définition du côté du mur étudié.
 */
public class WallWaterSoilLayerTableModel extends ReadOnlyDirectTableModel {

    private static final long serialVersionUID = 1L;

    private static final String[] HEADERS = { Resource.getLabel("numero"), Resource.getLabel("couche"),
            Resource.getLabel("permeabilite_k") };

    /** Perméabilités en notation scientifique (par exemple 1.00E-05). */
    private static final Formatter PERMEABILITY_FORMATTER = new Formatter("0.00E00");

    private final Supplier<Situation> situationProvider;
    private final BiFunction<Situation, ReadOnlySoilLayer, WallWaterSoilLayerDefinition> soilLayerDefinitionProvider;
    private final Sequence<ReadOnlySoilLayer> soilLayers;

    /**
     * @param situationProvider donne la situation courante, ou null
     * @param soilLayerDefinitionProvider donne la définition d'une couche de sol dans une situation
     */
    public WallWaterSoilLayerTableModel(Supplier<Situation> situationProvider,
            BiFunction<Situation, ReadOnlySoilLayer, WallWaterSoilLayerDefinition> soilLayerDefinitionProvider) {
        this.situationProvider = situationProvider;
        this.soilLayerDefinitionProvider = soilLayerDefinitionProvider;
        Situation situation = situationProvider.get();
        this.soilLayers = situation == null ? new SmartList<>()
                : WallWaterSoilLayerDataBuilder.builder(situation).build().getSoilLayers();
    }

    @Override
    public int getRowCount() {
        return soilLayers.size();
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
        return columnIndex == 0 ? Integer.class : columnIndex == 1 ? String.class : Double.class;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        ReadOnlySoilLayer soilLayer = soilLayers.get(rowIndex);
        if (columnIndex == 0) {
            return rowIndex + 1;
        } else if (columnIndex == 1) {
            return soilLayer.getName();
        }
        WallWaterSoilLayerDefinition definition = soilLayerDefinitionProvider.apply(situationProvider.get(), soilLayer);
        return definition == null ? Double.NaN : definition.getPermeability();
    }

    @Override
    public String[] getTooltips() {
        return HEADERS;
    }

    @Override
    public Formatter getFormatterFor(String columnName) {
        return columnName.equals(HEADERS[2]) ? PERMEABILITY_FORMATTER : null;
    }

    @Override
    public String getStringForRow(int rowIndex) {
        return "";
    }
}
