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
 * Collection of static methods used for calculation with anchors.<br/>
 */
public final class AnchorUtils {
	/**
	 * Utility class, not instantiable.
	 */
	private AnchorUtils() {
	}

	/**
	 * Finds the selection bounds that corresponds to the specified state of
	 * selection of the specified anchor.<br/>
	 * If there is a current situation and the anchor is not enabled in the
	 * current stage, the <code>NullSelectionBounds</code> is returned because
	 * the anchor is not visible.<br/>
	 * 
	 * @param anchor An anchor.
	 * @param paintInfo A paint info.
	 * @param selectionType Indicates what are the <code>SelectionBounds</code>
	 *        required.
	 * @return The selection bounds corresponding to the specified state of
	 *         selection of the specified anchor.
	 */
	public static SelectionBounds getSelectionBounds(SingleAnchor anchor, PaintInfo paintInfo, SelectionType selectionType) {
		// Hidden only when there is both a current stage and a current situation and the anchor is
		// disabled there; with no stage or no situation every anchor stays selectable.
		if ((ProjectUtils.getProject().getCurrentStage() != null) && (ProjectUtils.getProject().getCurrentStage().getCurrentSituation() != null)
				&& (!ProjectUtils.getProject().getCurrentStage().isReinforcementEnabled(anchor.getSignature()))) {
			return new NullSelectionBounds();
		}

		Point2D head = anchor.getPoint();
		Point2D middle = anchor.getMiddlePoint();
		Point2D tail = anchor.getTailPoint();
		// Same pick radius as a groundwater point: snap step over zoom, e.g. 8 at zoom 4 gives 2.
		double radius = ProjectUtils.getProject().getSnapToGeometryStep() / paintInfo.getZoomFactor();

		SelectionBounds headSelectionBounds = null;
		SelectionBounds middleSelectionBounds = null;
		SelectionBounds tailSelectionBounds = null;
		// Each part is built only when the selection type can use it; ALL_THE_ANCHOR builds all
		// three.
		if ((selectionType != SelectionType.JUST_THE_TAIL) && (selectionType != SelectionType.JUST_THE_MIDDLE)) {
			headSelectionBounds = new RoundSelectionBounds(head, radius);
		}
		if ((selectionType != SelectionType.JUST_THE_HEAD) && (selectionType != SelectionType.JUST_THE_TAIL)) {
			middleSelectionBounds = new RoundSelectionBounds(middle, radius);
		}
		if ((selectionType != SelectionType.JUST_THE_HEAD) && (selectionType != SelectionType.JUST_THE_MIDDLE)) {
			tailSelectionBounds = new RoundSelectionBounds(tail, radius);
		}

		if (selectionType == SelectionType.JUST_THE_HEAD) {
			return headSelectionBounds;
		} else if (selectionType == SelectionType.JUST_THE_MIDDLE) {
			return middleSelectionBounds;
		} else if (selectionType == SelectionType.JUST_THE_TAIL) {
			return tailSelectionBounds;
		}

		// Reached by ALL_THE_ANCHOR, and also by a null type with all three parts; the
		// head-to-tail segment makes any spot along the anchor line selectable, not just the three
		// points.
		return new CompoundSelectionBounds(new SegmentSelectionBounds(head, tail, radius), headSelectionBounds, middleSelectionBounds, tailSelectionBounds);
	}

	/**
	 * Generates an automatic name for the next created real anchor.
	 * 
	 * @return An automatic name for the next created real anchor.
	 */
	public static String generateNextAnchorName() {
		return generateNextAnchorName(ProjectUtils.getProject());
	}

	/**
	 * Generates an automatic name for the next created real anchor on the
	 * specified project.
	 * 
	 * @param project A project.
	 * @return An automatic name for the next created real anchor.
	 */
	public static String generateNextAnchorName(Project project) {
		Sequence<RealAnchor> realAnchors = project.getReinforcements(RealAnchor.class);
		// Starts at the count plus one and climbs while the name is taken; e.g. with 3 real
		// anchors it tries 4, then 5, so a deleted anchor cannot cause a duplicate.
		int nameNumber = realAnchors.size() + 1;
		String nextName = Resource.getLabel("nouveau_tirant", new String[] { "%n", "" + nameNumber });
		while (anchorAlreadyExists(nextName, project)) {
			nextName = Resource.getLabel("nouveau_tirant", new String[] { "%n", "" + ++nameNumber });
		}
		return nextName;
	}

	/**
	 * Tells if a real anchor with the specified name already exists.
	 * 
	 * @param realAnchorName A real anchor name.
	 * @return true if a real anchor with the specified name already exists;
	 *         false otherwise.
	 */
	public static boolean anchorAlreadyExists(String realAnchorName) {
		return anchorAlreadyExists(realAnchorName, ProjectUtils.getProject());
	}

	/**
	 * Tells if a real anchor with the specified name already exists on the
	 * specified project.
	 * 
	 * @param realAnchorName A real anchor name.
	 * @param project A project.
	 * @return true if a real anchor with the specified name already exists on
	 *         the specified project; false otherwise.
	 */
	public static boolean anchorAlreadyExists(String realAnchorName, Project project) {
		Sequence<RealAnchor> realAnchors = project.getReinforcements(RealAnchor.class);
		for (RealAnchor anchor : realAnchors) {
			// Exact, case-sensitive match, and only objects returned as RealAnchor are compared.
			if (anchor.getName().equals(realAnchorName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Type of selection of an anchor.
	 */
	public enum SelectionType {
		ALL_THE_ANCHOR, JUST_THE_HEAD, JUST_THE_MIDDLE, JUST_THE_TAIL
	}
}
