package evrilio.talren.business;

/**
 * Unité désignée par son symbole, le même en légende et à côté des valeurs.
 */
public class GeneralUnit implements Unit {

	/** Symbole de l'unité. */
	private final String symbol;

	/**
	 * Constructeur.
	 * @param symbol symbole de l'unité (par exemple "kN")
	 */
	public GeneralUnit(String symbol) {
		this.symbol = symbol;
	}

	@Override
	public String getRawUnit() {
		// The raw and net forms are the same symbol for this unit.
		return symbol;
	}

	@Override
	public String getNetUnit() {
		return symbol;
	}
}
