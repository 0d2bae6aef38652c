/*
 * Tests how chart values map to pixel offsets along an axis and back, and that a mouse move over a
 * painted chart reports the value drawn under the pointer. The first test checks the static
 * conversions on linear, reversed and logarithmic axes. The second builds a one-curve chart with a
 * reversed vertical axis and paints it once on the event thread into an offscreen image. It then
 * reads the curve frame and axis ranges from the chart info, turns a chosen value into screen
 * coordinates, and sends a mouse move there.
 */
package evrilio.talren.gui.graph;

import static evrilio.talren.gui.graph.ChartComponent.convertLogarithmicPixelsToValue;
import static evrilio.talren.gui.graph.ChartComponent.convertLogarithmicValueToPixels;
import static evrilio.talren.gui.graph.ChartComponent.convertPixelsToValue;
import static evrilio.talren.gui.graph.ChartComponent.convertValueToPixels;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javafx.geometry.Bounds;
import javafx.scene.paint.Color;

import org.junit.jupiter.api.Test;

import evrilio.talren.gui.TestMainFrame;

/**
 * Passage des valeurs d'un graphique aux pixels et retour : axe linéaire, inversé (profondeurs vers le bas) ou
 * logarithmique, et valeur lue sous la souris là où le graphique la dessine.
 */
class ChartComponentTest {

    @Test
    void valuesAndPixelsConvertBothWaysOnLinearReversedAndLogarithmicAxes() {
        // 2.5 is a quarter of the 0..10 range, so it sits a quarter of the way along 400 pixels,
        // at 100.
        assertEquals(100.0, convertValueToPixels(2.5, 0, 10, 400, false));
        // Reversed, the same quarter is counted from the far end: 400 - 100 = 300.
        assertEquals(300.0, convertValueToPixels(2.5, 0, 10, 400, true));
        assertEquals(2.5, convertPixelsToValue(100, 0, 10, 400, false));
        assertEquals(2.5, convertPixelsToValue(300, 0, 10, 400, true));
        // On a log axis from 1 to 100, 10 lies halfway in decades (1 of 2), so it sits at half of
        // 400, at 200.
        assertEquals(200.0, convertLogarithmicValueToPixels(10, 1, 100, 400), 1e-9);
        assertEquals(10.0, convertLogarithmicPixelsToValue(200, 1, 100, 400), 1e-9);
        // un axe plat (min = max) place sa valeur à l'origine
        assertEquals(0.0, convertValueToPixels(5, 5, 5, 400, false));
    }

    @Test
    void theMouseReadsOnADepthChartTheValueDrawnUnderIt() throws Exception {
        DefaultCurve curve = new DefaultCurve(new GeneralNaming(new Script("T")), null, Color.BLUE, CurveStyle.SOLID, NumberFormatters.DECIMAL_FORMATTER_0);
        curve.addFragment(new CommutableCurveFragment(new double[] {0, 4, 10}, new double[] {0, 3, 6}));
        // A reversed vertical axis draws small depths near the top, as on a depth profile.
        Chart chart = ChartBuilder.instance().setTitle(new ScriptPair(new Script("Profondeur"))).addCurve(curve).setVerticalAxisReversed(true).build();
        // The component is sized and painted before its chart info is read, so the curve frame and
        // axis ranges below come from an actual layout.
        ChartComponent component = TestMainFrame.onEdt(() -> {
            ChartComponent drawn = new ChartComponent(chart);
            drawn.setSize(500, 400);
            drawn.paint(new BufferedImage(500, 400, BufferedImage.TYPE_INT_RGB).createGraphics());
            return drawn;
        });
        ChartInfo info = component.getChartInfo();
        Bounds bounds = info.getCurveBounds();
        // sur l'axe inversé, une faible profondeur est dessinée près du haut du cadre des courbes
        int x = (int) Math.round(bounds.getMinX() + convertValueToPixels(2.5, info.getMinX(), info.getMaxX(), bounds.getWidth(), false));
        // The offset is measured up from the frame's bottom edge. On a 0..6 axis over 300 pixels,
        // depth 1 reversed gives 250, so y lands 50 pixels below the top.
        int y = (int) Math.round(bounds.getMaxY() - convertValueToPixels(1, info.getMinY(), info.getMaxY(), bounds.getHeight(), true));
        TestMainFrame.onEdt(() -> {
            component.dispatchEvent(new MouseEvent(component, MouseEvent.MOUSE_MOVED, 0, 0, x, y, 0, false));
            return null;
        });
        // The tolerance is the value one pixel spans, which covers rounding the target to a whole
        // pixel.
        assertEquals(2.5, component.getMouseInfo().getX(), (info.getMaxX() - info.getMinX()) / bounds.getWidth());
        assertEquals(1, component.getMouseInfo().getY(), (info.getMaxY() - info.getMinY()) / bounds.getHeight());
    }
}
