/*
 * Lets a subclass apply an undoable edit to the current stage using a vertex of that stage's
 * envelope picked with the mouse. getSelectablePaintables gathers the envelope vertices whose
 * selection bounds contain the real mouse point. processMouseClicked then builds the subclass edit
 * for the selected point with getEdit, performs it, records it in the undo manager and refreshes
 * the main frame. Subclasses supply only the edit, the icon and the tooltip.
 */
package evrilio.talren.gui.tool;

import javax.swing.ImageIcon;

import evrilio.common.List2;
import evrilio.common.SmartList;
import evrilio.talren.business.Envelope;
import evrilio.talren.business.ManualEnvelope;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.Point;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Segment;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.TalrenEdit;

/**
 * Outil qui donne à la phase courante un point pris sur l'enveloppe du talus : un clic sur un sommet de l'enveloppe
 * fait l'édition de {@link #getEdit(Point)}.
 */
public abstract class AbstractPointModificationTool extends AbstractTool<Point> {

    /**
     * @param point le point cliqué
     * @return l'édition, pas encore faite, qui donne ce point à la phase courante
     */
    public abstract TalrenEdit getEdit(Point point);

    @Override
    public abstract ImageIcon getIcon();

    @Override
    public abstract String getTooltip();

    @Override
    public void processMouseClicked(ToolContext<Point> toolContext) {
        if (toolContext.getSelectedPaintable() != null) {
            // The edit is performed with doo before the undo manager receives it, so undo later
            // reverses an edit already applied. A click that selected no point does nothing.
            MainFrame.getMainFrame().getUndoManager().addEdit(getEdit(toolContext.getSelectedPaintable()).doo());
            MainFrame.getMainFrame().updateAll();
        }
    }

    @Override
    public Point[] getSelectablePaintables(ToolContext<Point> toolContext) {
        Project project = ProjectUtils.getProject();
        Stage stage = project.getCurrentStage();
        List2<Point> points = new SmartList<>();
        // Without a current stage no vertex can be picked, and an empty array is returned.
        if (stage != null) {
            List2<Segment> segments = new SmartList<>(stage.getEnvelopeSegments());
            // A manually defined envelope is rebuilt from a copy of the stage's segments, along
            // with whether they form a valid envelope. Otherwise the project supplies the slope
            // envelope for the stage, which may be null.
            Envelope<Segment, Point> envelope = stage.isEnvelopeManuallyDefined()
                    ? new ManualEnvelope<>(project, segments, ManualEnvelope.isValidEnvelope(project, segments))
                    : project.getSlopeEnvelope(stage);
            if (envelope != null) {
                for (Point point : envelope.getEnvelopeVertices()) {
                    // Each vertex is tested in real coordinates against bounds computed for the
                    // current paint info, so several close vertices can all be returned.
                    if (point.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
                        points.add(point);
                    }
                }
            }
        }
        return points.toArray(new Point[points.size()]);
    }

    @Override
    public boolean shouldRemainSelected(Paintable paintable) {
        // Any selected Point may stay selected with this tool; other objects may not.
        return paintable instanceof Point;
    }
}
