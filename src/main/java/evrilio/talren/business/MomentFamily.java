/*
 * Builds a family of moments whose members are computed from operators indexed by member rank: the
 * inherited name and angle operators, plus a point operator and an m operator. createMember
 * returns members that read these operators at each call, so they follow later operator changes.
 * exportToXML writes the size, the four operators and the comments. The importer reads them back,
 * registering the family under "family" before the operators are read.
 */
package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.common.Common;
import evrilio.common.Resource;
import evrilio.common.xml.AutomaticXMLImporter;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.common.xml.XMLUtils;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.LoadFamilyEmptyNameError;
import evrilio.talren.business.family.DoubleOperator;
import evrilio.talren.business.family.PointOperator;
import evrilio.talren.business.family.StringOperator;

/**
 * Famille de moments : points d'application et valeurs m donnés par des opérateurs.
 * Les anciens projets portaient ces moments dans une famille de surcharges linéaires ({@code mOperator}) ;
 * le projet relit alors la famille de moments depuis l'élément de cette famille.
 */
public class MomentFamily extends LoadFamily<MomentFamily, VirtualMoment>
        implements XMLExportable<MomentFamily, MomentFamily.MomentFamilyImporter> {

    /**
     * Both operators are final and owned by this family, so the constructors and the importer
     * update them in place through setters and setFrom instead of replacing them.
     */
    private final PointOperator pointOperator = new PointOperator(new Point2D.Double(), 1.0, 0.0, this, Resource.getLabel("emplacement_surcharge"));
    private final DoubleOperator mOperator = new DoubleOperator(0.0, this, Resource.getLabel("moment"));

    /**
     * Crée une famille d'un moment nul.
     */
    public MomentFamily() {
        super(Resource.getLabel("schema_famille_moments"));
    }

    /**
     * Crée une famille dont le premier membre reprend un moment réel.
     * @param realMoment le moment réel
     */
    public MomentFamily(RealMoment realMoment) {
        // Calls the default constructor first so the operators exist with their defaults before
        // being seeded from the real moment.
        this();
        nameOperator.setSchema(realMoment.getName() + " %n");
        pointOperator.setInitialPoint(realMoment.getPoint());
        mOperator.setInitialValue(realMoment.getM());
        // Each comment of the real moment is cloned with this family passed as the new owner.
        comments.addAll(realMoment.getComments(), comment -> comment.cloneComment(this));
    }

    @Override
    protected VirtualMoment createMember(int i) {
        // The anonymous member keeps no values of its own; each getter asks the family's operator
        // for its index, so nothing is cached.
        return new VirtualMoment(i) {

            @Override
            public String getName() {
                return nameOperator.getString(index);
            }

            @Override
            public Point2D getPoint() {
                return pointOperator.getPoint(index);
            }

            @Override
            public double getM() {
                return mOperator.getValue2(index);
            }

            @Override
            public double getAngle() {
                // The angle comes from the inherited angle operator, which is not declared in this
                // class.
                return angleOperator.getValue2(index);
            }

            @Override
            public MomentFamily getFamily() {
                return MomentFamily.this;
            }
        };
    }

    @Override
    public ControlSet getControls(ControlSet controlSet) {
        // Only the empty-name check is added; the same set is returned so calls can chain.
        controlSet.addControl(new LoadFamilyEmptyNameError(this));
        return controlSet;
    }

    @Override
    public String getClassName() {
        return Resource.getLabel("famille_moments");
    }

    @Override
    public Point2D getAnchorForComments() {
        // Comments are anchored at the point operator's initial point, not at any computed member.
        return pointOperator.getInitialPoint();
    }

    @Override
    public SmartElement exportToXML(String elementName) {
        SmartElement element = new DefaultSmartElement(elementName);
        // The simple class name written here is what the importer compares against to tell its own
        // elements apart from older linear load family elements.
        element.setAttribute2("type", getClass().getSimpleName());
        exportIdentityToXML(element);
        element.setAttribute2("size", size);
        element.addContent2(nameOperator, "nameOperator");
        element.addContent2(angleOperator, "angleOperator");
        element.addContent2(pointOperator, "pointOperator");
        element.addContent2(mOperator, "mOperator");
        for (Comment comment : comments) {
            element.addContent2(comment, "comment");
        }
        return element;
    }

    /**
     * Relit une famille de moments, écrite par elle-même ou tirée d'une ancienne famille de surcharges
     * linéaires (dont les commentaires restent alors à la famille de surcharges).
     */
    public static class MomentFamilyImporter implements XMLExportable.XMLImporter<MomentFamily> {

        @Override
        public MomentFamily importFromXML(SmartElement element, ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {
            MomentFamily family = new MomentFamily();
            family.importIdentityFromXML(element, referenceContainer);
            family.size = element.getAttributeValue2(XMLExportablePrototype.INTEGER, "size");
            // This registration must come before the operator imports so that anything looking up
            // "family" while they are read finds this instance.
            referenceContainer.addReference("family", family);
            family.nameOperator.setFrom(XMLUtils.importFromXML(StringOperator.class, element.getChild2("nameOperator"), referenceContainer));
            family.angleOperator.setFrom(XMLUtils.importFromXML(DoubleOperator.class, element.getChild2("angleOperator"), referenceContainer));
            family.pointOperator.setFrom(XMLUtils.importFromXML(PointOperator.class, element.getChild2("pointOperator"), referenceContainer));
            family.mOperator.setFrom(XMLUtils.importFromXML(DoubleOperator.class, element.getChild2("mOperator"), referenceContainer));
            // Comments are read only when the element was written by this class; for an older
            // linear load family element, its comments are left to that family.
            if (MomentFamily.class.getSimpleName().equals(element.getAttributeValue2("type"))) {
                referenceContainer.addReference("commentable", family);
                for (SmartElement commentElement : element.getChildren2("comment")) {
                    // A comment element without a type attribute is read as a StandardComment.
                    String type = commentElement.getAttributeValue2("type", StandardComment.class.getSimpleName());
                    Comment comment = AutomaticXMLImporter.instance(Comment.class).importFromXML(type, commentElement, referenceContainer);
                    // An unknown comment type yields null; it is logged and skipped, and the
                    // import continues.
                    if (comment != null) {
                        family.comments.add(comment);
                    } else {
                        Common.getLogger().warn("Unknown type of comment found (" + type + ")");
                    }
                }
            }
            return family;
        }
    }
}
