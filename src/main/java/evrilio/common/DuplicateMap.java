package evrilio.common;

import java.util.AbstractMap;
import java.util.Map;

/**
 * Association clé-valeur qui admet plusieurs fois la même clé et conserve l'ordre d'insertion.
 *
 * @param <K> le type des clés
 * @param <V> le type des valeurs
 */
public class DuplicateMap<K, V> {

    /** Les couples dans l'ordre d'ajout. */
    private final List2<Map.Entry<K, V>> entries = new SmartList<>();

    /** Ajoute un couple, sans remplacer ceux qui ont déjà la même clé. */
    public void put(final K key, final V value) {
        // Immutable entries: setValue on a returned entry throws UnsupportedOperationException.
        // Every couple with an equal key is kept, in insertion order.
        entries.add(new AbstractMap.SimpleImmutableEntry<>(key, value));
    }

    /** Renvoie tous les couples, doublons compris, dans l'ordre d'ajout. */
    public Sequence<Map.Entry<K, V>> entryList() {
        return entries.cloneSequence();
    }
}
