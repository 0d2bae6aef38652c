package evrilio.talren.business;

import evrilio.common.xml.XMLExportablePrototype;

/**
 * Triangle du maillage des pressions interstitielles d'une phase, modifiable. Ses valeurs sont écrites par le calcul
 * d'écoulement juste après le maillage : les modifier ne marque pas le projet modifié, la phase le fait en
 * changeant de maillage.
 */
public interface MeshTriangle extends ReadOnlyMeshTriangle, XMLExportablePrototype {

	/**
	 * These overrides narrow the return type to the modifiable node, so code holding this
	 * interface can also set the pressure and potential at the nodes.
	 */
	@Override
	MeshNode getNode1();

	@Override
	MeshNode getNode2();

	@Override
	MeshNode getNode3();

	/** Modifie le débit horizontal au premier nœud. */
	void setNode1FlowX(double flow);

	/** Modifie le débit vertical au premier nœud. */
	void setNode1FlowY(double flow);

	/** Modifie le débit horizontal au deuxième nœud. */
	void setNode2FlowX(double flow);

	/** Modifie le débit vertical au deuxième nœud. */
	void setNode2FlowY(double flow);

	/** Modifie le débit horizontal au troisième nœud. */
	void setNode3FlowX(double flow);

	/** Modifie le débit vertical au troisième nœud. */
	void setNode3FlowY(double flow);
}
