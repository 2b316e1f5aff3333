/* Stand-in for the application server's framework: numbers written in a locale. */
package psdi.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParsePosition;
import java.util.Locale;

public class MXFormat
{
	/**
	 * Reads a number written in the locale, without grouping. The empty string gives 0.
	 */
	public static double stringToDouble(String value, Locale locale) throws MXException
	{
		if (value.equals(""))
			return 0.0D;
		DecimalFormat format = new DecimalFormat("0", DecimalFormatSymbols.getInstance(locale));
		ParsePosition position = new ParsePosition(0);
		Number number = format.parse(value, position);
		if (number == null || position.getIndex() != value.length())
			throw new MXException("system", "notanumber", value + " is not a number in " + locale);
		return number.doubleValue();
	}
}
