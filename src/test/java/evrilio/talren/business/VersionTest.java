/*
 * Checks that version strings parse into four numeric parts, with missing parts set to zero and
 * trailing letters dropped, and that versions compare part by part.
 */
package evrilio.talren.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Tests de la lecture et de la comparaison des numéros de version
 */
class VersionTest {

	@Test
	void parseFillsMissingPartsAndDropsTrailingLetters() {
		assertEquals("6.2.19.0", Version.parse("6.2.19").toString());
		assertEquals("6.2.0.0", Version.parse("6.2").toString());
		assertEquals("6.2.19.0", Version.parse("6.2.19b").toString());
		// The letter-only third part "x" reads as 0 and "3rc" as 3, yet "six" as the first part
		// throws NumberFormatException.
		assertEquals("6.2.0.3", Version.parse("6.2.x.3rc").toString());
		assertThrows(NumberFormatException.class, () -> Version.parse("six.2"));
	}

	@Test
	void comparisonFollowsEachPartInOrder() {
		assertTrue(Version.parse("6.2.19").isSuperior(Version.parse("6.2")));
		// Parts compare as numbers, not as text: 10 > 9 in the second part decides before 99 is
		// looked at.
		assertTrue(Version.parse("6.10").isSuperior(Version.parse("6.9.99")));
		assertFalse(Version.parse("6.2.19b").isSuperior(Version.parse("6.2.19")));
		assertEquals(0, Version.parse("6.2.19b").compareTo(Version.parse("6.2.19.0")));
		assertTrue(Version.parse("5.9").compareTo(Version.CURRENT_VERSION) < 0);
	}
}
