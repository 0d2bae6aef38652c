package evrilio.talren.business;

import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.common.xml.XMLImporter;
import evrilio.talren.business.control.ControlSet;

/**
 * Triangle du maillage des pressions interstitielles d'une phase. Ses nœuds sont écrits par leur rang dans la
 * phase ; un rang inconnu donne un nœud null.
 */
public class StandardMeshTriangle implements MeshTriangle, XMLExportable<StandardMeshTriangle, StandardMeshTriangle.StandardMeshTriangleImporter> {

	/**
	 * Relit un triangle écrit par {@link StandardMeshTriangle#exportToXML(String)} ; la phase, référence "stage",
	 * doit déjà porter ses nœuds.
	 */
	public static class StandardMeshTriangleImporter implements XMLImporter<StandardMeshTriangle> {

		/**
		 * {@inheritDoc}
		 */
		@Override
		public StandardMeshTriangle importFromXML(SmartElement specification, ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {
			// Node ranks are resolved against this stage, so its mesh nodes must be read before
			// its triangles. Otherwise every node comes back null.
			Stage stage = referenceContainer.getReference("stage");
			StandardMeshTriangle triangle = new StandardMeshTriangle(stage, getNode(stage, specification, "node1"),
					getNode(stage, specification, "node2"), getNode(stage, specification, "node3"));
			// Flows that are missing read as 0.0, the same as a newly created triangle.
			triangle.node1FlowX = specification.getAttributeValue2(XMLExportablePrototype.DOUBLE, "node1FlowX", 0.0);
			triangle.node1FlowY = specification.getAttributeValue2(XMLExportablePrototype.DOUBLE, "node1FlowY", 0.0);
			triangle.node2FlowX = specification.getAttributeValue2(XMLExportablePrototype.DOUBLE, "node2FlowX", 0.0);
			triangle.node2FlowY = specification.getAttributeValue2(XMLExportablePrototype.DOUBLE, "node2FlowY", 0.0);
			triangle.node3FlowX = specification.getAttributeValue2(XMLExportablePrototype.DOUBLE, "node3FlowX", 0.0);
			triangle.node3FlowY = specification.getAttributeValue2(XMLExportablePrototype.DOUBLE, "node3FlowY", 0.0);
			return triangle;
		}

		/** Renvoie le nœud de la phase dont le rang est écrit dans l'attribut, ou null si le rang est inconnu. */
		private static MeshNode getNode(Stage stage, SmartElement specification, String attribute) {
			// A missing attribute gives -1. That value, like any rank outside 0 to count - 1,
			// yields null rather than an exception. For example, with 5 nodes a rank of 5 gives
			// null.
			int index = specification.getAttributeValue2(XMLExportablePrototype.INTEGER, attribute, -1);
			return index >= 0 && index < stage.getMeshNodeCount() ? stage.getMeshNode(index) : null;
		}
	}

	/** Phase du maillage. */
	private final Stage stage;
	/** Premier nœud. */
	private final MeshNode node1;
	/** Deuxième nœud. */
	private final MeshNode node2;
	/** Troisième nœud. */
	private final MeshNode node3;
	/** Débits horizontaux et verticaux aux trois nœuds. */
	private double node1FlowX, node1FlowY, node2FlowX, node2FlowY, node3FlowX, node3FlowY;

	/**
	 * Crée un triangle de débits nuls.
	 * @param stage phase du maillage
	 * @param node1 premier nœud
	 * @param node2 deuxième nœud
	 * @param node3 troisième nœud
	 */
	public StandardMeshTriangle(Stage stage, MeshNode node1, MeshNode node2, MeshNode node3) {
		// The nodes are not checked, so a triangle may hold null nodes after an import.
		this.stage = stage;
		this.node1 = node1;
		this.node2 = node2;
		this.node3 = node3;
	}

	@Override
	public MeshNode getNode1() { return node1; }

	@Override
	public MeshNode getNode2() { return node2; }

	@Override
	public MeshNode getNode3() { return node3; }

	@Override
	public double getNode1FlowX() { return node1FlowX; }

	@Override
	public double getNode1FlowY() { return node1FlowY; }

	@Override
	public double getNode2FlowX() { return node2FlowX; }

	@Override
	public double getNode2FlowY() { return node2FlowY; }

	@Override
	public double getNode3FlowX() { return node3FlowX; }

	@Override
	public double getNode3FlowY() { return node3FlowY; }

	@Override
	public void setNode1FlowX(double flow) { node1FlowX = flow; }

	@Override
	public void setNode1FlowY(double flow) { node1FlowY = flow; }

	@Override
	public void setNode2FlowX(double flow) { node2FlowX = flow; }

	@Override
	public void setNode2FlowY(double flow) { node2FlowY = flow; }

	@Override
	public void setNode3FlowX(double flow) { node3FlowX = flow; }

	@Override
	public void setNode3FlowY(double flow) { node3FlowY = flow; }

	/**
	 * Aucun contrôle propre : le triangle vient du mailleur ou de l'import, et la phase contrôle le maillage dans
	 * son ensemble.
	 */
	@Override
	public void getControls(ControlSet controlSet) {
	}

	@Override
	public SmartElement exportToXML(String intendedName) {
		SmartElement specification = new DefaultSmartElement(intendedName);
		specification.setAttribute2("type", getClass().getSimpleName());
		// Each node is written as its rank in the stage. Reading it back gives the same node only
		// if the stage lists its nodes in the same order.
		specification.setAttribute2("node1", stage.indexOf(node1));
		specification.setAttribute2("node2", stage.indexOf(node2));
		specification.setAttribute2("node3", stage.indexOf(node3));
		// The six flows are written so a reread triangle keeps them.
		specification.setAttribute2("node1FlowX", node1FlowX);
		specification.setAttribute2("node1FlowY", node1FlowY);
		specification.setAttribute2("node2FlowX", node2FlowX);
		specification.setAttribute2("node2FlowY", node2FlowY);
		specification.setAttribute2("node3FlowX", node3FlowX);
		specification.setAttribute2("node3FlowY", node3FlowY);
		return specification;
	}
}
