package evrilio.common;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Stream;

/**
 * Liste enrichie, également vue comme une {@link Sequence} en lecture seule.
 *
 * @param <T> le type des éléments
 */
public interface List2<T> extends List<T>, Sequence<T> {

    /** Ajoute l'élément en fin de liste et renvoie cette liste (appels chaînés). */
    List2<T> add2(T element);

    /** Ajoute tous les éléments d'une suite (ou de tout itérable) ; renvoie true si la liste a changé. */
    default boolean addAll(final Iterable<? extends T> elements) {
        // The identity mapping adds each element unchanged.
        return addAll(elements, element -> element);
    }

    /** Ajoute l'image par la fonction donnée de chacun des éléments source ; renvoie true si la liste a changé. */
    default <S> boolean addAll(final Iterable<? extends S> sources, final Function<? super S, ? extends T> mapper) {
        boolean changed = false;
        for (final S source : sources) {
            // Compound assignment does not short-circuit, so add runs for every source even after
            // a change is recorded.
            changed |= add(mapper.apply(source));
        }
        return changed;
    }

    /** Index du premier élément égal, ou -1. */
    @Override
    default int indexOf2(final Object element) {
        // Uses List.indexOf, so matching relies on equals.
        return indexOf(element);
    }

    /** Renvoie un flux séquentiel des éléments. */
    @Override
    default Stream<T> stream() {
        // Settles stream() on the List version.
        return List.super.stream();
    }
}
