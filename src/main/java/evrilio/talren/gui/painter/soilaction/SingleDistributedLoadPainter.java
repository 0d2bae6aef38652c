/*
 * Draws one distributed load between point1 and point2 as eight evenly spaced arrows, with a line
 * joining the arrow tails. Arrow lengths follow a straight-line blend of q1 and q2, scaled against
 * the project-wide maximum absolute load. The current stage decides whether the load is drawn
 * normally, greyed out or skipped, and the calculation method decides whether arrows follow the
 * load's angle or stand vertical. Selection adds dashed overlays and corner arcs, and end markers
 * plus an optional centred name finish the drawing.
 */
package evrilio.talren.gui.painter.soilaction;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import evrilio.common.DoublePolygon;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.soilaction.LoadUtils;
import evrilio.talren.business.soilaction.SingleDistributedLoad;
import evrilio.talren.gui.paint.AdaptiveStroke;
import evrilio.talren.gui.paint.AnchorLocation;
import evrilio.talren.gui.paint.NewAdaptiveFontShape;

public class SingleDistributedLoadPainter extends SingleLoadPainter<SingleDistributedLoad> {

	public SingleDistributedLoadPainter(SingleDistributedLoad singleDistributedLoad) {
		super(singleDistributedLoad);
	}

	// Las cargas se dibujan en proporción a la carga máxima absoluta de todo el
	// proyecto: la carga máxima ocupa toda la longitud de carga en píxeles y el
	// resto se multiplica por su fracción respecto a ella.
	@Override
	public void paint(Graphics2D g2d,PaintInfo paintInfo) {
		boolean thumbnailDrawing = paintInfo.isThumbnailDrawing();
		double zoomFactor = paintInfo.getZoomFactor();
		boolean selected = paintInfo.getSelectedPaintable()==paintable;
		// This follows the same three-way rule as reinforcements, using isLoadEnabled: no stage
		// means enabled, disabled without a current situation means greyed, and disabled with a
		// situation means nothing is drawn.
		boolean enabled;
		if(ProjectUtils.getProject().getCurrentStage()!=null) {
			// En el caso de que la fase esté activa y el objeto no esté desactivado
			if(!ProjectUtils.getProject().getCurrentStage().isLoadEnabled(paintable.getSignature())) {
				// si el current situation no es null, estamos en modo ejecución
				// por lo que el objeto ve que está desactivado simplemente está
				// oculto.
				if(ProjectUtils.getProject().getCurrentStage().getCurrentSituation()==null)enabled = false; // de otra manera de lo estamos pasando pero no calculando
				else return;
			}
			else {
				enabled = true;
			}
		}
		else enabled = true;
		// Creamos los puntos de la cabeza de las flechas e tail
		Point2D []headPoints = new Point2D[8];
		// tailPoints takes its length from headPoints, so changing the arrow count in one place
		// keeps both arrays and every first/last index below in step.
		Point2D []tailPoints = new Point2D[headPoints.length];
		double maxAbsQ = LoadUtils.getMaximumAbsoluteQ();
		double realAngleToUse;
		// Depende del método de cálculo sea yield o simple el ángulo del elemento nos importa o no
		if(ProjectUtils.getProject().getCurrentStage()!=null &&
			ProjectUtils.getProject().getCurrentStage().getCurrentSituation()!=null) {
			// Only YIELD_DESIGN uses the load's own angle; any other method draws arrows at 90
			// degrees. When a stage and situation exist, the situation's method is used instead of
			// the project default.
			realAngleToUse = (ProjectUtils.getProject().getCurrentStage().getCurrentSituation().
									getCalculationMethod()==CalculationMethod.YIELD_DESIGN)?
									paintable.getAngle():90;
		}
		else{
			realAngleToUse = (ProjectUtils.getProject().getDefaultCalculationMethod()==CalculationMethod.YIELD_DESIGN)?
					paintable.getAngle():90;
		}
		// Thumbnails use 0.5 width regardless of selection; otherwise selected loads get 2.2 and
		// others 0.8. The dashed overlay is always 2.2 wide with a 9-on, 7-off pattern.
		AdaptiveStroke normalStroke = thumbnailDrawing?
						new AdaptiveStroke(0.5f,paintInfo):
						new AdaptiveStroke(selected?2.2f:
								0.8f,paintInfo);
		AdaptiveStroke hyphenStroke = new AdaptiveStroke(2.2f,
										BasicStroke.CAP_BUTT,BasicStroke.JOIN_BEVEL,
										20f,new float[]{9f,7f},0f,true,
										paintInfo);
		double realQ1 = paintable.getQ1();
		double realQ2 = paintable.getQ2();
		for(int i=0;i<headPoints.length;i++) {
			// factor runs 0, 1/7, … 1, blending both the q values and the end points. For example,
			// q1 10, q2 20 and maxAbsQ 40 give currentQ 0.25 at i 0, about 0.357 at i 3, and 0.5
			// at i 7.
			double factor = i/(double)(headPoints.length-1);
			double inverseFactor = 1d-factor;
			double currentQ = realQ1/maxAbsQ*inverseFactor+realQ2/maxAbsQ*factor;
			headPoints[i] = new Point2D.Double(paintable.getPoint1X()*inverseFactor+
											paintable.getPoint2X()*factor,
										-paintable.getPoint1Y()*inverseFactor-
											paintable.getPoint2Y()*factor);
			// tailPoints[i], sí tiene que estar multiplicado por la carga,
			// ya que estamos dibujando líneas que parten de la cabeza y finalizan
			// en la cola
			tailPoints[i] = new Point2D.Double(
					headPoints[i].getX()+ProjectUtils.getProject().getLoadPixelLength()/zoomFactor*
						currentQ*Math.cos(realAngleToUse*Math.PI/180),
					headPoints[i].getY()-ProjectUtils.getProject().getLoadPixelLength()/zoomFactor*
						currentQ*Math.sin(realAngleToUse*Math.PI/180));
			// Stroke and colour are reset on every pass because the selected branch leaves the
			// dashed stroke and selection colour set.
			g2d.setStroke(normalStroke);
			g2d.setColor(enabled?ENABLED_LOAD_COLOR:DISABLED_LOAD_COLOR);
			Line2D line = new Line2D.Double(headPoints[i],tailPoints[i]);
			g2d.draw(line);
			if(selected) {
				g2d.setStroke(hyphenStroke);
				g2d.setColor(enabled?SELECTED_ENABLED_LOAD_COLOR:SELECTED_DISABLED_LOAD_COLOR);
				g2d.draw(line);
			}
			// Aprovechamos que hemos calculado el currentQ para pintar la punta
			// de la flecha si la carga no es nula.
			if(currentQ!=0 && !thumbnailDrawing) {
				DoublePolygon triangle = new DoublePolygon();
				triangle.addPoint(headPoints[i]);
				// Reached only for a non-zero currentQ outside thumbnails. The wings sit 10 pixels
				// out, 25 degrees either side of the arrow direction, so the triangle's point is
				// the head. A negative currentQ turns the wings 180 degrees so they stay on the
				// tail's side.
				double tempAngle = realAngleToUse-25+((currentQ<0)?180:0);
				triangle.addPoint(new Point2D.Double(
						headPoints[i].getX()+10d/zoomFactor*
							Math.cos(tempAngle*Math.PI/180),
						headPoints[i].getY()-10d/zoomFactor*
							Math.sin(tempAngle*Math.PI/180)));
				tempAngle = realAngleToUse+25+((currentQ<0)?180:0);
				triangle.addPoint(new Point2D.Double(
						headPoints[i].getX()+10d/zoomFactor*
							Math.cos(tempAngle*Math.PI/180),
						headPoints[i].getY()-10d/zoomFactor*
							Math.sin(tempAngle*Math.PI/180)));
				g2d.setColor(selected?
						(enabled?SELECTED_ENABLED_LOAD_COLOR:SELECTED_DISABLED_LOAD_COLOR)
										:(enabled?ENABLED_LOAD_COLOR:DISABLED_LOAD_COLOR));
				g2d.fill(triangle);
			}
		}
		// The loop may end with the dashed stroke and selection colour set, so both are reset
		// before drawing the tail line.
		g2d.setStroke(normalStroke);
		g2d.setColor(enabled?ENABLED_LOAD_COLOR:DISABLED_LOAD_COLOR);
		// Tail points are linear in factor, so this single line from the first to the last tail
		// passes through all eight tails.
		Line2D tailLine = new Line2D.Double(tailPoints[0],
				tailPoints[tailPoints.length-1]);
		g2d.draw(tailLine);
		if(selected) {
			g2d.setColor(enabled?SELECTED_ENABLED_LOAD_COLOR:SELECTED_DISABLED_LOAD_COLOR);
			g2d.setStroke(hyphenStroke);
			g2d.draw(tailLine);
			g2d.setStroke(new AdaptiveStroke(1.8f,
					BasicStroke.CAP_BUTT,BasicStroke.JOIN_BEVEL,20f,
					new float[]{50f,2.4f},0f,true,
					paintInfo));
			// The head arcs start at angle+60 (extent 240) and angle+90 (extent 180), which
			// centres them on angle+180, away from the arrow. A negative load at that end flips
			// them 180 degrees along with the arrow.
			g2d.draw(new Arc2D.Double(headPoints[0].getX()-7d/zoomFactor,
					headPoints[0].getY()-7d/zoomFactor,
					14d/zoomFactor,14d/zoomFactor,
					realAngleToUse+60d+((realQ1<0)?180:0),240,Arc2D.OPEN));
			g2d.draw(new Arc2D.Double(headPoints[0].getX()-11d/zoomFactor,
					headPoints[0].getY()-11d/zoomFactor,
					22d/zoomFactor,22d/zoomFactor,
					realAngleToUse+90d+((realQ1<0)?180:0),180,Arc2D.OPEN));
			g2d.draw(new Arc2D.Double(headPoints[headPoints.length-1].getX()-7d/zoomFactor,
					headPoints[headPoints.length-1].getY()-7d/zoomFactor,
					14d/zoomFactor,14d/zoomFactor,
					realAngleToUse+60d+((realQ2<0)?180:0),240,Arc2D.OPEN));
			g2d.draw(new Arc2D.Double(headPoints[headPoints.length-1].getX()-11d/zoomFactor,
					headPoints[headPoints.length-1].getY()-11d/zoomFactor,
					22d/zoomFactor,22d/zoomFactor,
					realAngleToUse+90d+((realQ2<0)?180:0),180,Arc2D.OPEN));
			// Each tail arc covers 150 degrees: from angle-30 to angle+120 at the first tail and
			// from angle-120 to angle+30 at the last. Each is flipped 180 degrees for a negative
			// load at its end.
			g2d.draw(new Arc2D.Double(tailPoints[0].getX()-5d/zoomFactor,
					tailPoints[0].getY()-5d/zoomFactor,
					10d/zoomFactor,10d/zoomFactor,
					(realAngleToUse-30d)+((realQ1<0)?180:0),150,Arc2D.OPEN));
			g2d.draw(new Arc2D.Double(tailPoints[0].getX()-9d/zoomFactor,
					tailPoints[0].getY()-9d/zoomFactor,
					18d/zoomFactor,18d/zoomFactor,
					(realAngleToUse-30d)+((realQ1<0)?180:0),150,Arc2D.OPEN));
			g2d.draw(new Arc2D.Double(tailPoints[tailPoints.length-1].getX()-5d/zoomFactor,
					tailPoints[tailPoints.length-1].getY()-5d/zoomFactor,
					10d/zoomFactor,10d/zoomFactor,
					(realAngleToUse-120d)+((realQ2<0)?180:0),150,Arc2D.OPEN));
			g2d.draw(new Arc2D.Double(tailPoints[tailPoints.length-1].getX()-9d/zoomFactor,
					tailPoints[tailPoints.length-1].getY()-9d/zoomFactor,
					18d/zoomFactor,18d/zoomFactor,
					(realAngleToUse-120d)+((realQ2<0)?180:0),150,Arc2D.OPEN));
		}
		// Black discs at both end points are filled before the smaller coloured ones so each shows
		// as a ring: 2.5 over 1.5, or 3.5 over 2.5 when selected.
		double size1 = selected?3.5d:2.5d;
		g2d.setColor(Color.BLACK);
		g2d.fill(new Ellipse2D.Double(paintable.getPoint1X()-size1/zoomFactor,
									-paintable.getPoint1Y()-size1/zoomFactor,
									size1*2d/zoomFactor,size1*2d/zoomFactor));
		g2d.fill(new Ellipse2D.Double(paintable.getPoint2X()-size1/zoomFactor,
									-paintable.getPoint2Y()-size1/zoomFactor,
									size1*2d/zoomFactor,size1*2d/zoomFactor));
		double size2 = selected?2.5d:
										1.5d;
		g2d.setColor(selected?Color.RED:Color.GREEN);
		g2d.fill(new Ellipse2D.Double(paintable.getPoint1X()-size2/zoomFactor,
									-paintable.getPoint1Y()-size2/zoomFactor,
									size2*2d/zoomFactor,size2*2d/zoomFactor));
		g2d.fill(new Ellipse2D.Double(paintable.getPoint2X()-size2/zoomFactor,
									-paintable.getPoint2Y()-size2/zoomFactor,
									size2*2d/zoomFactor,size2*2d/zoomFactor));
		if(ProjectUtils.getProject().getShowLoadNames() && !thumbnailDrawing) {
			g2d.setFont(ProjectUtils.STANDARD_FONT.deriveFont(7f));
			// The label is centred on the average of the four corners: the first and last heads
			// and the first and last tails.
			NewAdaptiveFontShape fontShape = new NewAdaptiveFontShape(paintable.getName(),
					(headPoints[0].getX()+headPoints[headPoints.length-1].getX()+
							tailPoints[0].getX()+tailPoints[tailPoints.length-1].getX())/4d,
					(headPoints[0].getY()+headPoints[headPoints.length-1].getY()+
							tailPoints[0].getY()+tailPoints[tailPoints.length-1].getY())/4d,
					AnchorLocation.BOTH_AXES_CENTERED,g2d.getFont());
			// Stroking in GLOW_COLOR before filling leaves a 3-wide halo around the text. The fill
			// always uses ENABLED_LOAD_COLOR, even for a disabled load.
			fontShape.prepareGraphics2D(g2d,zoomFactor);
			g2d.setPaint(GLOW_COLOR);
			g2d.setStroke(new BasicStroke(3));
			fontShape.draw(g2d);
			g2d.setPaint(ENABLED_LOAD_COLOR);
			fontShape.fill(g2d);
			fontShape.restoreGraphics2D(g2d);
		}
	}
}
