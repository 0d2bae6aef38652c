/*
 * Keeps one vertex of an interstitial pressure profile's drawn line: the profile it belongs to and
 * a location that is replaced whole on each move. The public constructor and setLocation go
 * through the profile's stage, and setLocation marks that stage as modified only when a coordinate
 * really changes. The package-level constructor sets the position without marking the stage, for
 * copies and reloads. Paint bounds shrink to the single point, and the selection area is a circle
 * sized from the project's snap step and the zoom.
 */
package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.common.DefaultGraphicalBounds;
import evrilio.common.GraphicalBounds;
import evrilio.common.ImmutablePoint;
import evrilio.common.Resource;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.RoundSelectionBounds;
import evrilio.talren.business.selectionbounds.SelectionBounds;

/**
 * Sommet du tracé d'un profil de pressions interstitielles.
 */
public class StandardInterstitialPressureRangePoint implements InterstitialPressureRangePoint {

    private final InterstitialPressureProfile interstitialPressureProfile;
    /**
     * Swapped for a new ImmutablePoint on every real move instead of being changed in place.
     */
    private ImmutablePoint location;

    /**
     * Crée un point en (0, 0), qui n'est pas encore ajouté au profil.
     * @param interstitialPressureProfile le profil
     */
    public StandardInterstitialPressureRangePoint(InterstitialPressureProfile interstitialPressureProfile) {
        this(interstitialPressureProfile, 0, 0);
    }

    /** Crée un point à la position donnée, sans marquer la phase modifiée (copie, relecture). */
    StandardInterstitialPressureRangePoint(InterstitialPressureProfile interstitialPressureProfile, double x, double y) {
        this.interstitialPressureProfile = interstitialPressureProfile;
        this.location = new ImmutablePoint(x, y);
    }

    @Override
    public InterstitialPressureProfile getInterstitialPressureProfile() {
        return interstitialPressureProfile;
    }

    @Override
    public double getX() {
        return location.getX();
    }

    @Override
    public double getY() {
        return location.getY();
    }

    @Override
    public Point2D getLocation() {
        return location;
    }

    @Override
    public void setLocation(double x, double y) {
        // Exact comparison, so a call with the current coordinates keeps the stage unmodified.
        if (x != location.getX() || y != location.getY()) {
            location = new ImmutablePoint(x, y);
            interstitialPressureProfile.getStage().setAsModified(null, null);
        }
    }

    @Override
    public GraphicalBounds getGraphicalBounds(PaintInfo paintInfo) {
        return new DefaultGraphicalBounds(location.getX(), location.getX(), location.getY(), location.getY());
    }

    @Override
    public SelectionBounds getSelectionBounds(PaintInfo paintInfo) {
        // Radius is the snap step divided by the zoom factor. For example, a step of 0.5 at zoom 2
        // gives a radius of 0.25 in model units.
        return new RoundSelectionBounds(location, interstitialPressureProfile.getStage().getProject().getSnapToGeometryStep() / paintInfo.getZoomFactor());
    }

    @Override
    public String getPaintName() {
        // The number shown is the 1-based position in the profile, so the third vertex reads 3.
        return Resource.getLabel("point_profil_pression_interstitielle") + " " + (interstitialPressureProfile.indexOf(this) + 1)
                + " (" + interstitialPressureProfile.getName() + ")";
    }
}
