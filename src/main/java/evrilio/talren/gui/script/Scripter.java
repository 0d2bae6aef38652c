/*
 * Runs script.xml from the working directory through ScriptInterpreter when it exists. Any
 * exception, including parse or syntax errors, is logged with the main frame and not rethrown.
 */
package evrilio.talren.gui.script;

import java.io.File;

import evrilio.common.Common;
import evrilio.talren.gui.MainFrame;

public class Scripter {
	public static final File SCRIPT_FILE = new File("script.xml");
	
	public static void doScript(MainFrame mainFrame) {
		try {
			if (!SCRIPT_FILE.exists()) {
				return;
			}
			
			new ScriptInterpreter(SCRIPT_FILE).applyScript(mainFrame);
			
		} catch (Exception ex) {
			Common.getLogger().error(ex, mainFrame);
			return;
		}
	}
}
