/* Stand-in for the application server's framework: the logged-in user's settings. */
package psdi.util;

public class UserInfo
{
	private String site;

	/** A null site covers all sites. */
	public void setSite(String site)
	{
		this.site = site;
	}

	public String getSite()
	{
		return site;
	}
}
