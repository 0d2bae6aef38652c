/*
 * Draws a distributed load between two model points as a row of arrows. Each arrow's length is
 * linearly interpolated between q1 and q2 and divided by LoadUtils.getMaximumAbsoluteQ().
 * Visibility follows the current stage as for other reinforcements and loads. The XQ colour and an
 * "XQ=" label are used only when the current situation uses yield design, has XQ calculation
 * enabled and flags this load. Arrows follow the load's own angle under yield design and are
 * otherwise vertical at 90°. A line joins the arrow tails, and a selected load gets dashed
 * overlays and end arcs.
 */
package evrilio.talren.gui.painter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import evrilio.common.DoublePolygon;
import evrilio.common.GUIFactory;
import evrilio.talren.business.DistributedLoadUtils;
import evrilio.talren.business.LoadUtils;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.SingleDistributedLoad;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.result.XQValue;
import evrilio.talren.gui.paint.AdaptiveStroke;
import evrilio.talren.gui.paint.NewAdaptiveFontShape;
import evrilio.talren.gui.paint.NewAnchorLocation;

public class SingleDistributedLoadPainter extends SingleLoadPainter<SingleDistributedLoad> {

    public SingleDistributedLoadPainter(SingleDistributedLoad singleDistributedLoad) {
        super(singleDistributedLoad);
    }

    @Override
    public void paint(Graphics2D g2d, final PaintInfo paintInfo) {

        final boolean thumbnailDrawing = paintInfo.isThumbnailDrawing();

        final double zoomFactor = paintInfo.getZoomFactor();
        final boolean selected = (paintInfo.getSelectedPaintable() == paintable);

        // Si une phase est active, dessiner ou non, plus ou moins transparent:
        final boolean enabled;
        // Disabled in a stage that has a current situation means the load is not drawn at all;
        // disabled with no current situation means it is drawn in the disabled colour.
        if (ProjectUtils.getProject().getCurrentStage() != null) {
            if (!ProjectUtils.getProject().getCurrentStage().isLoadEnabled(paintable.getSignature())) {
                if (ProjectUtils.getProject().getCurrentStage().getCurrentSituation() != null) {
                    return; // Ne pas dessiner (situation actuelle active donc charge pas activée dans situation ET pas dans phase égal transparent donc pas dessinée)
                } else {
                    enabled = false; // Dessiner transparent (situation actuelle non active donc situation peut-être transparente si charge pas activée dans la phase)
                }
            } else {
                enabled = true;
            }
        } else {
            enabled = true;
        }

        // Surcharger la gestion de l'enabled si le calcul XQ est activé pour cette charge dans la situation en cours (calcul à la rupture):
        final boolean xq = (ProjectUtils.getProject().getCurrentStage() != null
                && ProjectUtils.getProject().getCurrentStage().isLoadEnabled(paintable.getSignature())
                && ProjectUtils.getProject().getCurrentStage().getCurrentSituation() != null
                && ProjectUtils.getProject().getCurrentStage().getCurrentSituation().getCalculationMethod() != null
                && ProjectUtils.getProject().getCurrentStage().getCurrentSituation().getCalculationMethod().isYieldDesign()
                && ProjectUtils.getProject().getCurrentStage().getCurrentSituation().isXQCalculationEnabled()
                && ProjectUtils.getProject().getCurrentStage().getCurrentSituation().isLoadEnabledForXQ(paintable.getSignature()));

        // Générer les pointes, queues de flèches et les couleurs liées à la flèche dans une boucle:
        final int legCount = DistributedLoadUtils.getLegCount(paintable, paintInfo);
        // One head and one tail per arrow: index 0 lies on point 1 and index legCount - 1 lies on
        // point 2.
        final Point2D[] headPoints = new Point2D[legCount];
        final Point2D[] tailPoints = new Point2D[legCount];
        // Each q is divided by this value and then scaled by the project's pixel length, so a q
        // equal to it gives an arrow exactly that many pixels long.
        final double maxAbsQ = LoadUtils.getMaximumAbsoluteQ();

        // Angle de la charge selon la méthode de calcul de la situation en cours si disponible ou celle par défaut du projet:
        double realAngleToUse;
        // Without a current situation, the project's default calculation method decides whether
        // the load's own angle is used.
        if (ProjectUtils.getProject().getCurrentStage() != null && ProjectUtils.getProject().getCurrentStage().getCurrentSituation() != null) {
            realAngleToUse = (ProjectUtils.getProject().getCurrentStage().getCurrentSituation().getCalculationMethod() != null
                    && ProjectUtils.getProject().getCurrentStage().getCurrentSituation().getCalculationMethod().isYieldDesign())
                    ? paintable.getAngle() : 90;
        } else {
            realAngleToUse = ProjectUtils.getProject().getDefaultCalculationMethod().isYieldDesign() ? paintable.getAngle() : 90;
        }

        // A selected load is drawn at 2.2 instead of 0.8, except in thumbnails, which always use
        // 0.5.
        final AdaptiveStroke normalStroke;
        if (thumbnailDrawing) {
            normalStroke = new AdaptiveStroke(.5f, paintInfo);
        } else {
            normalStroke = new AdaptiveStroke(selected ? 2.2f : .8f, paintInfo);
        }

        // Dashes of 9 on and 7 off, drawn over each line of a selected load.
        final AdaptiveStroke hyphenStroke = new AdaptiveStroke(2.2f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 20f, new float[]{9f, 7f}, 0f, true, paintInfo);

        double realQ1 = paintable.getQ1();
        double realQ2 = paintable.getQ2();

        for (int i = 0; i < legCount; i++) {

            // The factor runs from 0 to 1 across the arrows. With legCount 5, q1 = 10, q2 = 30 and
            // maxAbsQ 30, arrow 2 has factor 0.5 and currentQ = (10/30)·0.5 + (30/30)·0.5 ≈ 0.667.
            final double factor = (double) i / (double) (legCount - 1);
            final double inverseFactor = 1d - factor;
            final double currentQ = (realQ1 / maxAbsQ) * inverseFactor + (realQ2 / maxAbsQ) * factor;

            // Head points are evenly spaced along the segment from point 1 to point 2, with Y
            // negated for screen orientation.
            headPoints[i] = new Point2D.Double(paintable.getPoint1X() * inverseFactor + paintable.getPoint2X() * factor,
                    -paintable.getPoint1Y() * inverseFactor - paintable.getPoint2Y() * factor);
            // The tail is offset from the head by pixelLength/zoom·currentQ along the angle. With
            // pixel length 50, zoom 2 and currentQ 0.667, the arrow is 16.7 model units long,
            // which is 33.3 screen pixels. A negative q sends the tail to the opposite side.
            tailPoints[i] = new Point2D.Double(headPoints[i].getX() + ProjectUtils.getProject().getDistributedLoadPixelLength() / zoomFactor * currentQ * Math.cos(realAngleToUse * Math.PI / 180.),
                    headPoints[i].getY() - ProjectUtils.getProject().getDistributedLoadPixelLength() / zoomFactor * currentQ * Math.sin(realAngleToUse * Math.PI / 180.));

            g2d.setStroke(normalStroke);
            g2d.setColor(enabled ? (xq ? XQ_LOAD_COLOR : ENABLED_LOAD_COLOR) : DISABLED_LOAD_COLOR);
            final Line2D line = new Line2D.Double(headPoints[i], tailPoints[i]);
            g2d.draw(line);
            // The dashed overlay is drawn on top of the solid line in the selection colour.
            if (selected) {
                g2d.setStroke(hyphenStroke);
                g2d.setColor(enabled ? SELECTED_ENABLED_LOAD_COLOR : SELECTED_DISABLED_LOAD_COLOR);
                g2d.draw(line);
            }

            // The arrowhead's tip is at the head point, and its two wings go 10 pixels out at ±25°
            // around the angle. The wings are turned by 180° for a negative q so they stay on the
            // tail side. A zero q gets no arrowhead, and thumbnails get none at all.
            if (currentQ != 0 && !thumbnailDrawing) { // dessiner une petite flèche de triangle à la pointe de la queue de flèche
                final DoublePolygon triangle = new DoublePolygon();
                triangle.addPoint(headPoints[i]);

                double tempAngle = realAngleToUse - 25 + ((currentQ < 0) ? 180 : 0);
                triangle.addPoint(new Point2D.Double(headPoints[i].getX() + 10 / zoomFactor * Math.cos(tempAngle * Math.PI / 180.),
                        headPoints[i].getY() - 10 / zoomFactor * Math.sin(tempAngle * Math.PI / 180.)));

                tempAngle = realAngleToUse + 25 + ((currentQ < 0) ? 180 : 0);
                triangle.addPoint(new Point2D.Double(headPoints[i].getX() + 10 / zoomFactor * Math.cos(tempAngle * Math.PI / 180.),
                        headPoints[i].getY() - 10 / zoomFactor * Math.sin(tempAngle * Math.PI / 180.)));

                // Selection colours take precedence over the XQ colour for arrowheads.
                g2d.setColor(selected ? (enabled ? SELECTED_ENABLED_LOAD_COLOR : SELECTED_DISABLED_LOAD_COLOR) : (enabled ? (xq ? XQ_LOAD_COLOR : ENABLED_LOAD_COLOR) : DISABLED_LOAD_COLOR));
                g2d.fill(triangle);
            }
        }

        g2d.setStroke(normalStroke);
        g2d.setColor(enabled ? (xq ? XQ_LOAD_COLOR : ENABLED_LOAD_COLOR) : DISABLED_LOAD_COLOR);
        // Head positions and q are both linear in the factor, so every tail lies on this single
        // line from the first tail to the last.
        final Line2D tailLine = new Line2D.Double(tailPoints[0], tailPoints[legCount - 1]);
        g2d.draw(tailLine);
        if (selected) {
            g2d.setColor(enabled ? SELECTED_ENABLED_LOAD_COLOR : SELECTED_DISABLED_LOAD_COLOR);
            g2d.setStroke(hyphenStroke);
            g2d.draw(tailLine);

            // Each arc gets turned by 180° when the q at that end is negative, so it follows the
            // side the arrow points to.
            g2d.setStroke(new AdaptiveStroke(1.8f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 20f, new float[]{50f, 2.4f}, 0f, true, paintInfo));
            // Arcs des têtes, orientés selon le signe de la charge:
            g2d.draw(new Arc2D.Double(headPoints[0].getX() - 7 / zoomFactor, headPoints[0].getY() - 7 / zoomFactor, 14 / zoomFactor, 14 / zoomFactor, realAngleToUse + 60 + ((realQ1 < 0) ? 180 : 0), 240, Arc2D.OPEN));
            g2d.draw(new Arc2D.Double(headPoints[0].getX() - 11 / zoomFactor, headPoints[0].getY() - 11 / zoomFactor, 22 / zoomFactor, 22 / zoomFactor, realAngleToUse + 90 + ((realQ1 < 0) ? 180 : 0), 180, Arc2D.OPEN));
            g2d.draw(new Arc2D.Double(headPoints[legCount - 1].getX() - 7 / zoomFactor, headPoints[legCount - 1].getY() - 7 / zoomFactor, 14 / zoomFactor, 14 / zoomFactor, realAngleToUse + 60 + ((realQ2 < 0) ? 180 : 0), 240, Arc2D.OPEN));
            g2d.draw(new Arc2D.Double(headPoints[legCount - 1].getX() - 11 / zoomFactor, headPoints[legCount - 1].getY() - 11 / zoomFactor, 22 / zoomFactor, 22 / zoomFactor, realAngleToUse + 90 + ((realQ2 < 0) ? 180 : 0), 180, Arc2D.OPEN));

            // Arcs des queues:
            g2d.draw(new Arc2D.Double(tailPoints[0].getX() - 5 / zoomFactor, tailPoints[0].getY() - 5 / zoomFactor, 10 / zoomFactor, 10 / zoomFactor, realAngleToUse - 30 + ((realQ1 < 0) ? 180 : 0), 150, Arc2D.OPEN));
            g2d.draw(new Arc2D.Double(tailPoints[0].getX() - 9 / zoomFactor, tailPoints[0].getY() - 9 / zoomFactor, 18 / zoomFactor, 18 / zoomFactor, realAngleToUse - 30 + ((realQ1 < 0) ? 180 : 0), 150, Arc2D.OPEN));
            g2d.draw(new Arc2D.Double(tailPoints[legCount - 1].getX() - 5 / zoomFactor, tailPoints[legCount - 1].getY() - 5 / zoomFactor, 10 / zoomFactor, 10 / zoomFactor, realAngleToUse - 120 + ((realQ2 < 0) ? 180 : 0), 150, Arc2D.OPEN));
            g2d.draw(new Arc2D.Double(tailPoints[legCount - 1].getX() - 9 / zoomFactor, tailPoints[legCount - 1].getY() - 9 / zoomFactor, 18 / zoomFactor, 18 / zoomFactor, realAngleToUse - 120 + ((realQ2 < 0) ? 180 : 0), 150, Arc2D.OPEN));

        }

        // The end markers are placed from the load's points directly, with Y negated; this is the
        // same place as headPoints[0] and headPoints[legCount - 1].
        final double size1 = selected ? 3.5 : 2.5;
        g2d.setColor(Color.BLACK);
        g2d.fill(new Ellipse2D.Double(paintable.getPoint1X() - size1 / zoomFactor, -paintable.getPoint1Y() - size1 / zoomFactor, size1 * 2 / zoomFactor, size1 * 2 / zoomFactor)); // pointe 1
        g2d.fill(new Ellipse2D.Double(paintable.getPoint2X() - size1 / zoomFactor, -paintable.getPoint2Y() - size1 / zoomFactor, size1 * 2 / zoomFactor, size1 * 2 / zoomFactor)); // pointe 2

        final double size2 = selected ? 2.5 : 1.5;
        g2d.setColor(selected ? Color.RED : Color.GREEN);
        g2d.fill(new Ellipse2D.Double(paintable.getPoint1X() - size2 / zoomFactor, -paintable.getPoint1Y() - size2 / zoomFactor, size2 * 2 / zoomFactor, size2 * 2 / zoomFactor));
        g2d.fill(new Ellipse2D.Double(paintable.getPoint2X() - size2 / zoomFactor, -paintable.getPoint2Y() - size2 / zoomFactor, size2 * 2 / zoomFactor, size2 * 2 / zoomFactor));

        if (ProjectUtils.getProject().getShowLoadNames() && !thumbnailDrawing) {
            g2d.setFont(ProjectUtils.STANDARD_FONT.deriveFont(7.0f));
            // The name is centred on the average of the four corner points: the first and last
            // heads and the first and last tails.
            final NewAdaptiveFontShape fontShape = new NewAdaptiveFontShape(paintable.getName(),
                    (headPoints[0].getX() + headPoints[legCount - 1].getX() + tailPoints[0].getX() + tailPoints[legCount - 1].getX()) / 4.,
                    (headPoints[0].getY() + headPoints[legCount - 1].getY() + tailPoints[0].getY() + tailPoints[legCount - 1].getY()) / 4.,
                    NewAnchorLocation.BOTH_AXES_CENTERED, g2d.getFont());
            fontShape.prepareGraphics2D(g2d, zoomFactor);
            // On dessine le glow d'abord dans une couleur pâle en large
            g2d.setPaint(GLOW_COLOR);
            g2d.setStroke(new BasicStroke(3f));
            fontShape.draw(g2d);
            // Ensuite le texte par dessus
            g2d.setPaint(xq ? XQ_LOAD_COLOR : ENABLED_LOAD_COLOR);
            fontShape.fill(g2d);
            fontShape.restoreGraphics2D(g2d);
        }

        // Si le calcul XQ est activé et qu'une valeur existe, afficher celle-ci:
        if (xq && !thumbnailDrawing) {

            // The XQ value is the first result whose load signature matches this load. Any null
            // along the chain (stage, situation, manager, list) is caught and treated as no value.
            XQValue xqValue;
            try {
                xqValue = ProjectUtils.getProject().getCurrentStage()
                        .getCurrentSituation()
                        .getStabilityResultManager()
                        .getXQValues()
                        .stream()
                        .filter((anXQValue) -> (anXQValue.getLoad() != null && anXQValue.getLoad().getSignature().equals(paintable.getSignature())))
                        .findAny()
                        .orElse(null);
            } catch (NullPointerException e) {
                xqValue = null;
            }
            
            // NaN stands for no value, so both a missing result and a stored NaN suppress the XQ
            // label.
            final double value = (xqValue == null) ? Double.NaN : xqValue.getXQ();
            if (!Double.isNaN(value)) {
                g2d.setFont(ProjectUtils.STANDARD_FONT.deriveFont(7.0f));
                // The value is formatted with GUIFactory.DECIMAL_FORMATTER_000 and centred 12
                // pixels below the name's position.
                final NewAdaptiveFontShape fontShape = new NewAdaptiveFontShape("XQ="+GUIFactory.DECIMAL_FORMATTER_000.format(value),
                        (headPoints[0].getX() + headPoints[legCount - 1].getX() + tailPoints[0].getX() + tailPoints[legCount - 1].getX()) / 4.,
                        (headPoints[0].getY() + headPoints[legCount - 1].getY() + tailPoints[0].getY() + tailPoints[legCount - 1].getY()) / 4. + 12 / zoomFactor,
                        NewAnchorLocation.BOTH_AXES_CENTERED, g2d.getFont());
                fontShape.prepareGraphics2D(g2d, zoomFactor);
                // On dessine le glow d'abord dans une couleur pâle en large
                g2d.setPaint(GLOW_COLOR);
                g2d.setStroke(new BasicStroke(3f));
                fontShape.draw(g2d);
                // Ensuite le texte par dessus
                g2d.setPaint(xq ? XQ_LOAD_COLOR : ENABLED_LOAD_COLOR);
                fontShape.fill(g2d);
                fontShape.restoreGraphics2D(g2d);
            }

        }
    }

}
