/*
 * Builds default names, name checks, drawing bounds and hit-test shapes for distributed loads.
 * Both bounds methods read the project's current stage and situation through
 * ProjectUtils.getProject(). If a situation is active and the load's signature is disabled there,
 * they return empty bounds. Otherwise, selection geometry samples LEGS_COUNT points along the load
 * line. It offsets each point by a tail vector scaled by the normalised load value. The resulting
 * heads, tails and legs can then be hit-tested one at a time or as a whole.
 */
package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.common.DefaultGraphicalBounds;
import evrilio.common.GraphicalBounds;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.CompoundSelectionBounds;
import evrilio.talren.business.selectionbounds.NullSelectionBounds;
import evrilio.talren.business.selectionbounds.RoundSelectionBounds;
import evrilio.talren.business.selectionbounds.SegmentSelectionBounds;
import evrilio.talren.business.selectionbounds.SelectionBounds;

/**
 * This class contains utility methods for distributed loads.
 */

public final class DistributedLoadUtils {

// Public enums

	public enum SelectionType {

		/**
		 * Selects the compound of the tail line, every leg and all four end circles.
		 */
		ALL_THE_DISTRIBUTED_LOAD,

		/**
		 * Heads are the two ends lying on the load line itself, that is the first and last sampled
		 * body points.
		 */
		JUST_THE_LEFT_HEAD, JUST_THE_RIGHT_HEAD,
		/**
		 * Tails are the two ends displaced from the load line by the scaled Q vector.
		 */
		JUST_THE_LEFT_TAIL, JUST_THE_RIGHT_TAIL;

	}

// Public fields

	public static final int LEGS_COUNT = 8;

// Private constructor

	private DistributedLoadUtils() {}

// Public static methods

	public static String generateNextDistributedLoadName() {
		return generateNextDistributedLoadName(ProjectUtils.getProject());
	}

	public static String generateNextDistributedLoadName(Project project) {
		Sequence<RealDistributedLoad> distributedLoads =
			project.getLoads(RealDistributedLoad.class);
		// The count plus one is only a first guess: gaps left by renamed or deleted loads can make
		// it clash. For example, with two loads whose labels carry numbers 1 and 3, candidate 3
		// exists and the loop moves on to 4.
		int nameNumber = distributedLoads.size() + 1;
		String result = Resource.getLabel(
										  "nouvelle_surcharge_repartie",
										  new String[]{ "%n", "" + nameNumber });
		while (distributedLoadAlreadyExists(result, project))
			result = Resource.getLabel(
									   "nouvelle_surcharge_repartie",
									   new String[]{ "%n", "" + (++nameNumber) });
		return result;
	}

	public static boolean distributedLoadAlreadyExists(String distributedLoadName) {
		return distributedLoadAlreadyExists(distributedLoadName, ProjectUtils.getProject());
	}

	public static boolean distributedLoadAlreadyExists(String distributedLoadName, Project project) {
		for (RealDistributedLoad distributedLoad: project.getLoads(RealDistributedLoad.class))
			if (distributedLoad.getName().equals(distributedLoadName))
				return true;
		return false;
	}

	/**
	 * Nombre de flèches dessinées pour une surcharge répartie : une tous les 20 pixels environ,
	 * de 2 à {@link #LEGS_COUNT}.
	 */
	public static int getLegCount(SingleDistributedLoad distributedLoad, PaintInfo paintInfo) {
		// Converts the model length of the load line into screen pixels. For example, length 10 at
		// zoom 1 gives 10 px, so 1 + 0 = 1, raised to 2. Length 100 at zoom 1.5 gives 150 px, so 1
		// + 7 = 8, which is the cap.
		double width = Math.hypot(distributedLoad.getPoint2X() - distributedLoad.getPoint1X(),
				distributedLoad.getPoint2Y() - distributedLoad.getPoint1Y()) * paintInfo.getZoomFactor();
		return Math.max(2, Math.min(LEGS_COUNT, 1 + (int) (width / 20)));
	}

	public static GraphicalBounds getGraphicalBounds(SingleDistributedLoad distributedLoad,
													 PaintInfo paintInfo) {
		// The enablement test applies only when both a stage and a situation exist. With no stage
		// or no situation, every load is treated as shown.
		if (ProjectUtils.getProject().getCurrentStage() != null &&
			ProjectUtils.getProject().getCurrentStage().getCurrentSituation() != null &&
			!ProjectUtils.getProject().getCurrentStage().
			isLoadEnabled(distributedLoad.getSignature()))
			return new DefaultGraphicalBounds(true);
		// The two lines point1 to the right tail and point2 to the left tail together reach all
		// four corners of the drawn load, so their union covers body and arrows.
		return new DefaultGraphicalBounds(true).
			setAsUnionWithLine(distributedLoad.getPoint1(),
							   distributedLoad.getRightTailPoint(paintInfo)).
			setAsUnionWithLine(distributedLoad.getPoint2(),
							   distributedLoad.getLeftTailPoint(paintInfo));
	}

	public static SelectionBounds getSelectionBounds(SingleDistributedLoad distributedLoad,
													 PaintInfo paintInfo,
													 SelectionType selectionType) {
		if (ProjectUtils.getProject().getCurrentStage() != null &&
			ProjectUtils.getProject().getCurrentStage().getCurrentSituation() != null &&
			!ProjectUtils.getProject().getCurrentStage().
			isLoadEnabled(distributedLoad.getSignature()))
			return new NullSelectionBounds();

		double zoomFactor = paintInfo.getZoomFactor();
		Point2D[] bodyPoints = new Point2D[LEGS_COUNT];
		Point2D[] tailPoints = new Point2D[bodyPoints.length];
		// The snap step is divided by the zoom so the hit tolerance stays the same number of
		// pixels on screen at any zoom.
		double radius = ProjectUtils.getProject().
			getSnapToGeometryStep() / zoomFactor;
		// Dividing Q1 and Q2 by this maximum scales each load so the largest absolute value in use
		// is drawn at full pixel length.
		double maxAbsQ = LoadUtils.getMaximumAbsoluteQ();
		double realAngleToUse;
		// Only the yield design method uses the load's own angle; every other method draws the
		// arrows at 90 degrees. The situation's method wins over the project default when a
		// situation exists.
		if (ProjectUtils.getProject().getCurrentStage() != null &&
			ProjectUtils.getProject().getCurrentStage().getCurrentSituation() != null)
			realAngleToUse = ProjectUtils.getProject().getCurrentStage().getCurrentSituation().getCalculationMethod() ==
				CalculationMethod.YIELD_DESIGN ? distributedLoad.getAngle() : 90.0;
		else
			realAngleToUse = ProjectUtils.getProject().getDefaultCalculationMethod() ==
				CalculationMethod.YIELD_DESIGN ? distributedLoad.getAngle() : 90.0;
		double realQ1 = distributedLoad.getQ1();
		double realQ2 = distributedLoad.getQ2();
		SelectionBounds leftHeadBounds = null;
		SelectionBounds rightHeadBounds = null;
		SelectionBounds leftTailBounds = null;
		SelectionBounds rightTailBounds = null;

        for (int i = 0; i < bodyPoints.length; i++) {
            // Runs from 0 to 1 across the samples. With 8 points, i = 0 gives 0, i = 3 gives 3/7 ≈
            // 0.43 and i = 7 gives 1.
            double factor = ((double)i) / (bodyPoints.length - 1);
            double inverseFactor = 1.0 - factor;
            // Interpolates the normalised load linearly. With Q1 = 10, Q2 = 20, maxAbsQ = 20 and
            // factor 0.5, this gives 0.25 + 0.5 = 0.75.
            double currentQ = realQ1 / maxAbsQ * inverseFactor + realQ2 / maxAbsQ * factor;
            bodyPoints[i] = new Point2D.Double(
                    distributedLoad.getPoint1X() * inverseFactor + distributedLoad.getPoint2X() * factor,
                    distributedLoad.getPoint1Y() * inverseFactor + distributedLoad.getPoint2Y() * factor);
            // The tail offset is pixelLength / zoom × currentQ along the angle in degrees. For
            // example, length 40, zoom 2, currentQ 0.75 and angle 90 move the point about 15 units
            // along y. A negative Q flips the direction.
            tailPoints[i] = new Point2D.Double(
                    bodyPoints[i].getX() + ProjectUtils.getProject().getDistributedLoadPixelLength()
                            / zoomFactor * currentQ
                            * Math.cos(realAngleToUse * Math.PI / 180),
                    bodyPoints[i].getY() + ProjectUtils.getProject().getDistributedLoadPixelLength()
                            / zoomFactor * currentQ
                            * Math.sin(realAngleToUse * Math.PI / 180));
        }

		// Each end circle is built unless the selection names some other single part. With
		// ALL_THE_DISTRIBUTED_LOAD, all four are built.
		if (selectionType != SelectionType.JUST_THE_RIGHT_HEAD &&
			selectionType != SelectionType.JUST_THE_LEFT_TAIL &&
			selectionType != SelectionType.JUST_THE_RIGHT_TAIL)
			leftHeadBounds = new RoundSelectionBounds(bodyPoints[0], radius);
		if (selectionType != SelectionType.JUST_THE_LEFT_HEAD &&
			selectionType != SelectionType.JUST_THE_LEFT_TAIL &&
			selectionType != SelectionType.JUST_THE_RIGHT_TAIL)
			rightHeadBounds = new RoundSelectionBounds(bodyPoints[bodyPoints.length - 1], radius);
		if (selectionType != SelectionType.JUST_THE_LEFT_HEAD &&
			selectionType != SelectionType.JUST_THE_RIGHT_HEAD &&
			selectionType != SelectionType.JUST_THE_RIGHT_TAIL)
			leftTailBounds = new RoundSelectionBounds(tailPoints[0], radius);
		if (selectionType != SelectionType.JUST_THE_LEFT_HEAD &&
			selectionType != SelectionType.JUST_THE_RIGHT_HEAD &&
			selectionType != SelectionType.JUST_THE_LEFT_TAIL)
			rightTailBounds = new RoundSelectionBounds(tailPoints[tailPoints.length - 1], radius);

		// A single-part request returns just that circle; the other three stay null.
		if (selectionType == SelectionType.JUST_THE_LEFT_HEAD)
			return leftHeadBounds;
		if (selectionType == SelectionType.JUST_THE_RIGHT_HEAD)
			return rightHeadBounds;
		if (selectionType == SelectionType.JUST_THE_LEFT_TAIL)
			return leftTailBounds;
		if (selectionType == SelectionType.JUST_THE_RIGHT_TAIL)
			return rightTailBounds;

		SelectionBounds[] legBoundsArray = new SelectionBounds[bodyPoints.length];
		for (int i = 0; i < bodyPoints.length; i++)
			legBoundsArray[i] = new SegmentSelectionBounds(bodyPoints[i],
														   tailPoints[i], radius);
		// The whole-load shape joins the line through the outer tails, one segment per leg and the
		// four end circles.
		return new CompoundSelectionBounds(new SegmentSelectionBounds(
        	tailPoints[0], tailPoints[tailPoints.length - 1], radius),
   			new CompoundSelectionBounds(legBoundsArray),
    		leftHeadBounds, rightHeadBounds,
   	    	leftTailBounds, rightTailBounds);
	}

}
