/*
 * Stand-in for the application server: a short example that does the server's part for
 * work-order data-sheet points. Where a technician enters ASFOUNDINPUT or ASLEFTINPUT, the server
 * has the calculation recompute that point's as-found or as-left limits; this does so for every
 * point of every work-order data sheet, prints the limits and saves.
 * Usage: WOToleranceExample <user> <password>
 */
package psdi.util;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.plusc.app.pluscds.PlusCDSCalculation;

public class WOToleranceExample
{
	public static void main(String[] args) throws Exception
	{
		MXSession ms = MXSession.getSession();
		ms.setUserName(args[0]);
		ms.setPassword(args[1]);
		ms.connect();

		MboSetRemote woDataSheets = ms.getMboSet("PLUSCWODS");
		for (int i = 0; i < woDataSheets.count(); i++) {
			MboRemote wods = woDataSheets.getMbo(i);
			MboSetRemote instrs = wods.getMboSet("PLUSCWODSINSTR");
			for (int j = 0; j < instrs.count(); j++) {
				MboRemote instr = instrs.getMbo(j);
				boolean squareRoot = instr.getBoolean("SQUAREROOT");
				MboSetRemote points = instr.getMboSet("PLUSCWODSPOINT");
				for (int k = 0; k < points.count(); k++) {
					MboRemote point = points.getMbo(k);
					for (String input : new String[] { "ASFOUNDINPUT", "ASLEFTINPUT" }) {
						PlusCDSCalculation calc = new PlusCDSCalculation(new MboValue(point, input));
						if (squareRoot)
							calc.calculateToleranceRangeSquareRoot(point, input);
						else
							calc.calculateTolerances(point, input);
					}
					for (int t = 1; t < 5; t++) {
						if (instr.isNull("TOL" + t + "TYPE") && instr.isNull("TOL" + t + "SUMDIRECTION"))
							continue;
						System.out.println(wods.getString("WONUM") + " instrument " + instr.getString("INSTRSEQ")
							+ " point " + point.getString("POINT") + " tolerance " + t
							+ ": as-found " + point.getString("ASFOUNDTOL" + t + "LOWER") + " / " + point.getString("ASFOUNDTOL" + t + "UPPER")
							+ ", as-left " + point.getString("ASLEFTTOL" + t + "LOWER") + " / " + point.getString("ASLEFTTOL" + t + "UPPER"));
					}
				}
			}
		}
		woDataSheets.save();
	}
}
