/*
 * Draws the frontal nail-soil interaction law as a displacement-pressure curve of three points.
 * The points are the origin, pressure p reached at displacement p/kf, and a plateau at p extended
 * to displacement 2p/kf. Every input comes from a supplier read each time a coordinate is
 * requested, so the curve follows current values without rebuilding the chart. The law type picks
 * which NailSoilInteractionLawType formulas give kf and p: CUSTOMIZED uses b, ksb and pMax; PMT
 * uses b, em, pf and alpha; CPT uses b, qc and soil type. A null law type yields an empty curve.
 */
package evrilio.talren.gui.wizard;

import java.util.function.DoubleSupplier;
import java.util.function.Supplier;

import javafx.scene.paint.Color;

import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.NailSoilInteractionLawType;
import evrilio.talren.business.NailSoilInteractionSoilType;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Units;
import evrilio.talren.gui.graph.AdditionalDrawing;
import evrilio.talren.gui.graph.AxisRules;
import evrilio.talren.gui.graph.Chart;
import evrilio.talren.gui.graph.Curve;
import evrilio.talren.gui.graph.CurveFragment;
import evrilio.talren.gui.graph.CurveStyle;
import evrilio.talren.gui.graph.DefaultCurve;
import evrilio.talren.gui.graph.MeasureBasedTooltipFeeder;
import evrilio.talren.gui.graph.NumberFormatters;
import evrilio.talren.gui.graph.PointStyle;
import evrilio.talren.gui.graph.Script;
import evrilio.talren.gui.graph.ScriptPair;
import evrilio.talren.gui.graph.TooltipFeeder;
import evrilio.talren.gui.graph.Zone;

public class NailSoilInteractionChart implements Chart {
	/**
	 * None of these suppliers is called in the constructor; each is queried inside the fragment
	 * getters, so the law type may be read several times for a single point.
	 */
	private final DoubleSupplier bSupplier;
	private final Supplier<NailSoilInteractionLawType> lawTypeSupplier;
	private final DoubleSupplier emSupplier;
	private final DoubleSupplier pfSupplier;
	private final DoubleSupplier alphaSupplier;
	private final DoubleSupplier qcSupplier;
	private final Supplier<NailSoilInteractionSoilType> soilTypeSupplier;
	private final DoubleSupplier ksbSupplier;
	private final DoubleSupplier pMaxSupplier;

	public NailSoilInteractionChart(
			DoubleSupplier bSupplier,
			Supplier<NailSoilInteractionLawType> lawTypeSupplier,
			DoubleSupplier emSupplier,
			DoubleSupplier pfSupplier,
			DoubleSupplier alphaSupplier,
			DoubleSupplier qcSupplier,
			Supplier<NailSoilInteractionSoilType> soilTypeSupplier,
			DoubleSupplier ksbSupplier,
			DoubleSupplier pMaxSupplier) {
		this.bSupplier = bSupplier;
		this.lawTypeSupplier = lawTypeSupplier;
		this.emSupplier = emSupplier;
		this.pfSupplier = pfSupplier;
		this.alphaSupplier = alphaSupplier;
		this.qcSupplier = qcSupplier;
		this.soilTypeSupplier = soilTypeSupplier;
		this.ksbSupplier = ksbSupplier;
		this.pMaxSupplier = pMaxSupplier;
	}

	@Override
	public ScriptPair getTitle() {
		return new ScriptPair(new Script(Resource.getLabel("loi_comportement_frontal")));
	}

	@Override
	public Sequence<Curve> getCurves() {
		// The unit and formatter are fixed here, independent of the project unit system used by
		// the axis labels.
		DefaultCurve curve = new DefaultCurve(
				null,
				Units.KILOPASCAL,
				Color.CORAL,
				CurveStyle.SOLID,
				NumberFormatters.DECIMAL_FORMATTER_000,
				false);
		curve.addFragment(new CurveFragment() {
			@Override
			public int getPointCount() {
				// No points when no law type is chosen; otherwise exactly three, at indices 0, 1
				// and 2.
				return NailSoilInteractionChart.this.lawTypeSupplier.get() == null ? 0 : 3;
			}
			@Override
			public double getX(int i) {
				// Index 0 is the origin for every law type.
				if (i == 0) {
					return 0;
				}
				double kf = 0;
				double p = 0;
				if (NailSoilInteractionChart.this.lawTypeSupplier.get() == NailSoilInteractionLawType.CUSTOMIZED) {
					kf = NailSoilInteractionLawType.customizedKf(
							NailSoilInteractionChart.this.bSupplier.getAsDouble(),
							NailSoilInteractionChart.this.ksbSupplier.getAsDouble());
					p = NailSoilInteractionLawType.customizedP(
							NailSoilInteractionChart.this.pMaxSupplier.getAsDouble());
				} else if (NailSoilInteractionChart.this.lawTypeSupplier.get() == NailSoilInteractionLawType.PMT) {
					kf = NailSoilInteractionLawType.pmtKf(
							NailSoilInteractionChart.this.bSupplier.getAsDouble(),
							NailSoilInteractionChart.this.emSupplier.getAsDouble(),
							NailSoilInteractionChart.this.pfSupplier.getAsDouble(),
							NailSoilInteractionChart.this.alphaSupplier.getAsDouble());
					p = NailSoilInteractionLawType.pmtP(
							NailSoilInteractionChart.this.bSupplier.getAsDouble(),
							NailSoilInteractionChart.this.emSupplier.getAsDouble(),
							NailSoilInteractionChart.this.pfSupplier.getAsDouble(),
							NailSoilInteractionChart.this.alphaSupplier.getAsDouble());
				} else if (NailSoilInteractionChart.this.lawTypeSupplier.get() == NailSoilInteractionLawType.CPT) {
					kf = NailSoilInteractionLawType.cptKf(
							NailSoilInteractionChart.this.bSupplier.getAsDouble(),
							NailSoilInteractionChart.this.qcSupplier.getAsDouble(),
							NailSoilInteractionChart.this.soilTypeSupplier.get());
					p = NailSoilInteractionLawType.cptP(
							NailSoilInteractionChart.this.bSupplier.getAsDouble(),
							NailSoilInteractionChart.this.qcSupplier.getAsDouble(),
							NailSoilInteractionChart.this.soilTypeSupplier.get());
				}
				// With kf = 2000 and p = 100, point 1 is at X = 0.05 and point 2 at X = 0.1. A kf
				// of 0 gives an infinite or NaN X under double division rather than an exception.
				if (i == 1) {
					return p / kf;
				} else {
					return 2 * p / kf;
				}
			}
			// Single-valued points: min, max and percentiles all equal X.
			@Override
			public double getMinX(int i) {
				return this.getX(i);
			}
			@Override
			public double getMaxX(int i) {
				return this.getX(i);
			}
			@Override
			public double getPercentile25(int i) {
				return this.getX(i);
			}
			@Override
			public double getPercentile50(int i) {
				return this.getX(i);
			}
			@Override
			public double getPercentile75(int i) {
				return this.getX(i);
			}
			@Override
			public double getY(int i) {
				// Repeats the p branches of getX without kf. Indices 1 and 2 share the same p,
				// which makes the last segment flat.
				if (i == 0) {
					return 0;
				}
				double p = 0;
				if (NailSoilInteractionChart.this.lawTypeSupplier.get() == NailSoilInteractionLawType.CUSTOMIZED) {
					p = NailSoilInteractionLawType.customizedP(
							NailSoilInteractionChart.this.pMaxSupplier.getAsDouble());
				} else if (NailSoilInteractionChart.this.lawTypeSupplier.get() == NailSoilInteractionLawType.PMT) {
					p = NailSoilInteractionLawType.pmtP(
							NailSoilInteractionChart.this.bSupplier.getAsDouble(),
							NailSoilInteractionChart.this.emSupplier.getAsDouble(),
							NailSoilInteractionChart.this.pfSupplier.getAsDouble(),
							NailSoilInteractionChart.this.alphaSupplier.getAsDouble());
				} else if (NailSoilInteractionChart.this.lawTypeSupplier.get() == NailSoilInteractionLawType.CPT) {
					p = NailSoilInteractionLawType.cptP(
							NailSoilInteractionChart.this.bSupplier.getAsDouble(),
							NailSoilInteractionChart.this.qcSupplier.getAsDouble(),
							NailSoilInteractionChart.this.soilTypeSupplier.get());
				}
				return p;
			}
			@Override
			public PointStyle getPointStyle(int i) {
				// Unlike the shear charts, these points are marked with circles in a color
				// separate from the line.
				return PointStyle.CIRCULAR;
			}
			@Override
			public Color getPointColor(int i) {
				return Color.BLUEVIOLET;
			}
			@Override
			public CurveStyle getFragmentStyle() {
				return CurveStyle.SOLID;
			}
			@Override
			public Color getFragmentColor() {
				return Color.CORAL;
			}
			@Override
			public boolean isEnvelope() {
				return false;
			}
		});
		// A single curve, with no zones or additional drawings.
		return new SmartList<Curve>(1).add2(curve);
	}

	@Override
	public Sequence<Zone> getZones() {
		return new SmartList<Zone>(0);
	}

	@Override
	public Script getHorizontalAxisName() {
		// Passes the pair "%u" and the project's length unit string to the label lookup;
		// ProjectUtils.getProject() is read on every call, so the label follows the current
		// project.
		return new Script(Resource.getLabel("deplacement_u", new String[] {"%u", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}));
	}

	@Override
	public Script getVerticalAxisName() {
		// Same substitution as the horizontal label, using the project's pressure unit string.
		return new Script(Resource.getLabel("pression_p", new String[] {"%u", ProjectUtils.getProject().getUnitSystem().getPressureUnitString()}));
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
		return new SmartList<>(0);
	}

	@Override
	public TooltipFeeder getTooltipFeeder() {
		return new MeasureBasedTooltipFeeder();
	}
}
