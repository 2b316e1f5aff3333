/* Stand-in for the application server's framework: a set of records. */
package psdi.mbo;

import java.rmi.RemoteException;

import psdi.util.MXException;

public interface MboSetRemote
{
	int count() throws MXException, RemoteException;

	MboRemote getMbo(int index) throws MXException, RemoteException;

	void save() throws MXException, RemoteException;
}
