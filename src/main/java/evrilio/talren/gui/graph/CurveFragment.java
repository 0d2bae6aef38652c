package evrilio.talren.gui.graph;

import javafx.scene.paint.Color;

/**
 * One piece of a curve. Every per-point getter takes an index i that should lie in
 * 0..getPointCount()-1.
 */
public interface CurveFragment {    
    int getPointCount();
    
    double getX(int i);
    double getMinX(int i);
    double getMaxX(int i);
    
    double getPercentile25(int i);
    double getPercentile50(int i);
    double getPercentile75(int i);
    
    double getY(int i);
    
    PointStyle getPointStyle(int i);
    Color getPointColor(int i);
    
    CurveStyle getFragmentStyle();
    Color getFragmentColor();
    
    boolean isEnvelope(); // because the Chart must know if a curve is in fact an envelope
}
