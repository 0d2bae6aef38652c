package evrilio.talren.gui.graph;

import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;

/**
 * A builder in order to construct a Chart.
 * <p>
 * Pattern: Builder
 * <p>
 * Technical points: not thread safe; the lists of curves, zones and additional
 * drawings of the builder are used by the built chart; single shot
 * @see Chart
 */
public class ChartBuilder {

	/**
	 * Stays null until setTitle is called, and build refuses a null title.
	 */
	private ScriptPair title = null;
	/**
	 * These lists are never copied at build time. The chart reads them on every call, so adding to
	 * the builder after build still changes what the built chart returns.
	 */
	private final List2<Curve> curves = new SmartList();
	private final List2<Zone> zones = new SmartList();
	private Script horizontalAxisName = null;
	private Script verticalAxisName = null;
	private boolean horizontalAxisLogarithmic = false;
	private boolean verticalAxisLogarithmic = false;
	private boolean verticalAxisReversed = false;
	/**
	 * Null means no axis rules, and the chart then returns null from getAxisRules.
	 */
	private AxisRules axisRules = null;
	private final List2<AdditionalDrawing> additionalDrawings = new SmartList();
	private TooltipFeeder tooltipFeeder = null;
	
	
	/**
	 * Set only by a successful build, so any later build call throws.
	 */
	private boolean alreadyBuilt = false;
	
	
	
	/**
	 * Constructor.
	 */
	private ChartBuilder() {
	}
	
	
	/**
	 * Sets the title. Mandatory before build.
	 * @param title the title, mandatory before build
	 * @return the chart builder for chaining
	 */
	public ChartBuilder setTitle(ScriptPair title) {
		this.title = title;
		return this;
	}
	
	/**
	 * Adds a curve to the builder, as desired
	 * @param curve a curve added to content of curves
	 * @return the chart builder for chaining
	 */
	public ChartBuilder addCurve(Curve curve) {
		this.curves.add(curve);
		return this;
	}
	
	/**
	 * Adds a zone to the builder, as desired
	 * @param zone a zone added to content of zones
	 * @return the chart builder for chaining
	 */
	public ChartBuilder addZone(Zone zone) {
		this.zones.add(zone);
		return this;
	}
	
	/**
	 * Sets the horizontal axis name; can be left null for no axis name.
	 * @param horizontalAxisName the horizontal axis name, optional
	 * @return the chart builder for chaining
	 */
	public ChartBuilder setHorizontalAxisName(Script horizontalAxisName) {
		this.horizontalAxisName = horizontalAxisName;
		return this;
	}
	
	/**
	 * Sets the vertical axis name; can be left null for no axis name.
	 * @param verticalAxisName the vertical axis name, optional
	 * @return the chart builder for chaining
	 */
	public ChartBuilder setVerticalAxisName(Script verticalAxisName) {
		this.verticalAxisName = verticalAxisName;
		return this;
	}
	
	/**
	 * Sets the horizontal axis logarithmic characteristic; default false.
	 * @param horizontalAxisLogarithmic the horizontal axis logarithmic characteristic
	 * @return the chart builder for chaining
	 */
	public ChartBuilder setHorizontalAxisLogarithmic(boolean horizontalAxisLogarithmic) {
		this.horizontalAxisLogarithmic = horizontalAxisLogarithmic;
		return this;
	}
	
	/**
	 * Sets the vertical axis logarithmic characteristic; default false.
	 * @param verticalAxisLogarithmic the vertical axis logarithmic characteristic
	 * @return the chart builder for chaining
	 */
	public ChartBuilder setVerticalAxisLogarithmic(boolean verticalAxisLogarithmic) {
		this.verticalAxisLogarithmic = verticalAxisLogarithmic;
		return this;
	}
	
	/**
	 * Sets the vertical axis reversed characteristic; default false.
	 * @param verticalAxisReversed the vertical axis reversed characteristic
	 * @return the chart builder for chaining
	 */
	public ChartBuilder setVerticalAxisReversed(boolean verticalAxisReversed) {
		this.verticalAxisReversed = verticalAxisReversed;
		return this;
	}
	
	/**
	 * Sets the axis rules (min / max / both / none); may be left null
	 * for no rules.
	 * @param axisRules the axis rules (min / max / both / none)
	 * @return the chart builder for chaining
	 */
	public ChartBuilder setAxisRules(AxisRules axisRules) {
		this.axisRules = axisRules;
		return this;
	}
	
	/**
	 * Adds an additional drawing to the builder, as desired
	 * @param additionalDrawing an additional drawing added to content of
	 * additional drawings
	 * @return the chart builder for chaining
	 */
	public ChartBuilder addAdditionalDrawing(AdditionalDrawing additionalDrawing) {
		this.additionalDrawings.add(additionalDrawing);
		return this;
	}
	
	/**
	 * Sets the tooltip feeder (chart values)
	 * @param tooltipFeeder the tooltip feeder (chart values), or null for none
	 * @return the chart builder for chaining
	 */
	public ChartBuilder setTooltipFeeder(TooltipFeeder tooltipFeeder) {
		this.tooltipFeeder = tooltipFeeder;
		return this;
	}
	
	/**
	 * The pseudo constructor: this method returns a chart ready to be used straightaway.
	 * @return the built chart
	 * @throws IllegalStateException if the title remains null
	 * @throws IllegalStateException if the builder is used twice
	 */
	public Chart build() {
		// The reuse check comes first, so a second build reports reuse even if the title was reset
		// to null meanwhile.
		if (this.alreadyBuilt) {
			throw new IllegalStateException("This builder has already built a chart");
		}
		if (this.title == null) {
			throw new IllegalStateException("Title must be set before building");
		}
		// Set only after validation passes, so a build that failed on a missing title can be
		// retried after calling setTitle.
		this.alreadyBuilt = true;
		// The inner chart holds no state of its own and reads the builder fields at each call.
		// Setters called after build change the chart as well.
		return new ChartImpl();
	}
	
	

	/*****************************************************
	 * Public features
	 *****************************************************/
	
	/**
	 * Builder factory method.
	 * @return the builder
	 */
	public static ChartBuilder instance() {
		// This is the only way to get a builder, since the constructor is private.
		return new ChartBuilder();
	}
	
	
	
	
	/*****************************************************
	 * Private classes
	 *****************************************************/
	
	/**
	 * The inner class that implements the interface.
	 */
	private class ChartImpl implements Chart {

		
		@Override
		public ScriptPair getTitle() {
			return ChartBuilder.this.title;
		}
		
		@Override
		public Sequence<Curve> getCurves() {
			// Returns a new sequence on each call, so callers cannot change the builder's list.
			// The cost grows with the number of curves.
			return ChartBuilder.this.curves.cloneSequence();
		}

		@Override
		public Sequence<Zone> getZones() {
			return ChartBuilder.this.zones.cloneSequence();
		}
		
		@Override
		public Script getHorizontalAxisName() {
			return ChartBuilder.this.horizontalAxisName;
		}

		@Override
		public Script getVerticalAxisName() {
			return ChartBuilder.this.verticalAxisName;
		}
		
		@Override
		public boolean isHorizontalAxisLogarithmic() {
			return ChartBuilder.this.horizontalAxisLogarithmic;
		}

		@Override
		public boolean isVerticalAxisLogarithmic() {
			return ChartBuilder.this.verticalAxisLogarithmic;
		}

		@Override
		public boolean isVerticalAxisReversed() {
			return ChartBuilder.this.verticalAxisReversed;
		}

		@Override
		public AxisRules getAxisRules() {
			return ChartBuilder.this.axisRules;
		}

		/**
		 * Computed on every call over the live curve list. Returns false when there are no curves.
		 */
		@Override
		public boolean isEnvelope() {
			// Stops at the first curve that is an envelope
			for (Curve curve : ChartBuilder.this.curves) {
				if (curve.isEnvelope()) {
					return true;
				}
			}
			return false;
		}
	
		@Override
		public Sequence<AdditionalDrawing> getAdditionalDrawings() {
			return ChartBuilder.this.additionalDrawings.cloneSequence();
		}
		
		@Override
		public TooltipFeeder getTooltipFeeder() {
			return ChartBuilder.this.tooltipFeeder;
		}
		
	} // End of inner class Chart implementation
	
	
	
} // End of class
