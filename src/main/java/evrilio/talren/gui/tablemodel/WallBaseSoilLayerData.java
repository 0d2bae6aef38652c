/*
 * Read-only view of the soil layers under a wall base, with each layer's top and bottom heights.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.Sequence;
import evrilio.talren.business.ReadOnlySoilLayer;

public interface WallBaseSoilLayerData {

    public Sequence<ReadOnlySoilLayer> getSoilLayers();

    public double getZTop(ReadOnlySoilLayer soilLayer);
    public double getZBottom(ReadOnlySoilLayer soilLayer);

}
