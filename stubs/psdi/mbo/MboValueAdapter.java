/* Stand-in for the application server's framework: the base of a field class. */
package psdi.mbo;

public class MboValueAdapter
{
	private final MboValue mboValue;

	public MboValueAdapter(MboValue mboValue)
	{
		this.mboValue = mboValue;
	}

	public MboValue getMboValue()
	{
		return mboValue;
	}
}
