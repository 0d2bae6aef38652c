package evrilio.talren.business;

/**
 * Compound reinforcement.<br/>
 */
public interface CompoundReinforcement<R extends CompiledReinforcement> extends ConcreteReinforcement, Iterable<R> {
	/**
	 * Returns the number of reinforcements.
	 * 
	 * @return The number of reinforcements.
	 */
	public int getReinforcementCount();

	/**
	 * Returns the reinforcement at the specified index.
	 * 
	 * @param index An index.
	 * @return The reinforcement at the specified index.
	 */
	public R getReinforcementAt(int index);
}
