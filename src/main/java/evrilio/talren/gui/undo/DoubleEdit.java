package evrilio.talren.gui.undo;

import java.util.function.ObjDoubleConsumer;
import java.util.function.ToDoubleFunction;

/**
 * Édition d'une propriété réelle d'un objet du modèle, lue et écrite par un accesseur et un modificateur.
 *
 * @param <T> type de l'objet
 */
public class DoubleEdit<T> extends ValueEdit<Double> {

    /**
     * Constructeur. À construire avant de modifier l'objet : l'ancienne valeur est lue ici.
     *
     * @param object objet modifié
     * @param newValue nouvelle valeur
     * @param getter lit la valeur de l'objet
     * @param setter écrit la valeur dans l'objet
     * @param presentationName nom de l'édition
     */
    public DoubleEdit(final T object, final double newValue, final ToDoubleFunction<T> getter,
            final ObjDoubleConsumer<T> setter, final String presentationName) {
        // The old value is read through the getter right now, and the setter stays bound to this
        // object for undo and redo.
        super(getter.applyAsDouble(object), newValue, value -> setter.accept(object, value), presentationName);
    }
}
