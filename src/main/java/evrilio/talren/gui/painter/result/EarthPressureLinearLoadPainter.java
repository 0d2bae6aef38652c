/*
 * Draws an earth-pressure linear load as a scaled segment in the active or passive color, with a
 * filled arrowhead at the load point, a black-rimmed red dot over that point and, if the project
 * shows load names, the load name beside the segment. Every length is divided by the paint zoom
 * factor, so the figure keeps a constant on-screen size. The segment length grows with the load's
 * share of the largest absolute load value. Thumbnail drawing uses a thinner stroke and leaves out
 * both the arrowhead and the name.
 */
package evrilio.talren.gui.painter.result;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import evrilio.common.DoublePolygon;
import evrilio.talren.business.CompiledLinearLoad;
import evrilio.talren.business.EarthPressureType;
import evrilio.talren.business.LoadUtils;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.gui.TalrenFontPolicy;
import evrilio.talren.gui.paint.AdaptiveStroke;
import evrilio.talren.gui.paint.NewAdaptiveFontShape;
import evrilio.talren.gui.paint.NewAnchorLocation;
import evrilio.talren.gui.painter.CompiledLoadPainter;
import evrilio.talren.gui.painter.WallPainter;

public class EarthPressureLinearLoadPainter extends CompiledLoadPainter<CompiledLinearLoad> {

	/**
	 * Picks the segment and arrowhead color: the active color for ACTIVE_EARTH_PRESSURE, the
	 * passive color for any other value.
	 */
	private final EarthPressureType earthPressureType;

	public EarthPressureLinearLoadPainter(CompiledLinearLoad compiledLinearLoad,
			EarthPressureType earthPressureType) {
		super(compiledLinearLoad);
		this.earthPressureType = earthPressureType;
	}

	public void paint(Graphics2D g2d, PaintInfo paintInfo) {
		boolean thumbnailDrawing = paintInfo.isThumbnailDrawing();
		double zoomFactor = paintInfo.getZoomFactor();
		double maxAbsQ = LoadUtils.getMaximumAbsoluteQ();
		AdaptiveStroke normalStroke;
		// Stroke width is 2.5 for thumbnails and 5 otherwise, handed to AdaptiveStroke together
		// with the paint info.
		if (thumbnailDrawing) {
			normalStroke = new AdaptiveStroke((float) 2.5, paintInfo);
			}
		else {
			normalStroke = new AdaptiveStroke((float) 5.0, paintInfo);
			}

		double realQ = paintable.getQ();

		// The load's Y is negated, and the Y offsets below are subtracted, so drawing coordinates
		// use a Y axis pointing the other way from the load coordinates.
		Point2D basePoint = new Point2D.Double(paintable.getPointX(), -paintable.getPointY());
		// The tail offset is pixelLength / zoom * q / maxAbsQ along the angle in degrees. For
		// example, pixel length 60, zoom 2, q 5, maxAbsQ 10 and angle 90 give Y minus 15 and no X
		// change. A negative q puts the tail on the opposite side.
		Point2D tailPoint =
				new Point2D.Double(
						basePoint.getX()
								+ (ProjectUtils.getProject().getLinearLoadPixelLength()
										/ zoomFactor) * realQ / maxAbsQ
								* Math.cos(paintable.getAngle() * Math.PI / 180),
						basePoint.getY()
								- (ProjectUtils.getProject().getLinearLoadPixelLength() / zoomFactor)
								* realQ / maxAbsQ * Math.sin(paintable.getAngle() * Math.PI / 180));

		g2d.setStroke(normalStroke);
		g2d.setColor(earthPressureType == EarthPressureType.ACTIVE_EARTH_PRESSURE ? WallPainter.ACTIVE_EARTH_PRESSURE_COLOR
				: WallPainter.PASSIVE_EARTH_PRESSURE_COLOR);
		Line2D line = new Line2D.Double(basePoint, tailPoint);
		g2d.draw(line);

		// desactivation de la fleche en mode miniature
		if ((realQ != 0) && (thumbnailDrawing == false)) {
			DoublePolygon triangle = new DoublePolygon();
			triangle.addPoint(basePoint);

			// Arrowhead corners sit 17 / zoom from the base, 25 degrees either side of the load
			// direction, with the tip on the base point. Adding 180 for a negative q turns the
			// corners toward the tail, which then lies on the opposite side.
			double tempAngle = paintable.getAngle() - 25;
			if (realQ < 0) {
				tempAngle += 180;
			}
			triangle.addPoint(new Point2D.Double(basePoint.getX() + 17 / zoomFactor
					* Math.cos(tempAngle * Math.PI / 180), basePoint.getY() - 17
					/ zoomFactor * Math.sin(tempAngle * Math.PI / 180)));

			tempAngle = paintable.getAngle() + 25;
			if (realQ < 0) {
				tempAngle += 180;
			}
			triangle.addPoint(new Point2D.Double(basePoint.getX() + 17 / zoomFactor
					* Math.cos(tempAngle * Math.PI / 180), basePoint.getY() - 17
					/ zoomFactor * Math.sin(tempAngle * Math.PI / 180)));
			g2d.fill(triangle);
		}

		//Fond noir
		{
			// The black disc of radius 3.5 / zoom is filled first, so the red disc of radius 2.5 /
			// zoom laid over it leaves a black ring around the load point.
			double size = 3.5;
			g2d.setColor(Color.BLACK);
			g2d.fill(new Ellipse2D.Double(basePoint.getX() - size / zoomFactor, basePoint.getY()
					- size / zoomFactor, 2 * size / zoomFactor, 2 * size / zoomFactor));
		}
		
		{
			double size = 2.5;
			g2d.setColor(Color.RED);
			g2d.fill(new Ellipse2D.Double(basePoint.getX() - size / zoomFactor, basePoint.getY()
					- size / zoomFactor, 2 * size / zoomFactor, 2 * size / zoomFactor));
		}
		
		if (ProjectUtils.getProject().getShowLoadNames() && (!thumbnailDrawing)) {
			g2d.setFont(TalrenFontPolicy.STANDARD_FONT.deriveFont((float) 8.0));
			// The label sits at the segment midpoint, moved 4 / zoom along +Y. It is anchored
			// top-left-centered when the load direction has a positive cosine and
			// top-right-centered otherwise.
			NewAdaptiveFontShape fontShape =
					new NewAdaptiveFontShape(paintable.getName(), (basePoint.getX() + tailPoint
							.getX()) / 2, (basePoint.getY() + tailPoint.getY()) / 2
							+ (4.0 / zoomFactor), Math.cos(paintable.getAngle() * Math.PI / 180) > 0 ? NewAnchorLocation.TOP_LEFT_CENTERED
							: NewAnchorLocation.TOP_RIGHT_CENTERED, g2d.getFont());
			fontShape.prepareGraphics2D(g2d, zoomFactor);
			// The text outline is stroked 3 wide in the glow color before being filled in the load
			// color, which leaves a halo around the name.
			g2d.setPaint(GLOW_COLOR);
			g2d.setStroke(new BasicStroke((float) 3.0));
			fontShape.draw(g2d);
			g2d.setPaint(ENABLED_LOAD_COLOR);
			fontShape.fill(g2d);
			fontShape.restoreGraphics2D(g2d);
		}
	}

}
