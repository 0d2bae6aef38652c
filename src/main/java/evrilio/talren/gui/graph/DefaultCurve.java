/*
 * Collects a chart curve's naming, unit, colour, line style and formatter together with the
 * fragments and data it draws. The fragment and data lists grow only through addFragment and
 * addData, and each getter hands back a clone made by cloneSequence rather than the backing list.
 * The user object is the only field that can change after construction.
 */
package evrilio.talren.gui.graph;

import javafx.scene.paint.Color;

import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.Unit;

public class DefaultCurve
implements Curve {
    private final Naming naming;
    private final Unit unit;
    /**
     * Stays empty until addFragment is called, and isEnvelope reads it.
     */
    private final List2<CurveFragment> fragments;
    private final List2<CurveData> datas;
    private final Color color;
    private final CurveStyle style;
    private final Formatter formatter;
    private final boolean shady; // whether eventual envelopes of this Curve must be shady
    private final boolean mirrored; // whether this Curve must be mirrored along every axis  
    /**
     * Starts as null; setUserObject replaces it and returns this curve so the call can be chained
     * after construction.
     */
    private Object userObject;

    /**
     * Defaults shady to true, and the chained constructor then defaults mirrored to false.
     */
    public DefaultCurve(Naming naming, Unit unit, Color color, CurveStyle style, Formatter formatter){
        this(naming, unit, color, style, formatter, true);
    }

    public DefaultCurve(Naming naming, Unit unit, Color color, CurveStyle style, Formatter formatter, boolean shady){
        this(naming, unit, color, style, formatter, shady, false);
    }

    public DefaultCurve(Naming naming, Unit unit, Color color, CurveStyle style, Formatter formatter, boolean shady, boolean mirrored){
        this.naming = naming;
        this.unit = unit;
        this.fragments = new SmartList<>();
        this.datas = new SmartList<>();
        this.color = color;
        this.style = style;
        this.formatter = formatter;
        this.shady = shady;
        this.mirrored = mirrored;
        this.userObject = null;
    }

    @Override
    public Naming getNaming(){ return naming; }

    @Override
    public Unit getUnit(){ return unit; }

    @Override
    public Sequence<CurveFragment> getFragments(){ return fragments.cloneSequence(); } // clone the list to prevent external modification; this can be slow

    public void addFragment(CurveFragment fragment){
        fragments.add(fragment);
    }

    @Override
    public Sequence<CurveData> getDatas(){ return datas.cloneSequence(); } // clone the list to prevent external modification; this can be slow

    public void addData(CurveData data){
        datas.add(data);
    }

    @Override
    public Color getColor(){ return color; }

    @Override
    public CurveStyle getStyle(){ return style; }

    @Override
    public Formatter getFormatter(){ return formatter; }

    @Override
    public boolean isShady(){ return shady; }

    @Override
    public boolean isMirrored(){ return mirrored; }

    @Override
    public Object getUserObject(){ return userObject; }

    public DefaultCurve setUserObject(Object userObject){
        this.userObject = userObject;
        return this;
    }

    /**
     * Returns true at the first fragment reporting itself as an envelope, so a single envelope
     * fragment marks the whole curve; a curve with no fragments returns false.
     */
    @Override
    public boolean isEnvelope(){
        for(CurveFragment fragment : fragments)
            if(fragment.isEnvelope())
                return true;
        return false;
    }
}
