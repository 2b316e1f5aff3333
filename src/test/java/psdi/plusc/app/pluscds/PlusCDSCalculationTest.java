/*
 * Builds one point record in memory whose owner is an instrument record made from INSTRUMENT with
 * per-case fields laid over it, runs one calculation method on it, and checks the limits it writes
 * back as the strings a user would read. The session is connected once before all cases, which
 * loads the data file and the translator. The default locale is reset to US after each case,
 * because some cases switch to Locale.GERMANY and both parsing and output follow the default
 * locale.
 */
package psdi.plusc.app.pluscds;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Locale;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboValue;
import psdi.util.MXSession;

/**
 * The calculation's rules, on an instrument cal 0..100, out 4..20, precision 2 unless a case
 * says otherwise, and one of its points.
 */
class PlusCDSCalculationTest {

	private static final String INSTRUMENT = "{\"PLANTYPE\": \"ANALOG\", \"INSTRCALRANGEFROM\": 0, \"INSTRCALRANGETO\": 100,"
			+ " \"INSTROUTRANGEFROM\": 4, \"INSTROUTRANGETO\": 20, \"INPUTPRECISION\": 2, \"OUTPUTPRECISION\": 2}";

	@BeforeAll
	static void connect() throws Exception {
		Locale.setDefault(Locale.US);
		MXSession ms = MXSession.getSession();
		ms.setUserName("admin");
		ms.setPassword("admin");
		ms.connect();
	}

	@AfterEach
	void usLocale() {
		Locale.setDefault(Locale.US);
	}

	/**
	 * instr and point are JSON members without the braces, "" giving none; keys in instr replace
	 * those of INSTRUMENT, and name becomes what the point's getName returns.
	 */
	private static MboRemote point(String name, String instr, String point) {
		JsonObject instrument = JsonParser.parseString(INSTRUMENT).getAsJsonObject();
		JsonParser.parseString("{" + instr + "}").getAsJsonObject().entrySet()
				.forEach(e -> instrument.add(e.getKey(), e.getValue()));
		return new Mbo(JsonParser.parseString("{" + point + "}").getAsJsonObject(), name,
				new Mbo(instrument, "PLUSCDSINSTR", null));
	}

	private static MboRemote tolerances(String instr, String point, String attributeName) throws Exception {
		MboRemote mbr = point("PLUSCDSPOINT", instr, point);
		new PlusCDSCalculation(new MboValue(mbr, attributeName)).calculateTolerances(mbr, attributeName);
		return mbr;
	}

	private static MboRemote squareRoot(String name, String instr, String point, String attributeName) throws Exception {
		MboRemote mbr = point(name, "\"SQUAREROOT\": true, " + instr, point);
		new PlusCDSCalculation(new MboValue(mbr, attributeName)).calculateToleranceRangeSquareRoot(mbr, attributeName);
		return mbr;
	}

	/**
	 * prefix is "" for a data-sheet point, or ASFOUND or ASLEFT for a work-order one; a limit that
	 * was never written reads "" through getString.
	 */
	private static String limits(MboRemote mbr, String prefix, int slot) throws Exception {
		return mbr.getString(prefix + "TOL" + slot + "LOWER") + " / " + mbr.getString(prefix + "TOL" + slot + "UPPER");
	}

	@Test
	void plainLimitsByType() throws Exception {
		// cal 20..100: span 80, URV 100, out factor 0.2; input 60 gives output 12
		MboRemote mbr = tolerances("\"INSTRCALRANGEFROM\": 20,"
				+ " \"TOL1TYPE\": \"EU\", \"TOL1LOWERVALUE\": -1, \"TOL1UPPERVALUE\": 1,"
				+ " \"TOL2TYPE\": \"%SPAN\", \"TOL2LOWERVALUE\": -0.5, \"TOL2UPPERVALUE\": 0.5,"
				+ " \"TOL3TYPE\": \"%URV\", \"TOL3LOWERVALUE\": -0.5, \"TOL3UPPERVALUE\": 0.5,"
				+ " \"TOL4TYPE\": \"%READING\", \"TOL4LOWERVALUE\": -1, \"TOL4UPPERVALUE\": 1",
				"\"INPUTVALUE\": 60, \"OUTPUTVALUE\": 12", "INPUTVALUE");
		// Output 12 is (60 - 20) times 0.2 plus 4. EU ±1 widens the input to 59..61, giving 11.80
		// and 12.20. 0.5% of span 80 is 0.4, so ±0.08 on the output. 0.5% of URV 100 is 0.5, so
		// ±0.10. 1% of reading 60 is 0.6, so ±0.12.
		assertEquals("11.80 / 12.20", limits(mbr, "", 1));
		assertEquals("11.92 / 12.08", limits(mbr, "", 2));
		assertEquals("11.90 / 12.10", limits(mbr, "", 3));
		assertEquals("11.88 / 12.12", limits(mbr, "", 4));
	}

	@Test
	void discretePlanAndSetPointOffsetTheSetPoint() throws Exception {
		String eu = "\"INPUTPRECISION\": 1, \"TOL1TYPE\": \"EU\", \"TOL1LOWERVALUE\": -0.5, \"TOL1UPPERVALUE\": 0.5";
		String point = "\"INPUTVALUE\": 40, \"SETPOINTVALUE\": 50, \"OUTPUTVALUE\": 10.4";
		// Both expectations are in input units around the set point, 50 ± 0.5 at input precision
		// 1, rather than around input 40 or output 10.4.
		assertEquals("49.5 / 50.5", limits(tolerances("\"PLANTYPE\": \"DISCRETE\", " + eu, point, "INPUTVALUE"), "", 1));
		assertEquals("49.5 / 50.5", limits(tolerances(eu, point, "SETPOINTVALUE"), "", 1));
	}

	@Test
	void clippingKeepsLimitsInTheOutputRange() throws Exception {
		String clip = "\"CLIPLIMITS\": true, \"TOL1TYPE\": \"EU\", \"TOL1LOWERVALUE\": -5, \"TOL1UPPERVALUE\": 5, ";
		// Out runs from 20 down to 4, so input 95 gives 4.8 and input 105 gives 3.2, which is
		// clipped to 4.00. Below, set point 99.8 + 0.5 reaches 100.3 and is clipped to 100.0,
		// written with ','.
		assertEquals("4.00 / 4.80", limits(tolerances(clip + "\"INSTROUTRANGEFROM\": 20, \"INSTROUTRANGETO\": 4",
				"\"INPUTVALUE\": 100, \"OUTPUTVALUE\": 4", "INPUTVALUE"), "", 1));
		Locale.setDefault(Locale.GERMANY);
		assertEquals("99,3 / 100,0", limits(tolerances(clip + "\"PLANTYPE\": \"DISCRETE\", \"INPUTPRECISION\": 1,"
				+ " \"INSTROUTRANGEFROM\": 0, \"INSTROUTRANGETO\": 100, \"TOL1LOWERVALUE\": -0.5, \"TOL1UPPERVALUE\": 0.5",
				"\"SETPOINTVALUE\": 99.8", "INPUTVALUE"), "", 1));
	}

	@Test
	void summedTermsByDirection() throws Exception {
		String terms = "\"SUMEU\": 1, \"SUMSPAN\": 0.5";
		MboRemote mbr = tolerances("\"TOL1SUMDIRECTION\": \"+/-\", " + terms.replace("SUM", "TOL1SUM")
				+ ", \"TOL2SUMDIRECTION\": \"+\", " + terms.replace("SUM", "TOL2SUM")
				+ ", \"TOL3SUMDIRECTION\": \"-\", " + terms.replace("SUM", "TOL3SUM"),
				"\"INPUTVALUE\": 50, \"OUTPUTVALUE\": 12", "INPUTVALUE");
		// SUMEU 1 plus 0.5% of span 100 makes 1.5 input units, which is 0.24 at the out factor
		// 0.16. "+" widens only the upper side and "-" only the lower, the other side staying at
		// output 12.
		assertEquals("11.76 / 12.24", limits(mbr, "", 1));
		assertEquals("12.00 / 12.24", limits(mbr, "", 2));
		assertEquals("11.76 / 12.00", limits(mbr, "", 3));
		// both ranges descending are put in ascending order: URV 100, clipped to 4..20
		assertEquals("11.84 / 12.16", limits(tolerances("\"INSTRCALRANGEFROM\": 100, \"INSTRCALRANGETO\": 0,"
				+ " \"INSTROUTRANGEFROM\": 20, \"INSTROUTRANGETO\": 4, \"CLIPLIMITS\": true,"
				+ " \"TOL1SUMDIRECTION\": \"+/-\", \"TOL1SUMURV\": 1", "\"INPUTVALUE\": 50, \"OUTPUTVALUE\": 12",
				"INPUTVALUE"), "", 1));
	}

	@Test
	void squareRootDesiredOutput() throws Exception {
		MboRemote mbr = point("PLUSCDSPOINT", "", "\"INPUTVALUE\": 25");
		// Input 25 of 0..100 is 0.25; its root 0.5 times the out span 16, plus 4, gives 12.00.
		assertEquals("12.00", new PlusCDSCalculation(new MboValue(mbr, "INPUTVALUE")).squareRootDesiredOutputValue(mbr));
	}

	@Test
	void squareRootLimits() throws Exception {
		String eu = "\"TOL1TYPE\": \"EU\", \"TOL1LOWERVALUE\": -9, \"TOL1UPPERVALUE\": 11";
		// Input 25 from -9 to +11 is 16..36, whose fractions 0.16 and 0.36 have roots 0.4 and 0.6,
		// giving 4 + 6.4 and 4 + 9.6.
		assertEquals("10.40 / 13.60", limits(squareRoot("PLUSCDSPOINT", eu, "\"INPUTVALUE\": 25", "INPUTVALUE"), "", 1));
		// the shifted lower input 4 - 8 is negative and mirrored below out from
		assertEquals("0.80 / 8.80", limits(squareRoot("PLUSCDSPOINT", eu.replace("-9", "-8").replace("11", "5"),
				"\"INPUTVALUE\": 4", "INPUTVALUE"), "", 1));
		// Input 4 ± 11 spans -7..15: 4 + 16 × √0.15 gives 10.20, and -7 mirrored gives 4 - 16 ×
		// √0.07 = -0.23.
		String summed = "\"TOL1SUMDIRECTION\": \"+/-\", \"TOL1SUMEU\": 11";
		assertEquals("-0.23 / 10.20", limits(squareRoot("PLUSCDSPOINT", summed, "\"INPUTVALUE\": 4", "INPUTVALUE"), "", 1));
		// "-" keeps the upper limit at the output of the as-left or as-found input: out from for a
		// zero input, whatever the other input is, and mirrored below out from for a negative
		// input, under ',' too
		String point = "\"INPUTVALUE\": 25, \"ASFOUNDINPUT\": 25, \"ASLEFTINPUT\": 0";
		// As-left input 0 puts the upper limit at 4.00, and 0 - 11 mirrored gives 4 - 16 × √0.11 =
		// -1.31. In the next case as-left 36 gives 13.60, and 36 - 11 = 25 gives 12.00.
		assertEquals("-1.31 / 4.00", limits(squareRoot("PLUSCWODSPOINT", summed.replace("+/-", "-"), point,
				"ASLEFTINPUT"), "ASLEFT", 1));
		assertEquals("12.00 / 13.60", limits(squareRoot("PLUSCWODSPOINT", summed.replace("+/-", "-"),
				"\"INPUTVALUE\": 25, \"ASFOUNDINPUT\": 0, \"ASLEFTINPUT\": 36", "ASLEFTINPUT"), "ASLEFT", 1));
		Locale.setDefault(Locale.GERMANY);
		// As-found -25 is mirrored on both sides: -25 gives -4,00 and -36 gives -5,60.
		assertEquals("-5,60 / -4,00", limits(squareRoot("PLUSCWODSPOINT", summed.replace("+/-", "-"),
				point.replace("FOUNDINPUT\": 25", "FOUNDINPUT\": -25"), "ASFOUNDINPUT"), "ASFOUND", 1));
	}

	@Test
	void rangeLimits() throws Exception {
		MboRemote mbr = point("PLUSCDSPOINT", "\"INSTRCALRANGETO\": 200, \"INPUTPRECISION\": 0,"
				+ " \"RON1TYPE\": \"%SPAN\", \"RON1LOWERVALUE\": -1, \"RON1UPPERVALUE\": 1", "\"INPUTVALUE\": 50");
		new PlusCDSCalculation(new MboValue(mbr, "INPUTVALUE")).calcPointRangeLimits(mbr);
		// 1% of span 200 is 2 input units around 50, written at input precision 0.
		assertEquals("48 / 52", mbr.getString("RON1LOWER") + " / " + mbr.getString("RON1UPPER"));
		mbr = point("PLUSCDSPOINT", "\"RON1TYPE\": \"%READING\", \"RON1LOWERVALUE\": -5, \"RON1UPPERVALUE\": 5",
				"\"INPUTVALUE\": -40");
		new PlusCDSCalculation(new MboValue(mbr, "INPUTVALUE")).calcPointRangeLimits(mbr);
		// 5% of the reading's size 40 is 2, so -40 stays in the middle of the limits.
		assertEquals("-42.00 / -38.00", mbr.getString("RON1LOWER") + " / " + mbr.getString("RON1UPPER"));
	}
}
