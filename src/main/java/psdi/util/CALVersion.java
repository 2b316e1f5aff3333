/*
 * Holds the product name and version strings for the calibration component, and prints them
 * together when run as a program.
 */
package psdi.util;

public class CALVersion
{
	public static final String productName = "MAXIMO Calibration";
	public static final String majorVersion = "Release 2.0";
	public static final String build        = "043-012";

	public static String getString()
	{
		return majorVersion + " Build " + build;
	}

	public static void main(String[] args)
	{
		System.out.println("\n" + productName + " " + CALVersion.getString() + "\n");
	}
}
