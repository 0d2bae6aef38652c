package evrilio.talren.gui.wizard;

/**
 * Point d'un accélérogramme (temps, accélération), portant la vitesse et le déplacement relatifs
 * calculés par la méthode de Newmark.
 */
public class AccelerogramValue {

    /**
     * Fixed for the life of the point; table edits create a new point instead of changing these.
     */
    private final double time;

    private final double acceleration;

    /**
     * Speed and displacement start at 0.0 and change only through the setters; reset() returns
     * them to that state.
     */
    private double speed;

    private double displacement;

    /**
     * Constructeur ; vitesse et déplacement relatifs nuls.
     * @param time temps (s)
     * @param acceleration accélération (m/s²)
     */
    public AccelerogramValue(double time, double acceleration) {
        this.time = time;
        this.acceleration = acceleration;
    }

    /** @return le temps (s) */
    public double getTime() {
        return time;
    }

    /** @return l'accélération (m/s²) */
    public double getAcceleration() {
        return acceleration;
    }

    /** @return la vitesse relative calculée (m/s) */
    public double getSpeed() {
        return speed;
    }

    /** @param speed la vitesse relative calculée (m/s) */
    public void setSpeed(double speed) {
        this.speed = speed;
    }

    /** @return le déplacement relatif calculé (m) */
    public double getDisplacement() {
        return displacement;
    }

    /** @param displacement le déplacement relatif calculé (m) */
    public void setDisplacement(double displacement) {
        this.displacement = displacement;
    }

    /** Remet à zéro la vitesse et le déplacement avant un nouveau calcul. */
    public void reset() {
        speed = 0.0;
        displacement = 0.0;
    }
}
