/*
 * Checks two collection helpers. A sequence taken with cloneSequence keeps the list's content from
 * that moment, and DuplicateMap keeps repeated keys as separate entries in insertion order.
 */
package evrilio.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class CollectionsTest {


    @Test
    void clonedSequenceIsIndependentOfTheList() {
        final SmartList<String> list = new SmartList<String>().add2("a").add2("b");
        final Sequence<String> view = list.cloneSequence();
        // Both an append and a replacement made after the snapshot must stay invisible to view,
        // which still holds only "a" and "b".
        list.add("c");
        list.set(0, "z");
        assertEquals(List.of("a", "b"), view.stream().collect(Collectors.toList()));
    }


    @Test
    void duplicateMapKeepsEveryPairInOrder() {
        final DuplicateMap<String, Object> map = new DuplicateMap<>();
        map.put("type", "save");
        map.put("date", 1);
        // A second "type" key adds a third entry instead of replacing the first, so "save" stays
        // first and "open" comes last.
        map.put("type", "open");
        final Sequence<Map.Entry<String, Object>> entries = map.entryList();
        assertEquals(3, entries.size());
        assertEquals(Map.entry("type", "save"), entries.getFirst());
        assertEquals(Map.entry("type", "open"), entries.getLast());
        assertFalse(entries.isEmpty());
    }
}
