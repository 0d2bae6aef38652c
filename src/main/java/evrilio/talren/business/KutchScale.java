package evrilio.talren.business;

/**
 * Échelle normalisée d'un kutsch (règle d'échelles), proposée pour l'impression : 1/n.
 * Le nom de chaque constante est "_" suivi du dénominateur.
 */
public enum KutchScale {

	/**
	 * Constants run from the smallest to the largest denominator, and the name matches the
	 * denominator. getStringScale gives the stored text, for example "2500".
	 */
	_50(50), _100(100), _200(200), _250(250), _500(500), _1000(1000), _2000(2000), _2500(2500), _5000(5000);

	/** Dénominateur de l'échelle. */
	private final int denominator;

	KutchScale(int denominator) {
		this.denominator = denominator;
	}

	/**
	 * Renvoie le dénominateur de l'échelle en texte, tel qu'enregistré dans le projet.
	 * @return par exemple "500" pour l'échelle 1/500
	 */
	public String getStringScale() {
		return String.valueOf(denominator);
	}
}
