package evrilio.talren.business;

import evrilio.common.Nameable;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.control.Controllable;

/**
 * Jeu de coefficients partiels de sécurité (Eurocode, Clouterre, unitaire...), choisi par une situation ou une phase.
 */
public interface SafetyFactorSet extends Nameable, Controllable, XMLExportablePrototype {

	/**
	 * Renvoie le coefficient partiel Γpl appliqué à la pression limite pressiométrique pl.
	 * @return Γpl, strictement positif pour un jeu valide
	 */
	double getGammaPl();

	/**
	 * Copie le jeu pour un projet (par exemple un jeu de la base ajouté à un nouveau projet).
	 * @param project projet qui recevra la copie
	 * @return la copie
	 */
	SafetyFactorSet cloneSafetyFactorSet(Project project);
}
