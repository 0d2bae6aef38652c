package evrilio.talren.gui.graph;

/**
 * Position de la souris sur un graphique, dans le repère du graphique et en pixels.
 * <p>
 * Patron : objet valeur.
 */
public class MouseInfo {

    /**
     * All fields are final, so an instance never changes; chart coordinates and pixels are kept
     * together so callers do not have to convert back.
     */
    private final double x;
    private final double y;
    private final ChartInfo chartInfo;
    private final double mouseX;
    private final double mouseY;

    /**
     * @param x l'abscisse dans le repère du graphique
     * @param y l'ordonnée dans le repère du graphique
     * @param chartInfo les informations du graphique survolé
     * @param mouseX l'abscisse de la souris, en pixels
     * @param mouseY l'ordonnée de la souris, en pixels
     */
    public MouseInfo(double x, double y, ChartInfo chartInfo, double mouseX, double mouseY) {
        this.x = x;
        this.y = y;
        this.chartInfo = chartInfo;
        this.mouseX = mouseX;
        this.mouseY = mouseY;
    }

    /** @return l'abscisse dans le repère du graphique */
    public double getX() { return x; }

    /** @return l'ordonnée dans le repère du graphique */
    public double getY() { return y; }

    /** @return les informations du graphique survolé */
    public ChartInfo getChartInfo() { return chartInfo; }

    /** @return l'abscisse de la souris, en pixels */
    public double getMouseX() { return mouseX; }

    /** @return l'ordonnée de la souris, en pixels */
    public double getMouseY() { return mouseY; }
}
