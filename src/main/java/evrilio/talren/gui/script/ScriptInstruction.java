/*
 * Lists the script instructions. determineInstruction matches an element name case-insensitively
 * against each constant with underscores removed, so "openProject" gives OPEN_PROJECT, and returns
 * null when nothing matches.
 */
package evrilio.talren.gui.script;

import java.util.Locale;

public enum ScriptInstruction {
	FOR_FILES,
	OPEN_PROJECT,
	SAVE_PROJECT,
	SAVE_PROJECT_AS,
	CLOSE_PROJECT,
	CALCULATE,
	DRAW_POINT,
	DRAW_SEGMENT,
	AFFECT_SOIL_LAYER,
	EXIT,
	;

	public static ScriptInstruction determineInstruction(String string) {
		for (ScriptInstruction value : values()) {
			if (value.name().toLowerCase(Locale.ROOT).replace("_", "").equals(string.toLowerCase(Locale.ROOT))) {
				return value;
			}
		}
		
		return null;
	}
}
