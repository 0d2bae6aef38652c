/*
 * Collects polygon replacement pairs in call order and packages them into a
 * PolygonReplacementDescriptor. Callers start with builder(), chain addPolygonReplacement, and
 * then call build. build hands the private implementation the sequence returned by cloneSequence.
 * The implementation takes added polygons from a pair whose key is null, and removed polygons from
 * pairs whose substitute sequence is empty.
 */
package evrilio.talren.business;

import javafx.util.Pair;

import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;

public class PolygonReplacementDescriptorBuilder {

    private final List2<Pair<ReadOnlyPolygon,Sequence<Polygon>>> polygonReplacements;

    /**
     * Private, so instances come only from builder().
     */
    private PolygonReplacementDescriptorBuilder() {
        polygonReplacements = new SmartList<>();
    }

    /**
     * A null polygon marks the substitutes as added polygons, and an empty substitutes sequence
     * marks the polygon as removed; getAddedPolygons and getRemovedPolygons read these cases back.
     */
    public PolygonReplacementDescriptorBuilder addPolygonReplacement(
            ReadOnlyPolygon polygon, Sequence<Polygon> substitutes) {
        polygonReplacements.add(new Pair<>(polygon, substitutes));
        return this;
    }

    public PolygonReplacementDescriptor build() {
        PolygonReplacementDescriptorImpl impl = new PolygonReplacementDescriptorImpl();
        impl.polygonReplacements = polygonReplacements.cloneSequence();
        return impl;
    }

    public static PolygonReplacementDescriptorBuilder builder() {
        return new PolygonReplacementDescriptorBuilder();
    }

    private static class PolygonReplacementDescriptorImpl implements PolygonReplacementDescriptor {

        private Sequence<Pair<ReadOnlyPolygon, Sequence<Polygon>>> polygonReplacements;

        @Override
        public Sequence<Pair<ReadOnlyPolygon, Sequence<Polygon>>> getPolygonReplacements() {
            return polygonReplacements;
        }

        @Override
        public Sequence<Polygon> getAddedPolygons() {
            // A replacement without a replaced polygon holds the added polygons
            for (Pair<ReadOnlyPolygon, Sequence<Polygon>> polygonReplacement : polygonReplacements) {
                // Only the first null-keyed pair counts, and any later ones are ignored.
                if (polygonReplacement.getKey() == null) {
                    return polygonReplacement.getValue().cloneSequence();
                }
            }
            return new SmartList<>();
        }

        @Override
        public Sequence<ReadOnlyPolygon> getRemovedPolygons() {
            // A polygon replaced by nothing counts as removed
            List2<ReadOnlyPolygon> removedPolygons = new SmartList<>();
            for (Pair<ReadOnlyPolygon, Sequence<Polygon>> polygonReplacement : polygonReplacements) {
                // A pair with a null key and no substitutes adds a null element here.
                if (polygonReplacement.getValue().isEmpty()) {
                    removedPolygons.add(polygonReplacement.getKey());
                }
            }
            return removedPolygons.cloneSequence();
        }

        @Override
        public String toString() {
            // Produces one indented line per pair in stored order, wrapped in braces; for example,
            // "    A=>[B,C]" for a replacement, or "    null=>[D]" for an added-polygon pair.
            String s = "replacements=\n{\n";
            for (Pair<ReadOnlyPolygon, Sequence<Polygon>> replacement : polygonReplacements) {
                ReadOnlyPolygon replacedPolygon = replacement.getKey();
                s = s + "    " + (replacedPolygon == null ? "null" : replacedPolygon.getName()) + "=>[";
                for (int i = 0; i < replacement.getValue().size(); i++) {
                    s = s + replacement.getValue().get(i).getName();
                    // No comma follows the last name, so an empty substitutes list prints as [].
                    if (i < replacement.getValue().size() - 1) {
                        s = s + ",";
                    }
                }
                s = s + "]\n";
            }
            s = s + "}";
            return s;
        }
    }

}
