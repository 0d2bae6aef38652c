package evrilio.talren.business;

import evrilio.talren.business.control.ControlSet;

/**
 * Triangle du maillage des pressions interstitielles d'une phase, en lecture seule : ses trois nœuds et le débit
 * (composantes horizontale et verticale) calculé en chacun d'eux par l'écoulement.
 */
public interface ReadOnlyMeshTriangle {

	/** Renvoie le premier nœud. */
	ReadOnlyMeshNode getNode1();

	/** Renvoie le deuxième nœud. */
	ReadOnlyMeshNode getNode2();

	/** Renvoie le troisième nœud. */
	ReadOnlyMeshNode getNode3();

	/** Renvoie le débit horizontal au premier nœud. */
	double getNode1FlowX();

	/** Renvoie le débit vertical au premier nœud. */
	double getNode1FlowY();

	/** Renvoie le débit horizontal au deuxième nœud. */
	double getNode2FlowX();

	/** Renvoie le débit vertical au deuxième nœud. */
	double getNode2FlowY();

	/** Renvoie le débit horizontal au troisième nœud. */
	double getNode3FlowX();

	/** Renvoie le débit vertical au troisième nœud. */
	double getNode3FlowY();

	/**
	 * Ajoute les contrôles du triangle.
	 * @param controlSet ensemble des contrôles à compléter
	 */
	void getControls(ControlSet controlSet);
}
