package evrilio.common;

/** Objet identifié par un numéro de série (texte unique). */
public interface Serialed {

    /** Le numéro de série de l'objet. */
    String getSerial();
}
