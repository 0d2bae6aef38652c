/*
 * Import-report entry for a cell that a BooleanFieldWorker could not read as a boolean, kept with
 * its raw text and target object.
 */
package evrilio.talren.gui.wizard;

import evrilio.common.Nameable;
import evrilio.common.Resource;

public class BooleanParseMessage<N extends Nameable> implements ImportMessage {

    private final BooleanFieldWorker<N> booleanFieldWorker;
    private final String valueString;
    private final N object;

    public BooleanParseMessage(BooleanFieldWorker<N> booleanFieldWorker, String valueString, N object) {
        this.booleanFieldWorker = booleanFieldWorker;
        this.valueString = valueString;
        this.object = object;
    }

    @Override
    public String getMessage() {
        // Each placeholder is paired with its text: %v the raw cell, %c the field's name, %e the
        // object's name.
        return Resource.getLabel("valeur_non_interpretable", new String[]{"%v", valueString, "%c", booleanFieldWorker.getName(),
                "%e", object.getName()});
    }
}
