/*
 * Holds a list of polygon replacements, each pairing a replaced polygon with the polygons that
 * replace it, and answers queries over that list. Subclasses fill it through
 * addPolygonReplacement, and the getters derive views from the same entries. An entry with a null
 * key stands for polygons added without replacing anything, and an entry with an empty replacing
 * list stands for a removal.
 */
package evrilio.talren.business;

import java.util.AbstractMap.SimpleImmutableEntry;
import java.util.Iterator;

import javafx.util.Pair;

import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;

public class DefaultPolygonReplacementDescriptor implements PolygonReplacementDescriptor {
	/**
	 * Each entry is (replaced polygon, replacing polygons), and the key may be null.
	 */
	private final List2<SimpleImmutableEntry<ReadOnlyPolygon, List2<Polygon>>> polygonReplacements;
	
	public DefaultPolygonReplacementDescriptor() {
		this.polygonReplacements = new SmartList<SimpleImmutableEntry<ReadOnlyPolygon, List2<Polygon>>>();
	}
	
	/**
	 * Stores the caller's list inside an immutable entry, so the entry can't later be re-pointed
	 * to another list.
	 */
	protected void addPolygonReplacement(ReadOnlyPolygon replacedPolygon, List2<Polygon> replacingPolygons) {
		this.polygonReplacements.add(new SimpleImmutableEntry<ReadOnlyPolygon, List2<Polygon>>(replacedPolygon, replacingPolygons));
	}
	
	@Override
	public Sequence<Pair<ReadOnlyPolygon, Sequence<Polygon>>> getPolygonReplacements() {
		// SmartList builds the result by mapping each entry to a Pair, and each replacing list
		// goes through cloneSequence.
		return new SmartList<>(this.polygonReplacements, polygonReplacement -> new Pair<ReadOnlyPolygon, Sequence<Polygon>>(polygonReplacement.getKey(), polygonReplacement.getValue().cloneSequence()));
	}
	
	@Override
	public Sequence<Polygon> getAddedPolygons() {
		// Only the first entry with a null key is used; any later null-keyed entries are ignored.
		// If there is none, an empty list is returned.
		for (SimpleImmutableEntry<ReadOnlyPolygon, List2<Polygon>> polygonReplacement : this.polygonReplacements) {
			if (polygonReplacement.getKey() == null) {
				return polygonReplacement.getValue().cloneSequence();
			}
		}
		return new SmartList<Polygon>();
	}
	
	@Override
	public Sequence<ReadOnlyPolygon> getRemovedPolygons() {
		List2<ReadOnlyPolygon> removedPolygons = new SmartList<ReadOnlyPolygon>();
		for (SimpleImmutableEntry<ReadOnlyPolygon, List2<Polygon>> polygonReplacement : this.polygonReplacements) {
			// Any entry with an empty replacing list counts as a removal, so a null-keyed entry
			// with an empty list adds null here.
			if (polygonReplacement.getValue().isEmpty()) {
				removedPolygons.add(polygonReplacement.getKey());
			}
		}
		return removedPolygons.cloneSequence();
	}
	
	@Override
	public String toString() {
		// For one entry A replaced by B and C this yields "replacements=\n{\n    A=>[B,C]\n}"; a
		// null key prints as "null".
		String s = "replacements=\n{\n";
		
		for (Iterator<SimpleImmutableEntry<ReadOnlyPolygon, List2<Polygon>>> iterator = this.polygonReplacements.iterator(); iterator.hasNext();) {
			SimpleImmutableEntry<ReadOnlyPolygon, List2<Polygon>> replacement = iterator.next();
			
			ReadOnlyPolygon replacedPolygon = replacement.getKey();
			s += "    "+(replacedPolygon == null ? "null" : replacedPolygon.getName())+"=>[";

			for (int i = 0; i < replacement.getValue().size(); i++) {
				s += replacement.getValue().get(i).getName();
				// Adds a comma after every name but the last, so [B,C] rather than [B,C,].
				if (i < replacement.getValue().size() - 1) {
					s += ",";
				}
			}
			s += "]\n";
		}
		
		s += "}";
		return s;
	}
}
