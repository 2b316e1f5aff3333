/* Stand-in for the application server's framework: one attribute of a record. */
package psdi.mbo;

public class MboValue
{
	/**
	 * Both arguments are ignored in this stub, unlike the framework's MboValue, which belongs to
	 * its record and attribute.
	 */
	public MboValue(MboRemote mbo, String attribute)
	{
	}
}
