package evrilio.talren.business.result;

import java.awt.geom.Point2D;

import evrilio.talren.business.LoadSignature;
import evrilio.talren.business.ReadOnlyWallAction;

/**
 * Torseur caractéristique d'une action sur le mur (ou sur un bloc) : composantes verticale et horizontale,
 * moment et point d'application ; l'action et la charge sont null pour les actions propres au mur.
 */
public class WallLoadTorsor {

    /**
     * Kept as given; the constructor accepts null here and for the load.
     */
    private final ReadOnlyWallAction action;
    private final LoadSignature load;
    private final double vk;
    private final double hk;
    private final double mk;
    /**
     * Stored as given, not copied: moving the caller's Point2D later moves this torsor's point
     * too. It must not be null for getX and getY.
     */
    private final Point2D applicationPoint;

    /**
     * @param action l'action, ou null
     * @param load la charge, ou null
     * @param vk la composante verticale
     * @param hk la composante horizontale
     * @param mk le moment
     * @param applicationPoint le point d'application
     */
    public WallLoadTorsor(ReadOnlyWallAction action, LoadSignature load, double vk, double hk, double mk, Point2D applicationPoint) {
        this.action = action;
        this.load = load;
        this.vk = vk;
        this.hk = hk;
        this.mk = mk;
        this.applicationPoint = applicationPoint;
    }

    /** @return l'action, ou null */
    public ReadOnlyWallAction getAction() {
        return action;
    }

    /** @return la charge, ou null */
    public LoadSignature getLoad() {
        return load;
    }

    /** @return la composante verticale */
    public double getVk() {
        return vk;
    }

    /** @return la composante horizontale */
    public double getHk() {
        return hk;
    }

    /** @return le moment */
    public double getMk() {
        return mk;
    }

    /** @return le point d'application */
    public Point2D getApplicationPoint() {
        return applicationPoint;
    }

    /** @return l'abscisse du point d'application */
    public double getX() {
        // Throws NullPointerException when the torsor was built with no application point.
        return applicationPoint.getX();
    }

    /** @return l'ordonnée du point d'application */
    public double getY() {
        return applicationPoint.getY();
    }
}
