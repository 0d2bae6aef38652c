/*
 * Import-report entry for a cell that an EnumFieldWorker could not map to a constant, kept with
 * its raw text and target object.
 */
package evrilio.talren.gui.wizard;

import evrilio.common.Nameable;
import evrilio.common.Resource;

public class EnumParseMessage<N extends Nameable, E extends Enum<E>> implements ImportMessage {

    private final EnumFieldWorker<N, E> enumFieldWorker;
    private final String valueString;
    private final N object;

    public EnumParseMessage(EnumFieldWorker<N, E> enumFieldWorker, String valueString, N object) {
        this.enumFieldWorker = enumFieldWorker;
        this.valueString = valueString;
        this.object = object;
    }

    @Override
    public String getMessage() {
        // Each placeholder is paired with its text: %v the raw cell, %c the field's name, %e the
        // object's name.
        return Resource.getLabel("valeur_non_interpretable", new String[]{"%v", valueString, "%c", enumFieldWorker.getName(),
                "%e", object.getName()});
    }
}
