/*
 * Named, modifiable holder of soil layer conditions tied to an examinable, able to locate one
 * condition.
 */
package evrilio.talren.business;

import evrilio.common.Nameable;
import evrilio.common.Sequence;

public interface SoilLayerConditionable extends Nameable, Modifiable
{
	Examinable getExaminable();

	public int indexOf(SoilLayerCondition soilLayerCondition);

	Sequence<SoilLayerCondition> getSoilLayerConditions();
}
