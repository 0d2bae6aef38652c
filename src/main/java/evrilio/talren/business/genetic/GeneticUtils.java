package evrilio.talren.business.genetic;

import evrilio.common.ImmutablePoint;
import evrilio.talren.business.Situation;

/**
 * Utility class to easily and quickly create Genetic instances.
 */
public final class GeneticUtils {

	/**
	 * These totals are shared by every caller in the process and nothing in this class resets
	 * them. Times are summed from wall-clock millisecond differences, so a call that finishes
	 * within one millisecond adds 0.
	 */
	private static long creationCount = 0, timeToCreate = 0, mutationCount = 0, timeToMutate = 0, crossoverCount = 0, timeToCrossover = 0;

	/**
	 * The class only holds static helpers and counters, so it is never instantiated.
	 */
	private GeneticUtils() {}

	/**
	 * @return the number of genes created since the start of the application
	 */
	public static long getCreationCount() {
		return creationCount;
	}

	/**
	 * @return the time spent creating genes since the start of the application, in milliseconds
	 */
	public static long getTimeToCreate() {
		return timeToCreate;
	}

	/**
	 * @return the number of genes mutated since the start of the application
	 */
	public static long getMutationCount() {
		return mutationCount;
	}

	/**
	 * @return the time spent mutating genes since the start of the application, in milliseconds
	 */
	public static long getTimeToMutate() {
		return timeToMutate;
	}

	/**
	 * @return the number of genes involved in crossovers since the start of the application
	 */
	public static long getCrossoverCount() {
		return crossoverCount;
	}

	/**
	 * @return the time spent creating crossovers since the start of the application, in milliseconds
	 */
	public static long getTimeToCrossover() {
		return timeToCrossover;
	}

	/**
	 * Creates a new {@link GeneticCircle} with given {@link Situation}, centered at the origin with a null radius.
	 * @param situation  the situation (can't be null)
	 * @return a new genetic circle
	 * @throws GeneticException if an error occurred
	 */
	public static GeneticCircle createGeneticCircle(Situation situation) throws GeneticException {
		//TODO implement this
		long startTime = System.currentTimeMillis();
		// If the constructor throws, the two updates below are skipped, so a failed creation is
		// neither counted nor timed.
		GeneticCircle result = new GeneticCircle(situation, new ImmutablePoint(0, 0), 0);
		// Update indicators and return result
		creationCount++;
		timeToCreate += System.currentTimeMillis() - startTime;
		return result;
	}

	/**
	 * Returns the mutation of given {@link GeneticCircle} (currently the given circle itself).
	 * @param geneticCircle  a genetic circle
	 * @param situation  the situation (can't be null)
	 * @return the mutated genetic circle
	 * @throws GeneticException if an error occurred
	 */
	public static GeneticCircle mutateGeneticCircle(GeneticCircle geneticCircle, Situation situation) throws GeneticException {
		//TODO implement this
		long startTime = System.currentTimeMillis();
		// The result is the argument itself, not a copy, so the caller gets back the very same
		// instance it passed in.
		GeneticCircle result = geneticCircle;
		// Update indicators and return result
		mutationCount++;
		timeToMutate += System.currentTimeMillis() - startTime;
		return result;
	}

	/**
	 * Returns the crossover of two given {@link GeneticCircle}s (currently the first one).
	 * @param geneticCircle1  a genetic circle
	 * @param geneticCircle2  another genetic circle
	 * @param situation  the situation (can't be null)
	 * @return the crossover of the two genetic circles
	 * @throws GeneticException if an error occurred
	 */
	public static GeneticCircle crossoverGeneticCircles(GeneticCircle geneticCircle1, GeneticCircle geneticCircle2, Situation situation) throws GeneticException {
		//TODO implement this
		long startTime = System.currentTimeMillis();
		// The first parent is returned as is, and the second parent and the situation are not
		// read. The count grows by one per call, not by the number of parents.
		GeneticCircle result = geneticCircle1;
		// Update indicators and return result
		crossoverCount++;
		timeToCrossover += System.currentTimeMillis() - startTime;
		return result;
	}

	/**
	 * Creates a new {@link GeneticPolyline} with given {@link Situation}, made of two points at the origin.
	 * @param situation  the situation (can't be null)
	 * @return a new genetic polyline
	 * @throws GeneticException if an error occurred
	 */
	public static GeneticPolyline createGeneticPolyline(Situation situation) throws GeneticException {
		//TODO implement this
		long startTime = System.currentTimeMillis();
		// Both points sit at the origin. Each call builds its own array, so two created polylines
		// never start from the same array.
		GeneticPolyline result = new GeneticPolyline(situation, new ImmutablePoint[]{new ImmutablePoint(0, 0), new ImmutablePoint(0, 0)});
		// Update indicators and return result
		creationCount++;
		timeToCreate += System.currentTimeMillis() - startTime;
		return result;
	}

	/**
	 * Returns the mutation of given {@link GeneticPolyline} (currently the given polyline itself).
	 * @param geneticPolyline  a genetic polyline
	 * @param situation  the situation (can't be null)
	 * @return the mutated genetic polyline
	 * @throws GeneticException if an error occurred
	 */
	public static GeneticPolyline mutateGeneticPolyline(GeneticPolyline geneticPolyline, Situation situation) throws GeneticException {
		//TODO implement this
		long startTime = System.currentTimeMillis();
		GeneticPolyline result = geneticPolyline;
		// Update indicators and return result
		mutationCount++;
		timeToMutate += System.currentTimeMillis() - startTime;
		return result;
	}

	/**
	 * Returns the crossover of two given {@link GeneticPolyline}s (currently the first one).
	 * @param geneticPolyline1  a genetic polyline
	 * @param geneticPolyline2  another genetic polyline
	 * @param situation  the situation (can't be null)
	 * @return the crossover of the two genetic polylines
	 * @throws GeneticException if an error occurred
	 */
	public static GeneticPolyline crossoverGeneticPolylines(GeneticPolyline geneticPolyline1, GeneticPolyline geneticPolyline2, Situation situation) throws GeneticException {
		//TODO implement this
		long startTime = System.currentTimeMillis();
		// The first parent is returned unchanged, as for circles.
		GeneticPolyline result = geneticPolyline1;
		// Update indicators and return result
		crossoverCount++;
		timeToCrossover += System.currentTimeMillis() - startTime;
		return result;
	}

}
