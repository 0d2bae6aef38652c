/*
 * These tests check that family operators give each member a value from their rule unless an
 * exception overrides it. A point operator starts at a point and adds a fixed increment per
 * member. A string operator puts the 1-based member number into its pattern. A double operator
 * keeps one value for every member. A point operator saved to XML and imported back gives the same
 * members. A family builds each member once, through its createMember hook, and only for indices
 * below its size.
 */
package evrilio.talren.business.family;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.geom.Point2D;

import org.junit.jupiter.api.Test;

/**
 * Tests des opérateurs de famille : la valeur de chaque membre suit la règle de l'opérateur, sauf exception, et se
 * relit telle qu'elle a été enregistrée.
 */
class OperatorTest {

    @Test
    void pointsAdvanceByTheIncrementFromMemberToMemberExceptImposedOnes() {
        // Start (2, 10) with increments 0.5 in x and -1.0 in y, so member i is (2 + 0.5 i, 10 - i)
        // unless an exception overrides it.
        PointOperator points = new PointOperator(new Point2D.Double(2, 10), 0.5, -1.0, null, "emplacement");
        // The exception replaces member 2 only and leaves the rest of the series unchanged.
        points.addException(2, new Point2D.Double(7, 7));
        assertEquals(new Point2D.Double(2, 10), points.getPoint(0));
        assertEquals(new Point2D.Double(2.5, 9), points.getPoint(1));
        assertEquals(new Point2D.Double(7, 7), points.getPoint(2));
        // Member 3 follows the rule again, (2 + 3 × 0.5, 10 - 3) = (3.5, 7), so the exception does
        // not shift the series.
        assertEquals(new Point2D.Double(3.5, 7), points.getPoint(3));
    }

    @Test
    void namesNumberMembersFromOneAndValuesStayConstantExceptImposedOnes() {
        // The %n marker is replaced by index + 1, so index 0 gives "Clou 1" and index 3 gives
        // "Clou 4".
        StringOperator names = new StringOperator("Clou %n", null, "nom");
        assertEquals("Clou 1", names.getString(0));
        assertEquals("Clou 4", names.getString(3));

        DoubleOperator lengths = new DoubleOperator(6.0, null, "longueur");
        // Only member 1 takes 8.5, and members 0 and 2 keep the constant 6.0.
        lengths.addException(1, 8.5);
        assertEquals(6.0, lengths.getValue2(0));
        assertEquals(8.5, lengths.getValue2(1));
        assertEquals(6.0, lengths.getValue2(2));
    }

    @Test
    void savedOperatorReadsBackWithItsRuleAndExceptions() throws Exception {
        PointOperator saved = new PointOperator(new Point2D.Double(1, 2), 0.0, -1.5, null, "emplacement");
        saved.addException(1, new Point2D.Double(4, 4));
        // The reader starts from a different rule, an origin with zero increments, so matching
        // values prove that the rule came from the XML.
        PointOperator read = new PointOperator(new Point2D.Double(), 0, 0, null, "emplacement");
        read.setFrom(new PointOperator.PointOperatorImporter().importFromXML(saved.exportToXML("pointOperator"), null));
        // With start (1, 2), step (0, -1.5) and an exception at 1, the expected members are (1,
        // 2), (4, 4) and (1, -1).
        for (int i = 0; i < 3; i++) {
            assertEquals(saved.getPoint(i), read.getPoint(i));
        }
    }

    @Test
    void familyCreatesEachMemberOnceWithinItsSize() {
        // The anonymous subclass supplies createMember, which the family calls to build a member
        // the first time its index is asked for.
        AbstractFamily<AbstractMember> family = new AbstractFamily<>() {
            @Override
            protected AbstractMember createMember(int index) {
                return new AbstractMember(index) { };
            }
        };
        family.size = 3;
        // Two calls return the same instance, so the created member is kept and reused.
        assertSame(family.getMemberAt(2), family.getMemberAt(2));
        assertEquals(1, family.getMemberAt(1).getIndex());
        // An index equal to the size is rejected, so valid indices run from 0 to size - 1.
        assertThrows(IndexOutOfBoundsException.class, () -> family.getMemberAt(3));
    }
}
