/*
 * Remote view of a data-sheet set, through which a client has the limits of all its points
 * recomputed and saved.
 */
package psdi.plusc.app.pluscds;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public interface PlusCDSSetRemote extends MboSetRemote {

	/**
	 * Recomputes the limits of every point of every data sheet in the set, saves, and returns the
	 * number of points.
	 */
	public int updatePointsData() throws MXException, RemoteException;
}
