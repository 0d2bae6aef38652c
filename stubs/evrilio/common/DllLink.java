package evrilio.common;

/**
 * Tient lieu du lien avec la bibliothèque native de la clé de licence (dongle), qui n'est pas disponible ici.
 * C'est un remplaçant : {@link #login(long, int)} et {@link #login(LicenseType, int)} refusent TOUJOURS la
 * connexion en levant {@link LicenseException} ; aucune clé, aucun réglage, aucun argument ni aucune date ne les
 * fait réussir. {@link #logout(int)} ne fait rien (aucune licence n'est jamais tenue).
 */
public final class DllLink {

    /** Types de licence que l'on peut demander à la clé. */
    public enum LicenseType {
        /** Licence professionnelle servie par une clé LDK. */
        PROFESSIONAL_LICENSE_WITH_LDK
    }

    private DllLink() {
    }

    /**
     * Demande une licence à la clé d'identifiant donné.
     *
     * @throws LicenseException toujours : la bibliothèque de la clé n'est pas disponible
     */
    public static void login(long keyId, int timeout) throws LicenseException {
        throw refused("key " + keyId);
    }

    /**
     * Demande une licence du type donné à n'importe quelle clé.
     *
     * @throws LicenseException toujours : la bibliothèque de la clé n'est pas disponible
     */
    public static void login(LicenseType licenseType, int timeout) throws LicenseException {
        throw refused(String.valueOf(licenseType));
    }

    /** Rend la licence tenue ; sans effet, aucune licence n'étant jamais obtenue. */
    public static void logout(int timeout) {
        // Rien à rendre
    }

    private static LicenseException refused(String what) {
        Common.getLogger().info("License refused (" + what + "): the license key library is not available");
        return new LicenseException("License key library not available");
    }
}
