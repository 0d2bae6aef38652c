/*
 * Selects reinforcements of one class and moves the head of the selected one when it is dragged by
 * its head. The type filters and casts the project's reinforcements and builds typed arrays by
 * reflection. The dragging and moving flags are set on the first drag event, deciding once per
 * gesture whether the drag moves the head or pans the view. During a move, paint shows the pending
 * head; the drop records an undoable edit of the head coordinates rounded to two decimals, then
 * clears both flags.
 */
package evrilio.talren.gui.tool;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.lang.reflect.Array;

import javax.swing.ImageIcon;
import javax.swing.JList;

import evrilio.common.Resource;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealReinforcement;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.paint.AdaptiveStroke;
import evrilio.talren.gui.propertypanel.ReinforcementPropertyPanel;
import evrilio.talren.gui.propertypanel.ReinforcementTabPanel;
import evrilio.talren.gui.undo.ValueEdit;

/**
 * Outil de modification des renforcements d'un type : il sélectionne les renforcements de ce type (la liste du volet
 * des renforcements suit), et déplace la tête du renforcement sélectionné qu'on fait glisser par sa tête (au
 * centimètre) ; ailleurs, le glissement déplace la vue.
 *
 * @param <R> type des renforcements
 */
abstract class ReinforcementModificationTool<R extends RealReinforcement> extends AbstractTool<R> {

    /**
     * Used to filter and cast the reinforcements and to create R arrays, which generic code cannot
     * create directly.
     */
    private final Class<R> type;
    private final String iconName;
    private final String labelKey;
    /**
     * True from the first drag event of a gesture until the drop, so the head test below runs once
     * per drag.
     */
    private boolean dragging;
    /**
     * True when the current drag started inside the selected reinforcement's head bounds; the drag
     * then moves the head instead of panning.
     */
    private boolean moving;

    /**
     * @param type classe des renforcements
     * @param iconName image de l'icône de l'outil
     * @param labelKey libellé du type de renforcement
     */
    ReinforcementModificationTool(Class<R> type, String iconName, String labelKey) {
        this.type = type;
        this.iconName = iconName;
        this.labelKey = labelKey;
    }

    @SuppressWarnings("unchecked")
    @Override
    public R[] getSelectablePaintables(ToolContext<R> toolContext) {
        Point2D point = toolContext.getPoint().getRealPoint();
        R previous = toolContext.getPreviouslySelectedPaintable();
        // A previous selection still under the mouse is returned alone, so a click keeps it rather
        // than picking another overlapping reinforcement.
        if (previous != null && previous.getSelectionBounds(toolContext.getPaintInfo()).contains(point)) {
            // Array.newInstance with the tool's class creates a real array of that class, which
            // matches the unchecked cast to R[].
            R[] paintables = (R[]) Array.newInstance(type, 1);
            paintables[0] = previous;
            return paintables;
        }
        // Otherwise returns every reinforcement of the tool's class whose selection bounds contain
        // the mouse point, in project order.
        return ProjectUtils.getProject().getReinforcements().stream().filter(type::isInstance).map(type::cast)
                .filter(reinforcement -> reinforcement.getSelectionBounds(toolContext.getPaintInfo()).contains(point))
                .toArray(size -> (R[]) Array.newInstance(type, size));
    }

    @Override
    public boolean shouldRemainSelected(Paintable paintable) {
        return type.isInstance(paintable);
    }

    /** La liste de l'onglet montré des renforcements suit le renforcement choisi dans le dessin. */
    @Override
    public void processSelection(ToolContext<R> toolContext) {
        R reinforcement = toolContext.getSelectedPaintable();
        // Acts only when the reinforcement property panel is shown. The shown tab's list is
        // searched by identity, and the matching entry is selected and scrolled into view.
        if (reinforcement != null && MainFrame.getMainFrame().getPropertyPanel() instanceof ReinforcementPropertyPanel) {
            JList<?> list = ((ReinforcementTabPanel<?, ?>) ((ReinforcementPropertyPanel) MainFrame.getMainFrame().getPropertyPanel())
                    .getTabbedPane().getSelectedComponent()).getReinforcementList();
            for (int i = 0; i < list.getModel().getSize(); i++) {
                if (list.getModel().getElementAt(i) == reinforcement) {
                    list.setSelectedIndex(i);
                    list.ensureIndexIsVisible(i);
                }
            }
        }
    }

    @Override
    public boolean shouldUpdateSelectionWhenStartingDrag() {
        // Asks the panel to redo the selection where a drag starts, so the reinforcement tested
        // below for a head move can be the one just pressed.
        return true;
    }

    @Override
    public void processMouseDragged(ToolContext<R> toolContext) {
        if (!dragging) {
            dragging = true;
            // The head move applies only if a reinforcement is selected and the drag began inside
            // its head bounds, not merely inside its whole selection bounds.
            moving = toolContext.getSelectedPaintable() != null && toolContext.getSelectedPaintable()
                    .getHeadSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getInitialPoint().getRealPoint());
        }
        if (!moving) {
            // Any other drag falls back to panning the view.
            super.processMouseDragged(toolContext);
        }
    }

    @Override
    public void processMouseDropped(ToolContext<R> toolContext) {
        R reinforcement = toolContext.getSelectedPaintable();
        if (moving && reinforcement != null) {
            // The edit holds the old head, the new head and a setter that applies either one. doo
            // applies the new head before the undo manager records the edit.
            MainFrame.getMainFrame().getUndoManager().addEdit(new ValueEdit<Point2D>(
                    new Point2D.Double(reinforcement.getPointX(), reinforcement.getPointY()), getNewHead(toolContext), head -> {
                        reinforcement.setPointX(head.getX());
                        reinforcement.setPointY(head.getY());
                    }, Resource.getLabel("deplacer_renforcement", "%r", reinforcement.getName())).doo());
            MainFrame.getMainFrame().updateAll();
        }
        // Both flags are reset on every drop, and super clears the pan state, so the next gesture
        // is judged afresh.
        dragging = false;
        moving = false;
        super.processMouseDropped(toolContext);
    }

    /** Dessine le déplacement en cours de la tête : de l'ancienne à la nouvelle place. */
    @Override
    public void paint(ToolContext<R> toolContext) {
        R reinforcement = toolContext.getSelectedPaintable();
        // Nothing is drawn without a current mouse point, since the new head is computed from it.
        if (moving && reinforcement != null && toolContext.getCurrentPoint() != null) {
            Graphics2D g2d = toolContext.getGraphics2D();
            Point2D head = getNewHead(toolContext);
            // Five pixels divided by the zoom factor keeps the marker circle the same size on
            // screen at any zoom.
            double radius = 5 / toolContext.getPaintInfo().getZoomFactor();
            g2d.setColor(Color.RED);
            g2d.setStroke(new AdaptiveStroke(1.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 20f, new float[] { 5f, 3f }, 0f, true,
                    toolContext.getPaintInfo()));
            // Y values are negated, as everywhere in this method, to map real coordinates onto the
            // graphics context.
            g2d.draw(new Line2D.Double(reinforcement.getPointX(), -reinforcement.getPointY(), head.getX(), -head.getY()));
            g2d.draw(new Ellipse2D.Double(head.getX() - radius, -head.getY() - radius, 2 * radius, 2 * radius));
        }
    }

    @Override
    public ImageIcon getIcon() {
        return Image.getIcon(iconName);
    }

    @Override
    public String getTooltip() {
        return Resource.getLabel("outil_deplacement_renforcement_tip", "%r", Resource.getLabel(labelKey));
    }

    /** @return la nouvelle tête : l'ancienne décalée du glissement, arrondie au centimètre */
    private static Point2D getNewHead(ToolContext<? extends RealReinforcement> toolContext) {
        Point2D initial = toolContext.getInitialPoint().getRealPoint();
        Point2D current = toolContext.getCurrentPoint().getRealPoint();
        RealReinforcement reinforcement = toolContext.getSelectedPaintable();
        // The head is shifted by the mouse delta in real units, then rounded to two decimals. For
        // example, head x 2.0 and a drag from 1.000 to 1.237 give 2.237; times 100 is 223.7, which
        // rounds to 224, giving 2.24.
        return new Point2D.Double(Math.round((reinforcement.getPointX() + current.getX() - initial.getX()) * 100) / 100.,
                Math.round((reinforcement.getPointY() + current.getY() - initial.getY()) * 100) / 100.);
    }
}
