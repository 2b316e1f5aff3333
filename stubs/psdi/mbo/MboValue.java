/* Stand-in for the application server's framework: one attribute of a record. */
package psdi.mbo;

public class MboValue
{
	private final MboRemote mbo;
	private final String attribute;

	public MboValue(MboRemote mbo, String attribute)
	{
		this.mbo = mbo;
		this.attribute = attribute;
	}
}
