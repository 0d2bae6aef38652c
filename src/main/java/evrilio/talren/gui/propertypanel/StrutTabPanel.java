/*
 * Supplies the strut-specific answers that DatabaseReinforcementTabPanel asks for: the concrete
 * and real strut classes, the import worker, the modification tool and the strut resistance field.
 * It also supplies new instances, families and clones, plus the project's struts and their
 * compiled count. Each override answers one question from the generic base class, which calls
 * them.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.Color;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.talren.business.ConcreteStrut;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealStrut;
import evrilio.talren.business.ReinforcementFamily;
import evrilio.talren.business.SingleStrut;
import evrilio.talren.business.StrutFamily;
import evrilio.talren.business.StrutUtils;
import evrilio.talren.gui.tool.StrutModificationTool;
import evrilio.talren.gui.tool.Tool;
import evrilio.talren.gui.undo.ConcreteStrutAdditionEdit;
import evrilio.talren.gui.undo.ConcreteStrutDeletionEdit;
import evrilio.talren.gui.wizard.ImportWorker;

/**
 * Onglet des butons : ceux du projet et ceux de la base de données de l'utilisateur ({@link ReinforcementDatabase}).
 */
public class StrutTabPanel extends DatabaseReinforcementTabPanel<ConcreteStrut, RealStrut> {

    private static final long serialVersionUID = 1L;


    /** @param reinforcementPropertyPanel volet des renforcements */
    public StrutTabPanel(final ReinforcementPropertyPanel reinforcementPropertyPanel) {
        super(reinforcementPropertyPanel);
    }

    @Override
    protected Class<RealStrut> getRealReinforcementClass() {
        return RealStrut.class;
    }

    @Override
    protected ImportWorker<ConcreteStrut> getImportWorker() {
        // Each imported row becomes a RealStrut with the next generated strut name, filled by the
        // shared field workers only; unlike strips, there is no length worker. Undoable addition
        // and deletion are built through the two constructor references.
        return new ReinforcementImportWorker<>(ConcreteStrut.class, () -> new RealStrut(StrutUtils.generateNextStrutName()),
                ConcreteStrutAdditionEdit::new, ConcreteStrutDeletionEdit::new, REINFORCEMENT_NAME_FIELD_WORKER,
                REINFORCEMENT_X_FIELD_WORKER, REINFORCEMENT_Y_FIELD_WORKER, REINFORCEMENT_HORIZONTAL_SPACING_FIELD_WORKER,
                REINFORCEMENT_ANGLE_FIELD_WORKER, REINFORCEMENT_SPREAD_BASE_WIDTH_FIELD_WORKER,
                REINFORCEMENT_SPREAD_ANGLE_FIELD_WORKER, REINFORCEMENT_TR_FIELD_WORKER);
    }



    @Override
    protected Class<? extends Tool<? super RealStrut>> getReinforcementModificationToolClass(final ConcreteStrut reinforcement) {
        // The same tool is returned whatever the reinforcement.
        return StrutModificationTool.class;
    }

    @Override
    protected ReinforcementFieldPanel<ConcreteStrut> createFields(final ConcreteStrut reinforcement, final boolean projectReinforcement,
            final Color color) {
        // The anonymous subclass only supplies the lowercase strut label used by the default field
        // panel.
        final DefaultReinforcementFieldPanel<ConcreteStrut> fieldPanel = new DefaultReinforcementFieldPanel<ConcreteStrut>(reinforcement,
                projectReinforcement, color) {
            private static final long serialVersionUID = 1L;

            @Override
            protected String getReinforcementString() {
                return Resource.getLabel("buton").toLowerCase();
            }
        };
        // Only a RealStrut gets the maximum resistance field, with two decimals; any other
        // ConcreteStrut shows just the default fields.
        if (reinforcement instanceof RealStrut) {
            final RealStrut real = (RealStrut) reinforcement;
            fieldPanel.addDoubleField("resistance_maximale_buton", real, RealStrut::getTr, RealStrut::setTr, GUIFactory.DECIMAL_FORMATTER_00);
        }
        return fieldPanel;
    }

    @Override
    protected Sequence<ConcreteStrut> getConcreteReinforcementsFromProject() {
        return ReinforcementPropertyPanel.getProjectReinforcements(ConcreteStrut.class);
    }

    @Override
    protected Class<ConcreteStrut> getConcreteReinforcementClass() {
        return ConcreteStrut.class;
    }

    @Override
    protected int getCompiledReinforcementCountFromProject() {
        // Counts the compiled reinforcements that are SingleStrut instances and narrows the long
        // count to int.
        return (int) ProjectUtils.getProject().getCompiledReinforcements().stream().filter(SingleStrut.class::isInstance).count();
    }



    @Override
    protected boolean projectReinforcementAlreadyExisted(final String name) {
        return StrutUtils.strutAlreadyExists(name);
    }


    @Override
    protected RealStrut getNewReinforcementInstance(final String name) {
        return new RealStrut(name);
    }

    @Override
    protected ReinforcementFamily<?, ?> getNewReinforcementFamilyInstance(final String name) {
        // The family's naming schema is the given name followed by " %n"; for the name "Level" it
        // becomes "Level %n".
        final StrutFamily family = new StrutFamily();
        family.getNameOperator().setSchema(name + " %n");
        return family;
    }




    @Override
    protected RealStrut cloneReinforcement(final RealStrut reinforcement, final Project project, final boolean keepLinks) {
        // keepLinks is passed straight to the strut's own clone.
        return reinforcement.cloneStrut(project, keepLinks);
    }

    @Override
    protected String[] createReinforcementLabels() {
        // The three label keys are those for a new strut, a strut and a strut family.
        return ReinforcementPropertyPanel.getReinforcementLabels("nouveau_buton", "buton", "famille_butons");
    }

    @Override
    protected void update() {
        ReinforcementPropertyPanel.updateTab(this);
    }
}
