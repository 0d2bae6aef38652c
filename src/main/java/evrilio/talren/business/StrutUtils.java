/*
 * Static helpers for struts: choosing a free default name, checking whether a name is taken, and
 * building the hit-test area of a strut from its head point, tail point and angle. The area's
 * radius follows the zoom, so it keeps the same size on screen.
 */
package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.CompoundSelectionBounds;
import evrilio.talren.business.selectionbounds.NullSelectionBounds;
import evrilio.talren.business.selectionbounds.RoundSelectionBounds;
import evrilio.talren.business.selectionbounds.SegmentSelectionBounds;
import evrilio.talren.business.selectionbounds.SelectionBounds;

public final class StrutUtils {
    /**
     * Chooses which parts of the strut getSelectionBounds includes.
     */
    public static enum SelectionType {
        ALL_THE_STRUT, ALL_THE_STRUT_WITHOUT_TAIL_LINE, JUST_THE_HEAD, JUST_THE_TAIL
    }

    private StrutUtils() {};

    public static String generateNextStrutName() {
        return generateNextStrutName(ProjectUtils.getProject());
    }

    /**
     * Numbering starts at the count of real struts plus one and goes up until no strut has that
     * name. Example: three struts, one already called by number 4, so 4 is tried and taken, then 5
     * is returned.
     */
    public static String generateNextStrutName(Project project) {
        Sequence<RealStrut> struts = project.getReinforcements(RealStrut.class);
        int nameNumber = struts.size() + 1;

        String name = Resource.getLabel("nouveau_buton", new String[] {"%n",
                "" + nameNumber});
        while (strutAlreadyExists(name, project))
            name = Resource.getLabel("nouveau_buton", new String[] {"%n",
                    "" + (++nameNumber)});
        return name;
    }

    public static boolean strutAlreadyExists(String name) {
        return strutAlreadyExists(name, ProjectUtils.getProject());
    }

    /**
     * Linear scan with a case-sensitive equals on each real strut's name.
     */
    public static boolean strutAlreadyExists(String name, Project project) {
        for (RealStrut strut : project.getReinforcements(
                RealStrut.class))
            if (strut.getName().equals(name))
                return true;
        return false;
    }

    /**
     * A strut is only ruled out when a current stage and situation both exist and the stage has
     * the strut's signature disabled; with no stage or no situation it stays selectable.
     */
    public static SelectionBounds getSelectionBounds(SingleStrut strut,
            PaintInfo paintInfo, SelectionType type) {
        Point2D head, tail;

        // First test if strut is visible on current stage
        if (!(ProjectUtils.getProject().getCurrentStage() == null
                || ProjectUtils.getProject().getCurrentStage()
                        .getCurrentSituation() == null)
                && !ProjectUtils.getProject().getCurrentStage()
                        .isReinforcementEnabled(strut.getSignature()))
            return new NullSelectionBounds();

        head = strut.getPoint();
        tail = strut.getTailPoint();

        // Low width bounds, scale independent
        double radius = ProjectUtils.getProject().getSnapToGeometryStep()
                / paintInfo.getZoomFactor();

        SelectionBounds headBounds = null;
        SelectionBounds tailBounds = null;

        if (type != SelectionType.JUST_THE_TAIL)
            headBounds = new RoundSelectionBounds(head, radius);
        if (type != SelectionType.JUST_THE_HEAD)
            tailBounds = new RoundSelectionBounds(tail, radius);

        if (type == SelectionType.JUST_THE_HEAD)
            return headBounds;
        if (type == SelectionType.JUST_THE_TAIL)
            return tailBounds;

        SelectionBounds tailEdgeBounds;
        // Only ALL_THE_STRUT adds a short cross line at the tail, one unit to either side of the
        // tail point along the perpendicular. Example: angle 0 gives (tx, ty-1) and (tx, ty+1).
        if (type == SelectionType.ALL_THE_STRUT) {
            double tempAngle;
            Point2D tailPoint1, tailPoint2;
            // Tail segment points
            tempAngle = -strut.getAngle() + 90.;
            tailPoint1 = new Point2D.Double(tail.getX() + 1
                    * Math.cos(tempAngle / 180. * Math.PI), tail.getY() - 1
                    * Math.sin(tempAngle / 180. * Math.PI));
            tempAngle = -strut.getAngle() - 90.;
            tailPoint2 = new Point2D.Double(tail.getX() + 1
                    * Math.cos(tempAngle / 180. * Math.PI), tail.getY() - 1
                    * Math.sin(tempAngle / 180. * Math.PI));
            // Tail bounds
            tailEdgeBounds = new CompoundSelectionBounds(
                    new SegmentSelectionBounds(tailPoint1, tailPoint2, radius),
                    new RoundSelectionBounds(tailPoint1, radius),
                    new RoundSelectionBounds(tailPoint2, radius));
        } else
            tailEdgeBounds = new NullSelectionBounds();

        // The body segment from head to tail is always included; for
        // ALL_THE_STRUT_WITHOUT_TAIL_LINE the tail edge part is NullSelectionBounds.
        return new CompoundSelectionBounds(new SegmentSelectionBounds(head,
                tail, radius), tailEdgeBounds, headBounds, tailBounds);
    }
}
