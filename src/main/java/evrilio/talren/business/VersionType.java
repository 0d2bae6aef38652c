package evrilio.talren.business;

import evrilio.common.Resource;

/**
 * Type de version ouvert par la licence. Sans licence, le type de version est null et le programme
 * fonctionne en mode démonstration.
 */
public enum VersionType {

	/** Version complète. */
	COMPLETE,
	/** Version complète avec le module de calcul des murs. */
	COMPLETE_WITH_WALL,
	/** Version allégée Talren LT. */
	LT,
	/** Version d'évaluation. */
	EVALUATION;

	/**
	 * Indique si la version est complète (avec ou sans le module des murs).
	 * @return vrai pour {@link #COMPLETE} et {@link #COMPLETE_WITH_WALL}
	 */
	public boolean isComplete() {
		// LT and EVALUATION are not complete.
		return this == COMPLETE || this == COMPLETE_WITH_WALL;
	}

	/** Renvoie le nom du type de version affiché à l'utilisateur. */
	@Override
	public String toString() {
		// The label key comes from the lowercased constant name, so COMPLETE_WITH_WALL reads
		// "type_version_complete_with_wall". Renaming a constant requires a matching key.
		return Resource.getLabel("type_version_" + name().toLowerCase());
	}
}
