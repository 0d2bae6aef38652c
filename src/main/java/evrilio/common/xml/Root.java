package evrilio.common.xml;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Document JDOM dont la racine est un {@link SmartElement}, prêt à écrire avec un {@code XMLOutputter}.
 */
public final class Root extends Document {

    private Root(Element rootElement) {
        super(rootElement);
    }

    /**
     * Plante un élément sans parent comme racine d'un nouveau document.
     *
     * @param element l'élément racine, venu d'un {@link DefaultSmartElement}
     * @return le document
     */
    public static Root plant(SmartElement element) {
        // The element must be a JDOM Element with no parent; JDOM refuses to root an element that
        // already has one.
        return new Root((Element) element);
    }
}
