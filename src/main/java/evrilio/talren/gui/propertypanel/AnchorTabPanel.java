/*
 * Supplies the anchor-specific pieces that the reinforcement tab base classes ask for: the real
 * anchor class that selects the user's database, an import worker for anchor rows, the field panel
 * of an anchor, and factories for new anchors, anchor families and clones. Each hook either
 * returns a constant, builds a new object, or hands the work to AnchorUtils,
 * ReinforcementPropertyPanel or the anchor itself, so the tab keeps no state of its own.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.Color;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.talren.business.AnchorCalculationRule;
import evrilio.talren.business.AnchorFamily;
import evrilio.talren.business.AnchorUtils;
import evrilio.talren.business.ConcreteAnchor;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealAnchor;
import evrilio.talren.business.ReinforcementFamily;
import evrilio.talren.business.SingleAnchor;
import evrilio.talren.gui.tool.AnchorModificationTool;
import evrilio.talren.gui.tool.Tool;
import evrilio.talren.gui.undo.ConcreteAnchorAdditionEdit;
import evrilio.talren.gui.undo.ConcreteAnchorDeletionEdit;
import evrilio.talren.gui.wizard.ImportWorker;

/**
 * Onglet des tirants : ceux du projet et ceux de la base de données de l'utilisateur ({@link ReinforcementDatabase}).
 */
public class AnchorTabPanel extends DatabaseReinforcementTabPanel<ConcreteAnchor, RealAnchor> {

    private static final long serialVersionUID = 1L;


    /** @param reinforcementPropertyPanel volet des renforcements */
    public AnchorTabPanel(final ReinforcementPropertyPanel reinforcementPropertyPanel) {
        super(reinforcementPropertyPanel);
    }

    /**
     * The parent calls this while it is still being constructed, so it returns a constant rather
     * than anything held in a field of this class.
     */
    @Override
    protected Class<RealAnchor> getRealReinforcementClass() {
        return RealAnchor.class;
    }

    @Override
    protected ImportWorker<ConcreteAnchor> getImportWorker() {
        // Imported rows become RealAnchor objects named by the next generated anchor name, and
        // each addition or deletion is wrapped in its own undoable edit. The two length workers
        // cast to RealAnchor, which relies on rows being built by the supplier above.
        return new ReinforcementImportWorker<>(ConcreteAnchor.class, () -> new RealAnchor(AnchorUtils.generateNextAnchorName()),
                ConcreteAnchorAdditionEdit::new, ConcreteAnchorDeletionEdit::new, REINFORCEMENT_NAME_FIELD_WORKER,
                REINFORCEMENT_X_FIELD_WORKER, REINFORCEMENT_Y_FIELD_WORKER, REINFORCEMENT_HORIZONTAL_SPACING_FIELD_WORKER,
                REINFORCEMENT_ANGLE_FIELD_WORKER, REINFORCEMENT_SPREAD_BASE_WIDTH_FIELD_WORKER,
                REINFORCEMENT_SPREAD_ANGLE_FIELD_WORKER, REINFORCEMENT_TR_FIELD_WORKER,
                PointImportWorker.lengthWorker("longueur_non_scellee_tirant", (anchor, length) -> ((RealAnchor) anchor).setUngroutedLength(length)),
                PointImportWorker.lengthWorker("longueur_scellee_tirant", (anchor, length) -> ((RealAnchor) anchor).setGroutedLength(length)));
    }



    @Override
    protected Class<? extends Tool<? super RealAnchor>> getReinforcementModificationToolClass(final ConcreteAnchor reinforcement) {
        // The same modification tool is returned for every anchor; the argument is not used.
        return AnchorModificationTool.class;
    }

    @Override
    protected ReinforcementFieldPanel<ConcreteAnchor> createFields(final ConcreteAnchor reinforcement, final boolean projectReinforcement,
            final Color color) {
        // The anonymous subclass only changes the word naming the reinforcement, the lower-cased
        // anchor label.
        final DefaultReinforcementFieldPanel<ConcreteAnchor> fieldPanel = new DefaultReinforcementFieldPanel<ConcreteAnchor>(reinforcement,
                projectReinforcement, color) {
            private static final long serialVersionUID = 1L;

            @Override
            protected String getReinforcementString() {
                return Resource.getLabel("tirant").toLowerCase();
            }
        };
        // The parent asks for empty panels with a null reinforcement, and instanceof is false on
        // null, so empty panels and anchors that are not RealAnchor keep only the default fields.
        if (reinforcement instanceof RealAnchor) {
            final RealAnchor real = (RealAnchor) reinforcement;
            fieldPanel.addDoubleField("longueur_non_scellee_tirant", real, RealAnchor::getUngroutedLength, RealAnchor::setUngroutedLength, PropertyPanel.METER_FORMATTER);
            fieldPanel.addDoubleField("longueur_scellee_tirant", real, RealAnchor::getGroutedLength, RealAnchor::setGroutedLength, PropertyPanel.METER_FORMATTER);
            fieldPanel.addDoubleField("resistance_maximale_tirant", real, RealAnchor::getTr, RealAnchor::setTr, GUIFactory.DECIMAL_FORMATTER_00);
            fieldPanel.addDoubleField("rqs_tirant2", real, RealAnchor::getRqs, RealAnchor::setRqs, GUIFactory.DECIMAL_FORMATTER_00);
            // The combo box offers every AnchorCalculationRule and reads and writes the rule
            // through the anchor's getter and setter.
            fieldPanel.addComboBox("regle_calcul_tirant", AnchorCalculationRule.values(), real::getCalculationRule, real::setCalculationRule);
        }
        return fieldPanel;
    }

    @Override
    protected Sequence<ConcreteAnchor> getConcreteReinforcementsFromProject() {
        return ReinforcementPropertyPanel.getProjectReinforcements(ConcreteAnchor.class);
    }

    @Override
    protected Class<ConcreteAnchor> getConcreteReinforcementClass() {
        return ConcreteAnchor.class;
    }

    @Override
    protected int getCompiledReinforcementCountFromProject() {
        // Counts only the compiled reinforcements that are SingleAnchor instances, then narrows
        // the long count to an int.
        return (int) ProjectUtils.getProject().getCompiledReinforcements().stream().filter(SingleAnchor.class::isInstance).count();
    }



    @Override
    protected boolean projectReinforcementAlreadyExisted(final String name) {
        return AnchorUtils.anchorAlreadyExists(name);
    }


    @Override
    protected RealAnchor getNewReinforcementInstance(final String name) {
        return new RealAnchor(name);
    }

    @Override
    protected ReinforcementFamily<?, ?> getNewReinforcementFamilyInstance(final String name) {
        final AnchorFamily family = new AnchorFamily();
        // The family names its members from a schema made of the given name, a space and %n; for
        // example, the name "Row" gives the schema "Row %n".
        family.getNameOperator().setSchema(name + " %n");
        return family;
    }




    @Override
    protected RealAnchor cloneReinforcement(final RealAnchor reinforcement, final Project project, final boolean keepLinks) {
        // Cloning is left to the anchor, which receives the target project and the keepLinks flag.
        return reinforcement.cloneAnchor(project, keepLinks);
    }

    @Override
    protected String[] createReinforcementLabels() {
        // Label keys for a new anchor, an anchor and an anchor family, in that order.
        return ReinforcementPropertyPanel.getReinforcementLabels("nouveau_tirant", "tirant", "famille_tirants");
    }

    @Override
    protected void update() {
        // Refreshing the tab is left to the shared static routine of the reinforcement panel.
        ReinforcementPropertyPanel.updateTab(this);
    }
}
