package evrilio.common;

import java.util.Objects;
import java.util.stream.Stream;

/**
 * Vue en lecture seule d'une suite ordonnée d'éléments.
 *
 * @param <T> le type des éléments
 */
public interface Sequence<T> extends Iterable<T> {

    /** Renvoie le nombre d'éléments. */
    int size();

    /** Renvoie l'élément à l'index donné. */
    T get(int index);

    /** Indique si la suite est vide. */
    boolean isEmpty();

    /** Indique si la suite contient l'objet donné (au sens de equals). */
    boolean contains(Object o);

    /** Renvoie un flux séquentiel des éléments. */
    Stream<T> stream();

    /** Copie les éléments dans un tableau du type donné (comme Collection.toArray). */
    <A> A[] toArray(A[] array);

    /** Indique si l'élément appartient à la suite (l'élément cherché peut être d'un type plus large). */
    default boolean contains2(final Object element) {
        // Any widening of the element type comes from contains taking an Object.
        return contains(element);
    }

    /** Index du premier élément égal, ou -1 s'il est absent (l'élément cherché peut être d'un type plus large). */
    default int indexOf2(final Object element) {
        // This is a linear scan using Objects.equals, so a null argument finds the first null
        // element.
        for (int i = 0; i < size(); i++) {
            if (Objects.equals(get(i), element)) {
                return i;
            }
        }
        return -1;
    }

    /** Renvoie le premier élément, ou null si la suite est vide. */
    default T getFirst() {
        // A null result is ambiguous when the first element is itself null.
        return isEmpty() ? null : get(0);
    }

    /** Renvoie le dernier élément, ou null si la suite est vide. */
    default T getLast() {
        // A null result is ambiguous when the last element is itself null.
        return isEmpty() ? null : get(size() - 1);
    }

    /** Renvoie une copie indépendante de la suite (les éléments ne sont pas clonés). */
    default Sequence<T> cloneSequence() {
        // The copy is a SmartList that shares the same element objects.
        return new SmartList<>(this);
    }
}
