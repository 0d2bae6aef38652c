package evrilio.talren.business;

/**
 * Compound load.<br/>
 */
public interface CompoundLoad<L extends CompiledLoad> extends ConcreteLoad, Iterable<L> {
	/**
	 * Returns the number of loads.
	 * 
	 * @return The number of loads.
	 */
	public int getLoadCount();

	/**
	 * Returns the load at the specified index.
	 * 
	 * @param index An index.
	 * @return The load at the specified index.
	 */
	public L getLoadAt(int index);
}
