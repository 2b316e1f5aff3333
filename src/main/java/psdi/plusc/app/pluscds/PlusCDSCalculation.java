/*
 * Computes the lower and upper calibration tolerance limits for up to four tolerances defined on
 * the instrument record returned by getMyInstr, and writes them onto the edited record.
 * calculateTolerances handles linear transfers and hands any tolerance with summed terms to
 * summedToleranceEquations. calculateToleranceRangeSquareRoot does the same work for a square-root
 * transfer. Both use doWOUpdateOutputValue to get the expected output from an as-found or as-left
 * input, and that output becomes the centre of the limits. calcPointRangeLimits fills the RON1
 * limits in input units. The only state the methods share is the locale field; every other value
 * is reread from the records on each call and parsed with MXFormat.stringToDouble.
 */
package psdi.plusc.app.pluscds;

import java.rmi.RemoteException;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import psdi.mbo.MboRemote;
import psdi.mbo.MboValue;
import psdi.mbo.Translate;
import psdi.util.MXException;
import psdi.util.MXFormat;

/**
 * Field-level helper that turns the tolerance settings of an instrument into limit columns named
 * by an optional asfound or asleft prefix, the letters tol, the tolerance number and lower or
 * upper.
 */
public class PlusCDSCalculation extends PlusCFldToleranceUpdate {

	/**
	 * Access flag passed to every setValue call in this class when a computed limit is written or
	 * cleared.
	 */
	public static long NOVALIDATIONORACTION = 11L;

	public static int MAXFRACTION = 10;

	/**
	 * Field initializers run after super(mbv) returns, so this copy holds whatever locale the
	 * superclass constructor left in its own field; every parse and every lookup of the decimal
	 * separator below uses this copy.
	 */
	private Locale locale = super.locale;

	public PlusCDSCalculation(MboValue mbv) throws RemoteException, MXException {
		super(mbv);
	}

	/**
	 * Loops over tolerances 1 to 4 and, for each one that is defined, clears its two limit columns
	 * and then rewrites them from the instrument's ranges, the tolerance type and the current
	 * output value. Summed tolerances are delegated to summedToleranceEquations. Returns true on
	 * every path that completes without an exception.
	 */
	public boolean calculateTolerances(MboRemote mbr, String attributeName) throws MXException, RemoteException {

		// The edited attribute selects the column prefix: ASFOUNDINPUT or ASFOUNDSETPOINT gives
		// "asfound", ASLEFTINPUT or ASLEFTSETPOINT gives "asleft", and anything else gives "", so
		// tolerance 2 writes asfoundtol2lower, astlefttol2lower or tol2lower respectively.
		String asfoundas = "";
		if ((attributeName.equalsIgnoreCase("ASFOUNDINPUT")) || (attributeName.equalsIgnoreCase("ASFOUNDSETPOINT"))) {
			asfoundas = "asfound";
		}
		if ((attributeName.equalsIgnoreCase("ASLEFTINPUT")) || (attributeName.equalsIgnoreCase("ASLEFTSETPOINT"))) {
			asfoundas = "asleft";
		}

		if (mbr == null) {
			return true;
		}
		MboRemote mboInstr = getMyInstr(mbr);
		// Internal value of the plan type; it is later compared without regard to case against
		// DISCRETE and ANALOG to choose the unscaled set-point formula or the percent scaling.
		String planType = getTranslator().toInternalString("PLUSCDSPLANTYPE", mboInstr.getString("plantype"));
		String tolLower = "";
		String tolUpper = "";
		boolean summedEUTol = false;
		boolean summedReadTol = false;
		boolean summedSpanTol = false;
		boolean summedURVTol = false;
		String euTerm = "";
		String spanTerm = "";
		String urvTerm = "";
		String readTerm = "";
		String newLowerStr = "";
		String newUpperStr = "";

		// On PLUSCWODSPOINT records, edits to the plain value attributes return before any limit
		// column is cleared, so existing limits stay as they are.
		if ((mbr.getName().equalsIgnoreCase("PLUSCWODSPOINT"))
				&& ((attributeName.equalsIgnoreCase("OUTPUTVALUE")) || (attributeName.equalsIgnoreCase("INPUTVALUE")) || (attributeName
						.equalsIgnoreCase("SETPOINTVALUE")))) {
			return true;
		}

		int distinctSumType = 0;
		// Tolerances are numbered 1 to 4, and every column name below is built from the loop
		// index, such as tol3type or TOL3SUMEU.
		for (int i = 1; i < 5; i++) {

			Translate translator = getTranslator();
			// A null translation is replaced by "" so that the equals checks below cannot throw.
			String tType = translator.toInternalString("PLUSCTOLTYPE", mboInstr.getString("tol" + i + "type"));
			if (tType == null) {
				tType = "";
			}
			String summedTolDirection = translator.toInternalString("PLUSCTOLDIRECTION", mboInstr.getString("tol" + i
					+ "SUMDIRECTION"));
			if (summedTolDirection == null) {
				summedTolDirection = "";
			}

			// skip tolerances that have neither plain nor summed values defined
			if (!(((!tType.equals("")) && ((!mboInstr.isNull("TOL" + i + "LOWERVALUE")) || (!mboInstr.isNull("TOL" + i
					+ "UPPERVALUE"))))
					|| ((!summedTolDirection.equals(""))
							&& ((!mboInstr.isNull("TOL" + i + "SUMEU")) || (!mboInstr.isNull("TOL" + i + "SUMREAD"))
									|| (!mboInstr.isNull("TOL" + i + "SUMSPAN")) || (!mboInstr.isNull("TOL" + i + "SUMURV")))))) {
				// Undefined tolerances are skipped before the clearing step, so their limit
				// columns keep their previous values.
				continue;
			}

			// clear tolerance lower and upper
			mbr.setValue(asfoundas + "tol" + i + "lower", "", NOVALIDATIONORACTION);
			mbr.setValue(asfoundas + "tol" + i + "upper", "", NOVALIDATIONORACTION);

			tolLower = mboInstr.getString("tol" + i + "lowervalue");
			tolUpper = mboInstr.getString("tol" + i + "uppervalue");

			// The flags are declared outside the loop and must be reset here, or a summed term
			// seen for one tolerance would carry over into the next.
			summedEUTol = false;
			summedReadTol = false;
			summedSpanTol = false;
			summedURVTol = false;
			// An empty or null summed column counts as unused, and null is normalised to "" so
			// that the later equals tests are safe.
			euTerm = mboInstr.getString("tol" + i + "sumeu");
			// check if summed sumEU term is used
			if ((euTerm != null) && (!euTerm.equals(""))) {
				summedEUTol = true;
			} else {
				euTerm = "";
			}

			readTerm = mboInstr.getString("tol" + i + "sumread");
			// check if summed sumRead term is used
			if ((readTerm != null) && (!readTerm.equals(""))) {
				summedReadTol = true;
			} else {
				readTerm = "";
			}

			spanTerm = mboInstr.getString("tol" + i + "sumspan");
			// check if summed sumSpan term is used
			if ((spanTerm != null) && (!spanTerm.equals(""))) {
				summedSpanTol = true;
			} else {
				spanTerm = "";
			}

			urvTerm = mboInstr.getString("tol" + i + "sumurv");
			// check if summed sumURV term is used
			if ((urvTerm != null) && (!urvTerm.equals(""))) {
				summedURVTol = true;
			} else {
				urvTerm = "";
			}

			// When any summed term is present, summedToleranceEquations writes both limits itself
			// and the rest of this iteration is skipped, including the blanking of limits for an
			// empty input further down.
			if ((summedEUTol) || (summedReadTol) || (summedSpanTol) || (summedURVTol)) {
				// use summed equations

				boolean[] summedTerms = { summedEUTol, summedReadTol, summedSpanTol, summedURVTol };
				summedToleranceEquations(mbr, attributeName, i, summedTerms);

			} else {

				int nOutputPrecision = 0;
				// Input precision is used only for set-point and discrete limits; every other
				// limit is formatted with the output precision.
				int nInputPrecision = mboInstr.getInt("INPUTPRECISION");
				nOutputPrecision = mboInstr.getInt("OUTPUTPRECISION");
				double outToTemp = 0.0D;
				double outFromTemp = 0.0D;
				double calLower = 0.0D;
				double calUpper = 0.0D;
				// Normalises the ranges so that calLower is not above calUpper and outFromTemp is
				// normally not above outToTemp, swapping whichever pair runs downward. For
				// example, a calibration range of 0 to 100 with an output range of 20 to 4 matches
				// this first case and gives calLower 0, calUpper 100, outFromTemp 4 and outToTemp
				// 20. The slope derived later is therefore positive for reverse-acting ranges too.
				if ((MXFormat.stringToDouble(mboInstr.getString("instrcalrangefrom"), this.locale)
						- MXFormat.stringToDouble(mboInstr.getString("instrcalrangeto"), this.locale) < 0.0D)
						&& (MXFormat.stringToDouble(mboInstr.getString("instroutrangefrom"), this.locale)
								- MXFormat.stringToDouble(mboInstr.getString("instroutrangeto"), this.locale) >= 0.0D)) {
					calLower = MXFormat.stringToDouble(mboInstr.getString("instrcalrangefrom"), this.locale);
					calUpper = MXFormat.stringToDouble(mboInstr.getString("instrcalrangeto"), this.locale);
					outFromTemp = MXFormat.stringToDouble(mboInstr.getString("instroutrangeto"), this.locale);
					outToTemp = MXFormat.stringToDouble(mboInstr.getString("instroutrangefrom"), this.locale);
				} else if ((MXFormat.stringToDouble(mboInstr.getString("instrcalrangefrom"), this.locale)
						- MXFormat.stringToDouble(mboInstr.getString("instrcalrangeto"), this.locale) > 0.0D)
						&& ((MXFormat.stringToDouble(mboInstr.getString("instroutrangefrom"), this.locale) - MXFormat.stringToDouble(
								mboInstr.getString("instroutrangeto"), this.locale)) <= 0.0D)) {
					calLower = MXFormat.stringToDouble(mboInstr.getString("instrcalrangeto"), this.locale);
					calUpper = MXFormat.stringToDouble(mboInstr.getString("instrcalrangefrom"), this.locale);
					outFromTemp = MXFormat.stringToDouble(mboInstr.getString("instroutrangefrom"), this.locale);
					outToTemp = MXFormat.stringToDouble(mboInstr.getString("instroutrangeto"), this.locale);
				} else if ((MXFormat.stringToDouble(mboInstr.getString("instrcalrangefrom"), this.locale)
						- MXFormat.stringToDouble(mboInstr.getString("instrcalrangeto"), this.locale) > 0.0D)
						&& ((MXFormat.stringToDouble(mboInstr.getString("instroutrangefrom"), this.locale) - MXFormat.stringToDouble(
								mboInstr.getString("instroutrangeto"), this.locale)) >= 0.0D)) {
					calLower = MXFormat.stringToDouble(mboInstr.getString("instrcalrangeto"), this.locale);
					calUpper = MXFormat.stringToDouble(mboInstr.getString("instrcalrangefrom"), this.locale);
					outFromTemp = MXFormat.stringToDouble(mboInstr.getString("instroutrangeto"), this.locale);
					outToTemp = MXFormat.stringToDouble(mboInstr.getString("instroutrangefrom"), this.locale);
				} else {
					calLower = MXFormat.stringToDouble(mboInstr.getString("instrcalrangefrom"), this.locale);
					calUpper = MXFormat.stringToDouble(mboInstr.getString("instrcalrangeto"), this.locale);
					outFromTemp = MXFormat.stringToDouble(mboInstr.getString("instroutrangefrom"), this.locale);
					outToTemp = MXFormat.stringToDouble(mboInstr.getString("instroutrangeto"), this.locale);
				}

				// EU tolerances are plain engineering-unit offsets: on discrete plans and set
				// points they are added unscaled, and on other plans they are converted to output
				// units by the range slope.
				if ((tType.equals("EU")) || (!euTerm.equals(""))) {
					// EU tolerance: offset the output by the values entered by the user
					double currentInstrOutTmp = 0.0D;

					// If we are processing a WO, then get the output value from
					// the WO, instead of the instr
					if (!asfoundas.equals("")) {
						// For an as-found or as-left edit, the centre is the output that
						// doWOUpdateOutputValue derives from that input rather than the stored
						// OUTPUTVALUE.
						currentInstrOutTmp = MXFormat.stringToDouble(doWOUpdateOutputValue(mbr, asfoundas), this.locale);
					} else {
						currentInstrOutTmp = MXFormat.stringToDouble(mbr.getString("OUTPUTVALUE"), this.locale);
					}
					if ((planType.equalsIgnoreCase("DISCRETE")) || (distinctSumType != 0)
							|| (attributeName.equalsIgnoreCase("SETPOINTVALUE"))
							|| (attributeName.equalsIgnoreCase("ASFOUNDSETPOINT"))
							|| (attributeName.equalsIgnoreCase("ASLEFTSETPOINT"))) {

						if ((planType.equalsIgnoreCase("DISCRETE")) || (attributeName.equalsIgnoreCase("SETPOINTVALUE"))
								|| (attributeName.equalsIgnoreCase("ASFOUNDSETPOINT"))
								|| (attributeName.equalsIgnoreCase("ASLEFTSETPOINT"))) {
							// set points are offset from the set point value in input precision
							nOutputPrecision = nInputPrecision;
							double setPointTmp = MXFormat.stringToDouble(
									formatDouble(mbr.getString("SETPOINTVALUE"), nOutputPrecision), this.locale);
							// Worked example: SETPOINTVALUE 50 with tolerance values -2 and 2
							// gives limits of 48 and 52, formatted to the input precision chosen
							// above.
							newLowerStr = String.valueOf(setPointTmp + MXFormat.stringToDouble(tolLower, this.locale));
							newUpperStr = String.valueOf(setPointTmp + MXFormat.stringToDouble(tolUpper, this.locale));
						} else {
							newLowerStr = String.valueOf(currentInstrOutTmp + MXFormat.stringToDouble(tolLower, this.locale));
							newUpperStr = String.valueOf(currentInstrOutTmp + MXFormat.stringToDouble(tolUpper, this.locale));
						}
						// Limits for discrete plans and set points are formatted here with the
						// precision in force, which is the input precision whenever the set-point
						// branch ran.
						newLowerStr = formatDoubleMax(newLowerStr, nOutputPrecision);
						newUpperStr = formatDoubleMax(newUpperStr, nOutputPrecision);

					} else {

						// The slope converts input units to output units. With a calibration range
						// of 0 to 100 and an output range of 4 to 20 the slope is 0.16, so an
						// output of 12 with EU values -0.5 and 0.5 gives 11.92 and 12.08.
						double mFactor = (outToTemp - outFromTemp) / (calUpper - calLower);
						newLowerStr = String.valueOf(currentInstrOutTmp
								+ (MXFormat.stringToDouble(tolLower, this.locale) * mFactor));
						newUpperStr = String.valueOf(currentInstrOutTmp
								+ (MXFormat.stringToDouble(tolUpper, this.locale) * mFactor));
					}

				} else {
					// percent tolerance: scale by span, URV or reading

					double currentInstrOutTmp = 0.0D;

					// If we are processing a WO, then get the output value from
					// the WO, instead of the instr
					if (!asfoundas.equals("")) {
						currentInstrOutTmp = MXFormat.stringToDouble(doWOUpdateOutputValue(mbr, asfoundas), this.locale);
					} else {
						currentInstrOutTmp = MXFormat.stringToDouble(mbr.getString("OUTPUTVALUE"), this.locale);
					}

					double siFactor = 0.0D;

					if (distinctSumType == 0) {
						// The same input-to-output slope as in the EU branch, applied after the
						// percentage has been turned into input units.
						double mFactor = (outToTemp - outFromTemp) / (calUpper - calLower);

						// The percentage base is the calibration span for %SPAN, the upper
						// calibration value for %URV, and the absolute input for %READING. For any
						// other type, or for a plan that is not ANALOG, siFactor stays 0 and both
						// limits equal the centre output.
						if (((tType.equals("%SPAN")) || (!spanTerm.equals(""))) && (planType.equalsIgnoreCase("ANALOG"))) {
							siFactor = calUpper - calLower;
						} else if (((tType.equals("%URV")) || (!urvTerm.equals(""))) && (planType.equalsIgnoreCase("ANALOG"))) {
							siFactor = calUpper;
						} else if (((tType.equals("%READING")) || (!readTerm.equals(""))) && (planType.equalsIgnoreCase("ANALOG"))) {
							if (!asfoundas.equals("")) {
								// we are processing a work order - use the input
								// from the work order
								siFactor = Math.abs(MXFormat.stringToDouble(mbr.getString(asfoundas + "INPUT"), this.locale));
							} else {
								// we are not processing a work order - use the
								// input from the instrument
								siFactor = Math.abs(MXFormat.stringToDouble(mbr.getString("INPUTVALUE"), this.locale));
							}
						}

						// Worked example: %SPAN with a calibration range of 0 to 100, an output
						// range of 4 to 20, tolerances -1 and 1 and an output of 12 gives 1 ×
						// 100/100 × 0.16 = 0.16, so the limits are 11.84 and 12.16.
						newLowerStr = String.valueOf(currentInstrOutTmp
								+ MXFormat.stringToDouble(tolLower, this.locale) * (siFactor / 100D) * mFactor);
						newUpperStr = String.valueOf(currentInstrOutTmp
								+ MXFormat.stringToDouble(tolUpper, this.locale) * (siFactor / 100D * mFactor));
					} else {
						if (((tType.equals("%SPAN")) || (!spanTerm.equals(""))) && (planType.equalsIgnoreCase("ANALOG"))) {
							siFactor = outToTemp - outFromTemp;
						} else if (((tType.equals("%URV")) || (!urvTerm.equals(""))) && (planType.equalsIgnoreCase("ANALOG"))) {
							siFactor = outToTemp;
						} else if (((tType.equals("%READING")) || (!readTerm.equals(""))) && (planType.equalsIgnoreCase("ANALOG"))) {
							if (!asfoundas.equals("")) {
								siFactor = MXFormat.stringToDouble(mbr.getString(asfoundas + "OUTPUT"), this.locale);
							} else {
								siFactor = MXFormat.stringToDouble(mbr.getString("OUTPUTVALUE"), this.locale);
							}
						}

						newLowerStr = String.valueOf(currentInstrOutTmp
								+ MXFormat.stringToDouble(tolLower, this.locale) * (siFactor / 100D));
						newUpperStr = String.valueOf(currentInstrOutTmp
								+ MXFormat.stringToDouble(tolUpper, this.locale) * (siFactor / 100D));
					}
				}

				// With CLIPLIMITS set, each limit is clamped into the normalised output range. For
				// example, with an output range of 4 to 20, a lower limit of 3.5 becomes 4 and an
				// upper limit of 21 becomes 20.
				if (mboInstr.getBoolean("CLIPLIMITS")) {
					double clippedLower;
					double clippedUpper;

					// String.valueOf always writes a '.' separator, so the string is first
					// converted to the locale's separator and only then parsed with the locale;
					// for a comma locale "11.84" becomes "11,84".
					clippedLower = Math.min(Math.max(MXFormat.stringToDouble(convertNumberToRightLocale(newLowerStr), this.locale),
							outFromTemp), outToTemp);
					clippedUpper = Math.max(Math.min(MXFormat.stringToDouble(convertNumberToRightLocale(newUpperStr), this.locale),
							outToTemp), outFromTemp);

					// Clipped values are formatted from the clamped doubles, and the unclipped
					// path formats the raw strings, so both paths reach the same trimming step
					// with output-precision strings.
					newLowerStr = formatDouble(String.valueOf(clippedLower), nOutputPrecision);
					newUpperStr = formatDouble(String.valueOf(clippedUpper), nOutputPrecision);
				} else {
					newLowerStr = formatDouble(newLowerStr, nOutputPrecision);
					newUpperStr = formatDouble(newUpperStr, nOutputPrecision);
				}

				// The locale's decimal separator is used to split each limit into its integer and
				// fraction parts.
				DecimalFormatSymbols test = new DecimalFormatSymbols(this.locale);

				String[] aStr = split(newLowerStr, "[" + String.valueOf(test.getDecimalSeparator()) + "]");
				// When the fraction part has more digits than the precision, formatDoubleMax is
				// applied; if a shorter fraction remains, formatDouble is applied again, and if no
				// fraction remains both strings are passed through formatDouble. The upper string
				// is checked only when the lower string contains a separator.
				if (aStr.length > 1) {
					if (aStr[1].length() > nOutputPrecision) {

						newLowerStr = formatDoubleMax(newLowerStr, nOutputPrecision);

						aStr = split(newLowerStr, "[" + String.valueOf(test.getDecimalSeparator()) + "]");
						if (aStr.length > 1) {
							if (aStr[1].length() < nOutputPrecision) {
								newLowerStr = formatDouble(String.valueOf(newLowerStr), nOutputPrecision);
							}
						} else {
							newLowerStr = formatDouble(String.valueOf(newLowerStr), nOutputPrecision);
							newUpperStr = formatDouble(String.valueOf(newUpperStr), nOutputPrecision);
						}
					}

					aStr = split(newUpperStr, "[" + String.valueOf(test.getDecimalSeparator()) + "]");
					if (aStr.length > 1) {
						if (aStr[1].length() > nOutputPrecision) {
							newUpperStr = formatDoubleMax(newUpperStr, nOutputPrecision);

							aStr = split(newUpperStr, "[" + String.valueOf(test.getDecimalSeparator()) + "]");
							if (aStr.length > 1) {
								if (aStr[1].length() < nOutputPrecision) {
									newUpperStr = formatDouble(String.valueOf(newUpperStr), nOutputPrecision);
								}
							} else {
								newLowerStr = formatDouble(String.valueOf(newLowerStr), nOutputPrecision);
								newUpperStr = formatDouble(String.valueOf(newUpperStr), nOutputPrecision);
							}
						}
					}
				}

				// The limits are written without validation or actions, so storing them does not
				// run this class's logic again on those columns.
				mbr.setValue(asfoundas + "tol" + i + "lower", newLowerStr, NOVALIDATIONORACTION);
				mbr.setValue(asfoundas + "tol" + i + "upper", newUpperStr, NOVALIDATIONORACTION);

				// When the edited as-found or as-left input is empty, the limits just written are
				// blanked again, so a cleared input leaves no limits.
				if (((attributeName.equalsIgnoreCase("ASFOUNDINPUT")) || (attributeName.equalsIgnoreCase("ASLEFTINPUT")))
						&& (mbr.getString(attributeName).equals(""))) {
					mbr.setValue(asfoundas + "tol" + i + "lower", "", NOVALIDATIONORACTION);
					mbr.setValue(asfoundas + "tol" + i + "upper", "", NOVALIDATIONORACTION);
				}

				if (((attributeName.equalsIgnoreCase("ASFOUNDOUTPUT")) || (attributeName.equalsIgnoreCase("ASLEFTOUTPUT")))
						&& (mbr.getString(attributeName).equals(""))
						&& (mbr.getString(asfoundas + "INPUT").equals(""))) {
					mbr.setValue(asfoundas + "tol" + i + "lower", "", NOVALIDATIONORACTION);
					mbr.setValue(asfoundas + "tol" + i + "upper", "", NOVALIDATIONORACTION);
				}
			}

		}
		return true;
	}

	/**
	 * Computes the limits of a single tolerance as the sum of its EU, percent-of-span,
	 * percent-of-URV and percent-of-reading terms. The total is applied below the centre output,
	 * above it, or on both sides, as set by the tolerance's SUMDIRECTION. The result is optionally
	 * clipped to the output range, trimmed to the output precision and written under the same
	 * prefix that calculateTolerances uses. Returns true on every path that completes.
	 */
	public boolean summedToleranceEquations(MboRemote mbr, String attributeName, int currentTolIndex,
			boolean[] summedTerms) throws MXException, RemoteException {
		if (mbr == null)
			return true;

		String asfoundas = "";
		MboRemote mboInstr = getMyInstr(mbr);
		Translate translator = getTranslator();

		String plantype = getTranslator().toInternalString("PLUSCDSPLANTYPE", mboInstr.getString("plantype"));
		int distinctSumType = 0;
		int nOutputPrecision = 0;

		double newSumLowerD = 0.0D;

		double newSumUpperD = 0.0D;

		double singleEUValueD = 0.0D;

		// summedTerms must have at least four entries, in the order that calculateTolerances
		// builds them: EU, reading, span, URV.
		boolean summedEUTol = summedTerms[0];
		boolean summedReadTol = summedTerms[1];

		boolean summedSpanTol = summedTerms[2];

		boolean summedURVTol = summedTerms[3];

		String newLowerStr = "";
		String newUpperStr = "";
		double currentInstrOutTmp = 0.0D;
		double siFactor = 0.0D;
		double readingValue = 0.0D;
		double sumRead = 0.0D;
		double sumSpan = 0.0D;
		double sumURV = 0.0D;
		if ((attributeName.equalsIgnoreCase("ASFOUNDINPUT")) || (attributeName.equalsIgnoreCase("ASFOUNDSETPOINT"))) {
			asfoundas = "asfound";
		}
		if ((attributeName.equalsIgnoreCase("ASLEFTINPUT")) || (attributeName.equalsIgnoreCase("ASLEFTSETPOINT"))) {
			asfoundas = "asleft";
		}

		String summedTolDirection = translator.toInternalString("PLUSCTOLDIRECTION",
				mboInstr.getString("tol" + currentTolIndex + "SUMDIRECTION"));

		// determine if we need to calc the lower or upper side of the tolerance;
		// an unknown direction leaves both limits at 0
		int multiplier = -1;
		// "+" fills only the upper side, "-" fills only the lower side, and "+/-" fills both; the
		// chosen value is used in the branch at the end of the method.
		if (summedTolDirection.equals("+")) {
			multiplier = 1;
		} else if (summedTolDirection.equals("-")) {
			multiplier = 0;
		} else if (summedTolDirection.equals("+/-")) {
			multiplier = 2;
		}

		// All summed limits are in output units, so only the output precision is used.
		nOutputPrecision = mboInstr.getInt("OUTPUTPRECISION");

		if (!asfoundas.equals("")) {
			currentInstrOutTmp = MXFormat.stringToDouble(doWOUpdateOutputValue(mbr, asfoundas), this.locale);
		} else {
			currentInstrOutTmp = MXFormat.stringToDouble(mbr.getString("OUTPUTVALUE"), this.locale);
		}

		if (summedEUTol) {
			if (distinctSumType != 0) {
				// basic calcs
				singleEUValueD = MXFormat.stringToDouble(mboInstr.getString("tol" + currentTolIndex + "sumeu"), this.locale);

			} else {
				double calSpanTemp = MXFormat.stringToDouble(mboInstr.getString("instrcalrangeto"), this.locale)
						- MXFormat.stringToDouble(mboInstr.getString("instrcalrangefrom"), this.locale);
				double slope = (MXFormat.stringToDouble(mboInstr.getString("instroutrangeto"), this.locale)
						- MXFormat.stringToDouble(mboInstr.getString("instroutrangefrom"), this.locale)) / calSpanTemp;

				singleEUValueD = MXFormat.stringToDouble(mboInstr.getString("tol" + currentTolIndex + "sumeu"), this.locale)
						* slope;

			}
		}

		double calFromTemp = 0.0D;
		double calToTemp = 0.0D;

		double outFromTemp = 0.0D;
		double outToTemp = 0.0D;

		// This normalizes the ranges as in calculateTolerances.
		if ((MXFormat.stringToDouble(mboInstr.getString("instrcalrangefrom"), this.locale)
				- MXFormat.stringToDouble(mboInstr.getString("instrcalrangeto"), this.locale) < 0.0D)
				&& (MXFormat.stringToDouble(mboInstr.getString("instroutrangefrom"), this.locale)
						- MXFormat.stringToDouble(mboInstr.getString("instroutrangeto"), this.locale) >= 0.0D)) {
			calFromTemp = MXFormat.stringToDouble(mboInstr.getString("instrcalrangefrom"), this.locale);
			calToTemp = MXFormat.stringToDouble(mboInstr.getString("instrcalrangeto"), this.locale);
			outFromTemp = MXFormat.stringToDouble(mboInstr.getString("instroutrangeto"), this.locale);
			outToTemp = MXFormat.stringToDouble(mboInstr.getString("instroutrangefrom"), this.locale);
		} else if ((MXFormat.stringToDouble(mboInstr.getString("instrcalrangefrom"), this.locale)
				- MXFormat.stringToDouble(mboInstr.getString("instrcalrangeto"), this.locale) > 0.0D)
				&& ((MXFormat.stringToDouble(mboInstr.getString("instroutrangefrom"), this.locale) - MXFormat.stringToDouble(
						mboInstr.getString("instroutrangeto"), this.locale)) <= 0.0D)) {
			calFromTemp = MXFormat.stringToDouble(mboInstr.getString("instrcalrangeto"), this.locale);
			calToTemp = MXFormat.stringToDouble(mboInstr.getString("instrcalrangefrom"), this.locale);
			outFromTemp = MXFormat.stringToDouble(mboInstr.getString("instroutrangefrom"), this.locale);
			outToTemp = MXFormat.stringToDouble(mboInstr.getString("instroutrangeto"), this.locale);
		} else if ((MXFormat.stringToDouble(mboInstr.getString("instrcalrangefrom"), this.locale)
				- MXFormat.stringToDouble(mboInstr.getString("instrcalrangeto"), this.locale) > 0.0D)
				&& ((MXFormat.stringToDouble(mboInstr.getString("instroutrangefrom"), this.locale) - MXFormat.stringToDouble(
						mboInstr.getString("instroutrangeto"), this.locale)) >= 0.0D)) {
			calFromTemp = MXFormat.stringToDouble(mboInstr.getString("instrcalrangeto"), this.locale);
			calToTemp = MXFormat.stringToDouble(mboInstr.getString("instrcalrangefrom"), this.locale);
			outFromTemp = MXFormat.stringToDouble(mboInstr.getString("instroutrangeto"), this.locale);
			outToTemp = MXFormat.stringToDouble(mboInstr.getString("instroutrangefrom"), this.locale);
		} else {
			calFromTemp = MXFormat.stringToDouble(mboInstr.getString("instrcalrangefrom"), this.locale);
			calToTemp = MXFormat.stringToDouble(mboInstr.getString("instrcalrangeto"), this.locale);
			outFromTemp = MXFormat.stringToDouble(mboInstr.getString("instroutrangefrom"), this.locale);
			outToTemp = MXFormat.stringToDouble(mboInstr.getString("instroutrangeto"), this.locale);
		}

		if (distinctSumType == 0) {
			// basic calcs

			if (!asfoundas.equals("")) {
				currentInstrOutTmp = MXFormat.stringToDouble(doWOUpdateOutputValue(mbr, asfoundas), this.locale);
			} else {
				currentInstrOutTmp = MXFormat.stringToDouble(mbr.getString("OUTPUTVALUE"), this.locale);
			}
			// Here siFactor is the input-to-output slope, not a percentage base; a calibration
			// range of 0 to 100 with an output range of 4 to 20 gives 0.16.
			siFactor = (outToTemp - outFromTemp) / (calToTemp - calFromTemp);

			// The EU term is converted to output units by the slope, so sumeu 0.5 contributes
			// 0.08. Unlike the percentage terms below, it does not depend on the plan type.
			singleEUValueD = MXFormat.stringToDouble(mboInstr.getString("tol" + currentTolIndex + "sumeu"), this.locale)
					* siFactor;

			// Percent of span: with a calibration span of 100, sumspan 1 and slope 0.16 this
			// contributes 1 × 1 × 0.16 = 0.16. The term is added only for ANALOG plans.
			if ((summedSpanTol) && (plantype.equalsIgnoreCase("ANALOG"))) {
				sumSpan = MXFormat.stringToDouble(mboInstr.getString("tol" + currentTolIndex + "SumSpan"), this.locale)
						* ((calToTemp - calFromTemp) / 100D * siFactor);
			}
			// Percent of URV uses the normalised upper calibration value: 1% of 100 at slope 0.16
			// also contributes 0.16.
			if (summedURVTol && (plantype.equalsIgnoreCase("ANALOG"))) {
				sumURV = MXFormat.stringToDouble(mboInstr.getString("tol" + currentTolIndex + "SumURV"), this.locale)
						* (calToTemp / 100D * siFactor);
			}

			// Percent of reading uses the absolute value of the as-found or as-left input, or of
			// INPUTVALUE: an input of 50 with sumread 2 contributes 2 × 0.5 × 0.16 = 0.16.
			if (summedReadTol && (plantype.equalsIgnoreCase("ANALOG"))) {
				if (!asfoundas.equals("")) {
					// we are processing a work order - use the input from
					// the work order
					readingValue = MXFormat.stringToDouble(mbr.getString(asfoundas + "INPUT"), this.locale);
				} else {
					// we are not processing a work order - use the input
					// from the instrument
					readingValue = MXFormat.stringToDouble(mbr.getString("INPUTVALUE"), this.locale);
				}

				sumRead = MXFormat.stringToDouble(mboInstr.getString("tol" + currentTolIndex + "SumRead"), this.locale)
						* (Math.abs(readingValue) / 100D * siFactor);
			}

		} else {

			if (!asfoundas.equals("")) {
				currentInstrOutTmp = MXFormat.stringToDouble(doWOUpdateOutputValue(mbr, asfoundas), this.locale);
			} else {
				currentInstrOutTmp = MXFormat.stringToDouble(mbr.getString("OUTPUTVALUE"), this.locale);
			}

			if ((summedSpanTol) && (plantype.equalsIgnoreCase("ANALOG"))) {
				sumSpan = MXFormat.stringToDouble(formatDouble(
						String.valueOf(MXFormat.stringToDouble(
								mboInstr.getString("tol" + currentTolIndex + "SumSpan"), this.locale)
								* ((outToTemp - outFromTemp) / 100.0D)), nOutputPrecision), this.locale);
			}
			if (summedURVTol && (plantype.equalsIgnoreCase("ANALOG"))) {
				sumURV = MXFormat.stringToDouble(mboInstr.getString("tol" + currentTolIndex + "SumURV"), this.locale)
						* (outToTemp / 100.0D);
			}

			if (summedReadTol && (plantype.equalsIgnoreCase("ANALOG"))) {
				readingValue = MXFormat.stringToDouble(formatDouble(mbr.getString("OUTPUTVALUE"), nOutputPrecision),
						this.locale);
				sumRead = MXFormat.stringToDouble(mboInstr.getString("tol" + currentTolIndex + "SumRead"), this.locale)
						* (readingValue / 100.0D);
			}
		}

		// Worked example: an output of 12 with a total of 0.08 + 0.16 = 0.24 gives 11.76 and 12.24
		// for "+/-", 11.76 and 12 for "-", and 12 and 12.24 for "+"; the centre output stands in
		// for the side that is not computed.
		if (multiplier == 0) {
			newSumUpperD = currentInstrOutTmp;
			newSumLowerD = ((currentInstrOutTmp - singleEUValueD) - sumSpan - sumURV - sumRead);
		} else if (multiplier == 1) {
			newSumLowerD = currentInstrOutTmp;
			newSumUpperD = ((currentInstrOutTmp + singleEUValueD) + sumSpan + sumURV + sumRead);
		} else if (multiplier == 2) {
			newSumLowerD = ((currentInstrOutTmp - singleEUValueD) - sumSpan - sumURV - sumRead);
			newSumUpperD = ((currentInstrOutTmp + singleEUValueD) + sumSpan + sumURV + sumRead);
		}

		// The limits are formatted before clipping, and clipping then reformats from the clamped
		// doubles, so whichever string survives has passed through formatDouble.
		newLowerStr = formatDouble(String.valueOf(newSumLowerD), nOutputPrecision);
		newUpperStr = formatDouble(String.valueOf(newSumUpperD), nOutputPrecision);
		double newLowerReturn = 0.0D;
		double newUpperReturn = 0.0D;
		// The doubles are clamped directly, so no conversion of the locale separator is needed
		// here, unlike the string-based clipping in calculateTolerances.
		if (mboInstr.getBoolean("CLIPLIMITS")) {
			newLowerReturn = Math.min(Math.max(newSumLowerD, outFromTemp), outToTemp);
			newUpperReturn = Math.max(Math.min(newSumUpperD, outToTemp), outFromTemp);

			newLowerStr = formatDouble(String.valueOf(newLowerReturn), nOutputPrecision);
			newUpperStr = formatDouble(String.valueOf(newUpperReturn), nOutputPrecision);
		}

		// ensure that the new lower & upper are both formatted to this number
		// of output precisions
		// truncate the data
		DecimalFormatSymbols test = new DecimalFormatSymbols(this.locale);

		String[] aStr = split(newLowerStr, "[" + String.valueOf(test.getDecimalSeparator()) + "]");
		if (aStr.length > 1) {
			if (aStr[1].length() > nOutputPrecision) {
				newLowerStr = formatDoubleMax(newLowerStr, nOutputPrecision);

				aStr = split(newLowerStr, "[" + String.valueOf(test.getDecimalSeparator()) + "]");
				if (aStr.length > 1) {
					if (aStr[1].length() < nOutputPrecision) {
						newLowerStr = formatDouble(String.valueOf(newLowerStr), nOutputPrecision);
					}
				} else {
					newLowerStr = formatDouble(String.valueOf(newLowerStr), nOutputPrecision);
					newUpperStr = formatDouble(String.valueOf(newUpperStr), nOutputPrecision);
				}

			}

			aStr = split(newUpperStr, "[" + String.valueOf(test.getDecimalSeparator()) + "]");
			if (aStr[1].length() > nOutputPrecision) {
				newUpperStr = formatDoubleMax(newUpperStr, nOutputPrecision);

				aStr = split(newUpperStr, "[" + String.valueOf(test.getDecimalSeparator()) + "]");
				if (aStr.length > 1) {
					if (aStr[1].length() < nOutputPrecision) {
						newUpperStr = formatDouble(String.valueOf(newUpperStr), nOutputPrecision);
					}
				} else {
					newLowerStr = formatDouble(String.valueOf(newLowerStr), nOutputPrecision);
					newUpperStr = formatDouble(String.valueOf(newUpperStr), nOutputPrecision);
				}
			}
		}

		// Only the limits of the tolerance given by currentTolIndex are written; the other
		// tolerances are left to the caller's loop.
		mbr.setValue(asfoundas + "tol" + currentTolIndex + "lower", newLowerStr, NOVALIDATIONORACTION);

		mbr.setValue(asfoundas + "tol" + currentTolIndex + "upper", newUpperStr, NOVALIDATIONORACTION);

		return true;
	}

	/**
	 * Returns the expected output of a square-root instrument for INPUTVALUE, formatted to the
	 * output precision, or "" when no record is given. The method only returns the string and
	 * writes nothing.
	 */
	public String squareRootDesiredOutputValue(MboRemote mbr) throws MXException, RemoteException {
		if (mbr == null) {
			return "";
		}

		String newStr = "";

		MboRemote mboInstr = getMyInstr(mbr);
		double inputD = MXFormat.stringToDouble(mbr.getString("inputvalue"), this.locale);

		double calToD = MXFormat.stringToDouble(mboInstr.getString("instrcalrangeto"), this.locale);

		double outSpanD = MXFormat.stringToDouble(mboInstr.getString("instroutrangeto"), this.locale)
				- MXFormat.stringToDouble(mboInstr.getString("instroutrangefrom"), this.locale);

		double outFromD = MXFormat.stringToDouble(mboInstr.getString("instroutrangefrom"), this.locale);

		int nOutputPrecision = mboInstr.getInt("OUTPUTPRECISION");

		// Worked example: input 25, upper calibration value 100 and an output range of 4 to 20
		// give sqrt(0.25) × 16 + 4 = 12.
		newStr = String.valueOf(Math.sqrt(inputD / calToD) * outSpanD + outFromD);

		// The same trimming to the output precision that the limit methods use is applied to this
		// single value.
		newStr = formatDouble(newStr, nOutputPrecision);

		DecimalFormatSymbols test = new DecimalFormatSymbols(this.locale);

		String[] aStr = split(newStr, "[" + String.valueOf(test.getDecimalSeparator()) + "]");
		if (aStr.length > 1) {
			if (aStr[1].length() > nOutputPrecision) {
				newStr = formatDoubleMax(newStr, nOutputPrecision);

				aStr = split(newStr, "[" + String.valueOf(test.getDecimalSeparator()) + "]");
				if (aStr.length > 1) {
					if (aStr[1].length() < nOutputPrecision) {
						newStr = formatDouble(String.valueOf(newStr), nOutputPrecision);
					}
				} else {
					newStr = formatDouble(String.valueOf(newStr), nOutputPrecision);
				}
			}
		}

		return newStr;
	}

	/**
	 * Square-root counterpart of calculateTolerances. For each of tolerances 1 to 4 it shifts the
	 * input by the tolerance and passes the shifted input through the square-root transfer, using
	 * sqrt(x / calTo) × outSpan + outFrom, and writes the two limits. Returns false for a null
	 * record and true otherwise.
	 */
	public boolean calculateToleranceRangeSquareRoot(MboRemote mbr, String attributeName) throws MXException,
			RemoteException {
		if (mbr == null) {
			return false;
		}
		MboRemote mboInstr = getMyInstr(mbr);
		Translate translator = getTranslator();
		// Unlike calculateTolerances there is no check that a tolerance is defined: a plain
		// tolerance is written whenever its type translation is not null, and a summed one is
		// always written.
		for (int a = 1; a < 5; a++) {
			String plantype = getTranslator().toInternalString("PLUSCDSPLANTYPE", mboInstr.getString("plantype"));
			String tolType = translator.toInternalString("PLUSCTOLTYPE",
					mboInstr.getString("tol" + a + "type"));
			String asfoundas = "";
			if ((attributeName.equalsIgnoreCase("ASFOUNDINPUT")) || (attributeName.equalsIgnoreCase("ASFOUNDSETPOINT")))
				asfoundas = "asfound";
			if ((attributeName.equalsIgnoreCase("ASLEFTINPUT")) || (attributeName.equalsIgnoreCase("ASLEFTSETPOINT")))
				asfoundas = "asleft";
			double calFromTemp = MXFormat.stringToDouble(mboInstr.getString("instrcalrangefrom"), this.locale);

			double calToTemp = MXFormat.stringToDouble(mboInstr.getString("instrcalrangeto"), this.locale);

			double calSpan = calToTemp - calFromTemp;

			double outSpan = MXFormat.stringToDouble(mboInstr.getString("instroutrangeto"), this.locale)
					- MXFormat.stringToDouble(mboInstr.getString("instroutrangefrom"), this.locale);

			double outFromTemp = MXFormat.stringToDouble(mboInstr.getString("instroutrangefrom"), this.locale);
			double outToTemp = MXFormat.stringToDouble(mboInstr.getString("instroutrangeto"), this.locale);

			double tolLowerD = 0.0D;
			double tolUpperD = 0.0D;
			// The values are parsed only when at least one is non-empty; otherwise both offsets
			// stay 0 and the limits collapse onto the transfer of the input itself.
			if ((!mboInstr.getString("tol" + a + "lowervalue").equals("")) || (!mboInstr.getString("tol" + a + "uppervalue").equals(""))) {
				tolLowerD = MXFormat.stringToDouble(mboInstr.getString("tol" + a + "lowervalue"), this.locale);
				tolUpperD = MXFormat.stringToDouble(mboInstr.getString("tol" + a + "uppervalue"), this.locale);

			}

			int nOutputPrecision = mboInstr.getInt("OUTPUTPRECISION");

			double newLowerD = 0.0D;
			double newUpperD = 0.0D;

			double currentInstrOutputValue = 0.0D;
			double iInputValueD = 0.0D;
			String newLowerStr = "";
			String newUpperStr = "";

			// For an as-found or as-left edit, both the centre output and the input come from that
			// edit's columns; otherwise OUTPUTVALUE and INPUTVALUE are used.
			if (!asfoundas.equals("")) {
				currentInstrOutputValue = MXFormat.stringToDouble(doWOUpdateOutputValue(mbr, asfoundas), this.locale);
				iInputValueD = MXFormat.stringToDouble(mbr.getString(asfoundas + "input"), this.locale);
			} else {
				currentInstrOutputValue = MXFormat.stringToDouble(mbr.getString("OUTPUTVALUE"), this.locale);
				iInputValueD = MXFormat.stringToDouble(mbr.getString("inputvalue"), this.locale);
			}

			boolean summedEUTol = false;
			boolean summedReadTol = false;
			boolean summedSpanTol = false;
			boolean summedURVTol = false;
			String euTerm = "";
			String spanTerm = "";
			String urvTerm = "";
			String readTerm = "";

			// A tolerance with any non-empty summed column goes to the summed branch below,
			// whatever its plain type.
			euTerm = mboInstr.getString("tol" + a + "sumeu");
			if ((euTerm != null) && (!euTerm.equals("")))
				summedEUTol = true;
			else {
				euTerm = "";
			}
			readTerm = mboInstr.getString("tol" + a + "sumread");
			if ((readTerm != null) && (!readTerm.equals("")))
				summedReadTol = true;
			else {
				readTerm = "";
			}
			spanTerm = mboInstr.getString("tol" + a + "sumspan");

			if ((spanTerm != null) && (!spanTerm.equals("")))
				summedSpanTol = true;
			else {
				spanTerm = "";
			}
			urvTerm = mboInstr.getString("tol" + a + "sumurv");

			if ((urvTerm != null) && (!urvTerm.equals("")))
				summedURVTol = true;
			else {
				urvTerm = "";
			}

			if ((!summedEUTol) && (!summedReadTol) && (!summedSpanTol) && (!summedURVTol)) {
				if (tolType != null) {
					// Math.sqrt returns NaN for a negative argument, so when the lower shifted
					// input is below zero the mirrored form outFrom - sqrt(|x| / calTo) × outSpan
					// is used instead. The test uses the unscaled lower value.
					double nInput = iInputValueD + tolLowerD;
					boolean negativeInput = false;
					if (nInput < 0.0D) {
						negativeInput = true;
					}
					if (!negativeInput)
					{

						// Worked example for EU: input 25, tolerances -1 and 1, upper calibration
						// value 100 and an output range of 4 to 20 give sqrt(0.24) × 16 + 4 ≈
						// 11.838 and sqrt(0.26) × 16 + 4 ≈ 12.159. For plans that are not ANALOG
						// no branch matches and both limits stay 0.
						if (((tolType.equals("EU")) || (!euTerm.equals(""))) && (plantype.equalsIgnoreCase("ANALOG"))) {
							newLowerD = Math.sqrt((iInputValueD + tolLowerD) / calToTemp)
									* outSpan + outFromTemp;
							newUpperD = Math.sqrt((iInputValueD + tolUpperD) / calToTemp)
									* outSpan + outFromTemp;
						} else if ((((tolType.equals("%SPAN")) || (!spanTerm.equals("")))) && (plantype.equalsIgnoreCase("ANALOG"))) {
							// %SPAN converts the percentage to input units first: with a
							// calibration span of 100, 1% becomes 1, which gives the same limits
							// as the EU example.
							newLowerD = Math.sqrt((iInputValueD + tolLowerD * (calSpan / 100D))
									/ calToTemp)
									* outSpan + outFromTemp;
							newUpperD = Math.sqrt((iInputValueD + tolUpperD * (calSpan / 100D))
									/ calToTemp)
									* outSpan + outFromTemp;
						} else if ((((tolType.equals("%URV")) || (!urvTerm.equals(""))) && (plantype.equalsIgnoreCase("ANALOG"))))
						{

							// %URV scales the percentage by the raw upper calibration value, which
							// is also the divisor inside the square root.
							newLowerD = Math.sqrt(
									(iInputValueD + tolLowerD * (calToTemp / 100D))
									/ calToTemp)
									* outSpan + outFromTemp;
							newUpperD = Math.sqrt(
									(iInputValueD + tolUpperD * (calToTemp / 100D))
									/ calToTemp)
									* outSpan + outFromTemp;
						}
						else if (((tolType.equals("%READING")) || (!readTerm.equals(""))) && (plantype.equalsIgnoreCase("ANALOG"))) {
							// %READING scales the percentage by the signed input itself, not by
							// its absolute value.
							newLowerD = Math.sqrt((iInputValueD + tolLowerD * (iInputValueD / 100.0D))
									/ calToTemp)
									* outSpan + outFromTemp;
							newUpperD = Math.sqrt((iInputValueD + tolUpperD * (iInputValueD / 100.0D))
									/ calToTemp)
									* outSpan + outFromTemp;
						}

					}
					else {

						// On the negative side the lower limit is always mirrored. The upper limit
						// is mirrored only when input plus the unscaled upper value is still
						// negative. For example, input -1 with EU tolerances -2 and 2 gives 4 -
						// sqrt(0.03) × 16 ≈ 1.229 for the lower limit and sqrt(0.01) × 16 + 4 =
						// 5.6 for the upper limit.
						if (((tolType.equals("EU")) || (!euTerm.equals(""))) && (plantype.equalsIgnoreCase("ANALOG"))) {
							newLowerD = outFromTemp
									- Math.sqrt(Math.abs(iInputValueD + tolLowerD)
											/ calToTemp) * outSpan;
							if (iInputValueD + tolUpperD < 0.0D) {
								newUpperD = outFromTemp
										- Math.sqrt(Math.abs(iInputValueD + tolUpperD)
												/ calToTemp) * outSpan;
							}
							else
							{
								newUpperD = Math.sqrt((iInputValueD + tolUpperD) / calToTemp)
										* outSpan + outFromTemp;
							}
						} else if ((((tolType.equals("%SPAN")) || (!spanTerm.equals("")))) && (plantype.equalsIgnoreCase("ANALOG"))) {
							newLowerD = outFromTemp
									- Math.sqrt(
											Math.abs((iInputValueD + tolLowerD * (calSpan / 100D)))
											/ calToTemp)
									* outSpan;
							if (iInputValueD + tolUpperD < 0.0D) {
								newUpperD = outFromTemp
										- Math.sqrt(Math.abs(iInputValueD + tolUpperD * (calSpan / 100D))
												/ calToTemp) * outSpan;
							} else {
								newUpperD = Math.sqrt(
										(iInputValueD + tolUpperD * (calSpan / 100D))
										/ calToTemp)
										* outSpan + outFromTemp;
							}
						} else if ((((tolType.equals("%URV")) || (!urvTerm.equals(""))) && (plantype.equalsIgnoreCase("ANALOG")))) {
							newLowerD = outFromTemp
									- Math.sqrt(Math.abs((iInputValueD + tolLowerD * (calToTemp / 100D)))
											/ calToTemp) * outSpan;

							if (iInputValueD + tolUpperD < 0.0D) {
								newUpperD = outFromTemp
										- Math.sqrt(
												Math.abs(iInputValueD + tolUpperD * (calToTemp / 100D))
												/ calToTemp)
										* outSpan;
							} else {
								newUpperD = Math.sqrt(
										(iInputValueD + tolUpperD * (calToTemp / 100D))
										/ calToTemp)
										* outSpan + outFromTemp;
							}
						} else if (((tolType.equals("%READING")) || (!readTerm.equals(""))) && (plantype.equalsIgnoreCase("ANALOG"))) {
							newLowerD = outFromTemp
									- Math.sqrt(
											Math.abs(iInputValueD + tolLowerD * (iInputValueD / 100.0D))
											/ calToTemp)
									* outSpan;

							if (iInputValueD + tolUpperD < 0.0D) {
								newUpperD = outFromTemp
										- Math.sqrt(
												Math.abs(iInputValueD + tolUpperD * (iInputValueD / 100.0D))
												/ calToTemp)
										* outSpan;
							} else {
								newUpperD = Math.sqrt(
										(iInputValueD + tolUpperD * (iInputValueD / 100.0D))
										/ calToTemp)
										* outSpan + outFromTemp;
							}
						}
					}
					// The limits are formatted before the optional clipping, which then parses
					// these strings with the locale and reformats the clamped values.
					newLowerStr = formatDouble(String.valueOf(newLowerD), nOutputPrecision);
					newUpperStr = formatDouble(String.valueOf(newUpperD), nOutputPrecision);

					if (mboInstr.getBoolean("CLIPLIMITS")) {
						double clippedLower;
						double clippedUpper;

						clippedLower = Math
								.min(Math.max(MXFormat.stringToDouble(newLowerStr, this.locale), outFromTemp), outToTemp);
						clippedUpper = Math.max(
								Math.min(MXFormat.stringToDouble(newUpperStr, this.locale), outToTemp),
								outFromTemp);

						newLowerStr = formatDouble(String.valueOf(clippedLower), nOutputPrecision);
						newUpperStr = formatDouble(String.valueOf(clippedUpper), nOutputPrecision);
					}
					DecimalFormatSymbols test = new DecimalFormatSymbols(this.locale);

					String[] aStr = split(newLowerStr, "[" + String.valueOf(test.getDecimalSeparator()) + "]");
					if (aStr.length > 1) {
						if (aStr[1].length() > nOutputPrecision) {
							newLowerStr = formatDoubleMax(newLowerStr, nOutputPrecision);

							aStr = split(newLowerStr, "[" + String.valueOf(test.getDecimalSeparator()) + "]");
							if (aStr.length > 1) {
								if (aStr[1].length() < nOutputPrecision) {
									newLowerStr = formatDouble(String.valueOf(newLowerStr), nOutputPrecision);
								}
							} else {
								newLowerStr = formatDouble(String.valueOf(newLowerStr), nOutputPrecision);
								newUpperStr = formatDouble(String.valueOf(newUpperStr), nOutputPrecision);
							}
						}

						aStr = split(newUpperStr, "[" + String.valueOf(test.getDecimalSeparator()) + "]");
						if (aStr[1].length() > nOutputPrecision) {
							newUpperStr = formatDoubleMax(newUpperStr, nOutputPrecision);

							aStr = split(newUpperStr, "[" + String.valueOf(test.getDecimalSeparator()) + "]");
							if (aStr.length > 1) {
								if (aStr[1].length() < nOutputPrecision) {
									newUpperStr = formatDouble(String.valueOf(newUpperStr), nOutputPrecision);
								}
							} else {
								newLowerStr = formatDouble(String.valueOf(newLowerStr), nOutputPrecision);
								newUpperStr = formatDouble(String.valueOf(newUpperStr), nOutputPrecision);
							}
						}
					}

					mbr.setValue(asfoundas + "tol" + a + "lower", newLowerStr, NOVALIDATIONORACTION);
					mbr.setValue(asfoundas + "tol" + a + "upper", newUpperStr, NOVALIDATIONORACTION);

				}
			}
			else {
				// The summed branch adds every summed term to the input before the square-root
				// transfer, and SUMDIRECTION chooses which sides are computed, as in
				// summedToleranceEquations.
				double sumEURoot = 0.0D;

				double sumSpanRoot = 0.0D;

				double sumURVRoot = 0.0D;

				double sumReadRoot = 0.0D;

				// an unknown direction leaves both limits at 0
				int multiplier = -1;

				// A null summed column is read as "0", so a missing term adds nothing.
				double tolEUValue = MXFormat.stringToDouble(
						mboInstr.getString("tol" + a + "sumeu") == null ? "0" : mboInstr.getString("tol" + a + "sumeu"), this.locale);

				double tolSumSpan = MXFormat.stringToDouble(
						mboInstr.getString("tol" + a + "SumSpan") == null ? "0" : mboInstr.getString("tol" + a + "SumSpan"), this.locale);

				double tolSumURV = MXFormat.stringToDouble(
						mboInstr.getString("tol" + a + "SumURV") == null ? "0" : mboInstr.getString("tol" + a + "SumURV"), this.locale);

				double tolSumRead = MXFormat.stringToDouble(
						mboInstr.getString("tol" + a + "SumRead") == null ? "0" : mboInstr.getString("tol" + a + "SumRead"), this.locale);

				String summedTolDirection = translator.toInternalString("PLUSCTOLDIRECTION",
						mboInstr.getString("tol" + a + "SUMDIRECTION"));

				if (summedTolDirection.equals("+"))
					multiplier = 1;
				else if (summedTolDirection.equals("-"))
					multiplier = 0;
				else if (summedTolDirection.equals("+/-")) {
					multiplier = 2;
				}

				// The upper shifted input is built up term by term. With input 25, EU 0.5, 1% of a
				// span of 100, 0% of URV and 2% of reading (0.5), it reaches 27, and sqrt(0.27) ×
				// 16 + 4 ≈ 12.314.
				sumEURoot = iInputValueD + tolEUValue;

				sumSpanRoot = sumEURoot + tolSumSpan * (calSpan / 100D);

				sumURVRoot = sumSpanRoot + tolSumURV * (calToTemp / 100D);

				sumReadRoot = sumURVRoot + tolSumRead * (iInputValueD / 100.0D);

				// The sign test subtracts the raw term values, not their scaled amounts: in the
				// example above, 25 - (0.5 + 1 + 0 + 2) = 21.5, so the non-negative formulas are
				// used.
				double nInput = iInputValueD - (tolEUValue + tolSumSpan + tolSumURV + tolSumRead);

				boolean negativeInput = false;
				if (nInput < 0.0D) {
					negativeInput = true;
				}

				if (!negativeInput)
				{
					// As in summedToleranceEquations, the side that is not computed takes the
					// current output value as its limit.
					if (multiplier == 1) {
						newLowerD = currentInstrOutputValue;

						newUpperD = Math.sqrt(sumReadRoot / calToTemp) * outSpan
								+ outFromTemp;

					}
					else if (multiplier == 0) {
						newLowerD = Math.sqrt(
								(iInputValueD
										- tolEUValue
										- tolSumSpan * (calSpan / 100D)
										- tolSumURV * (calToTemp / 100D)
										- tolSumRead
										* (iInputValueD / 100.0D))
										/ calToTemp)
										* outSpan + outFromTemp;
						newUpperD = currentInstrOutputValue;
					}
					else if (multiplier == 2) {
						// In the same example, the lower shifted input is 25 - 0.5 - 1 - 0 - 0.5 =
						// 23, which gives sqrt(0.23) × 16 + 4 ≈ 11.673.
						newLowerD = Math.sqrt(
								(iInputValueD - tolEUValue - tolSumSpan * (calSpan / 100D)
										- tolSumURV * (calToTemp / 100D)
										- tolSumRead * (iInputValueD / 100.0D))
										/ calToTemp)
										* outSpan + outFromTemp;
						newUpperD = Math.sqrt(sumReadRoot / calToTemp)
								* outSpan + outFromTemp;
					}

					newLowerStr = formatDouble(String.valueOf(newLowerD), nOutputPrecision);
					newUpperStr = formatDouble(String.valueOf(newUpperD), nOutputPrecision);
				} else {
					// On the negative side every computed lower limit is mirrored, the "+" upper
					// limit is mirrored as well, and the "+/-" upper limit uses the plain
					// transfer.
					if (multiplier == 1) {
						newLowerD = currentInstrOutputValue;
						newUpperD = outFromTemp
								- Math.sqrt(Math.abs(iInputValueD + tolEUValue
										+ tolSumSpan * (calSpan / 100D) + tolSumURV
										* (calToTemp / 100D) + tolSumRead
										* (iInputValueD / 100.0D))
										/ calToTemp) * outSpan;
					} else if (multiplier == 0) {
						newLowerD = outFromTemp
								- Math.sqrt(
										Math.abs(iInputValueD - tolEUValue - tolSumSpan * (calSpan / 100D) - tolSumURV
												* (calToTemp / 100D) - tolSumRead
												* (iInputValueD / 100.0D))
												/ calToTemp) * outSpan;
						newUpperD = currentInstrOutputValue;
					} else if (multiplier == 2) {
						newLowerD = outFromTemp
								- Math.sqrt(
										Math.abs(iInputValueD - tolEUValue - tolSumSpan * (calSpan / 100D) - tolSumURV
												* (calToTemp / 100D) - tolSumRead
												* (iInputValueD / 100.0D))
												/ calToTemp) * outSpan;
						newUpperD = Math.sqrt((iInputValueD + tolEUValue + tolSumSpan * (calSpan / 100D) + tolSumURV
								* (calToTemp / 100D) + tolSumRead
								* (iInputValueD / 100.0D))
								/ calToTemp) * outSpan + outFromTemp;
					}

					newLowerStr = formatDouble(String.valueOf(newLowerD), nOutputPrecision);
					newUpperStr = formatDouble(String.valueOf(newUpperD), nOutputPrecision);

				}

				// Clipping, trimming and writing follow the same steps as in the plain branch;
				// only the source of newLowerD and newUpperD differs.
				if (mboInstr.getBoolean("CLIPLIMITS")) {
					double clippedLower;
					double clippedUpper;

					clippedLower = Math
							.min(Math.max(MXFormat.stringToDouble(newLowerStr, this.locale), outFromTemp), outToTemp);
					clippedUpper = Math.max(
							Math.min(MXFormat.stringToDouble(newUpperStr, this.locale), outToTemp),
							outFromTemp);

					newLowerStr = formatDouble(String.valueOf(clippedLower), nOutputPrecision);
					newUpperStr = formatDouble(String.valueOf(clippedUpper), nOutputPrecision);
				}

				DecimalFormatSymbols test = new DecimalFormatSymbols(this.locale);

				String[] aStr = split(newLowerStr, "[" + String.valueOf(test.getDecimalSeparator()) + "]");
				if (aStr.length > 1) {
					if (aStr[1].length() > nOutputPrecision) {
						newLowerStr = formatDoubleMax(newLowerStr, nOutputPrecision);

						aStr = split(newLowerStr, "[" + String.valueOf(test.getDecimalSeparator()) + "]");
						if (aStr.length > 1) {
							if (aStr[1].length() < nOutputPrecision) {
								newLowerStr = formatDouble(String.valueOf(newLowerStr), nOutputPrecision);
							}
						} else {
							newLowerStr = formatDouble(String.valueOf(newLowerStr), nOutputPrecision);
							newUpperStr = formatDouble(String.valueOf(newUpperStr), nOutputPrecision);
						}
					}

					aStr = split(newUpperStr, "[" + String.valueOf(test.getDecimalSeparator()) + "]");
					if (aStr[1].length() > nOutputPrecision) {
						newUpperStr = formatDoubleMax(newUpperStr, nOutputPrecision);

						aStr = split(newUpperStr, "[" + String.valueOf(test.getDecimalSeparator()) + "]");
						if (aStr.length > 1) {
							if (aStr[1].length() < nOutputPrecision) {
								newUpperStr = formatDouble(String.valueOf(newUpperStr), nOutputPrecision);
							}
						} else {
							newLowerStr = formatDouble(String.valueOf(newLowerStr), nOutputPrecision);
							newUpperStr = formatDouble(String.valueOf(newUpperStr), nOutputPrecision);
						}
					}
				}

				mbr.setValue(asfoundas + "tol" + a + "lower", newLowerStr, NOVALIDATIONORACTION);
				mbr.setValue(asfoundas + "tol" + a + "upper", newUpperStr, NOVALIDATIONORACTION);
			}
		}
		return true;
	}

	/**
	 * Derives the expected output for the as-found or as-left input named by the prefix and
	 * returns it as a string with the locale's decimal separator. It returns "" when that input is
	 * null, and also when the instrument is not square-root and its two calibration ends are
	 * equal, because neither linear branch matches then.
	 */
	private String doWOUpdateOutputValue(MboRemote mbr, String asfoundas) throws MXException, RemoteException {
		double iInputValueD = 0.0D;

		double calFromD = 0.0D;
		double calToD = 0.0D;
		double outFromD = 0.0D;
		double outToD = 0.0D;

		String iInputStr = "";

		if (mbr.isNull(asfoundas + "input")) {
			return "";
		}

		MboRemote mboInstr = getMyInstr(mbr);

		// These values are rendered with String.valueOf, so they always use '.', which new Double
		// can parse whatever the locale.
		String calFromStr = String.valueOf(MXFormat.stringToDouble(mboInstr.getString("instrcalrangefrom"), this.locale));
		String calToStr = String.valueOf(MXFormat.stringToDouble(mboInstr.getString("instrcalrangeto"), this.locale));
		double calSpan = (new Double(calToStr).doubleValue() - new Double(calFromStr).doubleValue());

		String outFromStr = String.valueOf(MXFormat.stringToDouble(mboInstr.getString("instroutrangefrom"), this.locale));

		String outToStr = String.valueOf(MXFormat.stringToDouble(mboInstr.getString("instroutrangeto"), this.locale));
		double outSpan = (new Double(outToStr).doubleValue() - new Double(outFromStr).doubleValue());
		String outSpanStr = String.valueOf(outSpan);

		iInputValueD = MXFormat.stringToDouble(mbr.getString(asfoundas + "input"), this.locale);

		calFromD = MXFormat.stringToDouble(mboInstr.getString("instrcalrangefrom"), this.locale);
		calToD = MXFormat.stringToDouble(mboInstr.getString("instrcalrangeto"), this.locale);
		outFromD = MXFormat.stringToDouble(mboInstr.getString("instroutrangefrom"), this.locale);
		outToD = MXFormat.stringToDouble(mboInstr.getString("instroutrangeto"), this.locale);

		String outputStr = "";
		double outFactorD = 0.0D;

		iInputStr = String.valueOf(MXFormat.stringToDouble(mbr.getString(asfoundas + "input"), this.locale));
		// Square-root instruments take the sign from the rendered input and apply the transfer to
		// its absolute value, reflected below outFrom when the input is negative.
		if (mboInstr.getBoolean("squareroot")) {
			// for sqr root instruments w/+/-
			// tolerance if input is negative
			// we need to make equation
			// negative also
			boolean negativeInput = false;
			boolean zeroInput = false;
			if (iInputStr.startsWith("-")) {
				negativeInput = true;
			}

			// A zero input gives outFrom exactly.
			if (iInputValueD == 0.0D) {
				zeroInput = true;
			}

			if (iInputStr.startsWith("-"))
				iInputStr = iInputStr.substring(1);
			if (negativeInput) {
				// Worked example: input -4, upper calibration value 100 and an output range of 4
				// to 20 give 4 - sqrt(0.04) × 16 = 0.8, while input 4 gives 7.2.
				outFactorD = new Double(outFromStr).doubleValue() - Math.sqrt(new Double(iInputStr).doubleValue() / new Double(calToStr).doubleValue()) * new Double(outSpanStr).doubleValue();

				outputStr = String.valueOf(outFactorD);
			}
			else if (zeroInput) {
				outputStr = outFromStr;
			} else {
				// A positive input takes the square-root transfer of the prefixed input itself.
				outFactorD = new Double(outFromStr).doubleValue() + Math.sqrt(new Double(iInputStr).doubleValue() / new Double(calToStr).doubleValue()) * new Double(outSpanStr).doubleValue();
				outputStr = String.valueOf(outFactorD);
			}
		} else if (((calFromD - calToD < 0.0D) && (outFromD - outToD <= 0.0D))
				|| ((calFromD - calToD > 0.0D) && (outFromD - outToD >= 0.0D))) {
			// The ranges run the same way (direct acting). With a calibration range of 0 to 100,
			// an output range of 4 to 20 and input 50, this gives 50 × 0.16 + 4 = 12.
			outFactorD = outSpan / calSpan;
			outputStr = String.valueOf((iInputValueD - calFromD) * outFactorD + outFromD);

		} else if (((calFromD - calToD < 0.0D) && (outFromD - outToD >= 0.0D))
				|| ((calFromD - calToD > 0.0D) && (outFromD - outToD <= 0.0D))) {
			// The ranges run in opposite directions (reverse acting), so the output falls from
			// outFrom. With a calibration range of 0 to 100, an output range of 20 to 4 and input
			// 25, the factor is 0.16 and the output is 20 - 4 = 16.
			outFactorD = (outFromD - outToD) / calSpan;
			outputStr = String.valueOf(outFromD - (iInputValueD - calFromD) * outFactorD);

		}
		// The result came from String.valueOf, so it is converted to the locale's separator before
		// callers parse it with MXFormat and the locale.
		return convertNumberToRightLocale(outputStr);
	}

	/**
	 * Swaps the decimal separator to match the locale, but only when the string does not already
	 * contain that separator. Only ',' and '.' locales are handled: for a comma locale "12.5"
	 * becomes "12,5", and any other separator leaves the string unchanged.
	 */
	public String convertNumberToRightLocale(String num) {
		DecimalFormatSymbols dfs = new DecimalFormatSymbols(this.locale);
		if (num.indexOf(dfs.getDecimalSeparator()) == -1)
			if (dfs.getDecimalSeparator() == ',')
				num = num.replace('.', dfs.getDecimalSeparator());
			else if (dfs.getDecimalSeparator() == '.')
				num = num.replace(',', dfs.getDecimalSeparator());
		return num;
	}

	/**
	 * Computes the RON1 lower and upper limits around INPUTVALUE in input units from RON1TYPE and
	 * the RON1 values, then writes them to RON1LOWER and RON1UPPER.
	 */
	public void calcPointRangeLimits(MboRemote mbr) throws MXException, RemoteException {
		double inputD = MXFormat.stringToDouble(mbr.getString("inputvalue"), this.locale);
		double ronLowerD = MXFormat.stringToDouble(
				getMyInstr(mbr).getString("RON1LOWERVALUE"),
				this.locale);
		double ronUpperD = MXFormat.stringToDouble(
				getMyInstr(mbr).getString("RON1UPPERVALUE"),
				this.locale);
		double calFromD = MXFormat.stringToDouble(
				getMyInstr(mbr).getString("INSTRCALRANGEFROM"),
				this.locale);
		double calToD = MXFormat.stringToDouble(
				getMyInstr(mbr).getString("INSTRCALRANGETO"),
				this.locale);

		// The span uses the raw calibration ends with no normalisation, so a downward calibration
		// range gives a negative span for %SPAN.
		double calSpanTemp = calToD - calFromD;
		String newLowerStr = "";
		String newUpperStr = "";
		int nInputPrecision = getMyInstr(mbr).getInt("INPUTPRECISION");

		String tType = getTranslator().toInternalString("PLUSCTOLTYPE",
				getMyInstr(mbr).getString("RON1TYPE"));
		if (tType == null) {
			tType = "";
		}
		// For a type other than the four handled here, both strings stay empty when they reach
		// formatDouble.
		if (tType.equals("EU")) {
			newLowerStr = String.valueOf(inputD + ronLowerD);
			newUpperStr = String.valueOf(inputD + ronUpperD);

		} else if (tType.equals("%SPAN")) {
			// Worked example: a calibration range of 0 to 200, input 100 and RON1 values -0.5 and
			// 0.5 give 2 × -0.5 and 2 × 0.5, so the limits are 99 and 101.
			newLowerStr = String.valueOf(inputD + calSpanTemp / 100D * ronLowerD);
			newUpperStr = String.valueOf(inputD + calSpanTemp / 100D * ronUpperD);

		} else if (tType.equals("%URV")) {
			newLowerStr = String.valueOf(inputD + calToD / 100D * ronLowerD);
			newUpperStr = String.valueOf(inputD + calToD / 100D * ronUpperD);
		} else if (tType.equals("%READING")) {
			// %READING scales by the absolute input, so the offsets keep the sign of the RON1
			// values even when the input is negative.
			newLowerStr = String.valueOf(inputD + Math.abs(inputD) / 100D * ronLowerD);
			newUpperStr = String.valueOf(inputD + Math.abs(inputD) / 100D * ronUpperD);
		}

		// These limits are in input units, so the input precision is used both for formatting and
		// for the trimming below.
		String new2LowerStr = formatDouble(String.valueOf(newLowerStr), nInputPrecision);

		String new2UpperStr = formatDouble(String.valueOf(newUpperStr), nInputPrecision);
		DecimalFormatSymbols test = new DecimalFormatSymbols(this.locale);

		String[] aStr = split(new2LowerStr, "[" + String.valueOf(test.getDecimalSeparator()) + "]");
		if (aStr.length > 1) {
			if (aStr[1].length() > nInputPrecision) {
				new2LowerStr = formatDoubleMax(new2LowerStr, nInputPrecision);

				aStr = split(new2LowerStr, "[" + String.valueOf(test.getDecimalSeparator()) + "]");
				if (aStr.length > 1) {
					if (aStr[1].length() < nInputPrecision) {
						new2LowerStr = formatDouble(String.valueOf(new2LowerStr), nInputPrecision);
					}
				} else {
					new2LowerStr = formatDouble(String.valueOf(new2LowerStr), nInputPrecision);
					new2UpperStr = formatDouble(String.valueOf(new2UpperStr), nInputPrecision);
				}
			}

			// As elsewhere, the upper string is checked only when the lower string contains a
			// decimal separator.
			aStr = split(new2UpperStr, "[" + String.valueOf(test.getDecimalSeparator()) + "]");
			if (aStr[1].length() > nInputPrecision) {
				new2UpperStr = formatDoubleMax(new2UpperStr, nInputPrecision);

				aStr = split(new2UpperStr, "[" + String.valueOf(test.getDecimalSeparator()) + "]");
				if (aStr.length > 1) {
					if (aStr[1].length() < nInputPrecision) {
						new2UpperStr = formatDouble(String.valueOf(new2UpperStr), nInputPrecision);
					}
				} else {
					new2UpperStr = formatDouble(String.valueOf(formatDouble(String.valueOf(new2UpperStr), nInputPrecision)),
							nInputPrecision);
				}
			}
		}

		// Both RON1 columns are written without validation or actions, in the same way as the
		// tolerance limits.
		mbr.setValue("RON1LOWER", new2LowerStr, NOVALIDATIONORACTION);
		mbr.setValue("RON1UPPER", new2UpperStr, NOVALIDATIONORACTION);
	}
}
