package evrilio.talren.business;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.Tools;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.control.ControlSet;

/**
 * Shear value imposed at a point of a nail.
 */
public class StandardVariableShearValue implements VariableShearValue,
			XMLExportable<StandardVariableShearValue, StandardVariableShearValue.StandardVariableShearValueImporter> {

	private final ConcreteNail nail;
	private double point;
	private double shear;

	/**
	 * The constructor. The point and shear are automatically 0.
	 * @param nail The nail to which the the variable shear is associated. It is used for the name.
	 */
	public StandardVariableShearValue(final ConcreteNail nail) {
		super();
		this.nail = nail;
		this.point = 0.0;
		this.shear = 0.0;
	}

	/**
	 * Another constructor.
	 * @param nail The nail to which the the variable shear is associated. It is used for the name.
	 * @param point The horizontal position on the nail.
	 * @param shear The imposed shear at this position.
	 */
	public StandardVariableShearValue(final ConcreteNail nail, final double point, final double shear) {
		super();
		this.nail = nail;
		this.point = point;
		this.shear = shear;
	}

	@Override
	public double getPoint() {
		return this.point;
	}

	@Override
	public void setPoint(final double point) {
		// The project is marked modified only when the value really changes, so setting the same
		// value again leaves the project unchanged. The flag is raised before the field is
		// written.
		if (this.point != point) {
			ProjectUtils.getProject().setAsModified(this, null);
		}
		this.point = point;
	}

	@Override
	public double getShear() {
		return this.shear;
	}

	@Override
	public void setShear(final double shear) {
		// Same rule as setPoint: the project is marked modified only on a real change.
		if (this.shear != shear) {
			ProjectUtils.getProject().setAsModified(this, null);
		}
		this.shear = shear;
	}

	@Override
	public VariableShearValue getClone(final ConcreteNail newNail) {
		// The copy is bound to newNail, so its name follows the new nail while point and shear are
		// carried over.
		return new StandardVariableShearValue(newNail, this.point, this.shear);
	}

	@Override
	public String getName() {
		// The name is built from the point formatted with DECIMAL_FORMATTER_00 and the nail's
		// name, so the nail must not be null here.
		return Resource.getLabel("point") + " " + Tools.formatValue(this.point, GUIFactory.DECIMAL_FORMATTER_00) + " " //$NON-NLS-1$ //$NON-NLS-2$
				+ Resource.getLabel("de") + " " + this.nail.getName(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public String getClassName() {
		return Resource.getLabel("valeur_cisaillement"); //$NON-NLS-1$
	}

	@Override
	public ControlSet getControls(final ControlSet controls) {
		// No checks are added; the given set is returned as it is.
		return controls;
	}

	@Override
	public SmartElement exportToXML(final String name) {
		final SmartElement element = new DefaultSmartElement(name);
		element.setAttribute2("type", getClass().getSimpleName()); //$NON-NLS-1$
		// Only point and shear are written. The nail is not part of the element and is resolved
		// again on import.
		element.setAttribute2("point", Double.valueOf(this.point)); //$NON-NLS-1$
		element.setAttribute2("shear", Double.valueOf(this.shear)); //$NON-NLS-1$
		return element;
	}

	public static class StandardVariableShearValueImporter implements XMLImporter<StandardVariableShearValue> {

		@Override
		public StandardVariableShearValue importFromXML(final SmartElement element, final ReferenceContainer refCont)
				throws ReferenceNotFoundException, Exception {
			// The nail comes from the reference container under "nail", so it must be registered
			// there before this importer runs.
			return new StandardVariableShearValue(
					(ConcreteNail) refCont.getReference("nail"), //$NON-NLS-1$
					element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "point").doubleValue(), //$NON-NLS-1$
					element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "shear").doubleValue()); //$NON-NLS-1$
		}
	}
}
