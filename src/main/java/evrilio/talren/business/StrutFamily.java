/*
 * A family of struts whose members are not stored but made on demand by index: each member is a
 * VirtualStrut whose getters ask the family's operators for the value at that index, so one change
 * to an operator shows in every member. The RealStrut constructor seeds these operators from one
 * existing strut. getControls adds the family's validation checks. exportToXML and the nested
 * StrutFamilyImporter use the same attribute and child names, so a rename in one must be matched
 * in the other.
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
import evrilio.talren.business.Comment;
import evrilio.talren.business.StandardComment;
import evrilio.talren.business.control.ConcreteReinforcementEmptyPointXError;
import evrilio.talren.business.control.ConcreteReinforcementEmptyPointYError;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.ReinforcementFamilyEmptyNameError;
import evrilio.talren.business.control.ReinforcementFamilyNullHorizontalSpacingWarning;
import evrilio.talren.business.control.ReinforcementFamilyPointXOutsideXMaxError;
import evrilio.talren.business.control.ReinforcementFamilyPointXOutsideXMinError;
import evrilio.talren.business.control.StrutFamilyNullTrWarning;
import evrilio.talren.business.family.DoubleOperator;
import evrilio.talren.business.family.PointOperator;
import evrilio.talren.business.family.StringOperator;

public class StrutFamily extends ReinforcementFamily<StrutFamily,
                                                     VirtualStrut>
        implements ConcreteStrut,
        XMLExportable<StrutFamily, StrutFamily.StrutFamilyImporter> {
    public StrutFamily() {
        super(Resource.getLabel("schema_famille_butons"));
    }

    public StrutFamily(RealStrut strut) {
        this();

        // The name schema is the source strut's name, a space, then the "%n" token; each member's
        // getName reads it back through nameOperator.getString(index).
        nameOperator.setSchema(strut.getName() + " " + "%n");
        // The strut's values become the initial values of the operators, and the two entered flags
        // are copied as they stand.
        pointOperator.setInitialPoint(strut.getPoint());
        pointXEntered = strut.isPointXEntered();
        pointYEntered = strut.isPointYEntered();
        horizontalSpacingOperator.setInitialValue(strut
                .getHorizontalSpacing());
        angleOperator.setInitialValue(strut.getAngle());
        spreadBaseWidthOperator.setInitialValue(strut
                .getSpreadBaseWidth());
        spreadAngleOperator.setInitialValue(strut.getSpreadAngle());
        trOperator.setInitialValue(strut.getTr());
        // Comments are not added as is: each one goes through cloneComment with this family as its
        // argument.
        comments.addAll(strut.getComments(), comment -> comment
                .cloneComment(this));
    }

    @Override
    protected VirtualStrut createMember(int index) {
        // The anonymous member holds only its index. Every getter recomputes its value from the
        // family's operator on each call, so members never go stale when the operators change.
        return new VirtualStrut(index) {
            @Override
            public String getName() {
                return nameOperator.getString(index);
            }

            @Override
            public Point2D getPoint() {
                return pointOperator.getPoint(index);
            }

            @Override
            public double getHorizontalSpacing() {
                return horizontalSpacingOperator.getValue2(index);
            }

            @Override
            public double getAngle() {
                return angleOperator.getValue2(index);
            }

            @Override
            public double getSpreadBaseWidth() {
                return spreadBaseWidthOperator.getValue2(index);
            }

            @Override
            public double getSpreadAngle() {
                return spreadAngleOperator.getValue2(index);
            }

            @Override
            public double getTr() {
                return trOperator.getValue2(index);
            }

            @Override
            public StrutFamily getFamily() {
                // Returns the enclosing family instance, which ties each member to the family
                // object that created it.
                return StrutFamily.this;
            }
        };
    }

    /**
     * Adds seven checks to the caller's set and returns that same set, so calls can be chained
     * across several objects.
     */
    @Override
    public ControlSet getControls(ControlSet controlSet) {
        controlSet.addControl(new ReinforcementFamilyEmptyNameError(this));
        controlSet
                .addControl(new ConcreteReinforcementEmptyPointXError(this));
        controlSet
                .addControl(new ConcreteReinforcementEmptyPointYError(this));
        controlSet.addControl(new ReinforcementFamilyPointXOutsideXMinError(
                this));
        controlSet.addControl(new ReinforcementFamilyPointXOutsideXMaxError(
                this));
        controlSet
                .addControl(new ReinforcementFamilyNullHorizontalSpacingWarning(
                        this));
        controlSet.addControl(new StrutFamilyNullTrWarning(this));
        return controlSet;
    }

    @Override
    public String getClassName() {
        return Resource.getLabel("famille_butons");
    }

    @Override
    public SmartElement exportToXML(String name) {
        SmartElement element = new DefaultSmartElement(name);
        // The type attribute holds the simple class name. Each operator is written as a child
        // element named after its field, and the comments are appended as repeated "comment"
        // children.
        element.setAttribute2("type", getClass().getSimpleName());
        exportIdentityToXML(element);
        element.setAttribute2("size", size);
        element.addContent2(nameOperator, "nameOperator");
        element.addContent2(pointOperator, "pointOperator");
        element.setAttribute2("pointXEntered", pointXEntered);
        element.setAttribute2("pointYEntered", pointYEntered);
        element.addContent2(horizontalSpacingOperator,
                "horizontalSpacingOperator");
        element.addContent2(angleOperator, "angleOperator");
        element.addContent2(spreadBaseWidthOperator, "spreadBaseWidthOperator");
        element.addContent2(spreadAngleOperator, "spreadAngleOperator");
        element.addContent2(trOperator, "trOperator");
        for (Comment comment : comments)
            element.addContent2(comment, "comment");
        return element;
    }

    public static class StrutFamilyImporter
            implements XMLExportable.XMLImporter<StrutFamily> {
        @Override
        public StrutFamily importFromXML(SmartElement element,
                ReferenceContainer references)
                throws ReferenceNotFoundException, Exception {
            // Builds an empty family, then fills its fields directly, reading the same names that
            // exportToXML writes.
            StrutFamily strut = new StrutFamily();
            strut.importIdentityFromXML(element, references);
            strut.size = element.getAttributeValue2(
                    XMLExportablePrototype.INTEGER, "size");
            // The family is registered as "family" before any operator is read, so it is already
            // in the reference container while the operator importers run.
            references.addReference("family", strut);
            strut.nameOperator.setFrom(XMLUtils
                    .importFromXML(StringOperator.class, element
                            .getChild2("nameOperator"), references));
            strut.pointOperator.setFrom(XMLUtils
                    .importFromXML(PointOperator.class, element
                            .getChild2("pointOperator"), references));
            strut.pointXEntered = element.getAttributeValue2(
                    XMLExportablePrototype.BOOLEAN, "pointXEntered");
            strut.pointYEntered = element.getAttributeValue2(
                    XMLExportablePrototype.BOOLEAN, "pointYEntered");
            strut.horizontalSpacingOperator
                    .setFrom(XMLUtils.importFromXML(
                            DoubleOperator.class, element
                                    .getChild2("horizontalSpacingOperator"),
                            references));
            strut.angleOperator.setFrom(XMLUtils
                    .importFromXML(DoubleOperator.class, element
                            .getChild2("angleOperator"), references));
            strut.spreadBaseWidthOperator.setFrom(XMLUtils
                    .importFromXML(DoubleOperator.class, element
                            .getChild2("spreadBaseWidthOperator"), references));
            strut.spreadAngleOperator.setFrom(XMLUtils
                    .importFromXML(DoubleOperator.class, element
                            .getChild2("spreadAngleOperator"), references));
            strut.trOperator.setFrom(XMLUtils.importFromXML(
                    DoubleOperator.class, element.getChild2("trOperator"),
                    references));
            // The family is registered as "commentable" before the comment elements are imported,
            // for the same reason.
            references.addReference("commentable", strut);
            for (SmartElement commentElement : element.getChildren2("comment")) {
                String type;
                // A comment element without a type attribute is read as a StandardComment.
                if (commentElement.attributeExists2("type"))
                    type = commentElement.getAttributeValue2("type");
                else
                    type = StandardComment.class.getSimpleName();
                Comment comment = AutomaticXMLImporter.instance(Comment.class)
                        .importFromXML(type, commentElement, references);
                // An unknown comment type gives null. It is logged and skipped, and the import
                // goes on with the other comments.
                if (comment != null)
                    strut.comments.add(comment);
                else
                    Common.getLogger().warn(
                            "Unknown type of comment found (" + type + ")");
            }
            return strut;
        }
    }
}
