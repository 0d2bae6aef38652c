package evrilio.talren.business.genetic;

import java.util.Comparator;
import java.util.Random;

import evrilio.common.List2;

/**
 * Interface représentant un algorithme génétique de méthode de résolution,
 * exécuté par {@link GeneticAlgorithmEngine}.
 * 
 * @see GeneticAlgorithmEngine
 * @param <I>
 *            {@link Individual}
 * @param <E>
 *            Element
 */
public interface GeneticAlgorithm<I extends Individual, E> {

	// CARACTERISTIQUES DE L'ALGORITHME :
	// ----------------------------------

	int getMaxIterationCount();

	/**
	 * Reference fitness for the first generation. The engine divides by it when it computes the
	 * first convergence ratio.
	 */
	double getInitialBestFitness();

	// LANCEMENT :
	// -----------

	/**
	 * Appelée au lancement de l'algorithme.
	 */
	void startAlgorithmAction();

	// PREMIERE CREATION :
	// -------------------

	/**
	 * Appelée au début de chaque génération.
	 * 
	 * @param iteration
	 *            Le numéro de la génération (commençant à 0).
	 */
	void startGenerationAction(int iteration);

	/**
	 * Condition de poursuite de la création de la première population.
	 * 
	 * @param lastCycleDone
	 *            (exemple : 0, 1, 2, 3, 4, ...)
	 * @param createdCount
	 *            (exemple : 0, 1, 2, 3, 4, ...)
	 * @see #firstGenerationCreatingGetIndividual(int, Random)
	 */
	boolean firstGenerationCreatingConditionToCycle(int lastCycleDone, int createdCount);

	/**
	 * @param cycle
	 *            Le numéro du cycle (commençant à 0).
	 * @param random
	 *            Un random pour créer un élément.
	 * @see #firstGenerationCreatingConditionToCycle(int, int)
	 * @return Un individu créé ou <code>null</code> si aucun n'a pu être généré.
	 */
	I firstGenerationCreatingGetIndividual(int cycle, Random random);

	/**
	 * Appelée à la fin de chaque cycle de la première création.
	 */
	void firstGenerationCreatingEndAction();

	// SELECTION :
	// -----------

	/**
	 * Condition de poursuite de la sélection des individus de la génération
	 * suivante.
	 *
	 * @param lastCycleDone
	 *            (exemple : 0, 1, 2, 3, ...)
	 * @param createdCount
	 *            (exemple : 0, 5, 10, 15, ...)
	 */
	boolean nextGenerationSelectingConditionToCycle(int lastCycleDone, int createdCount);

	/**
	 * @param cycle
	 *            Le numéro du cycle (commençant à 0).
	 * @param random
	 *            Un random pour sélectionner un élément.
	 * @param population
	 *            La population de la génération précédente.
	 * @return Un individu sélectionné ou <code>null</code> si rien n'est
	 *         sélectionné.
	 * @see #nextGenerationSelectingConditionToCycle(int, int)
	 */
	I nextGenerationSelectingGetIndividual(int cycle, Random random, List2<I> population);

	/**
	 * Appelée à la fin de chaque cycle de sélection.
	 */
	void nextGenerationSelectingEndAction();

	// MUTATION :
	// ----------

	/**
	 * Condition de poursuite de la mutation, appelée après la sélection.
	 * 
	 * @param lastCycleDone     (exemple : 0, 1, 2, 3)
	 * @param newPopulationSize (exemple : 0, 5, 10, 15)
	 */
	boolean nextGenerationMutatingConditionToCycle(int lastCycleDone, int newPopulationSize);

	/**
	 * Called while the mutating condition holds, with cycle counting from 0. The engine passes the
	 * previous generation as pool, not the individuals selected in this generation. A null return
	 * is skipped and is not added to the new population.
	 */
	I nextGenerationMutatingGetIndividual(int cycle, Random random, List2<I> pool);

	/**
	 * Appelée à la fin de chaque cycle de mutation.
	 */
	void nextGenerationMutatingEndAction();

	// CROISEMENT :
	// ------------

	/**
	 * Condition de poursuite du croisement, appelée après la mutation.
	 * 
	 * @param lastCycleDone     (exemple: 0, 1, 2, 3)
	 * @param newPopulationSize (exemple: 0, 5, 10, 15)
	 */
	boolean nextGenerationCrossingConditionToCycle(int lastCycleDone, int newPopulationSize);

	/**
	 * Called while the crossing condition holds, with cycle counting from 0. The pool is the
	 * previous generation, the same list given to mutation. A null return is skipped.
	 */
	I nextGenerationCrossingGetIndividual(int cycle, Random random, List2<I> pool);

	/**
	 * Appelée à la fin de chaque cycle de croisement.
	 */
	void nextGenerationCrossingEndAction();

	// NEXT CREATION :
	// ---------------

	/**
	 * Condition de poursuite de la création de nouveaux individus, appelée après
	 * le croisement.
	 * 
	 * @param lastCycleDone     (exemple : 0, 1, 2, 3)
	 * @param newPopulationSize La taille de la nouvelle population (exemple : 0, 5,
	 *                          10, 15)
	 */
	boolean nextGenerationCreatingConditionToCycle(int lastCycleDone, int newPopulationSize);

	/**
	 * Called after crossing, while the creating condition holds. No pool is given, so individuals
	 * are built from scratch. A null return is skipped.
	 */
	I nextGenerationCreatingGetIndividual(int cycle, Random random);

	/**
	 * Appelée à la fin de chaque cycle de prochaine création.
	 */
	void nextGenerationCreatingEndAction();

	// NON CONVERGING :
	// ----------------
	/**
	 * Utilisée lorsqu'une génération se retrouve sans aucun individu.
	 * 
	 * @param random
	 *            Un random pour créer un élément.
	 * @return L'élément retenu dans ce cas.
	 */
	E getNonConvergingElement(Random random);

	/**
	 * Cette méthode termine l'opération de non-convergence
	 */
	void nonConvergingEndAction();

	// FIN DE GENERATION :
	// -------------------

	/**
	 * Comparateur utilisé pour trier la population, le meilleur individu en tête.
	 * 
	 * @see Comparator#compare(Object, Object)
	 */
	Comparator<? super I> getPopulationComparator();

	/**
	 * Appelée à la fin de chaque génération, après le tri de la population.
	 * 
	 * @param iterationCount L'itération en cours.
	 * @param population     La population après tri.
	 * @param convergence    La convergence actuelle sur le meilleur individu.
	 * @see #getConvergenceThreshold()
	 * @see #getConvergenceCountToStop()
	 */
	void endGenerationAction(int iterationCount, List2<I> population, double convergence);

	/**
	 * @return Le seuil de convergence.
	 */
	double getConvergenceThreshold();

	/**
	 * @return Le nombre de générations convergées consécutives nécessaire pour
	 *         arrêter l'algorithme.
	 */
	int getConvergenceCountToStop();

	// FIN D'ALGORITHME :
	// ------------------

	/**
	 * Retourne l'élément correspondant à l'individu donné (utilisé pour le
	 * meilleur individu en fin d'algorithme).
	 */
	E getElementFromIndividual(I individual);

	/**
	 * Appelée à la fin de l'algorithme.
	 */
	void endAlgorithmAction();
}
