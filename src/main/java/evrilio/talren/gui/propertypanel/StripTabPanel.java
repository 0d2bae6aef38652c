/*
 * Supplies the strip-specific answers that DatabaseReinforcementTabPanel asks for: the concrete
 * and real strip classes, the import worker, the modification tool and the extra fields of a real
 * strip. It also supplies new instances, families and clones, plus the project's strips and their
 * compiled count. Each override answers one question from the generic base class, which calls
 * them.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.Color;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.talren.business.CalculationMode;
import evrilio.talren.business.ConcreteStrip;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealStrip;
import evrilio.talren.business.ReinforcementFamily;
import evrilio.talren.business.SingleStrip;
import evrilio.talren.business.StripFamily;
import evrilio.talren.business.StripUtils;
import evrilio.talren.gui.tool.StripModificationTool;
import evrilio.talren.gui.tool.Tool;
import evrilio.talren.gui.undo.ConcreteStripAdditionEdit;
import evrilio.talren.gui.undo.ConcreteStripDeletionEdit;
import evrilio.talren.gui.wizard.ImportWorker;

/**
 * Onglet des bandes : ceux du projet et ceux de la base de données de l'utilisateur ({@link ReinforcementDatabase}).
 */
public class StripTabPanel extends DatabaseReinforcementTabPanel<ConcreteStrip, RealStrip> {

    private static final long serialVersionUID = 1L;


    /** @param reinforcementPropertyPanel volet des renforcements */
    public StripTabPanel(final ReinforcementPropertyPanel reinforcementPropertyPanel) {
        super(reinforcementPropertyPanel);
    }

    @Override
    protected Class<RealStrip> getRealReinforcementClass() {
        // The real, editable type; the concrete type used elsewhere in this class is the broader
        // ConcreteStrip.
        return RealStrip.class;
    }

    @Override
    protected ImportWorker<ConcreteStrip> getImportWorker() {
        // Each imported row becomes a RealStrip with the next generated strip name, filled by the
        // shared field workers plus a length worker. The cast in that worker holds because the
        // factory always creates a RealStrip. Undoable addition and deletion are built through the
        // two constructor references.
        return new ReinforcementImportWorker<>(ConcreteStrip.class, () -> new RealStrip(StripUtils.generateNextStripName()),
                ConcreteStripAdditionEdit::new, ConcreteStripDeletionEdit::new, REINFORCEMENT_NAME_FIELD_WORKER,
                REINFORCEMENT_X_FIELD_WORKER, REINFORCEMENT_Y_FIELD_WORKER, REINFORCEMENT_HORIZONTAL_SPACING_FIELD_WORKER,
                REINFORCEMENT_ANGLE_FIELD_WORKER, REINFORCEMENT_SPREAD_BASE_WIDTH_FIELD_WORKER,
                REINFORCEMENT_SPREAD_ANGLE_FIELD_WORKER, REINFORCEMENT_TR_FIELD_WORKER,
                PointImportWorker.lengthWorker("longueur_bande2", (strip, length) -> ((RealStrip) strip).setLength(length)));
    }



    @Override
    protected Class<? extends Tool<? super RealStrip>> getReinforcementModificationToolClass(final ConcreteStrip reinforcement) {
        // The same tool is returned whatever the reinforcement.
        return StripModificationTool.class;
    }

    @Override
    protected ReinforcementFieldPanel<ConcreteStrip> createFields(final ConcreteStrip reinforcement, final boolean projectReinforcement,
            final Color color) {
        // The anonymous subclass only supplies the lowercase strip label used by the default field
        // panel.
        final DefaultReinforcementFieldPanel<ConcreteStrip> fieldPanel = new DefaultReinforcementFieldPanel<ConcreteStrip>(reinforcement,
                projectReinforcement, color) {
            private static final long serialVersionUID = 1L;

            @Override
            protected String getReinforcementString() {
                return Resource.getLabel("bande").toLowerCase();
            }
        };
        // Only a RealStrip gets the extra fields; any other ConcreteStrip shows just the default
        // fields.
        if (reinforcement instanceof RealStrip) {
            final RealStrip real = (RealStrip) reinforcement;
            fieldPanel.addDoubleField("longueur_bande2", real, RealStrip::getLength, RealStrip::setLength, PropertyPanel.METER_FORMATTER);
            fieldPanel.addDoubleField("largeur_bande2", real, RealStrip::getWidth, RealStrip::setWidth, PropertyPanel.METER_FORMATTER);
            fieldPanel.addDoubleField("resistance_maximale_bande", real, RealStrip::getTr, RealStrip::setTr, GUIFactory.DECIMAL_FORMATTER_00);
            fieldPanel.addDoubleField("poids_volumique_remblai_bande", real, RealStrip::getBackfillVolumicWeight, RealStrip::setBackfillVolumicWeight, GUIFactory.DECIMAL_FORMATTER_00);
            fieldPanel.addDoubleField("coefficient_frottement_surface_bande", real, RealStrip::getMu0, RealStrip::setMu0, GUIFactory.DECIMAL_FORMATTER_000);
            fieldPanel.addDoubleField("coefficient_frottement_profondeur_bande", real, RealStrip::getMu1, RealStrip::setMu1, GUIFactory.DECIMAL_FORMATTER_000);
            // The combo offers every CalculationMode and reads and writes the strip through the
            // method references.
            fieldPanel.addComboBox("mode_calcul_bande", CalculationMode.values(), real::getCalculationMode, real::setCalculationMode);
        }
        return fieldPanel;
    }

    @Override
    protected Sequence<ConcreteStrip> getConcreteReinforcementsFromProject() {
        return ReinforcementPropertyPanel.getProjectReinforcements(ConcreteStrip.class);
    }

    @Override
    protected Class<ConcreteStrip> getConcreteReinforcementClass() {
        return ConcreteStrip.class;
    }

    @Override
    protected int getCompiledReinforcementCountFromProject() {
        // Counts the compiled reinforcements that are SingleStrip instances and narrows the long
        // count to int.
        return (int) ProjectUtils.getProject().getCompiledReinforcements().stream().filter(SingleStrip.class::isInstance).count();
    }



    @Override
    protected boolean projectReinforcementAlreadyExisted(final String name) {
        return StripUtils.stripAlreadyExists(name);
    }


    @Override
    protected RealStrip getNewReinforcementInstance(final String name) {
        return new RealStrip(name);
    }

    @Override
    protected ReinforcementFamily<?, ?> getNewReinforcementFamilyInstance(final String name) {
        // The family's naming schema is the given name followed by " %n"; for the name "Row" it
        // becomes "Row %n".
        final StripFamily family = new StripFamily();
        family.getNameOperator().setSchema(name + " %n");
        return family;
    }




    @Override
    protected RealStrip cloneReinforcement(final RealStrip reinforcement, final Project project, final boolean keepLinks) {
        // keepLinks is passed straight to the strip's own clone.
        return reinforcement.cloneStrip(project, keepLinks);
    }

    @Override
    protected String[] createReinforcementLabels() {
        // The three label keys are those for a new strip, a strip and a strip family.
        return ReinforcementPropertyPanel.getReinforcementLabels("nouvelle_bande", "bande", "famille_bandes");
    }

    @Override
    protected void update() {
        ReinforcementPropertyPanel.updateTab(this);
    }
}
