package evrilio.talren.business.family;

import java.awt.geom.Point2D;

import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;

/**
 * Opérateur des points d'application : le membre de rang i est décalé de i fois l'incrément depuis le point initial,
 * sauf exceptions.
 */
public class PointOperator extends AbstractOperator<Point2D>
        implements XMLExportable<PointOperator, PointOperator.PointOperatorImporter> {

    /**
     * The increments are not part of the state of AbstractOperator. Export, copy and import have
     * to handle them separately.
     */
    private double xIncrement;
    private double yIncrement;

    /**
     * Crée l'opérateur.
     * @param initialPoint le point du premier membre
     * @param xIncrement le décalage en abscisse d'un membre au suivant
     * @param yIncrement le décalage en ordonnée d'un membre au suivant
     * @param family la famille de l'opérateur
     * @param description le libellé de la propriété
     */
    public PointOperator(Point2D initialPoint, double xIncrement, double yIncrement, AbstractFamily<?> family,
            String description) {
        // Point2D is mutable, so the operator stores its own copy. Later changes by the caller do
        // not move the family, and a null point throws a NullPointerException.
        super(copy(initialPoint), family, description);
        this.xIncrement = xIncrement;
        this.yIncrement = yIncrement;
    }

    private static Point2D copy(Point2D point) {
        return new Point2D.Double(point.getX(), point.getY());
    }

    /**
     * Retourne le point du premier membre.
     * @return une copie du point initial
     */
    public Point2D getInitialPoint() {
        // A copy is returned so that callers cannot move the initial point without going through
        // the modification signal.
        return copy(initialValue);
    }

    /**
     * Retourne l'abscisse du point initial.
     * @return l'abscisse
     */
    public double getInitialPointX() {
        return initialValue.getX();
    }

    /**
     * Retourne l'ordonnée du point initial.
     * @return l'ordonnée
     */
    public double getInitialPointY() {
        return initialValue.getY();
    }

    /**
     * Change le point du premier membre.
     * @param initialPoint le nouveau point
     */
    public void setInitialPoint(Point2D initialPoint) {
        setInitialValue(copy(initialPoint));
    }

    /**
     * Retourne le décalage en abscisse d'un membre au suivant.
     * @return le décalage
     */
    public double getXIncrement() {
        return xIncrement;
    }

    /**
     * Retourne le décalage en ordonnée d'un membre au suivant.
     * @return le décalage
     */
    public double getYIncrement() {
        return yIncrement;
    }

    /**
     * Change le décalage en abscisse d'un membre au suivant.
     * @param xIncrement le décalage
     */
    public void setXIncrement(double xIncrement) {
        // The comparison is exact, so a NaN increment is always seen as a change and reported.
        if (this.xIncrement != xIncrement) {
            setAsModified();
        }
        this.xIncrement = xIncrement;
    }

    /**
     * Change le décalage en ordonnée d'un membre au suivant.
     * @param yIncrement le décalage
     */
    public void setYIncrement(double yIncrement) {
        if (this.yIncrement != yIncrement) {
            setAsModified();
        }
        this.yIncrement = yIncrement;
    }

    /**
     * Retourne le point du membre de rang donné.
     * @param index le rang du membre
     * @return une copie du point
     */
    public Point2D getPoint(int index) {
        // The copy protects a stored exception or the initial point from changes by the caller.
        return copy(getValue(index));
    }

    @Override
    protected Point2D computeValue(int index) {
        // For example, with initial point (2, 5) and increments (1.5, -0.5), rank 3 gives (6.5,
        // 3.5). Exceptions ignore the increments.
        return new Point2D.Double(initialValue.getX() + index * xIncrement, initialValue.getY() + index * yIncrement);
    }

    @Override
    public void addException(int index, Point2D value) {
        // The point is copied before storing, so the caller cannot change the exception
        // afterwards.
        super.addException(index, copy(value));
    }

    /**
     * Reprend les valeurs d'un opérateur relu.
     * @param operator l'opérateur copié
     */
    public void setFrom(PointOperator operator) {
        // copyFrom does not know about the increments, so they are copied here without reporting a
        // modification.
        copyFrom(operator);
        xIncrement = operator.xIncrement;
        yIncrement = operator.yIncrement;
    }

    @Override
    public SmartElement exportToXML(String elementName) {
        // The increments are added as attributes next to the x and y of the initial point.
        SmartElement element = super.exportToXML(elementName);
        element.setAttribute2("xIncrement", xIncrement);
        element.setAttribute2("yIncrement", yIncrement);
        return element;
    }

    @Override
    protected void writeValue(SmartElement element, Point2D value) {
        element.setAttribute2("x", value.getX());
        element.setAttribute2("y", value.getY());
    }

    @Override
    protected Point2D readValue(SmartElement element) {
        return new Point2D.Double(element.getAttributeValue2(DOUBLE, "x"), element.getAttributeValue2(DOUBLE, "y"));
    }

    /** Relit un opérateur des points. */
    public static class PointOperatorImporter implements XMLImporter<PointOperator> {

        @Override
        public PointOperator importFromXML(SmartElement element, ReferenceContainer referenceContainer) {
            // The origin and zero increments are placeholders. Fields are assigned directly, so
            // the import reports no modification.
            PointOperator operator = new PointOperator(new Point2D.Double(), 0.0, 0.0, null, null);
            operator.readFromXML(element);
            operator.xIncrement = element.getAttributeValue2(DOUBLE, "xIncrement");
            operator.yIncrement = element.getAttributeValue2(DOUBLE, "yIncrement");
            return operator;
        }
    }
}
