/*
 * Supplies a chart of a nail shear profile's shear values, with shear on the horizontal axis
 * against position along the nail on a reversed vertical axis. getCurves picks the curves from the
 * stage's nail shear calculation type: with point loads it gives an external curve, an optional
 * internal curve and a minimal curve, and otherwise one whole curve, always behind a black zero
 * line. Each ShearCurve reads the outer profile again on every call, so nothing is cached.
 * getAdditionalDrawings adds a marker for the selected shear value and one line per soil layer
 * boundary.
 */
package evrilio.talren.gui.wizard;

import javafx.scene.paint.Color;

import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.CalculationMode;
import evrilio.talren.business.CompiledNail;
import evrilio.talren.business.LimitingFailureMode;
import evrilio.talren.business.NailShearCalculationType;
import evrilio.talren.business.NailShearProfile;
import evrilio.talren.business.NailSoilInteraction;
import evrilio.talren.business.Unit;
import evrilio.talren.business.UnitSystem;
import evrilio.talren.business.Units;
import evrilio.talren.gui.graph.AdditionalDrawing;
import evrilio.talren.gui.graph.AxisRules;
import evrilio.talren.gui.graph.Chart;
import evrilio.talren.gui.graph.Curve;
import evrilio.talren.gui.graph.CurveData;
import evrilio.talren.gui.graph.CurveFragment;
import evrilio.talren.gui.graph.CurveStyle;
import evrilio.talren.gui.graph.DefaultCurve;
import evrilio.talren.gui.graph.DefaultShearValueSelectionLine;
import evrilio.talren.gui.graph.DefaultSoilLayerLine;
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

public class ShearChart implements Chart {

    /**
     * Each curve type has one colour, returned by both ShearCurve.getColor and the fragment's
     * getFragmentColor, so the curve and its line always share a colour.
     */
    private static final Color EXTERNAL_COLOR = Color.DARKCYAN;
    private static final Color INTERNAL_COLOR = Color.PALEVIOLETRED;
    private static final Color WHOLE_COLOR = Color.STEELBLUE;
    private static final Color MINIMAL_COLOR = Color.rgb(0, 122, 213);

    /**
     * Point colours depend on each shear value's limiting failure mode, not on the curve type.
     */
    private static final Color TALREN_ICON_BLUE = Color.rgb(52, 67, 108);
    private static final Color TALREN_ICON_PINK = Color.rgb(226, 0, 122);

    /**
     * May be null; getCurves and getAdditionalDrawings then return empty lists, and ShearCurve
     * objects are only built once it is non-null and holds shear values.
     */
    private final NailShearProfile nailShearProfile;
    /**
     * Starts at -1 and is passed unchanged to a new DefaultShearValueSelectionLine on each
     * getAdditionalDrawings call, so a new value shows on the next call.
     */
    private int selectedShearValueIndex;

    public ShearChart(NailShearProfile nailShearProfile) {
        super();
        this.nailShearProfile = nailShearProfile;
        selectedShearValueIndex = -1;
    }

    public int getSelectedShearValueIndex() {
        return selectedShearValueIndex;
    }

    public void setSelectedShearValueIndex(int selectedShearValueIndex) {
        this.selectedShearValueIndex = selectedShearValueIndex;
    }

    @Override
    public ScriptPair getTitle() {
        return new ScriptPair(new Script(Resource.getLabel("cisaillement_mobilisable2")));
    }

    @Override
    public Sequence<Curve> getCurves() {
        // With no profile or no shear values there is nothing to plot, so not even the zero line
        // is returned.
        if ( nailShearProfile == null || nailShearProfile.getShearValueCount() == 0) {
            return new SmartList<>(0);
        }

        CompiledNail nail = nailShearProfile.getNail();
        // Reference curve from (0, 0) to (0, nail length), a zero-shear line along the whole nail,
        // drawn with CurveStyle.NONE.
        DefaultCurve zeroCurve = new DefaultCurve(null, null, Color.BLACK, CurveStyle.NONE, null);
        zeroCurve.addFragment(new Point(0., 0.));
        zeroCurve.addFragment(new Point(0., nail.getLength()));
        NailShearCalculationType nailShearCalculationType = nailShearProfile.getStage().getNailShearCalculationType();
        if (nailShearCalculationType == NailShearCalculationType.LOADING_BY_POINT_LOADS) {
            CalculationMode calculationMode = nail.getShearCalculationMode();
            // Capacity matches the curve count: INTERNAL_AND_EXTERNAL gives 4 (zero, external,
            // internal, minimal), any other mode gives 3 (zero, external, minimal).
            List2<Curve> curves = new SmartList<Curve>(calculationMode == CalculationMode.INTERNAL_AND_EXTERNAL ? 4 : 3)
                .add2(zeroCurve)
                .add2(new ShearCurve(ShearCurveType.EXTERNAL));
            if (calculationMode == CalculationMode.INTERNAL_AND_EXTERNAL) {
                curves.add(new ShearCurve(ShearCurveType.INTERNAL));
            }
            curves.add(new ShearCurve(ShearCurveType.MINIMAL));

            return curves;
        }

        // Any other calculation type gives only the zero line and one WHOLE curve.
        return new SmartList<Curve>(2).add2(zeroCurve).add2(new ShearCurve(ShearCurveType.WHOLE));
    }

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
        if (nailShearProfile == null) {
            return new SmartList<>(0);
        }

        // The selection line always comes first, even when the profile has no shear values.
        List2<AdditionalDrawing> additionalDrawings = new SmartList<AdditionalDrawing>()
            .add2(new DefaultShearValueSelectionLine(nailShearProfile, selectedShearValueIndex));
        Sequence<NailSoilInteraction> nailSoilInteractions = nailShearProfile.getNailSoilInteractions();
        // Starts at 1, so the first interaction's start gets no line; three interactions, for
        // example, give two lines at the starts of the second and third.
        for (int i = 1; i < nailSoilInteractions.size(); i++) {
            additionalDrawings.add(new DefaultSoilLayerLine(nailShearProfile, nailSoilInteractions.get(i).getStartPosition()));
        }

        return additionalDrawings;
    }

    @Override
    public TooltipFeeder getTooltipFeeder() {
        return new MeasureBasedTooltipFeeder();
    }

    /**
     * One plotted shear series of the outer profile; every method asks the stage for the
     * calculation type again, so a change of type shows on the next call.
     */
    private class ShearCurve implements Curve {

        private final ShearCurveType curveType;

        public ShearCurve(ShearCurveType curveType) {
            super();
            this.curveType = curveType;
        }

        @Override
        public Naming getNaming() {
            // With point loads only EXTERNAL and INTERNAL get a name and MINIMAL gets null; any
            // other type is named R with subscript c.
            NailShearCalculationType nailShearCalculationType = nailShearProfile.getStage().getNailShearCalculationType();
            if (nailShearCalculationType == NailShearCalculationType.LOADING_BY_POINT_LOADS) {
                if (curveType == ShearCurveType.EXTERNAL) {
                    return new GeneralNaming(
                            new Script("R").setSubscript("c,ext"),
                            nailShearProfile.getNail().getShearCalculationMode() == CalculationMode.EXTERNAL);
                }
                else if (curveType == ShearCurveType.INTERNAL) {
                    return new GeneralNaming(new Script("R").setSubscript("c,int"));
                }

                return null;
            }

            return new GeneralNaming(new Script("R").setSubscript("c"));
        }

        @Override
        public Unit getUnit() {
            // KN gives kilonewtons, MN gives meganewtons and any other unit system falls back to
            // tonnes.
            if (nailShearProfile.getStage().getProject().getUnitSystem() == UnitSystem.KN) {
                return Units.KILONEWTON;
            }
            else if (nailShearProfile.getStage().getProject().getUnitSystem() == UnitSystem.MN) {
                return Units.MEGANEWTON;
            }
            else {
                return Units.TONNE;
            }
        }

        @Override
        public Sequence<CurveFragment> getFragments() {
            // One fragment with one point per shear value; point index i reads the profile's shear
            // value i.
            return new SmartList<CurveFragment>(1).add2(new CurveFragment() {

                @Override
                public int getPointCount() {
                    return nailShearProfile.getShearValueCount();
                }

                @Override
                public double getX(int index) {
                    double value;
                    NailShearCalculationType nailShearCalculationType = nailShearProfile.getStage().getNailShearCalculationType();
                    if (nailShearCalculationType == NailShearCalculationType.LOADING_BY_POINT_LOADS) {
                        if (curveType == ShearCurveType.EXTERNAL) {
                            value = nailShearProfile.getShearValue(index).getExternalShear();
                        }
                        else if (curveType == ShearCurveType.INTERNAL) {
                            value = nailShearProfile.getShearValue(index).getInternalShear();
                        }
                        else {
                            // The MINIMAL curve reads the dynamically selected shear; every other
                            // type is WHOLE and handled below.
                            value = nailShearProfile.getShearValue(index).getDynamicallySelectedShear();
                        }
                    }
                    else {
                        value = nailShearProfile.getShearValue(index).getWholeShear();
                    }

                    // Infinite shear is handed to the chart as NaN instead of as an infinity.
                    if (Double.isInfinite(value)) {
                        value = Double.NaN;
                    }

                    return value;
                }

                @Override
                public double getMinX(int index) {
                    // Each point holds one exact value, so minimum, maximum and all percentiles
                    // equal getX.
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
                    // The vertical coordinate is the shear value's point, its position along the
                    // nail.
                    return nailShearProfile.getShearValue(index).getPoint();
                }

                @Override
                public PointStyle getPointStyle(int index) {
                    NailShearCalculationType nailShearCalculationType = nailShearProfile.getStage().getNailShearCalculationType();
                    if (nailShearCalculationType == NailShearCalculationType.LOADING_BY_POINT_LOADS) {
                        // MINIMAL points are hidden with point loads; the WHOLE curve keeps its
                        // circles.
                        return curveType != ShearCurveType.MINIMAL ? PointStyle.LITTLE_CIRCLE : PointStyle.NONE;
                    }

                    return PointStyle.LITTLE_CIRCLE;
                }

                @Override
                public Color getPointColor(int index) {
                    // LIMITED_BY_THE_PILE gives blue, every other failure mode, null included,
                    // gives pink.
                    return (nailShearProfile.getShearValue(index).getLimitingFailureMode() == LimitingFailureMode.LIMITED_BY_THE_PILE)
                        ? TALREN_ICON_BLUE
                        : TALREN_ICON_PINK;
                }

                @Override
                public CurveStyle getFragmentStyle() {
                    NailShearCalculationType nailShearCalculationType = nailShearProfile.getStage().getNailShearCalculationType();
                    if (nailShearCalculationType == NailShearCalculationType.LOADING_BY_POINT_LOADS) {
                        // The MINIMAL line is invisible, so that curve shows only through its
                        // shading from isShady.
                        return curveType != ShearCurveType.MINIMAL ? CurveStyle.SOLID : CurveStyle.INVISIBLE;
                    }

                    return CurveStyle.SOLID;
                }

                @Override
                public Color getFragmentColor() {
                    NailShearCalculationType nailShearCalculationType = nailShearProfile.getStage().getNailShearCalculationType();
                    if (nailShearCalculationType == NailShearCalculationType.LOADING_BY_POINT_LOADS) {
                        if (curveType == ShearCurveType.EXTERNAL) {
                            return EXTERNAL_COLOR;
                        }
                        else if (curveType == ShearCurveType.INTERNAL) {
                            return INTERNAL_COLOR;
                        }

                        return MINIMAL_COLOR;
                    }

                    return WHOLE_COLOR;
                }

                @Override
                public boolean isEnvelope() {
                    return false;
                }
            });
        }

        @Override
        public Sequence<CurveData> getDatas() {
            return new SmartList<>(0);
        }

        @Override
        public Color getColor() {
            NailShearCalculationType nailShearCalculationType = nailShearProfile.getStage().getNailShearCalculationType();
            if (nailShearCalculationType == NailShearCalculationType.LOADING_BY_POINT_LOADS) {
                if (curveType == ShearCurveType.EXTERNAL) {
                    return EXTERNAL_COLOR;
                }
                else if (curveType == ShearCurveType.INTERNAL) {
                    return INTERNAL_COLOR;
                }

                return MINIMAL_COLOR;
            }

            return WHOLE_COLOR;
        }

        @Override
        public CurveStyle getStyle() {
            NailShearCalculationType nailShearCalculationType = nailShearProfile.getStage().getNailShearCalculationType();
            if (nailShearCalculationType == NailShearCalculationType.LOADING_BY_POINT_LOADS) {
                return curveType != ShearCurveType.MINIMAL ? CurveStyle.SOLID : CurveStyle.INVISIBLE;
            }

            return CurveStyle.SOLID;
        }

        @Override
        public Formatter getFormatter() {
            // KN uses DECIMAL_FORMATTER_0; MN and every other unit system use
            // DECIMAL_FORMATTER_000.
            if (nailShearProfile.getStage().getProject().getUnitSystem() == UnitSystem.KN) {
                return NumberFormatters.DECIMAL_FORMATTER_0;
            }
            else if (nailShearProfile.getStage().getProject().getUnitSystem() == UnitSystem.MN) {
                return NumberFormatters.DECIMAL_FORMATTER_000;
            }

            return NumberFormatters.DECIMAL_FORMATTER_000;
        }

        @Override
        public boolean isShady() {
            // Only the MINIMAL and WHOLE curves are shaded, one for each calculation type.
            return curveType == ShearCurveType.MINIMAL || curveType == ShearCurveType.WHOLE;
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
}
