package evrilio.talren.business;

/**
 * Les entit&eacute;s implant&eacute;es par cette interface ont des figures de fond, rendues dans le but
 * d'aider l'utilisateur ou de lui servir de points d'accrochage de la souris.
 */
public interface Backgrounded extends Modifiable
{
	/**
	 * D&eacute;termine &agrave; quel pas en pixels (verticalement et horizontalement) va se faire
	 * l'arrimage automatique du pointeur de la souris sur les figures de fond.
	 * @return Pas d'arrimage.
	 */
	int getSnapToGeometryStep();
}
