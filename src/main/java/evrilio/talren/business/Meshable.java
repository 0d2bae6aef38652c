package evrilio.talren.business;

import evrilio.common.Nameable;
import evrilio.common.Sequence;

/**
 * Named, modifiable owner of a mesh made of a node table and a triangle table.
 */
public interface Meshable extends Nameable, Modifiable
{
	Staged getStaged();

	Sequence<MeshNode> getMeshNodes();

	/**
	 * D&eacute;termine la position ordinale d'un objet de la table des noeuds.
	 * @param meshNode Objet &agrave; rechercher.
	 * @return R&eacute;sultat.
	 */
	int indexOf(MeshNode meshNode);

	/**
	 * The row is the same position that indexOf(MeshNode) returns for a node.
	 */
	MeshNode getMeshNode(int row);

	/**
	 * D&eacute;termine la position ordinale d'un objet de la table des triangles.
	 * @param triangle Objet &agrave; rechercher.
	 * @return R&eacute;sultat.
	 */
	int indexOf(MeshTriangle triangle);

	HydraulicConditionType getHydraulicConditionType();
}
