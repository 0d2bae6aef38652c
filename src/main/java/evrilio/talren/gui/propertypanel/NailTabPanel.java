/*
 * Nail tab of the reinforcement panel: it fills in the generic database tab with what is specific
 * to nails. It supplies the import worker, a field panel for each nail, and the count of the
 * project's nails. It also creates new nails and nail families, clones nails and gives the tab's
 * labels. Real nails and nail families get different editable fields in createFields, both in one
 * default field panel.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.Color;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.talren.business.CalculationMode;
import evrilio.talren.business.ConcreteNail;
import evrilio.talren.business.NailCalculationRule;
import evrilio.talren.business.NailFamily;
import evrilio.talren.business.NailUtils;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealNail;
import evrilio.talren.business.ReinforcementFamily;
import evrilio.talren.business.SingleNail;
import evrilio.talren.gui.tool.NailModificationTool;
import evrilio.talren.gui.tool.Tool;
import evrilio.talren.gui.undo.ConcreteNailAdditionEdit;
import evrilio.talren.gui.undo.ConcreteNailDeletionEdit;
import evrilio.talren.gui.wizard.ImportWorker;

/**
 * Onglet des clous : ceux du projet et ceux de la base de données de l'utilisateur ({@link ReinforcementDatabase}).
 */
public class NailTabPanel extends DatabaseReinforcementTabPanel<ConcreteNail, RealNail> {

    private static final long serialVersionUID = 1L;


    /** @param reinforcementPropertyPanel volet des renforcements */
    public NailTabPanel(final ReinforcementPropertyPanel reinforcementPropertyPanel) {
        super(reinforcementPropertyPanel);
    }

    @Override
    protected Class<RealNail> getRealReinforcementClass() {
        return RealNail.class;
    }

    @Override
    protected ImportWorker<ConcreteNail> getImportWorker() {
        // Each imported row becomes a RealNail named by NailUtils.generateNextNailName, and
        // additions and deletions are recorded as undoable nail edits. The shared field workers
        // are followed by a length column under the same "longueur_clou2" key as the length field
        // in createFields. Its setter casts the row to RealNail, the type the supplier creates.
        return new ReinforcementImportWorker<>(ConcreteNail.class, () -> new RealNail(NailUtils.generateNextNailName()),
                ConcreteNailAdditionEdit::new, ConcreteNailDeletionEdit::new, REINFORCEMENT_NAME_FIELD_WORKER,
                REINFORCEMENT_X_FIELD_WORKER, REINFORCEMENT_Y_FIELD_WORKER, REINFORCEMENT_HORIZONTAL_SPACING_FIELD_WORKER,
                REINFORCEMENT_ANGLE_FIELD_WORKER, REINFORCEMENT_SPREAD_BASE_WIDTH_FIELD_WORKER,
                REINFORCEMENT_SPREAD_ANGLE_FIELD_WORKER, REINFORCEMENT_TR_FIELD_WORKER,
                PointImportWorker.lengthWorker("longueur_clou2", (nail, length) -> ((RealNail) nail).setLength(length)));
    }



    @Override
    protected Class<? extends Tool<? super RealNail>> getReinforcementModificationToolClass(final ConcreteNail reinforcement) {
        // The argument is ignored: every nail, whatever its kind, is edited with the same tool.
        return NailModificationTool.class;
    }

    @Override
    protected ReinforcementFieldPanel<ConcreteNail> createFields(final ConcreteNail reinforcement, final boolean projectReinforcement,
            final Color color) {
        // The anonymous subclass only names the reinforcement with the lowercase "clou" label.
        final DefaultReinforcementFieldPanel<ConcreteNail> fieldPanel = new DefaultReinforcementFieldPanel<ConcreteNail>(reinforcement,
                projectReinforcement, color) {
            private static final long serialVersionUID = 1L;

            @Override
            protected String getReinforcementString() {
                return Resource.getLabel("clou").toLowerCase();
            }
        };
        // Each field is bound through a getter and setter pair of the real nail, so an edit writes
        // straight into that nail. Lengths use the meter format, the critical angle uses the angle
        // format, and the other quantities use two decimals.
        if (reinforcement instanceof RealNail) {
            final RealNail real = (RealNail) reinforcement;
            fieldPanel.addDoubleField("longueur_clou2", real, RealNail::getLength, RealNail::setLength, PropertyPanel.METER_FORMATTER);
            fieldPanel.addDoubleField("diametre_barre_clou", real, RealNail::getBarDiameter, RealNail::setBarDiameter, PropertyPanel.METER_FORMATTER);
            fieldPanel.addDoubleField("limite_elastique_clou", real, RealNail::getElasticalLimit, RealNail::setElasticalLimit, GUIFactory.DECIMAL_FORMATTER_00);
            fieldPanel.addDoubleField("resistance_maximale_clou", real, RealNail::getTr, RealNail::setTr, GUIFactory.DECIMAL_FORMATTER_00);
            fieldPanel.addDoubleField("rsc_clou", real, RealNail::getRsc, RealNail::setRsc, GUIFactory.DECIMAL_FORMATTER_00);
            // The rule is set before synchronizing, so the project's synchronization already sees
            // the new rule.
            fieldPanel.addComboBox("regle_calcul_clou", NailCalculationRule.values(), real::getCalculationRule, rule -> {
                real.setCalculationRule(rule);
                // les phases donnent un profil de cisaillement aux clous dont l'assistant calcule le cisaillement
                ProjectUtils.getProject().synchronizeReinforcements();
            });
            // Tensile and shear calculation modes are chosen separately from the same
            // CalculationMode values.
            fieldPanel.addComboBox("mode_calcul_traction_clou", CalculationMode.values(), real::getTensileCalculationMode, real::setTensileCalculationMode);
            fieldPanel.addComboBox("mode_calcul_cisaillement_clou", CalculationMode.values(), real::getShearCalculationMode, real::setShearCalculationMode);
            fieldPanel.addDoubleField("cisaillement_impose_clou", real, RealNail::getImposedShear, RealNail::setImposedShear, GUIFactory.DECIMAL_FORMATTER_00);
            fieldPanel.addDoubleField("moment_plastification_clou", real, RealNail::getPlasticizationMoment, RealNail::setPlasticizationMoment, GUIFactory.DECIMAL_FORMATTER_00);
            fieldPanel.addDoubleField("ei_clou", real, RealNail::getEi, RealNail::setEi, GUIFactory.DECIMAL_FORMATTER_00);
            fieldPanel.addDoubleField("angle_critique_clou", real, RealNail::getCriticalAngle, RealNail::setCriticalAngle, PropertyPanel.ANGLE_FORMATTER);
        }
        // Families only expose length and Tr, edited through their operators rather than as single
        // values.
        if (reinforcement instanceof NailFamily) {
            fieldPanel.addOperatorField("longueur_clou2", ((NailFamily) reinforcement).getLengthOperator(), PropertyPanel.METER_FORMATTER);
            fieldPanel.addOperatorField("resistance_maximale_clou", ((NailFamily) reinforcement).getTrOperator(), GUIFactory.DECIMAL_FORMATTER_00);
        }
        return fieldPanel;
    }

    @Override
    protected Sequence<ConcreteNail> getConcreteReinforcementsFromProject() {
        return ReinforcementPropertyPanel.getProjectReinforcements(ConcreteNail.class);
    }

    @Override
    protected Class<ConcreteNail> getConcreteReinforcementClass() {
        return ConcreteNail.class;
    }

    @Override
    protected int getCompiledReinforcementCountFromProject() {
        // Counts only the compiled reinforcements that are SingleNail; for example, three single
        // nails and two other compiled reinforcements give 3. The long count is cast to int.
        return (int) ProjectUtils.getProject().getCompiledReinforcements().stream().filter(SingleNail.class::isInstance).count();
    }



    @Override
    protected boolean projectReinforcementAlreadyExisted(final String name) {
        // The name check is delegated to NailUtils, which looks among the project's nails.
        return NailUtils.nailAlreadyExists(name);
    }


    @Override
    protected RealNail getNewReinforcementInstance(final String name) {
        return new RealNail(name);
    }

    @Override
    protected ReinforcementFamily<?, ?> getNewReinforcementFamilyInstance(final String name) {
        // The given name is turned into the family's name schema with " %n" appended, so the name
        // "A" gives the schema "A %n".
        final NailFamily family = new NailFamily();
        family.getNameOperator().setSchema(name + " %n");
        return family;
    }




    @Override
    protected RealNail cloneReinforcement(final RealNail reinforcement, final Project project, final boolean keepLinks) {
        // Cloning is delegated to the nail, which receives the target project and whether links
        // are kept.
        return reinforcement.cloneNail(project, keepLinks);
    }

    @Override
    protected String[] createReinforcementLabels() {
        // The label keys are, in order: new nail, nail and nail family.
        return ReinforcementPropertyPanel.getReinforcementLabels("nouveau_clou", "clou", "famille_clous");
    }

    @Override
    protected void update() {
        // The refresh is delegated to the reinforcement panel's static updateTab with this tab.
        ReinforcementPropertyPanel.updateTab(this);
    }
}
