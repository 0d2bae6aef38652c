package evrilio.talren.gui.painter;

import evrilio.talren.business.CompiledLoad;

/**
 * Base des peintres des surcharges compilées (surcharges calculées, non saisies).
 *
 * @param <L> type de la surcharge
 */
public abstract class CompiledLoadPainter<L extends CompiledLoad> extends SingleLoadPainter<L> {

    /**
     * Only hands the load to the parent constructor; it adds no drawing.
     */
    protected CompiledLoadPainter(L compiledLoad) {
        super(compiledLoad);
    }
}
