package evrilio.common;

/** Associe à un objet d'entrée un objet de sortie (conversion élément par élément). */
@FunctionalInterface
public interface Linker<I, O> {

    /** Renvoie l'objet associé à l'entrée donnée. */
    O link(I input);
}
