/*
 * Read-only view of the soil layers found under a wall base.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.Sequence;
import evrilio.talren.business.ReadOnlySoilLayer;

public interface WallWaterSoilLayerData {

    public Sequence<ReadOnlySoilLayer> getSoilLayers();

}
