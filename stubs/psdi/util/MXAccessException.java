/* Stand-in for the application server's framework: a refused login. */
package psdi.util;

public class MXAccessException extends MXException
{
	public MXAccessException(String group, String key, String message)
	{
		super(group, key, message);
	}
}
