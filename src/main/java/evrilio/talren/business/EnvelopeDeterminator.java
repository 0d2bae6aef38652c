package evrilio.talren.business;

/**
 * Gives the horizontal extent of the slope, from its left abscissa to its right one.
 */
public interface EnvelopeDeterminator
{
	/**
	 * D&eacute;termine l'abscisse de gauche du talus.
	 * @return Cotation.
	 */
	double getXMin();

	/**
	 * D&eacute;termine l'abscisse de droite du talus.
	 * @return Cotation.
	 */
	double getXMax();
}
