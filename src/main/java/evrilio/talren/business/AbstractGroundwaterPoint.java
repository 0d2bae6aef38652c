package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.common.DefaultGraphicalBounds;
import evrilio.common.GraphicalBounds;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.SmartElement;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.RoundSelectionBounds;
import evrilio.talren.business.selectionbounds.SelectionBounds;

/**
 * Point d'une ligne d'eau d'une phase (nappe, fond de nappe ou nappe extérieure) : position, dessin et
 * écriture XML communs.
 */
abstract class AbstractGroundwaterPoint {

    /** Phase du point. */
    protected final Stage stage;
    /**
     * Final, so a point cannot be moved in place once built.
     */
    private final double x;
    private final double y;

    /**
     * Crée un point de ligne d'eau.
     * @param stage phase du point
     * @param x abscisse
     * @param y ordonnée
     */
    protected AbstractGroundwaterPoint(Stage stage, double x, double y) {
        this.stage = stage;
        this.x = x;
        this.y = y;
    }

    /**
     * Donne l'abscisse du point.
     * @return abscisse
     */
    public double getX() {
        return x;
    }

    /**
     * Donne l'ordonnée du point.
     * @return ordonnée
     */
    public double getY() {
        return y;
    }

    /**
     * Donne l'emprise du point.
     * @param paintInfo informations de dessin
     * @return emprise réduite au point
     */
    public GraphicalBounds getGraphicalBounds(PaintInfo paintInfo) {
        // Zero-size bounds: both x limits are x and both y limits are y, whatever the zoom.
        return new DefaultGraphicalBounds(x, x, y, y);
    }

    /**
     * Donne la zone de sélection : un disque autour du point, du rayon d'arrimage à la géométrie.
     * @param paintInfo informations de dessin
     * @return zone de sélection
     */
    public SelectionBounds getSelectionBounds(PaintInfo paintInfo) {
        // Pick radius is the snap step divided by the zoom, so the circle keeps the same size on
        // screen; e.g. a step of 10 at zoom 2 gives a radius of 5.
        return new RoundSelectionBounds(new Point2D.Double(x, y), stage.getProject().getSnapToGeometryStep() / paintInfo.getZoomFactor());
    }

    /**
     * Aucun contrôle propre : la phase contrôle ses lignes d'eau dans leur ensemble.
     * @param controlSet ensemble des contrôles
     * @return le même ensemble
     */
    public ControlSet getControls(ControlSet controlSet) {
        return controlSet;
    }

    /**
     * Écrit le type et la position du point.
     * @param elementName nom de l'élément
     * @return élément créé
     */
    public SmartElement exportToXML(String elementName) {
        SmartElement element = new DefaultSmartElement(elementName);
        // The simple class name lets the reader tell which concrete subclass to create, so
        // renaming a subclass changes what is written here.
        element.setAttribute2("type", getClass().getSimpleName());
        element.setAttribute2("x", x);
        element.setAttribute2("y", y);
        return element;
    }
}
