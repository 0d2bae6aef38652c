package evrilio.talren.business.variability;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.Project;

/**
 * Paramètre rendu variable dans l'étude de variabilité d'une situation : un paramètre d'un objet du projet et
 * l'intervalle (valeurs minimale et maximale) que l'étude lui fait parcourir. Pendant une étude, celle-ci lui donne
 * sa valeur courante.
 */
public class VariableParameter implements XMLExportable<VariableParameter, VariableParameter.VariableParameterImporter> {

    private final VariabilityProviderPrototype variabilityProvider;
    private final ParameterDescriptor<?> descriptor;
    private double minimum;
    private double maximum;
    /**
     * Null outside a study. Neither exported to XML nor copied by cloneParameter.
     */
    private VariabilityStudy study;

    private VariableParameter(VariabilityProviderPrototype variabilityProvider, ParameterDescriptor<?> descriptor,
            double minimum, double maximum) {
        this.variabilityProvider = variabilityProvider;
        this.descriptor = descriptor;
        this.minimum = minimum;
        this.maximum = maximum;
    }

    /**
     * Rend variable un paramètre disponible.
     * @param availableParameter le paramètre et l'objet qui le porte
     * @param minimum la valeur minimale
     * @param maximum la valeur maximale
     */
    public VariableParameter(AvailableParameter availableParameter, double minimum, double maximum) {
        this(availableParameter.getVariabilityProvider(), availableParameter.getDescriptor(), minimum, maximum);
    }

    /** @return l'objet qui porte le paramètre */
    public VariabilityProviderPrototype getVariabilityProvider() {
        return variabilityProvider;
    }

    /** @return la description du paramètre */
    public ParameterDescriptor<?> getDescriptor() {
        return descriptor;
    }

    /** @return le nom de l'objet suivi de celui du paramètre */
    public String getName() {
        // Built from the current language's label on each call, so it is not suited as a stored
        // key.
        return variabilityProvider.getName() + " : " + descriptor.getFieldHelper().getFieldName();
    }

    /** @return la valeur minimale */
    public double getMinimum() {
        return minimum;
    }

    /** @param minimum la valeur minimale */
    public void setMinimum(double minimum) {
        this.minimum = minimum;
    }

    /** @return la valeur maximale */
    public double getMaximum() {
        return maximum;
    }

    /** @param maximum la valeur maximale */
    public void setMaximum(double maximum) {
        this.maximum = maximum;
    }

    /** @return l'étude en cours sur ce paramètre, ou null s'il n'est pas étudié */
    public VariabilityStudy getStudy() {
        return study;
    }

    /**
     * Attache ou détache l'étude en cours.
     * @param study l'étude, ou null à la fin de l'étude
     */
    public void setStudy(VariabilityStudy study) {
        this.study = study;
    }

    /**
     * Copie ce paramètre, sans son étude en cours.
     * @return la copie
     */
    public VariableParameter cloneParameter() {
        // The provider and descriptor are shared, not copied; only the bounds are duplicated.
        return new VariableParameter(variabilityProvider, descriptor, minimum, maximum);
    }

    @Override
    public SmartElement exportToXML(String elementName) {
        SmartElement element = new DefaultSmartElement(elementName);
        // Stored by constant name and read back through ParameterDescriptor.valueOf.
        element.setAttribute2("descriptor", descriptor.getName());
        element.setAttribute2("minimum", minimum);
        element.setAttribute2("maximum", maximum);
        // The provider writes its own attributes into this same element, such as providerType and
        // possibly providerIndex. They must not clash with descriptor, minimum or maximum.
        variabilityProvider.storeToXML(element);
        return element;
    }

    /** Relit un paramètre variable : retrouve l'objet qui le porte par le restaurateur de sa classe. */
    public static class VariableParameterImporter implements XMLImporter<VariableParameter> {

        @Override
        public VariableParameter importFromXML(SmartElement element, ReferenceContainer referenceContainer)
                throws ReferenceNotFoundException, Exception {
            // providerType is a simple class name resolved in Project's package, so only provider
            // classes of that package can be read back.
            Class<?> providerClass = Class.forName(Project.class.getPackageName() + "." + element.getAttributeValue2("providerType"));
            Constructor<?> constructor = findRestoratorClass(providerClass).getDeclaredConstructor();
            // The restorator needs a no-argument constructor; setAccessible lets that constructor
            // be private.
            constructor.setAccessible(true);
            VariabilityProviderRestorator<?> restorator = (VariabilityProviderRestorator<?>) constructor.newInstance();
            // A missing minimum or maximum reads as 0.
            return new VariableParameter((VariabilityProviderPrototype) restorator.restoreFromXML(element, referenceContainer),
                    ParameterDescriptor.valueOf(element.getAttributeValue2("descriptor")),
                    element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "minimum", 0.),
                    element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "maximum", 0.));
        }

        private static Class<?> findRestoratorClass(Class<?> providerClass) {
            // Walks up the superclasses because the VariabilityProvider declaration may sit on a
            // parent class. Only interfaces listed directly by each class are examined.
            for (Class<?> type = providerClass; type != null; type = type.getSuperclass()) {
                for (Type implemented : type.getGenericInterfaces()) {
                    if (implemented instanceof ParameterizedType parameterized
                            && VariabilityProvider.class.isAssignableFrom((Class<?>) parameterized.getRawType())) {
                        // Index 1 is R in both VariabilityProvider and VariabilityProviderRoot.
                        // The cast fails if R is left as a type variable instead of a concrete
                        // restorator class.
                        return (Class<?>) parameterized.getActualTypeArguments()[1];
                    }
                }
            }
            // Reached when no class in the chain declares a parameterized VariabilityProvider.
            throw new IllegalArgumentException("No variability provider restorator declared by " + providerClass.getName());
        }
    }
}
