/* Stand-in for the application server's framework: a set of records. */
package psdi.mbo;

import java.util.List;

import psdi.util.MXException;
import psdi.util.MXSession;

public class MboSet implements MboSetRemote
{
	private final List<MboRemote> mbos;

	public MboSet(List<MboRemote> mbos)
	{
		this.mbos = mbos;
	}

	public int count()
	{
		return mbos.size();
	}

	public MboRemote getMbo(int index)
	{
		return mbos.get(index);
	}

	/** Writes all the server's data back to its file. */
	public void save() throws MXException
	{
		MXSession.getSession().save();
	}
}
