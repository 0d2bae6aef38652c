package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.common.Common;
import evrilio.common.DefaultGraphicalBounds;
import evrilio.common.GraphicalBounds;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.xml.AutomaticXMLImporter;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.common.xml.XMLUtils;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.RealLoadEmptyNameError;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.NullSelectionBounds;
import evrilio.talren.business.selectionbounds.RoundSelectionBounds;
import evrilio.talren.business.selectionbounds.SelectionBounds;
import evrilio.talren.business.variability.AvailableParameter;

/**
 * Moment ponctuel saisi par l'utilisateur : un point d'application et une valeur m.
 * Les anciens projets portaient le moment dans la surcharge linéaire ; le projet le relit alors en
 * moment séparé depuis l'élément de la surcharge linéaire (mêmes attributs {@code name}, {@code point}, {@code m}).
 */
public class RealMoment extends RealLoad implements CompiledMoment, XMLExportable<RealMoment, RealMoment.RealMomentImporter> {

    /** Rayon de l'arc dessiné autour du point d'application, en pixels. */
    static final double PIXEL_RADIUS = 25.0;

    private final Point2D point;
    private double m;

    /**
     * Crée un moment nul à l'origine.
     * @param name le nom du moment
     */
    public RealMoment(String name) {
        super(name);
        point = new Point2D.Double();
    }

    @Override
    public Point2D getPoint() {
        // Returns a new point, so moving the returned object leaves the moment unchanged.
        return new Point2D.Double(point.getX(), point.getY());
    }

    @Override
    public double getM() {
        return m;
    }

    @Override
    public double getAbsoluteQ() {
        // Only the magnitude is returned: m = -3.0 gives 3.0.
        return Math.abs(m);
    }

    @Override
    public GraphicalBounds getGraphicalBounds(PaintInfo paintInfo) {
        return getGraphicalBounds(this, paintInfo);
    }

    @Override
    public SelectionBounds getSelectionBounds(PaintInfo paintInfo) {
        return getSelectionBounds(this, paintInfo);
    }

    @Override
    public String getPaintName() {
        return name;
    }

    @Override
    public String getClassName() {
        return Resource.getLabel("moment");
    }

    @Override
    public Point2D getAnchorForComments() {
        // Unlike getPoint, this returns the stored point instance itself.
        return point;
    }

    @Override
    public ControlSet getControls(ControlSet controlSet) {
        controlSet.addControl(new RealLoadEmptyNameError(this));
        return controlSet;
    }

    /**
     * Le moment n'a aucun paramètre ouvert aux études de variabilité.
     * @return une suite vide
     */
    @Override
    public Sequence<AvailableParameter> getAvailableParameters() {
        return new SmartList<>();
    }

    @Override
    public MomentFamily transformToFamily() {
        return new MomentFamily(this);
    }

    /**
     * Donne le carré entourant l'arc dessiné autour du point d'application (vide si le moment est
     * désactivé dans la situation courante).
     * @param moment le moment
     * @param paintInfo les informations de dessin (zoom)
     * @return les limites graphiques
     */
    static GraphicalBounds getGraphicalBounds(CompiledMoment moment, PaintInfo paintInfo) {
        if (isDisabledInCurrentSituation(moment)) {
            return new DefaultGraphicalBounds(true);
        }
        // The arc keeps a constant size on screen, so its model radius shrinks as the zoom grows.
        // With a zoom factor of 2 the radius is 12.5, which gives a square with 25-unit sides
        // centred on the point.
        double radius = PIXEL_RADIUS / paintInfo.getZoomFactor();
        Point2D point = moment.getPoint();
        return new DefaultGraphicalBounds(point.getX() - radius, point.getX() + radius, point.getY() - radius, point.getY() + radius);
    }

    /**
     * Donne le disque de sélection de l'arc (rien si le moment est désactivé dans la situation courante).
     * @param moment le moment
     * @param paintInfo les informations de dessin (zoom)
     * @return les limites de sélection
     */
    static SelectionBounds getSelectionBounds(CompiledMoment moment, PaintInfo paintInfo) {
        if (isDisabledInCurrentSituation(moment)) {
            return new NullSelectionBounds();
        }
        return new RoundSelectionBounds(moment.getPoint(), PIXEL_RADIUS / paintInfo.getZoomFactor());
    }

    private static boolean isDisabledInCurrentSituation(CompiledMoment moment) {
        // This reads the current project, not the moment's own project field.
        Stage stage = ProjectUtils.getProject().getCurrentStage();
        // With no current stage or no current situation, the moment is always drawn and
        // selectable. Only an explicit disable in the current situation hides it.
        return stage != null && stage.getCurrentSituation() != null && !stage.isLoadEnabled(moment.getSignature());
    }

    @Override
    public SmartElement exportToXML(String elementName) {
        SmartElement element = new DefaultSmartElement(elementName);
        // The importer compares this type attribute to tell an element written here from an old
        // linear load element.
        element.setAttribute2("type", getClass().getSimpleName());
        exportIdentityToXML(element);
        element.setAttribute2("name", name);
        for (Comment comment : comments) {
            element.addContent2(comment, "comment");
        }
        element.addContent2(XMLUtils.exportToXML(point, "point"));
        element.setAttribute2("m", m);
        return element;
    }

    /**
     * Relit un moment, écrit par lui-même ou tiré d'une ancienne surcharge linéaire (dont les
     * commentaires restent alors à la surcharge).
     */
    public static class RealMomentImporter implements XMLExportable.XMLImporter<RealMoment> {

        @Override
        public RealMoment importFromXML(SmartElement element, ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {
            RealMoment moment = new RealMoment(element.getAttributeValue2("name"));
            moment.importIdentityFromXML(element, referenceContainer);
            // Comments are read only from an element this class wrote itself. An element taken
            // from an old linear load carries that load's comments, and they stay with the load.
            if (RealMoment.class.getSimpleName().equals(element.getAttributeValue2("type"))) {
                // Registered before the comment loop so that each comment importer can attach its
                // comment to this moment.
                referenceContainer.addReference("commentable", moment);
                for (SmartElement commentElement : element.getChildren2("comment")) {
                    // A comment element without a type attribute is read as a StandardComment.
                    String type = commentElement.getAttributeValue2("type", StandardComment.class.getSimpleName());
                    Comment comment = AutomaticXMLImporter.instance(Comment.class).importFromXML(type, commentElement, referenceContainer);
                    if (comment != null) {
                        moment.comments.add(comment);
                    } else {
                        // An unknown comment type is logged and skipped, so the rest of the moment
                        // still loads.
                        Common.getLogger().warn("Unknown type of comment found (" + type + ")");
                    }
                }
            }
            moment.point.setLocation(XMLUtils.importPointFromXML(element.getChild2("point")));
            moment.m = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "m");
            return moment;
        }
    }
}
