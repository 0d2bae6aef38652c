package evrilio.talren.gui.propertypanel;

import java.util.function.Supplier;

import javax.swing.AbstractListModel;

import evrilio.common.List2;
import evrilio.common.SmartList;
import evrilio.talren.business.EarthPressureType;
import evrilio.talren.business.ReadOnlyWallAction;
import evrilio.talren.business.Situation;
import evrilio.talren.business.WallActionUtils;
import evrilio.talren.business.WallRelativeLocationCalculator;

/**
 * Liste des actions dont une situation de mur calcule un diagramme de poussée (ou de butée) : les terres seules, puis
 * les actions actives dont la surcharge est active dans la phase et qui sont en amont (ou en aval) du mur.
 */
public class ActionListModel extends AbstractListModel<ReadOnlyWallAction> {

    private static final long serialVersionUID = 1L;

    private final Supplier<Situation> situationProvider;
    private final EarthPressureType earthPressureType;
    private final List2<ReadOnlyWallAction> actions = new SmartList<>();

    /**
     * @param situationProvider donne la situation montrée
     * @param earthPressureType poussée ou butée
     */
    public ActionListModel(final Supplier<Situation> situationProvider, final EarthPressureType earthPressureType) {
        this.situationProvider = situationProvider;
        this.earthPressureType = earthPressureType;
        update();
    }

    /** Relit les actions de la situation. */
    public void update() {
        // The size is read before clear() so that the removed interval matches the rows listeners
        // last knew.
        final int oldSize = actions.size();
        actions.clear();
        // Any type other than ACTIVE_EARTH_PRESSURE is handled as passive: downstream earth and
        // downstream actions.
        final boolean active = earthPressureType == EarthPressureType.ACTIVE_EARTH_PRESSURE;
        // The earth-pressure entry is always added first, so the list always has at least one
        // element. That keeps the range given to fireIntervalAdded valid.
        actions.add(active ? WallActionUtils.UPSTREAM_EARTH_PRESSURE_ACTION : WallActionUtils.DOWNSTREAM_EARTH_PRESSURE_ACTION);
        final Situation situation = situationProvider.get();
        // Without a situation, the list holds only the earth-pressure entry.
        if (situation != null) {
            situation.getWallActions().stream()
                    .filter(ReadOnlyWallAction::isEnabled)
                    .filter(action -> situation.getStage().isLoadEnabled(action.getLoad()))
                    .filter(action -> active ? new WallRelativeLocationCalculator(action).compute().isUpstream()
                            : new WallRelativeLocationCalculator(action).compute().isDownstream())
                    .sorted(WallActionUtils.IDENTIFIER_COMPARATOR)
                    .forEach(actions::add);
        }
        // Old rows are reported removed before the new ones are reported added. oldSize is 0 only
        // on the first call, from the constructor.
        if (oldSize > 0) {
            fireIntervalRemoved(this, 0, oldSize - 1);
        }
        fireIntervalAdded(this, 0, actions.size() - 1);
    }

    @Override
    public int getSize() {
        return actions.size();
    }

    @Override
    public ReadOnlyWallAction getElementAt(final int index) {
        return actions.get(index);
    }
}
