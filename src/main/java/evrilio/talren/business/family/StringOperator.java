package evrilio.talren.business.family;

import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;

/**
 * Opérateur des noms : un schéma où "%n" est remplacé par le numéro du membre (1 pour le premier), sauf exceptions.
 */
public class StringOperator extends AbstractOperator<String>
        implements XMLExportable<StringOperator, StringOperator.StringOperatorImporter> {

    /** Marque du numéro de membre dans le schéma. */
    private static final String NUMBER_MARK = "%n";

    /**
     * Crée l'opérateur.
     * @param schema le schéma des noms
     * @param family la famille de l'opérateur
     * @param description le libellé de la propriété
     */
    public StringOperator(String schema, AbstractFamily<?> family, String description) {
        super(schema, family, description);
    }

    /**
     * Retourne le schéma des noms.
     * @return le schéma
     */
    public String getSchema() {
        // The schema is the initial value itself, so it is returned with its marks unreplaced.
        return initialValue;
    }

    /**
     * Change le schéma des noms.
     * @param schema le nouveau schéma
     */
    public void setSchema(String schema) {
        setInitialValue(schema);
    }

    /**
     * Retourne le nom du membre de rang donné.
     * @param index le rang du membre
     * @return le nom
     */
    public String getString(int index) {
        return getValue(index);
    }

    @Override
    protected String computeValue(int index) {
        // Every occurrence of the mark is replaced by the rank plus one. With the schema "C%n",
        // rank 0 gives "C1" and rank 4 gives "C5". A schema without the mark gives the same name
        // to every member.
        return initialValue.replace(NUMBER_MARK, String.valueOf(index + 1));
    }

    /**
     * Reprend les valeurs d'un opérateur relu.
     * @param operator l'opérateur copié
     */
    public void setFrom(StringOperator operator) {
        // Only the schema and exceptions are copied. This operator keeps its own family and
        // description.
        copyFrom(operator);
    }

    @Override
    protected void writeValue(SmartElement element, String value) {
        element.setAttribute2("value", value);
    }

    @Override
    protected String readValue(SmartElement element) {
        return element.getAttributeValue2("value");
    }

    /** Relit un opérateur des noms. */
    public static class StringOperatorImporter implements XMLImporter<StringOperator> {

        @Override
        public StringOperator importFromXML(SmartElement element, ReferenceContainer referenceContainer) {
            // The schema given here is a placeholder that readFromXML replaces. Without a family,
            // this operator only serves as a source for setFrom.
            StringOperator operator = new StringOperator("", null, null);
            operator.readFromXML(element);
            return operator;
        }
    }
}
