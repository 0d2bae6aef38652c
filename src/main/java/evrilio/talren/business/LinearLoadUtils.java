/*
 * Builds default names, name checks, drawing bounds and hit-test shapes for linear loads. Both
 * bounds methods skip a load disabled in the active situation of the current stage. Otherwise they
 * work from the load's head point and its tail point. Selection can target the head circle, the
 * tail circle or the whole load. The whole load adds the shaft segment and, when the moment is
 * non-zero, a stroked arc around the head.
 */
package evrilio.talren.business;

import java.awt.geom.Arc2D;
import java.awt.geom.Point2D;

import evrilio.common.DefaultGraphicalBounds;
import evrilio.common.GraphicalBounds;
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
import evrilio.talren.business.selectionbounds.ShapeSelectionBounds;
import evrilio.talren.gui.paint.AdaptiveStroke;

/**
 * This class contains utility methods for linear loads.
 */

public final class LinearLoadUtils {

// Public enums

	public enum SelectionType {

		ALL_THE_LINEAR_LOAD,

		JUST_THE_HEAD, JUST_THE_TAIL;

	}

// Private constructor

	private LinearLoadUtils() {}

// Public static methods

	public static String generateNextLinearLoadName() {
		return generateNextLinearLoadName(ProjectUtils.getProject());
	}

	public static String generateNextLinearLoadName(Project project) {
		Sequence<RealLinearLoad> linearLoads =
			project.getLoads(RealLinearLoad.class);
		// Starts at the count plus one and increases until the label matches no existing linear
		// load. For example, with names numbered 1 and 3, candidate 3 is taken and 4 is returned.
		int nameNumber = linearLoads.size() + 1;
		String result = Resource.getLabel(
			"nouvelle_surcharge_lineaire",
			new String[]{ "%n", "" + nameNumber });
		while (linearLoadAlreadyExists(result, project))
			result = Resource.getLabel(
				"nouvelle_surcharge_lineaire",
				new String[]{ "%n", "" + (++nameNumber) });
		return result;
	}

	public static boolean linearLoadAlreadyExists(String linearLoadName) {
		return linearLoadAlreadyExists(linearLoadName, ProjectUtils.getProject());
	}

	public static boolean linearLoadAlreadyExists(String linearLoadName, Project project) {
		for (RealLinearLoad linearLoad: project.getLoads(RealLinearLoad.class))
			if (linearLoad.getName().equals(linearLoadName))
				return true;
		return false;
	}

	public static GraphicalBounds getGraphicalBounds(SingleLinearLoad linearLoad,
													 PaintInfo paintInfo) {
		// Applies only when a stage and a situation both exist; otherwise the load is drawn.
		if (ProjectUtils.getProject().getCurrentStage() != null &&
			ProjectUtils.getProject().getCurrentStage().getCurrentSituation() != null &&
			!ProjectUtils.getProject().getCurrentStage().
				isLoadEnabled(linearLoad.getSignature()))
			return new DefaultGraphicalBounds(true);
		return new DefaultGraphicalBounds(true).
			setAsUnionWithLine(linearLoad.getPoint(),
							   linearLoad.getTailPoint(paintInfo));
	}

	public static SelectionBounds getSelectionBounds(SingleLinearLoad linearLoad,
													 PaintInfo paintInfo,
													 SelectionType selectionType) {
		if (ProjectUtils.getProject().getCurrentStage() != null &&
			ProjectUtils.getProject().getCurrentStage().getCurrentSituation() != null &&
			!ProjectUtils.getProject().getCurrentStage().
			isLoadEnabled(linearLoad.getSignature()))
			return new NullSelectionBounds();

		double zoomFactor = paintInfo.getZoomFactor();
		double realM = linearLoad.getM();
		Point2D head = linearLoad.getPoint();
		Point2D tail = linearLoad.getTailPoint(paintInfo);
		// Gives a pick tolerance of a constant number of screen pixels by dividing by the zoom.
		double radius = ProjectUtils.getProject().
			getSnapToGeometryStep() / zoomFactor;
		SelectionBounds headBounds = null;
		SelectionBounds tailBounds = null;

		// Each circle is built unless the other single part is requested. For ALL_THE_LINEAR_LOAD
		// both are built.
		if (selectionType != SelectionType.JUST_THE_TAIL)
			headBounds = new RoundSelectionBounds(head, radius);
		if (selectionType != SelectionType.JUST_THE_HEAD)
			tailBounds = new RoundSelectionBounds(tail, radius);

		if (selectionType == SelectionType.JUST_THE_HEAD)
			return headBounds;
		if (selectionType == SelectionType.JUST_THE_TAIL)
			return tailBounds;
		// The whole load combines the head-to-tail segment, the optional moment arc and both end
		// circles.
		return new CompoundSelectionBounds(
		    new SegmentSelectionBounds(head, tail, radius),
		    realM != 0.0 ?
		      new ShapeSelectionBounds(new AdaptiveStroke(
		          ProjectUtils.getProject().getSnapToGeometryStep() * 2.0F,
		          0, 2, paintInfo).createStrokedShape(
                  new Arc2D.Double(head.getX() - 25.0 / zoomFactor, head.getY() - 25.0 / zoomFactor,
                          50.0 / zoomFactor, 50.0 / zoomFactor, - linearLoad.getAngle() - 140.0,
                          280.0, Arc2D.OPEN))) :
		      new NullSelectionBounds(),
		    headBounds, tailBounds);
	}

}
