/*
 * Chart adapter that plots one interstitial pressure profile as a single curve on plain linear
 * axes, with no title, zones, extra drawings or axis rules. The curve list is rebuilt on every
 * getCurves() call, so the plot reads the profile's current state. The vertical axis label comes
 * from a resource whose %u placeholder is replaced by the pressure unit string of the profile's
 * project unit system. Tooltips come from a measure-based feeder.
 */
package evrilio.talren.gui.propertypanel;

import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.InterstitialPressureProfile;
import evrilio.talren.gui.graph.AdditionalDrawing;
import evrilio.talren.gui.graph.AxisRules;
import evrilio.talren.gui.graph.Chart;
import evrilio.talren.gui.graph.Curve;
import evrilio.talren.gui.graph.MeasureBasedTooltipFeeder;
import evrilio.talren.gui.graph.Script;
import evrilio.talren.gui.graph.ScriptPair;
import evrilio.talren.gui.graph.TooltipFeeder;
import evrilio.talren.gui.graph.Zone;

public class InterstitialPressureDiagramChart implements Chart {

	private final InterstitialPressureProfile interstitialPressureProfile;

	public InterstitialPressureDiagramChart(InterstitialPressureProfile interstitialPressureProfile) {
		this.interstitialPressureProfile = interstitialPressureProfile;
	}

	@Override
	public ScriptPair getTitle() {
		return null;
	}

	@Override
	public Sequence<Curve> getCurves() {
		return new SmartList<Curve>(1).add2(new InterstitialPressureDiagramCurve(interstitialPressureProfile));
	}

	@Override
	public Sequence<Zone> getZones() {
		return new SmartList<Zone>(0);
	}

	@Override
	public Script getHorizontalAxisName() {
		return new Script(Resource.getLabel("x_local_m"));
	}

	@Override
	public Script getVerticalAxisName() {
		// The unit string is looked up through profile, stage and project on each call, so a
		// changed unit system shows on the next redraw.
		return new Script(
			Resource.getLabel2("pression_interstitielle_u").withString("%u").replacedBy(interstitialPressureProfile.getStage().getProject().getUnitSystem().getPressureUnitString()).compiled());
	}

	@Override
	public boolean isHorizontalAxisLogarithmic() {
		return false;
	}

	@Override
	public boolean isVerticalAxisLogarithmic() {
		return false;
	}

	@Override
	public boolean isVerticalAxisReversed() {
		return false;
	}

	@Override
	public AxisRules getAxisRules() {
		return null;
	}

	@Override
	public boolean isEnvelope() {
		return false;
	}

	@Override
	public Sequence<AdditionalDrawing> getAdditionalDrawings() {
		return new SmartList<AdditionalDrawing>(0);
	}

	@Override
	public TooltipFeeder getTooltipFeeder() {
		return new MeasureBasedTooltipFeeder();
	}

}
