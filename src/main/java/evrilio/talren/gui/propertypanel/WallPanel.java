package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.talren.business.Situation;

/**
 * Volet du mur d'une situation de calcul de mur, sous le panneau graphique : les diagrammes de poussée et de butée,
 * l'eau, les combinaisons et les résultats par combinaison.
 */
public class WallPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    private Situation situation;
    /**
     * Each sub-panel is given a getter instead of a situation, so it reads the situation current
     * at update time. At construction there is none.
     */
    private final ActiveAndPassiveEarthPressurePanel earthPressurePanel = new ActiveAndPassiveEarthPressurePanel(this::getSituation);
    private final UpstreamWaterPanel upstreamWaterPanel = new UpstreamWaterPanel(this::getSituation);
    private final DownstreamWaterPanel downstreamWaterPanel = new DownstreamWaterPanel(this::getSituation);
    private final WallBaseWaterPanel wallBaseWaterPanel = new WallBaseWaterPanel(this::getSituation);
    private final StandardCombinationPanel standardCombinationPanel = new StandardCombinationPanel(this::getSituation);
    private final UserCombinationPanel userCombinationPanel = new UserCombinationPanel(this::getSituation);
    private final WallResultPanel wallResultPanel = new WallResultPanel(this::getSituation);

    /** Constructeur : le volet ne montre aucune situation. */
    public WallPanel() {
        super(new BorderLayout());
        final GUIFactory.PJTabbedPane tabbedPane = new GUIFactory.PJTabbedPane();
        tabbedPane.addTab(Resource.getLabel("poussee") + " / " + Resource.getLabel("butee"), earthPressurePanel);
        // The three water panels share one tab, side by side.
        final JPanel waterPanel = new JPanel(new GridLayout(1, 3));
        waterPanel.add(upstreamWaterPanel);
        waterPanel.add(downstreamWaterPanel);
        waterPanel.add(wallBaseWaterPanel);
        tabbedPane.addTab(Resource.getLabel("sol_eau_mur"), waterPanel);
        final JPanel combinationPanel = new JPanel(new BorderLayout());
        // Only the standard combinations scroll, so the user combinations below them stay visible.
        combinationPanel.add(new JScrollPane(standardCombinationPanel), BorderLayout.CENTER);
        combinationPanel.add(userCombinationPanel, BorderLayout.SOUTH);
        tabbedPane.addTab(Resource.getLabel("combinaisons_issues_norme"), combinationPanel);
        tabbedPane.addTab(Resource.getLabel("resultats_par_combinaison"), wallResultPanel);
        add(tabbedPane, BorderLayout.CENTER);
    }

    /** @return la situation montrée, ou null */
    private Situation getSituation() {
        return situation;
    }

    /** @param situation situation montrée, ou null pour aucune */
    public void setSituation(final Situation situation) {
        this.situation = situation;
        // Setting the situation refreshes the panel at once.
        update();
    }

    /** Met le volet à jour depuis la situation. */
    public void update() {
        // With no situation the sub-panels are not updated and keep what they last showed.
        if (situation == null) {
            return;
        }
        earthPressurePanel.update();
        upstreamWaterPanel.update();
        downstreamWaterPanel.update();
        wallBaseWaterPanel.update();
        standardCombinationPanel.update();
        userCombinationPanel.update();
        wallResultPanel.update();
    }
}
