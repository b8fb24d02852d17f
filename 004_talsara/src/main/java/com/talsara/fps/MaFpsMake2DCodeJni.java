/*
 * Exposes one native method taking config, cell sizes, document bytes, labels, compress mode, hash
 * and sign, returning a byte array.
 */
package com.talsara.fps;

class MaFpsMake2DCodeJni {
	
	static {
		System.loadLibrary("MaFpsMake2DCodeJni");
	}

	/**
	 * iGen2DCodeNT passes byBinaryData.length as the length argument.
	 */
	native byte[] iGen2DCodeJniByte(String    strConfigData,
							   int       iCellCount,
							   int       iCellRow,
							   byte []   byBinaryData,
							   int 		 iBinaryDataLength,
							   String    strBodyTitle_EU_KR,
							   String    strBodyTitle_EU_AL,
							   String    strBodyTitle_ASIA,
							   String    strCompanyName_KR,
							   String    strCompanyName_EN,
							   int		 iCompress,
							   String    strHash,
							   String    strSign);
}
