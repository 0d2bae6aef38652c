package evrilio.talren.business.control;

/**
 * gravité d'un contrôle ou d'un message : une erreur empêche le calcul, un avertissement et une information non
 */
public enum ControlGravity {

    /** erreur : le calcul ne peut pas être lancé */
    ERROR,

    /** avertissement : le calcul est possible mais une donnée est douteuse */
    WARNING,

    /** information : simple remarque à l'utilisateur */
    INFORMATION;

    /**
     * indique si la gravité empêche le calcul
     * 
     * @return vrai pour une erreur
     */
    public boolean isError() {
        // Only ERROR blocks the calculation; WARNING and INFORMATION both return false here.
        return this == ERROR;
    }
}
