/*
 * Curve for the interstitial pressure diagram: each leg returned by the profile diagram becomes
 * one two-point fragment, drawn as a solid royal blue line. The unit and the number formatter both
 * follow the unit system of the profile's project and are resolved on every call rather than
 * stored.
 */
package evrilio.talren.gui.propertypanel;

import java.text.Format;
import java.text.ParseException;

import javafx.scene.paint.Color;

import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.InterstitialPressureProfile;
import evrilio.talren.business.InterstitialPressureProfileUtils;
import evrilio.talren.business.Unit;
import evrilio.talren.business.UnitSystem;
import evrilio.talren.business.Units;
import evrilio.talren.gui.graph.Curve;
import evrilio.talren.gui.graph.CurveData;
import evrilio.talren.gui.graph.CurveFragment;
import evrilio.talren.gui.graph.CurveStyle;
import evrilio.talren.gui.graph.Formatter;
import evrilio.talren.gui.graph.Naming;

public class InterstitialPressureDiagramCurve implements Curve {

	private final InterstitialPressureProfile interstitialPressureProfile;

	public InterstitialPressureDiagramCurve(InterstitialPressureProfile interstitialPressureProfile) {
		this.interstitialPressureProfile = interstitialPressureProfile;
	}

	@Override
	public Naming getNaming() {
		return null;
	}

	@Override
	public Unit getUnit() {
		// KN maps to kilopascals and MN to megapascals; any other unit system falls through to
		// tonnes per square metre.
		if (interstitialPressureProfile.getStage().getProject().getUnitSystem() == UnitSystem.KN) {
			return Units.KILOPASCAL;
		} else if (interstitialPressureProfile.getStage().getProject().getUnitSystem() == UnitSystem.MN) {
			return Units.MEGAPASCAL;
		} else {
			return Units.TONNE_PER_SQUARED_METER;
		}
	}

	@Override
	public Sequence<CurveFragment> getFragments() {
		// The diagram is recomputed on every call and mapped leg by leg, so a profile with three
		// legs yields three fragments and an empty diagram yields none.
		return new SmartList<CurveFragment>(
			InterstitialPressureProfileUtils.getDiagram(interstitialPressureProfile).stream().map(InterstitialPressureDiagramCurveFragment::new).toArray(InterstitialPressureDiagramCurveFragment[]::new));
	}

	@Override
	public Sequence<CurveData> getDatas() {
		// No data series are attached; only the fragments carry values.
		return new SmartList<CurveData>(0);
	}

	@Override
	public Color getColor() {
		return Color.ROYALBLUE;
	}

	@Override
	public CurveStyle getStyle() {
		return CurveStyle.SOLID;
	}

	@Override
	public Formatter getFormatter() {
		// Each method fetches the project's formatter afresh instead of capturing it once, so
		// switching the unit system changes the formatting of a curve that is already built.
		return new Formatter() {

			@Override
			public String valueToString(double value) throws ParseException {
				return PropertyPanelUtils.getSystemUnitDependantFormatter(interstitialPressureProfile.getStage().getProject()).valueToString(value);
			}

			@Override
			public String valueToString(Object value) throws ParseException {
				return PropertyPanelUtils.getSystemUnitDependantFormatter(interstitialPressureProfile.getStage().getProject()).valueToString(value);
			}

			@Override
			public Object stringToValue(String string) throws ParseException {
				return PropertyPanelUtils.getSystemUnitDependantFormatter(interstitialPressureProfile.getStage().getProject()).stringToValue(string);
			}

			@Override
			public Format getFormat() {
				return PropertyPanelUtils.getSystemUnitDependantFormatter(interstitialPressureProfile.getStage().getProject()).getFormat();
			}
		};
	}

	@Override
	public boolean isShady() {
		return false;
	}

	@Override
	public boolean isMirrored() {
		return false;
	}

	@Override
	public Object getUserObject() {
		return null;
	}

	@Override
	public boolean isEnvelope() {
		return false;
	}

}
