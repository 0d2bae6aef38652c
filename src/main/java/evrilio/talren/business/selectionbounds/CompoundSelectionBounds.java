package evrilio.talren.business.selectionbounds;

import java.awt.geom.Point2D;

import evrilio.common.List2;
import evrilio.common.SmartList;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.paintinfo.PaintInfo;

/**
 * Zone de sélection réunion de plusieurs zones : un point la sélectionne s'il tombe dans l'une d'elles.
 */
public class CompoundSelectionBounds implements SelectionBounds {

    /**
     * An empty list selects nothing.
     */
    private final List2<SelectionBounds> components = new SmartList<>();

    /**
     * Crée la réunion des zones données ; les zones nulles sont ignorées.
     * @param components les zones réunies
     */
    public CompoundSelectionBounds(SelectionBounds... components) {
        for (SelectionBounds component : components) {
            // Null zones are dropped, so contains never meets one built through this constructor.
            if (component != null) {
                this.components.add(component);
            }
        }
    }

    /**
     * Crée la réunion des zones de sélection des membres d'un objet composé (famille de renforcements ou de
     * surcharges).
     * @param members les membres de l'objet composé
     * @param paintInfo les informations de dessin
     */
    public CompoundSelectionBounds(Iterable<? extends Paintable> members, PaintInfo paintInfo) {
        for (Paintable member : members) {
            // Each member's zone is added as the member returns it.
            components.add(member.getSelectionBounds(paintInfo));
        }
    }

    @Override
    public boolean contains(Point2D point) {
        // Stops at the first zone holding the point; order only affects speed, not the answer.
        for (SelectionBounds component : components) {
            if (component.contains(point)) {
                return true;
            }
        }
        return false;
    }
}
