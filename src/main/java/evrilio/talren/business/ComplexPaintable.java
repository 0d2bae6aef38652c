package evrilio.talren.business;

/**
 * interface des objets paintables qui ont besoin d'une classe helper.
 * 
 * @param <H> Le type du PainterHelper à retourner dans getPainterHelper().
 */
public interface ComplexPaintable<H extends ComplexPaintable.PainterHelper> extends Paintable {

    /**
     * interface pour un helper de classe qui peindra de manière plus appropriée un objet paintable
     */
    interface PainterHelper {
    }

    /**
     * retourne l'instance de helper pour peindre les objets de ce type
     * 
     * @return l'instance de helper qui peindra de manière plus appropriée les objets de ce type
     */
    H getPainterHelper();
}
