package evrilio.common.xml;

/**
 * Levée quand une référence demandée à un {@link ReferenceContainer} n'y est pas.
 */
public class ReferenceNotFoundException extends Exception {

    private final String referenceName;

    private final Class<?> referenceClass;

    /**
     * Crée l'exception.
     *
     * @param referenceName le nom de la référence absente
     * @param referenceClass la classe attendue, ou null si elle n'est pas connue
     */
    public ReferenceNotFoundException(String referenceName, Class<?> referenceClass) {
        // For example "Reference not found: parent", or "Reference not found: parent
        // (java.lang.String)" when the class is known.
        super("Reference not found: " + referenceName + (referenceClass == null ? "" : " (" + referenceClass.getName() + ")"));
        this.referenceName = referenceName;
        this.referenceClass = referenceClass;
    }

    /** Renvoie le nom de la référence absente. */
    public String getReferenceName() {
        return referenceName;
    }

    /** Renvoie la classe attendue, ou null. */
    public Class<?> getReferenceClass() {
        return referenceClass;
    }

    /** Indique si la classe attendue est connue. */
    public boolean referenceClassSpecified() {
        return referenceClass != null;
    }
}
