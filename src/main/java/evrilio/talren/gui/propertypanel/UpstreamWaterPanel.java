/*
 * Upstream variant of the water panel: its table uses the active earth pressure water definition
 * of each soil layer, and it supplies a water pressure chart driven by the shared situation
 * supplier. The chart holds two curves: a marker at the origin that draws no line, and a blue
 * water pressure curve. Every curve method queries the supplier when it is called, so the chart
 * follows the current situation. A null situation is tolerated by falling back to the KN unit
 * system and three-decimal formatting.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.geom.Point2D;
import java.util.function.BiFunction;
import java.util.function.Supplier;

import javafx.scene.paint.Color;

import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.ReadOnlySoilLayer;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Unit;
import evrilio.talren.business.UnitSystem;
import evrilio.talren.business.Units;
import evrilio.talren.business.WallSide;
import evrilio.talren.business.WallSoilInfoBuilder;
import evrilio.talren.business.WallWaterSoilLayerDefinition;
import evrilio.talren.gui.graph.AdditionalDrawing;
import evrilio.talren.gui.graph.AxisRules;
import evrilio.talren.gui.graph.Chart;
import evrilio.talren.gui.graph.Curve;
import evrilio.talren.gui.graph.CurveData;
import evrilio.talren.gui.graph.CurveFragment;
import evrilio.talren.gui.graph.CurveStyle;
import evrilio.talren.gui.graph.DefaultCurve;
import evrilio.talren.gui.graph.Formatter;
import evrilio.talren.gui.graph.GeneralNaming;
import evrilio.talren.gui.graph.MeasureBasedTooltipFeeder;
import evrilio.talren.gui.graph.Naming;
import evrilio.talren.gui.graph.NumberFormatters;
import evrilio.talren.gui.graph.Point;
import evrilio.talren.gui.graph.PointStyle;
import evrilio.talren.gui.graph.Script;
import evrilio.talren.gui.graph.ScriptPair;
import evrilio.talren.gui.graph.TooltipFeeder;
import evrilio.talren.gui.graph.Zone;

public class UpstreamWaterPanel extends AbstractWaterPanel {

	public UpstreamWaterPanel(Supplier<Situation> situationProvider) {
		super(situationProvider);
	}

	@Override
	protected Chart getChart() {
		// A new anonymous chart is built on each call; it reads situationProvider through the
		// enclosing instance, which the base constructor sets before invoking this method.
		return new Chart() {

			@Override
			public ScriptPair getTitle() {
				// The title is rebuilt from the resource on each call.
				return new ScriptPair(new Script(Resource.getLabel("diagramme_pression_eau")));
			}

			@Override
			public Sequence<Curve> getCurves() {
				// Curve style NONE means this curve draws no line; it only contributes the single
				// point (0,0) to the plotted data.
				DefaultCurve zeroCurve = new DefaultCurve(null, null, Color.BLACK, CurveStyle.NONE, null);
				zeroCurve.addFragment(new Point(0.0, 0.0));

				List2<Curve> curves = new SmartList<Curve>(2)

					.add2(zeroCurve)

					.add2(new Curve() {

						@Override
						public Naming getNaming() {
							return new GeneralNaming(new Script(Resource.getLabel("pression_eau")));
						}

						@Override
						public Unit getUnit() {
							Situation situation = situationProvider.get();
							// With no situation the unit system defaults to KN, so the unit is
							// kilopascals; MN gives megapascals and any other system gives tonnes
							// per square metre.
							UnitSystem unitSystem = (situation == null ? UnitSystem.KN : situation.getStage().getProject().getUnitSystem());
							if (unitSystem == UnitSystem.KN) {
								return Units.KILOPASCAL;
							} else if (unitSystem == UnitSystem.MN) {
								return Units.MEGAPASCAL;
							} else {
								return Units.TONNE_PER_SQUARED_METER;
							}
						}

						@Override
						public Sequence<CurveFragment> getFragments() {
							// Created fresh on each call; the anonymous fragment below reads this
							// list for its point count and its coordinates.
							List2<Point2D> points = new SmartList<Point2D>();

							Situation situation = situationProvider.get();
							// Both checks are needed because the call below dereferences the
							// selected wall as well as the situation's stage and project.
							if ((situation != null) && (situation.getSelectedWall() != null)) {
								situation.getSelectedWall().getWallType().getActiveEarthPressureFictitiousPlane(situation.getSelectedWall(), situation,
									new WallSoilInfoBuilder(situation.getSelectedWall(), situation.getStage().getProject(), situation.getStage(), situation, WallSide.UPSTREAM).build());
							}

							// Always exactly one fragment, even when the point list is empty.
							return new SmartList<CurveFragment>(1).add2(new CurveFragment() {

								@Override
								public int getPointCount() {
									return points.size();
								}

								@Override
								public double getX(int index) {
									return points.get(index).getX();
								}

								@Override
								public double getMinX(int index) {
									// Each point stands alone, so the minimum, the maximum and the
									// percentiles all return the point's own x.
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
									return points.get(index).getY();
								}

								@Override
								public PointStyle getPointStyle(int index) {
									return PointStyle.NONE;
								}

								@Override
								public Color getPointColor(int index) {
									return Color.BLUE;
								}

								@Override
								public CurveStyle getFragmentStyle() {
									return CurveStyle.SOLID;
								}

								@Override
								public Color getFragmentColor() {
									return Color.BLUE;
								}

								@Override
								public boolean isEnvelope() {
									return false;
								}

							});

						}

						@Override
						public Sequence<CurveData> getDatas() {
							return new SmartList<CurveData>(0);
						}

						@Override
						public Color getColor() {
							return Color.BLUE;
						}

						@Override
						public CurveStyle getStyle() {
							return CurveStyle.SOLID;
						}

						@Override
						public Formatter getFormatter() {
							Situation situation = situationProvider.get();
							// The project formatter is matched to a graph formatter by identity:
							// the 0 and 00 constants map to their graph counterparts, and anything
							// else, including the default used for a null situation, maps to three
							// decimals. For example, a project using DECIMAL_FORMATTER_00 yields
							// NumberFormatters.DECIMAL_FORMATTER_00.
							evrilio.common.Formatter formatter = (situation == null ? GUIFactory.DECIMAL_FORMATTER_000 : PropertyPanelUtils.getSystemUnitDependantFormatter(situation.getStage().getProject()));
							if (formatter == GUIFactory.DECIMAL_FORMATTER_0) {
								return NumberFormatters.DECIMAL_FORMATTER_0;
							} else if (formatter == GUIFactory.DECIMAL_FORMATTER_00) {
								return NumberFormatters.DECIMAL_FORMATTER_00;
							} else {
								return NumberFormatters.DECIMAL_FORMATTER_000;
							}
						}

						@Override
						public boolean isShady() {
							return true;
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

					});

				return curves;
			}

			@Override
			public Sequence<Zone> getZones() {
				return new SmartList<Zone>(0);
			}

			@Override
			public Script getHorizontalAxisName() {
				return new Script(Resource.getLabel("pression_eau"));
			}

			@Override
			public Script getVerticalAxisName() {
				return new Script(Resource.getLabel("cote"));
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

		};
	}

	@Override
	protected BiFunction<Situation, ReadOnlySoilLayer, WallWaterSoilLayerDefinition> getSoilLayerDefinitionProvider() {
		// Active earth pressure counterpart of the downstream panel's passive definition; the base
		// class calls this once at construction and again in every update().
		return Situation::getWallWaterActiveEarthPressureSoilLayerDefinitionForSoilLayer;
	}

}
