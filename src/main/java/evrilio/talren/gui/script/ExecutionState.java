package evrilio.talren.gui.script;

/**
 * Résultat de l'exécution d'une instruction de script.
 */
public enum ExecutionState {
	/** L'instruction a été exécutée. */
	EXECUTED_SUCCESSFULLY,
	/** Le mot-clé de l'instruction est inconnu. */
	UNKNOWN_INSTRUCTION,
	/** Les arguments ne sont pas en nombre attendu ou un nombre est illisible. */
	WRONG_ARGUMENTS,
	/** Un nom désigne un objet absent du projet, ou déjà pris. */
	WRONG_NAME,
	/** L'instruction ne peut pas s'appliquer au projet tel qu'il est (pas de phase, point hors des polygones...). */
	IMPOSSIBLE
}
