/*
 * Shared helpers for tolerance field classes: the instrument that owns a point, the session's
 * translator, and number formatting. The locale is taken once, when the field object is made, so a
 * later change of the default locale does not reach an object that already exists.
 */
package psdi.plusc.app.pluscds;

import java.math.RoundingMode;
import java.rmi.RemoteException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import psdi.mbo.MboRemote;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.mbo.Translate;
import psdi.util.MXException;
import psdi.util.MXSession;

/**
 * Base of the tolerance field classes: the point's instrument, the server's translator, and the
 * formatting of numbers in the locale.
 */
public class PlusCFldToleranceUpdate extends MboValueAdapter {

	/**
	 * The default locale when this is made.
	 */
	protected Locale locale = Locale.getDefault();

	public PlusCFldToleranceUpdate(MboValue mbv) throws RemoteException, MXException {
		super(mbv);
	}

	/**
	 * The point's instrument, its owner.
	 */
	public MboRemote getMyInstr(MboRemote point) throws MXException, RemoteException {
		return point.getOwner();
	}

	public Translate getTranslator() {
		return MXSession.getSession().getTranslate();
	}

	/**
	 * The value in the locale with exactly that many fraction digits and no grouping. It reads a
	 * plain Java number ("11.84") as well as one in the locale's form ("11,84"); "" gives "".
	 */
	public String formatDouble(String value, int precision) {
		return format(value, precision, precision);
	}

	/**
	 * As formatDouble, with at most that many fraction digits.
	 */
	public String formatDoubleMax(String value, int precision) {
		return format(value, 0, precision);
	}

	private String format(String value, int minFraction, int maxFraction) {
		// A null value throws NullPointerException here, since equals is called on it.
		if (value.equals("")) {
			return value;
		}
		DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(this.locale);
		double number;
		try {
			// Under Locale.GERMANY "11,84" fails the plain parse, has its ',' turned into '.', and
			// reads as 11.84; a value that fits neither form throws NumberFormatException.
			number = Double.parseDouble(value);
		} catch (NumberFormatException e) {
			number = Double.parseDouble(value.replace(symbols.getDecimalSeparator(), '.'));
		}
		// The pattern "0" writes no grouping: formatDouble("12.5", 2) gives "12.50",
		// formatDoubleMax("12.0", 2) gives "12", and in German the first gives "12,50".
		DecimalFormat format = new DecimalFormat("0", symbols);
		format.setMinimumFractionDigits(minFraction);
		format.setMaximumFractionDigits(maxFraction);
		format.setRoundingMode(RoundingMode.HALF_UP);
		return format.format(number);
	}

	public String[] split(String value, String regex) {
		return value.split(regex);
	}
}
