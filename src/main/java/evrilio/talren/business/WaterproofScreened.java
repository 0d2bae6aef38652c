package evrilio.talren.business;

/**
 * Objets munis d'&eacute;crans &eacute;tanches.
 */
public interface WaterproofScreened extends Modifiable
{
	/**
	 * Staged entity to which these waterproof screens belong.
	 */
	Staged getStaged();
}
