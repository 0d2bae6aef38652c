package evrilio.talren.business.variability;

/**
 * Étude de variabilité en cours : elle donne, à chaque calcul, la valeur prise par chaque paramètre variable étudié.
 */
public interface VariabilityStudy {

    /**
     * Retourne la valeur que l'étude donne actuellement au paramètre.
     * @param parameter le paramètre variable
     * @return la valeur courante
     */
    double getCurrentValueForParameter(VariableParameter parameter);
}
