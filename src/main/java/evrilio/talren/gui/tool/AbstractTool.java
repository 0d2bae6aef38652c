/*
 * Gives every tool the default navigation of the drawing panel: dragging pans, the wheel zooms in
 * steps of 1.1, a double click zooms by two around the clicked pixel, and other events are
 * ignored. Its only state, lastDragPoint, is set on the first drag event and cleared on drop.
 * While set, each drag translates the view by the increment since the previous event, and the
 * cursor shows the move image.
 */
package evrilio.talren.gui.tool;

import java.awt.Point;
import java.awt.image.BufferedImage;

import evrilio.talren.business.Paintable;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;

/**
 * Base des outils : navigation dans le dessin (glisser pour déplacer la vue, molette et double clic pour zoomer) ;
 * les autres actions ne font rien.
 *
 * @param <P> type des objets que l'outil sélectionne
 */
abstract class AbstractTool<P extends Paintable> implements Tool<P> {

    /**
     * Component pixel of the previous drag event, or null when no drag is under way.
     */
    private Point lastDragPoint;

    @Override
    public void processMouseClicked(ToolContext<P> toolContext) {
    }

    @Override
    public void processMouseDoubleClicked(ToolContext<P> toolContext) {
        MainFrame.getMainFrame().getGraphicalPanel().scale(2, toolContext.getPoint().getComponentPoint());
    }

    @Override
    public void processMouseRightClicked(ToolContext<P> toolContext) {
    }

    @Override
    public void processMouseDragged(ToolContext<P> toolContext) {
        // The first drag event measures from the press point, so the view follows the mouse from
        // where the button went down.
        if (lastDragPoint == null) {
            lastDragPoint = toolContext.getInitialPoint().getComponentPoint();
        }
        Point point = toolContext.getCurrentPoint().getComponentPoint();
        double zoomFactor = toolContext.getPaintInfo().getZoomFactor();
        // The pixel delta is divided by the zoom factor to give a translation in drawing units.
        // With zoom 4, a 20 pixel move translates by 5.
        MainFrame.getMainFrame().getGraphicalPanel().translate((point.getX() - lastDragPoint.getX()) / zoomFactor,
                (point.getY() - lastDragPoint.getY()) / zoomFactor);
        lastDragPoint = point;
    }

    @Override
    public void processMouseDropped(ToolContext<P> toolContext) {
        // Clearing the point ends the drag, so the next drag starts from its own initial point.
        lastDragPoint = null;
    }

    @Override
    public void processMouseWheelMoved(ToolContext<P> toolContext) {
        // The scale is 1.1 raised to minus the rotation, centred on the mouse pixel. A rotation of
        // -2 gives 1.21 (zoom in); +1 gives about 0.909 (zoom out).
        MainFrame.getMainFrame().getGraphicalPanel().scale(Math.pow(1.1, -toolContext.getWheelRotation()),
                toolContext.getPoint().getComponentPoint());
    }

    @Override
    public boolean processKeyEvent(ToolContext<P> toolContext) {
        return false;
    }

    @Override
    public void processSelection(ToolContext<P> toolContext) {
    }

    @Override
    public boolean shouldUpdateSelectionWhenStartingDrag() {
        return false;
    }

    @Override
    public void paint(ToolContext<P> toolContext) {
    }

    @Override
    public BufferedImage getCursorImage(ToolContext<P> toolContext) {
        return lastDragPoint == null ? Image.getImage("select_cursor.png") : Image.getImage("move_cursor.png", "zoom_layered_cursor.png");
    }

    @Override
    public boolean equals(Tool<?> anotherTool) {
        // Tools compare by exact class, so two instances of the same tool are equal, but a
        // subclass never equals its parent.
        return anotherTool != null && anotherTool.getClass() == getClass();
    }

    @Override
    public void load() {
    }

    @Override
    public void unload() {
    }

    @Override
    public String getHelpString() {
        return "";
    }
}
