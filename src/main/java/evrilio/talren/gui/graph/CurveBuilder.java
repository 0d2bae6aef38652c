package evrilio.talren.gui.graph;

import javafx.scene.paint.Color;

import org.apache.commons.math3.analysis.UnivariateFunction;

import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.Unit;

/**
 * A builder allowing construction of curves: arbitrary curves made of
 * fragments, y function of x curves, and x and y function of t curves.
 * <p>
 * The usage to fit with this builder is: 1) create each fragment: one fragment
 * if it is a regular and unique function (no break of derivative), two fragments
 * if it is a calibration formula, many fragments if you want to show the real
 * values used by creating the curve 2) create the curve.
 * <p>
 * Not thread safe; single shot.
 * @see Curve
 */
public class CurveBuilder {

	private Naming naming = null;
	private Unit unit = null;
	private final List2<CurveFragment> fragments = new SmartList();
	private final List2<CurveData> datas = new SmartList();
	private Color color = null;
	private CurveStyle style = null;
	private Formatter formatter = null;
	/**
	 * True by default, but only the arbitrary kind reads it; the function kinds always report
	 * false.
	 */
	private boolean shady = true;
	private boolean mirrored = false;
	private Object userObject = null;
	private UnivariateFunction firstFunction = null;
	private UnivariateFunction secondFunction = null;
	/**
	 * Both bounds at 0 means unset, and build refuses it for the function kinds. A range with at
	 * least one non-zero bound passes.
	 */
	private double minVariable = 0;
	private double maxVariable = 0;
	/**
	 * Number of intervals, so the function kinds give discretization + 1 points; the default 10
	 * gives 11 points.
	 */
	private int discretization = 10;
	/**
	 * Stays null until set, and build refuses a null kind.
	 */
	private CurveKind curveKind = null;

	private boolean alreadyBuilt = false;

	/**
	 * Constructor.
	 */
	private CurveBuilder() {
	}

	/**
	 * Sets the naming for the curve, optional
	 * 
	 * @param naming
	 *            the naming for the curve
	 * @return the curve builder for chaining
	 */
	public CurveBuilder setNaming(Naming naming) {
		this.naming = naming;
		return this;
	}

	/**
	 * Sets the unit for the curve, optional
	 * 
	 * @param unit
	 *            the unit for the curve
	 * @return the curve builder for chaining
	 */
	public CurveBuilder setUnit(Unit unit) {
		this.unit = unit;
		return this;
	}

	/**
	 * Adds a fragment to the builder, as desired
	 * 
	 * @param fragment
	 *            a fragment added to content of fragments
	 * @return the curve builder for chaining
	 */
	public CurveBuilder addFragment(CurveFragment fragment) {
		this.fragments.add(fragment);
		return this;
	}

	/**
	 * Adds a data (point of interest) to the builder, as desired
	 * 
	 * @param data
	 *            the point of interest
	 * @return the curve builder for chaining
	 */
	public CurveBuilder addData(CurveData data) {
		this.datas.add(data);
		return this;
	}

	/**
	 * Sets the color for the curve; mandatory for arbitrary curves
	 * 
	 * @param color
	 *            the color for the curve
	 * @return the curve builder for chaining
	 */
	public CurveBuilder setColor(Color color) {
		this.color = color;
		return this;
	}

	/**
	 * Sets the style for the curve to show
	 * 
	 * @param style
	 *            the style for the curve to show
	 * @return the curve builder for chaining
	 */
	public CurveBuilder setStyle(CurveStyle style) {
		this.style = style;
		return this;
	}

	/**
	 * Sets the formatter for the curve, may be left null
	 * 
	 * @param formatter
	 *            the formatter for the curve, possible null
	 * @return the curve builder for chaining
	 */
	public CurveBuilder setFormatter(Formatter formatter) {
		this.formatter = formatter;
		return this;
	}

	/**
	 * Sets the shady property of the curve; true by default.
	 * 
	 * @param shady
	 *            true if the curve must be shady
	 * @return the curve builder for chaining
	 */
	public CurveBuilder setShady(boolean shady) {
		this.shady = shady;
		return this;
	}

	/**
	 * Sets the mirrored property of the curve; false by default.
	 * 
	 * @param mirrored
	 *            true if the curve must be mirrored
	 * @return the curve builder for chaining
	 */
	public CurveBuilder setMirrored(boolean mirrored) {
		this.mirrored = mirrored;
		return this;
	}

	/**
	 * Sets the user object for the curve
	 * 
	 * @param userObject
	 *            the user object for the curve
	 * @return the curve builder for chaining
	 */
	public CurveBuilder setUserObject(Object userObject) {
		this.userObject = userObject;
		return this;
	}

	/**
	 * Sets the first function for the formula, to be used for both y_f(x) and
	 * x,y_f(t) kinds of curves.
	 * 
	 * @param firstFunction
	 * @return the curve builder for chaining
	 */
	public CurveBuilder setFirstFunction(UnivariateFunction firstFunction) {
		this.firstFunction = firstFunction;
		return this;
	}

	/**
	 * Sets the second function for the formula, to be used for the
	 * x,y_f(t) kind of curves.
	 * 
	 * @param secondFunction
	 * @return the curve builder for chaining
	 */
	public CurveBuilder setSecondFunction(UnivariateFunction secondFunction) {
		this.secondFunction = secondFunction;
		return this;
	}

	/**
	 * Sets the minimum variable for both y_f(x) and x,y_f(t) kinds of curves.
	 * 
	 * @param minVariable
	 * @return the curve builder for chaining
	 */
	public CurveBuilder setMinVariable(double minVariable) {
		this.minVariable = minVariable;
		return this;
	}

	/**
	 * Sets the maximum variable for both y_f(x) and x,y_f(t) kinds of curves.
	 * 
	 * @param maxVariable
	 * @return the curve builder for chaining
	 */
	public CurveBuilder setMaxVariable(double maxVariable) {
		this.maxVariable = maxVariable;
		return this;
	}

	/**
	 * Sets the number of intervals for the formula, to be used for both y_f(x)
	 * and x,y_f(t) kinds of curves; 10 by default.
	 * 
	 * @param discretization
	 * @return the curve builder for chaining
	 */
	public CurveBuilder setDiscretization(int discretization) {
		this.discretization = discretization;
		return this;
	}

	/**
	 * Sets the kind of the curve; mandatory before build
	 * 
	 * @param curveKind
	 * @return the curve builder for chaining
	 */
	public CurveBuilder setCurveKind(CurveKind curveKind) {
		this.curveKind = curveKind;
		return this;
	}

	/**
	 * The pseudo constructor: this method returns a curve ready to be used
	 * straightaway.
	 * 
	 * @return the built curve
	 * @throws IllegalStateException
	 *             if a required attribute for the curve kind is not set
	 * @throws IllegalStateException
	 *             if the builder is used twice
	 */
	public Curve build() {
		// The reuse check comes before any kind validation.
		if (this.alreadyBuilt) {
			throw new IllegalStateException(
					"This builder has already built a curve");
		}
		if (this.curveKind == null) {
			throw new IllegalStateException(
					"Curve kind must be set before building");
		}
		// Only the arbitrary kind requires a color and a style. The function kinds fall back to
		// black and SOLID.
		if (this.curveKind == CurveKind.ARBITRARY) {
			if (this.color == null) {
				throw new IllegalStateException(
						"Paint must be set before building");
			}
			if (this.style == null) {
				throw new IllegalStateException(
						"Curve style must be set before building");
			}
			// alreadyBuilt is set only on a success path, so a build that threw can be retried
			// once the missing attribute is set.
			this.alreadyBuilt = true;
			return new ArbitraryCurveImpl();
		}
		if (this.curveKind == CurveKind.Y_FUNCTION_OF_X) {
			if (this.firstFunction == null) {
				throw new IllegalStateException(
						"First function must be set before building");
			}
			// Only the both-zero case is refused. A min greater than max is accepted, and the
			// points then run from min down to max.
			if ((this.minVariable == 0) && (this.maxVariable == 0)) {
				throw new IllegalStateException(
						"Variable min and max must be set before building");
			}
			this.alreadyBuilt = true;
			return new YFunctionOfXCurveImpl();
		}
		if (this.curveKind == CurveKind.X_AND_Y_FUNCTION_OF_T) {
			if (this.firstFunction == null) {
				throw new IllegalStateException(
						"First function must be set before building");
			}
			if (this.secondFunction == null) {
				throw new IllegalStateException(
						"Second function must be set before building");
			}
			if ((this.minVariable == 0) && (this.maxVariable == 0)) {
				throw new IllegalStateException(
						"Variable min and max must be set before building");
			}
			this.alreadyBuilt = true;
			return new XAndYFunctionOfTCurveImpl();
		}
		// Reached only by a kind that none of the branches above handles.
		throw new IllegalStateException("Bad curve kind found");
	}

	/*****************************************************
	 * Public features
	 *****************************************************/

	/**
	 * Builder factory method.
	 * 
	 * @return the builder
	 */
	public static CurveBuilder instance() {
		return new CurveBuilder();
	}

	/*****************************************************
	 * Private classes
	 *****************************************************/

	/**
	 * The inner class that implements the interface in the case of curve kind
	 * "ARBITRARY".
	 */
	private class ArbitraryCurveImpl implements Curve {

		@Override
		public Naming getNaming() {
			return CurveBuilder.this.naming;
		}

		@Override
		public Unit getUnit() {
			return CurveBuilder.this.unit;
		}

		@Override
		public Sequence<CurveFragment> getFragments() {
			// A new sequence on each call; fragments added after build still appear, because the
			// builder list is read live.
			return CurveBuilder.this.fragments.cloneSequence();
		}

		@Override
		public Sequence<CurveData> getDatas() {
			return CurveBuilder.this.datas.cloneSequence();
		}

		@Override
		public Color getColor() {
			return CurveBuilder.this.color;
		}

		@Override
		public CurveStyle getStyle() {
			return CurveBuilder.this.style;
		}

		@Override
		public Formatter getFormatter() {
			return CurveBuilder.this.formatter;
		}

		@Override
		public boolean isShady() {
			return CurveBuilder.this.shady;
		}

		@Override
		public boolean isMirrored() {
			return CurveBuilder.this.mirrored;
		}

		@Override
		public Object getUserObject() {
			return CurveBuilder.this.userObject;
		}

		/**
		 * Returns false when there are no fragments.
		 */
		@Override
		public boolean isEnvelope() {
			// Stops at the first fragment that is an envelope
			for (CurveFragment fragment : CurveBuilder.this.fragments) {
				if (fragment.isEnvelope()) {
					return true;
				}
			}
			return false;
		}

	} // End of inner class ArbitraryCurveImpl

	/**
	 * The inner class that implements the interface in the case of curve kind
	 * "Y_FUNCTION_OF_X": a single fragment sampling the first function
	 * between the min and max variables.
	 */
	private class YFunctionOfXCurveImpl implements Curve {

		/**
		 * The function kinds ignore the builder's naming, unit, fragments, datas, shady and
		 * mirrored values; only color, style, formatter and user object are used.
		 */
		@Override
		public Naming getNaming() {
			return null;
		}

		@Override
		public Unit getUnit() {
			return null;
		}

		@Override
		public Sequence<CurveFragment> getFragments() {
			// Builds a new fragment on each call. Points are not stored, and each getX or getY
			// call recomputes its point.
			return new SmartList().add2(new CurveFragment() {

                public boolean isEnvelopeCurve() {
                    return false;
                }
				
				@Override
				public int getPointCount() {
					return CurveBuilder.this.discretization + 1;
				}
				
				@Override
				public double getX(int index) {
					// Linear interpolation written as min*(1-f) + max*f, so index 0 gives min
					// exactly and the last index gives max exactly. For example, min 0, max 2 and
					// discretization 4 give index 1 a factor of 0.25, so x is 0.5.
					double factor = ((double)index) / CurveBuilder.this.discretization;
					return CurveBuilder.this.minVariable * (1 - factor)
						 + CurveBuilder.this.maxVariable * factor;
				}
				
				@Override
				public double getMinX(int index) {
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
					// Recomputes the same x as getX, then evaluates the first function there on
					// every call. The function must accept every x in the range.
					double factor = ((double)index) / CurveBuilder.this.discretization;
					double x = CurveBuilder.this.minVariable * (1 - factor)
							 + CurveBuilder.this.maxVariable * factor;
					return CurveBuilder.this.firstFunction.value(x);
				}

				@Override
				public PointStyle getPointStyle(int index) {
					return PointStyle.NONE;
				}
				
				@Override
				public Color getPointColor(int index) {
					return null;
				}
				
				@Override
				public CurveStyle getFragmentStyle() {
					return null;
				}
				
				@Override
				public Color getFragmentColor() {
					return null;
				}

				@Override
				public boolean isEnvelope() {
					return false;
				}
				
			});
		}

		@Override
		public Sequence<CurveData> getDatas() {
			// Always empty, so data added with addData is not shown for this kind.
			return new SmartList(0);
		}

		@Override
		public Color getColor() {
			// Falls back to black when no color was set, since build does not require one for this
			// kind.
			return (CurveBuilder.this.color != null ?
					CurveBuilder.this.color : Color.BLACK);
		}

		@Override
		public CurveStyle getStyle() {
			return (CurveBuilder.this.style != null ?
					CurveBuilder.this.style : CurveStyle.SOLID);
		}

		@Override
		public Formatter getFormatter() {
			return CurveBuilder.this.formatter;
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
			return CurveBuilder.this.userObject;
		}

		@Override
		public boolean isEnvelope() {
			// Always false, because each sampled point has a single x.
			return false;
		}
		
	} // End of inner class YFunctionOfXCurveImpl

	/**
	 * The inner class that implements the interface in the case of curve kind
	 * "X_AND_Y_FUNCTION_OF_T": a single fragment sampling both functions
	 * between the min and max variables.
	 */
	private class XAndYFunctionOfTCurveImpl implements Curve {

		@Override
		public Naming getNaming() {
			return null;
		}

		@Override
		public Unit getUnit() {
			return null;
		}

		@Override
		public Sequence<CurveFragment> getFragments() {
			return new SmartList().add2(new CurveFragment() {

                public boolean isEnvelopeCurve() {
                    return false;
                }
				
				@Override
				public int getPointCount() {
					return CurveBuilder.this.discretization + 1;
				}
				
				@Override
				public double getX(int index) {
					// t is sampled like x in the y-of-x kind. The first function maps t to x and
					// the second maps t to y, so both must accept every t in the range.
					double factor = ((double)index) / CurveBuilder.this.discretization;
					double t = CurveBuilder.this.minVariable * (1 - factor)
							 + CurveBuilder.this.maxVariable * factor;
					return CurveBuilder.this.firstFunction.value(t);
				}
				
				@Override
				public double getMinX(int index) {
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
					double factor = ((double)index) / CurveBuilder.this.discretization;
					double t = CurveBuilder.this.minVariable * (1 - factor)
							 + CurveBuilder.this.maxVariable * factor;
					// Uses the same t as getX at this index, so x and y stay paired point by
					// point.
					return CurveBuilder.this.secondFunction.value(t);
				}

				@Override
				public PointStyle getPointStyle(int index) {
					return PointStyle.NONE;
				}
				
				@Override
				public Color getPointColor(int index) {
					return null;
				}
				
				@Override
				public CurveStyle getFragmentStyle() {
					return null;
				}
				
				@Override
				public Color getFragmentColor() {
					return null;
				}

				@Override
				public boolean isEnvelope() {
					return false;
				}

			});
		}

		@Override
		public Sequence<CurveData> getDatas() {
			// Always empty, so data added with addData is not shown for this kind either.
			return new SmartList(0);
		}

		@Override
		public Color getColor() {
			return (CurveBuilder.this.color != null ?
					CurveBuilder.this.color : Color.BLACK);
		}

		@Override
		public CurveStyle getStyle() {
			return (CurveBuilder.this.style != null ?
					CurveBuilder.this.style : CurveStyle.SOLID);
		}

		@Override
		public Formatter getFormatter() {
			return CurveBuilder.this.formatter;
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
			return CurveBuilder.this.userObject;
		}

		@Override
		public boolean isEnvelope() {
			return false;
		}
		
	} // End of inner class XAndYFunctionOfTCurveImpl

} // End of class
