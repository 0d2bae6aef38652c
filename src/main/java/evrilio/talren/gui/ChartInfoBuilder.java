package evrilio.talren.gui;

/**
 * Construit les réglages {@link ChartInfo} d'un graphique de courbes ; par défaut le graphique occupe tout le
 * panneau et aucun point n'est marqué.
 */
public class ChartInfoBuilder {

    private ChartInfo.ChartLayout chartLayout = ChartInfo.ChartLayout.CHART;
    /**
     * The default selector marks no point, so the curves are drawn as plain lines.
     */
    private CurvePanel.PointSelector pointSelector = (curve, index) -> false;

    /**
     * Private: instances come only from builder().
     */
    private ChartInfoBuilder() {
    }

    /** @return un constructeur aux réglages par défaut */
    public static ChartInfoBuilder builder() {
        return new ChartInfoBuilder();
    }

    /**
     * @param chartLayout la mise en page
     * @return ce constructeur
     */
    public ChartInfoBuilder setChartLayout(ChartInfo.ChartLayout chartLayout) {
        this.chartLayout = chartLayout;
        return this;
    }

    /**
     * @param pointSelector choisit les points marqués
     * @return ce constructeur
     */
    public ChartInfoBuilder setPointSelector(CurvePanel.PointSelector pointSelector) {
        this.pointSelector = pointSelector;
        return this;
    }

    /** @return les réglages */
    public ChartInfo build() {
        // Each call yields a new ChartInfo holding the current settings, so one builder can
        // produce several.
        return new ChartInfo(chartLayout, pointSelector);
    }
}
