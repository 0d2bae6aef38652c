package evrilio.talren.business.family;

import java.util.Map;
import java.util.TreeMap;

import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.ProjectUtils;

/**
 * Opérateur d'une famille : donne la valeur d'une propriété pour chaque membre, calculée depuis une valeur initiale,
 * sauf pour les membres auxquels une exception impose leur propre valeur.
 * @param <T> le type de la valeur
 */
public abstract class AbstractOperator<T> implements XMLExportablePrototype {

    private final AbstractFamily<?> family;
    private final String description;
    /** Valeur initiale, celle du premier membre. */
    protected T initialValue;
    /**
     * A TreeMap keeps exceptions sorted by rank, so the export writes them in that order. Ranks
     * beyond the family size are kept as they are.
     */
    private final Map<Integer, T> exceptions = new TreeMap<>();

    /**
     * Crée l'opérateur.
     * @param initialValue la valeur initiale
     * @param family la famille dont les modifications sont signalées au projet (null pour un opérateur relu)
     * @param description le libellé de la propriété
     */
    protected AbstractOperator(T initialValue, AbstractFamily<?> family, String description) {
        this.initialValue = initialValue;
        this.family = family;
        this.description = description;
    }

    /**
     * Retourne le libellé de la propriété.
     * @return le libellé
     */
    public String getDescription() {
        return description;
    }

    /**
     * Retourne la valeur du membre de rang donné : son exception s'il en a une, sinon la valeur calculée.
     * @param index le rang du membre
     * @return la valeur
     */
    public T getValue(int index) {
        T exception = exceptions.get(index);
        // A rank with no exception falls back on the rule of the subclass.
        return exception != null ? exception : computeValue(index);
    }

    /**
     * Calcule la valeur du membre de rang donné, hors exception : par défaut, la valeur initiale.
     * @param index le rang du membre
     * @return la valeur
     */
    protected T computeValue(int index) {
        return initialValue;
    }

    /**
     * Change la valeur initiale.
     * @param initialValue la nouvelle valeur
     */
    public void setInitialValue(T initialValue) {
        // A null value throws a NullPointerException here. Setting an equal value does not report
        // a modification.
        if (!initialValue.equals(this.initialValue)) {
            setAsModified();
        }
        this.initialValue = initialValue;
    }

    /**
     * Impose la valeur d'un membre, en dehors de la règle de l'opérateur.
     * @param index le rang du membre
     * @param value la valeur imposée
     */
    public void addException(int index, T value) {
        // Rank 0 is accepted. No upper bound is checked against the family size.
        if (index < 0) {
            throw new IllegalArgumentException("Index must be positive");
        }
        // put returns the previous value. Re-imposing the same value is not reported, and a null
        // value throws a NullPointerException.
        if (!value.equals(exceptions.put(index, value))) {
            setAsModified();
        }
    }

    /**
     * Reprend la valeur initiale et les exceptions d'un autre opérateur (à la relecture), sans signaler de
     * modification.
     * @param operator l'opérateur copié
     */
    protected void copyFrom(AbstractOperator<T> operator) {
        // Exceptions are replaced, not merged. No modification is signalled, because this copies a
        // read-back state.
        initialValue = operator.initialValue;
        exceptions.clear();
        exceptions.putAll(operator.exceptions);
    }

    /** Signale au projet la modification de la famille. */
    protected void setAsModified() {
        // Operators created by an importer have no family, so their changes are never reported.
        if (family != null) {
            ProjectUtils.getProject().setAsModified(family, null);
        }
    }

    @Override
    public SmartElement exportToXML(String elementName) {
        SmartElement element = new DefaultSmartElement(elementName);
        // The initial value is written on the operator element itself. Each exception becomes a
        // child element carrying its rank.
        writeValue(element, initialValue);
        for (Map.Entry<Integer, T> exception : exceptions.entrySet()) {
            SmartElement exceptionElement = new DefaultSmartElement("exception");
            exceptionElement.setAttribute2("index", exception.getKey());
            writeValue(exceptionElement, exception.getValue());
            element.addContent2(exceptionElement);
        }
        return element;
    }

    /**
     * Relit la valeur initiale et les exceptions écrites par {@link #exportToXML(String)}.
     * @param element l'élément de l'opérateur
     */
    protected void readFromXML(SmartElement element) {
        // Existing exceptions are not cleared here, so this is meant for a freshly built operator.
        initialValue = readValue(element);
        for (SmartElement exceptionElement : element.getChildren2("exception")) {
            // If an index is repeated, the last one read wins.
            exceptions.put(exceptionElement.getAttributeValue2(INTEGER, "index"), readValue(exceptionElement));
        }
    }

    /**
     * Écrit une valeur dans les attributs d'un élément.
     * @param element l'élément
     * @param value la valeur
     */
    protected abstract void writeValue(SmartElement element, T value);

    /**
     * Lit une valeur dans les attributs d'un élément.
     * @param element l'élément
     * @return la valeur
     */
    protected abstract T readValue(SmartElement element);
}
