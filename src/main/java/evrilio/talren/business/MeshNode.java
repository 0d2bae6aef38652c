package evrilio.talren.business;

import evrilio.common.xml.XMLExportablePrototype;

/**
 * Nœud du maillage des pressions interstitielles d'une phase, modifiable. Ses valeurs sont écrites par le calcul
 * d'écoulement juste après le maillage : les modifier ne marque pas le projet modifié, la phase le fait en
 * changeant de maillage.
 */
public interface MeshNode extends ReadOnlyMeshNode, XMLExportablePrototype {

	/** Modifie la pression interstitielle au nœud. */
	void setPressure(double pressure);

	/** Modifie le potentiel hydraulique au nœud. */
	void setPotential(double potential);
}
