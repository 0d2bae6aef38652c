/*
 * Defines a family of linear loads whose members are produced by index rather than stored. Each
 * attribute lives in an operator that gives a value per index, alongside the name and angle
 * operators held by the base class. createMember wraps these operators in an anonymous
 * VirtualLinearLoad that reads them on every call. A family can be seeded from one RealLinearLoad
 * and reports its validation controls. It writes itself to XML through exportToXML and is rebuilt
 * by the nested importer.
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
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.StandardComment;
import evrilio.talren.business.control.ConcreteLinearLoadEmptyPointXError;
import evrilio.talren.business.control.ConcreteLinearLoadEmptyPointYError;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.LinearLoadFamilyPointXOutsideXMaxError;
import evrilio.talren.business.control.LinearLoadFamilyPointXOutsideXMinError;
import evrilio.talren.business.control.LoadFamilyEmptyNameError;
import evrilio.talren.business.family.DoubleOperator;
import evrilio.talren.business.family.PointOperator;
import evrilio.talren.business.family.StringOperator;

/**
 * This class stores data relative to a family of linear loads.
 */

public class LinearLoadFamily extends LoadFamily<LinearLoadFamily, VirtualLinearLoad>
	implements ConcreteLinearLoad,
		XMLExportable<LinearLoadFamily, LinearLoadFamily.LinearLoadFamilyImporter> {

// Private fields

	private final PointOperator pointOperator =
		new PointOperator(new Point2D.Double(),
						  1.0, 0.0, this,
						  Resource.getLabel("emplacement_surcharge"));
	/**
	 * Records whether an X coordinate was supplied. It is written to and read from XML as a plain
	 * attribute, separate from the point operator.
	 */
	private boolean pointXEntered = false;
	private boolean pointYEntered = false;
	/**
	 * Every operator receives this family and a localised label at construction.
	 */
	private final DoubleOperator qOperator =
		new DoubleOperator(0.0, this,
						   Resource.getLabel("valeur_surcharge"));
	private final DoubleOperator spreadBaseWidthOperator =
		new DoubleOperator(0.0, this,
						   Resource.getLabel("largeur_base_diffusion"));
	private final DoubleOperator spreadAngleOperator =
		new DoubleOperator(0.0, this,
						   Resource.getLabel("angle_diffusion"));
	private final DoubleOperator mOperator =
		new DoubleOperator(0.0, this, Resource.getLabel("moment"));


// Public constructors

	public LinearLoadFamily() {
		// The base class receives the localised naming schema label.
		super(Resource.getLabel("schema_famille_surcharges_lineaires"));
	}

	public LinearLoadFamily(RealLinearLoad realLinearLoad) {
		this();
		// The naming schema becomes the source load's name, a space and the %n placeholder.
		this.nameOperator.setSchema(realLinearLoad.getName() + " " + "%n");
		this.pointOperator.setInitialPoint(realLinearLoad.getPoint());
		this.pointXEntered = realLinearLoad.isPointXEntered();
		this.pointYEntered = realLinearLoad.isPointYEntered();
		this.qOperator.setInitialValue(realLinearLoad.getQ());
		this.angleOperator.setInitialValue(realLinearLoad.getAngle());
		// Each comment goes through cloneComment(this) before it is added, so the new entries are
		// tied to this family.
		this.comments.addAll(realLinearLoad.getComments(), comment -> comment.cloneComment(this));
		this.spreadBaseWidthOperator.setInitialValue(realLinearLoad.getSpreadBaseWidth());
		this.spreadAngleOperator.setInitialValue(realLinearLoad.getSpreadAngle());
		this.mOperator.setInitialValue(realLinearLoad.getM());
	}

// Public methods

	/**
	 * @return the pointOperator
	 */
	public PointOperator getPointOperator() {
		return pointOperator;
	}

	@Override
	public boolean isPointXEntered() {
		return pointXEntered;
	}

	@Override
	public void setPointXEntered(boolean pointXEntered) {
		// The project is marked modified only when the flag really changes, so setting the same
		// value again leaves it untouched.
		if (this.pointXEntered != pointXEntered)
			project.setAsModified(this, null);
		this.pointXEntered = pointXEntered;
	}

	@Override
	public boolean isPointYEntered() {
		return pointYEntered;
	}

	@Override
	public void setPointYEntered(boolean pointYEntered) {
		if (this.pointYEntered != pointYEntered)
			project.setAsModified(this, null);
		this.pointYEntered = pointYEntered;
	}

	/**
	 * @return the qOperator
	 */
	public DoubleOperator getQOperator() {
		return qOperator;
	}

	/**
	 * @return the spread base width
	 */
	public DoubleOperator getSpreadBaseWidthOperator() {
		return spreadBaseWidthOperator;
	}

	/**
	 * @return the diffusion spreadAngle
	 */
	public DoubleOperator getSpreadAngleOperator() {
		return spreadAngleOperator;
	}

	/**
	 * @return the moment
	 */
	public DoubleOperator getMOperator() {
		return mOperator;
	}

// Protected methods

	@Override
	protected VirtualLinearLoad createMember(int i) {
		// Every getter forwards to the family's operator with the member's index. Values are
		// therefore computed at call time, and later edits to the operators show up in members
		// already created.
		return new VirtualLinearLoad(i) {

			@Override
			public String getName() {
				return nameOperator.getString(index);
			}

			@Override
			public Point2D getPoint() {
				return pointOperator.getPoint(index);
			}

			@Override
			public double getQ() {
				return qOperator.getValue2(index);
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
			public double getM() {
				return mOperator.getValue2(index);
			}

			@Override
			public double getAngle() {
				return angleOperator.getValue2(index);
			}

			@Override
			public LinearLoadFamily getFamily() {
				// Refers to the enclosing instance, not to the anonymous member.
				return LinearLoadFamily.this;
			}

		};
	}

	/**
	 * Adds the five controls to the given set and returns that same set for chaining.
	 */
	@Override
	public ControlSet getControls(ControlSet result) {
		result.addControl(new LoadFamilyEmptyNameError(this));
		result.addControl(new ConcreteLinearLoadEmptyPointXError(this));
		result.addControl(new ConcreteLinearLoadEmptyPointYError(this));
		result.addControl(new LinearLoadFamilyPointXOutsideXMinError(this));
		result.addControl(new LinearLoadFamilyPointXOutsideXMaxError(this));
		return result;
	}

	@Override
	public String getClassName() {
		return Resource.getLabel("famille_surcharges_lineaires");
	}


	@Override
	public Point2D getAnchorForComments() {
		// Comments are anchored at the operator's initial point, not at any member's point.
		return this.pointOperator.getInitialPoint();
	}

// XMLExportable implementation

	@Override
    public SmartElement exportToXML(String groupName) {
        SmartElement result = new DefaultSmartElement(groupName);
        // Writes the simple class name as the type attribute, followed by identity, size, the
        // operators and the entered flags.
        result.setAttribute2("type", this.getClass().getSimpleName());
        exportIdentityToXML(result);
        result.setAttribute2("size", this.size);
        result.addContent2(this.nameOperator, "nameOperator");
        result.addContent2(this.pointOperator, "pointOperator");
        result.setAttribute2("pointXEntered", this.pointXEntered);
        result.setAttribute2("pointYEntered", this.pointYEntered);
        result.addContent2(this.qOperator, "qOperator");
        result.addContent2(this.angleOperator, "angleOperator");
        result.addContent2(this.spreadBaseWidthOperator, "spreadBaseWidthOperator");
        result.addContent2(this.spreadAngleOperator, "spreadAngleOperator");
        result.addContent2(this.mOperator, "mOperator");
        // Each comment becomes its own child named "comment", matching what the importer iterates
        // over.
        for (Comment comment: this.comments) {
            result.addContent2(comment, "comment");
        }
        return result;
    }

    public static class LinearLoadFamilyImporter
    		implements XMLExportable.XMLImporter<LinearLoadFamily> {

		public LinearLoadFamilyImporter() {}

		@Override
		public LinearLoadFamily importFromXML(SmartElement element,
				ReferenceContainer referenceContainer)
			throws ReferenceNotFoundException, Exception {

            // Starts from a default family and overwrites its fields with values from the element.
            LinearLoadFamily result = new LinearLoadFamily();

            result.importIdentityFromXML(element, referenceContainer);

            result.size = element.getAttributeValue2(XMLExportablePrototype.INTEGER, "size");
            // The "family" reference is registered before any operator is imported, so an operator
            // import that looks it up in the container finds this instance.
            referenceContainer.addReference("family", result);
            result.nameOperator.setFrom(XMLUtils.importFromXML(StringOperator.class,
            	element.getChild2("nameOperator"), referenceContainer));
            result.angleOperator.setFrom(XMLUtils.importFromXML(DoubleOperator.class,
            	element.getChild2("angleOperator"), referenceContainer));

            // The "commentable" reference is registered before the comments are imported, for the
            // same reason.
            referenceContainer.addReference("commentable", result);
            for (SmartElement commentElement: element.getChildren2("comment")) {
                String type;
                // A comment element without a type attribute is read as a StandardComment.
                if (commentElement.attributeExists2("type"))
                    type = commentElement.getAttributeValue2("type");
                else
                    type = StandardComment.class.getSimpleName();
                Comment comment = AutomaticXMLImporter.instance(Comment.class).importFromXML(
                	type, commentElement, referenceContainer);
                // Comments of an unknown type are logged and skipped, so the rest of the import
                // continues.
                if (comment != null) {

                    result.comments.add(comment);
                } else {
                	Common.getLogger().warn("Unknown type of comment found (" + type + ")");
                }
            }

            result.pointOperator.setFrom(XMLUtils.importFromXML(PointOperator.class,
            	element.getChild2("pointOperator"), referenceContainer));
            result.pointXEntered = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN,
            	"pointXEntered");
            result.pointYEntered = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN,
            	"pointYEntered");
            result.qOperator.setFrom(XMLUtils.importFromXML(DoubleOperator.class,
            	element.getChild2("qOperator"), referenceContainer));
            result.spreadBaseWidthOperator.setFrom(XMLUtils.importFromXML(DoubleOperator.class,
            	element.getChild2("spreadBaseWidthOperator"), referenceContainer));
            result.spreadAngleOperator.setFrom(XMLUtils.importFromXML(DoubleOperator.class,
            	element.getChild2("spreadAngleOperator"), referenceContainer));
            // With no mOperator child, the moment operator keeps its 0.0 default. With several,
            // the last one read wins.
            for (SmartElement mElement: element.getChildren2("mOperator")) {
                result.mOperator.setFrom(XMLUtils.importFromXML(DoubleOperator.class,
                	mElement, referenceContainer));
            }

            return result;
        }

	}

}
