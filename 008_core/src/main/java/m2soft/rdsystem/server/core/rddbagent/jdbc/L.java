/*
 * Checks the server license once and keeps the results in static fields for the rest of the
 * process. li reads the license file under the license property path, passes it to Cd for
 * decoding, builds an LInfo from the bytes and copies the version, Unicode, company, limit and
 * term values out of it. It then rejects the license if the term has expired or if the IP, MAC
 * address or CPU count does not match. isValidLicense later compares the stored license version
 * with the server version. The getters return only defaults until li has run, and
 * getLicenseErrorMessage holds the reason for the last rejection.
 */
package m2soft.rdsystem.server.core.rddbagent.jdbc;

import java.io.File;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;

import m2soft.rdsystem.server.Server;
import m2soft.rdsystem.server.core.rddbagent.UC;
import m2soft.rdsystem.server.core.rddbagent.util.Cd;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.logger.RdLogManager;

public final class L
{
    /**
     * Server version, used both as a substring and as a number in isValidLicense.
     */
    private static final String VERSION_INFO = "5.0";

    private static final boolean UNICODE_VERSION = false;
    
    private static LInfo info = null;

    private static boolean loaded = false;
    
    private static boolean isValidLicenseFile = false;
    
    private static boolean isDemo = false;

    private static boolean isUnicode = false;
    
    private static boolean isLite = false;
    
    private static String demoTerm = "";

    /**
     * Fallback passed to UC.setLimit when the license gives 0.
     */
    private static int MAXLIMIT = 1000;

    private static String licenseErrorMessage = "";
	
	private static String companyName = "";

	private static String liteVersion = "5.0";
	
	private static String liteKeyName = "Lite";

	private static String licenseVersionInfo = "";
	
    public static boolean debug = false;

	public static boolean li()
    {
        // loaded is set before any check runs, so only the first call does the work; later calls
        // return the cached outcome, including false after a failure, without reading the file
        // again.
        if (loaded) return isValidLicenseFile;

        loaded = true;
        
        String licenseFileName = RDUtil.getLicensePropPath() + "/license";
        
        File licenseFile = new File(licenseFileName);

        // Each failure path stores a message beginning with "0|" and returns false, leaving
        // isValidLicenseFile false.
        if (licenseFile.exists() == false)
        {
            licenseErrorMessage = "0|RDServer license file not found (" + licenseFileName + ")";

            return false;
        }
        else if (licenseFile.canRead() == false)
        {
            licenseErrorMessage = "0|Can't read from the \"" + licenseFileName + "\" file ,Check license file permission";

            return false;
        }
        
        byte[] decodeBytes = null;
        try
        {
        	Cd cd = new Cd();

        	decodeBytes = cd.Decode(licenseFile);
        	
        	// A null result from Decode is reported as a decoding error, separately from an
        	// exception thrown by Decode.
        	if (decodeBytes == null)
        	{
        		licenseErrorMessage = "0|License file decoding error (decoding data is null)";

        		return false;
        	}
        }
        catch(Exception e)
        {
            RdLogManager.getInstance().getErrorLog().log("L", "li", e, 0);

        	licenseErrorMessage = "0|License file decoding error (" + e.getMessage() + ")";

        	return false;
        }
        
        try
        {
            info = new LInfo(decodeBytes);
        }
        catch(Exception e)
        {
            RdLogManager.getInstance().getErrorLog().log("L", "li", e, 0);

        	licenseErrorMessage = "0|License error (" + e.getMessage() + ")";

        	return false;
        }

        if(info.g2() != null )
		{
            String tmp_key = info.g2();

            // license 버전에 정보가 있을 때 (Lite)
            int liteIndex = tmp_key.indexOf(liteKeyName);
            
            // A version containing "Lite" is cut before that marker; for example, "5.0Lite" sets
            // isLite and stores "5.0" both as liteVersion and as the version that isValidLicense
            // later checks.
            if(liteIndex != -1)
            {
                isLite = true;
                liteVersion = tmp_key.substring(0,liteIndex);
                tmp_key = tmp_key.substring(0,liteIndex);
            }
          	licenseVersionInfo = tmp_key;
		}

        isUnicode = info.g8();

		companyName = info.g5();

		int maxLimit = 0;

		maxLimit = info.g3();
		// A limit of 0 in the license falls back to MAXLIMIT, so 1000 is passed on.
		if(maxLimit == 0) maxLimit = MAXLIMIT;
		UC.setLimit(maxLimit);

        String term = info.g4();

        // A term of sixteen '0' characters skips the date check. Any other term is read as two
        // yyyyMMdd dates, the start in characters 0-7 and the end in 8-15; a shorter term makes
        // substring throw, and the license fails through the catch below.
        if(term != null && !term.equals("0000000000000000")) 
        {
            try 
            {            	
            	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
            	
                String startDate = term.substring(0, 8);
                String endDate = term.substring(8, 16);
                
                // isDemo and demoTerm are set before the dates are parsed, so they keep these
                // values even when parsing fails afterwards.
                isDemo = true;

                demoTerm = startDate+"~"+endDate;

                Date sd = dateFormat.parse(startDate);
                
                Date ed = dateFormat.parse(endDate);

                sd.setTime(sd.getTime() - 86400000L);
                // The end bound is moved one day later (86400000 ms), so a license ending on day D
                // still passes on D+1 and fails from D+2.
                ed.setTime(ed.getTime() + 86400000L);

                // Formatting and reparsing the current date drops the time of day, so the
                // comparison is by calendar date.
                Date cd = dateFormat.parse(dateFormat.format(new Date()));

                if(cd.after(ed))
                {
                    licenseErrorMessage = "0|RDServer time expired license key (" + endDate + ")";

                    return false;
                }
            }
            catch(Exception e) 
            {
            	RdLogManager.getInstance().getErrorLog().log("L", "li", e, 0);

            	licenseErrorMessage = "0|License error (" + e.getMessage() + ")";

                return false;
            }
        }

        // IP 체크
        if(info.g10() != null)
		{
			// Each of the IP, MAC and CPU checks runs only when the license carries that value and
			// needs an exact string match; any Throwable raised while reading the local value also
			// rejects the license.
			try
			{
				// Only the single address returned for the local host name is compared.
				String localIp = InetAddress.getLocalHost().getHostAddress();

				if(!localIp.equals(info.g10()))
				{
                    licenseErrorMessage = "0|This system has no permitted RDServer license since IP does not match.";

	        		RdLogManager.getInstance().getErrorLog().log("L", "li",
	        				licenseErrorMessage + "\nlocal ip:" + localIp + " license ip:" + info.g10(), 0);

	        		return false;
	        	}
			}
			catch(Throwable e)
			{
            	RdLogManager.getInstance().getErrorLog().log("L", "li", e, 0);

            	licenseErrorMessage = "0|License error (" + e.getMessage() + ")";

                return false;
			}
        }
        
        // 맥어드레스 체크
        if(info.g11() != null)
        {
            try
            {
                String macAddr = UUIDGen.macAddress;

                if (!macAddr.equals(info.g11()))
                {
                    licenseErrorMessage = "0|This system has no permitted RDServer license since MAC address does not match.";

                    RdLogManager.getInstance().getErrorLog().log("L", "li",
                            licenseErrorMessage + "\nlocal MAC:" + macAddr + " license MAC:" + info.g11(), 0);

                    return false;
                }
            }
            catch (Throwable e)
            {
                RdLogManager.getInstance().getErrorLog().log("L", "li", e, 0);

                licenseErrorMessage = "0|License error (" + e.getMessage() + ")";

                return false;
            }
        }

        // cpu 개수 체크
        if(info.g12() != null)
        {
            try
            {
                // The processor count is compared as a decimal string; for example, 8 processors
                // must match the license value "8" exactly.
                String cpuCount = Integer.toString(
                        Runtime.getRuntime().availableProcessors());

                if (!cpuCount.equals(info.g12()))
                {
                    licenseErrorMessage = "0|This system has no permitted RDServer license since the number of CPUs does not match.";

                    RdLogManager.getInstance().getErrorLog().log("L", "li",
                            licenseErrorMessage + "\nlocal CPU:" + cpuCount + " license CPU:" + info.g12(), 0);

                    return false;
                }
            }
            catch (Throwable e)
            {
                RdLogManager.getInstance().getErrorLog().log("L", "li", e, 0);

                licenseErrorMessage = "0|License error (" + e.getMessage() + ")";

                return false;
            }
        }
        
        // Reached only after every check that applies has passed.
        isValidLicenseFile = true;

        return isValidLicenseFile;
    }

    /*
     * Server와 호환성을 확인한다.
     * license 버전에 서버 버전이 포함되어 있으면 Unicode 가 아닌 license 만 허용하고,
     * 그 외에는 Unicode license 이면서 license 버전이 서버 버전 이상일 때 허용한다.
     */
	public static boolean isValidLicense()
	{
		boolean ret = false;

       	// Because this is a substring test, "5.0" and also "15.0" take this branch and pass only
       	// for a non-Unicode license; "6" goes to the numeric branch and passes only for a Unicode
       	// license, since 6.0 >= 5.0.
       	if(licenseVersionInfo.indexOf(VERSION_INFO) != -1)
       	{
			if(isUnicodeVersion()==UNICODE_VERSION)
	        {
				ret = true;
	        }
	       	else
	       {
				ret = false;
	       }
       	}
       	else
       	{
		    // A version that is not a number makes Float.valueOf throw NumberFormatException, and
		    // this method does not catch it.
		    Float licenseversion = Float.valueOf(licenseVersionInfo);
		    Float serverversion = Float.valueOf(VERSION_INFO);
        
		    if(isUnicodeVersion())
		    {
		    	if(licenseversion >= serverversion)
		     	{
		           ret = true;
		    	}
		    }

		    if(debug) Server.debugPrint( "RDServer : unicode: " 
							+ isUnicodeVersion()
										+ ", licenseversion=" + licenseversion
										+ " ,serverversion=" + serverversion );		       	
       	}
				
		return ret;
	}
	
	public static String getUnableServiceMsg()
	{
		return "Unable to provide the service since the license file doesn't match with the current RDServer Version " + VERSION_INFO;
	}
	
	public static String getExportLicense()
	{
        // Returned unchanged when no license is loaded or the license supplies no export string.
        String defExportlicense = "0,0,0,0,0,0,0,0,0,0";

        String lstr = null;

		if( info != null )
		{
			lstr = info.getExportLicense();

			if( lstr != null )
			{
				defExportlicense = lstr;
			}
		}

		if( debug )
		{
			System.out.println("L - getExportLicense() String : "+ defExportlicense);

			if( lstr != null )
        		System.out.println("L - permitedExportLicense : "+ info.getPermittedExportLicenseTypeNames());
            else
        		System.out.println("Not Check File Export License Version");
		}
		return defExportlicense;
	}
    
    public static boolean isSupportedExportLicense(int export_license_type) throws Exception
    {
        // Before li has built info, every export type is reported as unsupported.
        if ( info != null )
        {
            return info.isPermitExportLicense( export_license_type );
        }
    	return false;
    }

    public static boolean isUnicodeVersion()
    {
        return isUnicode;
    }
    
	public static String getServerVersion()
	{
		return VERSION_INFO;
	}
	
	public static boolean isLiteVersion()
	{
	    return isLite;
	}

	public static String getLiteVersion()
	{
	    return liteVersion;
	}
    
    public static boolean IsDemo()
    {
        return isDemo;
    }
    
	/**
	 * Returns the same field as getCompanyName.
	 */
	public static String getUserName()
	{
		return companyName;
	}
	
	public static String getCompanyName()
	{
		return companyName;
	}

    public static String getDemoTerm()
    {
        return demoTerm;
    }

    /**
     * Stays empty unless a check in li has failed.
     */
    public static String getLicenseErrorMessage()
    {
        return licenseErrorMessage;
    }
}
