/* Stand-in for the application server's framework: an error with its group and key. */
package psdi.util;

public class MXException extends Exception
{
	private final String group;
	private final String key;

	public MXException(String group, String key, String message)
	{
		super(message);
		this.group = group;
		this.key = key;
	}

	public String getErrorGroup()
	{
		return group;
	}

	public String getErrorKey()
	{
		return key;
	}
}
