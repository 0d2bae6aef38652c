/*
 * Checks the result tables of a computed situation against results decoded from a hand-written
 * binary message. A slope with two nails is built, and a message is written for its current
 * situation holding three surfaces. It is decoded into the project by ResultDecoder. The test then
 * checks that the surface table has one formatted row per surface, and that the stress table has
 * one row per surface and per nail.
 */
package evrilio.talren.gui.propertypanel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.stream.IntStream;

import javax.swing.table.TableModel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import evrilio.common.Resource;
import evrilio.talren.business.Project;
import evrilio.talren.business.ScriptedProject;
import evrilio.talren.business.Situation;
import evrilio.talren.gui.TestMainFrame;
import evrilio.talren.gui.tablemodel.StressTableModel;
import evrilio.talren.kernel.DecodingType;
import evrilio.talren.kernel.DefaultBinaryReader;
import evrilio.talren.kernel.ResultDecoder;

/**
 * Tableaux des résultats d'une situation calculée, sur des résultats lus comme le noyau les rend : une ligne par
 * surface de rupture, valeurs écrites selon leurs règles ; une ligne par surface et par renforcement actif.
 */
@ExtendWith(TestMainFrame.class)
class DisplayResultTableTypeTest {

    /** Écrit une surface du message de résultats du noyau, avec au plus un effort (rang du clou, traction). */
    private static void surface(DataOutputStream out, int number, double f, double x, double y, double r, double moment, double... stress) throws IOException {
        out.writeInt(number);
        // The first double of a surface is the factor times 100, for example 23.5091 gives
        // 2350.91, shown as "2350.9". A NaN factor stays NaN.
        out.writeDouble(Double.isNaN(f) ? Double.NaN : f * 100);
        out.writeDouble(f);
        out.writeDouble(f);
        out.writeInt(0);
        out.writeDouble(0);
        out.writeDouble(0);
        out.writeDouble(x);
        out.writeDouble(y);
        out.writeDouble(r);
        out.writeDouble(moment);
        // The effort count is the number of pairs passed, so the two values (1, 12.5) give a count
        // of 1.
        out.writeInt(stress.length / 2);
        if (stress.length > 0) {
            out.writeInt((int) stress[0]);
            out.writeDouble(stress[1]);
            // These two ints reappear as the last two checked columns of the stress row for the
            // nail that carries the effort.
            out.writeInt(1);
            out.writeInt(2);
        }
    }

    /**
     * Reads every column of one row, in column order, so a whole row can be compared with
     * assertArrayEquals.
     */
    private static Object[] row(TableModel model, int row) {
        return IntStream.range(0, model.getColumnCount()).mapToObj(column -> model.getValueAt(row, column)).toArray();
    }

    @Test
    void eachSurfaceGivesARowAndEachActiveNailARowPerSurface() throws Exception {
        Project project = ScriptedProject.build(ScriptedProject.slope("nail C1 12 8.5 20 6 1 50", "nail C2 15 6.25 20 6 1 50"));
        Situation situation = project.getCurrentStage().getCurrentSituation();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The message opens with the serial of the situation it belongs to. The last header int,
        // 3, matches the three surfaces written next.
        out.writeInt(situation.getSerial());
        out.writeInt(350);
        out.writeInt(0);
        out.writeInt(3);
        surface(out, 1, 23.5091, 11.75, 28.55, 19.74, 202.3);
        // A surface with NaN factor and moment has each formatted column shown as the skin label
        // in the table.
        surface(out, 2, Double.NaN, 2.5, 30, 5, Double.NaN);
        // Surface 45 has the lowest factor (1.556), so it is the critical surface. It carries an
        // effort of 12.5 on nail rank 1.
        surface(out, 45, 1.5559977, 31.21, 23.77, 25.71, 9435.4, 1, 12.5);
        out.writeInt(2);
        out.writeInt(0);
        new ResultDecoder(project).decode(new DefaultBinaryReader(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()))),
                14, DecodingType.ALL_SURFACES_BUT_ONLY_CRITICAL_SURFACE_SLICES, null);

        TableModel surfaces = DisplayResultTableType.NON_PERTURBATIONS_CIRCULAR_SURFACE.createTableModel(situation);
        assertEquals(3, surfaces.getRowCount());
        // The moment is rounded to a whole number (202.3 gives "202"), the factor times 100 keeps
        // one decimal, and the factor keeps three decimals (23.5091 gives "23.509").
        assertArrayEquals(new Object[] {1, 11.75, 28.55, 19.74, "202", "2350.9", "23.509", "23.509"}, row(surfaces, 0));
        String skin = Resource.getLabel("peau");
        assertArrayEquals(new Object[] {2, 2.5, 30.0, 5.0, skin, skin, skin, skin}, row(surfaces, 1));
        // 1.5559977 gives "1.556", and times 100 it gives "155.6". The moment 9435.4 gives "9435".
        assertArrayEquals(new Object[] {45, 31.21, 23.77, 25.71, "9435", "155.6", "1.556", "1.556"}, row(surfaces, 2));
        assertEquals(45, situation.getStabilityResultManager().getCriticalFailureSurface().getSurfaceNumber());

        // la surface critique ne coupe que le second clou
        TableModel stresses = new StressTableModel(situation);
        // Three surfaces times two nails give six rows. The first column holds the surface's
        // ordinal (3), not its number (45).
        assertEquals(6, stresses.getRowCount());
        // C1 received no effort, so its traction and the two trailing ints are zero.
        assertArrayEquals(new Object[] {3, "C1", 0.0, 0, 0}, IntStream.of(0, 1, 3, 4, 5).mapToObj(column -> stresses.getValueAt(4, column)).toArray());
        // Rank 1 from the message lands on C2, the second nail, with its traction 12.5 and the
        // trailing 1 and 2.
        assertArrayEquals(new Object[] {3, "C2", 12.5, 1, 2}, IntStream.of(0, 1, 3, 4, 5).mapToObj(column -> stresses.getValueAt(5, column)).toArray());
    }
}
