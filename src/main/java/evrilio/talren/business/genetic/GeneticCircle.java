/*
 * Circle built from a center and a radius and tied to a situation, used as a surface by the
 * genetic calculation and stored as XML. exportToXML writes the class name as the type attribute,
 * the center as a child element and the radius as an attribute. GeneticCircleImporter rebuilds the
 * circle from those same parts and takes the situation from the reference container under the key
 * situation, so that reference must be registered before import.
 */
package evrilio.talren.business.genetic;

import evrilio.common.ImmutablePoint;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.common.xml.XMLUtils;
import evrilio.talren.business.Situation;

public class GeneticCircle extends GeneticSurface implements
		XMLExportable<GeneticCircle, GeneticCircle.GeneticCircleImporter> {

	private final ImmutablePoint center;

	private final double radius;

	public GeneticCircle(Situation situation, ImmutablePoint center, double radius) {
		super(situation);
		// A null center is rejected, but the radius is never checked, so zero or negative values
		// are accepted.
		if (center == null) {
			throw new IllegalArgumentException("Center point must be not null");
		}
		this.center = center;
		this.radius = radius;
	}

	public ImmutablePoint getCenter() {
		return this.center;
	}

	public double getRadius() {
		return this.radius;
	}

	@Override
	public GeneticSurface getClone() {
		// The copy goes through the constructor again, so it gets the same situation, center and
		// radius and passes the null-center check.
		return new GeneticCircle(getSituation(), this.center, this.radius);
	}

	// EXPORT XML

	@Override
	public SmartElement exportToXML(String elementName) {
		SmartElement element = new DefaultSmartElement(elementName);
		element.setAttribute2("type", getClass().getSimpleName());
		element.addContent2(XMLUtils.exportToXML(this.center, "center"));
		element.setAttribute2("radius", this.radius);
		return element;
	}

	// IMPORT XML

	public static class GeneticCircleImporter implements XMLImporter<GeneticCircle> {

		@Override
		public GeneticCircle importFromXML(SmartElement element, ReferenceContainer referenceContainer)
				throws ReferenceNotFoundException, Exception {
			return new GeneticCircle(
					(Situation) referenceContainer.getReference("situation"),
					new ImmutablePoint(XMLUtils.importPointFromXML(element.getChild2("center"))),
					element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "radius"));
		}
		
	}
}
