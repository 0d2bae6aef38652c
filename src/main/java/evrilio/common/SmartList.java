package evrilio.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.function.Function;

/**
 * Liste tableau implémentant {@link List2}, constructible depuis une suite, un tableau ou une collection.
 *
 * @param <T> le type des éléments
 */
public class SmartList<T> extends ArrayList<T> implements List2<T> {

    /** Crée une liste vide. */
    public SmartList() {
        super();
    }

    /** Crée une liste vide de capacité initiale donnée. */
    public SmartList(final int capacity) {
        super(capacity);
    }

    /** Crée une liste contenant, dans l'ordre, les éléments donnés (collection ou suite). */
    public SmartList(final Iterable<? extends T> elements) {
        // The list is presized only when the size is known; otherwise 10 is used.
        super(elements instanceof Collection ? ((Collection<?>) elements).size() : 10);
        for (final T element : elements) {
            // super.add keeps any overridden add out of construction.
            super.add(element);
        }
    }

    /** Crée une liste contenant, dans l'ordre, les éléments du tableau donné. */
    @SafeVarargs
    public SmartList(final T... elements) {
        // A null array throws NullPointerException here.
        super(elements.length);
        for (final T element : elements) {
            super.add(element);
        }
    }

    /** Crée une liste contenant l'image par la fonction donnée de chacun des éléments source. */
    public <S> SmartList(final Iterable<? extends S> sources, final Function<? super S, ? extends T> mapper) {
        // Results go in source order, and null results from the mapper are kept.
        super();
        for (final S source : sources) {
            super.add(mapper.apply(source));
        }
    }

    /** Ajoute l'élément en fin de liste et renvoie cette liste. */
    @Override
    public SmartList<T> add2(final T element) {
        add(element);
        return this;
    }

    /** Renvoie une copie indépendante de la liste. */
    @Override
    public SmartList<T> cloneSequence() {
        // The copy is shallow, so elements are shared with this list.
        return new SmartList<>(this);
    }
}
