package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLImporter;
import evrilio.talren.business.control.ControlSet;

import static evrilio.common.xml.XMLExportablePrototype.DOUBLE;

/**
 * Sommet d'une surface de rupture polygonale d'une situation : ses coordonnées, la pression interstitielle qui y est
 * donnée et le mouvement qui décrit les emplacements essayés par le calcul (un point saisi reste à sa place).
 */
public class PolygonalSurfacePoint implements Vertex, XMLExportable<PolygonalSurfacePoint, PolygonalSurfacePoint.PolygonalSurfacePointImporter> {

    /**
     * Relit un sommet écrit par {@link PolygonalSurfacePoint#exportToXML(String)}.
     */
    public static class PolygonalSurfacePointImporter implements XMLImporter<PolygonalSurfacePoint> {

        /**
         * Only x and y are required; a missing porePressure reads as 0.0. No movement is read, so
         * every imported point comes back still, which matches exportToXML writing none.
         */
        @Override
        public PolygonalSurfacePoint importFromXML(SmartElement element, ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {
            return new PolygonalSurfacePoint(element.getAttributeValue2(DOUBLE, "x"), element.getAttributeValue2(DOUBLE, "y"),
                    element.getAttributeValue2(DOUBLE, "porePressure", 0.0));
        }
    }

    /**
     * Mouvement d'un point qui reste à sa place : un seul emplacement, le point lui-même.
     */
    private static final class StillMovement implements PolygonalSurfacePointMovement<StillMovement> {

        /**
         * This is the vertex that owns this movement. Its coordinates are read on each call, not
         * copied here.
         */
        private final PolygonalSurfacePoint point;

        private StillMovement(PolygonalSurfacePoint point) {
            this.point = point;
        }

        @Override
        public StillMovement cloneMovement(PolygonalSurfacePoint pSurfacePoint) {
            // The clone is bound to the new point, not to this one, so the copy reports its own
            // coordinates.
            return new StillMovement(pSurfacePoint);
        }

        @Override
        public Point2D[] getAllLocations() {
            // A new array is built on each call, so a caller may change it without affecting the
            // point.
            return new Point2D[] {new Point2D.Double(point.getX(), point.getY())};
        }

        @Override
        public int getLocationCount() {
            // This must stay equal to the length of the array from getAllLocations.
            return 1;
        }

        /** Un point immobile n'a rien à contrôler. */
        @Override
        public ControlSet getControls(ControlSet controlSet) {
            // The given set is returned as is, with nothing added.
            return controlSet;
        }

        @Override
        public String getName() {
            return "";
        }

        @Override
        public String getClassName() {
            return getClass().getSimpleName();
        }

        /** Un point immobile n'écrit rien de son mouvement : il est relu immobile. */
        @Override
        public SmartElement exportToXML(String elementName) {
            // The element has no attributes or children.
            return new DefaultSmartElement(elementName);
        }
    }

    private final double x;
    private final double y;
    private final double porePressure;
    private final PolygonalSurfacePointMovement<?> movement;

    /**
     * Crée un sommet immobile.
     * @param x abscisse
     * @param y ordonnée
     * @param porePressure pression interstitielle au point
     */
    public PolygonalSurfacePoint(double x, double y, double porePressure) {
        this.x = x;
        this.y = y;
        this.porePressure = porePressure;
        // Passing this from the constructor is harmless here because StillMovement only stores the
        // reference. The coordinates are read later, once the fields are set.
        this.movement = new StillMovement(this);
    }

    private PolygonalSurfacePoint(PolygonalSurfacePoint model) {
        this.x = model.x;
        this.y = model.y;
        this.porePressure = model.porePressure;
        // The movement is cloned against the new point so that it does not keep pointing at the
        // model.
        this.movement = model.movement.cloneMovement(this);
    }

    @Override
    public double getX() {
        return x;
    }

    @Override
    public double getY() {
        return y;
    }

    /**
     * Donne la pression interstitielle au point.
     * @return pression interstitielle
     */
    public double getPorePressure() {
        return porePressure;
    }

    /**
     * Donne le mouvement du point : les emplacements qu'il prend successivement pendant le calcul.
     * @return mouvement
     */
    public PolygonalSurfacePointMovement<?> getMovement() {
        return movement;
    }

    /**
     * Copie le sommet, avec son mouvement, pour une autre situation.
     * @param situation situation qui recevra la copie
     * @return copie
     */
    public PolygonalSurfacePoint clonePolygonalSurfacePoint(Situation situation) {
        // The copy gets its own movement, bound to the copy.
        return new PolygonalSurfacePoint(this);
    }

    @Override
    public SmartElement exportToXML(String elementName) {
        SmartElement element = new DefaultSmartElement(elementName);
        // The type is the simple class name. No movement is written, so a reread point is always
        // still.
        element.setAttribute2("type", getClass().getSimpleName());
        element.setAttribute2("x", x);
        element.setAttribute2("y", y);
        element.setAttribute2("porePressure", porePressure);
        return element;
    }
}
