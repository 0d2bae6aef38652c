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

/**
 * Nail utilitaries.
 */
public final class NailUtils {

    /** nail selection type */
    public enum SelectionType {
        /** The whole nail selection bounds */
        ALL_THE_NAIL,
        /** The head point of the nail selection bounds */
        JUST_THE_HEAD,
        /** The tail point of the nail selection bounds */
        JUST_THE_TAIL
    }

    /** Private consructor to avoid from the class instanciation */
    private NailUtils() {}

///////////////////////////////////////////////////////////////////////////////////////////////
// Names
///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Returns the automatically generated name for a new nail for the current project.<br>
     *
     * @return the next generated nail name
     */
    public static String generateNextNailName() {
        return generateNextNailName(ProjectUtils.getProject());
    }

    /**
     * Returns the automatically generated name for a new nail for the specified project.<br>
     * <br>
     * The numbering starts after the count of existing nails and is increased until the
     * name is not used by another nail.<br>
     *
     * @param project the project
     *
     * @return the next generated nail name
     *
     * @see Project#getReinforcements(Class)
     */
    public static String generateNextNailName(Project project) {
        Sequence<RealNail> nails = project.getReinforcements(RealNail.class);
        // Numbering starts after the current count. If nails are numbered 1 and 3, the first try
        // (3) is taken and the loop moves on to 4.
        int nameNumber = nails.size() + 1;
        String name = Resource.getLabel("nouveau_clou", new String[]{"%n", "" + nameNumber});
        while (nailAlreadyExists(name, project)) {
            // Pre-increment, so each retry builds the label with a number not yet tested.
            name = Resource.getLabel("nouveau_clou", new String[]{"%n", "" + ++nameNumber});
        }
        return name;
    }

    /**
     * Indicates whether another nail with the given name already exists for the current
     * project or not (such a nail would be in conflict with the one specified by the name
     * left argument).<br>
     *
     * @param nailName the wanted nail name
     *
     * @return true if the wanted leftName is already defined for an other nail and false
     *         if it is not used.
     */
    public static boolean nailAlreadyExists(String nailName) {
        return nailAlreadyExists(nailName, ProjectUtils.getProject());
    }

    /**
     * Indicates whether another nail with the given name already exists for the specified
     * project or not (such a nail would be in conflict with the one specified by the name
     * left argument).<br>
     *
     * @param nailName the wanted nail name
     * @param project the project
     *
     * @return true if the wanted leftName is already defined for an other nail and false
     *         if it is not used.
     */
    public static boolean nailAlreadyExists(String nailName, Project project) {

        for (RealNail nail : project.getReinforcements(RealNail.class)) {
            // Exact, case-sensitive match against every nail of the project.
            if (nail.getName().equals(nailName))
                return true;
        }
        return false;
    }

///////////////////////////////////////////////////////////////////////////////////////////////
// Painting stuff
///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Returns the selection bounds of the specified nail and selection type.<br>
     * <br>
     * If the nail is disabled in the current situation of the current stage, returns
     * empty selection bounds.<br>
     *
     * @param nail the nail to considere
     * @param paintInfo the current paint info
     * @param type what selection on the nail to consider
     *
     * @return the selection bounds of the specified nail and selection type
     *
     * @see Project#getSnapToGeometryStep()
     * @see PaintInfo#getZoomFactor()
     */
    public static SelectionBounds getSelectionBounds(SingleNail nail,
                                                     PaintInfo paintInfo,
                                                     SelectionType type) {

        // Empty bounds only when a current stage and a current situation both exist and the stage
        // disables this nail. Without either of them, the nail stays selectable.
        if (ProjectUtils.getProject().getCurrentStage() != null &&
               ProjectUtils.getProject().getCurrentStage().getCurrentSituation() != null &&
               !ProjectUtils.getProject().getCurrentStage().isReinforcementEnabled(nail.getSignature())) {
            return new NullSelectionBounds();
        }

        Point2D head = nail.getPoint();
        Point2D tail = nail.getTailPoint();

        // The snap step is a screen distance; dividing by the zoom turns it into real units, so
        // the click tolerance looks the same at any zoom. Example: step 10 at zoom 2 gives a
        // radius of 5.
        double radiusIrl = ProjectUtils.getProject().getSnapToGeometryStep() / paintInfo.getZoomFactor();

        SelectionBounds headPoint = null;
        SelectionBounds tailPoint = null;

        // Each end disc is built only when the selection type can use it; the other stays null.
        if (type != NailUtils.SelectionType.JUST_THE_TAIL)
            headPoint = new RoundSelectionBounds(head, radiusIrl);

        if (type != NailUtils.SelectionType.JUST_THE_HEAD)
            tailPoint = new RoundSelectionBounds(tail, radiusIrl);

        // For a single end, its disc alone is returned, with no segment band.
        if (type == NailUtils.SelectionType.JUST_THE_HEAD)
            return headPoint;

        if (type == NailUtils.SelectionType.JUST_THE_TAIL)
            return tailPoint;

        // For the whole nail, the result is the segment band plus both end discs, all with the
        // same radius.
        return new CompoundSelectionBounds(new SegmentSelectionBounds(head, tail, radiusIrl), headPoint, tailPoint);
    }
}
