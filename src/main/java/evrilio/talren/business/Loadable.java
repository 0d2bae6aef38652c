package evrilio.talren.business;

import evrilio.common.Sequence;
import evrilio.talren.business.ConcreteLoad;

/**
 * Entit&eacute;s capables de g&eacute;rer des charges.
 */
public interface Loadable extends Modifiable
{
	Sequence<ConcreteLoad> getConcreteLoads();

	/**
	 * The index follows the order of getConcreteLoads() and is expected between 0 and
	 * getConcreteLoadCount() - 1.
	 */
	ConcreteLoad getConcreteLoad(int i);

	int getConcreteLoadCount();

	Stage getCurrentStage();

	CalculationMethod getDefaultCalculationMethod();

	/**
	 * Obtient la longueur en pixels utilis&eacute;e pour repr&eacute;senter les charges.
	 * @return Longueur en pixels.
	 */
	int getLoadPixelLength();
}
