/*
 * Import-report entry for a cell that a NumberFieldWorker could not read as a number, kept with
 * its raw text and target object.
 */
package evrilio.talren.gui.wizard;

import evrilio.common.Nameable;
import evrilio.common.Resource;

public class NumberParseMessage<N extends Nameable> implements ImportMessage {

    private final NumberFieldWorker<N> numberFieldWorker;
    private final String valueString;
    private final N object;

    public NumberParseMessage(NumberFieldWorker<N> numberFieldWorker, String valueString, N object) {
        this.numberFieldWorker = numberFieldWorker;
        this.valueString = valueString;
        this.object = object;
    }

    @Override
    public String getMessage() {
        // Each placeholder is paired with its text: %v the raw cell, %c the field's name, %e the
        // object's name.
        return Resource.getLabel("valeur_non_interpretable", new String[]{"%v", valueString, "%c", numberFieldWorker.getName(),
                "%e", object.getName()});
    }

}
