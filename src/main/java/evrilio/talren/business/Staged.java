package evrilio.talren.business;

import evrilio.common.Sequence;
import evrilio.talren.business.control.Controllable;
import evrilio.talren.business.ConcreteLoad;
import evrilio.talren.business.ConcreteReinforcement;
import evrilio.talren.business.SingleLoad;
import evrilio.talren.business.SingleReinforcement;

/**
 * Entit&eacute;s organis&eacute;es en phases, g&eacute;rant la g&eacute;om&eacute;trie, les couches
 * de sol, les charges, les renforcements et les r&eacute;sultats de calcul.
 */
public interface Staged extends Controllable,
							    Commentable,
							    GeometryBased,
							    EnvelopeDeterminator,
							    ResultContainerStorage
{
	/**
	 * D&eacute;termine le jeu de coefficients de s&eacute;curit&eacute; par d&eacute;faut.
	 * @return Jeu de coefficients de s&eacute;curit&eacute;.
	 */
	SafetyFactorSet getDefaultSafetyFactorSet();

	Sequence<SoilLayer> getSoilLayers();

	/**
	 * Single loads, kept apart from the concrete loads returned by getConcreteLoads().
	 */
	Sequence<SingleLoad> getCompiledLoads();

	/**
	 * Single reinforcements, kept apart from the concrete ones returned by
	 * getConcreteReinforcements().
	 */
	Sequence<SingleReinforcement> getCompiledReinforcements();

	SoilLayer getAffectedSoilLayerForPolygon(Polygon polygon);

	int getStageCount();

	Sequence<ConcreteLoad> getConcreteLoads();

	Sequence<SafetyFactorSet> getSafetyFactorSets();

	<L extends SingleLoad> Sequence<L> getCompiledLoads(Class<L> clazz);

	<R extends SingleReinforcement> Sequence<R> getCompiledReinforcements(Class<R> clazz);

	Sequence<Stage> getStages();

	/**
	 * These positional getters read the same collections that the sequence getters of this
	 * interface return.
	 */
	SoilLayer getSoilLayer(int i);

	ConcreteLoad getConcreteLoad(int i);

	Polygon getPolygon(int i);

	ConcreteReinforcement getConcreteReinforcement(int i);

	SafetyFactorSet getSafetyFactorSet(int i);

	Sequence<ConcreteReinforcement> getConcreteReinforcements();

	/**
	 * D&eacute;termine si le projet est un fichier d'exemple.
	 * @return <code>true</code> si le projet est un exemple.
	 */
	boolean isExampleFile();
	
	/**
	 * G&eacute;n&egrave;re le num&eacute;ro de s&eacute;rie suivant.
	 * @return Num&eacute;ro de s&eacute;rie.
	 */
	int generateNextSerial();

	int getPointCount();

	/**
	 * Automatic envelope of the slope for one examinable. It is built from segments and points of
	 * this geometry.
	 */
	AutomaticEnvelope<Segment, Point> getSlopeEnvelope(Examinable examinable);

	/**
	 * D&eacute;termine quelles unit&eacute;s de mesure sont &agrave; utiliser pour ce projet.
	 * @return Syst&egrave;me d'unit&eacute;s.
	 */
	UnitSystem getUnitSystem();
}
