package evrilio.talren.business;

import java.awt.geom.Point2D;
import java.util.Arrays;

import evrilio.common.DefaultGraphicalBounds;
import evrilio.common.GraphicalBounds;
import evrilio.common.Resource;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLImporter;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.RoundSelectionBounds;
import evrilio.talren.business.selectionbounds.SelectionBounds;

import static evrilio.common.xml.XMLExportablePrototype.DOUBLE;

/**
 * Point saisi de la géométrie : un nom et des coordonnées, dans un projet.
 */
public class StandardPoint implements Point, ComplexPaintable<StandardPoint.StandardPointPainterHelper>,
        XMLExportable<StandardPoint, StandardPoint.StandardPointImporter> {

    /**
     * Aide au dessin d'un point : direction où écrire son nom.
     */
    public interface StandardPointPainterHelper extends evrilio.talren.business.StandardPointPainterHelper, ComplexPaintable.PainterHelper {
    }

    /**
     * Relit un point écrit par {@link StandardPoint#exportToXML(String)}.
     */
    public static class StandardPointImporter implements XMLImporter<StandardPoint> {

        @Override
        public StandardPoint importFromXML(SmartElement element, ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {
            // The "project" reference must be registered before points are read. Name, x and y
            // have no default, so each must be present in the element.
            return new StandardPoint(referenceContainer.<Project>getReference("project"), element.getAttributeValue2("name"),
                    element.getAttributeValue2(DOUBLE, "x"), element.getAttributeValue2(DOUBLE, "y"));
        }
    }

    private final Project project;
    private String name;
    private double x;
    private double y;
    /** Angle du nom, gardé tant que le projet n'est pas modifié ; NaN s'il est à recalculer. */
    private double bestAbsoluteAngle = Double.NaN;
    private long bestAbsoluteAngleCounter;

    /**
     * Crée un point.
     * @param project projet du point
     * @param name nom du point
     * @param x abscisse
     * @param y ordonnée
     */
    public StandardPoint(Project project, String name, double x, double y) {
        if (project == null) {
            throw new IllegalArgumentException("Project must be not null");
        }
        // The name must stay non-null, because setName calls this.name.equals on it.
        if (name == null) {
            throw new IllegalArgumentException("Name must be not null");
        }
        this.project = project;
        this.name = name;
        this.x = x;
        this.y = y;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Renomme le point.
     * @param name nouveau nom
     */
    public void setName(String name) {
        if (name == null) {
            throw new IllegalArgumentException("Name must be not null");
        }
        // Renaming to the same name reports nothing to the project.
        if (!this.name.equals(name)) {
            this.name = name;
            project.setAsModified(project, null);
        }
    }

    /**
     * Déplace le point, et avec lui les segments qui le joignent ; le projet est ensuite à polygoniser à nouveau
     * ({@link ProjectPolygonizer}, {@link Project#refreshGeometry()}).
     * @param x nouvelle abscisse
     * @param y nouvelle ordonnée
     */
    public void setLocation(double x, double y) {
        // Double.compare treats NaN as equal to itself and 0.0 as different from -0.0. Only a
        // value that differs in that sense is stored and reported.
        if (Double.compare(this.x, x) != 0 || Double.compare(this.y, y) != 0) {
            this.x = x;
            this.y = y;
            project.setAsModified(project, null);
        }
    }

    @Override
    public double getX() {
        return x;
    }

    @Override
    public double getY() {
        return y;
    }

    @Override
    public Point2D getPoint2D() {
        // A new object is built on each call from the current coordinates.
        return new Point2D.Double(x, y);
    }

    @Override
    public Segment[] getLinkedSegments() {
        // Linked segments are looked up in the project on every call and are never kept here.
        return PointUtils.getLinkedSegments(this, project);
    }

    @Override
    public synchronized void refresh() {
        // Clearing to NaN forces the next getBestAbsoluteAngle call to recompute, whatever the
        // project counter says.
        bestAbsoluteAngle = Double.NaN;
    }

    /**
     * Indique si le point doit être dessiné : hors phase, ou s'il n'est pas isolé par des polygones inactifs de la
     * phase courante (il est sans segment, ou l'un de ses segments borde un polygone actif ou ne borde aucun polygone).
     * @return vrai si le point est à dessiner
     */
    public boolean shouldActuallyPaint() {
        Segment[] linkedSegments = getLinkedSegments();
        Stage stage = project.getCurrentStage();
        // Outside any stage every point is drawn. A point with no segment is drawn too, because no
        // polygon can hide it.
        return stage == null || linkedSegments.length == 0
                || Arrays.stream(linkedSegments).anyMatch(segment -> SegmentUtils.isSegmentInStage(segment, project.getPolygonsAsOriginalList(), stage));
    }

    /**
     * Donne la direction où écrire le nom : la bissectrice du plus grand angle libre entre les segments du point.
     * @return angle en radians
     */
    private synchronized double getBestAbsoluteAngle() {
        // The counter is read once and stored next to the result, so a later change of the project
        // makes the cached angle stale.
        long counter = project.getModificationCounter();
        if (Double.isNaN(bestAbsoluteAngle) || counter != bestAbsoluteAngleCounter) {
            // These are the angles towards the other end of each linked segment. They are sorted
            // ascending, so each pair of consecutive angles bounds a free sector.
            double[] angles = Arrays.stream(getLinkedSegments()).mapToDouble(s -> PointUtils.getAbsoluteAngle(this, s.getOtherPoint(this))).sorted().toArray();
            // With no linked segment the loop does not run and the name goes at π/4.
            double best = Math.PI / 4;
            double widestGap = 0.0;
            for (int i = 0; i < angles.length; i++) {
                // The last sector wraps round to the first angle plus 2π. With angles 0 and π/2
                // the gaps are π/2 and 3π/2, so best = (π/2 + 2π) / 2 = 5π/4. A single segment at
                // angle a gives a + π, the opposite side.
                double next = i == angles.length - 1 ? angles[0] + 2 * Math.PI : angles[i + 1];
                // The test is strict, so among equal gaps the first one found wins.
                if (next - angles[i] > widestGap) {
                    widestGap = next - angles[i];
                    best = (angles[i] + next) / 2;
                }
            }
            bestAbsoluteAngle = best;
            bestAbsoluteAngleCounter = counter;
        }
        return bestAbsoluteAngle;
    }

    @Override
    public StandardPointPainterHelper getPainterHelper() {
        // The helper reads the angle at each call, so it follows later edits of the point or the
        // project.
        return this::getBestAbsoluteAngle;
    }

    @Override
    public GraphicalBounds getGraphicalBounds(PaintInfo paintInfo) {
        return new DefaultGraphicalBounds(x, x, y, y);
    }

    @Override
    public SelectionBounds getSelectionBounds(PaintInfo paintInfo) {
        // The pick radius in model units shrinks as the zoom factor grows: a step of 10 at zoom 2
        // gives a radius of 5.
        return new RoundSelectionBounds(getPoint2D(), project.getSnapToGeometryStep() / paintInfo.getZoomFactor());
    }

    @Override
    public String getPaintName() {
        return Resource.getLabel("point") + " " + name;
    }

    @Override
    public SmartElement exportToXML(String elementName) {
        SmartElement element = new DefaultSmartElement(elementName);
        // The type attribute carries the simple class name, as the other exported elements do.
        element.setAttribute2("type", getClass().getSimpleName());
        element.setAttribute2("name", name);
        element.setAttribute2("x", x);
        element.setAttribute2("y", y);
        return element;
    }

    @Override
    public String toString() {
        return name + " (" + x + ";" + y + ")";
    }
}
