package evrilio.talren.kernel;

/**
 * Calcul de stabilité confié au noyau de calcul, suivi jusqu'à sa fin.
 */
public interface StabilityCalculation {

    /**
     * Indique si le calcul est terminé (normalement ou non).
     * @return vrai quand le calcul est terminé
     */
    boolean isFinished();

    /**
     * L'état de fin du calcul.
     * @return l'état, ou null tant que le calcul n'est pas terminé
     */
    CalculationState getCalculationState();

    /**
     * Le code d'erreur envoyé par le noyau.
     * @return le type du message d'erreur (négatif), ou 0
     */
    int getErrorNumber();

    /**
     * Le taux d'avancement envoyé par le noyau.
     * @return l'avancement, en pourcentage
     */
    double getPercentage();
}
