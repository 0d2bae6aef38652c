package evrilio.talren.gui.propertypanel;

import java.lang.reflect.Array;

import evrilio.talren.business.ConcreteReinforcement;
import evrilio.talren.business.RealReinforcement;

/**
 * Onglet de renforcements dont la base de données est celle de l'utilisateur ({@link ReinforcementDatabase}) : la part
 * commune aux onglets des clous, tirants, bandes et butons.
 *
 * @param <CR> type des renforcements du projet
 * @param <RR> type des renforcements réels, ceux de la base
 */
abstract class DatabaseReinforcementTabPanel<CR extends ConcreteReinforcement, RR extends RealReinforcement> extends ReinforcementTabPanel<CR, RR> {

    private static final long serialVersionUID = 1L;

    /** @param reinforcementPropertyPanel volet des renforcements */
    DatabaseReinforcementTabPanel(final ReinforcementPropertyPanel reinforcementPropertyPanel) {
        super(reinforcementPropertyPanel);
    }

    /** @return le type des renforcements réels de l'onglet (appelé dès la construction de l'onglet parent) */
    protected abstract Class<RR> getRealReinforcementClass();

    /** @return la base, vue pour le type de l'onglet */
    private ReinforcementDatabase<RR> database() {
        // No field holds the database. Each call builds a view from getRealReinforcementClass(),
        // which the parent constructor may already call.
        return new ReinforcementDatabase<>(getRealReinforcementClass());
    }

    @Override
    protected ReinforcementFieldPanel<CR> createEmptyProjectReinforcementFieldPanel() {
        // A null reinforcement gives the empty panel, so createFields must accept null.
        return createFields(null, true, REINFORCEMENT_PROJECT_COLOR);
    }

    @Override
    protected ReinforcementFieldPanel<CR> createEmptyDatabaseReinforcementFieldPanel() {
        return createFields(null, false, REINFORCEMENT_DATABASE_COLOR);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected RR[] getReinforcementsFromDatabase() {
        // Array.newInstance creates an array of the real runtime class, so the cast to RR[] holds.
        return database().getReinforcements().toArray((RR[]) Array.newInstance(getRealReinforcementClass(), 0));
    }

    @Override
    protected boolean databaseReinforcementAlreadyExisted(final String name) {
        // Names are compared exactly, so the check is case-sensitive.
        return database().getReinforcements().stream().anyMatch(reinforcement -> reinforcement.getName().equals(name));
    }

    @Override
    protected int getDatabaseReinforcementCount() {
        return database().getReinforcements().size();
    }

    @Override
    protected void removeDatabaseReinforcement(final int index) {
        // The index is looked up in one view and the removal is done through another. It must be
        // below getDatabaseReinforcementCount().
        database().remove(database().getReinforcements().get(index));
    }

    @Override
    protected void removeDatabaseReinforcement(final RR reinforcement) {
        database().remove(reinforcement);
    }

    @Override
    protected void addDatabaseReinforcement(final RR reinforcement) {
        database().add(reinforcement);
    }
}
