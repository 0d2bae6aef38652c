package evrilio.talren.business;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Tests des systèmes d'unités : conversion de la surcharge par défaut et unités dérivées de l'unité de force.
 */
class UnitSystemTest {

	@Test
	void defaultSurchargeOf10KilopascalsIsConvertedIntoEachSystem() {
		// 10 kPa is 10 kN/m² and 0.01 MN/m². The t system counts 10 kN per t, so it gives exactly
		// 1.0.
		assertEquals(10.0, UnitSystem.KN.getDefaultQValue(), 1e-12);
		assertEquals(0.01, UnitSystem.MN.getDefaultQValue(), 1e-12);
		assertEquals(1.0, UnitSystem.T.getDefaultQValue(), 1e-12);
	}

}
