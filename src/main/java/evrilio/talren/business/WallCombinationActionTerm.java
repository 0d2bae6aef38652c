package evrilio.talren.business;

/**
 * Terme d'une action extérieure dans une combinaison : coefficient partiel γ et, pour une action variable,
 * coefficient ψ et sa nature (null si aucun ψ ne s'applique).
 */
public class WallCombinationActionTerm {

    /** Terme d'une action absente de la combinaison. */
    public static final WallCombinationActionTerm NULL_TERM = new WallCombinationActionTerm(0, 1, null);

    private final double gamma;
    private final double psi;
    /**
     * Null when no ψ applies; export then omits the attribute.
     */
    private final PsiType psiType;

    /**
     * @param gamma le coefficient partiel
     * @param psi le coefficient ψ
     * @param psiType la nature de ψ, ou null
     */
    public WallCombinationActionTerm(double gamma, double psi, PsiType psiType) {
        this.gamma = gamma;
        this.psi = psi;
        this.psiType = psiType;
    }

    /** @return le coefficient partiel γ */
    public double getGamma() {
        return gamma;
    }

    /** @return le coefficient ψ */
    public double getPsi() {
        return psi;
    }

    /** @return la nature de ψ, ou null */
    public PsiType getPsiType() {
        return psiType;
    }
}
