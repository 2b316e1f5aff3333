/*
 * Recomputes the stored limits of every point under every data sheet in the set, choosing per
 * instrument between the square-root and the linear tolerance calculation and adding range limits
 * only where the instrument has a first range type, then saves once and returns how many points it
 * went through.
 */
package psdi.plusc.app.pluscds;

import java.rmi.RemoteException;
import java.util.List;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.util.MXException;

/**
 * The set of data sheets (PLUSDSPLAN).
 */
public class PlusCDSSet extends MboSet implements PlusCDSSetRemote {

	public PlusCDSSet(List<MboRemote> mbos) {
		super(mbos);
	}

	public int updatePointsData() throws MXException, RemoteException {
		int numPoints = 0;
		for (int i = 0; i < count(); i++) {
			MboSetRemote instrs = getMbo(i).getMboSet("PLUSCDSINSTR");
			for (int j = 0; j < instrs.count(); j++) {
				MboRemote instr = instrs.getMbo(j);
				boolean squareRoot = instr.getBoolean("SQUAREROOT");
				MboSetRemote points = instr.getMboSet("PLUSCDSPOINT");
				for (int k = 0; k < points.count(); k++) {
					MboRemote point = points.getMbo(k);
					// square-root instruments and points without a set point go by their input
					String attribute = "INPUTVALUE";
					if ((!squareRoot) && (!point.isNull("SETPOINTVALUE"))) {
						attribute = "SETPOINTVALUE";
					}
					// A new calculation is made for each point, bound to the attribute picked just
					// above.
					PlusCDSCalculation calc = new PlusCDSCalculation(new MboValue(point, attribute));
					if (squareRoot) {
						calc.calculateToleranceRangeSquareRoot(point, attribute);
					} else {
						calc.calculateTolerances(point, attribute);
					}
					if (!instr.isNull("RON1TYPE")) {
						calc.calcPointRangeLimits(point);
					}
					// Counted whether or not the instrument defines any tolerance, so the total is
					// simply the number of points visited.
					numPoints++;
				}
			}
		}
		// One save after the whole walk; an exception on any point leaves this method before the
		// save runs.
		save();
		return numPoints;
	}
}
