/*
 * Lists the soil layers crossed by a vertical line under the middle of the selected wall's base,
 * without their heights. The line, the polygon filtering and the two-point crossing test are the
 * same as in WallBaseSoilLayerDataBuilder. Each crossed layer is kept once, and the layers are
 * returned in the project's soil layer order. Builders come only from the static builder method.
 */
package evrilio.talren.gui.tablemodel;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.LineString;

import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.PolygonUtils;
import evrilio.talren.business.ReadOnlyPolygon;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.ReadOnlySoilLayer;
import evrilio.talren.business.ReadOnlyWallInfo;
import evrilio.talren.business.SegmentUtils;

public class WallWaterSoilLayerDataBuilder {

    private final ReadOnlySituation situation;

    private WallWaterSoilLayerDataBuilder(ReadOnlySituation situation) {
        this.situation = situation;
    }

    public WallWaterSoilLayerData build() {
        // Compute sequence of soil layers
        List2<ReadOnlySoilLayer> soilLayers = new SmartList<>();
        // A null situation, no selected wall, or any base coordinate not entered leaves the list
        // empty.
        if (situation != null && situation.getSelectedWall() != null) {
            ReadOnlyWallInfo wallInfo = situation.getWallInfoForWall(situation.getSelectedWall());
            if (wallInfo.isBasePoint1XEntered() && wallInfo.isBasePoint1YEntered() &&
                    wallInfo.isBasePoint2XEntered() && wallInfo.isBasePoint2YEntered()) {
                double x = (wallInfo.getBasePoint1X()+wallInfo.getBasePoint2X())/2;
                double y = Math.max(wallInfo.getBasePoint1Y(), wallInfo.getBasePoint2Y());
                // Example: base points (2, 1) and (6, 3) give a line at x 4 from height 3 down to
                // the substratum bottom cotation.
                LineString line = SegmentUtils.createLineString(x, y, x, situation.getStage().getProject().getSubstratumBottomCotation());

                // For each polygon...
                for (ReadOnlyPolygon polygon : situation.getStage().getProject().getPolygons()) {
                    // ...if polygon is enabled
                    if (situation.getStage().isPolygonEnabled(polygon)) {
                        // Find affected soil layer on polygon. Do nothing if there is none
                        ReadOnlySoilLayer soilLayer = situation.getStage().getAffectedSoilLayerForPolygon(polygon);
                        if (soilLayer != null) {
                            // Find intersection between vertical segment and polygon
                            Geometry intersection = line.intersection(PolygonUtils.getJTSGeometryFrom(polygon));
                            // A single-point touch is not a crossing. A layer reached through
                            // several polygons is stored only once.
                            if (!intersection.isEmpty() && intersection.getNumPoints() >= 2) {
                                if (!soilLayers.contains2(soilLayer)) {
                                    // Store soil layer
                                    soilLayers.add(soilLayer);
                                }
                            }
                        }
                    }
                }

                // Reorder soil layers
                List2<ReadOnlySoilLayer> list = new SmartList<>();
                // Keeps the project's soil layer order regardless of the order in which polygons
                // were visited.
                for (ReadOnlySoilLayer soilLayer : situation.getStage().getProject().getSoilLayers())
                    if (soilLayers.contains2(soilLayer))
                        list.add(soilLayer);

                // Store them back into soilLayers
                soilLayers.clear();
                // The list is refilled in place because the anonymous result captures soilLayers,
                // which must be effectively final.
                soilLayers.addAll(list);
            }
        }

        // Return wall water soil data
        return new WallWaterSoilLayerData() {
            @Override
            public Sequence<ReadOnlySoilLayer> getSoilLayers() {
                return soilLayers;
            }
        };
    }

    /**
     * Each call to build on the returned builder recomputes the layers from the situation.
     */
    public static WallWaterSoilLayerDataBuilder builder(ReadOnlySituation situation) {
        return new WallWaterSoilLayerDataBuilder(situation);
    }
}
