/*
 * Renders one chart as a Swing component by wrapping the AWT Graphics2D in a GraphicalDelegate and
 * drawing a title, a legend row, axis names, tick grids, shaded areas, curve lines, point markers
 * and extra horizontal lines, then a hover tooltip on top. Painting first measures text to lay out
 * margins, computes the data range of all curves, trims it with the chart's axis rules and widens
 * it to whole ticks. It then publishes the resulting plot rectangle and ranges as a ChartInfo
 * before drawing the data. Mouse handlers use that last published ChartInfo to turn the pointer
 * position into chart values, stored as a MouseInfo that drawTooltip reads on the next paint. Both
 * shared fields are read and replaced under lockObject, and the stopped flag is polled during
 * drawing so a paint can end early without publishing a new ChartInfo. Static helpers map values
 * to pixels and back on linear or base-10 logarithmic axes.
 */
package evrilio.talren.gui.graph;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.geometry.BoundingBox;
import javafx.geometry.Dimension2D;
import javafx.scene.paint.Color;
import javafx.scene.shape.StrokeLineCap;
import javafx.scene.text.Font;
import javafx.scene.transform.Affine;
import javafx.scene.transform.Transform;

import javax.swing.JComponent;

import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;

/** A component able to draw a Chart. */
public class ChartComponent extends JComponent {

    /**
     * Chart being drawn; when null, drawCharts returns at once and no background, data or extra
     * drawings are painted.
     */
    private Chart chart;
    /**
     * Polled between fragments, zones, texts and curves during drawing; whenever it reads true,
     * drawing returns immediately, leaving a partial picture and, if the chart-building step was
     * not reached yet, the previous ChartInfo in place.
     */
    private final AtomicBoolean stopped;
    /**
     * Monitor guarding chartInfo and mouseInfo: the mouse handlers, the ChartInfo publication in
     * drawCharts and the whole of drawTooltip synchronize on it, so a tooltip is never drawn from
     * a MouseInfo whose fields are half-updated.
     */
    private final Object lockObject;
    /**
     * Plot rectangle and value ranges from the most recent paint that reached the chart-building
     * step; null before that. The mouse handler maps pixels to values with it, and the additional
     * drawings map their values to pixels with it.
     */
    private ChartInfo chartInfo;
    /**
     * Pointer position in both chart values and pixels, together with the ChartInfo it was
     * computed from; null whenever the pointer is outside the plot rectangle, has left the
     * component, or no ChartInfo existed yet, in which case no tooltip is drawn.
     */
    private MouseInfo mouseInfo;

    /**
     * Background fill of the tooltip box drawn by drawTooltip.
     */
    public static final Color TOOLTIP_COLOR = Color.rgb(80, 198, 242);
    /**
     * Stroke for the tick grid lines; the fill color below is used for the tick labels.
     */
    private static final Color AXIS_VALUE_STROKE_COLOR = Color.gray(0.95);
    private static final Color AXIS_VALUE_FILL_COLOR = Color.gray(0.3);
    /**
     * Candidate tick spacings in a 1, 2, 5 sequence per decade from 1e-10 to 5e10. They must stay
     * in ascending order, because generateTicks takes the first entry that leaves enough pixels
     * between ticks, so a smaller spacing placed later would never be chosen.
     */
    private static final double[] TICK_OFFSETS = new double[] {
            1.0E-10, 2.0E-10, 5.0E-10, 1.0E-9, 2.0E-9, 5.0E-9, 1.0E-8, 2.0E-8,
            5.0E-8, 1.0E-7, 2.0E-7, 5.0E-7, 1.0E-6, 2.0E-6, 5.0E-6, 1.0E-5,
            2.0E-5, 5.0E-5, 1.0E-4, 2.0E-4, 5.0E-4, 1.0E-3, 2.0E-3, 5.0E-3, 1.0E-2,
            2.0E-2, 5.0E-2, 1.0E-1, 2.0E-1, 5.0E-1, 1.0, 2.0, 5.0, 1.0E1, 2.0E1,
            5.0E1, 1.0E2, 2.0E2, 5.0E2, 1.0E3, 2.0E3, 5.0E3, 1.0E4, 2.0E4, 5.0E4,
            1.0E5, 2.0E5, 5.0E5, 1.0E6, 2.0E6, 5.0E6, 1.0E7, 2.0E7, 5.0E7, 1.0E8,
            2.0E8, 5.0E8, 1.0E9, 2.0E9, 5.0E9, 1.0E10, 2.0E10, 5.0E10,
    };

    /**
     * Builds a new chart component.
     *
     * @param chart the chart to display
     */
    public ChartComponent(Chart chart) {
        this.chart = chart;
        this.stopped = new AtomicBoolean();
        this.lockObject = new Object();
        // Stays null until the first paint publishes one, so mouse moves before that only clear
        // mouseInfo.
        this.chartInfo = null;

        // A single adapter instance handles moves, drags and exits; it is registered as both a
        // mouse listener and a motion listener below.
        MouseAdapter mouseAdapter = new MouseAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                // Holding the lock keeps chartInfo from being replaced by a paint in the middle of
                // this computation and keeps drawTooltip from seeing a stale mouseInfo.
                synchronized (ChartComponent.this.lockObject) {

                    boolean updated = false;

                    if (ChartComponent.this.chartInfo != null) {
                        // Only positions inside the plot rectangle produce values; the margins
                        // holding titles, labels and legend clear the tooltip instead.
                        if (ChartComponent.this.chartInfo.getCurveBounds().contains(e.getX(), e.getY())) {
                            // If the mouse is in the chart

                            double x, y;

                            // Calculation of the x in the graph's referential
                            if (ChartComponent.this.chartInfo.getChart().isHorizontalAxisLogarithmic()) {
                                // Horizontal value is computed from the offset to the plot's left
                                // edge. Example: plot left edge 100, width 400, range 0 to 10,
                                // pointer x 300 gives offset 200 and value 200 * 10 / 400 + 0 = 5.
                                // The horizontal axis is treated as never reversed, matching how
                                // curves are drawn.
                                x = convertLogarithmicPixelsToValue(e.getX() - ChartComponent.this.chartInfo.getCurveBounds().getMinX(),
                                        ChartComponent.this.chartInfo.getMinX(), ChartComponent.this.chartInfo.getMaxX(),
                                        ChartComponent.this.chartInfo.getCurveBounds().getWidth());
                            } else {
                                x = convertPixelsToValue(e.getX() - ChartComponent.this.chartInfo.getCurveBounds().getMinX(),
                                        ChartComponent.this.chartInfo.getMinX(), ChartComponent.this.chartInfo.getMaxX(),
                                        ChartComponent.this.chartInfo.getCurveBounds().getWidth(),
                                        false);
                            }

                            // Calculation of the y in the graph's refenentials
                            if (ChartComponent.this.chartInfo.getChart().isVerticalAxisLogarithmic()) {
                                // Screen y grows downward, so the offset from the top is
                                // subtracted from the height to get the distance from the bottom.
                                // Example: plot top 50, height 200, range 0 to 20, pointer y 100
                                // gives offset 50, distance 150 and value 150 * 20 / 200 = 15;
                                // with a reversed axis it would be 20 - 15 = 5.
                                y = convertLogarithmicPixelsToValue(ChartComponent.this.chartInfo.getCurveBounds().getHeight() -
                                        (e.getY() - ChartComponent.this.chartInfo.getCurveBounds().getMinY()),
                                        ChartComponent.this.chartInfo.getMinY(), ChartComponent.this.chartInfo.getMaxY(),
                                        ChartComponent.this.chartInfo.getCurveBounds().getHeight());
                            } else {
                                y = convertPixelsToValue(ChartComponent.this.chartInfo.getCurveBounds().getHeight() -
                                        (e.getY() - ChartComponent.this.chartInfo.getCurveBounds().getMinY()),
                                        ChartComponent.this.chartInfo.getMinY(), ChartComponent.this.chartInfo.getMaxY(),
                                        ChartComponent.this.chartInfo.getCurveBounds().getHeight(),
                                        ChartComponent.this.chartInfo.getChart().isVerticalAxisReversed());
                            }

                            // Keeps the raw pixel position too, since the tooltip compares screen
                            // distances and avoids covering the pointer.
                            ChartComponent.this.mouseInfo = new MouseInfo(x, y, ChartComponent.this.chartInfo, e.getX(),
                                    e.getY());
                            updated = true;
                        }
                    }

                    // Any case that did not produce values (no ChartInfo yet, or pointer outside
                    // the plot) removes the tooltip.
                    if (!updated) {
                        ChartComponent.this.mouseInfo = null;
                    }
                }
                // Repaint is requested after leaving the synchronized block, so the tooltip
                // follows the pointer or disappears on every move.
                ChartComponent.this.repaint();
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                // A drag is handled exactly like a move so the tooltip keeps tracking while a
                // button is held.
                this.mouseMoved(e);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                // Leaving the component clears the tooltip under the same lock as the move
                // handler.
                synchronized (ChartComponent.this.lockObject) {
                    ChartComponent.this.mouseInfo = null;
                }
                ChartComponent.this.repaint();
            }
        };
        // Both registrations are needed: mouseExited arrives through the MouseListener, while
        // mouseMoved and mouseDragged arrive through the MouseMotionListener.
        this.addMouseListener(mouseAdapter);
        this.addMouseMotionListener(mouseAdapter);
    }

    /**
     * @return the displayed chart
     */
    public Chart getChart() {
        return this.chart;
    }

    /**
     * Sets the display chart.
     *
     * @param chart the chart to display
     */
    public void setChart(Chart chart) {
        // The ChartInfo from the previous chart stays in place until the repaint completes, so a
        // mouse move before that maps against the old layout.
        this.chart = chart;
        this.repaint();
    }

    /**
     * Gets the object to lock when threads deals with the component.
     *
     * @return the object to lock
     */
    public Object getLockObject() {
        // Code on other threads reading getChartInfo or getMouseInfo should synchronize on this
        // object, as the component does internally.
        return this.lockObject;
    }

    /**
     * @return the chartInfo
     */
    public ChartInfo getChartInfo() {
        // Null before the first completed layout; replaced on each paint that reaches the
        // chart-building step.
        return this.chartInfo;
    }

    /**
     * @return the mouseInfo
     */
    public MouseInfo getMouseInfo() {
        // Null while the pointer is outside the plot rectangle or after it left the component.
        return this.mouseInfo;
    }

    @Override
    protected void paintComponent(Graphics g) {
        // The superclass paints the opaque background if any; drawCharts then paints over the
        // whole area with white.
        super.paintComponent(g);

        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // Pure stroke control disables stroke normalization, so the fractional coordinates
        // produced by scaling with mainRatio are drawn where computed rather than snapped.
        g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);

        // The drawing code works against the GraphicalDelegate API (paths, fill and stroke colors,
        // dashes, transforms); this bridge forwards those calls onto the Swing graphics.
        GraphicalDelegate gd = new Graphics2DBridge(g2d);

        // Chart first, tooltip second, so the tooltip box and markers are painted on top of the
        // curves.
        this.drawCharts(gd);
        this.drawTooltip(gd);
    }

    /**
     * Lays out and draws every chart cell, then the additional drawings; returns early on a null
     * chart or when the stopped flag is seen.
     */
    private void drawCharts(GraphicalDelegate gd) {
        if (this.chart == null) {
            return;
        }

        // Butt caps make dashes exactly as long as their pattern entries and make zero-length
        // dashes draw nothing, which the INVISIBLE style relies on.
        gd.setLineCap(StrokeLineCap.BUTT);

        // sub-chart and area
        Sequence<Chart> charts = new SmartList<Chart>(1).add2(this.chart);
        // Charts and cells are parallel lists indexed together; here each holds one entry and the
        // single cell covers the whole component.
        Sequence<BoundingBox> cells = new SmartList<BoundingBox>(1).add2(new BoundingBox(0, 0, this.getWidth(), this.getHeight()));

        // Scale factor applied to every font size, margin, line width and dash length in the chart
        // layout; the same literal is repeated in the extra-drawing methods, so changing it here
        // alone leaves those lines at the old scale.
        double mainRatio = 1.4545;

        // Clears the full component to white before anything else, since every later step draws on
        // top.
        gd.setFill(Color.WHITE);
        gd.fillRect(0, 0, this.getWidth(), this.getHeight());

        for (int chartIndex = 0 ; chartIndex < charts.size() ; chartIndex++) {

            Chart aChart = charts.get(chartIndex);
            BoundingBox cellBounds = cells.get(chartIndex);

            // If the cell exists
            if (cellBounds != null) {

                Sequence<Curve> curves = aChart.getCurves();

                gd.setFill(Color.BLACK);

                // Drawing the title
                gd.setFont(new Font(11 * mainRatio));
                // Title is up to two lines; each line is centered horizontally in the cell with a
                // fixed shift of 10 pixels to the right.
                ScriptPair title = aChart.getTitle();
                double titleHeight;
                if (title != null) {
                    Dimension2D titleDimensions = title.getScript1().getDimensions(gd);
                    // Baseline of the first line sits one text height plus 1.5 * mainRatio below
                    // the cell top.
                    title.getScript1().paint(gd, cellBounds.getMinX() + cellBounds.getWidth() / 2 - titleDimensions.getWidth() / 2 + 10, cellBounds.getMinY() + titleDimensions.getHeight() + 1.5 * mainRatio);
                    if (title.getScript2() != null) {
                        titleDimensions = title.getScript2().getDimensions(gd);
                        // Second line is placed one more text height down.
                        title.getScript2().paint(gd, cellBounds.getMinX() + cellBounds.getWidth() / 2 - titleDimensions.getWidth() / 2 + 10, cellBounds.getMinY() + 2 * titleDimensions.getHeight() + 1.51 * mainRatio);
                    }
                    // Room for two lines is always reserved once a title exists, measured with the
                    // last line's dimensions. Example: text height 15 gives 2 * 15 + 10 * 1.4545,
                    // about 44.5 pixels above the plot.
                    titleHeight = titleDimensions.getHeight() * 2 + 10 * mainRatio;
                } else {
                    // Without a title only the 10 * mainRatio gap, about 14.5 pixels, is reserved
                    // at the top.
                    titleHeight = 10 * mainRatio;
                }

                // Is the graph mirrored ?
                boolean mirrored = curves.stream().filter(Curve::isMirrored).findAny().isPresent();

                // Drawing the name of each curve
                gd.setFont(new Font(9 * mainRatio));
                // First legend pass only measures: entries whose curve has no naming or an empty
                // name stay null and are skipped when drawing. The total width adds 25 * mainRatio
                // per entry and is used to center the row in the cell.
                Dimension2D[] curveNameDimensionsArray = new Dimension2D[curves.size()];
                double totalKeyLegendWidth = 0.0;
                double maxKeyLegendHeight = 0.0;
                for (int i = 0 ; i < curveNameDimensionsArray.length ; i++) {
                    Script curveName = null;
                    if (curves.get(i).getNaming() != null) {
                        curveName = curves.get(i).getNaming().getKeyLegendName(curves.get(i).getUnit());
                    }
                    if ((curveName != null) && !curveName.isEmpty()) {
                        curveNameDimensionsArray[i] = curveName.getDimensions(gd);
                        totalKeyLegendWidth += curveNameDimensionsArray[i].getWidth() + 25 * mainRatio;
                        if (curveNameDimensionsArray[i].getHeight() > maxKeyLegendHeight) {
                            maxKeyLegendHeight = curveNameDimensionsArray[i].getHeight();
                        }
                    }
                }
                // Padding added to the legend strip height; even with no legend entries about 8.7
                // pixels are reserved at the bottom.
                maxKeyLegendHeight += 6 * mainRatio;

                // Running horizontal offset inside the centered legend row.
                double currentPosition = 6 * mainRatio;
                gd.setLineWidth(1 * mainRatio);
                for (int i = 0 ; i < curveNameDimensionsArray.length ; i++) {
                    if (curveNameDimensionsArray[i] != null) {

                        // Each entry's line sample starts 15 * mainRatio past the running offset
                        // within a row centered on the cell.
                        double x = cellBounds.getMinX() + cellBounds.getWidth() / 2 - totalKeyLegendWidth / 2 + currentPosition + 15 * mainRatio;
                        // Legend baseline is 5 * mainRatio above the cell bottom.
                        double y = cellBounds.getMinY() + cellBounds.getHeight() - 5 * mainRatio;

                        Color curveColor = curves.get(i).getColor();
                        // Opacity is doubled and capped at 1 so faint curves still show a visible
                        // sample: 0.3 becomes 0.6 and 0.7 becomes 1.0.
                        curveColor = new Color(curveColor.getRed(), curveColor.getGreen(), curveColor.getBlue(), Math.min(1.0, curveColor.getOpacity() * 2.0));
                        CurveStyle curveStyle = curves.get(i).getStyle();
                        // Legend dash patterns are shorter than the ones used for the plotted
                        // lines so they fit in the small sample; any other style is drawn solid
                        // here.
                        if (curveStyle == CurveStyle.DOTTED) {
                            gd.setLineDashes(0.5 * mainRatio, 2 * mainRatio);
                        } else if (curveStyle == CurveStyle.DASHED) {
                            gd.setLineDashes(3 * mainRatio, 4 * mainRatio);
                        } else if (curveStyle == CurveStyle.DASHDOTDOTTED) {
                            gd.setLineDashes(2 * mainRatio, 3 * mainRatio, 10 * mainRatio, 3 * mainRatio, 2 * mainRatio, 3 * mainRatio);
                        } else {
                            gd.setLineDashes(null);
                        }

                        gd.setStroke(curveColor);

                        // Sample is a short Bezier stroke from the anchor to a point 7.5 *
                        // mainRatio right and 5 * mainRatio up.
                        gd.beginPath();
                        gd.moveTo(x, y);
                        gd.bezierCurveTo(x + 15 * mainRatio, y, x - 5 * mainRatio, y - 5 * mainRatio, x + 7.5 * mainRatio, y - 5 * mainRatio);
                        gd.stroke();
                        gd.setFill(Color.BLACK);
                        // getNaming is non-null here because a measured dimension exists only for
                        // curves whose naming produced a name; the label starts 10 * mainRatio
                        // right of the sample start.
                        curves.get(i).getNaming().getKeyLegendName(curves.get(i).getUnit()).paint(gd, x + 10 * mainRatio, y);
                        // Advances past this label plus a gap so the next entry follows on the
                        // same row.
                        currentPosition += curveNameDimensionsArray[i].getWidth() + 18 * mainRatio;
                    }
                }
                // Clears the legend dash pattern so the axis labels and grid drawn next are solid.
                gd.setLineDashes(null);

                // Calculation of minX and maxX
                double absoluteMinX = 1.0E+100;
                // Starts from sentinels of plus and minus 1e100 so the first point sets both
                // bounds; a chart with no points keeps them, which drawSoilLayerLine later checks
                // for.
                double absoluteMaxX = -1.0E+100;
                // Mirrored curves contribute their negated X, so the range also covers the
                // mirrored side; envelope charts take each point's min and max X instead of its
                // single X.
                for (Curve curve : curves) {
                    for (CurveFragment curveFragment : curve.getFragments()) {
                        // Returning here skips all drawing, including the additional drawings, and
                        // leaves chartInfo as it was.
                        if (this.stopped.get()) {
                            return;
                        }

                        if (!aChart.isEnvelope()) {
                            for (int i = 0 ; i < curveFragment.getPointCount() ; i++) {

                                double x = curveFragment.getX(i);
                                if (curve.isMirrored()) {
                                    x = -x;
                                }

                                if (x < absoluteMinX) {
                                    absoluteMinX = x;
                                }
                                if (x > absoluteMaxX) {
                                    absoluteMaxX = x;
                                }
                            }
                        } else {
                            for (int i = 0 ; i < curveFragment.getPointCount() ; i++) {
                                double x;

                                x = curveFragment.getMinX(i);
                                if (curve.isMirrored()) {
                                    x = -x;
                                }
                                if (x < absoluteMinX) {
                                    absoluteMinX = x;
                                }
                                if (x > absoluteMaxX) {
                                    absoluteMaxX = x;
                                }

                                x = curveFragment.getMaxX(i);
                                if (curve.isMirrored()) {
                                    x = -x;
                                }
                                if (x < absoluteMinX) {
                                    absoluteMinX = x;
                                }
                                if (x > absoluteMaxX) {
                                    absoluteMaxX = x;
                                }
                            }
                        }
                    }
                }

                // Calculation of minY and maxY
                double absoluteMinY = 1.0E+100;
                double absoluteMaxY = -1.0E+100;
                // Vertical range uses the raw Y of every point, never mirrored and never trimmed
                // by axis rules.
                for (Curve curve : aChart.getCurves()) {
                    for (CurveFragment curveFragment : curve.getFragments()) {
                        if (this.stopped.get()) {
                            return;
                        }

                        for (int i = 0 ; i < curveFragment.getPointCount() ; i++) {
                            double y = curveFragment.getY(i);
                            if (y < absoluteMinY) {
                                absoluteMinY = y;
                            }
                            if (y > absoluteMaxY) {
                                absoluteMaxY = y;
                            }
                        }
                    }
                }

                // Adaptation to axis rules
                // Adaptation to lower axis rule
                if (aChart.getAxisRules() != null) {
                    // Axis rules only trim the range inward: the minimum is raised when data falls
                    // below it, but a rule wider than the data does not extend the axis. Example:
                    // data from -3 and a minimum rule of 0 gives 0; data from 2 with the same rule
                    // keeps 2.
                    if (aChart.getAxisRules().isHorizontalAxisMinimumDefined()) {
                        if (absoluteMinX < aChart.getAxisRules().getHorizontalAxisMinimum()) {
                            absoluteMinX = aChart.getAxisRules().getHorizontalAxisMinimum();
                        }
                    }
                }

                // Adaptation to higher axis rule
                if (aChart.getAxisRules() != null) {
                    // Same inward-only trimming for the maximum: data up to 15 with a maximum rule
                    // of 10 gives 10, while data up to 8 keeps 8.
                    if (aChart.getAxisRules().isHorizontalAxisMaximumDefined()) {
                        if (absoluteMaxX > aChart.getAxisRules().getHorizontalAxisMaximum()) {
                            absoluteMaxX = aChart.getAxisRules().getHorizontalAxisMaximum();
                        }
                    }
                }

                // These working bounds are what ticks, the ChartInfo and all conversions use; the
                // horizontal ones may still be widened to the nearest outer tick below.
                double currentMinX = absoluteMinX;
                double currentMinY = absoluteMinY;
                double currentMaxX = absoluteMaxX;
                double currentMaxY = absoluteMaxY;

                // Drawing the values on the axis
                gd.setLineWidth(1 * mainRatio);
                gd.setStroke(AXIS_VALUE_STROKE_COLOR);
                gd.setFill(AXIS_VALUE_FILL_COLOR);
                gd.setFont(new Font(9 * mainRatio));
                // The height of the minimum value printed as text stands in for the height of a
                // tick label, reserving room for labels under the plot.
                Dimension2D abscissaDimensions = Metrics.getStringDimensions("" + currentMinX, gd.getFont());
                double abscissaHeight = abscissaDimensions.getHeight();

                Script abscissaName = aChart.getHorizontalAxisName();
                // When a horizontal axis name exists, its height is added to the reserved space
                // and it is drawn centered (shifted 15 * mainRatio right) just above the legend
                // strip.
                if ((abscissaName != null) && !abscissaName.isEmpty()) {
                    Dimension2D abscissaNameDimension = abscissaName.getDimensions(gd);
                    abscissaHeight += abscissaNameDimension.getHeight();
                    double x = cellBounds.getMinX() + cellBounds.getWidth() / 2 - abscissaNameDimension.getWidth() / 2 + 15 * mainRatio;
                    double y = cellBounds.getMaxY() - maxKeyLegendHeight;
                    abscissaName.paint(gd, x, y);
                }

                // Plot height is what remains of the cell after the title, legend and horizontal
                // labels. Example: cell 600, title 44.5, legend 21.7, labels 30 leaves about 503.8
                // pixels.
                double chartHeight = cellBounds.getHeight() - titleHeight - maxKeyLegendHeight - abscissaHeight;

                // Preparation of the ordinate values
                List2<PreparedTick> preparedOrdinateTicks = new SmartList<>();
                // Vertical ticks are chosen before the plot width is known; a logarithmic axis
                // uses the fixed list, a linear one asks for at least 10 + 5 * mainRatio, about
                // 17.3 pixels, between ticks.
                for (double tick : aChart.isVerticalAxisLogarithmic() ? generateLogarithmicTicks(currentMinY, currentMaxY) : generateTicks(currentMinY, currentMaxY, chartHeight, 10 + 5 * mainRatio)) {
                    preparedOrdinateTicks.add(new PreparedTick(tick, gd.getFont()));
                }
                // The widest vertical label decides the left margin so no label is clipped by the
                // plot.
                double maxOrdinateWidth = 0;
                for (PreparedTick preparedOrdinateTick : preparedOrdinateTicks) {
                    if (preparedOrdinateTick.getNameDimensions().getWidth() > maxOrdinateWidth) {
                        maxOrdinateWidth = preparedOrdinateTick.getNameDimensions().getWidth();
                    }
                }

                // Drawing the name of ordinate
                maxOrdinateWidth += 8 * mainRatio;
                // Left margin is the widest label plus 8 * mainRatio plus, when present, the
                // vertical axis name's height, because that name is drawn rotated and its height
                // becomes horizontal extent.
                Script ordinateName = aChart.getVerticalAxisName();
                if ((ordinateName != null) && !ordinateName.isEmpty()) {
                    Dimension2D ordinateNameDimension = ordinateName.getDimensions(gd);
                    maxOrdinateWidth += ordinateNameDimension.getHeight();
                    // Anchor sits one name height from the cell's left edge and half the name
                    // width below the plot's vertical center, so the rotated text is centered
                    // along the axis.
                    double x = cellBounds.getMinX() + ordinateNameDimension.getHeight();
                    double y = cellBounds.getMinY() + titleHeight + chartHeight / 2 + ordinateNameDimension.getWidth() / 2;
                    // Rotating by -90 degrees about the anchor makes the text read from bottom to
                    // top; the opposite rotation about the same point must follow the paint, or
                    // every later drawing in this paint would be rotated.
                    gd.transform(new Affine(Transform.rotate(-90, x, y)));
                    ordinateName.paint(gd, x, y);
                    gd.transform(new Affine(Transform.rotate(90, x, y)));
                }

                // Plot width is the cell width minus the left margin and a 10 * mainRatio right
                // margin.
                double chartWidth = cellBounds.getWidth() - maxOrdinateWidth - 10 * mainRatio;

                // Passed to curve texts, which derive their font size and horizontal stretch from
                // the cell and plot dimensions.
                ChartContext chartContext = new DefaultChartContext(cellBounds, chartWidth, chartHeight, mainRatio);

                List2<PreparedTick> preparedAbscissaTicks = new SmartList<>();

                // Abscissa ticks
                if (aChart.isHorizontalAxisLogarithmic()) {
                    // Logarithmic horizontal ticks come from the fixed list without any overlap
                    // check.
                    for (double tick : generateLogarithmicTicks(currentMinX, currentMaxX)) {
                        preparedAbscissaTicks.add(new PreparedTick(tick, gd.getFont()));
                    }
                } else {
                    // Starts with 20 pixels between ticks and widens by 10 each round until
                    // adjacent labels no longer overlap or the spacing reaches 1000. On mirrored
                    // charts each label shows the absolute value while its position uses the
                    // signed value, so the mirrored side reads as positive numbers.
                    double space = 20;
                    do {

                        // The list is rebuilt from scratch on each attempt so only the final
                        // spacing's ticks remain.
                        preparedAbscissaTicks.clear();
                        for (double tick : generateTicks(currentMinX, currentMaxX, chartWidth, space)) {
                            preparedAbscissaTicks.add(mirrored ? new PreparedTick(Math.abs(tick), tick, gd.getFont()) : new PreparedTick(tick, gd.getFont()));
                        }
                        space += 10;

                    } while ((space < 1000) && !areTicksCorrectlySpaced(preparedAbscissaTicks, currentMinX, currentMaxX, chartWidth, mainRatio, false));

                    // When the data minimum lies left of the first tick, one more tick is added a
                    // full step earlier and the axis starts there, so the left bound falls on a
                    // labelled tick. Example: ticks 0, 5, 10 and minimum -2 add a tick at -5 and
                    // make -5 the axis minimum. The right side is then handled the same way using
                    // the updated list.
                    try {
                        // If it is necessary to add first tick to visualize the left bound
                        if (currentMinX < preparedAbscissaTicks.getFirst().getRealValue()) {
                            PreparedTick firstTick = preparedAbscissaTicks.getFirst();
                            PreparedTick secondTick = preparedAbscissaTicks.get(1);
                            double newTick = 2.0 * firstTick.getRealValue() - secondTick.getRealValue();
                            preparedAbscissaTicks.add(0, mirrored ? new PreparedTick(Math.abs(newTick), newTick, gd.getFont()) : new PreparedTick(newTick, gd.getFont()));
                            currentMinX = newTick;
                        }

                        // If it is necessary to add last tick to visualize the right bound
                        if (currentMaxX > preparedAbscissaTicks.getLast().getRealValue()) {
                            PreparedTick lastTick = preparedAbscissaTicks.getLast();
                            PreparedTick previousTick = preparedAbscissaTicks.get(preparedAbscissaTicks.size() - 2);
                            double newTick = 2.0 * lastTick.getRealValue() - previousTick.getRealValue();
                            // The new last tick is one step past the previous last: ticks -5, 0,
                            // 5, 10 with maximum 12 add 15 and make it the axis maximum.
                            preparedAbscissaTicks.add(new PreparedTick(newTick, gd.getFont()));
                            currentMaxX = newTick;
                        }

                    } catch (Exception e) {
                        // If there is an exception, the position of ticks is directly
                        // given by the loop, not by the second one juste above.
                    }
                }

                // Plot rectangle in component pixels: right of the left margin, below the title,
                // with the width and height computed above.
                BoundingBox curveBounds = new BoundingBox(cellBounds.getMinX() + maxOrdinateWidth, cellBounds.getMinY() + titleHeight, chartWidth, chartHeight);

                // Draw ordinate ticks
                for (PreparedTick preparedOrdinateTick : preparedOrdinateTicks) {
                    // Converters measure from the bottom, so the distance is subtracted from the
                    // plot height to get an offset from the top. Each grid line starts 2 *
                    // mainRatio left of the axis and crosses the full plot width; the label is
                    // right-aligned 3 * mainRatio left of the axis and roughly centered on the
                    // line.
                    double pixels = chartHeight - (aChart.isVerticalAxisLogarithmic() ? convertLogarithmicValueToPixels(preparedOrdinateTick.getRealValue(), currentMinY, currentMaxY, chartHeight) : convertValueToPixels(preparedOrdinateTick.getRealValue(), currentMinY, currentMaxY, chartHeight, this.chart.isVerticalAxisReversed()));
                    gd.strokeLine(curveBounds.getMinX() - 2 * mainRatio, curveBounds.getMinY() + pixels, curveBounds.getMinX() + curveBounds.getWidth(), curveBounds.getMinY() + pixels);
                    gd.fillText(preparedOrdinateTick.getName(), curveBounds.getMinX() - 3 * mainRatio - preparedOrdinateTick.getNameDimensions().getWidth(), curveBounds.getMinY() + pixels + preparedOrdinateTick.getNameDimensions().getHeight() / 2 - 2 * mainRatio);
                }

                // Draw abscissa ticks
                for (PreparedTick preparedAbscissaTick : preparedAbscissaTicks) {
                    // Horizontal ticks use the widened bounds, so the first and last ticks land on
                    // the plot edges; each grid line runs 2 * mainRatio below the plot and its
                    // label is centered under it.
                    double pixels = aChart.isHorizontalAxisLogarithmic() ? convertLogarithmicValueToPixels(preparedAbscissaTick.getRealValue(), currentMinX, currentMaxX, chartWidth) : convertValueToPixels(preparedAbscissaTick.getRealValue(), currentMinX, currentMaxX, chartWidth, false);
                    gd.strokeLine(curveBounds.getMinX() + pixels, curveBounds.getMinY(), curveBounds.getMinX() + pixels, curveBounds.getMinY() + chartHeight + 2 * mainRatio);
                    gd.fillText(preparedAbscissaTick.getName(), curveBounds.getMinX() + pixels - preparedAbscissaTick.getNameDimensions().getWidth() / 2, curveBounds.getMinY() + chartHeight + 0 * mainRatio + preparedAbscissaTick.getNameDimensions().getHeight());
                }

                //
                // Chart building
                //
                synchronized (this.lockObject) {
                    // Publishing under the lock lets the mouse handler map pointer positions with
                    // exactly the bounds and ranges used for this drawing; if drawing was stopped,
                    // the previous ChartInfo is kept.
                    if (this.stopped.get()) {
                        return;
                    }
                    this.chartInfo = new ChartInfo(curveBounds, currentMinX, currentMaxX, currentMinY, currentMaxY, this.chart);
                }

                // Lines of axis
                gd.setLineWidth(1 * mainRatio);
                gd.setStroke(Color.GRAY);
                // Left and bottom axis lines are drawn after the grid so they stay on top of it.
                gd.strokeLine(curveBounds.getMinX(), curveBounds.getMinY(), curveBounds.getMinX(), curveBounds.getMinY() + curveBounds.getHeight());
                gd.strokeLine(curveBounds.getMinX(), curveBounds.getMinY() + curveBounds.getHeight(), curveBounds.getMinX() + curveBounds.getWidth(), curveBounds.getMinY() + curveBounds.getHeight());

                // Drawing zones in sub-chart
                for (Zone zone : aChart.getZones()) {
                    // Each zone is mapped to its vertical extent and painted as a band in the left
                    // margin, between the cell edge and the plot.
                    if (this.stopped.get()) {
                        return;
                    }

                    double pixels;

                    // Conversion to screen coord
                    if (aChart.isVerticalAxisLogarithmic()) {
                        // A logarithmic vertical axis maps the zone bounds through log10;
                        // otherwise the linear mapping honours the reversed flag.
                        pixels = chartHeight - convertLogarithmicValueToPixels(zone.getMinY(), currentMinY, currentMaxY, curveBounds.getHeight());
                    } else {
                        pixels = chartHeight - convertValueToPixels(zone.getMinY(), currentMinY, currentMaxY, curveBounds.getHeight(), this.chart.isVerticalAxisReversed());
                    }
                    double y1 = curveBounds.getMinY() + pixels;

                    // Conversion to screen coord
                    if (aChart.isVerticalAxisLogarithmic()) {
                        pixels = chartHeight - convertLogarithmicValueToPixels(zone.getMaxY(), currentMinY, currentMaxY, curveBounds.getHeight());
                    } else {
                        pixels = chartHeight - convertValueToPixels(zone.getMaxY(), currentMinY, currentMaxY, curveBounds.getHeight(), this.chart.isVerticalAxisReversed());
                    }
                    double y2 = curveBounds.getMinY() + pixels;

                    gd.setFill(new Color(zone.getColor().getRed(), zone.getColor().getGreen(), zone.getColor().getBlue(), zone.getColor().getOpacity() * 0));
                    // The band spans from the zone maximum's pixel row down to the minimum's; on a
                    // non-reversed axis y2 is above y1, so the height y1 - y2 is positive.
                    gd.fillRect(cellBounds.getMinX(), y2, curveBounds.getMinX() - cellBounds.getMinX(), y1 - y2);
                }

                // Drawing curves
                for (Curve curve : curves) {

                    // Draw the text
                    double previousSize = 10 * mainRatio;
                    // The font is set once per curve and then only changed when a text's size
                    // differs from the previous one.
                    gd.setFont(Font.font(previousSize));
                    for (CurveData curveData : curve.getDatas()) {

                        if (this.stopped.get()) {
                            return;
                        }

                        double pixels;

                        // Conversion to screen coord
                        if (aChart.isHorizontalAxisLogarithmic()) {
                            // Text anchor is the data point mapped through the same axis
                            // conversions as the curves.
                            pixels = convertLogarithmicValueToPixels(curveData.getX(), currentMinX, currentMaxX, curveBounds.getWidth());
                        } else {
                            pixels = convertValueToPixels(curveData.getX(), currentMinX, currentMaxX, curveBounds.getWidth(), false);
                        }
                        double x = curveBounds.getMinX() + pixels;

                        if (aChart.isVerticalAxisLogarithmic()) {
                            pixels = chartHeight - convertLogarithmicValueToPixels(curveData.getY(), currentMinY, currentMaxY, curveBounds.getHeight());
                        } else {
                            pixels = chartHeight - convertValueToPixels(curveData.getY(), currentMinY, currentMaxY, curveBounds.getHeight(), this.chart.isVerticalAxisReversed());
                        }
                        double y = curveBounds.getMinY() + pixels;

                        // Size comes from the text itself, measured against the chart context, so
                        // texts can scale with the plot.
                        double size = curveData.getText().getSize(chartContext);
                        if (size != previousSize) {
                            previousSize = size;
                            gd.setFont(javafx.scene.text.Font.font(size));
                        }
                        gd.setFill(curveData.getColor());
                        Dimension2D textBounds = curveData.getText().getText().getDimensions(gd);
                        // The text is rotated about its anchor, moved to the anchor and stretched
                        // horizontally, then painted at the origin; the three inverse transforms
                        // after the paint must run in reverse order with the same values, or all
                        // later drawing would be displaced.
                        gd.transform(new Affine(Transform.rotate(-curveData.getOrientation(), x, y)));
                        gd.transform(new Affine(Transform.translate(x, y)));
                        gd.transform(new Affine(Transform.scale(curveData.getText().getXScale(textBounds, chartContext), 1)));
                        curveData.getText().getText().paint(gd, 0.0, 0.0);
                        gd.transform(new Affine(Transform.scale(1 / curveData.getText().getXScale(textBounds, chartContext), 1)));
                        gd.transform(new Affine(Transform.translate(-x, -y)));
                        gd.transform(new Affine(Transform.rotate(curveData.getOrientation(), x, y)));
                    }

                    CurveStyle curveStyle = curve.getStyle();
                    Color curveColor = curve.getColor();

                    for (CurveFragment curveFragment : curve.getFragments()) {
                        if (this.stopped.get()) {
                            return;
                        }

                        // Fragment style overrides the curve style, which falls back to SOLID;
                        // NONE skips shading and lines for the fragment, but its point markers are
                        // still drawn in the later points pass.
                        CurveStyle fragmentStyle = curveFragment.getFragmentStyle();
                        CurveStyle currentStyle;
                        if (fragmentStyle != null) {
                            currentStyle = fragmentStyle;
                        } else if (curveStyle != null) {
                            currentStyle = curveStyle;
                        } else {
                            currentStyle = CurveStyle.SOLID;
                        }
                        if (currentStyle == CurveStyle.NONE) {
                            // No need to continue
                            continue;
                        }
                        // Color resolves the same way: fragment color, then curve color, then
                        // black.
                        Color fragmentColor = curveFragment.getFragmentColor();
                        Color currentColor;
                        if (fragmentColor != null) {
                            currentColor = fragmentColor;
                        } else if (curveColor != null) {
                            currentColor = curveColor;
                        } else {
                            currentColor = Color.BLACK;
                        }

                        // Shaded areas are drawn only on a linear horizontal axis, since the
                        // shading path below maps X linearly.
                        if (curve.isShady() && !aChart.isHorizontalAxisLogarithmic()) {
                            //
                            // Draw the shady area
                            //

                            if (!aChart.isEnvelope()) {
                                // Builds one path through the in-range points, then closes it
                                // along the line where X is zero, filling the area between the
                                // curve and that line; count tracks how many points were added so
                                // the first one starts the path.
                                gd.beginPath();
                                int count = 0;
                                if (curveFragment.getPointCount() > 1) {
                                    for (int i = 0 ; i < curveFragment.getPointCount() ; i++) {
                                        double currentY = curveFragment.getY(i);

                                        // Only points whose Y lies within the vertical range join
                                        // the path.
                                        if ((currentY >= currentMinY) && (currentY <= currentMaxY)) {
                                            double currentX = curve.isMirrored() ? -curveFragment.getX(i) : curveFragment.getX(i);

                                            // Non-mirrored X is raised to the minimum rule; the
                                            // maximum rule is applied to the absolute value and
                                            // the sign restored, so with a maximum of 10 both 14
                                            // and -14 are clamped, to 10 and -10.
                                            if (!curve.isMirrored()) {
                                                if (aChart.getAxisRules() != null) {
                                                    if (aChart.getAxisRules().isHorizontalAxisMinimumDefined()) {
                                                        if (currentX < aChart.getAxisRules().getHorizontalAxisMinimum()) {
                                                            currentX = aChart.getAxisRules().getHorizontalAxisMinimum();
                                                        }
                                                    }
                                                }
                                            }

                                            if (aChart.getAxisRules() != null) {
                                                if (aChart.getAxisRules().isHorizontalAxisMaximumDefined()) {
                                                    if (Math.abs(currentX) > aChart.getAxisRules().getHorizontalAxisMaximum()) {
                                                        currentX = Math.signum(currentX) * aChart.getAxisRules().getHorizontalAxisMaximum();
                                                    }
                                                }
                                            }

                                            double pixels = convertValueToPixels(currentX, currentMinX, currentMaxX, curveBounds.getWidth(), false);
                                            double x = curveBounds.getMinX() + pixels;

                                            pixels = chartHeight - convertValueToPixels(currentY, currentMinY, currentMaxY, curveBounds.getHeight(), this.chart.isVerticalAxisReversed());
                                            double y = curveBounds.getMinY() + pixels;

                                            // The first accepted point starts the subpath; later
                                            // ones extend it.
                                            if (count++ == 0) {
                                                gd.moveTo(x, y);
                                            } else {
                                                gd.lineTo(x, y);
                                            }
                                        } else if (currentY < currentMinY) {
                                            if (i > 0) {

                                                double previousY = curveFragment.getY(i - 1);
                                                if ((previousY >= currentMinY) && (previousY <= currentMaxY)) {
                                                    double currentX = curve.isMirrored() ? -curveFragment.getX(i) : curveFragment.getX(i);
                                                    if (!curve.isMirrored()) {
                                                        if (aChart.getAxisRules() != null) {
                                                            if (aChart.getAxisRules().isHorizontalAxisMinimumDefined()) {
                                                                if (currentX < aChart.getAxisRules().getHorizontalAxisMinimum()) {
                                                                    currentX = aChart.getAxisRules().getHorizontalAxisMinimum();
                                                                }
                                                            }
                                                        }
                                                    }

                                                    if (aChart.getAxisRules() != null) {
                                                        if (aChart.getAxisRules().isHorizontalAxisMaximumDefined()) {
                                                            if (Math.abs(currentX) > aChart.getAxisRules().getHorizontalAxisMaximum()) {
                                                                currentX = Math.signum(currentX) * aChart.getAxisRules().getHorizontalAxisMaximum();
                                                            }
                                                        }
                                                    }

                                                    double previousX = curve.isMirrored() ? -curveFragment.getX(i - 1) : curveFragment.getX(i - 1);
                                                    if (!curve.isMirrored()) {
                                                        if (aChart.getAxisRules() != null) {
                                                            if (aChart.getAxisRules().isHorizontalAxisMinimumDefined()) {
                                                                if (previousX < aChart.getAxisRules().getHorizontalAxisMinimum()) {
                                                                    previousX = aChart.getAxisRules().getHorizontalAxisMinimum();
                                                                }
                                                            }
                                                        }
                                                    }

                                                    if (aChart.getAxisRules() != null) {
                                                        if (aChart.getAxisRules().isHorizontalAxisMaximumDefined()) {
                                                            if (Math.abs(previousX) > aChart.getAxisRules().getHorizontalAxisMaximum()) {
                                                                previousX = Math.signum(previousX) * aChart.getAxisRules().getHorizontalAxisMaximum();
                                                            }
                                                        }
                                                    }

                                                    double ratio = (previousY - currentMinY) / (previousY - currentY);

                                                    double interpolatedX = (1.0 - ratio) * previousX + ratio * currentX;

                                                }
                                            }
                                        } else if (currentY > currentMaxY) {
                                            if (i < (curveFragment.getPointCount() - 1)) {
                                                double nextY = curveFragment.getY(i + 1);
                                            }
                                        }
                                    }
                                    {
                                        double pixels = convertValueToPixels(0, currentMinX, currentMaxX, curveBounds.getWidth(), false);
                                        double x = curveBounds.getMinX() + pixels;
                                        pixels = chartHeight - convertValueToPixels(Math.max(curveFragment.getY(curveFragment.getPointCount() - 1), currentMinY), currentMinY, currentMaxY, curveBounds.getHeight(), this.chart.isVerticalAxisReversed());
                                        double y = curveBounds.getMinY() + pixels;

                                        // With no point inside the vertical range nothing was
                                        // started, so no closing legs are added.
                                        if (count > 0) {
                                            gd.lineTo(x, y);
                                        }
                                    }

                                    {
                                        double pixels = convertValueToPixels(0, currentMinX, currentMaxX, curveBounds.getWidth(), false);
                                        double x = curveBounds.getMinX() + pixels;
                                        pixels = chartHeight - convertValueToPixels(Math.min(curveFragment.getY(0), currentMaxY), currentMinY, currentMaxY, curveBounds.getHeight(), this.chart.isVerticalAxisReversed());
                                        double y = curveBounds.getMinY() + pixels;

                                        if (count > 0) {
                                            gd.lineTo(x, y);
                                        }
                                    }
                                } else if (curveFragment.getPointCount() == 1) {
                                    // A single point becomes a sliver one pixel tall joined to the
                                    // zero-X line at the same Y, so it still shows up as a thin
                                    // shaded band.
                                    double currentX = curve.isMirrored() ? -curveFragment.getX(0) : curveFragment.getX(0);
                                    if (!curve.isMirrored()) {
                                        if (aChart.getAxisRules() != null) {
                                            if (aChart.getAxisRules().isHorizontalAxisMinimumDefined()) {
                                                if (currentX < aChart.getAxisRules().getHorizontalAxisMinimum()) {
                                                    currentX = aChart.getAxisRules().getHorizontalAxisMinimum();
                                                }
                                            }
                                        }
                                    }

                                    if (aChart.getAxisRules() != null) {
                                        if (aChart.getAxisRules().isHorizontalAxisMaximumDefined()) {
                                            if (Math.abs(currentX) > aChart.getAxisRules().getHorizontalAxisMaximum()) {
                                                currentX = Math.signum(currentX) * aChart.getAxisRules().getHorizontalAxisMaximum();
                                            }
                                        }
                                    }

                                    double pixels = convertValueToPixels(currentX, currentMinX, currentMaxX, curveBounds.getWidth(), false);
                                    double x = curveBounds.getMinX() + pixels;

                                    pixels = chartHeight - convertValueToPixels(curveFragment.getY(0), currentMinY, currentMaxY, curveBounds.getHeight(), this.chart.isVerticalAxisReversed());
                                    double y = curveBounds.getMinY() + pixels;

                                    gd.moveTo(x, y - 0.5);
                                    gd.lineTo(x, y + 0.5);

                                    // We draw the same on the axis
                                    {
                                        double pixels2 = convertValueToPixels(0, currentMinX, currentMaxX, curveBounds.getWidth(), false);
                                        double x2 = curveBounds.getMinX() + pixels2;
                                        pixels2 = chartHeight - convertValueToPixels(curveFragment.getY(0), currentMinY, currentMaxY, curveBounds.getHeight(), this.chart.isVerticalAxisReversed());
                                        double y2 = curveBounds.getMinY() + pixels2;

                                        gd.lineTo(x2, y2 + 0.5);
                                        gd.lineTo(x2, y2 - 0.5);
                                    }
                                }
                                gd.closePath();
                                // Shading uses the resolved color at one fifth of its opacity, so
                                // it stays behind the lines drawn next.
                                Color shadeColor = currentColor;
                                double opacityFactor = 0.2;
                                gd.setFill(new Color(shadeColor.getRed(), shadeColor.getGreen(), shadeColor.getBlue(), shadeColor.getOpacity() * opacityFactor));
                                gd.fill();
                            } else {
                                // ENVELOPE
                                for (int i = 1; i < curveFragment.getPointCount() ; i++) {

                                    // User rules
                                    double pixels;

                                    // Point 0.1
                                    {
                                        // For envelope shading each pair of consecutive points
                                        // gives a band between their min and max X; every X value
                                        // is negated for mirrored curves, then clamped to the
                                        // minimum and maximum rules directly (no absolute value
                                        // here), then mapped linearly.
                                        double value = curve.isMirrored() ? -curveFragment.getMinX(i - 1) : curveFragment.getMinX(i - 1);
                                        if (aChart.getAxisRules() != null) {
                                            if (aChart.getAxisRules().isHorizontalAxisMinimumDefined()) {
                                                if (value < aChart.getAxisRules().getHorizontalAxisMinimum()) {
                                                    value = aChart.getAxisRules().getHorizontalAxisMinimum();
                                                }
                                            }
                                        }
                                        if (aChart.getAxisRules() != null) {
                                            if (aChart.getAxisRules().isHorizontalAxisMaximumDefined()) {
                                                if (value > aChart.getAxisRules().getHorizontalAxisMaximum()) {
                                                    value = aChart.getAxisRules().getHorizontalAxisMaximum();
                                                }
                                            }
                                        }

                                        pixels = convertValueToPixels(value, currentMinX, currentMaxX, curveBounds.getWidth(), false);
                                    }
                                    // Left edge of the band at the earlier point; the blocks below
                                    // repeat this for the 25th, 50th and 75th percentile and the
                                    // max X, first for the earlier point and then for the later
                                    // one.
                                    double percentile0_1 = curveBounds.getMinX() + pixels;

                                    // Point 25.1
                                    {
                                        double value = curve.isMirrored() ? -curveFragment.getPercentile25(i - 1) : curveFragment.getPercentile25(i - 1);
                                        if (aChart.getAxisRules() != null) {
                                            if (aChart.getAxisRules().isHorizontalAxisMinimumDefined()) {
                                                if (value < aChart.getAxisRules().getHorizontalAxisMinimum()) {
                                                    value = aChart.getAxisRules().getHorizontalAxisMinimum();
                                                }
                                            }
                                        }
                                        if (aChart.getAxisRules() != null) {
                                            if (aChart.getAxisRules().isHorizontalAxisMaximumDefined()) {
                                                if (value > aChart.getAxisRules().getHorizontalAxisMaximum()) {
                                                    value = aChart.getAxisRules().getHorizontalAxisMaximum();
                                                }
                                            }
                                        }

                                        pixels = convertValueToPixels(value, currentMinX, currentMaxX, curveBounds.getWidth(), false);
                                    }
                                    double percentile25_1 = curveBounds.getMinX() + pixels;

                                    // Point 50.1
                                    {
                                        double value = curve.isMirrored() ? -curveFragment.getPercentile50(i - 1) : curveFragment.getPercentile50(i - 1);
                                        if (aChart.getAxisRules() != null) {
                                            if (aChart.getAxisRules().isHorizontalAxisMinimumDefined()) {
                                                if (value < aChart.getAxisRules().getHorizontalAxisMinimum()) {
                                                    value = aChart.getAxisRules().getHorizontalAxisMinimum();
                                                }
                                            }
                                        }
                                        if (aChart.getAxisRules() != null) {
                                            if (aChart.getAxisRules().isHorizontalAxisMaximumDefined()) {
                                                if (value > aChart.getAxisRules().getHorizontalAxisMaximum()) {
                                                    value = aChart.getAxisRules().getHorizontalAxisMaximum();
                                                }
                                            }
                                        }

                                        pixels = convertValueToPixels(value, currentMinX, currentMaxX, curveBounds.getWidth(), false);
                                    }
                                    double percentile50_1 = curveBounds.getMinX() + pixels;

                                    // Point 75.1
                                    {
                                        double value = curve.isMirrored() ? -curveFragment.getPercentile75(i - 1) : curveFragment.getPercentile75(i - 1);
                                        if (aChart.getAxisRules() != null) {
                                            if (aChart.getAxisRules().isHorizontalAxisMinimumDefined()) {
                                                if (value < aChart.getAxisRules().getHorizontalAxisMinimum()) {
                                                    value = aChart.getAxisRules().getHorizontalAxisMinimum();
                                                }
                                            }
                                        }
                                        if (aChart.getAxisRules() != null) {
                                            if (aChart.getAxisRules().isHorizontalAxisMaximumDefined()) {
                                                if (value > aChart.getAxisRules().getHorizontalAxisMaximum()) {
                                                    value = aChart.getAxisRules().getHorizontalAxisMaximum();
                                                }
                                            }
                                        }

                                        pixels = convertValueToPixels(value, currentMinX, currentMaxX, curveBounds.getWidth(), false);
                                    }
                                    double percentile75_1 = curveBounds.getMinX() + pixels;

                                    // Point 100.1
                                    {
                                        double value = curve.isMirrored() ? -curveFragment.getMaxX(i - 1) : curveFragment.getMaxX(i - 1);
                                        if (aChart.getAxisRules() != null) {
                                            if (aChart.getAxisRules().isHorizontalAxisMinimumDefined()) {
                                                if (value < aChart.getAxisRules().getHorizontalAxisMinimum()) {
                                                    value = aChart.getAxisRules().getHorizontalAxisMinimum();
                                                }
                                            }
                                        }
                                        if (aChart.getAxisRules() != null) {
                                            if (aChart.getAxisRules().isHorizontalAxisMaximumDefined()) {
                                                if (value > aChart.getAxisRules().getHorizontalAxisMaximum()) {
                                                    value = aChart.getAxisRules().getHorizontalAxisMaximum();
                                                }
                                            }
                                        }

                                        pixels = convertValueToPixels(value, currentMinX, currentMaxX, curveBounds.getWidth(), false);
                                    }
                                    double percentile100_1 = curveBounds.getMinX() + pixels;

                                    // Point y
                                    double y1;
                                    {
                                        // Row of the earlier point; the same mapping for the later
                                        // point follows the percentile blocks.
                                        pixels = chartHeight - convertValueToPixels(curveFragment.getY(i - 1), currentMinY, currentMaxY, curveBounds.getHeight(), this.chart.isVerticalAxisReversed());
                                        y1 = curveBounds.getMinY() + pixels;
                                    }

                                    // Point 0.2
                                    {
                                        double value = curve.isMirrored() ? -curveFragment.getMinX(i) : curveFragment.getMinX(i);
                                        if (aChart.getAxisRules() != null) {
                                            if (aChart.getAxisRules().isHorizontalAxisMinimumDefined()) {
                                                if (value < aChart.getAxisRules().getHorizontalAxisMinimum()) {
                                                    value = aChart.getAxisRules().getHorizontalAxisMinimum();
                                                }
                                            }
                                        }
                                        if (aChart.getAxisRules() != null) {
                                            if (aChart.getAxisRules().isHorizontalAxisMaximumDefined()) {
                                                if (value > aChart.getAxisRules().getHorizontalAxisMaximum()) {
                                                    value = aChart.getAxisRules().getHorizontalAxisMaximum();
                                                }
                                            }
                                        }

                                        pixels = convertValueToPixels(value, currentMinX, currentMaxX, curveBounds.getWidth(), false);
                                    }
                                    double percentile0_2 = curveBounds.getMinX() + pixels;

                                    // Point 25.2
                                    {
                                        double value = curve.isMirrored() ? -curveFragment.getPercentile25(i) : curveFragment.getPercentile25(i);
                                        if (aChart.getAxisRules() != null) {
                                            if (aChart.getAxisRules().isHorizontalAxisMinimumDefined()) {
                                                if (value < aChart.getAxisRules().getHorizontalAxisMinimum()) {
                                                    value = aChart.getAxisRules().getHorizontalAxisMinimum();
                                                }
                                            }
                                        }
                                        if (aChart.getAxisRules() != null) {
                                            if (aChart.getAxisRules().isHorizontalAxisMaximumDefined()) {
                                                if (value > aChart.getAxisRules().getHorizontalAxisMaximum()) {
                                                    value = aChart.getAxisRules().getHorizontalAxisMaximum();
                                                }
                                            }
                                        }

                                        pixels = convertValueToPixels(value, currentMinX, currentMaxX, curveBounds.getWidth(), false);
                                    }
                                    double percentile25_2 = curveBounds.getMinX() + pixels;

                                    // Point 50.2
                                    {
                                        double value = curve.isMirrored() ? -curveFragment.getPercentile50(i) : curveFragment.getPercentile50(i);
                                        if (aChart.getAxisRules() != null) {
                                            if (aChart.getAxisRules().isHorizontalAxisMinimumDefined()) {
                                                if (value < aChart.getAxisRules().getHorizontalAxisMinimum()) {
                                                    value = aChart.getAxisRules().getHorizontalAxisMinimum();
                                                }
                                            }
                                        }
                                        if (aChart.getAxisRules() != null) {
                                            if (aChart.getAxisRules().isHorizontalAxisMaximumDefined()) {
                                                if (value > aChart.getAxisRules().getHorizontalAxisMaximum()) {
                                                    value = aChart.getAxisRules().getHorizontalAxisMaximum();
                                                }
                                            }
                                        }

                                        pixels = convertValueToPixels(value, currentMinX, currentMaxX, curveBounds.getWidth(), false);
                                    }
                                    double percentile50_2 = curveBounds.getMinX() + pixels;

                                    // Point 75.2
                                    {
                                        double value = curve.isMirrored() ? -curveFragment.getPercentile75(i) : curveFragment.getPercentile75(i);
                                        if (aChart.getAxisRules() != null) {
                                            if (aChart.getAxisRules().isHorizontalAxisMinimumDefined()) {
                                                if (value < aChart.getAxisRules().getHorizontalAxisMinimum()) {
                                                    value = aChart.getAxisRules().getHorizontalAxisMinimum();
                                                }
                                            }
                                        }
                                        if (aChart.getAxisRules() != null) {
                                            if (aChart.getAxisRules().isHorizontalAxisMaximumDefined()) {
                                                if (value > aChart.getAxisRules().getHorizontalAxisMaximum()) {
                                                    value = aChart.getAxisRules().getHorizontalAxisMaximum();
                                                }
                                            }
                                        }

                                        pixels = convertValueToPixels(value, currentMinX, currentMaxX, curveBounds.getWidth(), false);
                                    }
                                    double percentile75_2 = curveBounds.getMinX() + pixels;

                                    // Point 100.2
                                    {
                                        double value = curve.isMirrored() ? -curveFragment.getMaxX(i) : curveFragment.getMaxX(i);
                                        if (aChart.getAxisRules() != null) {
                                            if (aChart.getAxisRules().isHorizontalAxisMinimumDefined()) {
                                                if (value < aChart.getAxisRules().getHorizontalAxisMinimum()) {
                                                    value = aChart.getAxisRules().getHorizontalAxisMinimum();
                                                }
                                            }
                                        }
                                        if (aChart.getAxisRules() != null) {
                                            if (aChart.getAxisRules().isHorizontalAxisMaximumDefined()) {
                                                if (value > aChart.getAxisRules().getHorizontalAxisMaximum()) {
                                                    value = aChart.getAxisRules().getHorizontalAxisMaximum();
                                                }
                                            }
                                        }

                                        pixels = convertValueToPixels(value, currentMinX, currentMaxX, curveBounds.getWidth(), false);
                                    }
                                    double percentile100_2 = curveBounds.getMinX() + pixels;

                                    // Point y
                                    double y2;
                                    {
                                        pixels = chartHeight - convertValueToPixels(curveFragment.getY(i), currentMinY, currentMaxY, curveBounds.getHeight(), this.chart.isVerticalAxisReversed());
                                        y2 = curveBounds.getMinY() + pixels;
                                    }

                                    // The band is a quadrilateral from min X to max X at the
                                    // earlier row and back from max X to min X at the later row,
                                    // filled at one fifth of the color's opacity.
                                    gd.setFill(new Color(currentColor.getRed(), currentColor.getGreen(), currentColor.getBlue(), currentColor.getOpacity() * 0.2));
                                    gd.beginPath();
                                    gd.moveTo(percentile0_1, y1);
                                    gd.lineTo(percentile100_1, y1);
                                    gd.lineTo(percentile100_2, y2);
                                    gd.lineTo(percentile0_2, y2);
                                    gd.closePath();
                                    gd.fill();
                                    // Inner lines depend on the curve's own style, not the
                                    // fragment's: the median at one fifth of the opacity and the
                                    // two quartiles at one tenth.
                                    if (curve.getStyle() == CurveStyle.SOLID) {
                                        gd.setStroke(new Color(currentColor.getRed(), currentColor.getGreen(), currentColor.getBlue(), currentColor.getOpacity() * 0.2));
                                        gd.strokeLine(percentile50_1, y1, percentile50_2, y2);
                                        gd.setStroke(new Color(currentColor.getRed(), currentColor.getGreen(), currentColor.getBlue(), currentColor.getOpacity() * 0.1));
                                        gd.strokeLine(percentile25_1, y1, percentile25_2, y2);
                                        gd.strokeLine(percentile75_1, y1, percentile75_2, y2);
                                    }
                                }
                            }
                        }

                        //
                        // Curve bulding
                        //
                        if (this.stopped.get()) {
                            return;
                        }

                        // Both the chart and the fragment must be envelopes for the min and max
                        // outlines; any other fragment is drawn as a simple line through its X
                        // values.
                        if (aChart.isEnvelope() && curveFragment.isEnvelope()) {
                            // Envelope
                            double currentMinPhase = 0;
                            // Dash phases are carried from segment to segment so a dash pattern
                            // continues along the outline instead of restarting at every point.
                            double currentMaxPhase = 0;
                            Color color1 = currentColor;
                            // Outlines are stroked at half the color's opacity.
                            color1 = new Color(color1.getRed(), color1.getGreen(), color1.getBlue(), color1.getOpacity() * 0.5);
                            Color color2 = currentColor;
                            color2 = new Color(color2.getRed(), color2.getGreen(), color2.getBlue(), color2.getOpacity() * 0.25);
                            // Segments are walked from the last point back to the first, each
                            // joining point i - 1 to point i.
                            for (int i = curveFragment.getPointCount() - 1 ; i >= 1 ; i--) {

                                double value;

                                // Point 1.1
                                value = curve.isMirrored() ? -curveFragment.getMinX(i - 1) : curveFragment.getMinX(i - 1);
                                if (aChart.getAxisRules() != null) {
                                    if (aChart.getAxisRules().isHorizontalAxisMinimumDefined()) {
                                        if (value < aChart.getAxisRules().getHorizontalAxisMinimum()) {
                                            value = aChart.getAxisRules().getHorizontalAxisMinimum();
                                        }
                                    }
                                }
                                if (aChart.getAxisRules() != null) {
                                    if (aChart.getAxisRules().isHorizontalAxisMaximumDefined()) {
                                        if (value > aChart.getAxisRules().getHorizontalAxisMaximum()) {
                                            value = aChart.getAxisRules().getHorizontalAxisMaximum();
                                        }
                                    }
                                }

                                double pixels;
                                if (aChart.isHorizontalAxisLogarithmic()) {
                                    pixels = convertLogarithmicValueToPixels(value, currentMinX, currentMaxX, curveBounds.getWidth());
                                } else {
                                    pixels = convertValueToPixels(value, currentMinX, currentMaxX, curveBounds.getWidth(), false);
                                }
                                double minX1 = curveBounds.getMinX() + pixels;

                                // Point 2.1
                                value = curve.isMirrored() ? -curveFragment.getMaxX(i - 1) : curveFragment.getMaxX(i - 1);
                                if (aChart.getAxisRules() != null) {
                                    if (aChart.getAxisRules().isHorizontalAxisMinimumDefined()) {
                                        if (value < aChart.getAxisRules().getHorizontalAxisMinimum()) {
                                            value = aChart.getAxisRules().getHorizontalAxisMinimum();
                                        }
                                    }
                                }
                                if (aChart.getAxisRules() != null) {
                                    if (aChart.getAxisRules().isHorizontalAxisMaximumDefined()) {
                                        if (value > aChart.getAxisRules().getHorizontalAxisMaximum()) {
                                            value = aChart.getAxisRules().getHorizontalAxisMaximum();
                                        }
                                    }
                                }

                                if (aChart.isHorizontalAxisLogarithmic()) {
                                    pixels = convertLogarithmicValueToPixels(value, currentMinX, currentMaxX, curveBounds.getWidth());
                                } else {
                                    pixels = convertValueToPixels(value, currentMinX, currentMaxX, curveBounds.getWidth(), false);
                                }
                                double maxX1 = curveBounds.getMinX() + pixels;

                                // Point 1y
                                double y1;
                                if (aChart.isVerticalAxisLogarithmic()) {
                                    pixels = chartHeight - convertLogarithmicValueToPixels(curveFragment.getY(i - 1), currentMinY, currentMaxY, curveBounds.getHeight());
                                } else {
                                    pixels = chartHeight - convertValueToPixels(curveFragment.getY(i - 1), currentMinY, currentMaxY, curveBounds.getHeight(), this.chart.isVerticalAxisReversed());
                                }
                                y1 = curveBounds.getMinY() + pixels;

                                // Point 1.2
                                value = curve.isMirrored() ? -curveFragment.getMinX(i) : curveFragment.getMinX(i);
                                if (aChart.getAxisRules() != null) {
                                    if (aChart.getAxisRules().isHorizontalAxisMinimumDefined()) {
                                        if (value < aChart.getAxisRules().getHorizontalAxisMinimum()) {
                                            value = aChart.getAxisRules().getHorizontalAxisMinimum();
                                        }
                                    }
                                }
                                if (aChart.getAxisRules() != null) {
                                    if (aChart.getAxisRules().isHorizontalAxisMaximumDefined()) {
                                        if (value > aChart.getAxisRules().getHorizontalAxisMaximum()) {
                                            value = aChart.getAxisRules().getHorizontalAxisMaximum();
                                        }
                                    }
                                }
                                if (aChart.isHorizontalAxisLogarithmic()) {
                                    pixels = convertLogarithmicValueToPixels(value, currentMinX, currentMaxX, curveBounds.getWidth());
                                } else {
                                    pixels = convertValueToPixels(value, currentMinX, currentMaxX, curveBounds.getWidth(), false);
                                }
                                double minX2 = curveBounds.getMinX() + pixels;

                                // Point 2.2
                                value = curve.isMirrored() ? -curveFragment.getMaxX(i) : curveFragment.getMaxX(i);
                                if (aChart.getAxisRules() != null) {
                                    if (aChart.getAxisRules().isHorizontalAxisMinimumDefined()) {
                                        if (value < aChart.getAxisRules().getHorizontalAxisMinimum()) {
                                            value = aChart.getAxisRules().getHorizontalAxisMinimum();
                                        }
                                    }
                                }
                                if (aChart.getAxisRules() != null) {
                                    if (aChart.getAxisRules().isHorizontalAxisMaximumDefined()) {
                                        if (value > aChart.getAxisRules().getHorizontalAxisMaximum()) {
                                            value = aChart.getAxisRules().getHorizontalAxisMaximum();
                                        }
                                    }
                                }
                                if (aChart.isHorizontalAxisLogarithmic()) {
                                    pixels = convertLogarithmicValueToPixels(value, currentMinX, currentMaxX, curveBounds.getWidth());
                                } else {
                                    pixels = convertValueToPixels(value, currentMinX, currentMaxX, curveBounds.getWidth(), false);
                                }

                                double maxX2 = curveBounds.getMinX() + pixels;

                                // Point 2y
                                double y2;

                                if (aChart.isVerticalAxisLogarithmic()) {
                                    pixels = chartHeight - convertLogarithmicValueToPixels(curveFragment.getY(i), currentMinY, currentMaxY, curveBounds.getHeight());
                                } else {
                                    pixels = chartHeight - convertValueToPixels(curveFragment.getY(i), currentMinY, currentMaxY, curveBounds.getHeight(), this.chart.isVerticalAxisReversed());
                                }
                                y2 = curveBounds.getMinY() + pixels;

                                // Dash patterns scale with mainRatio; INVISIBLE uses zero-length
                                // dashes with 10 * mainRatio gaps, which with butt caps leave
                                // nothing visible.
                                if (currentStyle == CurveStyle.DOTTED) {
                                    gd.setLineDashes(1 * mainRatio, 3 * mainRatio);
                                } else if (currentStyle == CurveStyle.DASHED) {
                                    gd.setLineDashes(4 * mainRatio, 6 * mainRatio);
                                } else if (currentStyle == CurveStyle.DASHDOTDOTTED) {
                                    gd.setLineDashes(4 * mainRatio, 6 * mainRatio, 20 * mainRatio, 6 * mainRatio, 4 * mainRatio, 6 * mainRatio);
                                } else if (currentStyle == CurveStyle.INVISIBLE) {
                                    gd.setLineDashes(0 * mainRatio, 10 * mainRatio);
                                } else {
                                    gd.setLineDashes(null);
                                }
                                gd.setStroke(color1);
                                // A negative offset equal to the length already drawn shifts the
                                // pattern forward. Example: DASHED with 4 and 6 scaled units and a
                                // first segment 12 pixels long starts the next segment 12 pixels
                                // into the pattern.
                                gd.setLineDashOffset(-currentMinPhase);
                                gd.strokeLine(minX1, y1, minX2, y2);
                                gd.setLineDashOffset(-currentMaxPhase);
                                gd.strokeLine(maxX1, y1, maxX2, y2);

                                gd.setStroke(color2);
                                // Solid lines keep a phase of zero since they have no pattern to
                                // continue.
                                if (currentStyle != CurveStyle.SOLID) {
                                    currentMinPhase += Point2D.distance(minX1, y1, minX2, y2);
                                    currentMaxPhase += Point2D.distance(maxX1, y1, maxX2, y2);
                                }
                            }
                        } else {
                            // Simple curve
                            double currentPhase = 0;
                            // Simple lines are also walked from the last point backwards, joining
                            // point i - 1 to point i, with the phase carried across segments.
                            for (int i = curveFragment.getPointCount() - 1 ; i >= 1 ; i--) {

                                // Point 1
                                double x1, y1;
                                {
                                    x1 = curve.isMirrored() ? -curveFragment.getX(i - 1) : curveFragment.getX(i - 1);
                                    // A NaN X at either end skips the segment, so a NaN point
                                    // breaks the line into separate pieces.
                                    if (!Double.isNaN(x1)) {
                                        if (!curve.isMirrored()) {
                                            if (aChart.getAxisRules() != null) {
                                                if (aChart.getAxisRules().isHorizontalAxisMinimumDefined()) {
                                                    if (x1 < aChart.getAxisRules().getHorizontalAxisMinimum()) {
                                                        x1 = aChart.getAxisRules().getHorizontalAxisMinimum();
                                                    }
                                                }
                                            }
                                        }
                                        if (aChart.getAxisRules() != null) {
                                            if (aChart.getAxisRules().isHorizontalAxisMaximumDefined()) {
                                                // The maximum rule is compared with the absolute
                                                // value and the sign kept, so mirrored points are
                                                // held at minus the maximum.
                                                if (Math.abs(x1) > aChart.getAxisRules().getHorizontalAxisMaximum()) {
                                                    x1 = Math.signum(x1) * aChart.getAxisRules().getHorizontalAxisMaximum();
                                                }
                                            }
                                        }
                                        double pixels;
                                        if (aChart.isHorizontalAxisLogarithmic()) {
                                            pixels = convertLogarithmicValueToPixels(x1, currentMinX, currentMaxX, curveBounds.getWidth());
                                        } else {
                                            pixels = convertValueToPixels(x1, currentMinX, currentMaxX, curveBounds.getWidth(), false);
                                        }
                                        x1 = curveBounds.getMinX() + pixels;

                                        if (aChart.isVerticalAxisLogarithmic()) {
                                            pixels = chartHeight - convertLogarithmicValueToPixels(curveFragment.getY(i - 1), currentMinY, currentMaxY, curveBounds.getHeight());
                                        } else {
                                            pixels = chartHeight - convertValueToPixels(curveFragment.getY(i - 1), currentMinY, currentMaxY, curveBounds.getHeight(), this.chart.isVerticalAxisReversed());
                                        }
                                        y1 = curveBounds.getMinY() + pixels;
                                    } else {
                                        continue;
                                    }
                                }

                                // Point 2
                                double x2, y2;
                                {
                                    // These flags record whether the segment's end point was
                                    // clamped to the minimum or maximum rule, which decides the
                                    // markers drawn below.
                                    boolean minCapped = false;
                                    boolean maxCapped = false;

                                    x2 = curve.isMirrored() ? -curveFragment.getX(i) : curveFragment.getX(i);
                                    if (!Double.isNaN(x2)) {
                                        if (!curve.isMirrored()) {
                                            if (aChart.getAxisRules() != null) {
                                                if (aChart.getAxisRules().isHorizontalAxisMinimumDefined()) {
                                                    if (x2 < aChart.getAxisRules().getHorizontalAxisMinimum()) {
                                                        x2 = aChart.getAxisRules().getHorizontalAxisMinimum();
                                                        // Only non-mirrored X is raised to the minimum rule.
                                                        minCapped = true;
                                                    }
                                                }
                                            }
                                        }
                                        if (aChart.getAxisRules() != null) {
                                            if (aChart.getAxisRules().isHorizontalAxisMaximumDefined()) {
                                                if (Math.abs(x2) > aChart.getAxisRules().getHorizontalAxisMaximum()) {
                                                    x2 = Math.signum(x2) * aChart.getAxisRules().getHorizontalAxisMaximum();
                                                    maxCapped = true;
                                                }
                                            }
                                        }
                                        double pixels;
                                        if (aChart.isHorizontalAxisLogarithmic()) {
                                            pixels = convertLogarithmicValueToPixels(x2, currentMinX, currentMaxX, curveBounds.getWidth());
                                        } else {
                                            pixels = convertValueToPixels(x2, currentMinX, currentMaxX, curveBounds.getWidth(), false);
                                        }
                                        x2 = curveBounds.getMinX() + pixels;

                                        if (aChart.isVerticalAxisLogarithmic()) {
                                            pixels = chartHeight - convertLogarithmicValueToPixels(curveFragment.getY(i), currentMinY, currentMaxY, curveBounds.getHeight());
                                        } else {
                                            pixels = chartHeight - convertValueToPixels(curveFragment.getY(i), currentMinY, currentMaxY, curveBounds.getHeight(), this.chart.isVerticalAxisReversed());
                                        }
                                        y2 = curveBounds.getMinY() + pixels;
                                    } else {
                                        continue;
                                    }

                                    // Plotted lines use half the resolved color's opacity and
                                    // longer dash patterns than the legend samples.
                                    gd.setStroke(new Color(currentColor.getRed(), currentColor.getGreen(), currentColor.getBlue(), currentColor.getOpacity() * 0.5));
                                    if (currentStyle == CurveStyle.DOTTED) {
                                        gd.setLineDashes(1 * mainRatio, 3 * mainRatio);
                                    } else if (currentStyle == CurveStyle.DASHED) {
                                        gd.setLineDashes(6 * mainRatio, 9 * mainRatio);
                                    } else if (currentStyle == CurveStyle.DASHDOTDOTTED) {
                                        gd.setLineDashes(6 * mainRatio, 9 * mainRatio, 30 * mainRatio, 9 * mainRatio, 6 * mainRatio, 9 * mainRatio);
                                    } else if (currentStyle == CurveStyle.INVISIBLE) {
                                        gd.setLineDashes(0 * mainRatio, 10 * mainRatio);
                                    } else {
                                        gd.setLineDashes(null);
                                    }
                                    gd.setLineDashOffset(-currentPhase);
                                    gd.strokeLine(x1, y1, x2, y2);

                                    if (currentStyle != CurveStyle.SOLID) {
                                        currentPhase += Point2D.distance(x1, y1, x2, y2);
                                    }

                                    // Markers for clamped end points are drawn here only when the
                                    // point has no style; styled points get theirs in the points
                                    // pass instead.
                                    PointStyle pointStyle = curveFragment.getPointStyle(i) != null ? curveFragment.getPointStyle(i) : PointStyle.NONE;

                                    // if we need to draw the specific butress circle at left
                                    if (minCapped && (pointStyle == PointStyle.NONE)) {
                                        // The marker is a small circle with an arrow pointing
                                        // left, showing the value lies beyond the minimum rule.
                                        // The current dash pattern is saved and restored around
                                        // it, and the width is reset to 1 * mainRatio afterwards.
                                        double[] lineDashes = gd.getLineDashes();
                                        gd.setLineDashes(null);
                                        gd.setLineWidth(0.5 * mainRatio);

                                        gd.strokeOval(x2 - 2.5 * mainRatio, y2 - 2.5 * mainRatio, 5 * mainRatio, 5 * mainRatio);
                                        gd.strokeLine(x2, y2, x2 - 10 * mainRatio, y2);
                                        gd.strokeLine(x2 - 10 * mainRatio, y2, x2 - 7 * mainRatio, y2 - 3 * mainRatio);
                                        gd.strokeLine(x2 - 10 * mainRatio, y2, x2 - 7 * mainRatio, y2 + 3 * mainRatio);

                                        gd.setLineWidth(1 * mainRatio);
                                        gd.setLineDashes(lineDashes);
                                    }

                                    // if we need to draw the specific butress circle at right
                                    if (maxCapped && (pointStyle == PointStyle.NONE)) {
                                        // Same marker with the arrow pointing right when the value
                                        // was clamped to the maximum rule: a 10 * mainRatio shaft
                                        // with two 3 * mainRatio barbs.
                                        double[] lineDashes = gd.getLineDashes();
                                        gd.setLineDashes(null);
                                        gd.setLineWidth(0.5 * mainRatio);

                                        gd.strokeOval(x2 - 2.5 * mainRatio, y2 - 2.5 * mainRatio, 5 * mainRatio, 5 * mainRatio);
                                        gd.strokeLine(x2, y2, x2 + 10 * mainRatio, y2);
                                        gd.strokeLine(x2 + 10 * mainRatio, y2, x2 + 7 * mainRatio, y2 - 3 * mainRatio);
                                        gd.strokeLine(x2 + 10 * mainRatio, y2, x2 + 7 * mainRatio, y2 + 3 * mainRatio);

                                        gd.setLineWidth(1 * mainRatio);
                                        gd.setLineDashes(lineDashes);
                                    }
                                }
                            }
                        }
                        // Dashes are cleared after each fragment so a patterned fragment does not
                        // leak into the next one or into the markers.
                        gd.setLineDashes(null);
                    }
                }

                // Drawing points in sub-chart
                for (Curve curve : curves) {
                    // Markers are drawn in a separate pass after all curves so they sit above
                    // every line and shaded area.
                    for (CurveFragment curveFragment : curve.getFragments()) {
                        if (this.stopped.get()) {
                            return;
                        }
                        for (int i = curveFragment.getPointCount() - 1 ; i >= 0 ; i--) {

                            // Points without a style get no marker.
                            PointStyle pointStyle = curveFragment.getPointStyle(i) != null ? curveFragment.getPointStyle(i) : PointStyle.NONE;

                            if (pointStyle != PointStyle.NONE) {

                                {
                                    // The test is written as two negations, so a NaN Y passes it,
                                    // because both comparisons are false for NaN.
                                    double currentY = curveFragment.getY(i);

                                    // If the point is inside chart
                                    if (!(currentY < currentMinY) && !(currentY > currentMaxY)) {

                                        if (!aChart.isEnvelope()) {
                                            // Non-envelope markers use the same mirroring and
                                            // clamping as the lines, recording which rule clamped
                                            // the point.
                                            double currentX = curve.isMirrored() ? -curveFragment.getX(i) : curveFragment.getX(i);

                                            boolean minCapped = false;
                                            boolean maxCapped = false;

                                            if (!curve.isMirrored()) {
                                                if (aChart.getAxisRules() != null) {
                                                    if (aChart.getAxisRules().isHorizontalAxisMinimumDefined()) {
                                                        if (currentX < aChart.getAxisRules().getHorizontalAxisMinimum()) {
                                                            currentX = aChart.getAxisRules().getHorizontalAxisMinimum();
                                                            minCapped = true;
                                                        }
                                                    }
                                                }
                                            }

                                            if (aChart.getAxisRules() != null) {
                                                if (aChart.getAxisRules().isHorizontalAxisMaximumDefined()) {
                                                    if (Math.abs(currentX) > aChart.getAxisRules().getHorizontalAxisMaximum()) {
                                                        currentX = Math.signum(currentX) * aChart.getAxisRules().getHorizontalAxisMaximum();
                                                        maxCapped = true;
                                                    }
                                                }
                                            }

                                            double pixels;
                                            if (aChart.isHorizontalAxisLogarithmic()) {
                                                pixels = convertLogarithmicValueToPixels(currentX, currentMinX, currentMaxX, curveBounds.getWidth());
                                            } else {
                                                pixels = convertValueToPixels(currentX, currentMinX, currentMaxX, curveBounds.getWidth(), false);
                                            }
                                            double x = curveBounds.getMinX() + pixels;

                                            if (aChart.isVerticalAxisLogarithmic()) {
                                                pixels = chartHeight - convertLogarithmicValueToPixels(currentY, currentMinY, currentMaxY, curveBounds.getHeight());
                                            } else {
                                                pixels = chartHeight - convertValueToPixels(currentY, currentMinY, currentMaxY, curveBounds.getHeight(), this.chart.isVerticalAxisReversed());
                                            }
                                            double y = curveBounds.getMinY() + pixels;

                                            // Marker fill is the point color, or black, at half
                                            // opacity, drawn with a size of 1.5 * mainRatio.
                                            Color pointColor = curveFragment.getPointColor(i) != null ? curveFragment.getPointColor(i) : Color.BLACK;
                                            gd.setFill(new Color(pointColor.getRed(), pointColor.getGreen(), pointColor.getBlue(), pointColor.getOpacity() * 0.5));
                                            pointStyle.fillOnGraphicalDelegate(gd, x, y, mainRatio * 1.5);

                                            // if we need to draw the specific butress circle at left
                                            if (minCapped) {
                                                double[] lineDashes = gd.getLineDashes();
                                                gd.setLineDashes(null);
                                                gd.setStroke(gd.getFill());

                                                gd.setLineWidth(0.5 * mainRatio);

                                                double circleSize = (pointStyle == PointStyle.LITTLE_CIRCLE ? 7 : (pointStyle == PointStyle.CIRCULAR ? 9 : 8)) * mainRatio;
                                                gd.strokeOval(x - circleSize / 2, y - circleSize / 2, circleSize, circleSize);
                                                gd.strokeLine(x, y, x - 10 * mainRatio, y);
                                                gd.strokeLine(x - 10 * mainRatio, y, x - 7 * mainRatio, y - 3 * mainRatio);
                                                gd.strokeLine(x - 10 * mainRatio, y, x - 7 * mainRatio, y + 3 * mainRatio);

                                                gd.setLineWidth(1 * mainRatio);
                                                gd.setLineDashes(lineDashes);
                                            }

                                            // if we need to draw the specific butress circle at right
                                            if (maxCapped) {
                                                double[] lineDashes = gd.getLineDashes();
                                                gd.setLineDashes(null);
                                                gd.setStroke(gd.getFill());

                                                gd.setLineWidth(0.5 * mainRatio);

                                                double circleSize = (pointStyle == PointStyle.LITTLE_CIRCLE ? 7 : (pointStyle == PointStyle.CIRCULAR ? 9 : 8)) * mainRatio;
                                                gd.strokeOval(x - circleSize / 2, y - circleSize / 2, circleSize, circleSize);
                                                gd.strokeLine(x, y, x + 10 * mainRatio, y);
                                                gd.strokeLine(x + 10 * mainRatio, y, x + 7 * mainRatio, y - 3 * mainRatio);
                                                gd.strokeLine(x + 10 * mainRatio, y, x + 7 * mainRatio, y + 3 * mainRatio);

                                                gd.setLineWidth(1 * mainRatio);
                                                gd.setLineDashes(lineDashes);
                                            }
                                        } else {
                                            //
                                            // Envelope
                                            //

                                            // User rules
                                            double value;
                                            {
                                                // Envelope points get two markers, at the clamped
                                                // min and max X of the point on its row.
                                                value = curve.isMirrored() ? -curveFragment.getMinX(i) : curveFragment.getMinX(i);
                                                if (aChart.getAxisRules() != null) {
                                                    if (aChart.getAxisRules().isHorizontalAxisMinimumDefined()) {
                                                        if (value < aChart.getAxisRules().getHorizontalAxisMinimum()) {
                                                            value = aChart.getAxisRules().getHorizontalAxisMinimum();
                                                        }
                                                    }
                                                }
                                                if (aChart.getAxisRules() != null) {
                                                    if (aChart.getAxisRules().isHorizontalAxisMaximumDefined()) {
                                                        if (value > aChart.getAxisRules().getHorizontalAxisMaximum()) {
                                                            value = aChart.getAxisRules().getHorizontalAxisMaximum();
                                                        }
                                                    }
                                                }

                                                double pixels;
                                                if (aChart.isHorizontalAxisLogarithmic()) {
                                                    pixels = convertLogarithmicValueToPixels(value, currentMinX, currentMaxX, curveBounds.getWidth());
                                                } else {
                                                    pixels = convertValueToPixels(value, currentMinX, currentMaxX, curveBounds.getWidth(), false);
                                                }
                                                value = curveBounds.getMinX() + pixels;
                                            }
                                            double minX = value;
                                            {
                                                value = curve.isMirrored() ? -curveFragment.getMaxX(i) : curveFragment.getMaxX(i);
                                                if (aChart.getAxisRules() != null) {
                                                    if (aChart.getAxisRules().isHorizontalAxisMinimumDefined()) {
                                                        if (value < aChart.getAxisRules().getHorizontalAxisMinimum()) {
                                                            value = aChart.getAxisRules().getHorizontalAxisMinimum();
                                                        }
                                                    }
                                                }
                                                if (aChart.getAxisRules() != null) {
                                                    if (aChart.getAxisRules().isHorizontalAxisMaximumDefined()) {
                                                        if (value > aChart.getAxisRules().getHorizontalAxisMaximum()) {
                                                            value = aChart.getAxisRules().getHorizontalAxisMaximum();
                                                        }
                                                    }
                                                }

                                                double pixels;
                                                if (aChart.isHorizontalAxisLogarithmic()) {
                                                    pixels = convertLogarithmicValueToPixels(value, currentMinX, currentMaxX, curveBounds.getWidth());
                                                } else {
                                                    pixels = convertValueToPixels(value, currentMinX, currentMaxX, curveBounds.getWidth(), false);
                                                }
                                                value = curveBounds.getMinX() + pixels;
                                            }
                                            double maxX = value;

                                            double y;
                                            if (aChart.isVerticalAxisLogarithmic()) {
                                                y = chartHeight - convertLogarithmicValueToPixels(curveFragment.getY(i), currentMinY, currentMaxY, curveBounds.getHeight());
                                            } else {
                                                y = chartHeight - convertValueToPixels(curveFragment.getY(i), currentMinY, currentMaxY, curveBounds.getHeight(), this.chart.isVerticalAxisReversed());
                                            }
                                            y = curveBounds.getMinY() + y;

                                            Color pointColor = curveFragment.getPointColor(i) != null ? curveFragment.getPointColor(i) : Color.BLACK;

                                            // Envelope markers use the point color at full
                                            // opacity, unlike the half-opacity non-envelope
                                            // markers.
                                            gd.setFill(pointColor);
                                            pointStyle.fillOnGraphicalDelegate(gd, minX, y, mainRatio * 1.5);
                                            pointStyle.fillOnGraphicalDelegate(gd, maxX, y, mainRatio * 1.5);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Reached only when no early return happened, so extra lines are drawn over the finished
        // chart with the ChartInfo just published.
        this.drawAdditionalDrawings(gd);
    }

    private void drawAdditionalDrawings(GraphicalDelegate gd) {
        // Only the two known drawing kinds are rendered; any other AdditionalDrawing is ignored.
        for (AdditionalDrawing additionalDrawing : this.chart.getAdditionalDrawings()) {
            if (additionalDrawing instanceof ShearValueSelectionLine) {
                this.drawShearValueSelectionLine(gd, (ShearValueSelectionLine) additionalDrawing);
            } else if (additionalDrawing instanceof SoilLayerLine) {
                this.drawSoilLayerLine(gd, (SoilLayerLine) additionalDrawing);
            }
        }
    }

    private void drawShearValueSelectionLine(GraphicalDelegate gd, ShearValueSelectionLine shearValueSelectionLine) {
        // A negative selected index means nothing is selected and no line is drawn.
        if (shearValueSelectionLine.getSelectedShearValueIndex() > -1) {
            try {
                // The value of the selected shear entry is mapped with the stored ChartInfo like
                // any vertical value; any exception while looking it up or drawing leaves the line
                // out.
                double y = shearValueSelectionLine.getNailShearProfile().getShearValue(shearValueSelectionLine.getSelectedShearValueIndex()).getPoint();
                double pixels = this.chartInfo.getCurveBounds().getHeight() - convertValueToPixels(y, this.chartInfo.getMinY(), this.chartInfo.getMaxY(), this.chartInfo.getCurveBounds().getHeight(), this.chart.isVerticalAxisReversed());
                double y2 = this.chartInfo.getCurveBounds().getMinY() + pixels;
                gd.setStroke(Color.ORANGERED);

                double mainRatio = 1.4545;

                gd.setLineDashes(4.0 * mainRatio, 6.0 * mainRatio);
                // Line width is a fixed 2 pixels rather than scaled by mainRatio, and is reset to
                // 1 pixel afterwards; the line spans the full component width, not just the plot.
                gd.setLineWidth(2.0);
                gd.strokeLine(0, y2, this.getWidth(), y2);
                gd.setLineWidth(1.0);
                gd.setLineDashes(null);
            } catch (Exception e) {
                // Do nothing
            }
        }
    }

    private void drawSoilLayerLine(GraphicalDelegate gd, SoilLayerLine soilLayerLine) {
        // These are the starting sentinels of the range computation, so they remain only when no
        // point contributed a Y; mapping against them would be meaningless.
        if ((this.chartInfo.getMinY() == 1.0E+100) || (this.chartInfo.getMaxY() == -1.0E+100)) {
            return;
        }

        double y = soilLayerLine.getPoint();
        double pixels = this.chartInfo.getCurveBounds().getHeight() - convertValueToPixels(y, this.chartInfo.getMinY(), this.chartInfo.getMaxY(), this.chartInfo.getCurveBounds().getHeight(), this.chart.isVerticalAxisReversed());
        double y2 = this.chartInfo.getCurveBounds().getMinY() + pixels;
        gd.setStroke(Color.DARKGRAY);

        double mainRatio = 1.4545;

        // A finely dotted dark gray line, one scaled unit on and off, across the whole component.
        gd.setLineDashes(1.0 * mainRatio, 1.0 * mainRatio);
        gd.strokeLine(0, y2, this.getWidth(), y2);
        gd.setLineDashes(null);
    }

    private void drawTooltip(GraphicalDelegate gd) {
        // The whole tooltip is drawn under the lock so the MouseInfo and the ChartInfo it holds
        // cannot change while they are used.
        synchronized (this.lockObject) {

            // The tooltip uses its own scale of 1, so its sizes are plain pixels, independent of
            // the chart's mainRatio.
            double mainRatio = 1;

            MouseInfo currentMouseInfo = this.mouseInfo;

            if (currentMouseInfo != null) {
                gd.setFont(Font.font(12 * mainRatio));
                // The chart comes from the ChartInfo captured with the mouse position, keeping the
                // tooltip consistent with the layout it was measured against.
                Chart currentChart = currentMouseInfo.getChartInfo().getChart();
                TooltipFeeder tooltipFeeder = currentChart.getTooltipFeeder();

                // We draw line at nearest point's ordinate
                if (!currentChart.getCurves().isEmpty()) {

                    if (tooltipFeeder != null) {

                        // The feeder receives the pointer in chart values and a converter from
                        // chart values to component pixels that mirrors the drawing conversions,
                        // so it can compare candidate points by screen distance; it returns the
                        // chosen point in chart values or null.
                        javafx.geometry.Point2D nearestPoint = tooltipFeeder.findNearestPoint(currentChart, new javafx.geometry.Point2D(currentMouseInfo.getX(), currentMouseInfo.getY()), (x1, y1) -> {

                            double x, y;
                            double pixels;

                            if (currentChart.isHorizontalAxisLogarithmic()) {
                                pixels = convertLogarithmicValueToPixels(x1, currentMouseInfo.getChartInfo().getMinX(), currentMouseInfo.getChartInfo().getMaxX(), currentMouseInfo.getChartInfo().getCurveBounds().getWidth());
                            } else {
                                pixels = convertValueToPixels(x1, currentMouseInfo.getChartInfo().getMinX(), currentMouseInfo.getChartInfo().getMaxX(), currentMouseInfo.getChartInfo().getCurveBounds().getWidth(), false);
                            }
                            x = currentMouseInfo.getChartInfo().getCurveBounds().getMinX() + pixels;

                            if (currentChart.isVerticalAxisLogarithmic()) {
                                pixels = currentMouseInfo.getChartInfo().getCurveBounds().getHeight() - convertLogarithmicValueToPixels(y1, currentMouseInfo.getChartInfo().getMinY(), currentMouseInfo.getChartInfo().getMaxY(), currentMouseInfo.getChartInfo().getCurveBounds().getHeight());
                            } else {
                                pixels = currentMouseInfo.getChartInfo().getCurveBounds().getHeight() - convertValueToPixels(y1, currentMouseInfo.getChartInfo().getMinY(), currentMouseInfo.getChartInfo().getMaxY(), currentMouseInfo.getChartInfo().getCurveBounds().getHeight(), currentChart.isVerticalAxisReversed());
                            }
                            y = currentMouseInfo.getChartInfo().getCurveBounds().getMinY() + pixels;

                            return new javafx.geometry.Point2D(x, y);
                        });

                        if (nearestPoint != null) {

                            double x, y;
                            double pixels;

                            // The nearest point is converted back to pixels to compare its row
                            // with the pointer's.
                            if (currentChart.isHorizontalAxisLogarithmic()) {
                                pixels = convertLogarithmicValueToPixels(nearestPoint.getX(), currentMouseInfo.getChartInfo().getMinX(), currentMouseInfo.getChartInfo().getMaxX(), currentMouseInfo.getChartInfo().getCurveBounds().getWidth());
                            } else {
                                pixels = convertValueToPixels(nearestPoint.getX(), currentMouseInfo.getChartInfo().getMinX(), currentMouseInfo.getChartInfo().getMaxX(), currentMouseInfo.getChartInfo().getCurveBounds().getWidth(), false);
                            }
                            x = currentMouseInfo.getChartInfo().getCurveBounds().getMinX() + pixels;

                            if (currentChart.isVerticalAxisLogarithmic()) {
                                pixels = currentMouseInfo.getChartInfo().getCurveBounds().getHeight() - convertLogarithmicValueToPixels(nearestPoint.getY(), currentMouseInfo.getChartInfo().getMinY(), currentMouseInfo.getChartInfo().getMaxY(), currentMouseInfo.getChartInfo().getCurveBounds().getHeight());
                            } else {
                                pixels = currentMouseInfo.getChartInfo().getCurveBounds().getHeight() - convertValueToPixels(nearestPoint.getY(), currentMouseInfo.getChartInfo().getMinY(), currentMouseInfo.getChartInfo().getMaxY(), currentMouseInfo.getChartInfo().getCurveBounds().getHeight(), currentChart.isVerticalAxisReversed());
                            }
                            y = currentMouseInfo.getChartInfo().getCurveBounds().getMinY() + pixels;

                            // The tooltip appears only when that row is within 10 pixels of the
                            // pointer vertically: pointer at 200 and point at 207 shows it, a
                            // point at 212 does not.
                            if (Math.abs(y - currentMouseInfo.getMouseY()) <= 10) {
                                // We draw the horizontal line

                                List2<Abscissa> abscissae = new SmartList<>();
                                for (Curve curve : currentChart.getCurves()) {
                                    // Each curve reports either one value or a min and max pair at
                                    // the chosen point; null results and other lengths are
                                    // skipped.
                                    javafx.geometry.Point2D[] values = tooltipFeeder.getCurveValuesAtPoint(curve, nearestPoint);
                                    if (values != null) {

                                        if (values.length == 1) {
                                            double value = values[0].getX();
                                            // Single values are clamped to the rules directly
                                            // while the raw value is kept alongside in the
                                            // Abscissa.
                                            if (currentChart.getAxisRules() != null) {
                                                if (currentChart.getAxisRules().isHorizontalAxisMinimumDefined()) {
                                                    if (value < currentChart.getAxisRules().getHorizontalAxisMinimum()) {
                                                        value = currentChart.getAxisRules().getHorizontalAxisMinimum();
                                                    }
                                                }
                                            }
                                            if (currentChart.getAxisRules() != null) {
                                                if (currentChart.getAxisRules().isHorizontalAxisMaximumDefined()) {
                                                    if (value > currentChart.getAxisRules().getHorizontalAxisMaximum()) {
                                                        value = currentChart.getAxisRules().getHorizontalAxisMaximum();
                                                    }
                                                }
                                            }
                                            abscissae.add(new Abscissa(curve, value, values[0].getX()));
                                        } else if (values.length == 2) {
                                            double minValue = values[0].getX();
                                            double maxValue = values[1].getX();

                                            // Both ends of a pair are clamped to both rules, again
                                            // keeping the raw values.
                                            if (currentChart.getAxisRules() != null) {
                                                if (currentChart.getAxisRules().isHorizontalAxisMinimumDefined()) {
                                                    if (maxValue < currentChart.getAxisRules().getHorizontalAxisMinimum()) {
                                                        maxValue = currentChart.getAxisRules().getHorizontalAxisMinimum();
                                                    }
                                                }
                                            }
                                            if (currentChart.getAxisRules() != null) {
                                                if (currentChart.getAxisRules().isHorizontalAxisMaximumDefined()) {
                                                    if (maxValue > currentChart.getAxisRules().getHorizontalAxisMaximum()) {
                                                        maxValue = currentChart.getAxisRules().getHorizontalAxisMaximum();
                                                    }
                                                }
                                            }
                                            if (currentChart.getAxisRules() != null) {
                                                if (currentChart.getAxisRules().isHorizontalAxisMinimumDefined()) {
                                                    if (minValue < currentChart.getAxisRules().getHorizontalAxisMinimum()) {
                                                        minValue = currentChart.getAxisRules().getHorizontalAxisMinimum();
                                                    }
                                                }
                                            }
                                            if (currentChart.getAxisRules() != null) {
                                                if (currentChart.getAxisRules().isHorizontalAxisMaximumDefined()) {
                                                    if (minValue > currentChart.getAxisRules().getHorizontalAxisMaximum()) {
                                                        minValue = currentChart.getAxisRules().getHorizontalAxisMaximum();
                                                    }
                                                }
                                            }

                                            abscissae.add(new Abscissa(curve, minValue, values[0].getX(), maxValue, values[1].getX()));
                                        }
                                    }
                                }

                                // Draw the line of abscissa
                                gd.setStroke(Color.GRAY);
                                // A dashed gray guide line across the plot width marks the chosen
                                // row.
                                gd.setLineDashes(6 * mainRatio, 6 * mainRatio);
                                gd.strokeLine(currentMouseInfo.getChartInfo().getCurveBounds().getMinX(), y, currentMouseInfo.getChartInfo().getCurveBounds().getMinX() + currentMouseInfo.getChartInfo().getCurveBounds().getWidth(), y);
                                gd.setLineDashes(null);

                                // Sentinels outside the component: any drawn marker replaces them,
                                // so localMaxX still at -1 means no marker was placed.
                                double localMinX = this.getWidth() + 1;
                                double localMaxX = -1;

                                // Display each curve ordinate on the line
                                for (Abscissa abscissa : abscissae) {

                                    Color color = tooltipFeeder.getColorAtPoint(abscissa.getCurve(), nearestPoint);
                                    if (color == null) {
                                        color = Color.BLACK;
                                    }

                                    // Marker opacity is doubled and capped at 1 so markers stand
                                    // out over the half-opacity lines.
                                    gd.setFill(new Color(color.getRed(), color.getGreen(), color.getBlue(), Math.min(1.0, color.getOpacity() * 2.0)));

                                    // A NaN single value means the entry holds a min and max pair,
                                    // drawn as two markers; mirrored curves place markers at the
                                    // negated value, matching the lines.
                                    if (!Double.isNaN(abscissa.getAbscissa())) {
                                        if (currentChart.isHorizontalAxisLogarithmic()) {
                                            pixels = convertLogarithmicValueToPixels(abscissa.getCurve().isMirrored() ? -abscissa.getAbscissa() : abscissa.getAbscissa(), currentMouseInfo.getChartInfo().getMinX(), currentMouseInfo.getChartInfo().getMaxX(), currentMouseInfo.getChartInfo().getCurveBounds().getWidth());
                                        } else {
                                            pixels = convertValueToPixels(abscissa.getCurve().isMirrored() ? -abscissa.getAbscissa() : abscissa.getAbscissa(), currentMouseInfo.getChartInfo().getMinX(), currentMouseInfo.getChartInfo().getMaxX(), currentMouseInfo.getChartInfo().getCurveBounds().getWidth(), false);
                                        }
                                        x = currentMouseInfo.getChartInfo().getCurveBounds().getMinX() + pixels;
                                        if (x < localMinX) {
                                            localMinX = x;
                                        }
                                        if (x > localMaxX) {
                                            localMaxX = x;
                                        }
                                        // Markers are 8-pixel circles centered on the guide line.
                                        gd.fillOval(x - 4 * mainRatio, y - 4 * mainRatio, 8 * mainRatio, 8 * mainRatio);
                                    } else {
                                        if (currentChart.isHorizontalAxisLogarithmic()) {
                                            pixels = convertLogarithmicValueToPixels(abscissa.getCurve().isMirrored() ? -abscissa.getMinAbscissa() : abscissa.getMinAbscissa(), currentMouseInfo.getChartInfo().getMinX(), currentMouseInfo.getChartInfo().getMaxX(), currentMouseInfo.getChartInfo().getCurveBounds().getWidth());
                                        } else {
                                            pixels = convertValueToPixels(abscissa.getCurve().isMirrored() ? -abscissa.getMinAbscissa() : abscissa.getMinAbscissa(), currentMouseInfo.getChartInfo().getMinX(), currentMouseInfo.getChartInfo().getMaxX(), currentMouseInfo.getChartInfo().getCurveBounds().getWidth(), false);
                                        }

                                        x = currentMouseInfo.getChartInfo().getCurveBounds().getMinX() + pixels;
                                        if (x < localMinX) {
                                            localMinX = x;
                                        }
                                        if (x > localMaxX) {
                                            localMaxX = x;
                                        }
                                        gd.fillOval(x - 4 * mainRatio, y - 4 * mainRatio, 8 * mainRatio, 8 * mainRatio);

                                        if (currentChart.isHorizontalAxisLogarithmic()) {
                                            pixels = convertLogarithmicValueToPixels(abscissa.getCurve().isMirrored() ? -abscissa.getMaxAbscissa() : abscissa.getMaxAbscissa(), currentMouseInfo.getChartInfo().getMinX(), currentMouseInfo.getChartInfo().getMaxX(), currentMouseInfo.getChartInfo().getCurveBounds().getWidth());
                                        } else {
                                            pixels = convertValueToPixels(abscissa.getCurve().isMirrored() ? -abscissa.getMaxAbscissa() : abscissa.getMaxAbscissa(), currentMouseInfo.getChartInfo().getMinX(), currentMouseInfo.getChartInfo().getMaxX(), currentMouseInfo.getChartInfo().getCurveBounds().getWidth(), false);
                                        }
                                        x = currentMouseInfo.getChartInfo().getCurveBounds().getMinX() + pixels;
                                        if (x < localMinX) {
                                            localMinX = x;
                                        }
                                        if (x > localMaxX) {
                                            localMaxX = x;
                                        }
                                        gd.fillOval(x - 4 * mainRatio, y - 4 * mainRatio, 8 * mainRatio, 8 * mainRatio);
                                    }
                                }

                                if (localMaxX != -1) {

                                    // We put tooltip
                                    Script[] scripts = new Script[abscissae.size() + 1];
                                    // Tooltip text has one header line with the nearest point's Y
                                    // formatted by GUIFactory.DECIMAL_FORMATTER_000 and the suffix
                                    // " m", then one line per curve from the feeder; the widest
                                    // line sets the box width, and the height of the last line
                                    // measured is used for every line.
                                    double maxScriptWidth = 0;
                                    double scriptHeight = 0;
                                    for (int i = 0 ; i < abscissae.size() + 1 ; i++) {
                                        if (i == 0) {
                                            scripts[i] = new Script("X=" + GUIFactory.DECIMAL_FORMATTER_000.format(nearestPoint.getY()) + " m");
                                        } else {
                                            scripts[i] = tooltipFeeder.getCurveTextAtPoint(abscissae.get(i - 1).getCurve(), nearestPoint);
                                        }

                                        if (scripts[i] != null) {
                                            Dimension2D scriptDimensions = scripts[i].getDimensions(gd);
                                            double scriptWidth = scriptDimensions.getWidth();
                                            if (scriptWidth > maxScriptWidth) {
                                                maxScriptWidth = scriptWidth;
                                            }
                                            scriptHeight = scriptDimensions.getHeight();
                                        }
                                    }

                                    // Remove the missing scripts
                                    scripts = Arrays.stream(scripts).filter(script -> script != null).toArray(Script[]::new);

                                    double minVisibleX = 0;
                                    double maxVisibleX = this.getWidth();

                                    // Box height is one line height per remaining script plus 10:
                                    // three lines of 15 pixels give 55.
                                    double tooltipHeight = scriptHeight * scripts.length + 10;

                                    // We try to put the tooltip on right side
                                    BoundingBox tooltipBounds = new BoundingBox(localMaxX + 20, y - tooltipHeight / 2, maxScriptWidth + 20, tooltipHeight);

                                    // The box starts 20 pixels right of the rightmost marker,
                                    // centered on the guide line, and moves right one pixel at a
                                    // time while it covers either probe point, 10 pixels left or
                                    // 20 pixels right of the pointer.
                                    while ((tooltipBounds.contains(currentMouseInfo.getMouseX() - 10, currentMouseInfo.getMouseY())) || (tooltipBounds.contains(currentMouseInfo.getMouseX() + 20, currentMouseInfo.getMouseY()))) {
                                        tooltipBounds = new BoundingBox(tooltipBounds.getMinX() + 1, tooltipBounds.getMinY(), tooltipBounds.getWidth(), tooltipBounds.getHeight());
                                    }

                                    // Shifted up until the bottom fits, then down until the top is
                                    // at 0 or below it; a box taller than the component ends with
                                    // its top at 0.
                                    while (tooltipBounds.getMaxY() > this.getHeight()) {
                                        tooltipBounds = new BoundingBox(tooltipBounds.getMinX(), tooltipBounds.getMinY() - 1, tooltipBounds.getWidth(), tooltipBounds.getHeight());
                                    }
                                    while (tooltipBounds.getMinY() < 0) {
                                        tooltipBounds = new BoundingBox(tooltipBounds.getMinX(), tooltipBounds.getMinY() + 1, tooltipBounds.getWidth(), tooltipBounds.getHeight());
                                    }

                                    // If the tool tip is not fully visible we put it on left
                                    if (tooltipBounds.getMaxX() > maxVisibleX) {

                                        // If it overflows on the right, it moves 20 pixels left of
                                        // the leftmost marker, but only when that position fits
                                        // entirely.
                                        BoundingBox tooltipBounds2 = new BoundingBox(localMinX - 20 - tooltipBounds.getWidth(), tooltipBounds.getMinY(), tooltipBounds.getWidth(), tooltipBounds.getHeight());

                                        if (tooltipBounds2.getMinX() >= minVisibleX) {
                                            tooltipBounds = tooltipBounds2;
                                        }
                                    }

                                    // Rule out the intersection with the mouse
                                    while ((tooltipBounds.contains(currentMouseInfo.getMouseX() - 10, currentMouseInfo.getMouseY())) || (tooltipBounds.contains(currentMouseInfo.getMouseX() + 20, currentMouseInfo.getMouseY()))) {
                                        // Moves left one pixel at a time until it no longer covers
                                        // either probe point.
                                        tooltipBounds = new BoundingBox(tooltipBounds.getMinX() - 1, tooltipBounds.getMinY(), tooltipBounds.getWidth(), tooltipBounds.getHeight());
                                    }

                                    // If the tool tip is not fully visible we put it wherever there is space
                                    if (tooltipBounds.getMinX() < minVisibleX) {
                                        // A box past the left edge is pinned to it; if it then
                                        // overflows on the right, it goes 20 pixels right of the
                                        // pointer, else 10 pixels left of it, and back to the
                                        // right side when the left one would also be cut off.
                                        tooltipBounds = new BoundingBox(minVisibleX, tooltipBounds.getMinY(), tooltipBounds.getWidth(), tooltipBounds.getHeight());
                                    }
                                    if (tooltipBounds.getMaxX() > maxVisibleX) {
                                        tooltipBounds = new BoundingBox(currentMouseInfo.getMouseX() + 20, tooltipBounds.getMinY(), tooltipBounds.getWidth(), tooltipBounds.getHeight());
                                        if (tooltipBounds.getMaxX() > maxVisibleX) {
                                            tooltipBounds = new BoundingBox(currentMouseInfo.getMouseX() - 10 - tooltipBounds.getWidth(), tooltipBounds.getMinY(), tooltipBounds.getWidth(), tooltipBounds.getHeight());
                                            if (tooltipBounds.getMinX() < minVisibleX) {
                                                tooltipBounds = new BoundingBox(currentMouseInfo.getMouseX() + 20, tooltipBounds.getMinY(), tooltipBounds.getWidth(), tooltipBounds.getHeight());
                                            }
                                        }
                                    }

                                    // We build tooltip
                                    gd.setFill(TOOLTIP_COLOR);
                                    // The filled background is drawn first so the text lines are
                                    // painted on top of it.
                                    gd.fillRect(tooltipBounds.getMinX(), tooltipBounds.getMinY(), tooltipBounds.getWidth(), tooltipBounds.getHeight());
                                    gd.setFill(Color.BLACK);
                                    for (int i = 0 ; i < scripts.length ; i++) {
                                        // Lines are stacked one line height apart with 10 pixels
                                        // of left padding, the first baseline one line height
                                        // below the box top.
                                        scripts[i].paint(gd, tooltipBounds.getMinX() + 10, tooltipBounds.getMinY() + (i + 1) * scriptHeight);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Checks that every adjacent pair of labels leaves at least 6 * mainRatio, about 8.7 pixels,
     * between them: centers 40 pixels apart with two 30-pixel labels leave 40 - 15 - 15 = 10,
     * which passes. Lists of zero or one tick always pass; positions use the linear mapping only.
     */
    private static boolean areTicksCorrectlySpaced(Sequence<PreparedTick> preparedTicks, double min, double max, double dimension, double mainRatio, boolean reversed) {

        for (int i = 1 ; i < preparedTicks.size() ; i++) {

            double pixels1 = convertValueToPixels(preparedTicks.get(i - 1).getRealValue(), min, max, dimension, reversed);
            double pixels2 = convertValueToPixels(preparedTicks.get(i).getRealValue(), min, max, dimension, reversed);

            if (Math.abs(pixels2 - pixels1) - preparedTicks.get(i - 1).getNameDimensions().getWidth() / 2 - preparedTicks.get(i).getNameDimensions().getWidth() / 2 < 6 * mainRatio) {
                return false;
            }
        }

        return true;
    }

    private static double[] generateTicks(double min, double max, double dimension) {
        // Uses a default minimum of 20 pixels between ticks.
        return generateTicks(min, max, dimension, 20.0);
    }

    /**
     * Generates a sequence of values suitable as graduations with the minimal space required.
     *
     * @param min the minimal value on th axis
     * @param max the maximal value on the axis
     * @param dimension the physical dimension of the axis in pixels
     * @param minimalSpace the minimal space allowed between ticks
     * @return the sequence of choosen values.
     */
    public static double[] generateTicks(double min, double max, double dimension, double minimalSpace) {
        // Bounds are clamped to plus or minus 1e10, the span of the spacing table.
        min = Math.max(-1.0E+10, Math.min(1.0E+10, min));
        max = Math.max(-1.0E+10, Math.min(1.0E+10, max));
        double amplitude = max - min;

        double choosenTickOffset = 0.0;
        int index;

        // Choice of the space
        for (index = 0 ; index < TICK_OFFSETS.length ; index++) {

            choosenTickOffset = TICK_OFFSETS[index];

            // Picks the first spacing giving at least minimalSpace pixels per step. Example: range
            // 100 on 400 pixels with a minimum of 20 needs a step of at least 5, so 5 is chosen;
            // if no entry qualifies, the last one, 5e10, is left in place.
            if ((dimension * choosenTickOffset) / amplitude >= minimalSpace) {
                break;
            }
        }

        // Calculation of the first and last index for the ticks
        int unitMin = (int) Math.ceil(min / choosenTickOffset);
        int unitMax = (int) Math.floor(max / choosenTickOffset);

        // A range too narrow to contain a multiple of the step yields an empty array.
        double[] ticks = new double[Math.max(unitMax - unitMin + 1, 0)];

        try {
            if (ticks.length > 0) {
                for (int i = unitMin; i <= unitMax ; i++) {
                    ticks[i - unitMin] = choosenTickOffset * i;
                }
            }
        } catch (IndexOutOfBoundsException e) {
            // Do nothing
        }

        return ticks;
    }

    private static double[] generateLogarithmicTicks(double min, double max) {

        // Fixed list of candidate logarithmic ticks.
        double[] allTicks = new double[]{0.7, 0.8, 0.9, 1, 1.1, 1.2, 1.4, 1.6, 1.8, 2,
                2.2, 2.5, 2.8, 3.2, 3.5, 4,
                4.5, 5, 5.6, 6.3, 7.1, 8, 9, 10, 11, 16, 22};

        // Only entries inside the range are kept, so a range lying entirely outside the list
        // produces no ticks.
        return Arrays.stream(allTicks).filter(tick -> (tick >= min) && (tick <= max)).toArray();
    }

    /**
     * Convert value along an axes to the pixel coordinate assuming the axes
     * values increases from top to bottom if reversed is true, and bottom to top
     * otherwise.
     *
     * @param value the value in graph's referential
     * @param min the minimal value where graduations start
     * @param max the maximal value where graduations end
     * @param dimension the physical dimension of the axis in pixels
     * @param reversed true if values decreases from the min to the max
     * @return the corresponding value of pixel along the vertical axis
     */
    public static double convertValueToPixels(final double value, double min, double max, double dimension, boolean reversed) {
        // Linear mapping measured from the min side; a zero or negative amplitude is replaced by 1
        // to avoid dividing by zero. Example: range 0 to 20 over 200 pixels maps 15 to 150, or to
        // 25 when reversed. Values outside the range give offsets below 0 or above the dimension,
        // and vertical callers subtract the result from the height.
        double amplitude = max - min;
        if (amplitude <= 0.0) {
            amplitude = 1.0;
        }

        double pixels;
        if (reversed) {
            pixels = (dimension * (max - value)) / amplitude;
        } else {
            pixels = (dimension * (value - min)) / amplitude;
        }
        return pixels;
    }

    /**
     * Convert a value along a logarithmic axes to the pixel coordinate.
     *
     * @param value the value in graph's referential
     * @param min the minimal value where graduations start
     * @param max the maximal value where graduations end
     * @param dimension the physical dimension of the axis in pixels
     * @return the corresponding value of pixel along the vertical axis.
     */
    public static double convertLogarithmicValueToPixels(final double value, double min, double max, double dimension) {
        // Mapping on log10 distances: range 1 to 100 over 200 pixels maps 10 to 100. Bounds and
        // value must be positive; a non-positive value gives negative infinity or NaN.
        double amplitude = Math.log10(max) - Math.log10(min);
        if (amplitude <= 0.0) {
            amplitude = 1.0;
        }

        double pixels = (dimension * (Math.log10(value) - Math.log10(min))) / amplitude;

        return pixels;
    }

    /**
     * Convert a pixel value along an axes to graph's referential.
     *
     * @param pixels the pixel value along the axis
     * @param min the minimal value where graduations start
     * @param max the maximal value where graduations end
     * @param dimension the physical dimension of the axis in pixels
     * @param reversed true if values decreases from the min to the max
     * @return the corresponding value in graph's referential
     */
    public static double convertPixelsToValue(final double pixels, double min, double max, double dimension, boolean reversed) {
        // Inverse of the linear mapping without the amplitude guard: 150 pixels over 200 with
        // range 0 to 20 gives 15, reversed gives 5; a zero dimension divides by zero.
        if (reversed) {
            return max - (pixels * (max - min)) / dimension;
        } else {
            return (pixels * (max - min)) / dimension + min;
        }
    }

    /**
     * Convert a pixel value to a value along a logarithmic axes.
     *
     * @param pixels the pixel value along the axis
     * @param min the minimal value where graduations start
     * @param max the maximal value where graduations end
     * @param dimension the physical dimension of the axis in pixels
     * @return the corresponding value in graph's referential
     */
    public static double convertLogarithmicPixelsToValue(final double pixels, double min, double max, double dimension) {
        // Inverse of the logarithmic mapping: 100 pixels over 200 with range 1 to 100 gives 10 to
        // the power 1, that is 10.
        return Math.pow(10.0, (pixels * (Math.log10(max) - Math.log10(min))) / dimension + Math.log10(min));
    }
}
