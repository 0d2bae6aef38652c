/*
 * Finds the soil layers crossed by a vertical line under the middle of the selected wall's base,
 * and the highest and lowest crossing height of each. build drops that line from the base midpoint
 * to the project's substratum bottom cotation. It intersects the line with every enabled polygon
 * that has an affected soil layer and merges the heights per layer. The layers are then put in the
 * project's soil layer order. The result is an anonymous WallBaseSoilLayerData that reads the
 * local list and maps. Builders come only from the static builder method, because the constructor
 * is private.
 */
package evrilio.talren.gui.tablemodel;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.LineString;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.PolygonUtils;
import evrilio.talren.business.ReadOnlyPolygon;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.ReadOnlySoilLayer;
import evrilio.talren.business.ReadOnlyWallInfo;
import evrilio.talren.business.SegmentUtils;

public class WallBaseSoilLayerDataBuilder {

    /**
     * May be null, in which case build returns data with no soil layers.
     */
    private final ReadOnlySituation situation;

    private WallBaseSoilLayerDataBuilder(ReadOnlySituation situation) {
        this.situation = situation;
    }

    public WallBaseSoilLayerData build() {
        // Compute sequence of soil layers and for each soil layer, compute its zBottom and zTop
        List2<ReadOnlySoilLayer> soilLayers = new SmartList<>();
        // Each map has exactly one entry for every layer in soilLayers, added or widened together
        // with it.
        Map<ReadOnlySoilLayer,Double> zTopMap = new HashMap<>();
        Map<ReadOnlySoilLayer,Double> zBottomMap = new HashMap<>();
        // Without a selected wall, or when any of the four base coordinates is not entered, no
        // line is built and the data stays empty.
        if (situation != null && situation.getSelectedWall() != null) {
            ReadOnlyWallInfo wallInfo = situation.getWallInfoForWall(situation.getSelectedWall());
            if (wallInfo.isBasePoint1XEntered() && wallInfo.isBasePoint1YEntered() &&
                    wallInfo.isBasePoint2XEntered() && wallInfo.isBasePoint2YEntered()) {
                // The line starts at the base midpoint x and at the higher of the two base
                // heights. For example, base points (2, 1) and (6, 3) give a line from (4, 3) down
                // to the substratum bottom.
                double x = (wallInfo.getBasePoint1X()+wallInfo.getBasePoint2X())/2;
                double y = Math.max(wallInfo.getBasePoint1Y(), wallInfo.getBasePoint2Y());
                LineString line = SegmentUtils.createLineString(x, y, x, situation.getStage().getProject().getSubstratumBottomCotation());

                // For each polygon...
                for (ReadOnlyPolygon polygon : situation.getStage().getProject().getPolygons()) {
                    // ...if polygon is enabled
                    if (situation.getStage().isPolygonEnabled(polygon)) {
                        // Find affected soil layer on polygon. Do nothing if there is none
                        ReadOnlySoilLayer soilLayer = situation.getStage().getAffectedSoilLayerForPolygon(polygon);
                        // Polygons with no affected soil layer contribute nothing.
                        if (soilLayer != null) {
                            // Find intersection between vertical segment and polygon
                            Geometry intersection = line.intersection(PolygonUtils.getJTSGeometryFrom(polygon));
                            // At least two points are required, so a polygon the line only touches
                            // at a single point counts as no crossing.
                            if (!intersection.isEmpty() && intersection.getNumPoints() >= 2) {
                                // Update data
                                Coordinate[] coordinates = intersection.getCoordinates();
                                // When several polygons share one soil layer, the first crossing
                                // stores its highest and lowest y, and later crossings only widen
                                // that range. For example, a crossing from y 5 to 3 and then one
                                // from 2 to 0 give zTop 5 and zBottom 0. The orElse defaults apply
                                // only to an empty coordinate array, which the two-point check
                                // rules out.
                                if (!soilLayers.contains2(soilLayer)) {
                                    // Store soil layer
                                    soilLayers.add(soilLayer);

                                    // Store its zTop
                                    zTopMap.put(soilLayer,
                                            Arrays.stream(coordinates)
                                                .mapToDouble( coordinate -> coordinate.y )
                                                .max().orElse(1));

                                    // Store its zBottom
                                    zBottomMap.put(soilLayer,
                                            Arrays.stream(coordinates)
                                                .mapToDouble( coordinate -> coordinate.y )
                                                .min().orElse(0));
                                } else {
                                    // Store its updated zTop
                                    zTopMap.put(soilLayer,
                                            Math.max(zTopMap.get(soilLayer), Arrays.stream(coordinates).mapToDouble( coordinate -> coordinate.y ).max().orElse(1)));

                                    // Store its updated zBottom
                                    zBottomMap.put(soilLayer,
                                            Math.min(zBottomMap.get(soilLayer), Arrays.stream(coordinates).mapToDouble( coordinate -> coordinate.y ).min().orElse(0)));
                                }
                            }
                        }
                    }
                }

                // Reorder soil layers
                List2<ReadOnlySoilLayer> list = new SmartList<>();
                // Rebuilds the list in the project's soil layer order and keeps only crossed
                // layers, so the order in which polygons were visited does not matter.
                for (ReadOnlySoilLayer soilLayer : situation.getStage().getProject().getSoilLayers())
                    if (soilLayers.contains2(soilLayer))
                        list.add(soilLayer);

                // Store them back into soilLayers
                soilLayers.clear();
                // The list is refilled in place because the returned object captures soilLayers,
                // which must stay the same effectively final list.
                soilLayers.addAll(list);
            }
        }

        // Return wall base soil data
        return new WallBaseSoilLayerData() {
            @Override
            public Sequence<ReadOnlySoilLayer> getSoilLayers() {
                return soilLayers;
            }

            @Override
            public double getZTop(ReadOnlySoilLayer soilLayer) {
                // The layer must be one of those from getSoilLayers. For any other, the map lookup
                // gives null, and unboxing it to double throws NullPointerException.
                return zTopMap.get(soilLayer);
            }

            @Override
            public double getZBottom(ReadOnlySoilLayer soilLayer) {
                return zBottomMap.get(soilLayer);
            }
            
        };
    }

    /**
     * The only way to get a builder. Each call to build recomputes everything from the situation.
     */
    public static WallBaseSoilLayerDataBuilder builder(ReadOnlySituation situation) {
        return new WallBaseSoilLayerDataBuilder(situation);
    }
}
