/*
 * Exposes one leg of an interstitial pressure diagram as a two-point line segment: x is the local
 * abscissa and y the pressure, at the leg's start and at its end.
 */
package evrilio.talren.gui.propertypanel;

import javafx.scene.paint.Color;

import evrilio.talren.business.InterstitialPressureDiagramLeg;
import evrilio.talren.gui.graph.CurveFragment;
import evrilio.talren.gui.graph.CurveStyle;
import evrilio.talren.gui.graph.PointStyle;

public class InterstitialPressureDiagramCurveFragment implements CurveFragment {

	private final InterstitialPressureDiagramLeg leg;

	public InterstitialPressureDiagramCurveFragment(InterstitialPressureDiagramLeg leg) {
		this.leg = leg;
	}

	@Override
	public int getPointCount() {
		// Fixed at two, matching the two cases that getX and getY distinguish.
		return 2;
	}

	@Override
	public double getX(int index) {
		// Index 0 gives the start; every other index, including out-of-range ones, gives the end.
		if (index == 0) {
			return leg.getBeginLocalAbscissa();
		} else {
			return leg.getEndLocalAbscissa();
		}
	}

	@Override
	public double getMinX(int index) {
		// A single leg has no spread, so the minimum, the maximum and all three percentiles
		// collapse to the plotted x.
		return getX(index);
	}

	@Override
	public double getMaxX(int index) {
		return getX(index);
	}

	@Override
	public double getPercentile25(int index) {
		return getX(index);
	}

	@Override
	public double getPercentile50(int index) {
		return getX(index);
	}

	@Override
	public double getPercentile75(int index) {
		return getX(index);
	}

	@Override
	public double getY(int index) {
		if (index == 0) {
			return leg.getBeginPressure();
		} else {
			return leg.getEndPressure();
		}
	}

	@Override
	public PointStyle getPointStyle(int index) {
		return PointStyle.LITTLE_SQUARE;
	}

	@Override
	public Color getPointColor(int index) {
		return Color.ROYALBLUE;
	}

	@Override
	public CurveStyle getFragmentStyle() {
		return CurveStyle.SOLID;
	}

	@Override
	public Color getFragmentColor() {
		return Color.CORNFLOWERBLUE;
	}

	@Override
	public boolean isEnvelope() {
		return false;
	}

}
