/*
 * Declares one native int method whose implementation comes from a shared library loaded at class
 * initialization.
 */
package com.talsara.EPageSafer;

class MaFpsMake2DCodeRDJni {
	native int iGen2DCodeRDJni	(int   isCellCount, String isType, int isCellRow, int isECCLevel, String isInData, String isModClass, String isModVersion, String isOutData);
	static {
         System.loadLibrary("MaFpsMake2DCodeRdJni");
    }

}
