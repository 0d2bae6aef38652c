/*
 * Converts between numbers and text for chart labels, with format offering a variant that never
 * throws.
 */
package evrilio.talren.gui.graph;

import java.text.DecimalFormat;
import java.text.Format;
import java.text.ParseException;

import javax.swing.text.NumberFormatter;

public interface Formatter {
    /**
     * Built once from the DecimalFormat held by a fresh Swing NumberFormatter.
     */
    Formatter DEFAULT_FORMATTER = new SmartNumberFormatter((DecimalFormat)new NumberFormatter().getFormat());

    String valueToString(double value)
    throws ParseException;

    // formats the value, or returns "#" when it cannot be formatted
    default String format(double value){
        try{
            return valueToString(value);
        }catch(ParseException pe){
            return "#";
        }
    }

    String valueToString(Object value)
    throws ParseException;

    Object stringToValue(String text)
    throws ParseException;

    Format getFormat();
}
