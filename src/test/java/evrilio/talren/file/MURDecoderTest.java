/*
 * These tests check that the POU and MUR decoders of a situation reject malformed result files.
 * Each decoder reads the temporary file that the result manager names for its extension. On a bad
 * line it throws a DecoderException whose message ends with the line and the cause. What the
 * situation stores stays empty after the failure.
 */
package evrilio.talren.file;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import evrilio.talren.business.ScriptedProject;
import evrilio.talren.business.Situation;
import evrilio.talren.business.result.StabilityResultManager;
import evrilio.talren.business.result.StandardResultFileExtension;
import evrilio.talren.gui.TestMainFrame;

/**
 * Fichiers de résultats mal formés d'un calcul de mur (les bien formés sont lus par le test du calcul de poussée et
 * des combinaisons) : la lecture échoue en désignant la ligne fautive, sans rien ranger.
 */
@ExtendWith(TestMainFrame.class)
class MURDecoderTest {

    @Test
    void malformedWallResultFilesAreRefusedAtTheirLine() throws Exception {
        // The scripted SLOPE project gives a real situation whose result manager supplies the
        // temporary file paths.
        Situation situation = ScriptedProject.build(ScriptedProject.SLOPE).getStage(0).getSituation(0);
        StabilityResultManager results = situation.getStabilityResultManager();
        // The temporary folder may not exist yet, and writeString does not create parent folders.
        results.getTemporaryFile(StandardResultFileExtension.POU).getParentFile().mkdirs();

        // The header announces 2 legs but only one leg line follows.
        Files.writeString(results.getTemporaryFile(StandardResultFileExtension.POU).toPath(), "2\n10 5 10 4.5 0 1 0 1 160 0 1 0 1 160\n");
        DecoderException missingLeg = assertThrows(DecoderException.class, () -> new POUDecoder(situation).decode());
        // The message must end with the line reference and with the counts announced and found.
        assertTrue(missingLeg.getMessage().endsWith("line 1: 2 legs announced, 1 found"), missingLeg.getMessage());
        // A failed decode stores no legs at all, not even the one leg that was read.
        assertTrue(results.getLegs().isEmpty());

        // The second line refers to wall action 1, which the file never defines.
        Files.writeString(results.getTemporaryFile(StandardResultFileExtension.MUR).toPath(), "T WM 240 0 0 11 2.5\nA 1 F 4 11 20 10 2\n");
        DecoderException noAction = assertThrows(DecoderException.class, () -> new MURDecoder(situation).decode());
        assertTrue(noAction.getMessage().endsWith("line 2: no wall action 1"), noAction.getMessage());
        // No wall combination is kept after the failure.
        assertTrue(situation.getWallCombinations().isEmpty());
    }
}
