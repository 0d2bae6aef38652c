package evrilio.talren.business;

import static evrilio.common.xml.XMLExportablePrototype.DOUBLE;

import java.awt.geom.Point2D;

import evrilio.common.ImmutablePoint;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLImporter;

/**
 * Sommet de la portée d'une situation, ligne le long de laquelle la poussée ou la butée est recherchée
 * (analyse paramétrique des pressions des terres) ; les sommets se suivent de haut en bas.
 */
public class EarthPressureRangePoint implements XMLExportable<EarthPressureRangePoint, EarthPressureRangePoint.EarthPressureRangePointImporter> {

    private final Situation situation;
    /**
     * The field is not final because each move replaces it with a new ImmutablePoint. A Point2D
     * already returned by getLocation keeps the old coordinates.
     */
    private ImmutablePoint location;

    /**
     * @param situation la situation
     * @param x l'abscisse
     * @param y l'ordonnée
     */
    public EarthPressureRangePoint(Situation situation, double x, double y) {
        this.situation = situation;
        this.location = new ImmutablePoint(x, y);
    }

    /** @return l'abscisse */
    public double getX() {
        return location.getX();
    }

    /** @return l'ordonnée */
    public double getY() {
        return location.getY();
    }

    /** @return la position */
    public Point2D getLocation() {
        return location;
    }

    /**
     * @param x l'abscisse
     * @param y l'ordonnée
     */
    public void setLocation(double x, double y) {
        // The comparison is exact, so setting the same coordinates again leaves the situation
        // unmodified.
        if (x != location.getX() || y != location.getY()) {
            location = new ImmutablePoint(x, y);
            // The owning situation is only flagged after a real change.
            situation.setAsModified(situation, null);
        }
    }

    @Override
    public SmartElement exportToXML(String tag) {
        SmartElement element = new DefaultSmartElement(tag);
        element.setAttribute2("x", location.getX());
        element.setAttribute2("y", location.getY());
        return element;
    }

    /** Relit un sommet de portée ; la situation est la référence "situation". */
    public static class EarthPressureRangePointImporter implements XMLImporter<EarthPressureRangePoint> {

        @Override
        public EarthPressureRangePoint importFromXML(SmartElement element, ReferenceContainer referenceContainer) throws Exception {
            // The "situation" reference must be registered before any range point is read.
            return new EarthPressureRangePoint(referenceContainer.getReference("situation"), element.getAttributeValue2(DOUBLE, "x"),
                    element.getAttributeValue2(DOUBLE, "y"));
        }
    }
}
