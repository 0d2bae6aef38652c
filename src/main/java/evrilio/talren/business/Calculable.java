package evrilio.talren.business;

import evrilio.common.Sequence;

/**
 * Entit&eacute;s pouvant faire l'objet d'analyses et de calculs de stabilit&eacute;. Des r&eacute;sultats
 * de calcul peuvent y &ecirc;tre associ&eacute;s.
 */
public interface Calculable extends Modifiable
{
	/**
	 * Num&eacute;ro de s&eacute;rie permettant d'identifier cette analyse par rapport aux
	 * autres.
	 * @return Num&eacute;ro.
	 */
	int getSerial();

	/**
	 * D&eacute;termine si la notion d'isovaleur est envisageable pour ce calcul.
	 * @return <code>true</code> si le calcul est compatible avec les isovaleurs.
	 */
	boolean isCompatibleWithIsovalue();

	/**
	 * Obtient l'examinable &agrave; partir duquel est ex&eacute;cut&eacute;e l'analyse.
	 * @return Examinable.
	 */
	Examinable getExaminable();

	/**
	 * D&eacute;termine le stockage des r&eacute;sultats associ&eacute; &agrave; cette analyse.
	 * @return Stockage permettant l'acc&egrave;s aux r&eacute;sultats.
	 */
	ResultContainerStorage getResultContainerStorage();

	/**
	 * D&eacute;termine la m&eacute;thode qui est utilis&eacute;e pour effectuer le calcul.
	 * @return M&eacute;thode de calcul.
	 */
	CalculationMethod getCalculationMethod();

	/**
	 * D&eacute;termine le type des surfaces de rupture recherch&eacute;es par le calcul.
	 * @return Type de surface de rupture.
	 */
	FailureSurfaceType getFailureSurfaceType();

	/**
	 * Obtient l'incr&eacute;ment des rayons des cercles.
	 * @return Variation de rayon entre deux cercles.
	 */
	double getIncrementOnRadius();

	/**
	 * Obtient le nombre d'intervalles utilis&eacute;s pour le calcul.
	 * @return Nombre d'intervalles.
	 */
	int getIntervalCount();

	/**
	 * Obtient le nombre de centres potentiels sur l'axe des abscisses.
	 * @return Nombre de centres &agrave; tester.
	 */
	int getXCenterCount();

	/**
	 * Obtient le nombre de centres potentiels sur l'axe des ordonn&eacute;es.
	 * @return Nombre de centres &agrave; tester.
	 */
	int getYCenterCount();

	/**
	 * Obtient le nombre d'incr&eacute;ments de rayon &agrave; tester.
	 * @return Nombre de rayons &agrave; tester.
	 */
	int getIncrementOnRadiusCount();

	/**
	 * Obtient les points d&eacute;crivant la surface polygonale.
	 * @return S&eacute;quence des points de la surface polygonale.
	 */
	Sequence<PolygonalSurfacePoint> getPolygonalSurfacePoints();

	/**
	 * Indique le nombre d'individus pris en compte par le calcul.
	 * @return Nombre d'individus.
	 */
	int getIndividualCount();

	/**
	 * Indique le type de balayage effectu&eacute; par le calcul.
	 * @return Type de scan.
	 */
	ScanType getScanType();

	/**
	 * Indique le nombre de divisions d'intervalle demand&eacute; en entr&eacute;e.
	 * @return Nombre de divisions.
	 */
	int getInputIntervalDivisionCount();

	/**
	 * Indique le nombre de divisions d'intervalle r&eacute;ellement appliqu&eacute; par le calcul.
	 * @return Nombre de divisions.
	 */
	int getOutputIntervalDivisionCount();

	/**
	 * Obtient le jeu de coefficients de s&eacute;curit&eacute; utilis&eacute; pour le calcul.
	 * @return Coefficients de s&eacute;curit&eacute;.
	 */
	SafetyFactorSet getSafetyFactorSet();

	/**
	 * Indique la discr&eacute;tisation utilis&eacute;e par le calcul.
	 * @return Discr&eacute;tisation.
	 */
	int getDiscretization();

	/**
	 * Indique le nombre de tranches avec lequel le calcul a &eacute;t&eacute; r&eacute;alis&eacute;.
	 * @return Nombre de tranches.
	 */
	int getSliceCount();
}
