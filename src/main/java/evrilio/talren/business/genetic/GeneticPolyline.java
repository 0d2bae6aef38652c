package evrilio.talren.business.genetic;

import evrilio.common.ImmutablePoint;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLUtils;
import evrilio.talren.business.Situation;

/**
 * Représente une ligne brisée, compatible méthode de résolution.
 */
public class GeneticPolyline extends GeneticSurface
		implements XMLExportable<GeneticPolyline, GeneticPolyline.GeneticPolylineImporter> {

	/**
	 * Un tableau de points.
	 */
	private final ImmutablePoint[] points;

	/**
	 * Créer une nouvelle ligne brisée.
	 * 
	 * @param situation
	 *            La situation associée.
	 * @param points
	 *            La liste des points (au moins 2).
	 */
	public GeneticPolyline(Situation situation, ImmutablePoint[] points) {
		super(situation);
		if (points == null) {
			throw new IllegalArgumentException("Points must be not null");
		}
		// A null array or one with fewer than 2 points is rejected before anything is stored.
		if (points.length < 2) {
			throw new IllegalArgumentException("There must be at least 2 points to make a valid surface");
		}
		// The caller's array is stored as is, and getPoints returns that same array.
		this.points = points;
	}

	/**
	 * Retourne le point ayant l'index spécifié.
	 * 
	 * @param index
	 *            L'index de sa position, entre 0 et {@link #getPointCount()} - 1.
	 * 
	 * @return Un point.
	 */
	public ImmutablePoint getPoint(int index) {
		// An index outside 0 to getPointCount() - 1 throws ArrayIndexOutOfBoundsException.
		return this.points[index];
	}

	/**
	 * Retourne le tableau de points décrivant la géométrie de cette ligne brisée.
	 * 
	 * @return Un tableau de points.
	 */
	public ImmutablePoint[] getPoints() {
		return this.points;
	}

	/**
	 * Retourne le nombre de point définissant la ligne.
	 * 
	 * @return Un nombre définissant les points.
	 * 
	 * @see #getPoint(int)
	 */
	public int getPointCount() {
		return this.points.length;
	}

	@Override
	public GeneticSurface getClone() {
		// The clone shares this instance's point array.
		return new GeneticPolyline(getSituation(), this.points);
	}

	// EXPORT XML

	@Override
	public SmartElement exportToXML(String elementName) {
		SmartElement element = new DefaultSmartElement(elementName);
		element.setAttribute2("type", getClass().getSimpleName());
		// Each point becomes its own "point" child element.
		for (ImmutablePoint point : this.points) {
			element.addContent2(XMLUtils.exportToXML(point, "point"));
		}
		return element;
	}

	// IMPORT XML

	public static class GeneticPolylineImporter implements XMLImporter<GeneticPolyline> {

		@Override
		public GeneticPolyline importFromXML(SmartElement element, ReferenceContainer referenceContainer)
				throws ReferenceNotFoundException, Exception {

			// Fewer than 2 "point" children makes the constructor throw IllegalArgumentException.
			SmartElement[] children = element.getChildren2("point").toArray(new SmartElement[0]);
			ImmutablePoint[] points = new ImmutablePoint[children.length];
			for (int i = 0; i < points.length; i++) {
				points[i] = new ImmutablePoint(XMLUtils.importPointFromXML(children[i]));
			}
			return new GeneticPolyline(
					(Situation) referenceContainer.getReference("situation"),
					points);
		}
		
	}
}
