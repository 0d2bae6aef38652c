/*
 * Lets the user add or remove segments of the current stage's envelope by clicking them, while a
 * drag pans the graphical panel and a double click or the wheel zooms it. A click reads the
 * stage's envelope segments and toggles the selected segment in or out of them. It then reorders
 * them with identifyEnvelope, records the change as an undoable EnvelopeEdit and refreshes the
 * main frame. The only state is lastDragPoint: it is set on the first drag event and cleared on
 * drop, so each pan step is relative, and getCursorImage shows the move cursor while a drag is
 * under way. Hit testing in getSelectablePaintables is shared by selection and by getCursorImage,
 * which picks an activation or deactivation overlay depending on whether the segment under the
 * pointer is already in the envelope.
 */
package evrilio.talren.gui.tool;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Segment;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.undo.EnvelopeEdit;

public class EnvelopeDefinitionTool implements Tool<Segment> {

    /**
     * Component point of the previous drag event, or null when no drag is in progress;
     * getCursorImage uses the null to choose between the selection cursors and the move cursor.
     */
    private Point lastDragPoint = null;

    public void processMouseClicked(ToolContext<Segment> toolContext) {
        // A click on empty space does nothing, so neither the envelope nor the undo history
        // changes.
        if (toolContext.getSelectedPaintable() == null) {
            return;
        }

        Segment[] segments = ProjectUtils.getProject().getCurrentStage().getEnvelopeSegments();
        List2<Segment> list = new SmartList(segments);

        // Toggles membership: a segment already in the envelope is removed and any other segment
        // is appended, before the whole list is reordered.
        if (Tools.contains(segments, toolContext.getSelectedPaintable())) {
            list.remove(toolContext.getSelectedPaintable());
        } else {
            list.add(toolContext.getSelectedPaintable());
        }

        // Reorders the toggled list so that segments touching xMin and xMax sit at the ends,
        // chained in between when they connect.
        segments = identifyEnvelope(ProjectUtils.getProject(), list);

        // The edit is applied through doo(), and its return value is what the undo manager keeps,
        // so the change can be undone as one step.
        MainFrame.getMainFrame().getUndoManager().addEdit(
                new EnvelopeEdit(segments, ProjectUtils.getProject().getCurrentStage()).doo());
        MainFrame.getMainFrame().updateAll();
    }

    public void processMouseDoubleClicked(ToolContext<Segment> toolContext) {
        // Each double click doubles the zoom, anchored at the clicked component point.
        MainFrame.getMainFrame().getGraphicalPanel().scale(2, toolContext.getPoint().getComponentPoint());
    }

    public void processMouseRightClicked(ToolContext<Segment> toolContext) {
    }

    /**
     * Synchronized because lastDragPoint is read and written across drag events. Each call pans by
     * the distance since the previous event divided by the zoom factor, turning screen pixels into
     * model units; for example, a 20-pixel move at zoom 2 translates by 10.
     */
    public synchronized void processMouseDragged(ToolContext<Segment> toolContext) {
        // The first event of a gesture measures from the point where the press began, so the
        // movement before this first event is not lost.
        if (this.lastDragPoint == null) {
            this.lastDragPoint = toolContext.getInitialPoint().getComponentPoint();
        }
        MainFrame
                .getMainFrame().getGraphicalPanel().translate(
                        (-this.lastDragPoint.getX() + toolContext.getCurrentPoint().getComponentPoint().getX())
                                / toolContext.getPaintInfo().getZoomFactor(),
                        (-this.lastDragPoint.getY() + toolContext.getCurrentPoint().getComponentPoint().getY())
                                / toolContext.getPaintInfo().getZoomFactor());
        // Storing the current point makes the next translation relative to this event rather than
        // cumulative from the start.
        this.lastDragPoint = toolContext.getCurrentPoint().getComponentPoint();
    }

    public void processMouseDropped(ToolContext<Segment> toolContext) {
        // Ends the drag, so the next drag starts again from its own initial point and the cursor
        // returns to the selection images.
        this.lastDragPoint = null;
    }

    public void processMouseWheelMoved(ToolContext<Segment> toolContext) {
        // Negative rotation zooms in by 1.1 per notch around the pointer, so -2 gives a factor of
        // 1.21. Positive rotation zooms out by the inverse around the centre of the paint zone, so
        // 2 gives about 0.826.
        if (toolContext.getWheelRotation() < 0) {
            MainFrame
                    .getMainFrame().getGraphicalPanel().scale(Math.pow(1.1, -toolContext.getWheelRotation()),
                            toolContext.getPoint().getComponentPoint());
        } else {
            Dimension panelDimension = toolContext.getPaintInfo().getPaintZoneDimensions();
            MainFrame.getMainFrame().getGraphicalPanel().scale(1 / Math.pow(1.1, toolContext.getWheelRotation()),
                    new Point(panelDimension.width / 2, panelDimension.height / 2));
        }

    }

    public boolean processKeyEvent(ToolContext<Segment> toolContext) {
        return false;
    }

    public void processSelection(ToolContext<Segment> toolContext) {
    }

    /**
     * While the pointer stays inside the previously selected segment's bounds, that segment is the
     * only candidate, so overlapping neighbours cannot take over the selection. Otherwise every
     * project segment whose selection bounds contain the real point is returned, possibly none.
     */
    public Segment[] getSelectablePaintables(ToolContext<Segment> toolContext) {
        if (toolContext.getPreviouslySelectedPaintable() != null
                && toolContext.getPreviouslySelectedPaintable()
                        .getSelectionBounds(toolContext.getPaintInfo())
                        .contains(toolContext.getPoint().getRealPoint())) {
            return new Segment[] {
                toolContext.getPreviouslySelectedPaintable()
            };
        }

        List2<Segment> segments = new SmartList();

        for (Segment segment : ProjectUtils.getProject().getSegments()) {
            if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
                segments.add(segment);
            }
        }

        return segments.toArray(new Segment[segments.size()]);
    }

    public boolean shouldRemainSelected(Paintable paintable) {
        return paintable instanceof Segment;
    }

    public boolean shouldUpdateSelectionWhenStartingDrag() {
        return false;
    }

    public void paint(ToolContext<Segment> toolContext) {
    }

    public BufferedImage getCursorImage(ToolContext<Segment> toolContext) {
        // The selection cursors appear only when no drag is active and Ctrl is not held, or when
        // the main frame is not yet initialized; otherwise the move-and-zoom cursor is shown.
        if (this.lastDragPoint == null
                && (!MainFrame.isMainFrameInitialized() || !MainFrame.getMainFrame().isCtrlDown())) {
            Segment[] selectablePaintables = getSelectablePaintables(ToolContextBuilder
                    .builder(toolContext, true).buildForGetSelectablePaintables());
            // With one candidate, the overlay shows whether a click would remove it from the
            // envelope (deactivation) or add it (activation); two or more candidates show a
            // multi-segment overlay, and none shows the plain select cursor.
            if (selectablePaintables.length == 1) {
                if (Tools.contains(ProjectUtils.getProject().getCurrentStage().getEnvelopeSegments(), selectablePaintables[0])) {
                    return Image.getImage("select_cursor.png", "segment_layered_cursor.png",
                            "deactivation_layered_cursor.png");
                } else {
                    return Image.getImage("select_cursor.png", "segment_layered_cursor.png",
                            "activation_layered_cursor.png");
                }
            } else if (selectablePaintables.length >= 2) {
                return Image.getImage("select_cursor.png", "segments_layered_cursor.png");
            }

            return Image.getImage("select_cursor.png");
        }

        return Image.getImage("move_cursor.png", "zoom_layered_cursor.png");
    }

    public ImageIcon getIcon() {
        return Image.getIcon("modify_envelope_icon.png");
    }

    public String getTooltip() {
        return Resource.getLabel("outil_definition_enveloppe_tip");
    }

    public boolean equals(Tool<?> anotherTool) {
        return anotherTool instanceof EnvelopeDefinitionTool;
    }

    public void load() {
    }

    public void unload() {
    }

    public String getHelpString() {
        return "";
    }

    /**
     * @param project
     * @param segments
     * @return the segments ordered as a contour from xMin to xMax when they can be chained; otherwise the chained
     *         segments followed by the remaining ones, with the xMax segment placed last.
     */
    public static Segment[] identifyEnvelope(Project project, List2<Segment> segments) {
        // The start is the first segment in list order with an endpoint within 0.001 of the
        // project's xMin; later segments that also touch xMin are ignored, and the end segment is
        // found the same way.
        Segment xMinSegment = null;
        for (Segment segment : segments) {
            if (Tools.areApproximatelyEqual(segment.getPoint1().getX(), project.getXMin(), 0.001)
                    || Tools.areApproximatelyEqual(segment.getPoint2().getX(), project.getXMin(), 0.001)) {
                xMinSegment = segment;
                break;
            }
        }

        Segment xMaxSegment = null;
        for (Segment segment : segments) {
            if (Tools.areApproximatelyEqual(segment.getPoint1().getX(), project.getXMax(), 0.001)
                    || Tools.areApproximatelyEqual(segment.getPoint2().getX(), project.getXMax(), 0.001)) {
                xMaxSegment = segment;
                break;
            }
        }

        // Chaining is attempted only when both ends are found; a single segment spanning xMin to
        // xMax can be both.
        if (xMinSegment != null && xMaxSegment != null) {
            List2<Segment> oldList = new SmartList(segments);
            oldList.remove(xMinSegment);
            List2<Segment> newList = new SmartList();
            newList.add(xMinSegment);
            evrilio.talren.business.Point currentPoint;
            // The walk starts from the xMin segment's far end: if point1 lies at xMin it continues
            // from point2, otherwise from point1.
            if (Tools.areApproximatelyEqual(xMinSegment.getPoint1().getX(), project.getXMin(), 0.001)) {
                currentPoint = xMinSegment.getPoint2();
            } else {
                currentPoint = xMinSegment.getPoint1();
            }
            // Each step takes the first remaining segment that shares the current point, until the
            // current point reaches xMax.
            while (!Tools.areApproximatelyEqual(currentPoint.getX(), project.getXMax(), 0.001)) {
                Segment foundNextSegment = null;
                for (Segment segment : oldList) {

                    // Adjacency is tested by reference identity, so segments connect only when
                    // they share the same Point object; coincident but distinct points do not
                    // chain.
                    if (segment.getPoint1() == currentPoint) {
                        foundNextSegment = segment;
                        currentPoint = foundNextSegment.getOtherPoint(currentPoint);
                        break;
                    } else if (segment.getPoint2() == currentPoint) {
                        foundNextSegment = segment;
                        currentPoint = foundNextSegment.getOtherPoint(currentPoint);
                        break;
                    }
                }
                if (foundNextSegment != null) {
                    oldList.remove(foundNextSegment);
                    newList.add(foundNextSegment);
                } else {
                    // A gap stops the walk and leaves the unconnected segments in oldList.
                    break;
                }
            }
            // When every segment has been consumed, the result is a complete contour from xMin to
            // xMax.
            if (oldList.isEmpty()) {
                return newList.toArray(new Segment[newList.size()]);
            } else {
                // Iterating over an array copy allows removal from oldList inside the loop; the
                // leftover segments keep their relative order after the chained part.
                for (Segment segment : oldList.toArray(new Segment[oldList.size()])) {
                    oldList.remove(segment);
                    newList.add(segment);
                }
                // Moving xMaxSegment to the end keeps it last even when the chain broke before
                // reaching it.
                newList.remove(xMaxSegment);
                newList.add(xMaxSegment);
                return newList.toArray(new Segment[newList.size()]);
            }
        } else {
            // Without both ends, the caller's list is reordered in place: the xMin segment moves
            // to the front and the xMax segment to the back, while the others keep their order.
            if (xMinSegment != null) {
                segments.remove(xMinSegment);
                segments.add(0, xMinSegment);
            }
            if (xMaxSegment != null) {
                segments.remove(xMaxSegment);
                segments.add(xMaxSegment);
            }
            return segments.toArray(new Segment[segments.size()]);
        }
    }
}
