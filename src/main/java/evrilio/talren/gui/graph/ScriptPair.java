/*
 * Holds one or two scripts. The single-script constructor leaves the second null, so callers must
 * check getScript2.
 */
package evrilio.talren.gui.graph;

public class ScriptPair
{
	private final Script script1;
	private final Script script2;

	public ScriptPair(Script script) 
	{
		this.script1 = script; 
		this.script2 = null;
	}

	public ScriptPair(Script script1, Script script2) 
	{
		this.script1 = script1; 
		this.script2 = script2;
	}

	public Script getScript1() 
	{
		return script1;
	}

	public Script getScript2() 
	{
		return script2;
	}

}
