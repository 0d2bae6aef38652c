/*
 * A member of an anchor family, found by its index, whose tail and middle points come from its
 * head point, angle and two lengths. Its selection methods all pass this member to AnchorUtils,
 * with the part named by the selection type.
 */
package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.common.Resource;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.SelectionBounds;

public abstract class VirtualAnchor
        extends VirtualReinforcement<VirtualAnchor, AnchorFamily>
        implements SingleAnchor {
    protected VirtualAnchor(int index) {
        super(index);
    }

    @Override
    public SelectionBounds getSelectionBounds(PaintInfo paintInfo) {
        return AnchorUtils.getSelectionBounds(this, paintInfo,
                AnchorUtils.SelectionType.ALL_THE_ANCHOR);
    }

    public SelectionBounds getSelectionBounds(PaintInfo paintInfo,
            AnchorUtils.SelectionType selectionType) {
        return AnchorUtils.getSelectionBounds(this, paintInfo, selectionType);
    }

    @Override
    public SelectionBounds getHeadSelectionBounds(PaintInfo paintInfo) {
        return getSelectionBounds(paintInfo, AnchorUtils.SelectionType.JUST_THE_HEAD);
    }

    @Override
    public String getClassName() {
        return Resource.getLabel("tirant_de_famille");
    }

    @Override
    public Point2D getTailPoint() {
        // The tail is the head moved back along the angle by the ungrouted plus the grouted
        // length. Example: head (10,5), angle 0, lengths 3 and 4 give (3,5).
        return new Point2D.Double(getPointX()
                - (getUngroutedLength() + getGroutedLength())
                        * Math.cos(getAngle() / 180. * Math.PI),
                getPointY()
                        - (getUngroutedLength() + getGroutedLength())
                                * Math.sin(getAngle() / 180. * Math.PI));
    }

    @Override
    public Point2D getMiddlePoint() {
        // The middle point is the end of the ungrouted part only. With the example above it is
        // (7,5).
        return new Point2D.Double(getPointX()
                - getUngroutedLength() * Math.cos(getAngle() / 180. * Math.PI),
                getPointY() - getUngroutedLength()
                        * Math.sin(getAngle() / 180. * Math.PI));
    }
}
