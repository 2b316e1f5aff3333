/*
 * Launches each program in a fresh JVM on this test's class path, with stubs.data pointing at a
 * per-test copy of the sample data, then checks both the printed text and the data file that the
 * program rewrote. A separate process gives each run a new session singleton, user site and
 * default locale, so nothing carries over from one case to the next.
 */
package psdi.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Runs the programs as a user does, each in its own JVM on a copy of the sample data.
 */
class ProgramsTest
{
	@TempDir
	Path dir;

	private String run(String mainClass, String... args) throws Exception
	{
		Path data = dir.resolve("data.json");
		// Copied only if the file is absent, so a second run within the same test would see the
		// first run's saves.
		if (!Files.exists(data))
			Files.copy(Paths.get("stubs/data.json"), data);
		List<String> command = new ArrayList<String>(Arrays.asList(
			Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
			"-cp", System.getProperty("java.class.path"), "-Dstubs.data=" + data, mainClass));
		command.addAll(Arrays.asList(args));
		// Error output is merged in, so stack traces and usage text reach the returned string,
		// which the assertions print on failure.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		// Read to the end before waiting, so a child with a lot of output cannot stall on a full
		// pipe; the exit code is never checked.
		String out = new String(process.getInputStream().readAllBytes());
		process.waitFor();
		return out;
	}

	/** The saved point: sheet, instrument and point indexes in the data sheets or work-order data sheets. */
	private JsonObject saved(String object, String prefix, int sheet, int instr, int point) throws Exception
	{
		// object is the top-level array and prefix names its nested INSTR and POINT arrays, for
		// example PLUSDSPLAN with PLUSCDS.
		return JsonParser.parseString(Files.readString(dir.resolve("data.json"))).getAsJsonObject()
			.getAsJsonArray(object).get(sheet).getAsJsonObject().getAsJsonArray(prefix + "INSTR").get(instr)
			.getAsJsonObject().getAsJsonArray(prefix + "POINT").get(point).getAsJsonObject();
	}

	private static String limits(JsonObject point, String prefix, int slot)
	{
		// JSON numbers print as written, and both a JSON null and a missing member print "null".
		return point.get(prefix + "TOL" + slot + "LOWER") + " / " + point.get(prefix + "TOL" + slot + "UPPER");
	}

	@Test
	void calVersionPrintsProductAndBuild() throws Exception
	{
		assertEquals(CALVersion.productName + " Release 2.0 Build 043-012", run("psdi.util.CALVersion").trim());
	}

	@Test
	void updatePointsDataRecomputesAndSavesEveryPoint() throws Exception
	{
		String out = run("psdi.util.UpdatePointsData", "-uadmin", "-padmin");
		assertTrue(out.contains("for all sites\nDatasheets found:2\n"), out);
		assertTrue(out.contains("Number of Calibration Points updated : 3\n"), out);
		assertTrue(out.contains("Data saved."), out);
		JsonObject point = saved("PLUSDSPLAN", "PLUSCDS", 0, 0, 0);
		assertEquals("11.84 / 12.16", limits(point, "", 1));
		assertEquals("11.92 / 12.08", limits(point, "", 2));
		assertEquals("49.00 / 51.00", point.get("RON1LOWER") + " / " + point.get("RON1UPPER"));
		assertEquals("10.40 / 13.60", limits(saved("PLUSDSPLAN", "PLUSCDS", 1, 0, 0), "", 1));
	}

	@Test
	void decimalCommaGivesTheSameNumbers() throws Exception
	{
		String out = run("psdi.util.UpdatePointsData", "-uadmin", "-padmin", "-d,");
		assertTrue(out.contains("Number of Calibration Points updated : 3\n"), out);
		JsonObject point = saved("PLUSDSPLAN", "PLUSCDS", 0, 0, 0);
		// The file holds JSON numbers, so running with the decimal comma leaves the saved values
		// the same.
		assertEquals("11.84 / 12.16", limits(point, "", 1));
		assertEquals("11.92 / 12.08", limits(point, "", 2));
		assertEquals("10.40 / 13.60", limits(saved("PLUSDSPLAN", "PLUSCDS", 1, 0, 0), "", 1));
	}

	@Test
	void siteOptionKeepsToThatSite() throws Exception
	{
		String out = run("psdi.util.UpdatePointsData", "-uadmin", "-padmin", "-sNORTH");
		assertTrue(out.contains("for sites: NORTH\nDatasheets found:1\n"), out);
		assertTrue(out.contains("Number of Calibration Points updated : 2\n"), out);
		// The second sheet lies outside NORTH, so its point is never written and keeps null.
		assertEquals("null / null", limits(saved("PLUSDSPLAN", "PLUSCDS", 1, 0, 0), "", 1));
	}

	@Test
	void refusedLoginPrintsErrorAndUsage() throws Exception
	{
		String out = run("psdi.util.UpdatePointsData", "-uadmin", "-pwrong");
		assertTrue(out.contains("Group : access Key : invaliduser Message : "), out);
		assertTrue(out.contains("Usage : UpdatePointsData -u<user> -p<password>"), out);
		// The login fails before any set is read, so the file keeps its null limits.
		assertEquals("null / null", limits(saved("PLUSDSPLAN", "PLUSCDS", 0, 0, 0), "", 1));
	}

	@Test
	void helpPrintsUsage() throws Exception
	{
		assertEquals("Usage : UpdatePointsData -u<user> -p<password> -l<host>  -d<decimal separator>  -help",
			run("psdi.util.UpdatePointsData", "-h").trim());
	}

	@Test
	void workOrderAsFoundAndAsLeftLimits() throws Exception
	{
		String out = run("psdi.util.WOToleranceExample", "admin", "admin");
		assertTrue(out.contains("point 1 tolerance 1: as-found 11.84 / 12.16, as-left 11.92 / 12.24\n"), out);
		// Point 2 has no as-left limits saved, and getString turns the null into an empty string.
		assertTrue(out.contains("point 2 tolerance 1: as-found 15.84 / 16.16, as-left  / \n"), out);
		assertEquals("11.84 / 12.16", limits(saved("PLUSCWODS", "PLUSCWODS", 0, 0, 0), "ASFOUND", 1));
		assertEquals("null / null", limits(saved("PLUSCWODS", "PLUSCWODS", 0, 0, 1), "ASLEFT", 1));
	}

	@Test
	void workOrderSquareRootLimits() throws Exception
	{
		String out = run("psdi.util.WOToleranceExample", "admin", "admin");
		assertTrue(out.contains("instrument 2 point 1 tolerance 1: as-found 10.40 / 13.60, as-left 12.31 / 14.97\n"), out);
		assertEquals("12.31 / 14.97", limits(saved("PLUSCWODS", "PLUSCWODS", 0, 1, 0), "ASLEFT", 1));
	}
}
