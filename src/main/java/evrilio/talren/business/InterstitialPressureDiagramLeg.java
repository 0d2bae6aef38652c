package evrilio.talren.business;

/**
 * Tronçon du diagramme des pressions interstitielles le long d'un profil, entre deux valeurs définies
 * consécutives.
 */
public class InterstitialPressureDiagramLeg {

    /**
     * getDiagram builds legs only from two consecutive values that both have no error. This
     * constructor checks nothing, so any other caller must keep that rule for the pressures to be
     * defined.
     */
    private final InterstitialPressureDiagramValue begin;
    private final InterstitialPressureDiagramValue end;

    /**
     * @param begin la valeur au début du tronçon
     * @param end la valeur à la fin du tronçon
     */
    public InterstitialPressureDiagramLeg(InterstitialPressureDiagramValue begin, InterstitialPressureDiagramValue end) {
        this.begin = begin;
        this.end = end;
    }

    /** @return l'abscisse locale du début du tronçon */
    public double getBeginLocalAbscissa() {
        return begin.getLocalAbscissa();
    }

    /** @return l'abscisse locale de la fin du tronçon */
    public double getEndLocalAbscissa() {
        return end.getLocalAbscissa();
    }

    /** @return la pression au début du tronçon */
    public double getBeginPressure() {
        return begin.getPressure();
    }

    /** @return la pression à la fin du tronçon */
    public double getEndPressure() {
        return end.getPressure();
    }
}
