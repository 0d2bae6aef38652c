/*
 * Base for numeric import fields whose display and parsing depend on the Formatter chosen for the
 * unit. setValueOnObject parses the output of formatValue with the same formatter, so the subclass
 * gets the number as displayed. Failures leave the object unchanged and add a NumberParseMessage.
 */
package evrilio.talren.gui.wizard;

import java.text.ParseException;

import evrilio.common.Formatter;
import evrilio.common.Nameable;
import evrilio.talren.business.Unit;
import evrilio.talren.gui.GraphicalPanel;

public abstract class NumberFieldWorker<N extends Nameable> implements FieldWorker<N> {

    protected abstract Formatter getFormatter(Unit unit);

    @Override
    public String formatValue(String value, Unit unit) {
        Formatter formatter = getFormatter(unit);
        try {
            // Going through smartParseDouble, its string form and the formatter puts differently
            // written inputs into one layout.
            return formatter.format((Double) formatter.stringToValue(String.valueOf(GraphicalPanel.smartParseDouble(value))));
        } catch (ParseException e) {
            // Unparsable input is shown unchanged
            return value;
        }
    }

    @Override
    public N setValueOnObject(String value, Unit unit, N obj, ImportReport importReport) {
        try {
            final Double parsedValue = (Double) getFormatter(unit).stringToValue(formatValue(value, unit));
            if (parsedValue.isNaN()) throw new ParseException(value, 0); // smartParseDouble rend NaN sur un texte qui n'est pas un nombre
            return setValueOnObject(parsedValue, unit, obj, importReport);
        } catch (Exception e) {
            importReport.addImportMessage(new NumberParseMessage<>(this, value, obj));
            return obj;
        }
    }

    protected abstract N setValueOnObject(double value, Unit unit, N obj, ImportReport importReport);

}
