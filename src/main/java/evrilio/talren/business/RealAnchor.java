/*
 * Holds one anchor reinforcement: its ungrouted and grouted lengths, calculation rule, Qs origin
 * and rqs settings, on top of the geometry and comments it inherits. Each setter tells the project
 * it was modified only when the new value differs from the old one. The tail and middle points are
 * derived from the head point, the angle in degrees and the two lengths. Export writes the
 * attributes and comment children; the nested importer reads them back, and the nested restorator
 * finds an existing anchor in the project by its index. Cloning builds a fresh anchor and then
 * overwrites its defaults field by field.
 */
package evrilio.talren.business;

import java.awt.Image;
import java.awt.geom.Point2D;

import evrilio.common.Common;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.common.Sequence;
import evrilio.common.xml.AutomaticXMLImporter;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.common.xml.XMLUtils;
import evrilio.talren.business.Comment;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.StandardComment;
import evrilio.talren.business.control.ConcreteReinforcementEmptyPointXError;
import evrilio.talren.business.control.ConcreteReinforcementEmptyPointYError;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.RealAnchorNullAngleWarning;
import evrilio.talren.business.control.RealAnchorNullLengthError;
import evrilio.talren.business.control.RealAnchorNullTrWarning;
import evrilio.talren.business.control.RealReinforcementEmptyNameError;
import evrilio.talren.business.control.RealReinforcementNullHorizontalSpacingWarning;
import evrilio.talren.business.control.RealReinforcementPointXOutsideXMaxError;
import evrilio.talren.business.control.RealReinforcementPointXOutsideXMinError;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.SelectionBounds;
import evrilio.talren.business.variability.AvailableParameter;
import evrilio.talren.business.variability.ParameterDescriptor;
import evrilio.talren.business.variability.VariabilityProvider;

/**
 * The anchor with real existence.
 */
public class RealAnchor
          extends RealReinforcement
       implements SingleAnchor, CompiledReinforcement,
                        ConcreteAnchor,
                        XMLExportable<RealAnchor, RealAnchor.RealAnchorImporter>,
                        VariabilityProvider<RealAnchor,RealAnchor.RealAnchorRestorator> {

    /////////////////
    // fields
    /////////////////

    /** ungroured length */
    private double ungroutedLength;

    /** grouted length */
    private double groutedLength;

    /** calculation rule */
    private AnchorCalculationRule calculationRule;

    /** qsOrigin */
    private QsOrigin qsOrigin;

    /** rqsCalculatedFromQsAndAlpha */
    private boolean rqsCalculatedFromQsAndAlpha;

    /** rqs */
    private double rqs;

    /////////////////////////////////////////////////////////////////////////
    // Constructors
    /////////////////////////////////////////////////////////////////////////

    /**
     * Class constructor.<br>
     * The Qs origin is taken from the first existing anchor of the project, if any.
     *
     * @param name The reinforcement name
     */
    public RealAnchor(String name) {
        // The Qs origin lookup below reads the inherited project field, so it depends on the state
        // this superclass constructor sets up.
        super(name);

        // A new anchor starts with zero lengths, a zero rqs and a rqs that is not derived from Qs
        // and alpha.
        ungroutedLength             = 0;
        groutedLength               = 0;
        calculationRule             = AnchorCalculationRule.LENGTH_GROUT_PRORATA;
        // Streams every reinforcement of the project, keeps those that implement ConcreteAnchor
        // and takes the Qs origin of the first one. For example, if the first such anchor uses
        // TESTS, the new anchor also gets TESTS; in a project with none, it falls back to CURVES.
        // The clone and import paths overwrite this value afterwards.
        qsOrigin = project.getReinforcements().stream().filter(ConcreteAnchor.class::isInstance)
                .map(anchor -> ((ConcreteAnchor) anchor).getQsOrigin()).findFirst().orElse(QsOrigin.CURVES);
        rqsCalculatedFromQsAndAlpha = false;
        rqs                         = 0;
    }

    /////////////////////////////////////////////////////////////////////////
    // ConcretAnchor stuff
    /////////////////////////////////////////////////////////////////////////

    @Override
    public double getUngroutedLength() {
        return ungroutedLength;
    }

    /**
     * The project is notified before the field is assigned, and only when the value actually
     * changes, so setting the same length twice marks it modified once.
     */
    public void setUngroutedLength(double ungroutedLength) {
        if (this.ungroutedLength != ungroutedLength)
            project.setAsModified(this, null);

        this.ungroutedLength = ungroutedLength;
    }

    @Override
    public double getGroutedLength() {
        return groutedLength;
    }

    /**
     * Same pattern as the ungrouted length: notify on change, then assign.
     */
    public void setGroutedLength(double groutedLength) {
        if (this.groutedLength != groutedLength)
            project.setAsModified(this, null);

        this.groutedLength = groutedLength;
    }

    @Override
    public AnchorCalculationRule getCalculationRule() {
        return calculationRule;
    }

    /**
     * A null rule is rejected before any notification, so a failed call leaves both the field and
     * the project's modified state untouched.
     */
    public void setCalculationRule(AnchorCalculationRule calculationRule) {
        if (calculationRule == null)
            throw new IllegalArgumentException("Calculation rule must be not null");

        if (this.calculationRule != calculationRule)
            project.setAsModified(this, null);

        this.calculationRule = calculationRule;
    }

    @Override
    public QsOrigin getQsOrigin() {
        return qsOrigin;
    }

    /**
     * As with the calculation rule, null is refused first, and the project is notified only for a
     * real change.
     */
    @Override
    public void setQsOrigin(QsOrigin qsOrigin) {
        if (qsOrigin == null)
            throw new IllegalArgumentException("Qs origin must be not null");

        if (this.qsOrigin != qsOrigin)
            project.setAsModified(this, null);

        this.qsOrigin = qsOrigin;
    }

    public boolean isRqsCalculatedFromQsAndAlpha() {
        return rqsCalculatedFromQsAndAlpha;
    }

    /**
     * Notifies on change only; rqs itself is stored separately and is not recomputed here.
     */
    public void setRqsCalculatedFromQsAndAlpha(boolean rqsCalculatedFromQsAndAlpha) {
        if (this.rqsCalculatedFromQsAndAlpha != rqsCalculatedFromQsAndAlpha)
            project.setAsModified(this, null);

        this.rqsCalculatedFromQsAndAlpha = rqsCalculatedFromQsAndAlpha;
    }

    @Override
    public double getRqs() {
        return rqs;
    }

    /**
     * Stores rqs as given, whatever the value of the Qs-and-alpha flag.
     */
    public void setRqs(double rqs) {
        if (this.rqs != rqs)
            project.setAsModified(this, null);

        this.rqs = rqs;
    }

///////////////////////////////////////////////////////////////////////////////////////////////
// Cloning stuff
///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Returns a copy of this anchor.
     *
     * @param cloneComments true to copy the comments as well
     *
     * @return a copy of this anchor
     */
    public RealAnchor cloneAnchor(Project project, boolean cloneComments) {

        // The constructor runs its own Qs origin lookup on its own project; every field it sets is
        // overwritten below.
        RealAnchor anchor = new RealAnchor(name);
        // Reassigning the project makes the copy belong to the target project, which may differ
        // from this anchor's project.
        anchor.project = project;
        // setLocation copies the coordinates, so the copy does not share this anchor's point
        // object.
        anchor.point.setLocation(point);
        anchor.pointXEntered                = pointXEntered;
        anchor.pointYEntered                = pointYEntered;
        anchor.horizontalSpacing            = horizontalSpacing;
        anchor.angle                        = angle;
        anchor.spreadBaseWidth              = spreadBaseWidth;
        anchor.spreadAngle                  = spreadAngle;
        anchor.tr                           = tr;

        if (cloneComments) {
            // Each comment is cloned with the new anchor passed in, so the copies are tied to the
            // clone rather than to this anchor.
            anchor.comments.addAll(comments, comment -> comment.cloneComment(anchor));
        }

        // The anchor-specific fields come after the inherited ones, in the same order as in the
        // export.
        anchor.ungroutedLength              = ungroutedLength;
        anchor.groutedLength                = groutedLength;
        anchor.calculationRule              = calculationRule;
        anchor.qsOrigin                     = qsOrigin;
        anchor.rqsCalculatedFromQsAndAlpha  = rqsCalculatedFromQsAndAlpha;
        anchor.rqs                          = rqs;

        return anchor;
    }

/////////////////////////////////////////////////////////////////////////////////////////////////
// PaintableElement Implementation
/////////////////////////////////////////////////////////////////////////////////////////////////

    /** {inheritedDoc} */
    @Override
    public SelectionBounds getSelectionBounds(PaintInfo paintInfo) {
        // With no type given, selection covers the whole anchor.
        return getSelectionBounds(paintInfo, AnchorUtils.SelectionType.ALL_THE_ANCHOR);
    }

    /**
     * Returns the selection bounds of this anchor.
     *
     * @param paintInfo the current paint info
     * @param type what selection on the anchor to consider
     *
     * @return the selection bounds of this anchor
     */
    public SelectionBounds getSelectionBounds(PaintInfo paintInfo, AnchorUtils.SelectionType type) {
        return AnchorUtils.getSelectionBounds(this, paintInfo, type);
    }

/////////////////////////////////////////////////////////////////////////////////////////////////
// SingleAnchor Implementation
/////////////////////////////////////////////////////////////////////////////////////////////////

    /** {inheritedDoc} */
    public Point2D getTailPoint() {
        // The tail lies at the full length (ungrouted plus grouted) from the head, measured back
        // along the direction given by the angle; angle/180*PI converts degrees to radians.
        // Example: head (10, 5), angle 0, lengths 4 and 6 give cos 1 and sin 0, so the tail is (10
        // - 10, 5 - 0) = (0, 5).
        return new Point2D.Double(
                point.getX() - (ungroutedLength + groutedLength) * Math.cos(angle/180*Math.PI),
                point.getY() - (ungroutedLength + groutedLength) * Math.sin(angle/180*Math.PI)
        );
    }

    /** {inheritedDoc} */
    public Point2D getMiddlePoint() {
        // Uses only the ungrouted length, so this is the point where the ungrouted part meets the
        // grouted part. With the same example (head (10, 5), angle 0, ungrouted 4), the result is
        // (6, 5).
        return new Point2D.Double(
                point.getX() - ungroutedLength * Math.cos(angle/180*Math.PI),
                point.getY() - ungroutedLength * Math.sin(angle/180*Math.PI)
        );
    }

/////////////////////////////////////////////////////////////////////////////////////////////////
// DesignableElement Implementation
/////////////////////////////////////////////////////////////////////////////////////////////////

    /** {inheritedDoc} */
    @Override
    public SelectionBounds getHeadSelectionBounds(PaintInfo paintInfo) {
        // Only the head point is selectable here, in contrast to the full-anchor bounds returned
        // by the one-argument overload.
        return getSelectionBounds(paintInfo, AnchorUtils.SelectionType.JUST_THE_HEAD);
    }

    /** {inheritedDoc} */
    @Override
    public String getPaintName() {
        return name;
    }

/////////////////////////////////////////////////////////////////////////////////////////////////
// Controlable Implementation
/////////////////////////////////////////////////////////////////////////////////////////////////

    /** {inheritedDoc} */
    @Override
    public ControlSet getControls(ControlSet controlSet) {

        // Appends nine controls, each built on this anchor, to the set it is given, and returns
        // that same set so callers can collect controls from several elements into one set.
        controlSet.addControl(new RealReinforcementEmptyNameError                       (this));
        controlSet.addControl(new ConcreteReinforcementEmptyPointXError                 (this));
        controlSet.addControl(new ConcreteReinforcementEmptyPointYError                 (this));
        controlSet.addControl(new RealReinforcementPointXOutsideXMinError               (this));
        controlSet.addControl(new RealReinforcementPointXOutsideXMaxError               (this));
        controlSet.addControl(new RealAnchorNullAngleWarning                            (this));
        controlSet.addControl(new RealReinforcementNullHorizontalSpacingWarning         (this));
        controlSet.addControl(new RealAnchorNullLengthError                             (this));
        controlSet.addControl(new RealAnchorNullTrWarning                               (this));

        return controlSet;
    }

/////////////////////////////////////////////////////////////////////////////////////////////////
// Variable Implementation
/////////////////////////////////////////////////////////////////////////////////////////////////

    /** {inheritedDoc} */
    @Override
    public Sequence<AvailableParameter> getAvailableParameters() {
        // Lists the four anchor quantities that can be offered as variable parameters; the list is
        // rebuilt on each call.
        return new SmartList<>(
            new AvailableParameter(this,ParameterDescriptor.ANCHOR_GROUTED_LENGTH),
            new AvailableParameter(this,ParameterDescriptor.ANCHOR_UNGROUTED_LENGTH),
            new AvailableParameter(this,ParameterDescriptor.ANCHOR_GROUT_RESISTANCE),
            new AvailableParameter(this,ParameterDescriptor.ANCHOR_MAXIMAL_RESISTANCE)
        );
    }

/////////////////////////////////////////////////////////////////////////////////////////////////
// ElementWithName Implementation
/////////////////////////////////////////////////////////////////////////////////////////////////

    /** {inheritedDoc} */
    public Image getThumbnailIcon() {
        return evrilio.talren.gui.image.Image.getImage("anchor_mini_icon.png");
    }

/////////////////////////////////////////////////////////////////////////////////////////////////
// Manageable
/////////////////////////////////////////////////////////////////////////////////////////////////

    /** {inheritedDoc} */
    @Override
    public String getClassName() {
        return Resource.getLabel("tirant");
    }

/////////////////////////////////////////////////////////////////////////////////////////////////
// AbstractAnchor Implementation
/////////////////////////////////////////////////////////////////////////////////////////////////

    /** {inheritedDoc} */
    @Override
    public AnchorFamily transformToFamily() {
        return new AnchorFamily(this);
    }

/////////////////////////////////////////////////////////////////////////////////////////////////
// XMLExportable Implementation
/////////////////////////////////////////////////////////////////////////////////////////////////

    /** {inheritedDoc} */
    @Override
    public SmartElement exportToXML(String tagName) {
        // The simple class name is written as "type" so a reader can choose the matching importer
        // for this element.
        SmartElement element =  new DefaultSmartElement(tagName);
        element.setAttribute2("type",                getClass().getSimpleName());
        // Identity attributes are written right after the type, before the name and geometry.
        exportIdentityToXML(element);
        element.setAttribute2("name",                name);
        element.addContent2  (XMLUtils.exportToXML(point, "point"));
        element.setAttribute2("pointXEntered",       pointXEntered);
        element.setAttribute2("pointYEntered",       pointYEntered);
        element.setAttribute2("horizontalSpacing",   horizontalSpacing);
        element.setAttribute2("angle",               angle);
        element.setAttribute2("spreadBaseWidth",     spreadBaseWidth);
        element.setAttribute2("spreadAngle",         spreadAngle);
        element.setAttribute2("tr",                  tr);

        // Each comment becomes a child element named "comment", in list order, so the importer
        // re-adds them in the same order.
        for (Comment comment : comments) {
            element.addContent2(comment, "comment");
        }

        // The anchor-specific attributes follow the inherited ones, in the same order the importer
        // reads them.
        element.setAttribute2("ungroutedLength",                 ungroutedLength);
        element.setAttribute2("groutedLength",                   groutedLength);
        element.setAttribute2("calculationRule",                 calculationRule);
        element.setAttribute2("qsOrigin",                        qsOrigin);
        element.setAttribute2("rqsCalculatedFromQsAndAlpha",     rqsCalculatedFromQsAndAlpha);
        element.setAttribute2("rqs",                             rqs);

        return element;
    }

/////////////////////////////////////////////////////////////////////////////////////////////////
// RealAnchorImpoter
/////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * RealAnchorImpoter.
     */
    public static class RealAnchorImporter implements XMLImporter<RealAnchor> {

        /** {inheritedDoc} */
        @Override
        public RealAnchor importFromXML(SmartElement element, ReferenceContainer references)
               throws ReferenceNotFoundException, Exception {

            // The name comes from the element; the Qs origin found by the constructor is replaced
            // once the attribute is read below.
            RealAnchor anchor = new RealAnchor(element.getAttributeValue2("name"));
            // Identity is read before any other field, right after the anchor is created.
            anchor.importIdentityFromXML(element, references);
            anchor.point.setLocation(XMLUtils.importPointFromXML(element.getChild2("point")));
            anchor.pointXEntered                    = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN,   "pointXEntered",                    true);
            anchor.pointYEntered                    = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN,   "pointYEntered",                    true);
            anchor.horizontalSpacing                = element.getAttributeValue2(XMLExportablePrototype.DOUBLE,    "horizontalSpacing");
            anchor.angle                            = element.getAttributeValue2(XMLExportablePrototype.DOUBLE,    "angle");
            anchor.spreadBaseWidth                  = element.getAttributeValue2(XMLExportablePrototype.DOUBLE,    "spreadBaseWidth");
            anchor.spreadAngle                      = element.getAttributeValue2(XMLExportablePrototype.DOUBLE,    "spreadAngle");
            anchor.tr                               = element.getAttributeValue2(XMLExportablePrototype.DOUBLE,    "tr");

            // The anchor is registered under "commentable" before the comment loop, so it is
            // already in the container that each comment importer receives.
            references.addReference("commentable", anchor);

            // A comment element without a "type" attribute is read as a StandardComment.
            for (SmartElement commentElement : element.getChildren2("comment")) {

                // element for type
                String type;

                // explicit type
                if (commentElement.attributeExists2("type"))
                    type = commentElement.getAttributeValue2("type");

                // no type: standard comment
                else
                    type = StandardComment.class.getSimpleName();

                // The importer is picked by type name from the Comment family; the same reference
                // container is passed through.
                Comment comment = AutomaticXMLImporter.
                                         instance(Comment.class).
                                         importFromXML(type,commentElement,references);

                // A null result means the type could not be imported; it is logged and skipped, so
                // one unknown comment does not abort loading the anchor.
                if (comment != null) {
                    anchor.comments.add(comment);
                }

                else {
                    Common.getLogger().warn("Unknown type of comment found (" + type + ")");
                }
            }

            // The anchor fields are read after the comments, mirroring the export order.
            anchor.ungroutedLength                  = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "ungroutedLength");
            anchor.groutedLength                    = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "groutedLength");
            anchor.calculationRule                  = element.getAttributeValue2(AnchorCalculationRule.class,   "calculationRule");
            anchor.qsOrigin                         = element.getAttributeValue2(QsOrigin.class,    "qsOrigin");
            anchor.rqsCalculatedFromQsAndAlpha      = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN,           "rqsCalculatedFromQsAndAlpha");
            anchor.rqs                              = element.getAttributeValue2(XMLExportablePrototype.DOUBLE,            "rqs");

            return anchor;
        }
    }

////////////////////////////////////////////////////////////////////////////////////////////
// RealAnchorRestorator
////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Anchor restorator.
     */
    public static class RealAnchorRestorator implements VariabilityProviderRestorator<RealAnchor> {

        /** {inheritedDoc} */
        @Override
        public RealAnchor restoreFromXML(SmartElement smartElement, ReferenceContainer references)
               throws ReferenceNotFoundException, Exception {

            // Restoring does not build a new anchor: it looks up the project registered under
            // "project" and returns the reinforcement at the stored "providerIndex".
            Project project = (Project) references.getReference("project");

            // The cast throws ClassCastException if the reinforcement at that index is not a
            // RealAnchor.
            return (RealAnchor) project.getReinforcement(smartElement.getAttributeValue2(
                    XMLExportablePrototype.INTEGER,"providerIndex"
            ));
        }
    }
}
