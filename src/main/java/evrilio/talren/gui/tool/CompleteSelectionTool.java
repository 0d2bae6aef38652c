/*
 * Selects any project object under the mouse, returning the candidates in a fixed type order so
 * that the first, which a click selects, follows that priority. The previous selection is kept
 * first whenever it is still hit, and any selected object may remain selected with this tool.
 */
package evrilio.talren.gui.tool;

import java.awt.geom.Point2D;
import java.util.List;

import javax.swing.ImageIcon;

import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.gui.image.Image;

/**
 * Outil de sélection de tout objet du projet : points, commentaires, renforcements, surcharges, segments, puis
 * polygones, dans cet ordre de priorité sous la souris.
 */
public class CompleteSelectionTool extends AbstractTool<Paintable> {

    @Override
    public Paintable[] getSelectablePaintables(ToolContext<Paintable> toolContext) {
        Point2D point = toolContext.getPoint().getRealPoint();
        Paintable previous = toolContext.getPreviouslySelectedPaintable();
        // A previous selection still under the mouse is returned alone, so a click keeps it
        // instead of jumping to an overlapping object that comes earlier in the order.
        if (previous != null && previous.getSelectionBounds(toolContext.getPaintInfo()).contains(point)) {
            return new Paintable[] { previous };
        }
        Project project = ProjectUtils.getProject();
        List2<Paintable> paintables = new SmartList<>();
        // The order of these sequences sets the priority. A point is listed before a comment, then
        // a reinforcement, a load, a segment, and a polygon last.
        for (Sequence<? extends Paintable> sequence : List.of(project.getPoints(), project.getComments(), project.getReinforcements(),
                project.getLoads(), project.getSegments(), project.getPolygons())) {
            for (Paintable paintable : sequence) {
                if (paintable.getSelectionBounds(toolContext.getPaintInfo()).contains(point)) {
                    paintables.add(paintable);
                }
            }
        }
        return paintables.toArray(new Paintable[paintables.size()]);
    }

    @Override
    public boolean shouldRemainSelected(Paintable paintable) {
        return true;
    }

    @Override
    public ImageIcon getIcon() {
        return Image.getIcon("select_cursor.png");
    }

    @Override
    public String getTooltip() {
        return Resource.getLabel("outil_selection_tip");
    }
}
