/*
 * Modifiable holder of concrete reinforcements, read by index, as a sequence or as a count.
 */
package evrilio.talren.business;

import evrilio.common.Sequence;
import evrilio.talren.business.ConcreteReinforcement;

/**
 * Entit&eacute;s capables de g&eacute;rer des renforcements.
 */
public interface Reinforceable extends Modifiable
{
	Sequence<ConcreteReinforcement> getConcreteReinforcements();

	ConcreteReinforcement getConcreteReinforcement(int i);

	int getConcreteReinforcementCount();

	/**
	 * Takes a class to narrow the count; the generic overload below returns a sequence typed by
	 * that class.
	 */
	int getConcreteReinforcementCount(Class<? extends ConcreteReinforcement> cls);

	<R extends ConcreteReinforcement> Sequence<R> getConcreteReinforcements(Class<R> cls);
}
