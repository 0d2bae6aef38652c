/*
 * A member of a linear load family, found by its index. Its bounds and selection come from
 * LinearLoadUtils, and its tail point places the load arrow.
 */
package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.common.GraphicalBounds;
import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.SelectionBounds;

public abstract class VirtualLinearLoad
        extends VirtualLoad<VirtualLinearLoad, LinearLoadFamily>
        implements SingleLinearLoad, CompiledLinearLoad {
    protected VirtualLinearLoad(int index) {
        super(index);
    }

    @Override
    public GraphicalBounds getGraphicalBounds(PaintInfo paintInfo) {
        return LinearLoadUtils.getGraphicalBounds(this, paintInfo);
    }

    @Override
    public SelectionBounds getSelectionBounds(PaintInfo paintInfo) {
        return LinearLoadUtils.getSelectionBounds(this, paintInfo,
                LinearLoadUtils.SelectionType.ALL_THE_LINEAR_LOAD);
    }

    public SelectionBounds getSelectionBounds(PaintInfo paintInfo,
            LinearLoadUtils.SelectionType selectionType) {
        return LinearLoadUtils.getSelectionBounds(this, paintInfo,
                selectionType);
    }

    @Override
    public String getClassName() {
        return Resource.getLabel("surcharge_lineaire_de_famille");
    }

    @Override
    public Point2D getTailPoint(PaintInfo paintInfo) {
        // The arrow length is the project's pixel length divided by the zoom, scaled by this Q
        // over the largest absolute Q. Unlike distributed loads, it always follows getAngle.
        double zoomFactor = paintInfo.getZoomFactor();
        double maxAbsQ = LoadUtils.getMaximumAbsoluteQ();
        double realQ = getQ();

        // scale independent
        return new Point2D.Double(
                getPointX() + ProjectUtils.getProject().getLinearLoadPixelLength()
                        / zoomFactor * realQ / maxAbsQ
                        * Math.cos(getAngle() * Math.PI / 180.),
                getPointY() + ProjectUtils.getProject().getLinearLoadPixelLength()
                        / zoomFactor * realQ / maxAbsQ
                        * Math.sin(getAngle() * Math.PI / 180.));
    }

    @Override
    public double getAbsoluteQ() {
        // Only the magnitude is kept, so a negative load still counts at full size in the maximum.
        return Math.abs(getQ());
    }

    @Override
    public double getPointX() {
        return getPoint().getX();
    }

    @Override
    public double getPointY() {
        return getPoint().getY();
    }
}
