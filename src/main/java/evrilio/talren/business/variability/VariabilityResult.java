package evrilio.talren.business.variability;

import evrilio.common.Sequence;

/**
 * Résultats d'une étude de variabilité : les calculs menés par l'étude, chacun avec les valeurs données aux
 * paramètres variables et le coefficient de sécurité obtenu.
 */
public class VariabilityResult {

    private final Sequence<String> parameterNames;
    /**
     * Each array holds one value per parameter name, in the same order, then the safety factor.
     * With two parameters a run is {a, b, F}, and F is at index 2.
     */
    private final Sequence<double[]> runs;

    /**
     * @param parameterNames les noms des paramètres variables
     * @param runs les calculs : valeurs des paramètres, dans leur ordre, puis coefficient de sécurité
     */
    public VariabilityResult(Sequence<String> parameterNames, Sequence<double[]> runs) {
        this.parameterNames = parameterNames;
        this.runs = runs;
    }

    /** @return les noms des paramètres variables */
    public Sequence<String> getParameterNames() {
        return parameterNames;
    }

    /** @return le nombre de calculs */
    public int getRunCount() {
        return runs.size();
    }

    /**
     * @param run le rang du calcul
     * @param parameter le rang du paramètre
     * @return la valeur donnée au paramètre dans ce calcul
     */
    public double getParameterValue(int run, int parameter) {
        // No bounds check: a parameter index at or past the name count reads F or throws.
        return runs.get(run)[parameter];
    }

    /**
     * @param run le rang du calcul
     * @return le coefficient de sécurité obtenu par ce calcul
     */
    public double getF(int run) {
        // Index parameterNames.size() is the slot just after the last parameter value.
        return runs.get(run)[parameterNames.size()];
    }
}
