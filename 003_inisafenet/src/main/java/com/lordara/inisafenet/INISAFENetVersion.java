/*
 * Holds the SDK version string: getVersion prints it between dashed lines to standard output,
 * Version returns it, and main only calls getVersion.
 */
package com.lordara.inisafenet;

/**
 * 	버전정보를 리턴 한다.
 * 
 *
 */
public class INISAFENetVersion {
	
	static String version = "6.3.1";
	
	/**
	 * 해당 버전정보를 출력한다.
	 * 
	 *
	 */
	static public void getVersion() {		
		
		System.out.println("-----------------------------------------------------");
		System.out.println("INISAFENET JAVA SDK Version : " + version);		
		System.out.println("-----------------------------------------------------");
	}
	
	/**
	 * 해당 버전정보를 리턴한다.
	 * @return 
	 * 버전정보
	 */
	static public String Version() {
		return version;
	}
	
	static public void main(String args[]) {
		getVersion();
	}
}
