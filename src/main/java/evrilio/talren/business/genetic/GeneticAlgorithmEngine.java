package evrilio.talren.business.genetic;

import java.util.Collections;
import java.util.Comparator;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import evrilio.common.List2;
import evrilio.common.SmartList;

/**
 * Classe qui effectue les actions d'un algorithme génétique et qui les stocke (état de la population). <br>
 * 
 * A chaque génération, la population est créée (première génération) ou renouvelée par sélection,
 * mutation, croisement et création, puis triée. L'algorithme s'arrête après le nombre maximal de
 * générations ou lorsque la convergence est atteinte le nombre de fois demandé consécutivement.
 * 
 * @see GeneticAlgorithm
 * @param <I> {@link Individual}
 * @param <E> Element
 */
public class GeneticAlgorithmEngine<I extends Individual, E> {

	/**
	 * L'algorithme génétique.
	 */
	private final GeneticAlgorithm<I, E> algorithm;

	/**
	 * Drapeau utilisé pour savoir si l'algorithme doit s'arrêter.
	 */
	private final AtomicBoolean stopped;

	/**
	 * Un random.
	 */
	private final Random random;

	/**
	 * La population actuelle.
	 */
	private List2<I> population;

	/**
	 * Le meilleur élément de calcul (résultant du meilleur indivu).
	 */
	private E bestElement;

	/**
	 * Créer un moteur ayant pour base l'algorithme spécifié.
	 * @param algorithm L'algorithme qui servira de base au moteur génétique.
	 */
	public GeneticAlgorithmEngine(GeneticAlgorithm<I, E> algorithm) {
		// The stop flag created here is not exposed, so an engine built this way stops only on its
		// own criteria.
		this(algorithm, new AtomicBoolean());
	}

	/**
	 * Créer un moteur ayant pour base l'algorithme spécifié et le flag d'arrêt donné.<br/>
	 * Cet objet peut être utilisé pour demander l'arrêt du calcul.
	 * @param algorithm L'algorithme qui servira de base au moteur génétique.
	 * @param stopped Un objet permettant de stopper le calcul quand la valeur est <code>true</code>.
	 */
	public GeneticAlgorithmEngine(GeneticAlgorithm<I, E> algorithm, AtomicBoolean stopped) {
		this.algorithm = algorithm;
		this.stopped = stopped;
		// A fresh unseeded Random, so repeated runs on the same algorithm can give different
		// results.
		this.random = new Random();
		this.population = null;
		this.bestElement = null;
	}

	/**
	 * Exécute l'algorithme.
	 */
	@SuppressWarnings("unchecked")
	public void run() {
		// Paramètres de l'algorithme :
		int maxIterationCount = this.algorithm.getMaxIterationCount();
		int convergedCount = 0;
		this.population = new SmartList<I>();
		double lastBestFitness = this.algorithm.getInitialBestFitness();
		Comparator<? super I> populationComparator = this.algorithm.getPopulationComparator();
		double convergenceThreshold = this.algorithm.getConvergenceThreshold();
		int convergenceCountToStop = this.algorithm.getConvergenceCountToStop();
		
		// Début de l'algorithme :
		this.algorithm.startAlgorithmAction();
		// Every stop check returns at once. bestElement keeps its previous value and
		// endAlgorithmAction is not called.
		if (this.stopped.get()) {
			return;
		}

		// BOUCLE FOR (GENERATIONS)
		for (int iteration = 0; iteration < maxIterationCount; iteration++) {
			
			// Début de la génération :
			this.algorithm.startGenerationAction(iteration);

			// The population is empty only on the first generation. An empty later generation ends
			// the run further down instead.
			if (this.population.isEmpty()) {

				// BOUCLE FOR (ITERATION "CREATION")
				for (int cycle = 0; this.algorithm.firstGenerationCreatingConditionToCycle(cycle,
						this.population.size()); cycle++) {

					if (this.stopped.get()) {
						return;
					}

					// Création de l'ADN :
					I newIndividual = this.algorithm.firstGenerationCreatingGetIndividual(cycle, this.random);

					// Null individuals are skipped, so the condition sees only the number actually
					// added.
					if (newIndividual != null) {
						this.population.add(newIndividual);
					}

					// Fin de la création :
					this.algorithm.firstGenerationCreatingEndAction();

				}

			} else {

				// Selection, mutation, crossing and creation all fill this one list. Each
				// condition receives its current size, so a later stage sees what the earlier
				// stages added.
				List2<I> newPopulation = new SmartList<>();

				// BOUCLE FOR (ITERATION "SELECTING")
				for (int cycle = 0; this.algorithm.nextGenerationSelectingConditionToCycle(cycle,
						newPopulation.size()); cycle++) {

					if (this.stopped.get()) {
						return;
					}

					// Sélection d'un ADN :
					I selectedIndividual = this.algorithm.nextGenerationSelectingGetIndividual(cycle, this.random,
							this.population);

					if (selectedIndividual != null) {
						newPopulation.add(selectedIndividual);
					}

					// Fin de la sélection :
					this.algorithm.nextGenerationSelectingEndAction();

				}

				// BOUCLE FOR (ITERATION "MUTATING")
				for (int cycle = 0; this.algorithm.nextGenerationMutatingConditionToCycle(cycle,
						newPopulation.size()); cycle++) {

					// Mutation and crossing draw from the previous generation, not from the
					// individuals just selected into newPopulation.
					if (this.stopped.get()) {
						return;
					}

					// Mutation d'un ADN :
					I mutatedIndividual = this.algorithm.nextGenerationMutatingGetIndividual(cycle, this.random,
							this.population);

					if (mutatedIndividual != null) {
						newPopulation.add(mutatedIndividual);
					}

					// Fin de la mutation :
					this.algorithm.nextGenerationMutatingEndAction();

				}

				// BOUCLE FOR (ITERATION "CROSSING")
				for (int cycle = 0; this.algorithm.nextGenerationCrossingConditionToCycle(cycle,
						newPopulation.size()); cycle++) {
					
					if (this.stopped.get()) {
						return;
					}

					// Croisement d'ADN :
					I crossedIndividual = this.algorithm.nextGenerationCrossingGetIndividual(cycle, this.random,
							this.population);

					if (crossedIndividual != null) {
						newPopulation.add(crossedIndividual);
					}

					// Fin du croisement :
					this.algorithm.nextGenerationCrossingEndAction();

				}

				// BOUCLE FOR (ITERATION "ADDCREATION")
				for (int cycle = 0; this.algorithm.nextGenerationCreatingConditionToCycle(cycle,
						newPopulation.size()); cycle++) {
					
					if (this.stopped.get()) {
						return;
					}

					// Création d'un nouvel ADN :
					I newIndividual = this.algorithm.nextGenerationCreatingGetIndividual(cycle, this.random);

					if (newIndividual != null) {
						newPopulation.add(newIndividual);
					}

					// Fin de la création :
					this.algorithm.nextGenerationCreatingEndAction();

				}

				// The old list is emptied before the swap. System.gc() is only a request to the
				// JVM.
				this.population.clear();
				System.gc();
				this.population = newPopulation;

			}

			// An empty generation ends the run with the algorithm's fallback element.
			// endGenerationAction is not called for it.
			if (this.population.isEmpty()) {
				// Récupération d'un élément alternatif :
				this.bestElement = this.algorithm.getNonConvergingElement(this.random);

				// Fin de la recherche (quel que soit le résultat) :
				this.algorithm.nonConvergingEndAction();
				this.algorithm.endAlgorithmAction();
				return;
			}

			// Tri de la population :
			Collections.sort(this.population, populationComparator);

			if (this.stopped.get()) {
				return;
			}

			// Test de convergence :
			I bestIndividual = this.population.getFirst();
			// Relative change of the best fitness since the previous generation. For example, 200
			// then 190 gives |10 / 200| = 0.05.
			double convergence = Math.abs(((lastBestFitness - bestIndividual.getFitness()) / lastBestFitness));

			// Fin de la génération :
			this.algorithm.endGenerationAction(iteration, this.population, convergence);

			// A best fitness of exactly 0 counts as converged whatever the ratio is. A NaN ratio
			// never passes the threshold test.
			if (convergence < convergenceThreshold || bestIndividual.getFitness() == 0) {
				convergedCount++;
			} else {
				convergedCount = 0;
			}

			// Requires that many converged generations in a row. For example, a target of 3 stops
			// after the third; any non-converged generation resets the count to 0.
			if (convergedCount == convergenceCountToStop) {
				break;
			}

			// Becomes the divisor of the next generation's ratio.
			lastBestFitness = bestIndividual.getFitness();

			if (this.stopped.get()) {
				return;
			}
		}
		
		// Récupération du meilleur élément
		this.bestElement = this.algorithm.getElementFromIndividual(this.population.getFirst());
		// The best element has to be read from the sorted population before this clear.
		this.population.clear();
		System.gc();
		this.algorithm.endAlgorithmAction();
	}

	/**
	 * Retourne le meilleur élément ou <code>null</code> si l'exécution de la méthode {@link #run()} n'a pas encore été appelée.
	 * @return Le meilleur élément ou <code>null</code> si l'exécution de la méthode {@link #run()} n'a pas encore été appelée.
	 */
	public E getBestElement() {
		// Unchanged when run() returned through the stop flag.
		return this.bestElement;
	}
}
