/*
 * Exposes one native method taking config, cell sizes, labels, document bytes and file names,
 * returning an int.
 */
package com.talsara.fps;

class MaFpsMake2DCodeAIJni {
	
	static {
		// Loads the native library once, at class initialization.
		System.loadLibrary("MaFpsMake2DCodeAIJni");
	}
		
	native int iGen2DCodeAIJni(String    strServerAddr, 			
	    		    		   String 	 strRowConfig,
							   int       iCellCt,
							   int       iCellLn,
							   String    strEUKR,
							   String    strEUAL,
							   String	 strAsia,
							   String	 strAss,							   							   
							   byte[]    createdData,
    		                   String   strDataFname,
    		                   String	strFILEname);	
}
