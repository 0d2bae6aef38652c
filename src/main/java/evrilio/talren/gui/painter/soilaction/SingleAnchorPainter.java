/*
 * Draws one anchor as two aligned segments: a thin green free length from the head, then a thick
 * violet grouted length beyond it. After them come an optional selection halo, a ringed head
 * marker and an optional name label. The project's current stage decides whether the anchor is
 * drawn normally, greyed out or skipped, and pixel sizes are divided by the PaintInfo zoom factor
 * before use.
 */
package evrilio.talren.gui.painter.soilaction;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import evrilio.common.Tools;
import evrilio.talren.business.Activable;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.soilaction.SingleAnchor;
import evrilio.talren.gui.paint.AdaptiveStroke;
import evrilio.talren.gui.paint.AnchorLocation;
import evrilio.talren.gui.paint.NewAdaptiveFontShape;

public class SingleAnchorPainter extends SingleReinforcementPainter<SingleAnchor> {

	/**
	 * Both disabled colours are the same Activable.DISABLED_COLOR, so a disabled anchor loses the
	 * green/violet distinction between its segments.
	 */
	private static final Color ENABLED_DARK_GREEN = Color.GREEN.darker();
	private static final Color DISABLED_DARK_GREEN = Activable.DISABLED_COLOR;
	private static final Color ENABLED_DARK_VIOLET = new Color(146,40,178);
	private static final Color DISABLED_DARK_VIOLET = Activable.DISABLED_COLOR;

	public SingleAnchorPainter(SingleAnchor singleAnchor) {
		super(singleAnchor);
	}

	@Override
	public void paint(Graphics2D g2d,PaintInfo paintInfo) {
		boolean thumbnailDrawing = paintInfo.isThumbnailDrawing();
		// There are three outcomes: with no current stage the anchor is drawn enabled; when it is
		// disabled in a stage with no current situation it is drawn in disabled colours; when it
		// is disabled while a situation exists the method returns without drawing.
		boolean enabled;
		// En el caso de que no se haya seleccionado ninguna fase se desactiva la
		// desactivación de refuerzos.
		if(ProjectUtils.getProject().getCurrentStage()!=null) {
			// En el caso de que la fase esté activa y el objeto no esté desactivado
			if(!ProjectUtils.getProject().getCurrentStage().isReinforcementEnabled(paintable.getSignature())) {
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
		double zoomFactor = paintInfo.getZoomFactor();
		boolean selected = paintInfo.getSelectedPaintable()==paintable;
		// Model y is negated here and in every point derived from it, so all geometry below is
		// built in the flipped drawing space.
		Point2D head = new Point2D.Double(paintable.getPointX(),
											-paintable.getPointY());
		// The middle lies ungroutedLength back from the head against the angle, converted from
		// degrees. For example, head (0,0) with ungrouted 5 gives middle (-5,0) at angle 0 and
		// (0,5), model y -5, at angle 90.
		Point2D middle = new Point2D.Double(paintable.getPointX()-
			paintable.getUngroutedLength()*Math.cos(paintable.getAngle()/180d*Math.PI),
											-paintable.getPointY()+
					paintable.getUngroutedLength()*Math.sin(paintable.getAngle()/180d*Math.PI));
		// The tail continues in the same direction for groutedLength, so grouted 10 at angle 0
		// puts the tail at (-15,0).
		Point2D tail = new Point2D.Double(middle.getX()-
				paintable.getGroutedLength()*Math.cos(paintable.getAngle()/180d*Math.PI),
											middle.getY()+
				paintable.getGroutedLength()*Math.sin(paintable.getAngle()/180d*Math.PI));
		// Primero, pintamos la sección libre y la sección lechada,
		// seguidamente, si está seleccionado, pintamos su halo de seleccionado,
		// después pintamos la cabeza del anclaje (como círculos),
		// y finalmente pintamos el nombre del anclaje (si así se desea).
		g2d.setColor(enabled?ENABLED_DARK_GREEN:DISABLED_DARK_GREEN);
		// Thumbnails draw both segments 0.5 wide; otherwise the free length is 1 wide and the
		// grouted length 3 wide.
		g2d.setStroke(new AdaptiveStroke(thumbnailDrawing?0.5f:1f,
										paintInfo));
		Line2D headToMiddleLine = new Line2D.Double(head,middle);
		g2d.draw(headToMiddleLine);
		g2d.setColor(enabled?ENABLED_DARK_VIOLET:DISABLED_DARK_VIOLET);
		g2d.setStroke(new AdaptiveStroke(thumbnailDrawing?0.5f:3f,
										paintInfo));
		Line2D middleToTailLine = new Line2D.Double(middle,tail);
		g2d.draw(middleToTailLine);
		if(selected) {
			g2d.setPaint(enabled?SELECTED_ENABLED_REINFORCEMENT_COLOR:
										SELECTED_DISABLED_REINFORCEMENT_COLOR);
			g2d.setStroke(new AdaptiveStroke(1.8f,
						BasicStroke.CAP_BUTT,BasicStroke.JOIN_BEVEL,20f,
						new float[]{50f,2.4f},0f,true,
						paintInfo));
			// The 240-degree head arc starts at angle-120, so it is centred on the anchor angle
			// and its 120-degree gap faces the bar. Radii 7 and 11 are divided by zoomFactor,
			// giving 3.5 and 5.5 at zoom 2.
			g2d.draw(new Arc2D.Double(head.getX()-7d/zoomFactor,
										head.getY()-7d/zoomFactor,
										14d/zoomFactor,	14d/zoomFactor,
										paintable.getAngle()-120d,240,Arc2D.OPEN));
			g2d.draw(new Arc2D.Double(head.getX()-11d/zoomFactor,
										head.getY()-11d/zoomFactor,
										22d/zoomFactor,22d/zoomFactor,
										paintable.getAngle()-90d,180,Arc2D.OPEN));
			// The tail arcs start at angle+60 and angle+90, which centres them on angle+180, so
			// they open beyond the tail with their gap facing back along the bar.
			g2d.draw(new Arc2D.Double(tail.getX()-5d/zoomFactor,
										tail.getY()-5d/zoomFactor,
										10d/zoomFactor,10d/zoomFactor,
										paintable.getAngle()+60d,240,Arc2D.OPEN));
			g2d.draw(new Arc2D.Double(tail.getX()-9d/zoomFactor,
										tail.getY()-9d/zoomFactor,
										18d/zoomFactor,18d/zoomFactor,
										paintable.getAngle()+90d,180,Arc2D.OPEN));
			// Both segments are redrawn with a 9-on, 7-off dash in the selection colour over the
			// plain lines, keeping their 1 and 3 widths.
			g2d.setStroke(new AdaptiveStroke(1f,
						BasicStroke.CAP_BUTT,BasicStroke.JOIN_BEVEL,20f,
						new float[]{9f,7f},0f,true,
						paintInfo));
			g2d.draw(headToMiddleLine);
			g2d.setStroke(new AdaptiveStroke(3f,
						BasicStroke.CAP_BUTT,BasicStroke.JOIN_BEVEL,20f,
						new float[]{9f,7f},0f,true,
						paintInfo));
			g2d.draw(middleToTailLine);
		}
		// The black disc is filled before the smaller coloured one so the head shows as a ring:
		// 2.5 over 1.5 normally, or 3.5 over 2.5 when selected.
		double size1 = selected?3.5d:
										2.5d;
		g2d.setPaint(Color.BLACK);
		g2d.fill(new Ellipse2D.Double(head.getX()-size1/zoomFactor,
										head.getY()-size1/zoomFactor,
										size1*2d/zoomFactor,size1*2d/zoomFactor));
		double size2 = selected?2.5d:
										1.5d;
		g2d.setPaint(selected?Color.RED:Color.GREEN);
		g2d.fill(new Ellipse2D.Double(head.getX()-size2/zoomFactor,
										head.getY()-size2/zoomFactor,
										size2*2d/zoomFactor,size2*2d/zoomFactor));
		if(ProjectUtils.getProject().getShowReinforcementNames() && !thumbnailDrawing) {
			g2d.setFont(ProjectUtils.STANDARD_FONT.deriveFont(7f));
			// The label sits at the midpoint of head and tail, shifted 4 pixels down on screen. It
			// is anchored top-left when the angle's cosine is positive and top-right otherwise.
			NewAdaptiveFontShape fontShape = new NewAdaptiveFontShape(paintable.getName(),
					(head.getX()+tail.getX())/2d,
					(head.getY()+tail.getY())/2d+4d/zoomFactor,
					(Math.cos(paintable.getAngle()*Math.PI/180)>0)?AnchorLocation.TOP_LEFT_CENTERED:
														AnchorLocation.TOP_RIGHT_CENTERED,
					g2d.getFont());
			// prepareGraphics2D and restoreGraphics2D bracket the text. The outline is stroked 3
			// wide in GLOW_COLOR before the fill, so the glow shows only around the glyphs.
			fontShape.prepareGraphics2D(g2d,zoomFactor);
			g2d.setPaint(GLOW_COLOR);
			g2d.setStroke(new BasicStroke(3));
			fontShape.draw(g2d);
			g2d.setPaint(Tools.darkenOrLightenColor(ENABLED_DARK_GREEN,-.2f));
			fontShape.fill(g2d);
			fontShape.restoreGraphics2D(g2d);
		}
	}

}
