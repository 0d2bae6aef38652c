package evrilio.talren.business;

/**
 * Holds shared unit constants only; nothing here creates a unit on demand.
 */
public class Units {
	/** Type représentant des valeurs sans unité significative. */
	public static final Unit NO_UNIT = new Unit() {
		@Override
		public String getRawUnit() {
			// The raw form shows an en dash, so a display that expects a unit label still gets a
			// visible placeholder.
			return "\u2013";
		}
		// The net form is empty, unlike the raw form, so this unit adds no label of its own.
		@Override
		public String getNetUnit() {
			return "";
		}
	};

	/** Type représentant un pourcentage. */
	public static final Unit PERCENT = new GeneralUnit("%");
	/** Type représentant une angle en degrés. */
	public static final Unit DEGREE = new GeneralUnit("°");
	/** Type représentant une longueur en mètres. */
	public static final Unit METER = new GeneralUnit("m");
	/** Type représentant une longueur en centimètres. */
	public static final Unit CENTIMETER = new GeneralUnit("cm");
	/** Type représentant une force en kilonewtons. */
	public static final Unit KILONEWTON = new GeneralUnit("kN");
	/** Type représentant une force en meganewtons. */
	public static final Unit MEGANEWTON = new GeneralUnit("MN");
	/** Type représentant une masse en tonnes. */
	public static final Unit TONNE = new GeneralUnit("t");
	/** Type représentant une surcharge uniformément répartie en tonnes par mètre carré. */
	public static final Unit TONNE_PER_SQUARED_METER = new GeneralUnit("t/m²");
	/** Type représentant un moment en tonnemètres. */
	public static final Unit TONNE_METER = new GeneralUnit("t.m");
	/** Type représentant une pression en kilopascals. */
	public static final Unit KILOPASCAL = new GeneralUnit("kPa");
	/** Type représentant une pression en mégapascals. */
	public static final Unit MEGAPASCAL = new GeneralUnit("MPa");
	/** Type représentant un coefficient de réaction en kilopascals par mètré. */
	public static final Unit KILOPASCAL_PER_METER = new GeneralUnit("kPa/m");
	/** Type représentant un coefficient de réaction en mégapascals par mètré. */
	public static final Unit MEGAPASCAL_PER_METER = new GeneralUnit("MPa/m");
	/** Type représentant une surcharge uniformément répartie en kilonewtons par mètre carré. */
	public static final Unit KILONEWTON_PER_SQUARED_METER = new GeneralUnit("kN/m²");
	/** Type représentant un poids volumique en kilonewtons par mètre cube. */
	public static final Unit KILONEWTON_PER_CUBED_METER = new GeneralUnit("kN/m³");
	/** Type représentant une surcharge uniformément répartie en meganewtons par mètre carré. */
	public static final Unit MEGANEWTON_PER_SQUARED_METER = new GeneralUnit("MN/m²");
	/** Type représentant un poids volumique en meganewtons par mètre cube. */
	public static final Unit MEGANEWTON_PER_CUBED_METER = new GeneralUnit("MN/m³");
	/** Type représentant une vitesse en mètres par seconde. */
	public static final Unit METER_PER_SECOND = new GeneralUnit("m/s");
	/** Type représentant une accélération en mètres par seconde au carré. */
	public static final Unit METER_PER_SQUARED_SECOND = new GeneralUnit("m/s²");
	/** Type représentant l'accélération de la gravité. */
	public static final Unit GRAVITY = new GeneralUnit("g");
	/** Type représentant une durée en secondes. */
	public static final Unit SECOND = new GeneralUnit("s");
	/** Type représentant une durée en millisecondes. */
	public static final Unit MILLISECOND = new GeneralUnit("ms");
	/** Type représentant une durée en minutes. */
	public static final Unit MINUTE = new GeneralUnit("min");
	/** Type représentant un moment en kilonewtons mètres. */
	public static final Unit KILONEWTON_METER = new GeneralUnit("kN.m");
	/** Type représentant la différence de moment autour d'un point d'inflexion en kilonewtons mètres par mètre. */
	public static final Unit KILONEWTON_METER_PER_METER = new GeneralUnit("kN.m/m");
	/** Type représentant un moment en méganewtons mètres. */
	public static final Unit MEGANEWTON_METER = new GeneralUnit("MN.m");
	/** Type représentant la différence de moment autour d'un point d'inflexion en mégantewtons mètres par mètre. */
	public static final Unit MEGANEWTON_METER_PER_METER = new GeneralUnit("MN.m/m");
	/** Type représentant une valeur en kilonewtons mètres carré. */
	public static final Unit KILONEWTON_SQUARED_METER = new GeneralUnit("kN.m²");
	/** Type représentant une valeur en mégantewtons mètres carré. */
	public static final Unit MEGANEWTON_SQUARED_METER = new GeneralUnit("MN.m²");
	/** Type représentant la différence d'effort tranchant autour d'un point d'inflexion en kilonewtons par mètre. */
	public static final Unit KILONEWTON_PER_METER = new GeneralUnit("kN/m");
	/** Type représentant la différence d'effort tranchant autour d'un point d'inflexion en kilonewtons par mètre linéaire. */
	public static final Unit KILONEWTON_PER_LINEAR_METER = new GeneralUnit("kN/ml");
	/** Type représentant la différence d'effort tranchant autour d'un point d'inflexion en mégantewtons par mètre. */
	public static final Unit MEGANEWTON_PER_METER = new GeneralUnit("MN/m");
	/** Type représentant la différence d'effort tranchant autour d'un point d'inflexion en mégantewtons par mètre linéaire. */
	public static final Unit MEGANEWTON_PER_LINEAR_METER = new GeneralUnit("MN/ml");

	/**
	 * The private constructor prevents instantiation; the class is used only through its static
	 * constants.
	 */
	private Units() {}
}
