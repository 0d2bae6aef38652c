/*
 * Wraps a DecimalFormat in a Swing NumberFormatter and synchronizes every parse and format on that
 * format object, because DecimalFormat is not thread-safe.
 */
package evrilio.talren.gui.graph;

import java.text.DecimalFormat;
import java.text.ParseException;

import javax.swing.text.NumberFormatter;

public class SmartNumberFormatter extends NumberFormatter implements Formatter
{
	public SmartNumberFormatter(DecimalFormat decimalFormat) 
	{
		super(decimalFormat);

		this.decimalFormat = decimalFormat;
	}


	@Override
	public Object stringToValue(String string) throws ParseException 
	{
		synchronized (decimalFormat) 
		{
			// Both ',' and '.' end up as ',', so "1.5" and "1,5" both parse as "1,5". Long results
			// are converted to Double.
			Object o = super.stringToValue(string.replace(",", ".").replace(".", ","));
	
			return (o instanceof Double) ? o : ((Long)o).doubleValue();
		}
	}

	@Override
	public String valueToString(Object value) throws ParseException 
	{
		synchronized (decimalFormat) 
		{
			return super.valueToString(value);
		}
	}

	@Override
	public String valueToString(double value) throws ParseException 
	{
		// Boxes the primitive and goes through the synchronized path.
		return valueToString(Double.valueOf(value));
	}

	public String getPattern() 
	{
		return decimalFormat.toPattern();
	}

	public DecimalFormat getDecimalFormat() 
	{
		return decimalFormat;
	}

	private final DecimalFormat decimalFormat;
}
