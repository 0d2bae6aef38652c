/*
 * Keeps each added control in a list, in the order added and with duplicates kept, and on request
 * returns those that fail their check, in that same order.
 */
package evrilio.talren.business.control;

import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;

/**
 * ensemble de contrôles gardés dans une liste
 */
public class DefaultControlSet implements ControlSet {

    /** les contrôles, dans leur ordre d'ajout */
    private final List2<Control<?>> controls = new SmartList<>();

    /**
     * {@inheritDoc}
     */
    @Override
    public void addControl(Control<?> control) {
        controls.add(control);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Sequence<Control<?>> getFailedControls() {
        // A new list is built on each call, so later additions do not change a result already
        // returned.
        List2<Control<?>> failedControls = new SmartList<>();
        for (Control<?> control : controls) {
            // For a control built on AbstractCachedControl, the first call here computes its
            // result and later calls reuse it.
            if (!control.isPassed()) {
                failedControls.add(control);
            }
        }
        return failedControls;
    }
}
