package evrilio.talren.gui.propertypanel;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTabbedPane;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.ConcreteReinforcement;
import evrilio.talren.business.ProjectUtils;

/**
 * Volet des renforcements du projet : un onglet par type (clous, tirants, bandes, butons), chacun avec la liste des
 * renforcements du projet et de la base de données et les champs du renforcement choisi.
 */
public class ReinforcementPropertyPanel extends AbstractPropertyPanel {

    private static final long serialVersionUID = 1L;

    private final JTabbedPane tabbedPane = new GUIFactory.PJTabbedPane();

    /** Constructeur. */
    public ReinforcementPropertyPanel() {
        // The tab order is the order of the types on screen. Every tab added here must be a
        // ReinforcementTabPanel, because update() casts each one.
        tabbedPane.addTab(Resource.getLabel("clou"), new NailTabPanel(this));
        tabbedPane.addTab(Resource.getLabel("tirant"), new AnchorTabPanel(this));
        tabbedPane.addTab(Resource.getLabel("bande"), new StripTabPanel(this));
        tabbedPane.addTab(Resource.getLabel("buton"), new StrutTabPanel(this));
        tabbedPane.addChangeListener(new TabbedPaneChangeListener(this));
        setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY),
                Resource.getLabel("propriete_renforcements")));
        add(tabbedPane);
    }

    /** @return les onglets des types de renforcement */
    public JTabbedPane getTabbedPane() {
        return tabbedPane;
    }

    @Override
    public void update() {
        for (int i = 0; i < tabbedPane.getTabCount(); i++) {
            ((ReinforcementTabPanel<?, ?>) tabbedPane.getComponentAt(i)).update();
        }
    }

    @Override
    public boolean isCorrect() {
        // The panel is valid only while it still belongs to the current project. The test compares
        // references, so a reloaded project makes it stale.
        return project == ProjectUtils.getProject();
    }

    @Override
    public boolean shouldChangePropertyPanel(final PropertyPanel currentPropertyPanel) {
        // The panel is replaced when the shown panel is of another kind or belongs to another
        // project.
        return !(currentPropertyPanel instanceof ReinforcementPropertyPanel) || !currentPropertyPanel.isCorrect();
    }

    /**
     * @param <C> type des renforcements
     * @param reinforcementClass type des renforcements
     * @return les renforcements du type dans le projet courant, dans leur ordre
     */
    static <C> Sequence<C> getProjectReinforcements(final Class<C> reinforcementClass) {
        // This is a snapshot: later changes to the project do not show up in the returned
        // sequence.
        return new SmartList<>(ProjectUtils.getProject().getReinforcements().stream().filter(reinforcementClass::isInstance)
                .map(reinforcementClass::cast).toList());
    }

    /**
     * Donne les libellés d'un onglet (voir {@link ReinforcementTabPanel#createReinforcementLabels()}).
     *
     * @param newNameKey clé du nom d'un renforcement neuf (%n : numéro)
     * @param realKey clé du nom du type
     * @param familyKey clé du nom des familles du type
     * @return les clés des libellés
     */
    static String[] getReinforcementLabels(final String newNameKey, final String realKey, final String familyKey) {
        // Entries are read by position, so their order matters. Index 8 is the project count label
        // used by updateTab. newNameKey sits at 14, realKey at 17 and familyKey at 18. Null
        // entries keep the positions of labels this tab has none of.
        return new String[] {null, "renforcement_ajouter_tip", null, "renforcement_supprimer_tip", null,
                "renforcement_importer_projet_tip", null, "renforcement_exporter_base_tip", "renforcements_projet",
                "renforcements_projet_tip", "renforcements_base", "renforcements_base_tip", null,
                "renforcement_supprimer_base_tip", newNameKey, "renforcement_dupliquer_tip",
                "renforcements_supprimer_tous_tip", realKey, familyKey, "renforcements_importer_tip",
                "importer_diagramme_depuis_presse_papiers", "importer_diagramme_depuis_txt", "renforcements_liste_tip"};
    }

    /**
     * Met un onglet à jour : le nombre des renforcements du projet, sa liste, qui garde son choix, et les champs montrés.
     *
     * @param <CR> type des renforcements de l'onglet
     * @param tab onglet
     */
    static <CR extends ConcreteReinforcement> void updateTab(final ReinforcementTabPanel<CR, ?> tab) {
        ((ReinforcementListModel<?>) tab.getReinforcementList().getModel()).update();
        // The list model was refreshed just above, so the sizes read below reflect the current
        // project.
        final int count = tab.getConcreteReinforcementsFromProject().size();
        final int compiledCount = tab.getCompiledReinforcementCountFromProject();
        // The HTML lets &rArr; render as an arrow. Three reinforcements compiling to five give "
        // (3 ⇒ 5)". Equal counts give " (3)". With none, only the label is shown.
        final String countText = "<html>" + Resource.getLabel(tab.getLabels()[8]) + (count > 0 ? count != compiledCount
                ? " (" + count + " &rArr; " + compiledCount + ")" : " (" + count + ")" : "") + "</html>";
        tab.getProjectReinforcementButton().setText(countText);
        tab.getProjectReinforcementLabel().setText(countText);
        // A deletion can leave the selected index past the new end. The selection is then cleared
        // instead of pointing at nothing.
        if (tab.getReinforcementList().getSelectedIndex() >= tab.getReinforcementList().getModel().getSize()) {
            tab.getReinforcementList().clearSelection();
        }
        if (tab.getCurrentState() == ReinforcementPropertyPanelState.REINFORCEMENT_PROJECT_SELECTED) {
            // le renforcement choisi a pu être remplacé au même rang (conversion en famille, annulation) sans que le
            // choix de la liste change : on montre ses champs
            tab.configureLayoutForProjectReinforcement(tab.getReinforcementList().getSelectedValue());
        }
        // Only the visible field card is refreshed; hidden cards are left as they are.
        for (final Component card : tab.getReinforcementFieldPanelCardLayout().getComponents()) {
            if (card.isVisible() && card instanceof ReinforcementFieldPanel) {
                ((ReinforcementFieldPanel<?>) card).update();
            }
        }
        // The list's size may have changed, so the scroll pane must lay it out again.
        tab.getReinforcementListScrollPane().revalidate();
        tab.repaint();
    }
}
