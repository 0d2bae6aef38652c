package evrilio.talren.gui.painter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

import javax.swing.SwingUtilities;

import org.apache.commons.math3.geometry.euclidean.twod.Line;
import org.apache.commons.math3.geometry.euclidean.twod.Vector2D;

import evrilio.common.Common;
import evrilio.common.DoublePolygon;
import evrilio.common.GUIFactory;
import evrilio.common.Hatching;
import evrilio.common.List2;
import evrilio.common.SecureArea;
import evrilio.common.SmartList;
import evrilio.common.ThreadWithUserObjects;
import evrilio.common.Tools;
import evrilio.common.mesh.IsovaluePaint;
import evrilio.common.mesh.IsovalueZone;
import evrilio.common.task.Task;
import evrilio.talren.business.AutomaticEnvelope;
import evrilio.talren.business.Comment;
import evrilio.talren.business.ExternalGroundwaterPoint;
import evrilio.talren.business.GroundwaterBottomPoint;
import evrilio.talren.business.GroundwaterPoint;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.MeshNode;
import evrilio.talren.business.MeshTriangle;
import evrilio.talren.business.Point;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Segment;
import evrilio.talren.business.Situation;
import evrilio.talren.business.StandardSituation;
import evrilio.talren.business.StandardStage;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.result.FailureSpiral;
import evrilio.talren.business.result.FailureSurface;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.paint.AdaptiveStroke;
import evrilio.talren.gui.painter.result.FailureSpiralPainter;
import evrilio.talren.gui.task.CompileIsovalueForInterstitialPressureMeshTask;
import evrilio.talren.gui.task.TaskDialog;

/**
 * Paints one StandardStage in model coordinates with y negated, so a model y that grows upward
 * maps to a screen y that grows downward. Sizes that are divided by the zoom factor stay a fixed
 * number of pixels on screen at any zoom.
 */
public class StandardStagePainter
	extends HelpedPainter<StandardStage,
						StandardStage.StandardStagePainterHelper> {

// Constants
	private static final Color POINT_A_COLOR = new Color(238, 101, 184);
	private static final Color POINT_B_COLOR = new Color(255, 172, 51);

// Fill color for groundwater paint
	private static final Color TRANSLUCENT_BLUE = Tools.getAlphaizedColor(
							Color.BLUE, 191);

	/**
	 * Upper bound on groundwater symbols drawn along the mesh groundwater lines, whatever their
	 * number.
	 */
	private static final int MAX_GROUNDWATER_SYMBOL_COUNT = 6;

	private static final Random RANDOM = new Random();
	/**
	 * Used to fold angle differences back into [0, 2π).
	 */
	private static final double TWO_PI = Math.PI * 2.0;

// Constructor
	public StandardStagePainter(final StandardStage stage) {
		super(stage);
	}

// Paint method
	@Override
	public void paint(Graphics2D g2d, PaintInfo paintInfo) {

		// Get the current zoom factor
		double zoomFactor = paintInfo.getZoomFactor();

		// Paint groundwater if it is groundwater hydraulic condition
		if (paintable.getHydraulicConditionType()
				== HydraulicConditionType.GROUNDWATER) {
			// Set the paint stroke as adaptive
			g2d.setStroke(new AdaptiveStroke(paintInfo));

			// Set the line color as blue
			g2d.setColor(Color.BLUE);

			// Draw all the lines defined by the groundwater point set
			for (int i = 1;
					i < painterHelper.getGroundwaterPoints().size();
					i++) {

				// Get the coordinate of the two surrounding points
				final GroundwaterPoint previousPoint = painterHelper
					.getGroundwaterPoints().get(i - 1);
				// The symbol center passed below is in model coordinates. drawGroundwaterSymbol
				// negates y itself.
				final GroundwaterPoint currentPoint = painterHelper
					.getGroundwaterPoints().get(i);

				// Draw the line in the graphics context
				g2d.draw(new Line2D.Double(
								previousPoint.getX(),
								-previousPoint.getY(),
								currentPoint.getX(),
								- currentPoint.getY()
				));
				// Paint groundwater symbol in the middle
				// of the current line has just been drawn.
				drawGroundwaterSymbol(g2d, new Point2D.Double(
					(previousPoint.getX() + currentPoint.getX()) / 2.0,
					(previousPoint.getY() + currentPoint.getY()) / 2.0),
					zoomFactor);
			}
			// Draw all the groundwater point of the set
			for (GroundwaterPoint groundwaterPoint
					: painterHelper.getGroundwaterPoints()) {
				// Instantiate a painter for this point
				GroundwaterPointPainter pointPainter =
					new GroundwaterPointPainter(groundwaterPoint);
				// Make it paint itself
				pointPainter.paint(g2d, paintInfo);
			}

			// If the groundwater bottom if defined by points
			if (paintable.isGroundwaterBottomDefined()) {

				// Set the groundwater bottom stroke
				g2d.setStroke(new AdaptiveStroke(1.0f, 0, 2,
						 20F, new float[] {3, (float) 2.4}, 0F,
						 true, paintInfo));

				// Draw the way under the groundwater bottom
				for (int i = 1;
						i < painterHelper.getGroundwaterBottomPoints()
										.size();
						i++) {

					// Get the coordinate of the two surrounding points
					final GroundwaterBottomPoint previousPoint = painterHelper
						.getGroundwaterBottomPoints().get(i - 1);
					// The bottom mark is placed at the segment midpoint computed in model y. The
					// negation happens only when drawing.
					final GroundwaterBottomPoint currentPoint = painterHelper
						.getGroundwaterBottomPoints().get(i);

					// Draw the line in the graphics context
					g2d.draw(new Line2D.Double(
									previousPoint.getX(),
									-previousPoint.getY(),
									currentPoint.getX(),
									- currentPoint.getY()
					));

					// Compute the center point
					Point2D centerPoint = new Point2D.Double(
						(previousPoint.getX() + currentPoint.getX()) / 2.0,
						(previousPoint.getY() + currentPoint.getY()) / 2.0);

					// Draw the bottom mark in this graphics context
					g2d.draw(new Line2D.Double(centerPoint.getX(),
											   -centerPoint.getY(),
											   centerPoint.getX(),
											   -centerPoint.getY()
											       + 13.0 / zoomFactor));

					// A stem runs 13 px down from the midpoint, then bars follow at 13, 16, 19 and
					// 22 px below it with half-widths 10, 7, 4 and 1 px. At zoom 2, the first bar
					// spans ±5 model units, which is still ±10 px on screen.
					g2d.draw(new Line2D.Double(
							centerPoint.getX() - 10.0 / zoomFactor,
							-centerPoint.getY() + 13.0 / zoomFactor,
							centerPoint.getX() + 10.0 / zoomFactor,
							-centerPoint.getY() + 13.0 / zoomFactor));

					g2d.draw(new Line2D.Double(
							centerPoint.getX() - 7.0 / zoomFactor,
							-centerPoint.getY() + 16.0 / zoomFactor,
							centerPoint.getX() + 7.0 / zoomFactor,
							-centerPoint.getY() + 16.0 / zoomFactor));

					g2d.draw(new Line2D.Double(
							centerPoint.getX() - 4.0 / zoomFactor,
							-centerPoint.getY() + 19.0 / zoomFactor,
							centerPoint.getX() + 4.0 / zoomFactor,
							-centerPoint.getY() + 19.0 / zoomFactor));

					g2d.draw(new Line2D.Double(
							centerPoint.getX() - 1.0 / zoomFactor,
							-centerPoint.getY() + 22.0 / zoomFactor,
							centerPoint.getX() + 1.0 / zoomFactor,
							-centerPoint.getY() + 22.0 / zoomFactor));
				}

				// Set the paint stroke as adaptive
				g2d.setStroke(new AdaptiveStroke(paintInfo));

				// Draw all the groundwater bottom point of the set
				for (GroundwaterBottomPoint groundwaterBottomPoint
					 	: painterHelper.getGroundwaterBottomPoints()) {
					// Instantiate a painter for this point
					GroundwaterBottomPointPainter pointPainter =
						new GroundwaterBottomPointPainter(groundwaterBottomPoint);
					// Make it paint itself
					pointPainter.paint(g2d, paintInfo);
				}
			}

			// Paint the automatic external groundwater if it is not manually defined
			if (!paintable.isExternalGroundwaterManuallyDefined()) {

				// Automatic external groundwater: the water is the region between the groundwater
				// polyline and the substratum bottom, minus the soil under the slope envelope.
				AutomaticEnvelope<Segment, Point> slopeEnvelope =
					ProjectUtils.getProject().getSlopeEnvelope(paintable);
				// The groundwater list must not be empty, because getFirst and getLast are called
				// on it below.
				if (slopeEnvelope != null && !painterHelper.getGroundwaterPoints()
					.isEmpty()) {
					// Set the line color as blue
					g2d.setColor(Color.BLUE);
					
					// Create a path that represents the water
					Path2D path = new Path2D.Double();
					
					// Set the points of the path
					path.moveTo(painterHelper.getGroundwaterPoints()
								.getFirst().getX(),
							-painterHelper.getGroundwaterPoints()
								.getFirst().getY());
					
					for (int i = 1; i < painterHelper.getGroundwaterPoints()
								.size(); i++) {
						path.lineTo(painterHelper.getGroundwaterPoints().get(i).getX(),
								-painterHelper.getGroundwaterPoints().get(i).getY());
					}

					// Secure the area
					SecureArea pathArea = new SecureArea(
						new AdaptiveStroke(3.2f, paintInfo).createStrokedShape(path));

					// The stroked line area is built before this block. Any failure from here on
					// is only logged, and then neither the line nor the water is filled.
					try {
						// Get the substratum bottom
						double substratumBottomCotation = ProjectUtils.getProject(
								).getSubstratumBottomCotation();

						// Complete the path to draw a closed polygon
						path.lineTo(
								painterHelper.getGroundwaterPoints().getLast().getX(),
								-substratumBottomCotation);
						
						// Drops down to the substratum bottom at the last x, then at the first x.
						// Filling a Path2D closes it back to the starting point.
						path.lineTo(
								painterHelper.getGroundwaterPoints().getFirst().getX(),
								-substratumBottomCotation);
						
						// Secure the area
						SecureArea water = new SecureArea(path);
						
						// The soil area must be a polygon
						DoublePolygon polygon = new DoublePolygon();
		
						// The soil outline starts with the envelope vertices, y negated like
						// everything drawn.
						for (Point envelopePoint
							: slopeEnvelope.getEnvelopeVertices()) {
							polygon.addPoint(envelopePoint.getX(), -envelopePoint.getY());
						}
		
						// Add the two points below the envelope to transform it as a big polygon
						polygon.addPoint(ProjectUtils.getProject().getXMax(),
								-substratumBottomCotation);
						// Adding XMax before XMin gives a non-crossing outline only when the
						// envelope vertices run from the XMin side toward the XMax side.
						polygon.addPoint(ProjectUtils.getProject().getXMin(),
								-substratumBottomCotation);
		
						// Create the secure polygon
						SecureArea soil = new SecureArea(polygon);
						
						// Subtract the soil area to each shapes
						pathArea.subtract(soil);
						// Both the stroked line and the water are clipped by the soil, so neither
						// is drawn inside the slope.
						water.subtract(soil);
						
						// Fill the line shape
						g2d.fill(pathArea);
		
						// Set the translucent blue color and fill the water area
						g2d.setPaint(new Hatching(paintInfo.getPaintZoneDimensions(),
								StandardPolygonPainter.TRANSPARENT_WHITE,
								TRANSLUCENT_BLUE, true));
						// The Graphics2D is left with the hatching paint after this fill, not with
						// a plain color.
						g2d.fill(water);
					} catch (Exception e) {
						
						// The exception is dropped after logging. Groundwater points painted
						// earlier remain visible.
						Common.getLogger().warn("Unable to paint correctly "
								+ "the external groundwater");
						
						
					}
				}
			}
		} else if (paintable.getHydraulicConditionType()
				== HydraulicConditionType.INTERSTITIAL_PRESSURES_MESH) {
			// Paint the mesh and the isovalues if there are.
			try {
				// Start the isovalue compilation if needed and not already running
				if (!painterHelper.getMeshTriangles().isEmpty()
						&& paintable.isIsovalueVisible()
						&& painterHelper.getIsovalueTriangles().isEmpty()
						&& !paintable.getIsovalueZoneMap().isEmptyButCalculated()
						&& !CompileIsovalueForInterstitialPressureMeshTask.isAlreadyCompiling()) {
					// Compilation starts only when there is a mesh, isovalues are visible, no
					// triangles exist yet, the zone map is not flagged as computed-but-empty, and
					// no compilation is running. Without these guards every repaint would launch
					// another task.
					CompileIsovalueForInterstitialPressureMeshTask task =
						new CompileIsovalueForInterstitialPressureMeshTask(paintable);
					
					// Deferred with invokeLater so the dialog is not opened from inside paint. The
					// repaint is requested only after the TaskDialog constructor returns.
					SwingUtilities.invokeLater(
							new ThreadWithUserObjects(MainFrame.getMainFrame(),
									"isovalueCompilerThread",
									new Object[] {task}) {
								@Override
								public void run2() {
									// User object 0 is the task passed in the array above.
									new TaskDialog(false, false,
											(Task) this.getUserObject(0));
									// Isovalues compiled: the drawing shows them
									MainFrame.getMainFrame().getGraphicalPanel()
											.getPaintPanelAsJComponent().repaint();
								}
					});
				}
				// Set the paint stroke as adaptive
				g2d.setStroke(new AdaptiveStroke(paintInfo));
				
				// Set the line color as blue
				g2d.setColor(Tools.getAlphaizedColor(Color.BLUE,
						paintable.isIsovalueVisible() && (!painterHelper
						.getIsovalueTriangles().isEmpty() 
						|| paintable.getIsovalueZoneMap().isEmptyButCalculated())
						? 20 : 90));
				
				// Paint mesh triangles
				for (MeshTriangle meshTriangle
						: painterHelper.getMeshTriangles()) {
					// Each edge is drawn only when both of its nodes exist, so a triangle with a
					// null node loses only the edges that touch it. Edges shared by two triangles
					// are drawn twice.
					if (meshTriangle.getNode1() != null
						&& meshTriangle.getNode2() != null) {
					
						g2d.draw(new Line2D.Double(meshTriangle.getNode1().getX(),
							-meshTriangle.getNode1().getY(),
							meshTriangle.getNode2().getX(),
							-meshTriangle.getNode2().getY()));
					}
					
					if (meshTriangle.getNode2() != null
						&& meshTriangle.getNode3() != null) {
					
						g2d.draw(new Line2D.Double(meshTriangle.getNode2().getX(),
							-meshTriangle.getNode2().getY(),
							meshTriangle.getNode3().getX(),
							-meshTriangle.getNode3().getY()));
					}

					if (meshTriangle.getNode3() != null
							&& meshTriangle.getNode1() != null) {
						
						g2d.draw(new Line2D.Double(meshTriangle.getNode3().getX(),
							-meshTriangle.getNode3().getY(),
							meshTriangle.getNode1().getX(),
							-meshTriangle.getNode1().getY()));
					}
				}
				
				// Paint Mesh Nodes
				for (MeshNode node
						: painterHelper.getMeshNodes()) {
	
					// Receives the same flag that lowers the mesh line alpha from 90 to 20, so
					// nodes and edges fade together when isovalue zones are drawn over them.
					MeshNodePainter nodePainter = new MeshNodePainter(node,
							paintable.isIsovalueVisible() && (!painterHelper
							.getIsovalueTriangles().isEmpty()
							|| paintable.getIsovalueZoneMap().isEmptyButCalculated()));
					nodePainter.paint(g2d, paintInfo);
				}

				g2d.setStroke(new AdaptiveStroke(paintInfo));

				// Test if it's necessary to paint isovalue
				if (paintable.isIsovalueVisible()) {

					// If it's the gradient mode
					if (paintable.isGradientMode()) {
						// In gradient mode there is one fill of the total area with IsovaluePaint.
						// Flood mode below fills each zone with its own color.
						g2d.setPaint(new IsovaluePaint(paintable));
						// Fills happen while holding the monitor of the isovalue triangle list, so
						// they cannot interleave with other code that synchronizes on the same
						// list.
						synchronized (painterHelper.getIsovalueTriangles()) {
							g2d.fill(paintable.getIsovalueZoneMap()
									.getReturnedTotalArea());
						}
					// If it's the flood mode
					} else {
						// Same lock as in gradient mode.
						synchronized (painterHelper.getIsovalueTriangles()) {
							for (IsovalueZone isovalueZone
									: paintable.getIsovalueZoneMap().getIsovalueZones()) {

								g2d.setPaint(isovalueZone.getValuedColor());
								g2d.fill(isovalueZone.getReturnedArea());
							}
						}
					}
				}

				// Paint the groundwater line on the mesh (blue line)
				
				// Reset the stroke to default
				g2d.setStroke(new AdaptiveStroke(paintInfo));
				// Set the line color as blue
				g2d.setColor(Color.BLUE);

				// Symbols go on evenly spaced lines after sorting by start x. For example, 11
				// lines give count = min(6, 11) = 6 and ratio = (11 - 1) / (6 - 1) = 2, so the
				// indices are 0, 2, 4, 6, 8, 10 and both the first and the last line get a symbol.
				List2<Line2D> groundwaterLines = painterHelper.getGroundwaterLines();
				
				// Draw all the lines defined by the groundwater point set
				for (Line2D groundwaterLine : groundwaterLines) {

					// These lines are already in model coordinates, so only y is negated here.
					g2d.draw(new Line2D.Double(
									groundwaterLine.getX1(),
									-groundwaterLine.getY1(),
									groundwaterLine.getX2(),
									-groundwaterLine.getY2()
					));
				}
				
				// Determine the number of groundwater symbol to paint
				int count = Math.min(MAX_GROUNDWATER_SYMBOL_COUNT, groundwaterLines.size());
				
				// Use a ratio to determine the step of the groundwater symbol to paint
				double ratio = (double) (groundwaterLines.size() - 1) / (count - 1);
				
				// Copy the ground water lines
				List2<Line2D> copy = new SmartList<Line2D>(groundwaterLines);
				
				// Sort the copy of the ground water line
				Collections.sort(copy,
					new Comparator<Line2D>() {
						// The copy is sorted by X1 so that the picked symbols spread from left to
						// right, while groundwaterLines keeps its own order.
						@Override
						public int compare(Line2D o1, Line2D o2) {
							return Double.compare(o1.getX1(),
									o2.getX1());
						}
				});

				// Draw the different groundwater symbol
				for (int i = 0; i < count; i++) {
					
					// Get the index of the current groundwater line to draw a symbol on
					int index = (int) Tools.truncateValue(i * ratio,
												GUIFactory.DECIMAL_FORMATTER_0);
						
					// Draw a groundwater symbol on the determined line
					drawGroundwaterSymbol(g2d, new Point2D.Double(
							(copy.get(index).getX1() + copy.get(index).getX2())
							/ 2.0,
							(copy.get(index).getY1() + copy.get(index).getY2())
							/ 2.0), zoomFactor);
				}
			} catch (Exception e) { 
				// Ignore
			}
		}

		// Paint manually external groundwater if external groundwater is
		// manually defined
		if (paintable.isExternalGroundwaterManuallyDefined()) {
			// Same construction as the automatic case, but from the manually defined external
			// points. It runs whatever the hydraulic condition type is.
			AutomaticEnvelope<Segment, Point> slopeEnvelope =
				ProjectUtils.getProject().getSlopeEnvelope(paintable);
			// getFirst and getLast below need a non-empty list.
			if (slopeEnvelope != null && !painterHelper.getExternalGroundwaterPoints()
				.isEmpty()) {
				// Set the line color as blue
				g2d.setColor(Color.BLUE);
				
				// Create a path that represents the water
				Path2D path = new Path2D.Double();
				
				// Set the points of the path
				path.moveTo(painterHelper.getExternalGroundwaterPoints()
							.getFirst().getX(),
						-painterHelper.getExternalGroundwaterPoints()
							.getFirst().getY());
				
				for (int i = 1; i < painterHelper.getExternalGroundwaterPoints()
							.size(); i++) {
					path.lineTo(painterHelper.getExternalGroundwaterPoints().get(i).getX(),
							-painterHelper.getExternalGroundwaterPoints().get(i).getY());
				}

				// Secure the area
				SecureArea pathArea = new SecureArea(
					new AdaptiveStroke(3.2f, paintInfo).createStrokedShape(path));

				// Failures here are only logged, and the fills of both areas are then skipped.
				try {
					// Get the substratum bottom
					double substratumBottomCotation = ProjectUtils.getProject(
							).getSubstratumBottomCotation();

					// Complete the path to draw a closed polygon
					path.lineTo(
							painterHelper.getExternalGroundwaterPoints().getLast().getX(),
							-substratumBottomCotation);
					
					// Drops down to the substratum bottom at the last x, then at the first x. The
					// fill closes the path.
					path.lineTo(
							painterHelper.getExternalGroundwaterPoints().getFirst().getX(),
							-substratumBottomCotation);
					
					// Secure the area
					SecureArea water = new SecureArea(path);
					
					// The soil area must be a polygon
					DoublePolygon polygon = new DoublePolygon();
	
					for (Point envelopePoint
						: slopeEnvelope.getEnvelopeVertices()) {
						polygon.addPoint(envelopePoint.getX(), -envelopePoint.getY());
					}
	
					// Add the two points below the envelope to transform it as a big polygon
					polygon.addPoint(ProjectUtils.getProject().getXMax(),
							-substratumBottomCotation);
					// The outline is valid only when the envelope runs from the XMin side to the
					// XMax side, as in the automatic case.
					polygon.addPoint(ProjectUtils.getProject().getXMin(),
							-substratumBottomCotation);
	
					// Create the secure polygon
					SecureArea soil = new SecureArea(polygon);
					
					// Subtract the soil area to each shapes
					pathArea.subtract(soil);
					water.subtract(soil);
					
					// Fill the line shape
					g2d.fill(pathArea);
	
					// Set the translucent blue color and fill the water area
					g2d.setPaint(new Hatching(paintInfo.getPaintZoneDimensions(),
							StandardPolygonPainter.TRANSPARENT_WHITE,
							TRANSLUCENT_BLUE, true));
					g2d.fill(water);
				} catch (Exception e) {
					
					Common.getLogger().warn("Unable to paint correctly "
							+ "the external groundwater");
					
					
				}
			}
			// Point markers are drawn even when the envelope is missing or the area fill failed.
			for (ExternalGroundwaterPoint externalGroundwaterPoint
				 	: painterHelper.getExternalGroundwaterPoints()) {
				// Instantiate a painter for this point
				ExternalGroundwaterPointPainter externalGroundwaterPointPainter =
					new ExternalGroundwaterPointPainter(externalGroundwaterPoint);
				// Make it paint itself
				externalGroundwaterPointPainter.paint(g2d, paintInfo);
			}
		}

		// Paint the two points of the earth pressure wizard if they are defined
		if (paintable.isEarthPressureWizard()
				&& paintable.getCurrentSituation() == null) {
			// Wizard points appear only while no current situation is selected. Each one is a
			// diamond whose vertices lie 6 px from the point: the top vertex comes first, because
			// -y - 6/zoom is higher on screen.
			if (paintable.getPointA() != null) {
				// A thicker stroke so the diamond stands out from the groundwater lines.
				g2d.setStroke(new AdaptiveStroke(2.6f, paintInfo));
				g2d.setColor(POINT_A_COLOR);
				DoublePolygon polygon = new DoublePolygon();
				polygon.addPoint(paintable.getPointA().getX(),
						-paintable.getPointA().getY() - 6.0 / zoomFactor);
				polygon.addPoint(paintable.getPointA().getX() + 6.0 / zoomFactor,
						-paintable.getPointA().getY());
				polygon.addPoint(paintable.getPointA().getX(),
						-paintable.getPointA().getY() + 6.0 / zoomFactor);
				polygon.addPoint(paintable.getPointA().getX() - 6.0 / zoomFactor,
						-paintable.getPointA().getY());
				g2d.draw(polygon);
			}
			// Same diamond as point A, in the point B color.
			if (paintable.getPointB() != null) {
				g2d.setStroke(new AdaptiveStroke(2.6f, paintInfo));
				g2d.setColor(POINT_B_COLOR);
				DoublePolygon polygon = new DoublePolygon();
				polygon.addPoint(paintable.getPointB().getX(),
						-paintable.getPointB().getY() - 6.0 / zoomFactor);
				polygon.addPoint(paintable.getPointB().getX() + 6.0 / zoomFactor,
						-paintable.getPointB().getY());
				polygon.addPoint(paintable.getPointB().getX(),
						-paintable.getPointB().getY() + 6.0 / zoomFactor);
				polygon.addPoint(paintable.getPointB().getX() - 6.0 / zoomFactor,
						-paintable.getPointB().getY());
				g2d.draw(polygon);
			}

			// Paint critical failure surface
			for (Situation situation : paintable.getSituations()) {
				// Each situation has its own try, so one failing result does not stop the others.
				// Only spirals without an FError are painted, and other surface types are skipped.
				try {
					// If there is something to paint
					if (situation.resultFilesExist()
							&& situation.areResultFilesLoaded()) {
						// Get the critical failure surface
						FailureSurface failureSurface = situation
							.getStabilityResultManager()
							.getCriticalFailureSurface();
						// If the surface is valid
						if (failureSurface != null
								&& failureSurface.getFError() == null) {
							// If this is a spiral, paint it
							if (failureSurface instanceof FailureSpiral) {
								FailureSpiralPainter spiralPainter =
									new FailureSpiralPainter((FailureSpiral)
										failureSurface, true);
								// Display this spiral
								spiralPainter.paint(g2d, paintInfo);
							}
						}
					}
				} catch (Exception e) {
					// Ignore
				}
			}
		}

		// Paint current situation
		if (paintable.getCurrentSituation() != null
				&& paintable.getCurrentSituation()
							instanceof StandardSituation) {
			// Instantiate a painter for this situation
			StandardSituationPainter situationPainter =
				new StandardSituationPainter((StandardSituation)
											 paintable.getCurrentSituation());
			// Paint the situation
			situationPainter.paint(g2d, paintInfo);
		}

		// Paint comments
		for (Comment comment : painterHelper.getComments()) {
			// Instantiate a painter for this comment
			CommentPainter commentPainter =
				new CommentPainter(comment);
			// Paint the comment
			commentPainter.paint(g2d, paintInfo);
		}


	}

	/**
	 *	Compute an arbitrary value that may be used elsewhere.
	 *
	 * @param pointM
	 * 		The point that must be used.
	 * @param point1 A
	 * 		The first point of the first edge
	 * @param point2 B
	 * 		The second point of the first edge
	 * @param point3 C
	 * 		The first point of the second edge
	 * @param value1 A
	 * 		The arbitrary value of the point1
	 * @param value2 B
	 * 		The arbitrary value of the point2
	 * @param value3 C
	 * 		The arbitrary value of the point3
	 *
	 */
	private static double computeArbitraryValue(Point2D pointM, Point2D point1,
			Point2D point2, Point2D point3, double value1, double value2,
			double value3) {

		// Compute the angle of the edge from point1 to point2
		final double absoluteAngle12 = Tools.getAbsoluteAngle(point1, point2);
		
		// Determine the percentage of the ratio by computing the proportion of the two angles
		final double ratio1 = ((Tools.getAbsoluteAngle(point1, pointM)
								- absoluteAngle12 + TWO_PI) % TWO_PI)
								/ ((Tools.getAbsoluteAngle(point1, point3)
								 	- absoluteAngle12 + TWO_PI) % TWO_PI);
		
		// Create the line going through point1 and pointM
		final Line line1M = new Line(new Vector2D(point1.getX(), point1.getY()),
										new Vector2D(pointM.getX(), pointM.getY()), 1e-10);
		
		// Create the line of the edge opposite to point1
		final Line line23 = new Line(new Vector2D(point2.getX(), point2.getY()),
										new Vector2D(point3.getX(), point3.getY()), 1e-10);

		// Compute the intersection of the two lines
		final Vector2D intersection = line1M.intersection(line23);
		
		// If there is a hidden error in the triangle (is it a real triangle ?)
		if (intersection == null) {
			System.out.println("null intersection");
			return 0.0;
		}
		
		// Compute the ratio of the distance from point1
		final double ratio2 = point1.distance(pointM)
								/ point1.distance(intersection.getX(),
													intersection.getY());
		
		// Return the interpolated value
		return (value2 * (1.0 - ratio1) + value3 * ratio1) * ratio2
				+ value1 * (1.0 - ratio2);
	}

	/**
	 *	Draw a groundwater symbol that is in fact a triangle with lines under it.
	 *
	 * @param g2d
	 * 		The graphics context with which the symbol is drawn
	 * @param centerPoint
	 * 		The point at which the groundwater symbol is drawn
	 * @param zoomFactor
	 * 		The zoom factor with which the symbol is drawn.
	 * 
	 */
	private static void drawGroundwaterSymbol(Graphics2D g2d,
		Point2D centerPoint, double zoomFactor) {
		// Draw the groundwater symbol in the graphics context
		// Draw the triangle
		g2d.draw(new Line2D.Double(centerPoint.getX(),
								   -centerPoint.getY(),
								   centerPoint.getX() + 6.5 / zoomFactor,
								   -centerPoint.getY() - 13.0 / zoomFactor));

		// An inverted triangle whose tip sits on the center point, with a base 13 px wide and 13
		// px above it on screen.
		g2d.draw(new Line2D.Double(
				centerPoint.getX() + 6.5 / zoomFactor,
				-centerPoint.getY() - 13.0 / zoomFactor,
				centerPoint.getX() - 6.5 / zoomFactor,
				-centerPoint.getY() - 13.0 / zoomFactor));

		g2d.draw(new Line2D.Double(
				centerPoint.getX() - 6.5 / zoomFactor,
				-centerPoint.getY() - 13.0 / zoomFactor,
				centerPoint.getX(),
				-centerPoint.getY()));

		// Draw the first line under the triangle
		g2d.draw(new Line2D.Double(
				centerPoint.getX() - 5.5 / zoomFactor,
				-centerPoint.getY(),
				centerPoint.getX() + 5.5 / zoomFactor,
				-centerPoint.getY()));

		// Draw the second line under the triangle
		g2d.draw(new Line2D.Double(
				centerPoint.getX() + 5.5 / zoomFactor,
				-centerPoint.getY(),
				centerPoint.getX() - 5.0 / zoomFactor,
				-centerPoint.getY() + 3.5 / zoomFactor));

		// Below the water level, a horizontal 11 px stroke followed by a zigzag that ends 8 px
		// under the center.
		g2d.draw(new Line2D.Double(
				centerPoint.getX() - 5.0 / zoomFactor,
				-centerPoint.getY() + 3.5 / zoomFactor,
				centerPoint.getX() + 6.5 / zoomFactor,
				-centerPoint.getY() + 6.0 / zoomFactor));

		g2d.draw(new Line2D.Double(
				centerPoint.getX() + 6.5 / zoomFactor,
				-centerPoint.getY() + 6.0 / zoomFactor,
				centerPoint.getX() + 2.5 / zoomFactor,
				-centerPoint.getY() + 8.0 / zoomFactor));
	}
}
