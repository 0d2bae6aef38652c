package evrilio.talren.business;

import evrilio.common.Sequence;
import evrilio.talren.business.control.Controllable;
import evrilio.talren.business.LoadSignature;
import evrilio.talren.business.ReinforcementSignature;

/**
 * Entit&eacute; liant certaines grandeurs &agrave; des sc&eacute;narios de chargement et de calcul.
 */
public interface Examinable extends Controllable, Commentable
{
	/**
	 * D&eacute;termine l'entit&eacute; &agrave; laquelle appartient cet examinable.
	 * @return Entit&eacute; parente.
	 */
	Staged getStaged();

	/**
	 * D&eacute;termine la quantit&eacute; de situations &agrave; l'int&eacute;rieur de cet examinable.
	 * @return Quantit&eacute; de situations.
	 */
	int getSituationCount();

	/**
	 * Obtient la s&eacute;quence des situations.
	 * @return Situations.
	 */
	Sequence<Situation> getSituations();

	/**
	 * D&eacute;termine si la charge sp&eacute;cifi&eacute;e est activ&eacute;e pour cet examinable.
	 * @param loadSignature Signature de cette charge.
	 * @return <code>true</code> si la charge est activ&eacute;e.
	 */
	boolean isLoadEnabled(LoadSignature loadSignature);

	/**
	 * D&eacute;termine le type de conditions hydrauliques de cet examinable.
	 * @return Type de conditions hydrauliques.
	 */
	HydraulicConditionType getHydraulicConditionType();

	/**
	 * Indique si la nappe ext&eacute;rieure a &eacute;t&eacute; d&eacute;finie manuellement.
	 * @return <code>true</code> si l'utilisateur a saisi les valeurs.
	 */
	boolean isExternalGroundwaterManuallyDefined();

	/**
	 * Donne le nombre de points de la nappe ext&eacute;rieure.
	 * @return Quantit&eacute; de points.
	 */
	int getExternalGroundwaterPointCount();

	/**
	 * D&eacute;termine si le renforcement sp&eacute;cifi&eacute; est activ&eacute; pour cet examinable.
	 * @param reinforcementSignature Signature du renforcement.
	 * @return <code>true</code> si le renforcement est activ&eacute;.
	 */
	boolean isReinforcementEnabled(ReinforcementSignature reinforcementSignature);

	/**
	 * D&eacute;termine si le polygone sp&eacute;cifi&eacute; est activ&eacute; pour cet examinable.
	 * @param polygon Polygone &agrave; v&eacute;rifier.
	 * @return <code>true</code> si le polygone est activ&eacute;.
	 */
	boolean isPolygonEnabled(Polygon polygon);

	/**
	 * Obtient la couche de sol qui est affect&eacute;e &agrave; un polygone.
	 * @param polygon Polygone duquel il faut trouver la couche affect&eacute;e.
	 * @return Couche de sol affect&eacute;e.
	 */
	SoilLayer getAffectedSoilLayerForPolygon(Polygon polygon);

	/**
	 * D&eacute;termine si l'enveloppe a &eacute;t&eacute; d&eacute;finie manuellement.
	 * @return <code>true</code> si l'enveloppe est manuelle.
	 */
	boolean isEnvelopeManuallyDefined();

	/**
	 * Obtient la s&eacute;quence des segments qui repr&eacute;sentent l'enveloppe de cet objet.
	 * @return Segments de l'enveloppe.
	 */
	Sequence<Segment> getEnvelopeSegments();

	/**
	 * Obtient le nombre de subdivisions utilis&eacute;es pour le calcul.
	 * @return Nombre de subdivisions.
	 */
	int getCalculationSubdivisionCount();

	/**
	 * D&eacute;termine si le fond de la nappe est d&eacute;fini.
	 * @return <code>true</code> si le fond de la nappe est d&eacute;fini.
	 */
	boolean isGroundwaterBottomDefined();

	/**
	 * D&eacute;termine si le coefficient Ru est renseign&eacute; couche par couche.
	 * @return <code>true</code> si une valeur de Ru est renseign&eacute;e pour chaque couche.
	 */
	boolean isRuValueByLayer();

	/**
	 * Obtient la valeur de Ru renseign&eacute;e pour une couche.
	 * @param layer Couche de sol.
	 * @return Valeur de Ru.
	 */
	double getRuValueForLayer(SoilLayer layer);

	/**
	 * Nodes of the mesh attached to this examinable. They are read alongside the triangles
	 * returned by getMeshTriangles().
	 */
	Sequence<MeshNode> getMeshNodes();

	/**
	 * Triangles of the mesh attached to this examinable.
	 */
	Sequence<MeshTriangle> getMeshTriangles();

	/**
	 * Returns the situation at the given position in the sequence from getSituations().
	 * removeSituation and addSituation use the same positions.
	 */
	Situation getSituation(int index);

	/**
	 * Removes the situation at the given position. Positions read before the call should be read
	 * again afterwards, because the sequence has changed.
	 */
	void removeSituation(int index);

	/**
	 * Inserts the situation at the given position instead of appending it, so the caller decides
	 * where it lands among the existing situations.
	 */
	void addSituation(Situation situation, int index);

	/**
	 * D&eacute;termine si le multiplicateur des charges est activ&eacute;.
	 * @return <code>true</code> si le multiplicateur est activ&eacute;.
	 */
	boolean isQMultiplicatorEnabled();

	/**
	 * D&eacute;termine le multiplicateur appliqu&eacute; &agrave; la charge sp&eacute;cifi&eacute;e.
	 * @param loadSignature Signature de cette charge.
	 * @return Multiplicateur.
	 */
	double getQMultiplicatorForLoad(LoadSignature loadSignature);

	/**
	 * Obtient les points d&eacute;finissant la nappe.
	 * @return Points de la nappe.
	 */
	Sequence<GroundwaterPoint> getGroundwaterPoints();

	/**
	 * Obtient les points d&eacute;finissant le fond de la nappe.
	 * @return Points du fond de la nappe.
	 */
	Sequence<GroundwaterBottomPoint> getGroundwaterBottomPoints();

	/**
	 * Obtient les points d&eacute;finissant la nappe ext&eacute;rieure.
	 * @return Points de la nappe ext&eacute;rieure.
	 */
	Sequence<ExternalGroundwaterPoint> getExternalGroundwaterPoints();
}
