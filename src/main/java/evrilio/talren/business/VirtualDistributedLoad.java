/*
 * A member of a distributed load family, found by its index. Its bounds come from
 * DistributedLoadUtils. The two tail points place arrow ends whose length on screen depends on
 * each end's load value compared with the largest load in the project. The arrows use the load's
 * own angle only under yield design, and are vertical in every other case.
 */
package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.common.GraphicalBounds;
import evrilio.common.Resource;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Segment;
import evrilio.talren.business.generic.GenericPoint;
import evrilio.talren.business.generic.GenericSegment;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.SelectionBounds;

public abstract class VirtualDistributedLoad
        extends VirtualLoad<VirtualDistributedLoad, DistributedLoadFamily>
        implements CompiledDistributedLoad {
    protected VirtualDistributedLoad(int index) {
        super(index);
    }

    @Override
    public GraphicalBounds getGraphicalBounds(PaintInfo paintInfo) {
        return DistributedLoadUtils.getGraphicalBounds(this, paintInfo);
    }

    @Override
    public SelectionBounds getSelectionBounds(PaintInfo paintInfo) {
        return DistributedLoadUtils.getSelectionBounds(this, paintInfo,
                DistributedLoadUtils.SelectionType.ALL_THE_DISTRIBUTED_LOAD);
    }

    public SelectionBounds getSelectionBounds(PaintInfo paintInfo,
            DistributedLoadUtils.SelectionType selectionType) {
        return DistributedLoadUtils.getSelectionBounds(this, paintInfo,
                selectionType);
    }

    @Override
    public String getClassName() {
        return Resource.getLabel("surcharge_repartie_de_famille");
    }

    @Override
    public Point2D getLeftTailPoint(PaintInfo paintInfo) {
        // Scale independent factor (screen pixel)
        double zoomFactor = paintInfo.getZoomFactor();
        double maxAbsQ = LoadUtils.getMaximumAbsoluteQ();
        double realQ1 = getQ1();
        double realAngleToUse;

        // With no current stage or situation the project's default calculation method decides the
        // angle; otherwise the current situation's method does. Only YIELD_DESIGN uses getAngle,
        // and anything else uses 90 degrees.
        if (ProjectUtils.getProject().getCurrentStage() == null
                || ProjectUtils.getProject().getCurrentStage()
                        .getCurrentSituation() == null)
            realAngleToUse = ProjectUtils.getProject()
                    .getDefaultCalculationMethod() == CalculationMethod.YIELD_DESIGN
                            ? getAngle()
                            : 90.;
        else
            realAngleToUse = ProjectUtils.getProject().getCurrentStage()
                    .getCurrentSituation()
                    .getCalculationMethod() == CalculationMethod.YIELD_DESIGN
                    ? getAngle()
                    : 90.;

        // Scale independent
        return new Point2D.Double(
                getPoint1X() + ProjectUtils.getProject().getDistributedLoadPixelLength()
                        / zoomFactor * realQ1 / maxAbsQ
                        * Math.cos(realAngleToUse * Math.PI / 180.),
                getPoint1Y() + ProjectUtils.getProject().getDistributedLoadPixelLength()
                        / zoomFactor * realQ1 / maxAbsQ
                        * Math.sin(realAngleToUse * Math.PI / 180.));
    }

    @Override
    public Point2D getRightTailPoint(PaintInfo paintInfo) {
        // Scale independent factor (screen pixel)
        double zoomFactor = paintInfo.getZoomFactor();
        double maxAbsQ = LoadUtils.getMaximumAbsoluteQ();
        double realQ2 = getQ2();
        double realAngleToUse;

        if (ProjectUtils.getProject().getCurrentStage() == null
                || ProjectUtils.getProject().getCurrentStage()
                        .getCurrentSituation() == null)
            realAngleToUse = ProjectUtils.getProject()
                    .getDefaultCalculationMethod() == CalculationMethod.YIELD_DESIGN
                            ? getAngle()
                            : 90.;
        else
            realAngleToUse = ProjectUtils.getProject().getCurrentStage()
                    .getCurrentSituation()
                    .getCalculationMethod() == CalculationMethod.YIELD_DESIGN
                    ? getAngle()
                    : 90.;

        // Scale independent
        return new Point2D.Double(
                getPoint2X() + ProjectUtils.getProject().getDistributedLoadPixelLength()
                        / zoomFactor * realQ2 / maxAbsQ
                        * Math.cos(realAngleToUse * Math.PI / 180.),
                getPoint2Y() + ProjectUtils.getProject().getDistributedLoadPixelLength()
                        / zoomFactor * realQ2 / maxAbsQ
                        * Math.sin(realAngleToUse * Math.PI / 180.));
    }

    @Override
    public double getAbsoluteQ() {
        // The larger magnitude of the two ends. Example: q1 -8 and q2 3 give 8.
        return Math.max(Math.abs(getQ1()), Math.abs(getQ2()));
    }

    @Override
    public double getPoint1X() {
        return getPoint1().getX();
    }

    @Override
    public double getPoint1Y() {
        return getPoint1().getY();
    }

    @Override
    public double getPoint2X() {
        return getPoint2().getX();
    }

    @Override
    public double getPoint2Y() {
        return getPoint2().getY();
    }

    /**
     * Always returns null. The ends are reached through getPoint1 and getPoint2.
     */
    @Override
    public GenericSegment<? extends GenericPoint> getSegment() {
        return null;
    }
}
