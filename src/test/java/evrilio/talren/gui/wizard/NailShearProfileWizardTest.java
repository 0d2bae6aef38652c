package evrilio.talren.gui.wizard;

import static evrilio.talren.gui.TestDialogs.components;
import static evrilio.talren.gui.TestDialogs.waitForDialog;
import static evrilio.talren.gui.TestMainFrame.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import evrilio.common.Resource;
import evrilio.common.task.DefaultWhiteboard;
import evrilio.common.task.List;
import evrilio.common.task.Text;
import evrilio.talren.business.CompiledNail;
import evrilio.talren.business.NailCalculationRule;
import evrilio.talren.business.NailShearProfile;
import evrilio.talren.business.NailSoilInteractionSoilLayerDefinition;
import evrilio.talren.business.Project;
import evrilio.talren.business.RealNail;
import evrilio.talren.business.ScriptedProject;
import evrilio.talren.business.ShearValue;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.TestDialogs;
import evrilio.talren.gui.TestMainFrame;
import evrilio.talren.gui.task.KernelTask;
import evrilio.talren.kernel.NailShearCalculation;

/**
 * Assistant de cisaillement des clous sur une petite phase : ses clous et leurs couches, puis son calcul, refusé en mode
 * de démonstration par la tâche du noyau que lance l'assistant, et, derrière ce refus, le calcul lui-même.
 */
@ExtendWith(TestMainFrame.class)
class NailShearProfileWizardTest {

    @Test
    void shearProfileOfANailIsRefusedInDemonstrationModeAndCalculatedBehindTheCheck() throws Exception {
        Project project = TestMainFrame.newProject(ScriptedProject.slope("nail N1 14 7 20 6 1.5 100"));
        // le clou a son cisaillement calculé par l'assistant (volet du renfort), la loi sol-clou du remblai est saisie
        // (onglet des sols de l'assistant)
        RealNail realNail = (RealNail) project.getReinforcements().get(0);
        // The calculation rule and the stiffness values are set on the real nail before
        // synchronizeReinforcements, and only then is the compiled nail fetched.
        realNail.setCalculationRule(NailCalculationRule.TCAL_CCAL);
        realNail.setEi(60);
        realNail.setPlasticizationMoment(25);
        realNail.setEquivalentRadius(0.05);
        project.synchronizeReinforcements();
        Stage stage = project.getCurrentStage();
        NailSoilInteractionSoilLayerDefinition law = stage.getNailSoilInteractionSoilLayerDefinitionForSoilLayer(project.getSoilLayers().get(0));
        law.setHorizontalModulus(20_000);
        law.setMaximalPressure(300);
        CompiledNail nail = project.getCompiledReinforcements(CompiledNail.class).get(0);
        NailShearProfile profile = stage.getNailShearProfileForReinforcement(nail.getSignature());

        // l'assistant de la phase montre le clou et la couche qu'il traverse
        SwingUtilities.invokeLater(() -> new NailShearProfileWizard(stage));
        NailShearProfileWizard wizard = waitForDialog(NailShearProfileWizard.class);
        // The finally block disposes the wizard even when an assertion fails, so no dialog stays
        // open for the next test.
        try {
            assertEquals(1, onEdt(() -> wizard.getNails().size()));
            // The slope has a single soil layer, "Remblai", and column 1 of the first row of the
            // nail tab's table names it.
            assertEquals("Remblai", onEdt(() -> components(wizard.getNailTab(), JTable.class).get(0).getValueAt(0, 1).toString()));
        } finally {
            TestDialogs.dispose(wizard);
        }

        // « Calculer ce clou »
        List contents = new List();
        KernelTask task = new KernelTask(stage, nail);
        task.setWhiteboard(new DefaultWhiteboard(contents));
        // The task runs synchronously on the test thread. Its refusal is an error flag plus a
        // whiteboard text, and the profile is left empty.
        task.run();
        assertTrue(task.isOnError());
        assertEquals(Resource.getLabel("impossible_lancer_calcul_demo"), ((Text) contents.getContents().get(0)).getText());
        assertEquals(0, profile.getShearValueCount());

        // This calls the kernel calculation directly, which skips the demonstration check the task
        // applies.
        new NailShearCalculation(stage, nail).run();
        // une section par subdivision intérieure du clou, chacune avec son cisaillement, le plus faible des deux parties
        assertEquals(profile.getNailElementCount() - 1, profile.getShearValueCount());
        for (int i = 0; i < profile.getShearValueCount(); i++) {
            ShearValue value = profile.getShearValue(i);
            assertTrue(value.getExternalShear() > 0 && value.getInternalShear() > 0);
            // Exact equality holds because the whole shear is one of the two values, with no
            // arithmetic on it.
            assertEquals(Math.min(value.getExternalShear(), value.getInternalShear()), value.getWholeShear());
        }
    }
}
