package evrilio.talren.business;

/**
 * Objets ayant la capacit&eacute; de g&eacute;rer des couches de sol.
 */
public interface SoilPartitionable extends Modifiable
{
	int getSoilLayerCount();

	/**
	 * The index is expected between 0 and getSoilLayerCount() - 1.
	 */
	SoilLayer getSoilLayer(int i);

	PaintMode getPaintMode();
}
