package evrilio.talren.gui.tool;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Point2D;

import evrilio.talren.business.Paintable;
import evrilio.talren.business.paintinfo.PaintInfo;

/**
 * État du panneau dessin transmis à un outil pour une action : sélection, points de la souris, information de dessin,
 * molette et contexte graphique.
 *
 * @param <P> type des objets que l'outil sélectionne
 */
public class ToolContext<P extends Paintable> {

    /**
     * Point de la souris, dans le composant (pixels) et en coordonnées réelles.
     */
    public static class ToolPoint {

        /**
         * componentPoint is in pixels of the panel, while realPoint is in drawing coordinates. The
         * tools use the first to pan and zoom and the second to hit objects and move heads.
         */
        private final Point componentPoint;
        private final Point2D realPoint;

        public ToolPoint(Point componentPoint, Point2D realPoint) {
            this.componentPoint = componentPoint;
            this.realPoint = realPoint;
        }

        /** @return le point dans le composant, en pixels */
        public Point getComponentPoint() {
            return componentPoint;
        }

        /** @return le point en coordonnées réelles */
        public Point2D getRealPoint() {
            return realPoint;
        }
    }

    /**
     * Every field is final, so a context stays fixed for the action it describes. The fields are
     * package-visible as well as exposed through the getters.
     */
    final P selectedPaintable;
    final P previouslySelectedPaintable;
    final ToolPoint point;
    final ToolPoint initialPoint;
    final ToolPoint currentPoint;
    final PaintInfo paintInfo;
    /**
     * AbstractTool scales by 1.1 raised to the opposite of this value, so its sign sets the
     * direction of the zoom.
     */
    final int wheelRotation;
    /**
     * This is used only by paint; the other actions may receive null.
     */
    final Graphics2D graphics2D;

    /**
     * @param selectedPaintable objet sélectionné, ou null
     * @param previouslySelectedPaintable objet sélectionné avant le dernier changement de sélection, ou null
     * @param point point de l'action
     * @param initialPoint point où a commencé le glissement, ou null
     * @param currentPoint dernier point de la souris, ou null
     * @param paintInfo information de dessin du panneau
     * @param wheelRotation crans de la molette
     * @param graphics2D contexte graphique dans les coordonnées du dessin (pour {@link Tool#paint(ToolContext)}), ou null
     */
    public ToolContext(P selectedPaintable, P previouslySelectedPaintable, ToolPoint point, ToolPoint initialPoint, ToolPoint currentPoint,
            PaintInfo paintInfo, int wheelRotation, Graphics2D graphics2D) {
        this.selectedPaintable = selectedPaintable;
        this.previouslySelectedPaintable = previouslySelectedPaintable;
        this.point = point;
        this.initialPoint = initialPoint;
        this.currentPoint = currentPoint;
        this.paintInfo = paintInfo;
        this.wheelRotation = wheelRotation;
        this.graphics2D = graphics2D;
    }

    public P getSelectedPaintable() {
        return selectedPaintable;
    }

    public P getPreviouslySelectedPaintable() {
        return previouslySelectedPaintable;
    }

    public ToolPoint getPoint() {
        return point;
    }

    public ToolPoint getInitialPoint() {
        return initialPoint;
    }

    public ToolPoint getCurrentPoint() {
        return currentPoint;
    }

    public PaintInfo getPaintInfo() {
        return paintInfo;
    }

    public int getWheelRotation() {
        return wheelRotation;
    }

    public Graphics2D getGraphics2D() {
        return graphics2D;
    }
}
