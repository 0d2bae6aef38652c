package evrilio.talren.business.modification;

/**
 * Objet à l'origine d'une modification du projet : il désigne, par sa règle de conservation, les résultats que la
 * modification rend caducs.
 */
public interface ModificationSource {

    /**
     * Retourne la règle de conservation des résultats à appliquer après une modification venant de cette source : la
     * source elle-même si elle en est une, sinon celle du projet (tous les résultats sont effacés).
     * @return la règle de conservation des résultats
     */
    default ResultConservationPolicy getResultConservationPolicy() {
        // A source that is itself a policy is used directly. Otherwise a new ProjectPolicy is made
        // on every call.
        return this instanceof ResultConservationPolicy ? (ResultConservationPolicy) this : new ProjectPolicy();
    }
}
