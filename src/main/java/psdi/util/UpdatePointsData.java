/*
 * Command-line tool that logs into a server session and recomputes calibration point data for
 * datasheet plans. The arguments set the login, host, site and decimal separator. The separator
 * then sets the JVM's default locale before any connection is made. A failed connect prints the
 * error and the usage line, then exits. Once connected, the site filter goes on the session's user
 * info and the PLUSDSPLAN set is fetched. That set's updatePointsData call does the work and
 * returns the count printed at the end.
 */
package psdi.util;

import java.util.Locale;

import psdi.plusc.app.pluscds.PlusCDSSetRemote;

public class UpdatePointsData
{

  public UpdatePointsData()
  {
  }

  public static void main(String argv[])
  {

    String user = "maximo" ;
    String password = "maximo" ;
    String host = "localhost" ;
	String decSeparator = "." ;
    String site = null ;

    for(int i=0 ; i < argv.length ; i++) {
	  // Each argument is a two-character flag joined to its value, so "-uadmin" gives flag "-u"
	  // and token "admin". Lowercasing lets "-U" work too, and "-help" matches "-h".
	  String flag = argv[i].substring(0,2).toLowerCase() ;
	  String token = argv[i].substring(2) ;

	  if ( flag.equals("-u"))
	    user = token ;
	  else if (flag.equals("-p"))
		password = token ;
	  else if (flag.equals("-l"))
		host = token ;

	  if (flag.equals("-s"))
        site = token ;

	  if (flag.equals("-d"))
		decSeparator = token ;
	  else if (flag.equals("-h")) {
		System.out.println("Usage : UpdatePointsData -u<user> -p<password>" +
			" -l<host>  -d<decimal separator>  -help");
		System.exit(0) ;
	  }
    }

	//This is very important as we have to handle floats appropriately
	// as per the DecimalSeparator
	if (decSeparator.indexOf(",")!=-1)
	{
		// Any separator containing a comma, such as ",", selects the de_DE locale. Any other
		// separator leaves en_US as the default.
		Locale.setDefault(new Locale("de","DE"));
	}
	else //use the default en_US for the decimal separator to be used
	{
		Locale.setDefault(new Locale("en","US"));
	}

    MXSession ms= MXSession.getSession() ;
    ms.setUserName(user) ;
    ms.setPassword(password) ;
    ms.setHost(host) ;

    try
    {
      System.out.println("Connecting to ("+ms.getHost()+"/"+ms.getServer()+")") ;
      ms.connect() ;

    }
    catch (MXAccessException mxex)
    {
      String group=mxex.getErrorGroup();
      String key=mxex.getErrorKey();
      System.out.println("Group : "+group+" Key : "+key+" Message : "+mxex.getMessage());
      System.out.println("Usage : UpdatePointsData -u<user> -p<password>" +
      	" -l<host>  -d<decimal separator>  -help");
      System.exit(0);
    }
    catch (Exception ex)
    {
      ex.printStackTrace() ;
      System.out.println("Usage : UpdatePointsData -u<user> -p<password>" +
      	" -l<host>  -d<decimal separator>  -help");
      System.exit(0);
    }

    try {

      // Without -s the site stays null, and the run is reported as covering all sites.
      ms.getUserInfo().setSite(site) ;
      if (site == null)
        System.out.print("\nUpdating Calibration Points Data for all sites");
      else
        System.out.print("\nUpdating Calibration Points Data for sites: " + site);

	  PlusCDSSetRemote plans = (PlusCDSSetRemote)ms.getMboSet("PLUSDSPLAN");
      System.out.println("\nDatasheets found:" + plans.count()) ;

      int numPoints = plans.updatePointsData();
      System.out.println("\n Number of Calibration Points updated : " + numPoints) ;

      System.out.println("\n Data saved.") ;

    } catch (Exception e) {
		System.err.println(e.getMessage());
        e.printStackTrace() ;
    }
  }
}
