/*
 * Decides whether the server may run by reading an encoded file under the working directory's
 * license folder, decoding it with Cd and wrapping the bytes in LInfo. li() does this once and
 * caches the result in the statics loaded and ret, so later calls return the first answer.
 * checkingL fills the shared fields (info, licenseVersionInfo, isUnicode, companyName and the demo
 * fields) that the other getters read. Until li() or setLiteVersion has run, those getters see
 * only the defaults. On failure, licenseNotFoundMessage holds an error text prefixed with "0|".
 */
package m2soft.rdsystem.server.core.rddbagent.util.serverexport;

import java.io.File;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;

import m2soft.rdsystem.server.Server;
import m2soft.rdsystem.server.core.rddbagent.util.Cd;
import m2soft.rdsystem.server.resource.ErrorMessage;

/**
 * 
 * <p>Title: the RDServer License(licensefile)</p>
 * <p>Description: the RDServer License check method </p>
 */

public final class L {

	static final byte BYTE = 0x06;

	private static final String VERSION_INFO = "5.0";
	private static final boolean UNICODE_VERSION = false;
	static String UNABLE_SERVICE_MSG = "Unable to provide the service since the license file doesn't match with the current RDServer Version "
			+ VERSION_INFO;
	static long ONEDAYMILISECONDS = 24 * 60 * 60 * 1000;

	private static boolean isValidTime = false;
	private static boolean isDemo = false;
	static String demoTerm = "";

	private static int MAXLIMIT = 1000; // server max limit Value

	private static boolean isUnicode = UNICODE_VERSION;

	private static boolean iisLite = false;

	private static String liteVersion = VERSION_INFO;

	public static String llfname;
	
	public static String licenseNotFoundMessage = null;

	static String companyName = "";
	
	public static boolean loaded = false;
	static boolean ret =false;

	static String licenseVersionInfo = "";

	
	public static boolean debug = false;
	
	static LInfo info = null;

	public static String getServerInfoString() {
		return UNABLE_SERVICE_MSG;
	}

	/**
	 * Runs in a fixed order: checkingL first sets info, then the address test can still turn a
	 * passing result into false. The final answer is also stored through setValidTime.
	 */
	public static boolean li() {
		if (loaded)
			return ret;
		
		ret = false;
		
		
		String lfname = getLFile(); // licensefile name setting
		llfname = lfname;
		if (lfname != null && (new File(lfname)).exists()) {
			ret = checkingL(lfname); // encrypt license file check
			if (!ret) {
				licenseNotFoundMessage = "0|"+ErrorMessage.get("00005") + " (" + lfname + ")";
			}
			if(info != null && info.g10()!=null) {
				// A non-null g10 value must equal this host's address string, otherwise the
				// license is rejected even if the file itself checked out.
				if(!getRDServerIp().equals(info.g10())) {
					licenseNotFoundMessage = "0|"+ErrorMessage.get("00006");
					ret = false;
				}
			}
			
		} else {
			licenseNotFoundMessage = "0|"+ErrorMessage.get("00002")
					+ " (" + lfname + ")";
		}
		
		setValidTime(ret);
		loaded = true;
		return ret;
	}

	/**
	 * A version string containing "5.0" (for example "5.0" or "5.01") passes only for a
	 * non-unicode license. Any other string is parsed as a float and passes only for a unicode
	 * license at or above 5.0. For example, unicode "6.0" gives true and "4.0" gives false.
	 */
	public static boolean isValidLicense() {
		boolean ret = false;
		if (licenseVersionInfo.indexOf(VERSION_INFO) != -1) {
			if (!L.isUnicodeVersion()) {
				ret = true;
			} else {
				ret = false;
			}
		} else {
			Float licenseversion = Float.valueOf(licenseVersionInfo);
			Float serverversion = Float.valueOf(VERSION_INFO);
			if (L.isUnicodeVersion() && licenseversion >= serverversion) {
				ret = true;
			}
			if(debug)Server.debugPrint("RDServer : unicode: "+ L.isUnicodeVersion()+", licenseversion="+licenseversion+" ,serverversion="+serverversion);
		}
		return ret;
	}

	/**
	  * 라이센스의 수출 버전을 알려준다.
	  * @return 'ek,us,jp,ru,cn,tw,vn,hk,po,il' 정보를 0,1로 구분한 문자열
	  */
	 public static String getExportLicense() {
		 // All ten flags default to zero when no license is loaded or it carries no export string.
		 String defExportlicense = "0,0,0,0,0,0,0,0,0,0";
		 String lstr = null;
		 if (info != null && (lstr =  info.getExportLicense()) != null)  defExportlicense = lstr;
		 
			if (debug) {
				System.out.println("L - getExportLicense() String : " + defExportlicense);
				if (lstr != null)
					System.out.println("L - permitedExportLicense : " + info.getPermittedExportLicenseTypeNames());
				else
					System.out.println("Not Check File Export License Version");
			}

			return defExportlicense;
		 
		 
	 }
	 
	 /**
	  * 현재 저장된 라이센스 파일에서 해당 라이센스 버전을 허용하는지를 알려준다.
	 * @param export_license_type : 수출 라이센스 종류
	 * @return  해당 라이센스를 허용하면 true, 그외 false
	 * @throws Exception
	 */
	public static boolean isSupportedExportLicense(int export_license_type) throws Exception {
		 // Returns false when no license has been loaded yet.
		 if (info != null) 	return info.isPermitExportLicense(export_license_type);
		 
		 return false;
	 }
	 
	 
	 /**
	  * 
	  * @return true : unicode license-version 
	  */
	 public static boolean isUnicodeVersion() {
		 return isUnicode;
	 }

	 static void setValidTime(boolean v) {
		 isValidTime = v;
	 }	
	 
	 static boolean getValidTime() {
	   return isValidTime;
	 }

	 private static String getLFile() {
		 String dir = System.getProperty("user.dir") +			 
			"/license";
		 // If user.dir/license is a directory, the file is read from license/license inside it.
		 // Otherwise the path itself is the file. For example, /opt/rd containing a license folder
		 // yields /opt/rd/license/license.
		 if ((new File(dir)).isDirectory()) {
			 dir = dir + "/license";
		}
		 return dir;
	 }
	 
	 static String getServerVersion() {
		 return VERSION_INFO;
	 }
	 
	 
	 /**
	  * @param lpath : licensefile path
	  * @return true:valid license, false: invalid license
	  */
	 private static boolean checkingL(String lpath) {
		boolean ret = false;
		byte[] encoded = null;
		
		int limit = 0;
		String term = null;
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd"); //20080527
		Cd decoder = new Cd();
		
		try {
			File licenseFile = new File(lpath);
			// An unreadable file leaves encoded null, so the method returns false.
			if(licenseFile.canRead()){
				encoded = decoder.Decode(licenseFile);
			}else{
				System.out.println("Can't read from the \""+lpath+"\" file ,Check license file permission");
			}
		} catch (Exception e1) {
				e1.printStackTrace();
		}
		if (encoded != null) {
			info = new LInfo(encoded);
			licenseVersionInfo = info.g2();
			isUnicode = info.g8();
			
			try {
				// Reinterprets the name's default-charset bytes as EUC-KR and keeps the raw string
				// if that fails.
				companyName = new String(info.g5().getBytes(), "EUC-KR");
			} catch (Exception ex) {
				companyName = info.g5();
			}
			
			limit = info.g3();
			if (limit == 0)
				limit = MAXLIMIT;
			
			term = info.g4();
			if (term != null) {
				try {
					// The term holds the start and end dates as yyyyMMdd in characters 0–7 and
					// 8–15. A shorter term throws, is caught, and leaves ret false.
					String startStr = term.substring(0, 8);
					String endStr = term.substring(8, 16);
					Date startDate =dateFormat.parse(startStr);
					// Both bounds are pushed out by a day because after/before are strict. For the
					// term 2008052720080627, today must fall after May 26 and before June 28, so
					// May 27 through June 27 both count.
					startDate.setTime(startDate.getTime()-ONEDAYMILISECONDS);
					Date endDate =dateFormat.parse(endStr);
					endDate.setTime(endDate.getTime()+ONEDAYMILISECONDS);
					// Formatting and re-parsing cuts today down to midnight, so it compares evenly
					// with the parsed bounds.
					Date today =dateFormat.parse(dateFormat.format(new Date()));
					if( ( today.after(startDate) &&  today.before(endDate) )  || ( limit == 0)  || (startStr.equals("00000000") && endStr.equals("00000000"))  ){
						ret = true;
					}
					if(!startStr.equals("00000000")){
						setIsDemo(true);
						setDemoTerm(startStr+"~"+endStr);						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}

	public static void setLiteVersion(String licensefile) {
		// Re-runs checkingL on the given path, refreshing the shared fields but not loaded, ret or
		// iisLite.
		checkingL(licensefile);
	}
	
	public static boolean isLiteVersion() {
		return iisLite;
	}
	public static String getLiteVersion() {
		return liteVersion;
	}

	private static void setIsDemo(boolean demo) {
		isDemo = demo;
	}

	public static boolean IsDemo() {
		return isDemo;
	}

	public static String getCompanyName() {
		return companyName;
	}
	public static String getUserName() {
		return companyName;
	}

	
	public static String getdeMoTerm() {
		return demoTerm;
	}
	
	private static void setDemoTerm(String term) {
		demoTerm = term;
	}
	
	private static String getRDServerIp() {
		// If the lookup fails, the loopback address is what gets compared against g10.
		String ip = "127.0.0.1";
		try {
			ip = InetAddress.getLocalHost().getHostAddress();
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
		
		return ip;
	}
}
