package evrilio.talren.business;

/**
 * Unité d'une valeur affichée (axes et légendes des courbes, unités de saisie).
 */
public interface Unit {

	/**
	 * Renvoie le symbole de l'unité tel qu'affiché entre crochets dans une légende ou une liste.
	 * @return le symbole brut
	 */
	String getRawUnit();

	/**
	 * Renvoie le symbole à accoler à une valeur, vide si la valeur n'a pas d'unité.
	 * @return le symbole net
	 */
	String getNetUnit();
}
