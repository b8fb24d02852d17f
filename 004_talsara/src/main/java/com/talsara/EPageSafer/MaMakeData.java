/*
 * Packs a company block and a data block into a self-describing record and unpacks such records
 * again. The record is a 10-byte marker, a 10-character size, the company bytes, a second
 * 10-character size and then the data bytes. For storage the record is serialized as a Java byte[]
 * object, gzipped and Base64-encoded. The compression helpers signal failure by returning the
 * single byte "E"; callers detect it by a length of 1 and map it to 4-digit error codes.
 */
package com.talsara.EPageSafer;

import com.talsara.futils.MaBase64Utils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class MaMakeData {
    /*
    ********************************************************************************
    *_______________________  Constant
    ********************************************************************************
    */

	public static final	  int	 MAX_RET_CODE        	= 4;

	final static          int    MAX_RET_LENGTH_SIZE 	= 10;

    /**
     * Width of the marker and of each size field in the record.
     */
    final static int    D_HEADER_SIZE   				= 10;

    /**
     * Marker that must open every decompressed record, else the readers return the header error.
     */
    final static String  D_HEADER  					= new String("MARKANYFPS");

    static final   String E_PARAMETER_SIGN_SIZE     = new String("9001");
    static final   String E_PARAMETER_WM_SIZE     	= new String("9002");

    static final   String E_HEADER                  = new String("9100");
    /**
     * Int form of E_HEADER, returned by iGenMaOrgFile.
     */
    static final          int E_IHEADER             = 9100;

    static final   String E_COMPRESS                = new String("9200");
    static final   String E_UNCOMPRESS              = new String("9201");
    static final          int E_ICOMPRESS           = 9200;
    static final          int E_IUNCOMPRESS         = 9201;
    static final          int E_IWRITE              = 9300;
    
    /*
    ********************************************************************************
    * 내부 WM Data 생성
    * strMakeSignWmData(int iCompanySize, byte[] baCompany, int iFpsDataSize, byte[] baFpsData)
    * WM Data 생성
    ********************************************************************************
    */
    public String   strMakeSignWmData(int iCompanySize, byte[] baCompany, int iFpsDataSize, byte[] baFpsData)
    {
    	int i=0,j=0;
    	String strRtn = new String("");
    	String strCompanySize = "";
    	String strFpsDataSize = "";

    	byte [] readbyte;    	

    	// Buffer size is both blocks plus three 10-byte fields: 4 company bytes and 100 data bytes
    	// give 134.
    	readbyte = new byte[iCompanySize + iFpsDataSize + D_HEADER_SIZE*3];
         
    	/**
    	 * int  값을 스트링으로
    	 */	
	    strCompanySize = strIntToStr(iCompanySize, MAX_RET_LENGTH_SIZE, ' ');
    	// Sizes are right-padded with spaces, e.g. 4 becomes "4" and nine spaces; the readers trim
    	// the padding away.
    	strFpsDataSize = strIntToStr(iFpsDataSize, MAX_RET_LENGTH_SIZE, ' ');

    	System.arraycopy(D_HEADER.getBytes(),0,readbyte,i,D_HEADER_SIZE);
    	i+=D_HEADER_SIZE;

    	System.arraycopy(strCompanySize.getBytes(),0,readbyte,i,D_HEADER_SIZE);
    	i+=D_HEADER_SIZE;
    	
    	// baCompany must hold at least iCompanySize bytes or arraycopy throws
    	// IndexOutOfBoundsException.
    	System.arraycopy(baCompany,0,readbyte,i,iCompanySize);
    	i+=iCompanySize;

    	System.arraycopy(strFpsDataSize.getBytes(),0,readbyte,i,D_HEADER_SIZE);
    	i+=D_HEADER_SIZE;

    	System.arraycopy(baFpsData,0,readbyte,i,iFpsDataSize);
    	i+=iFpsDataSize;
    	
    	byte[] b = byteGZipCompress(readbyte);
    	// A gzip stream is always longer than one byte, so a length of 1 can only be the failure
    	// marker.
    	if (b.length == 1) return E_COMPRESS;

    	strRtn = MaBase64Utils.base64Encode(b);
    	return strRtn;
    }

/**************** byteGetWaterMark ****************/
    /**
     * signedWmData에서 FpsData를 꺼내어 리턴
     */
    public byte[] byteGetWaterMark(int strCommand, String signedWmData)
    {
    	// Skips the company block using the first size field and returns the data block; errors
    	// are returned as the bytes of "9201" or "9100" rather than thrown.
    	byte[] tab = null;
        int iStart = 0;
        String sSeek = new String("");
        byte[] b1 = new byte[D_HEADER_SIZE];
        byte[] b2 = new byte[D_HEADER_SIZE];         
        String sGetValue = new String("");
        int iGetValueStart = 0;
        int iGetValueEnd = 0;
        int iSize = 0;
        
        byte[] bb = MaBase64Utils.base64Decode(signedWmData);

        tab = byteGZipUnCompress(bb);
    	if (tab.length == 1) return E_UNCOMPRESS.getBytes();

		System.arraycopy(tab, 0, b1, 0, D_HEADER_SIZE);
		iStart += D_HEADER_SIZE;

		if ((new String(b1)).equals(D_HEADER))
    	{
			System.arraycopy(tab, iStart, b2, 0, D_HEADER_SIZE);
    		iStart += D_HEADER_SIZE;

    		// Jumps over the company bytes: with a company size of 4, iStart moves from 20 to 24,
    		// where the data size field sits.
    		iStart += Integer.parseInt((new String(b2)).trim());

			System.arraycopy(tab, iStart, b2, 0, D_HEADER_SIZE);
    		iStart += D_HEADER_SIZE;

    		iSize = Integer.parseInt((new String(b2)).trim());
    		
    		byte[] com = new byte[iSize];
			System.arraycopy(tab, iStart, com, 0, iSize);
    		return com;
    	}
    	else return E_HEADER.getBytes();    		 
    }

/**************** iGenMaOrgFile ****************/
    /**
     * 원문 생성
     */
    public int iGenMaOrgFile(String strOrgNoWmFile, int iNoWmDataLen, byte[] byteNoWmData, int iDecSize, String signedWmData)
    {
    	// Writes a file in four parts: iNoWmDataLen as a 10-character NUL-padded field, the first
    	// iNoWmDataLen bytes of byteNoWmData, the length of the record's first block in the same
    	// form, and then that block. Returns 0, E_IUNCOMPRESS, E_IHEADER or E_IWRITE.
    	int iSize = 0;
    	int iStart = 0;
        String strCompanySize = "";
    	String strFpsDataSize = "";
        byte[] b1 = new byte[D_HEADER_SIZE];
        byte[] b2 = new byte[D_HEADER_SIZE];         
        String sSeek = new String("");

        String sGetValue = new String("");
        int iGetValueStart = 0;
        int iGetValueEnd = 0;

    	String sTempOrgDataWithoutWm = new String("");
    	String sTempFlagCertVersion = new String("");    	
    	String sTempCompanyName = new String("");

    	byte[] bb = MaBase64Utils.base64Decode(signedWmData);

    	byte[] tab = byteGZipUnCompress(bb);
    	if (tab.length == 1) {
    		return E_IUNCOMPRESS;
    	}

    	System.arraycopy(tab, iStart, b1, 0, D_HEADER_SIZE);
		iStart += D_HEADER_SIZE;

		if ((new String(b1)).equals(D_HEADER))
    	{
    		System.arraycopy(tab, iStart, b2, 0, D_HEADER_SIZE);
    		iStart += D_HEADER_SIZE;

    		// The block read here is the one right after the first size field, the company block
    		// in strMakeSignWmData's layout.
    		byte[] com = new byte[Integer.parseInt((new String(b2)).trim())];
    		System.arraycopy(tab, iStart, com, 0, Integer.parseInt((new String(b2)).trim()));
    		iStart += Integer.parseInt((new String(b2)).trim());

    		// '0' as pad key selects NUL padding in vToChar, so 250 becomes "250" plus seven NULs.
    		strCompanySize = strIntToStr(iNoWmDataLen, MAX_RET_LENGTH_SIZE, '0');     
		    strFpsDataSize = strIntToStr(com.length, MAX_RET_LENGTH_SIZE, '0');

		    byte[] ba1 = strCompanySize.getBytes();
		    byte[] ba2 = strFpsDataSize.getBytes();

		    File outputFile = null;
    		outputFile = new File(strOrgNoWmFile);

     	    // Try-with-resources closes the stream on failure too, and any write exception becomes
     	    // E_IWRITE.
     	    try (BufferedOutputStream outputWriter = 	new BufferedOutputStream( new FileOutputStream ( outputFile ) )) {
				
				outputWriter.write(ba1, 0, ba1.length);
				outputWriter.write(byteNoWmData, 0, iNoWmDataLen);

				outputWriter.write(ba2, 0, ba2.length);
				outputWriter.write(com, 0, com.length);

				outputWriter.close();
     	    }
    	    catch (Exception e) {
    	        return E_IWRITE;
    	    }	
     	    return 0;
    	}
       	else return E_IHEADER;
    }

	/**
	 * Serializes the array with ObjectOutputStream inside a GZIPOutputStream; closing oos writes
	 * the gzip trailer, which has to happen before toByteArray or the stream would be incomplete.
	 */
	byte [] byteGZipCompress(byte [] b) {
		String compressedStream = new String("E");
		try {
			// --- GZIP Compression Object ---//
			ByteArrayOutputStream bos = new ByteArrayOutputStream();

			GZIPOutputStream gos = new GZIPOutputStream(bos);
			ObjectOutputStream oos = new ObjectOutputStream(gos);
        	oos.writeObject(b);

			oos.flush();
			oos.close();
			bos.close();

			return bos.toByteArray();
		}
		catch(Exception e) {
        	return compressedStream.getBytes();
		}
	}
	/**
	 * Reverses byteGZipCompress and returns the single byte "E" on any error.
	 */
	byte [] byteGZipUnCompress(byte [] b) {
		String unCompressedStream = new String("E");

		try {
			ByteArrayInputStream bis = new ByteArrayInputStream(b);

			GZIPInputStream gis = new GZIPInputStream(bis);
			ObjectInputStream ois = new ObjectInputStream(gis) {
				// Only a serialized byte array is accepted; any other class in the stream is
				// refused with InvalidClassException, which ends in the "E" result.
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					if (!byte[].class.getName().equals(desc.getName())) {
						throw new InvalidClassException(desc.getName());
					}
					return super.resolveClass(desc);
				}
			};
			byte [] unCompressedbyte = (byte []) ois.readObject();

			ois.close();
			bis.close();

			return unCompressedbyte;
		}
		catch(Exception e) {
        	return unCompressedStream.getBytes();
		}
	}
/**************** 기타 함수 ****************/
    void vToChar(int iv, char [] cv, int cnt, char cKey)
    {
        // Pads with cKey after the digits, except that '0' selects NUL characters, so literal zero
        // padding cannot be requested.
        Integer i = new Integer(iv);
        String s = new String(i.toString());
        for (int index = 0; index < (s.length()); index++){
            cv[index] = (s.charAt(index));
        }
        for (int index = s.length(); index < cnt; index++){
        	if( cKey == '0' )
        		cv[index] = (char)0;
        	else
	            cv[index] = cKey;
        }
	}
    /**
     * Fixed-width form of vToChar, e.g. strIntToStr(42, 10, ' ') gives "42" followed by eight
     * spaces.
     */
    String strIntToStr(int iv, int cnt, char cKey) {
        String word = new String();
        char [] cv = new char[cnt];

        vToChar(iv,cv,cnt,cKey);

        StringBuffer sb = new StringBuffer(cnt);
        
        sb.append(cv, 0, cnt);
        word = sb.toString();
        return word;
    }
    /**
     * 파라미터 유효 범위 체크
     */
    int iCheckParameter(String checkstr, int istart, int iend)
    {
		// Inclusive check on the KSC5601 byte count; a null string or encoding error counts as 0.
		int strlens = 0;

		try {
    		strlens = (checkstr.getBytes("KSC5601")).length;
		} catch( Exception ex)	{}

        if (strlens < istart || strlens > iend) {
            return -1;
        }
        else {
            return 0;
        }
    }

}
