package evrilio.common;

import java.util.UUID;

/**
 * Générateur d'identifiants uniques (numéros de série de projet).
 */
public final class SerialGenerator {

    private SerialGenerator() {
    }

    /** Renvoie un nouvel identifiant unique, formé de 32 chiffres hexadécimaux (utilisable dans un nom de fichier). */
    public static String generateSerial() {
        // The UUID text is 36 characters; removing its four hyphens leaves 32 hex digits.
        return UUID.randomUUID().toString().replace("-", "");
    }
}
