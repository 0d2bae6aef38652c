package evrilio.talren.gui;

/**
 * Réglages d'un graphique de courbes affiché par un {@link CurvePanel} : sa mise en page et les points de ses
 * courbes qui sont marqués. Se construit par {@link ChartInfoBuilder}.
 * <p>
 * Patron : objet valeur.
 */
public class ChartInfo {

    /** Mise en page du graphique. */
    public enum ChartLayout {
        /** Graphique occupant tout le panneau. */
        CHART,
        /** Graphique laissant une marge au-dessus de la plus grande valeur. */
        CHART_WITH_TOP_MARGIN
    }

    /**
     * Both settings are fixed at construction, so a ChartInfo never changes after it is built.
     */
    private final ChartLayout chartLayout;
    private final CurvePanel.PointSelector pointSelector;

    /**
     * @param chartLayout la mise en page
     * @param pointSelector choisit les points marqués
     */
    ChartInfo(ChartLayout chartLayout, CurvePanel.PointSelector pointSelector) {
        // The constructor is package-private, so callers in other packages go through
        // ChartInfoBuilder, which supplies the defaults.
        this.chartLayout = chartLayout;
        this.pointSelector = pointSelector;
    }

    /** @return la mise en page */
    public ChartLayout getChartLayout() {
        return chartLayout;
    }

    /** @return le choix des points marqués */
    public CurvePanel.PointSelector getPointSelector() {
        return pointSelector;
    }
}
