package evrilio.talren.gui.propertypanel;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import evrilio.talren.business.ConcreteReinforcement;

/**
 * Rendu des renforcements d'une liste d'onglet : leur nom (suivi du nombre de membres pour une famille), sur la
 * couleur du projet ou de la base de données quand ils sont choisis.
 *
 * @param <CR> type des renforcements de l'onglet
 */
public class ReinforcementListRenderer<CR extends ConcreteReinforcement> implements ListCellRenderer<CR> {

    private final ListCellRenderer<? super CR> renderer;
    private final ReinforcementTabPanel<CR, ?> reinforcementTabPanel;

    /**
     * @param renderer rendu d'origine de la liste
     * @param reinforcementTabPanel onglet
     */
    public ReinforcementListRenderer(final ListCellRenderer<? super CR> renderer, final ReinforcementTabPanel<CR, ?> reinforcementTabPanel) {
        this.renderer = renderer;
        this.reinforcementTabPanel = reinforcementTabPanel;
    }

    @Override
    public Component getListCellRendererComponent(final JList<? extends CR> list, final CR reinforcement, final int index,
            final boolean isSelected, final boolean cellHasFocus) {
        // The original renderer runs first, so the look and focus handling stay its own. Only the
        // text is replaced by the name.
        final Component component = renderer.getListCellRendererComponent(list, reinforcement, index, isSelected, cellHasFocus);
        // A null cell keeps the text the original renderer gave it.
        if (component instanceof JLabel && reinforcement != null) {
            ((JLabel) component).setText(reinforcement.getName());
        }
        // Unselected cells keep the original background. Selected ones take the colour of the list
        // the tab shows.
        if (isSelected) {
            component.setBackground(reinforcementTabPanel.getCurrentState() == ReinforcementPropertyPanelState.REINFORCEMENT_DATABASE_SELECTED
                    ? ReinforcementTabPanel.REINFORCEMENT_DATABASE_COLOR : ReinforcementTabPanel.REINFORCEMENT_PROJECT_COLOR);
        }
        return component;
    }
}
