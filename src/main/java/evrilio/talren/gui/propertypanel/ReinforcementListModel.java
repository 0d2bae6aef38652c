package evrilio.talren.gui.propertypanel;

import javax.swing.AbstractListModel;

import evrilio.talren.business.ConcreteReinforcement;
import evrilio.talren.business.ProjectUtils;

/**
 * Liste d'un onglet des renforcements : les renforcements du type de l'onglet dans le projet courant, dans leur ordre
 * du projet, ou ceux de la base de données, selon l'état de l'onglet. La liste est lue à chaque accès.
 *
 * @param <CR> type des renforcements de l'onglet
 */
public class ReinforcementListModel<CR extends ConcreteReinforcement> extends AbstractListModel<CR> {

    private static final long serialVersionUID = 1L;

    private final ReinforcementTabPanel<CR, ?> reinforcementTabPanel;
    private final Class<CR> reinforcementClass;

    /**
     * @param reinforcementTabPanel onglet
     * @param reinforcementClass type des renforcements de l'onglet
     */
    public ReinforcementListModel(final ReinforcementTabPanel<CR, ?> reinforcementTabPanel, final Class<CR> reinforcementClass) {
        this.reinforcementTabPanel = reinforcementTabPanel;
        this.reinforcementClass = reinforcementClass;
    }

    /** Prévient la liste que les renforcements ont pu changer. */
    public void update() {
        // The size is never cached, so listeners are told that the whole range may have changed,
        // whatever the count.
        fireContentsChanged(this, 0, Integer.MAX_VALUE);
    }

    private boolean showsProject() {
        // Any state except the database one, null included, shows the project list.
        return reinforcementTabPanel.getCurrentState() != ReinforcementPropertyPanelState.REINFORCEMENT_DATABASE_SELECTED;
    }

    @Override
    public int getSize() {
        // The count is recomputed on every call and follows the project's current contents.
        return showsProject() ? (int) ProjectUtils.getProject().getReinforcements().stream().filter(reinforcementClass::isInstance).count()
                : reinforcementTabPanel.getReinforcementsFromDatabase().length;
    }

    @Override
    public CR getElementAt(final int index) {
        // Each call streams the project list from the start, so access is linear in the index. In
        // project mode an index past the end gives null. In database mode it throws.
        return showsProject() ? ProjectUtils.getProject().getReinforcements().stream().filter(reinforcementClass::isInstance)
                .map(reinforcementClass::cast).skip(index).findFirst().orElse(null)
                : reinforcementClass.cast(reinforcementTabPanel.getReinforcementsFromDatabase()[index]);
    }
}
