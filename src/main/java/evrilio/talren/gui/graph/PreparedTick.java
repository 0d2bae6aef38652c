/*
 * Prepares an axis tick label once. Face and real values are rounded through the variable
 * scientific formatter, the face value is turned into text using the default decimal separator,
 * and the size of that text in the given font is measured and stored. The face value is the one
 * shown, and the real value is kept separately.
 */
package evrilio.talren.gui.graph;

import java.text.DecimalFormat;
import java.text.ParseException;

import javafx.scene.text.Font;

public class PreparedTick
{
    private final double faceValue;
    private final double realValue;
    private final String name;

    private final javafx.geometry.Dimension2D nameDimensions;

    /** The decimal separator of the decimal format that is used as the default formatter */
    public static final char DECIMAL_SEPARATOR = ((DecimalFormat)NumberFormatters.DECIMAL_FORMATTER_0.getFormat()).getDecimalFormatSymbols().getDecimalSeparator();

    public PreparedTick(double value, Font font) 
    {
        this(value, value, font);
    }

    public PreparedTick(double faceValue, double realValue, Font font) 
    {
        try 
        {
            // Round-trips the value through text so it keeps only the digits the formatter shows.
            // If formatting or parsing fails, the error is printed and the unrounded value is
            // kept.
            faceValue = ((Number)NumberFormatters.VARIABLE_SCIENTIFIC_FORMATTER.stringToValue(NumberFormatters.VARIABLE_SCIENTIFIC_FORMATTER.valueToString(faceValue))).doubleValue();
        } 
        catch (ParseException | NumberFormatException e) 
        {
            System.out.println(e.toString() + " faceValue=" + faceValue);
        }
        this.faceValue = faceValue;
        
        try 
        {
            realValue = ((Number)NumberFormatters.VARIABLE_SCIENTIFIC_FORMATTER.stringToValue(NumberFormatters.VARIABLE_SCIENTIFIC_FORMATTER.valueToString(realValue))).doubleValue();
        } 
        catch (ParseException | NumberFormatException e) 
        {
            System.out.println(e.toString() + " realValue=" + realValue);
        }
        this.realValue = realValue;

        String aName;
        // Whole values drop the fraction, so 3.0 gives "3". Values outside the int range fail this
        // test and use Double.toString, so 1e10 gives "1.0E10".
        if(faceValue==(int)faceValue) aName = ""+(int)faceValue;
        else aName = ""+faceValue;
        
        // If the default formatter does not use '.' as decimal separator, a string 
        // using '.' would be parsed wrongly by a formatter: "1.34" <=> "1,34"
        if(DECIMAL_SEPARATOR!='.') aName = aName.replace('.', DECIMAL_SEPARATOR);
        name = aName;

        nameDimensions = Metrics.getStringDimensions(name, font);
    }

    public double getFaceValue() 
    {
        return faceValue;
    }

    public double getRealValue() 
    {
        return realValue;
    }

    public String getName() 
    {
        return name;
    }

    public javafx.geometry.Dimension2D getNameDimensions() 
    {
        return nameDimensions;
    }
}
