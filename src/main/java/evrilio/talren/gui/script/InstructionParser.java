package evrilio.talren.gui.script;

import java.util.Locale;

import evrilio.talren.business.CalculationMethod;

/**
 * Lit les instructions des scripts de calcul en mode console. Un script décrit un projet, construit par ses
 * instructions sur un projet vide, puis calculé.
 *
 * <p>Syntaxe : une instruction par ligne, un mot-clé (majuscules ou minuscules) suivi de ses arguments séparés
 * par des espaces ; les noms sont d'un seul mot ; les nombres s'écrivent avec un point décimal ; « # » commence un
 * commentaire, jusqu'à la fin de la ligne ; les lignes vides sont ignorées. Angles en degrés, autres valeurs dans
 * les unités du projet (kN, m).</p>
 * <pre>
 * point NOM X Y                              point de la géométrie
 * segment NOM POINT1 POINT2                  segment entre deux points nommés
 * layer NOM GAMMA COHESION PHI               couche de sol : poids volumique, cohésion, angle de frottement
 * zone COUCHE X Y                            couche du polygone qui contient le point (X, Y)
 * distributed_load NOM X1 Y1 Q1 X2 Y2 Q2     surcharge répartie de (X1, Y1) à (X2, Y2), intensités Q1 et Q2
 * linear_load NOM X Y Q ANGLE                surcharge linéaire au point (X, Y), intensité Q, direction ANGLE
 * nail NOM X Y ANGLE LONGUEUR ESPACEMENT TR  clou de tête (X, Y) : inclinaison, longueur, espacement, traction
 * stage NOM                                  phase (devient la phase courante ; tout y est activé)
 * water X1 Y1 X2 Y2 [X3 Y3 ...]              nappe de la phase courante, prolongée jusqu'aux bornes du projet
 * situation NOM METHODE                      situation de la phase courante ; METHODE : fellenius, bishop,
 *                                            perturbations ou yield_design
 * automatic_search INTERVALLES INCREMENT     recherche automatique des cercles de la situation courante :
 *                                            nombre d'intervalles, incrément sur le rayon (0 sans incrément)
 * grid_search X0 Y0 NX NY DX DY INCREMENT N  cercles sur une grille de centres : premier centre, nombres de
 *                                            centres en X et en Y, pas en X et en Y, incrément sur le rayon et
 *                                            nombre de rayons par centre
 * </pre>
 * <p>Les points, segments, couches, surcharges et renforcements portent des noms uniques dans leur genre. Les
 * polygones sont formés à partir des segments (les bornes du projet sont celles des points) avant la première
 * instruction qui en a besoin (zone, stage). Exemple :</p>
 * <pre>
 * point A 0 0
 * point B 20 0
 * point C 40 10
 * point D 60 10
 * point E 0 -10
 * point F 60 -10
 * segment 1 A B
 * segment 2 B C
 * segment 3 C D
 * segment 4 E F
 * layer Argile 19 10 25
 * zone Argile 30 0
 * stage Phase1
 * situation Situation1 bishop
 * automatic_search 10 0
 * </pre>
 */
public final class InstructionParser {

	/**
	 * Only the static parse method is used; no instance is made.
	 */
	private InstructionParser() {
	}

	/**
	 * Lit une ligne de script (sans commentaire, non vide).
	 * @param line la ligne
	 * @return l'instruction ; si la ligne ne peut pas être lue, une instruction dont l'exécution rend
	 *         {@link ExecutionState#UNKNOWN_INSTRUCTION} ou {@link ExecutionState#WRONG_ARGUMENTS}
	 */
	public static Instruction parse(String line) {
		// Trimming first keeps leading spaces from giving an empty first token. A blank line still
		// gives one empty token, so it becomes UNKNOWN_INSTRUCTION.
		String[] tokens = line.trim().split("\\s+");
		// Locale.ROOT keeps case folding independent of the default locale. Under a Turkish
		// locale, "POINT" would not become "point".
		String keyword = tokens[0].toLowerCase(Locale.ROOT);
		String[] arguments = new String[tokens.length - 1];
		System.arraycopy(tokens, 1, arguments, 0, arguments.length);
		// Numbers, counts and the method are read now, not when the instruction runs.
		// NumberFormatException and the IllegalArgumentException from Enum.valueOf are both caught
		// below. A bad line therefore becomes an instruction rather than stopping the reading of
		// the script.
		try {
			switch (keyword) {
			case "point":
				check(arguments, 3);
				// The first argument is the name, so the numbers start at index 1. For "point A 0
				// 0", point is {0, 0}.
				double[] point = numbers(arguments, 1, 3);
				return new Instruction(line, context -> context.addPoint(arguments[0], point[0], point[1]));
			case "segment":
				check(arguments, 3);
				return new Instruction(line, context -> context.addSegment(arguments[0], arguments[1], arguments[2]));
			case "layer":
				check(arguments, 4);
				double[] layer = numbers(arguments, 1, 4);
				return new Instruction(line, context -> context.addSoilLayer(arguments[0], layer[0], layer[1], layer[2]));
			case "zone":
				check(arguments, 3);
				double[] zone = numbers(arguments, 1, 3);
				return new Instruction(line, context -> context.setZone(arguments[0], zone[0], zone[1]));
			case "distributed_load":
				check(arguments, 7);
				double[] load = numbers(arguments, 1, 7);
				return new Instruction(line, context -> context.addDistributedLoad(arguments[0], load[0], load[1], load[2], load[3], load[4], load[5]));
			case "linear_load":
				check(arguments, 5);
				double[] linearLoad = numbers(arguments, 1, 5);
				return new Instruction(line, context -> context.addLinearLoad(arguments[0], linearLoad[0], linearLoad[1], linearLoad[2], linearLoad[3]));
			case "nail":
				check(arguments, 7);
				double[] nail = numbers(arguments, 1, 7);
				return new Instruction(line, context -> context.addNail(arguments[0], nail[0], nail[1], nail[2], nail[3], nail[4], nail[5]));
			case "stage":
				check(arguments, 1);
				return new Instruction(line, context -> context.addStage(arguments[0]));
			case "water":
				// At least two points are needed, and the coordinates come in pairs. Six arguments
				// give three points; five are rejected.
				if (arguments.length < 4 || arguments.length % 2 != 0) {
					throw new IllegalArgumentException();
				}
				double[] water = numbers(arguments, 0, arguments.length);
				return new Instruction(line, context -> context.setWater(water));
			case "situation":
				check(arguments, 2);
				// "yield_design" becomes YIELD_DESIGN. An unknown method ends in WRONG_ARGUMENTS,
				// not UNKNOWN_INSTRUCTION.
				CalculationMethod method = CalculationMethod.valueOf(arguments[1].toUpperCase(Locale.ROOT));
				return new Instruction(line, context -> context.addSituation(arguments[0], method));
			case "automatic_search":
				check(arguments, 2);
				// parseInt rejects "10.0"; the interval count must be written as a whole number.
				int intervalCount = Integer.parseInt(arguments[0]);
				double increment = Double.parseDouble(arguments[1]);
				return new Instruction(line, context -> context.setAutomaticSearch(intervalCount, increment));
			case "grid_search":
				check(arguments, 8);
				// All eight values pass the finiteness check here. The three counts are then read
				// again as integers, so "2.5" for NX is rejected.
				double[] grid = numbers(arguments, 0, 8);
				int xCount = Integer.parseInt(arguments[2]), yCount = Integer.parseInt(arguments[3]), radiusCount = Integer.parseInt(arguments[7]);
				return new Instruction(line, context -> context.setGridSearch(grid[0], grid[1], xCount, yCount, grid[4], grid[5], grid[6], radiusCount));
			default:
				// No argument is checked for an unknown keyword.
				return new Instruction(line, context -> ExecutionState.UNKNOWN_INSTRUCTION);
			}
		} catch (IllegalArgumentException e) {
			// nombre illisible ou arguments en nombre inattendu
			return new Instruction(line, context -> ExecutionState.WRONG_ARGUMENTS);
		}
	}

	/** Vérifie le nombre d'arguments. */
	private static void check(String[] arguments, int count) {
		// The count must match exactly; extra arguments are an error, not ignored.
		if (arguments.length != count) {
			throw new IllegalArgumentException();
		}
	}

	/** Lit des arguments numériques, de from inclus à to exclus. */
	private static double[] numbers(String[] arguments, int from, int to) {
		// from is inclusive and to is exclusive. numbers(arguments, 1, 4) reads arguments 1, 2 and
		// 3 into a three-element array.
		double[] numbers = new double[to - from];
		for (int i = from; i < to; i++) {
			numbers[i - from] = Double.parseDouble(arguments[i]);
			// parseDouble accepts "NaN" and "Infinity", so they are refused here.
			if (!Double.isFinite(numbers[i - from])) {
				throw new IllegalArgumentException();
			}
		}
		return numbers;
	}
}
