package evrilio.talren.gui.script;

import java.util.function.Function;

/**
 * Instruction d'un script de calcul en mode console, lue par {@link InstructionParser} : une ligne du script et ce
 * qu'elle fait au projet du contexte d'exécution.
 */
public class Instruction {

	/** La ligne du script. */
	private final String rawString;

	/** L'action de l'instruction. */
	private final Function<ExecutionContext, ExecutionState> action;

	/**
	 * @param rawString la ligne du script
	 * @param action l'action de l'instruction sur le contexte
	 */
	Instruction(String rawString, Function<ExecutionContext, ExecutionState> action) {
		// The line is kept exactly as given, untrimmed, so it can be shown as written when its
		// state is reported.
		this.rawString = rawString;
		this.action = action;
	}

	/**
	 * @return la ligne du script
	 */
	public String getRawString() {
		return rawString;
	}

	/**
	 * Exécute l'instruction.
	 * @param context le contexte d'exécution
	 * @return le résultat de l'exécution
	 */
	public ExecutionState execute(ExecutionContext context) {
		// The action runs again at each call. A line that could not be read was turned into an
		// action that only returns its error state.
		return action.apply(context);
	}
}
