package evrilio.talren.business;

import evrilio.common.xml.XMLExportableEnum;

/**
 * Système d'unités d'un projet : unité des forces, et unités qui en dérivent (pressions, moments, rigidités).
 * Les longueurs sont toujours en mètres et les angles en degrés.
 */
public enum UnitSystem implements XMLExportableEnum<UnitSystem> {

	/** Forces en kilonewtons, pressions en kilopascals. */
	KN(1.0, "kN", "kPa"),
	/** Forces en méganewtons, pressions en mégapascals. */
	MN(0.001, "MN", "MPa"),
	/** Forces en tonnes, pressions en tonnes par mètre carré (1 t comptée 10 kN, g pris égal à 10 m/s²). */
	T(0.1, "t", "t/m²");

	/** Surcharge proposée par défaut, en kilopascals. */
	private static final double DEFAULT_Q_IN_KILOPASCALS = 10.0;

	/** Nombre d'unités de force de ce système dans un kilonewton. */
	private final double forcesPerKilonewton;
	/** Symbole des forces. */
	private final String forceUnit;
	/** Symbole des pressions. */
	private final String pressureUnit;

	/**
	 * forcesPerKilonewton converts a value in kilonewton-based units into this system by
	 * multiplying.
	 */
	UnitSystem(double forcesPerKilonewton, String forceUnit, String pressureUnit) {
		this.forcesPerKilonewton = forcesPerKilonewton;
		this.forceUnit = forceUnit;
		this.pressureUnit = pressureUnit;
	}

	/**
	 * Renvoie la surcharge proposée par défaut (10 kPa) exprimée dans ce système.
	 * @return la surcharge, en unité de pression de ce système
	 */
	public double getDefaultQValue() {
		// 10 kPa gives 10 kPa, 10 × 0.001 = 0.01 MPa, or 10 × 0.1 = 1 t/m².
		return DEFAULT_Q_IN_KILOPASCALS * forcesPerKilonewton;
	}

	/** Renvoie le symbole des forces ("kN", "MN" ou "t"). */
	public String getForceUnitString() {
		return forceUnit;
	}

	/** Renvoie le symbole des pressions ("kPa", "MPa" ou "t/m²"). */
	public String getPressureUnitString() {
		return pressureUnit;
	}

	/** Renvoie le symbole des forces par mètre carré (réaction du sol sur un clou). */
	public String getForcePerSquareLengthUnitString() {
		// Derived symbols are built from the force symbol, for example "MN/m²", "t.m" or "kN.m²".
		return forceUnit + "/m²";
	}

	/** Renvoie le symbole des moments. */
	public String getMomentUnitString() {
		return forceUnit + ".m";
	}

	/** Renvoie le symbole des rigidités en flexion (produit d'inertie EI). */
	public String getStiffnessUnitString() {
		return forceUnit + ".m²";
	}

	/** Renvoie le symbole des longueurs. */
	public String getLengthUnitString() {
		// Lengths and angles do not depend on the unit system.
		return Units.METER.getRawUnit();
	}

	/** Renvoie le symbole des angles. */
	public String getAngleUnitString() {
		return Units.DEGREE.getRawUnit();
	}
}
