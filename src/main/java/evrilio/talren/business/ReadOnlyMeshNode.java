package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.talren.business.control.ControlSet;

/**
 * Nœud du maillage des pressions interstitielles d'une phase, en lecture seule : position et valeurs
 * (pression interstitielle et potentiel hydraulique) calculées ou importées en ce nœud.
 */
public interface ReadOnlyMeshNode {

	/** Renvoie l'abscisse du nœud (m). */
	double getX();

	/** Renvoie l'ordonnée du nœud (m). */
	double getY();

	/** Renvoie la position du nœud. */
	Point2D getLocation();

	/** Renvoie la position du nœud (comme {@link #getLocation()}). */
	Point2D getPoint2D();

	/** Renvoie la pression interstitielle au nœud, en unité de pression du projet. */
	double getPressure();

	/** Renvoie le potentiel hydraulique (charge) au nœud (m). */
	double getPotential();

	/**
	 * Ajoute les contrôles du nœud.
	 * @param controlSet ensemble des contrôles à compléter
	 */
	void getControls(ControlSet controlSet);
}
