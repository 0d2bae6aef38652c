package evrilio.talren.gui.painter.result;

import java.awt.geom.Point2D;

import evrilio.talren.business.ReadOnlyProject;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Vertex;
import evrilio.talren.gui.propertypanel.PropertyPanelUtils;

/**
 * Pression d'un diagramme de poussée ou de butée d'un mur en un point du diagramme, dessinée comme la résultante d'un
 * diagramme ({@link EarthPressureLinearLoadPainter}) : une flèche vers le mur, de la longueur de la pression. Le
 * diagramme donne la pression dans le sens de son inclinaison, une charge linéaire la donne vers son point.
 */
public class WallEarthPressureLinearLoad extends ResultantLinearLoad {

	private final ReadOnlyProject project;
	private final Point2D point;
	private final double q;
	private final double inclination;

	/**
	 * @param situation la situation du diagramme
	 * @param point le point du diagramme
	 * @param q la pression du diagramme en ce point
	 * @param inclination l'inclinaison de la pression du diagramme (degrés)
	 */
	public WallEarthPressureLinearLoad(Situation situation, Vertex point, double q, double inclination) {
		super(situation.getStabilityResultManager());
		this.project = situation.getStage().getProject();
		// Coordinates are taken once, so later moves of the vertex do not move the arrow.
		this.point = new Point2D.Double(point.getX(), point.getY());
		this.q = q;
		this.inclination = inclination;
	}

	public Point2D getPoint() {
		return point;
	}
	public double getPointX() {
		return point.getX();
	}
	public double getPointY() {
		return point.getY();
	}
	public double getQ() {
		return q;
	}
	public double getAngle() {
		// Adding 180 reverses the diagram direction so the arrow points towards the point;
		// inclination 30 gives 210.
		return inclination + 180;
	}
	public String getName() {
		// Formatted with the project's unit system each time it is called.
		return PropertyPanelUtils.getSystemUnitDependantFormatter(project).format(q) + " "
				+ project.getUnitSystem().getPressureUnitString();
	}

}
