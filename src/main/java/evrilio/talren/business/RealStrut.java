/*
 * Models one strut reinforcement in a project: a point of application, an angle in degrees,
 * horizontal spacing, spread, a tr value and attached comments. It provides drawing geometry (the
 * tail point, and selection bounds through StrutUtils), the checks run on it, and the one
 * variability parameter it offers. Its state round-trips through XML: exportToXML writes
 * attributes and comment children, and the nested importer reads the same names back, registering
 * the strut before reading its comments. The restorator does not rebuild anything; it finds a
 * strut already in the project by index.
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
import evrilio.talren.business.StandardComment;
import evrilio.talren.business.control.ConcreteReinforcementEmptyPointXError;
import evrilio.talren.business.control.ConcreteReinforcementEmptyPointYError;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.RealReinforcementEmptyNameError;
import evrilio.talren.business.control.RealReinforcementNullHorizontalSpacingWarning;
import evrilio.talren.business.control.RealReinforcementPointXOutsideXMaxError;
import evrilio.talren.business.control.RealReinforcementPointXOutsideXMinError;
import evrilio.talren.business.control.RealStrutNullTrWarning;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.SelectionBounds;
import evrilio.talren.business.variability.AvailableParameter;
import evrilio.talren.business.variability.ParameterDescriptor;
import evrilio.talren.business.variability.VariabilityProvider;

public class RealStrut extends RealReinforcement implements
		SingleStrut, CompiledReinforcement, ConcreteStrut,
		XMLExportable<RealStrut, RealStrut.RealStrutImporter>,
		VariabilityProvider<RealStrut, RealStrut.RealStrutRestorator> {

	public RealStrut(final String name) {
		super(name);
	}

	@Override
	public Point2D getTailPoint() {
		// The tail lies 2 units from the point along the angle, which is in degrees from the x
		// axis. Angle 0 gives (x+2, y), and angle 90 gives (x, y+2) up to rounding in cos. The
		// float literals widen to double, so the whole calculation is done in double.
		return new Point2D.Double(
				this.point.getX() + 2.0f * Math.cos(this.angle / 180.0f * Math.PI),
				this.point.getY() + 2.0f * Math.sin(this.angle / 180.0f * Math.PI)
		);
	}

	/**
	 * Builds a separate copy tied to the given project, which need not be this strut's project.
	 * Coordinates are copied with setLocation rather than by sharing this strut's Point2D.
	 * Comments are copied only on request, and each is cloned with the new strut as its argument.
	 */
	public RealStrut cloneStrut(final Project project, final boolean isKeepComments) {
		final RealStrut newStrut = new RealStrut(this.name);
		newStrut.project = project;
		newStrut.point.setLocation(this.point);
		newStrut.pointXEntered = this.pointXEntered;
		newStrut.pointYEntered = this.pointYEntered;
		newStrut.horizontalSpacing = this.horizontalSpacing;
		newStrut.angle = this.angle;
		newStrut.spreadBaseWidth = this.spreadBaseWidth;
		newStrut.spreadAngle = this.spreadAngle;
		newStrut.tr = this.tr;
		if (isKeepComments) {
			newStrut.comments.addAll(this.comments, c -> c.cloneComment(newStrut));
		}
		return newStrut;
	}

	@Override
	public SelectionBounds getSelectionBounds(final PaintInfo paintInfo) {
		return getSelectionBounds(paintInfo, StrutUtils.SelectionType.ALL_THE_STRUT);
	}

	/**
	 * Both public overloads end here. The selection type decides whether StrutUtils bounds the
	 * whole strut or only its head.
	 */
	public SelectionBounds getSelectionBounds(final PaintInfo paintInfo, final StrutUtils.SelectionType selectionType) {
		return StrutUtils.getSelectionBounds(this, paintInfo, selectionType);
	}

	@Override
	public SelectionBounds getHeadSelectionBounds(final PaintInfo paintInfo) {
		return getSelectionBounds(paintInfo, StrutUtils.SelectionType.JUST_THE_HEAD);
	}

	@Override
	public String getPaintName() {
		return this.name;
	}

	/**
	 * Appends seven checks to the caller's set (name, entered coordinates, x limits, null spacing,
	 * null tr) and returns that same set, so callers can keep adding to it.
	 */
	@Override
	public ControlSet getControls(final ControlSet controls) {
		controls.addControl(new RealReinforcementEmptyNameError(this));
		controls.addControl(new ConcreteReinforcementEmptyPointXError(this));
		controls.addControl(new ConcreteReinforcementEmptyPointYError(this));
		controls.addControl(new RealReinforcementPointXOutsideXMinError(this));
		controls.addControl(new RealReinforcementPointXOutsideXMaxError(this));
		controls.addControl(new RealReinforcementNullHorizontalSpacingWarning(this));
		controls.addControl(new RealStrutNullTrWarning(this));
		return controls;
	}

	@Override
	public Sequence<AvailableParameter> getAvailableParameters() {
		// The list holds exactly one entry, the strut's maximal resistance.
		return new SmartList<>( new AvailableParameter(this, ParameterDescriptor.STRUT_MAXIMAL_RESISTANCE));
	}

	public Image getThumbnailIcon() {
		// Fully qualified because java.awt.Image is imported under the same simple name.
		return evrilio.talren.gui.image.Image.getImage("strut_mini_icon.png");
	}

	@Override
	public String getClassName() {
		return Resource.getLabel("buton"); //$NON-NLS-1$
	}

	/**
	 * Convert the object to a family.
	 *
	 * @return The new family
	 */
	@Override
	public StrutFamily transformToFamily() {
		return new StrutFamily(this);
	}

	@Override
	public SmartElement exportToXML(final String elementName) {
		final SmartElement element = new DefaultSmartElement(elementName);
		// The type attribute carries the simple class name. Every attribute name here must stay in
		// step with the names read by RealStrutImporter.
		element.setAttribute2("type", getClass().getSimpleName()); //$NON-NLS-1$
		exportIdentityToXML(element);
		element.setAttribute2("name", this.name); //$NON-NLS-1$
		element.addContent2(XMLUtils.exportToXML(this.point, "point")); //$NON-NLS-1$
		element.setAttribute2("pointXEntered", Boolean.valueOf(this.pointXEntered)); //$NON-NLS-1$
		element.setAttribute2("pointYEntered", Boolean.valueOf(this.pointYEntered)); //$NON-NLS-1$
		element.setAttribute2("horizontalSpacing", Double.valueOf(this.horizontalSpacing)); //$NON-NLS-1$
		element.setAttribute2("angle", Double.valueOf(this.angle)); //$NON-NLS-1$
		element.setAttribute2("spreadBaseWidth", Double.valueOf(this.spreadBaseWidth)); //$NON-NLS-1$
		element.setAttribute2("spreadAngle", Double.valueOf(this.spreadAngle)); //$NON-NLS-1$
		element.setAttribute2("tr", Double.valueOf(this.tr)); //$NON-NLS-1$
		// Each comment becomes its own child element named comment, in list order, and the
		// importer reads them back in that order.
		for (final Comment comment : this.comments) {
			element.addContent2(comment, "comment"); //$NON-NLS-1$
		}
		return element;
	}

	public static class RealStrutImporter implements XMLImporter<RealStrut> {

		/**
		 * {@inheritDoc}
		 */
		@Override
		public RealStrut importFromXML(final SmartElement element, final ReferenceContainer refCont)
				throws ReferenceNotFoundException, Exception {
			// Mirrors exportToXML attribute by attribute.
			final RealStrut newStrut = new RealStrut(element.getAttributeValue2("name")); //$NON-NLS-1$
			newStrut.importIdentityFromXML(element, refCont);
			newStrut.point.setLocation(XMLUtils.importPointFromXML(element.getChild2("point"))); //$NON-NLS-1$
			newStrut.pointXEntered = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "pointXEntered", true); //$NON-NLS-1$
			newStrut.pointYEntered = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "pointYEntered", true); //$NON-NLS-1$
			newStrut.horizontalSpacing = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "horizontalSpacing"); //$NON-NLS-1$
			newStrut.angle = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "angle"); //$NON-NLS-1$
			newStrut.spreadBaseWidth = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "spreadBaseWidth"); //$NON-NLS-1$
			newStrut.spreadAngle = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "spreadAngle"); //$NON-NLS-1$
			newStrut.tr = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "tr"); //$NON-NLS-1$
			// Registered under commentable before the comment loop, so comment importers sharing
			// this container can reach the strut that owns them.
			refCont.addReference("commentable", newStrut); //$NON-NLS-1$
			for (final SmartElement commentElement : element.getChildren2("comment")) { //$NON-NLS-1$
				final String type;
				// A comment element without a type attribute is read as a StandardComment.
				if (commentElement.attributeExists2("type")) { //$NON-NLS-1$
					type = commentElement.getAttributeValue2("type"); //$NON-NLS-1$
				} else {
					type = StandardComment.class.getSimpleName();
				}
				final Comment newComment = AutomaticXMLImporter.instance(Comment.class).importFromXML(type, commentElement, refCont);
				// An unrecognised type yields null. That comment is logged and dropped, and the
				// rest of the strut still imports.
				if (newComment != null) {
					newStrut.comments.add(newComment);
				} else {
					Common.getLogger().warn("Unknown type of comment found (" + type + ")"); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			return newStrut;
		}
	}

	public static class RealStrutRestorator
			implements VariabilityProviderRestorator<RealStrut> {

		/**
		 * {@inheritDoc}
		 */
		@Override
		public RealStrut restoreFromXML(final SmartElement element, final ReferenceContainer refCont)
				throws ReferenceNotFoundException, Exception {
			// Takes the project from the container and returns the reinforcement already stored at
			// providerIndex, cast to RealStrut.
			return (RealStrut) ((Project) refCont.getReference("project")) //$NON-NLS-1$
					.getReinforcement(element.getAttributeValue2(XMLExportablePrototype.INTEGER, "providerIndex")); //$NON-NLS-1$
		}
	}
}
