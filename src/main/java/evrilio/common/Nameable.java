package evrilio.common;

/** Objet qui porte un nom. */
public interface Nameable {

    /** Le nom de l'objet. */
    String getName();
}
