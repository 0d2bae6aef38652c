package evrilio.talren.gui.propertypanel;

import java.util.function.Function;
import java.util.function.Supplier;

import evrilio.talren.business.ConcreteReinforcement;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.TalrenEdit;
import evrilio.talren.gui.wizard.FieldWorker;
import evrilio.talren.gui.wizard.ImportReport;
import evrilio.talren.gui.wizard.ImportWorker;

/**
 * Import de renforcements d'un type (presse-papiers ou fichier texte) : chaque ligne crée un renforcement neuf, que
 * ses champs remplissent, puis l'ajoute au projet par une édition annulable.
 *
 * @param <CR> type des renforcements
 */
class ReinforcementImportWorker<CR extends ConcreteReinforcement> implements ImportWorker<CR> {

    private final Class<CR> reinforcementClass;
    private final Supplier<CR> creator;
    private final Function<CR, TalrenEdit> additionEdit;
    private final Function<CR, TalrenEdit> deletionEdit;
    private final FieldWorker<CR>[] fieldWorkers;

    /**
     * @param reinforcementClass type des renforcements
     * @param creator crée un renforcement neuf, de nom libre
     * @param additionEdit édition d'ajout d'un renforcement
     * @param deletionEdit édition de suppression d'un renforcement
     * @param fieldWorkers champs importés
     */
    @SafeVarargs
    ReinforcementImportWorker(final Class<CR> reinforcementClass, final Supplier<CR> creator,
            final Function<CR, TalrenEdit> additionEdit, final Function<CR, TalrenEdit> deletionEdit,
            final FieldWorker<? super CR>... fieldWorkers) {
        this.reinforcementClass = reinforcementClass;
        this.creator = creator;
        this.additionEdit = additionEdit;
        this.deletionEdit = deletionEdit;
        // The varargs array is stored as given, without a copy. The cast changes only its declared
        // element type, so every worker is handed CR objects.
        @SuppressWarnings("unchecked")
        final FieldWorker<CR>[] workers = (FieldWorker<CR>[]) fieldWorkers;
        this.fieldWorkers = workers;
    }

    @Override
    public boolean objectsExist() {
        // isInstance also matches subclasses of the class, so reinforcements of a subtype count as
        // existing too.
        return ProjectUtils.getProject().getReinforcements().stream().anyMatch(reinforcementClass::isInstance);
    }

    @Override
    public void removeObjects(final ImportReport importReport) {
        // The matches are gathered into a list first, so each deletion edit runs only after the
        // stream over the project's reinforcements has ended.
        ProjectUtils.getProject().getReinforcements().stream().filter(reinforcementClass::isInstance)
                .map(reinforcementClass::cast).toList()
                .forEach(reinforcement -> MainFrame.getMainFrame().getUndoManager().addEdit(deletionEdit.apply(reinforcement).doo()));
    }

    @Override
    public CR createObject(final ImportReport importReport) {
        return creator.get();
    }

    @Override
    public void addObject(final CR object, final ImportReport importReport) {
        // The edit is applied when it is created, so the object is in the project as soon as its
        // row is added.
        MainFrame.getMainFrame().getUndoManager().addEdit(additionEdit.apply(object).doo());
    }

    @Override
    public void finalizeImport(final ImportReport importReport) {
        MainFrame.getMainFrame().updateAll();
    }

    @Override
    public FieldWorker<CR>[] getFieldWorkers() {
        // A copy is returned, so callers cannot replace the workers this importer holds.
        return fieldWorkers.clone();
    }
}
