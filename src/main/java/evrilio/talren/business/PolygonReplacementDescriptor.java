/*
 * Describes polygon edits as replaced-polygon-to-substitutes pairs, with added and removed
 * polygons exposed separately.
 */
package evrilio.talren.business;

import javafx.util.Pair;

import evrilio.common.Sequence;

public interface PolygonReplacementDescriptor {
    Sequence<Pair<ReadOnlyPolygon, Sequence<Polygon>>> getPolygonReplacements();
    Sequence<Polygon> getAddedPolygons();
    Sequence<ReadOnlyPolygon> getRemovedPolygons();
}
