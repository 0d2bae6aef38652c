/*
 * Draws one shear quantity along a nail. Each data curve plots a value taken from DiagramValue
 * entries against their position on the nail. A subclass supplies the extraction function, unit,
 * formatter and curve names. The inner curve classes read counts and entries from the shared
 * ShearValue each time a fragment is queried, so nothing is copied when the chart is built.
 * getCurves draws either one whole-diagram curve, or an external curve plus an optional internal
 * one, chosen by the stage's calculation type and the nail's mode. Each non-empty result starts
 * with a zero reference line, and soil layer boundaries are added as extra drawings.
 */
package evrilio.talren.gui.wizard;

import java.util.function.ToDoubleFunction;

import javafx.scene.paint.Color;

import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.CalculationMode;
import evrilio.talren.business.CompiledNail;
import evrilio.talren.business.DiagramValue;
import evrilio.talren.business.NailShearCalculationType;
import evrilio.talren.business.NailSoilInteraction;
import evrilio.talren.business.ShearValue;
import evrilio.talren.business.Unit;
import evrilio.talren.gui.graph.AdditionalDrawing;
import evrilio.talren.gui.graph.AxisRules;
import evrilio.talren.gui.graph.Chart;
import evrilio.talren.gui.graph.Curve;
import evrilio.talren.gui.graph.CurveData;
import evrilio.talren.gui.graph.CurveFragment;
import evrilio.talren.gui.graph.CurveStyle;
import evrilio.talren.gui.graph.DefaultCurve;
import evrilio.talren.gui.graph.DefaultSoilLayerLine;
import evrilio.talren.gui.graph.Formatter;
import evrilio.talren.gui.graph.MeasureBasedTooltipFeeder;
import evrilio.talren.gui.graph.Naming;
import evrilio.talren.gui.graph.Point;
import evrilio.talren.gui.graph.PointStyle;
import evrilio.talren.gui.graph.Script;
import evrilio.talren.gui.graph.TooltipFeeder;
import evrilio.talren.gui.graph.Zone;

public abstract class AbstractShearValueChart implements Chart {
	/**
	 * Picks the plotted quantity out of each DiagramValue; its result becomes the X coordinate of
	 * every data point, while the position along the nail is Y.
	 */
	private final ToDoubleFunction<DiagramValue> valueProvider;
	protected final ShearValue shearValue;

	public AbstractShearValueChart(ShearValue shearValue, ToDoubleFunction<DiagramValue> valueProvider) {
		super();
		this.shearValue = shearValue;
		this.valueProvider = valueProvider;
	}

	public ShearValue getShearValue() {
		return this.shearValue;
	}

	/**
	 * Shared base of the data curves. Each builds a single fragment on top of getDiagramValueCount
	 * and getDiagramValue, so a subclass only chooses which ShearValue series to read, plus its
	 * color and naming.
	 */
	private abstract class AbstractCurve implements Curve {
		@Override
		public Unit getUnit() {
			return AbstractShearValueChart.this.getUnit();
		}
		@Override
		public Sequence<CurveFragment> getFragments() {
			// The fragment is a live view rather than a copy: every getter goes back to the
			// ShearValue, so counts and values are read at draw time. Min, max and percentiles all
			// equal X because each point holds one value, not a spread.
			return new SmartList<CurveFragment>(1).add2(new CurveFragment() {
				@Override
				public int getPointCount() {
					return AbstractCurve.this.getDiagramValueCount();
				}
				@Override
				public double getX(int i) {
					return AbstractShearValueChart.this.valueProvider
							.applyAsDouble(AbstractCurve.this.getDiagramValue(i));
				}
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
					// Y is the position along the nail from getPoint; since the chart reverses its
					// vertical axis, larger positions are drawn lower.
					return AbstractCurve.this.getDiagramValue(i).getPoint();
				}
				@Override
				public PointStyle getPointStyle(int i) {
					// No point markers, so only the line in the curve's color shows.
					return PointStyle.NONE;
				}
				@Override
				public Color getPointColor(int i) {
					return AbstractCurve.this.getColor();
				}
				@Override
				public CurveStyle getFragmentStyle() {
					return CurveStyle.SOLID;
				}
				@Override
				public Color getFragmentColor() {
					return AbstractCurve.this.getColor();
				}
				@Override
				public boolean isEnvelope() {
					return false;
				}
			});
		}

		protected abstract int getDiagramValueCount();
		protected abstract DiagramValue getDiagramValue(int i);

		@Override
		public Sequence<CurveData> getDatas() {
			return new SmartList<>(0);
		}
		@Override
		public CurveStyle getStyle() {
			return CurveStyle.SOLID;
		}
		@Override
		public Formatter getFormatter() {
			return AbstractShearValueChart.this.getFormatter();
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
	}

	/**
	 * Used for every stage type other than LOADING_BY_POINT_LOADS, as the only data curve.
	 */
	private class WholeCurve extends AbstractCurve {
		@Override
		public Naming getNaming() {
			return AbstractShearValueChart.this.getWholeNaming();
		}

		@Override
		protected int getDiagramValueCount() {
			return AbstractShearValueChart.this.shearValue.getWholeDiagramValueCount();
		}

		@Override
		protected DiagramValue getDiagramValue(int i) {
			return AbstractShearValueChart.this.shearValue.getWholeDiagramValue(i);
		}

		@Override
		public Color getColor() {
			return Color.STEELBLUE;
		}
	}

	/**
	 * Drawn for every point-load stage, whatever the nail's calculation mode.
	 */
	private class ExternalCurve extends AbstractCurve {
		@Override
		public Naming getNaming() {
			return AbstractShearValueChart.this.getExternalNaming();
		}

		@Override
		protected int getDiagramValueCount() {
			return AbstractShearValueChart.this.shearValue.getExternalDiagramValueCount();
		}

		@Override
		protected DiagramValue getDiagramValue(int i) {
			return AbstractShearValueChart.this.shearValue.getExternalDiagramValue(i);
		}

		@Override
		public Color getColor() {
			return Color.DARKCYAN;
		}
	}

	/**
	 * Drawn only alongside the external curve, when the nail's mode is INTERNAL_AND_EXTERNAL.
	 */
	private class InternalCurve extends AbstractCurve {
		@Override
		public Naming getNaming() {
			return AbstractShearValueChart.this.getInternalNaming();
		}

		@Override
		protected int getDiagramValueCount() {
			return AbstractShearValueChart.this.shearValue.getInternalDiagramValueCount();
		}

		@Override
		protected DiagramValue getDiagramValue(int i) {
			return AbstractShearValueChart.this.shearValue.getInternalDiagramValue(i);
		}

		@Override
		public Color getColor() {
			return Color.PALEVIOLETRED;
		}
	}

	@Override
	public Sequence<Curve> getCurves() {
		// A null ShearValue yields no curves at all, not even the zero line, so nothing below
		// dereferences it.
		if (this.shearValue == null) {
			return new SmartList<>(0);
		} else {
			CompiledNail nail = this.shearValue.getNailShearProfile().getNail();
			// Reference line at zero along the whole nail length
			DefaultCurve zeroCurve = new DefaultCurve(null, null, Color.BLACK, CurveStyle.NONE, null);
			// The points (0, 0) and (0, length) span the nail at X = 0; a nail of length 6 gives a
			// segment from Y = 0 to Y = 6.
			zeroCurve.addFragment(new Point(0, 0));
			zeroCurve.addFragment(new Point(0, nail.getLength()));
			List2<Curve> curves;
			NailShearCalculationType nailShearCalculationType = this.shearValue
					.getNailShearProfile()
					.getStage()
					.getNailShearCalculationType();
			// Point-load stages show separate external and internal results; every other stage
			// uses the whole diagram.
			if (nailShearCalculationType == NailShearCalculationType.LOADING_BY_POINT_LOADS) {
				CalculationMode calculationMode = nail.getShearCalculationMode();
				// Capacity matches the final count: zero line plus external, plus internal under
				// INTERNAL_AND_EXTERNAL, so that mode gives 3 curves and any other mode gives 2.
				curves = new SmartList<Curve>(
						calculationMode == CalculationMode.INTERNAL_AND_EXTERNAL ?
								3 : 2)
						.add2(zeroCurve)
						.add2(new ExternalCurve());
				if (calculationMode == CalculationMode.INTERNAL_AND_EXTERNAL) {
					curves.add(new InternalCurve());
				}
			} else {
				curves = new SmartList<Curve>(2)
						.add2(zeroCurve)
						.add2(new WholeCurve());
			}
			return curves;
		}
	}

	/**
	 * Naming hooks, called through each curve's getNaming every time the chart asks, so labels may
	 * depend on the current ShearValue.
	 */
	protected abstract Naming getWholeNaming();
	protected abstract Naming getInternalNaming();
	protected abstract Naming getExternalNaming();
	/**
	 * Read by every curve through AbstractCurve.getUnit; curves exist only when shearValue is
	 * non-null.
	 */
	protected abstract Unit getUnit();

	@Override
	public Sequence<Zone> getZones() {
		return new SmartList<>(0);
	}

	@Override
	public Script getHorizontalAxisName() {
		return null;
	}

	@Override
	public Script getVerticalAxisName() {
		return new Script(Resource.getLabel("abscisse_repere_local_pieu_m"));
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
		// Reversed so that position along the nail grows downward.
		return true;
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
		// Stays empty when shearValue is null.
		List2<AdditionalDrawing> additionalDrawings = new SmartList<>();
		if (this.shearValue != null) {
			Sequence<NailSoilInteraction> nailSoilInteractions = this
					.shearValue
					.getNailShearProfile()
					.getNailSoilInteractions();
			// Starting at index 1 draws a line at the start of each interaction after the first,
			// i.e. at the boundaries between consecutive ones; three interactions give two lines,
			// while zero or one give none.
			for (int i = 1; i < nailSoilInteractions.size(); i++) {
				additionalDrawings.add(
						new DefaultSoilLayerLine(
								this.shearValue.getNailShearProfile(),
								nailSoilInteractions.get(i).getStartPosition()));
			}
		}
		return additionalDrawings;
	}

	@Override
	public TooltipFeeder getTooltipFeeder() {
		return new MeasureBasedTooltipFeeder();
	}

	protected abstract Formatter getFormatter();
}
