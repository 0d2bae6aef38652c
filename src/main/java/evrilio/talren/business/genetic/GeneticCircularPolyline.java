package evrilio.talren.business.genetic;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.MultiPoint;
import org.locationtech.jts.geom.impl.CoordinateArraySequence;
import org.locationtech.jts.util.GeometricShapeFactory;

import evrilio.common.ImmutablePoint;
import evrilio.common.Tools;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.common.xml.XMLUtils;
import evrilio.talren.business.Envelope;
import evrilio.talren.business.Point;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Segment;
import evrilio.talren.business.Situation;

/**
 * Représente une ligne circulaire, compatible méthode de résolution.
 */
public class GeneticCircularPolyline extends GeneticSurface
		implements XMLExportable<GeneticCircularPolyline, GeneticCircularPolyline.GeneticCircularPolylineImporter> {

	/**
	 * Le centre du cercle.
	 */
	private final ImmutablePoint center;

	/**
	 * Le rayon du cercle.
	 */
	private final double radius;

	/**
	 * Le tableau de points.
	 */
	private ImmutablePoint[] points;

	/**
	 * Créer une nouvelle ligne circulaire avec un point centre.
	 * 
	 * @param situation
	 *            La situation associée.
	 * @param center
	 *            Le point centre.
	 * @param radius
	 *            Le rayon.
	 */
	public GeneticCircularPolyline(Situation situation, ImmutablePoint center, double radius) {
		// The points stay null until computePoints succeeds.
		super(situation);
		if (center == null) {
			throw new IllegalArgumentException("Center must be not null");
		}
		this.center = center;
		this.radius = radius;
	}
	
	/**
	 * Calcul et défini un tableau de points sur l'enveloppe passé en
	 * paramètre.
	 */
	public void computePoints(Envelope<Segment, Point> envelope) {
		/*
		 * On calcul les points de la surface :
		 * 
		 * 1. On commence par créer une ligne de la géométrie, qui va nous servir à faire l'intersection
		 * 2. On créer un cercle à partir du point centre et du rayon
		 * 3. On calcul l'intersection du cercle avec cette ligne
		 * 4. On extrait les deux premiers points d'intersection, qui donnent les angles d'entrée et de sortie
		 * 5. On subdivise ces angles, puis on défini la liste de points
		 */
		Point[] envelopePoints = envelope.getEnvelopeVertices().toArray(new Point[0]);
		// Envelope vertices are copied in order into JTS coordinates.
		Coordinate[] coordinates = new Coordinate[envelopePoints.length];
		for (int i = 0; i < coordinates.length; i++) {
			coordinates[i] = new Coordinate(
					envelopePoints[i].getX(),
					envelopePoints[i].getY());
		}
		// An open line through the vertices. JTS rejects a LineString with exactly one coordinate.
		LineString lineString = new LineString(
				new CoordinateArraySequence(coordinates),
				ProjectUtils.GEOMETRY_FACTORY);
		// On défini le géomètre puis on créé le cercle
		GeometricShapeFactory geometricShapeFactory = new GeometricShapeFactory(ProjectUtils.GEOMETRY_FACTORY);
		geometricShapeFactory.setCentre(new Coordinate(this.center.getX(), this.center.getY()));
		// Width and height are the diameter, 2 * radius.
		geometricShapeFactory.setWidth(2 * this.radius);
		geometricShapeFactory.setHeight(2 * this.radius);
		// The circle is a polygon approximation. Crossing points on its edges lie on chords,
		// slightly inside the exact radius.
		LineString circle = geometricShapeFactory.createCircle().getExteriorRing();
		// On calcul l'intersection du cercle avec l'enveloppe
		Geometry intersection = circle.intersection(lineString);
		// At least two crossings are required. A single crossing comes back as a Point rather than
		// a MultiPoint, so it falls through to the exception, as does no crossing at all.
		if (intersection instanceof MultiPoint && ((MultiPoint) intersection).getNumPoints() >= 2) {
			MultiPoint multiPoint = (MultiPoint) intersection;
			// Points d'entrée et de sortie :
			org.locationtech.jts.geom.Point inputPoint = (org.locationtech.jts.geom.Point) multiPoint.getGeometryN(0);
			// Only the first two crossings are used. Any further ones are ignored.
			org.locationtech.jts.geom.Point outputPoint = (org.locationtech.jts.geom.Point) multiPoint.getGeometryN(1);
			// On calcul les angles d'entrée et de sortie (en rad)
			double inputAngle = Tools.getAbsoluteAngle(this.center,
					new ImmutablePoint(inputPoint.getX(), inputPoint.getY()));
			// The arc interpolates the two numeric angles directly, with no wrap-around
			// adjustment.
			double outputAngle = Tools.getAbsoluteAngle(this.center,
					new ImmutablePoint(outputPoint.getX(), outputPoint.getY()));
			/*
			 * Nombre de points proportionnel à la distance entre les deux points
			 * d'intersection rapportée à la largeur du projet, avec un minimum de 3 points.
			 */ 
			int subCount = Math.max(3, (int) (inputPoint.distance(outputPoint) * 40 / (ProjectUtils.getProject().getXMax() - ProjectUtils.getProject().getXMin())));
			this.points = new ImmutablePoint[subCount];
			// Un point à chaque 1 / n
			for (int i = 0; i < this.points.length; i++) {
				// Goes from 0 at the first point to 1 at the last. With 3 points the factors are
				// 0, 0.5 and 1.
				double factor = (double) i / (this.points.length - 1);
				double inversedFactor = 1 - factor;
				double currentAngle = inversedFactor * inputAngle + factor * outputAngle;
				this.points[i] = new ImmutablePoint(
						this.center.getX() + this.radius * Math.cos(currentAngle),
						this.center.getY() + this.radius * Math.sin(currentAngle));
			}
			// On prolonge les extrémités dans la direction du premier et du dernier segment
			this.points[0] = new ImmutablePoint(
					2 * this.points[0].getX() - this.points[1].getX(),
					2 * this.points[0].getY() - this.points[1].getY());
			this.points[this.points.length - 1] = new ImmutablePoint(
					2 * this.points[this.points.length - 1].getX() - this.points[this.points.length - 2].getX(),
					2 * this.points[this.points.length - 1].getY() - this.points[this.points.length - 2].getY());
		} else {
			// The points keep their previous value, which is null if they were never computed.
			throw new IllegalArgumentException(
					"Radius and center are incompatibles with slope geometry");
		}
	}

	public ImmutablePoint getCenter() {
		return this.center;
	}

	public double getRadius() {
		return this.radius;
	}

	@Override
	public GeneticSurface getClone() {
		// The clone has no points until computePoints is called on it.
		return new GeneticCircularPolyline(getSituation(), this.center, this.radius);
	}

	/**
	 * Les points de la ligne courbe, ou <code>null</code> si {@link #computePoints(Envelope)} n'a pas abouti.
	 */
	public ImmutablePoint[] getPoints() {
		return this.points;
	}

	// EXPORT XML

	@Override
	public SmartElement exportToXML(String elementName) {
		// Only the center and radius are exported. After import the points must be computed again.
		SmartElement element = new DefaultSmartElement(elementName);
		element.setAttribute2("type", getClass().getSimpleName());
		element.addContent2(XMLUtils.exportToXML(this.center, "center"));
		element.setAttribute2("radius", this.radius);
		return element;
	}

	// IMPORT XML

	public static class GeneticCircularPolylineImporter implements XMLImporter<GeneticCircularPolyline> {

		@Override
		public GeneticCircularPolyline importFromXML(SmartElement element, ReferenceContainer referenceContainer)
				throws ReferenceNotFoundException, Exception {
			// The situation comes from the reference container, not from the element.
			return new GeneticCircularPolyline(
					(Situation) referenceContainer.getReference("situation"),
					new ImmutablePoint(XMLUtils.importPointFromXML(element.getChild2("center"))),
					element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "radius"));
		}
		
	}
}
