/* Stand-in for the application server's framework: a record. */
package psdi.mbo;

import java.rmi.RemoteException;

import psdi.util.MXException;

public interface MboRemote
{
	String getString(String attribute) throws MXException, RemoteException;

	void setValue(String attribute, String value, long flags) throws MXException, RemoteException;

	boolean isNull(String attribute) throws MXException, RemoteException;

	int getInt(String attribute) throws MXException, RemoteException;

	boolean getBoolean(String attribute) throws MXException, RemoteException;

	String getName() throws RemoteException;

	MboRemote getOwner() throws RemoteException;

	MboSetRemote getMboSet(String relationship) throws MXException, RemoteException;
}
