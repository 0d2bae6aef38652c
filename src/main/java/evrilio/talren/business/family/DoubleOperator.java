package evrilio.talren.business.family;

import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;

/**
 * Opérateur d'une valeur réelle : la même valeur pour tous les membres, sauf exceptions.
 */
public class DoubleOperator extends AbstractOperator<Double>
        implements XMLExportable<DoubleOperator, DoubleOperator.DoubleOperatorImporter> {

    /**
     * Crée l'opérateur.
     * @param initialValue la valeur des membres
     * @param family la famille de l'opérateur
     * @param description le libellé de la propriété
     */
    public DoubleOperator(double initialValue, AbstractFamily<?> family, String description) {
        super(initialValue, family, description);
    }

    /**
     * Retourne la valeur du membre de rang donné.
     * @param index le rang du membre
     * @return la valeur
     */
    public double getValue2(int index) {
        // The Double is unboxed here, so a null value would throw a NullPointerException.
        return getValue(index);
    }

    /**
     * Reprend les valeurs d'un opérateur relu.
     * @param operator l'opérateur copié
     */
    public void setFrom(DoubleOperator operator) {
        // Only the values are copied. This operator keeps its own family and description.
        copyFrom(operator);
    }

    @Override
    protected void writeValue(SmartElement element, Double value) {
        element.setAttribute2("value", value);
    }

    @Override
    protected Double readValue(SmartElement element) {
        return element.getAttributeValue2(DOUBLE, "value");
    }

    /** Relit un opérateur de valeur réelle. */
    public static class DoubleOperatorImporter implements XMLImporter<DoubleOperator> {

        @Override
        public DoubleOperator importFromXML(SmartElement element, ReferenceContainer referenceContainer) {
            // The value 0.0 is a placeholder that readFromXML overwrites. Without a family or
            // description, this operator only serves as a source for setFrom.
            DoubleOperator operator = new DoubleOperator(0.0, null, null);
            operator.readFromXML(element);
            return operator;
        }
    }
}
