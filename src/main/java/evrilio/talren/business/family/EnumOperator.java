package evrilio.talren.business.family;

import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;

/**
 * Opérateur d'une valeur énumérée : la même valeur pour tous les membres, sauf exceptions.
 * @param <E> le type énuméré
 */
public class EnumOperator<E extends Enum<E>> extends AbstractOperator<E>
        implements XMLExportable<EnumOperator<E>, EnumOperator.EnumOperatorImporter<E>> {

    /**
     * The enum class is kept separately because an imported operator starts with no initial value
     * to derive it from.
     */
    private final Class<E> enumClass;

    /**
     * Crée l'opérateur.
     * @param initialValue la valeur des membres
     * @param family la famille de l'opérateur
     * @param description le libellé de la propriété
     */
    public EnumOperator(E initialValue, AbstractFamily<?> family, String description) {
        // getDeclaringClass still gives the enum type for constants with a body, where getClass
        // would not. A null value throws a NullPointerException here.
        this(initialValue.getDeclaringClass(), initialValue, family, description);
    }

    private EnumOperator(Class<E> enumClass, E initialValue, AbstractFamily<?> family, String description) {
        super(initialValue, family, description);
        this.enumClass = enumClass;
    }

    /**
     * Reprend les valeurs d'un opérateur relu.
     * @param operator l'opérateur copié
     */
    public void setFrom(EnumOperator<E> operator) {
        copyFrom(operator);
    }

    @Override
    protected void writeValue(SmartElement element, E value) {
        // Values are stored by constant name. Renaming a constant makes older files unreadable for
        // that value.
        element.setAttribute2("value", value.name());
    }

    @Override
    protected E readValue(SmartElement element) {
        return element.getAttributeValue2(enumClass, "value");
    }

    /**
     * Relit un opérateur d'une valeur énumérée, dont le type est donné à la création de l'importeur.
     * @param <E> le type énuméré
     */
    public static final class EnumOperatorImporter<E extends Enum<E>> implements XMLImporter<EnumOperator<E>> {

        private final Class<E> enumClass;

        /**
         * Each call to instance builds a new importer bound to one enum class.
         */
        private EnumOperatorImporter(Class<E> enumClass) {
            this.enumClass = enumClass;
        }

        /**
         * Retourne l'importeur des opérateurs du type énuméré donné.
         * @param <E> le type énuméré
         * @param enumClass la classe du type énuméré
         * @return l'importeur
         */
        public static <E extends Enum<E>> EnumOperatorImporter<E> instance(Class<E> enumClass) {
            return new EnumOperatorImporter<>(enumClass);
        }

        @Override
        public EnumOperator<E> importFromXML(SmartElement element, ReferenceContainer referenceContainer) {
            // The private constructor is used because the public one needs a non-null value to
            // find the enum class. The null initial value is replaced by readFromXML.
            EnumOperator<E> operator = new EnumOperator<>(enumClass, null, null, null);
            operator.readFromXML(element);
            return operator;
        }
    }
}
