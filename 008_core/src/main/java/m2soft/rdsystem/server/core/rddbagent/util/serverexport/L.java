/*
 * Loads the license file, checks it once and keeps the results in static fields that the other
 * methods report. li() builds the path under the working directory and calls checkingL, which
 * decodes the file through Cd and parses it with LInfo. It then rejects a license that names an IP
 * other than the local host's. checkingL sets info, the version string, the lite, unicode and demo
 * flags and the user name as side effects. For this reason, isValidLicense, getExportLicense and
 * isSupportedExportLicense only give license-based answers after li() or setLiteVersion(String)
 * has run.
 */
package m2soft.rdsystem.server.core.rddbagent.util.serverexport;

import java.io.File;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;

import m2soft.rdsystem.server.Server;
import m2soft.rdsystem.server.core.rddbagent.util.Cd;

public final class L {
	final static byte BYTE = 6;
	private final static String VERSION_INFO = "5.0";
	private final static boolean UNICODE_VERSION = false;
	static String UNABLE_SERVICE_MSG = "Unable to provide the service since the license file doesn't match with the current RDServer Version "+VERSION_INFO;
	/**
	 * 1000*60*60*24 = 86,400,000 ms, which fits in an int before it is widened to long.
	 */
	static long ONEDAYMILISECONDS = 1000*60*60*24;
	private static boolean isValidTime = false;
	private static boolean isDemo = false;
	static String demoTerm = "";
	private static int MAXLIMIT        = 1000;
	private static boolean isUnicode	= false;
	private static boolean iisLite	= false;	//lite 여부(false:일반버전, true:라이트버전
	private static String	liteVersion	= VERSION_INFO; 	// lite 버전
	private static String LITEKEYNAME = "Lite";
	public static String llfname;
	public static String  licenseNotFoundMessage = null;
	static String userName = "";
	public static boolean loaded = false;
	static boolean ret = false;
	static String licenseVersionInfo = "";
	public static boolean debug = false;
	static LInfo info = null;
	
	public static String getServerInfoString(){
		return UNABLE_SERVICE_MSG;
	}
	
	public static boolean li(){
		// After the first call, the cached result is returned even if the file later changes.
		// loaded is set whether the check passed or failed.
		if(loaded)
			return ret;
		ret = false;
		
		String lfname = getLFile();
		llfname = lfname;
		if ( lfname!=null && (new File(lfname)).exists()){
			ret = checkingL(lfname);
			if(!ret){
				// Set for every false result from checkingL, which includes a file that cannot be
				// read or decoded, not only an expired term.
				licenseNotFoundMessage
				= "0|RDServer time expired license key (" + lfname + ")";
			}
			// license bound to a specific server IP
			if(info!=null && info.g10()!=null && !getRDServerIp().equals(info.g10())){
				licenseNotFoundMessage
				= "0|This system(" + getRDServerIp() + ") has no permitted RDServer license.";
				ret = false;
			}
		}else{
			licenseNotFoundMessage
			= "0|RDServer license file not found (" + lfname + ")";
		}
		// Stores the final result, including the IP check, for getValidTime.
		setValidTime(ret);
		loaded = true;
		return ret;
	}

	public static boolean isValidLicense(){
		boolean ret = false;
		// Example: a license version of "5.0" contains "5.0", so it is valid only on a non-unicode
		// license. In the other branch, "5.1" on a unicode license gives 5.1 >= 5.0, which is
		// valid. An empty or non-numeric version makes Float.valueOf throw NumberFormatException.
		if (licenseVersionInfo.indexOf(VERSION_INFO)!=-1){
			if(!isUnicodeVersion()){
				ret = true;
			}else{
				ret = false;
			}
		}else{
			// unicode license must be at least the server version
			Float licenseversion = Float.valueOf(licenseVersionInfo);
			Float serverversion   = Float.valueOf(VERSION_INFO);
			if (isUnicodeVersion() && licenseversion>=serverversion){
				ret = true;
			}
			if (debug)	Server.debugPrint("RDServer : unicode: "+ isUnicodeVersion() +", licenseversion="+licenseversion +" ,serverversion="+ serverversion  );
		}	
		return ret;
	}

	public static String getExportLicense(){
		// Ten zero fields are returned when no license has been parsed or the license has no
		// export string.
		String defExportlicense = "0,0,0,0,0,0,0,0,0,0";
		String lstr = null;
		if(info!=null){
			lstr = info.getExportLicense();
			if (lstr!=null) defExportlicense = lstr ;
		}
		if(debug){
			System.out.println("L - getExportLicense() String : "+defExportlicense);
			if (lstr!=null ){
				System.out.println("L - permitedExportLicense : "+info.getPermittedExportLicenseTypeNames());
			}else{
				System.out.println("Not Check File Export License Version");
			}
		}
		return defExportlicense;
	}

	public static boolean isSupportedExportLicense(int export_license_type) throws Exception{
		if(info!=null){
			return info.isPermitExportLicense(export_license_type);
		}
		return false;
	}

	public static boolean isUnicodeVersion(){
		return isUnicode;
	}
	
	static void setValidTime(boolean v){
		isValidTime = v;
	}
	
	static boolean getValidTime(){
		return isValidTime;
	}
	
	private static String getLFile() {
		String dir = System.getProperty("user.dir")+"/license";
		// if "license" is a directory, the license file lies inside it
		if(new File(dir).isDirectory()){
			dir = dir+"/license";
		}
		return dir;
	}

	
	static String getServerVersion(){
		return VERSION_INFO;
	}
	
	private static boolean checkingL(String lpath) {
		boolean ret = false;
		byte[] retenc = null;
		int u = 0;
		String t = null;
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
		Cd fd = new Cd();
		
		try {
			File licensef = new File(lpath);
			if(licensef.canRead()){
				retenc = fd.Decode(licensef);
			}else{
				System.out.println("Can't read from the \""+lpath+"\" file ,Check license file permission");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// retenc is null when the file cannot be read or Decode threw. In that case ret stays
		// false and info keeps whatever it held before.
		if(retenc!=null){
			info = new LInfo(retenc);
			if(info.g2() !=null){
				String tmp_key = info.g2();
				int inx = tmp_key.indexOf(LITEKEYNAME);
				// Example: the key "5.0Lite" turns on the lite flag, and "5.0" becomes both the
				// lite version and licenseVersionInfo.
				if (inx!=-1) {
					setLiteVersion(true, tmp_key.substring(0,inx));
					tmp_key = tmp_key.substring(0,inx);
				}
				licenseVersionInfo = tmp_key;
			}
			
			isUnicode = info.g8();
			try {
				// Re-reads the name's default-charset bytes as EUC-KR, and keeps the raw string if
				// that fails.
				userName = new String(info.g5().getBytes(),"EUC-KR");
			} catch (Exception ex) {
				userName = info.g5();
			}

			u = info.g3();
			
            // A user count of zero is replaced by MAXLIMIT (1000).
            if(u == 0)
            	u = MAXLIMIT;			
			
			t = info.g4();      	
			
        	// term is "yyyyMMddyyyyMMdd" (start, end); all zeros means unlimited
        	if(t!=null){
	        	try {
					String s = t.substring(0,8);
					String e = t.substring(8,16);
					
					Date sd = f.parse(s);
					// The start is moved back one day and the end forward one day. Because the
					// strict after/before checks compare whole days, the first and last days of
					// the term both pass.
					sd.setTime(sd.getTime()-ONEDAYMILISECONDS);
					
					Date ed = f.parse(e);
					ed.setTime(ed.getTime()+ONEDAYMILISECONDS);
					
					// Formatting and then parsing cuts the current time to midnight, so the
					// comparison is made per day.
					Date cd = f.parse(f.format(new Date()));
					if(cd.after(sd) && cd.before(ed) || u==0 || (s.equals("00000000") &&e.equals("00000000"))){
						ret = true;
					}
					
					// Any start other than all zeros marks the license as a demo and records
					// "start~end".
					if(!s.equals("00000000")){
						setIsDemo(true);
						setDemoTerm(s+"~"+e);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
        	}
		}
		return ret;
	} 
	public static void setLiteVersion(String licensefile){
		// Runs checkingL directly, skipping li's cache and the IP check. It refreshes the static
		// fields but throws away the result.
		checkingL(licensefile);
	}
	
	private static void setLiteVersion(boolean isLite, String version){
		iisLite = isLite;
		liteVersion = version;
	}
	
	public static boolean isLiteVersion(){
		return iisLite;
	}
	
	public static String getLiteVersion(){
		return liteVersion;
	}
	
	private static void setIsDemo(boolean demo){
		isDemo = demo;
	}
	public static boolean IsDemo(){
		return isDemo;
	}
	
	public static String getUserName(){
		return userName;
	}
	
	public static String getdeMoTerm(){
		return demoTerm;
	}
	
	private static void setDemoTerm(String term){
		demoTerm = term;
	}
	
	private static String getRDServerIp(){
		String ip ="127.0.0.1";
		try {
			ip = InetAddress.getLocalHost().getHostAddress();
        } catch (Throwable ex) {
           ex.printStackTrace();
        }
		return ip;
	}
	
	public static void main(String args[]){
		System.out.println(li());
		System.out.println(getExportLicense());
		LInfo i = info;
		System.out.println(i.getPermittedExportLicenseTypeNames());
	}
}
