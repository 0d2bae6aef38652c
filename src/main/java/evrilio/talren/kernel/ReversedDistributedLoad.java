/*
 * Wraps a distributed load and presents it with its two ends swapped. Point 1, its coordinates and
 * Q1 come from the wrapped load's point 2 and Q2, and the reverse; the left and right tail points
 * are swapped the same way. Every other value is read straight from the wrapped load, on each
 * call.
 */
package evrilio.talren.kernel;

import java.awt.geom.Point2D;

import evrilio.common.GraphicalBounds;
import evrilio.talren.business.CompiledDistributedLoad;
import evrilio.talren.business.CompiledLoad;
import evrilio.talren.business.LoadSignature;
import evrilio.talren.business.ReadOnlyLoadGroup;
import evrilio.talren.business.SingleDistributedLoad;
import evrilio.talren.business.generic.GenericPoint;
import evrilio.talren.business.generic.GenericSegment;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.SelectionBounds;

/**
 * Surcharge répartie vue dans l'autre sens : ses points 1 et 2 (et leurs intensités) sont échangés, pour qu'elle
 * soit décrite dans le sens de parcours du talus. La surcharge physique est la même.
 */
public class ReversedDistributedLoad implements CompiledDistributedLoad {

    /** La surcharge d'origine. */
    private final SingleDistributedLoad load;

    /**
     * @param load la surcharge d'origine
     */
    public ReversedDistributedLoad(SingleDistributedLoad load) {
        // Only the reference is kept, so later changes to the wrapped load show through every
        // getter.
        this.load = load;
    }

    @Override
    public ReadOnlyLoadGroup getGroup() {
        // A group is exposed only when the wrapped load is also a CompiledLoad; otherwise null,
        // and the encoder then checks the load's own signature to decide if it is enabled.
        return load instanceof CompiledLoad ? ((CompiledLoad) load).getGroup() : null;
    }

    @Override
    public double getAbsoluteQ() {
        return load.getAbsoluteQ();
    }

    @Override
    public double getAngle() {
        // The angle is passed through unchanged; only the ends are swapped.
        return load.getAngle();
    }

    @Override
    public LoadSignature getSignature() {
        return load.getSignature();
    }

    @Override
    public GenericSegment<? extends GenericPoint> getSegment() {
        // The segment keeps its original direction, unlike the swapped points.
        return load.getSegment();
    }

    @Override
    public Point2D getPoint1() {
        // Example: a load from (0, 0) with q 10 to (5, 0) with q 20 reports point 1 (5, 0) with Q1
        // 20, and point 2 (0, 0) with Q2 10.
        return load.getPoint2();
    }

    @Override
    public double getPoint1X() {
        return load.getPoint2X();
    }

    @Override
    public double getPoint1Y() {
        return load.getPoint2Y();
    }

    @Override
    public Point2D getLeftTailPoint(PaintInfo paintInfo) {
        // Tail points follow the ends, so left maps to right.
        return load.getRightTailPoint(paintInfo);
    }

    @Override
    public double getQ1() {
        // Each intensity swaps with its point, so it stays at the same location.
        return load.getQ2();
    }

    @Override
    public Point2D getPoint2() {
        return load.getPoint1();
    }

    @Override
    public double getPoint2X() {
        return load.getPoint1X();
    }

    @Override
    public double getPoint2Y() {
        return load.getPoint1Y();
    }

    @Override
    public Point2D getRightTailPoint(PaintInfo paintInfo) {
        return load.getLeftTailPoint(paintInfo);
    }

    @Override
    public double getQ2() {
        return load.getQ1();
    }

    /**
     * The bounds are unchanged because the reversed load covers the same place as the wrapped one.
     */
    @Override
    public GraphicalBounds getGraphicalBounds(PaintInfo paintInfo) {
        return load.getGraphicalBounds(paintInfo);
    }

    @Override
    public SelectionBounds getSelectionBounds(PaintInfo paintInfo) {
        return load.getSelectionBounds(paintInfo);
    }

    @Override
    public String getPaintName() {
        return load.getPaintName();
    }

    @Override
    public String getName() {
        return load.getName();
    }

    @Override
    public String getClassName() {
        return load.getClassName();
    }
}
