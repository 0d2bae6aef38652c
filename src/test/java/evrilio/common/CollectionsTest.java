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
    void sequenceLookupsFollowInsertionOrder() {
        final SmartList<String> list = new SmartList<>("a", "b", "c", "b");
        assertEquals(1, list.indexOf2("b"));
        assertEquals(-1, list.indexOf2("z"));
        assertEquals("a", list.getFirst());
        assertEquals("b", list.getLast());
        assertTrue(list.contains2("c"));
        final Sequence<String> empty = new SmartList<>();
        assertNull(empty.getFirst());
        assertNull(empty.getLast());
        assertEquals(-1, empty.indexOf2("a"));
    }

    @Test
    void clonedSequenceIsIndependentOfTheList() {
        final SmartList<String> list = new SmartList<String>().add2("a").add2("b");
        final Sequence<String> view = list.cloneSequence();
        list.add("c");
        list.set(0, "z");
        assertEquals(List.of("a", "b"), view.stream().collect(Collectors.toList()));
    }

    @Test
    void listsAreBuiltFromSequencesArraysAndMappings() {
        final Sequence<Integer> numbers = new SmartList<>(1, 2, 3);
        final List2<Integer> copy = new SmartList<>(numbers);
        copy.addAll(numbers);
        assertEquals(List.of(1, 2, 3, 1, 2, 3), copy);
        final List2<String> mapped = new SmartList<>(numbers, n -> "n" + n);
        mapped.addAll(numbers, n -> "m" + n);
        assertEquals(List.of("n1", "n2", "n3", "m1", "m2", "m3"), mapped);
    }

    @Test
    void duplicateMapKeepsEveryPairInOrder() {
        final DuplicateMap<String, Object> map = new DuplicateMap<>();
        map.put("type", "save");
        map.put("date", 1);
        map.put("type", "open");
        final Sequence<Map.Entry<String, Object>> entries = map.entryList();
        assertEquals(3, entries.size());
        assertEquals(Map.entry("type", "save"), entries.getFirst());
        assertEquals(Map.entry("type", "open"), entries.getLast());
        assertFalse(entries.isEmpty());
    }
}
