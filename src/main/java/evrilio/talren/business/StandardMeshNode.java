package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.common.xml.XMLImporter;
import evrilio.talren.business.control.ControlSet;

/**
 * Nœud du maillage des pressions interstitielles d'une phase.
 */
public class StandardMeshNode implements MeshNode, XMLExportable<StandardMeshNode, StandardMeshNode.StandardMeshNodeImporter> {

	/**
	 * Relit un nœud écrit par {@link StandardMeshNode#exportToXML(String)} ; la phase est la référence "stage".
	 */
	public static class StandardMeshNodeImporter implements XMLImporter<StandardMeshNode> {

		/**
		 * {@inheritDoc}
		 */
		@Override
		public StandardMeshNode importFromXML(SmartElement specification, ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {
			// x and y must be present. A missing pressure or potential reads as 0.0.
			return new StandardMeshNode((Stage)referenceContainer.getReference("stage"),
					specification.getAttributeValue2(XMLExportablePrototype.DOUBLE, "x"),
					specification.getAttributeValue2(XMLExportablePrototype.DOUBLE, "y"),
					specification.getAttributeValue2(XMLExportablePrototype.DOUBLE, "pressure", 0.0),
					specification.getAttributeValue2(XMLExportablePrototype.DOUBLE, "potential", 0.0));
		}
	}

	/** Abscisse. */
	private final double x;
	/** Ordonnée. */
	private final double y;
	/** Pression interstitielle. */
	private double pressure;
	/** Potentiel hydraulique. */
	private double potential;

	/**
	 * Crée un nœud à l'origine, de pression et de potentiel nuls.
	 * @param stage phase du maillage
	 */
	public StandardMeshNode(Stage stage) {
		// The node is placed at (0, 0) with zero pressure and zero potential.
		this(stage, 0.0, 0.0, 0.0, 0.0);
	}

	/**
	 * Constructeur. Le nœud ne garde pas sa phase : c'est la phase qui range ses nœuds et signale leurs ajouts.
	 * @param stage phase du maillage
	 * @param x abscisse
	 * @param y ordonnée
	 * @param pressure pression interstitielle
	 * @param potential potentiel hydraulique
	 */
	public StandardMeshNode(Stage stage, double x, double y, double pressure, double potential) {
		// The stage parameter is not stored. Only coordinates and values are kept.
		this.x = x;
		this.y = y;
		this.pressure = pressure;
		this.potential = potential;
	}

	@Override
	public double getX() { return x; }

	@Override
	public double getY() { return y; }

	/**
	 * A new Point2D is built on each call, so changing the returned point never moves the node.
	 */
	@Override
	public Point2D getLocation() { return new Point2D.Double(x, y); }

	/**
	 * This returns the same value as getLocation, including a fresh object on each call.
	 */
	@Override
	public Point2D getPoint2D() { return getLocation(); }

	@Override
	public double getPressure() { return pressure; }

	@Override
	public void setPressure(double pressure) { this.pressure = pressure; }

	@Override
	public double getPotential() { return potential; }

	@Override
	public void setPotential(double potential) { this.potential = potential; }

	/**
	 * Aucun contrôle propre : position et valeurs viennent du mailleur, du calcul d'écoulement ou de l'import,
	 * et la phase contrôle le maillage dans son ensemble.
	 */
	@Override
	public void getControls(ControlSet controlSet) {
	}

	@Override
	public SmartElement exportToXML(String intendedName) {
		SmartElement specification = new DefaultSmartElement(intendedName);
		// The simple class name is recorded in the "type" attribute next to the values.
		specification.setAttribute2("type", getClass().getSimpleName());
		specification.setAttribute2("x", x);
		specification.setAttribute2("y", y);
		// All four values are written, matching the attributes the importer reads.
		specification.setAttribute2("pressure", pressure);
		specification.setAttribute2("potential", potential);
		return specification;
	}
}
