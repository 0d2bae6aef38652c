package evrilio.talren.business.variability;

/**
 * Paramètre qu'un objet du modèle offre à l'étude de variabilité : l'objet et la description du paramètre.
 */
public final class AvailableParameter {

    private final VariabilityProviderPrototype variabilityProvider;
    private final ParameterDescriptor<?> descriptor;

    /**
     * Crée le paramètre disponible.
     * @param <P> le type de l'objet
     * @param variabilityProvider l'objet qui porte le paramètre
     * @param descriptor la description du paramètre, propre au type de l'objet
     */
    public <P extends VariabilityProvider<?, ?>> AvailableParameter(P variabilityProvider, ParameterDescriptor<? super P> descriptor) {
        // The generic bound only pairs the descriptor with a matching provider at construction.
        // The fields drop it, so the getters return wildcards that rely on that pairing.
        this.variabilityProvider = variabilityProvider;
        this.descriptor = descriptor;
    }

    /** @return l'objet qui porte le paramètre */
    public VariabilityProviderPrototype getVariabilityProvider() {
        return variabilityProvider;
    }

    /** @return la description du paramètre */
    public ParameterDescriptor<?> getDescriptor() {
        return descriptor;
    }
}
