package evrilio.talren.business;

import evrilio.common.Nameable;
import evrilio.common.Sequence;

public interface SoilLayerValueHolder extends Nameable, Modifiable
{
	/**
	 * D&eacute;termine si des propri&eacute;t&eacute;s d'anisotropie sont d&eacute;finies.
	 * @return <code>true</code> en cas d'anisotropie.
	 */
	boolean isAnisotropy();

	Sequence<AnisotropyValue> getAnisotropyValues();

	int getAnisotropyValueCount();

	/**
	 * The parameter is a position in getAnisotropyValues(), from 0 to getAnisotropyValueCount() -
	 * 1.
	 */
	AnisotropyValue getAnisotropyValue(int layerAnisotropyValue);
}
