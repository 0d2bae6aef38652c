package evrilio.talren.gui;

import java.awt.Color;
import java.awt.geom.Point2D;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Panneau qui trace des courbes {@link Curve} dans un graphique (abscisses et ordonnées nommées), selon les réglages
 * d'un {@link ChartInfo} : marge au-dessus des courbes, points marqués.
 */
public class CurvePanel extends ChartPanel {

    private static final long serialVersionUID = 1L;

    /** Choisit les points d'une courbe qui sont marqués d'un symbole. */
    @FunctionalInterface
    public interface PointSelector {
        /**
         * @param curve la courbe
         * @param index le rang du point dans la courbe
         * @return vrai si le point est marqué
         */
        boolean isPointSelected(Curve curve, int index);
    }

    /** Marque tous les points. */
    public static final PointSelector ALL_POINTS_SELECTOR = (curve, index) -> true;

    /** Part de l'étendue des ordonnées laissée au-dessus des courbes par {@link ChartInfo.ChartLayout#CHART_WITH_TOP_MARGIN}. */
    private static final double TOP_MARGIN = 0.15;

    private final String xAxisName;
    private final String yAxisName;

    /**
     * @param title le titre du graphique
     * @param xAxisName le nom des abscisses
     * @param yAxisName le nom des ordonnées
     * @param curve la courbe tracée
     * @param chartInfo les réglages du graphique
     */
    public CurvePanel(String title, String xAxisName, String yAxisName, Curve curve, ChartInfo chartInfo) {
        // Starts with no chart; setChart installs the first one straight away.
        super(null);
        this.xAxisName = xAxisName;
        this.yAxisName = yAxisName;
        setChart(title, new Curve[] { curve }, chartInfo);
    }

    /**
     * Remplace le graphique par un graphique des courbes données.
     * @param title le titre du graphique
     * @param curves les courbes tracées
     * @param chartInfo les réglages du graphique
     */
    public void setChart(String title, Curve[] curves, ChartInfo chartInfo) {
        XYSeriesCollection dataset = new XYSeriesCollection();
        for (Curve curve : curves) {
            // With auto-sort off and duplicate abscissas allowed, the points keep their curve
            // order. An item index therefore equals the point's rank in getPoints(), which is what
            // PointSelector receives.
            XYSeries series = new XYSeries(curve.getTitle(), false, true);
            for (Point2D point : curve.getPoints()) {
                series.add(point.getX(), point.getY());
            }
            // Series are added in array order, so series n in the renderer maps back to curves[n].
            dataset.addSeries(series);
        }
        JFreeChart chart = ChartFactory.createXYLineChart(title, xAxisName, yAxisName, dataset, PlotOrientation.VERTICAL,
                true, true, false);
        XYPlot plot = chart.getXYPlot();
        plot.setBackgroundPaint(Color.WHITE);
        plot.setDomainGridlinePaint(Color.LIGHT_GRAY);
        plot.setRangeGridlinePaint(Color.LIGHT_GRAY);
        if (chartInfo.getChartLayout() == ChartInfo.ChartLayout.CHART_WITH_TOP_MARGIN) {
            // The margin is a fraction of the value range: data from 0 to 100 gets an axis top
            // near 115.
            plot.getRangeAxis().setUpperMargin(TOP_MARGIN);
        }
        // Lines and shapes are both enabled, but a shape then shows only where the selector says
        // so.
        XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(true, true) {
            private static final long serialVersionUID = 1L;

            @Override
            public boolean getItemShapeVisible(int series, int item) {
                return chartInfo.getPointSelector().isPointSelected(curves[series], item);
            }
        };
        plot.setRenderer(renderer);
        setChart(chart);
    }

    /**
     * @param title le titre du graphique, ou null pour aucun
     */
    public void setChartTitle(String title) {
        getChart().setTitle(title);
    }
}
