package com.talsara.fps;

import com.talsara.fnets.ClientProgram;
import com.talsara.futils.MaBase64Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Variant that sends a sample file as the document after replacing the ConfValue and
 * copyfile:FileName placeholders in it. Return codes here are 5 characters long.
 */
public class MaFpsMake2DCodeAI {

	/**
	 * Five characters, matching MAX_RET_CODE. strGen2DCodeAI splits results at index 5.
	 */
	public static final String ISUCCESS = new String("00000");	// 성공
	public static final String IFAILED  = new String("10000");  // 실패
	public static final int iRetCodeStartIdx = 0;
	public static final int iRetCodeEndIdx   = 5;
	public static final int MAX_RET_CODE         = 5;
	static final int MAX_RET_LENGTH_SIZE  = 10;
	static final int MAX_CONFIG_DATA_SIZE = 256;
	static final int MAX_CELLCOUNT_DATA_SIZE = 3;
	static final int MAX_CELLROW_DATA_SIZE = 3;
	static final int MAX_HASH_DATA_SIZE = 128;	
	static final int MAX_SIGN_DATA_SIZE = 2560;	
	static final int MAX_COMPANY_NAME_SIZE = 4;
	static final int MAX_DATAFILE_NAME_SIZE = 128;
	/**
	 * Placeholder in the sample file text that is replaced with the config, Base64-encoded if it
	 * contains '^'.
	 */
	static final String KEY_CONFVALUE_AI = new String("ConfValue");
	/**
	 * Placeholder that is replaced with "copyfile:" followed by a file name.
	 */
	static final String KEY_DATAFILEVALUE_AI = new String("copyfile:FileName");		
	static final int MAX_PORT_NUM = 65535;
	
	static final int MAX_IP_LIST  = 20;

	private String strReturn;

	static final String E_PARAMETER       = new String("90001"); // 파라미터 체크 Error (Hash, Data etc)
	static final String E_CONNECT_SOCKET  = new String("10001"); // FPS 와 Socket Connection Error
	static final String E_WRITE_SOCKET    = new String("10015"); // FPS 로 Hash 값 Send Error
	static final String E_READ_SOCKET	  = new String("10016"); // FPS 에서 ReturnValue Recv. Error 
	static final String E_SOCKET		  = new String("10014"); // 소켓객체 생성 Error
	static final String E_PACKET		  = new String("10017"); // 받은 Packet이 변조된 경우
	static final String E_WRITE_FILE	  = new String("10018"); // 변조된 2D바코드 File  Error

	private StringBuffer strPacketDataBuffer;

	ClientProgram 	 czSocket = new ClientProgram();
	
	static final int  PrefpsapistreamHtml_GetToDReq_Sig			= 0x320;
	static final int  PrefpsapistreamHtml_GetToDRep_Sig			= 0x3500;
	static final String OS_WINDOWS  = "WINDOWS";
	
	/**
	* Description : 보안문서 인터페이스(JNI 사용)
	* Return Value : JNI 결과값(문자열)
	* Parameter :
	*            1. strServerAddr Server Address IP(Domain Name과 IP값을 넣을 수 있습니다.)
	*			 2. strRowConfig 	변조를 원하는 RAW Confiurval
	*			 3. iCellCt  		Bar Code Width
	*			 4. iCellLn 		Bar Code Height
	*			 5. strEUKR 		Info(EU:KR) (예: "/EU/KR")
	*			 6. strEUAL 		Info(EU:ALL)(예: "/EU/ALL")
	*			 7. strAsia 		Info(Asia) (예: "/Asia")
    *			 8. strAss 			Info(Dms)  (예: "/@Dms")
	*            9. strFileName     원본 Sample 파일
	*            10. strDataFname   기업 원본 Sample 파일
	*            11. strFile		업무용 파일명 전체patch 
	*/
	public String strMaFpsMake2DAINT(String    strServerAddr,
								          String 	 strRowConfig,
								          int        iCellCt,
								          int        iCellLn,
								          String     strEUKR,
								          String     strEUAL,
								          String	 strAsia,
								          String	 strAss, 								          
								          String     strFileName, 								          
								          String     strDataFname, 								          
								          String     strFile ) {
		// Native path: no port and no socket here. The result is the native int return code as a
		// decimal string.
		MaFpsMake2DCodeAIJni mmakejni = new MaFpsMake2DCodeAIJni();
		// This replaces KEY_DATAFILEVALUE_AI, so the template ends up with "copyfile:" plus
		// strFile.
		String strCopyFile = "copyfile:" + strFile;

		// config 정보 사용자 정의일 경우 Base64 Encoding
		String strConvertData;
		// Same rule as the socket path: any '^' means the config goes in Base64-encoded.
		if (strRowConfig.indexOf("^", 0) == -1) {
			strConvertData = strRowConfig;
		} else {
			strConvertData = MaBase64Utils.base64Encode(strRowConfig.getBytes());
		}

		//원본 데이터 disk에서 memory에 로드
		String strFileData = new String();
		File   binaryFile = new File(strFileName);
		// File.length() is 0 for a missing file. A length above Integer.MAX_VALUE throws
		// NumberFormatException here.
		int readLength = Integer.parseInt(String.valueOf(binaryFile.length()));
		byte datauBuf[] = new byte[readLength];
		int 			 readCount;
		long			 totalReadCount = 0;

		try 
		{	
				// Any read error returns E_PARAMETER before the native call.
				BufferedInputStream infile = new BufferedInputStream(new FileInputStream(binaryFile));
				
				while ((readCount = infile.read(datauBuf,0,readLength)) != -1 ) 
				{
					// The whole buffer is decoded with the platform default charset.
					strFileData = strFileData + new String(datauBuf);
					totalReadCount += readCount;
					if (totalReadCount >= readLength) 
					{
						break;
					}
				}	
				infile.close();
		
		}catch (Exception e){
			return (E_PARAMETER);
		}

		// Sample 파일의 ConfValue, copyfile:FileName 치환
		String strInput = strMaReplaceAll(strMaReplaceAll(strFileData, KEY_CONFVALUE_AI, strConvertData), KEY_DATAFILEVALUE_AI, strCopyFile);

		// The native side gets the raw strRowConfig, not the converted one, along with the
		// substituted template bytes.
		int iRet = mmakejni.iGen2DCodeAIJni(strServerAddr, strRowConfig, iCellCt, iCellLn, strEUKR, strEUAL, strAsia, strAss,
											strInput.getBytes(), strDataFname, strFile);

		return Integer.toString(iRet);
	}

	/**
	* Description : 보안문서 Normal Interface
	* Return Value : 결과 코드
	* Parameter :
	*            1. strServerAddr	Server Address IP(Domain Name과 IP값을 넣을 수 있습니다.)
	*            2. iPortNo			Server Port Number
	*			 3. strRowConfig 	변조를 원하는 RAW Confiurval
	*			 4. iCellCt  		Bar Code Width
	*			 5. iCellLn 		Bar Code Height
	*			 6. strEUKR 		EU Korean 용어 Info(EU:KR)
	*			 7. strEUAL 		EU English 용어 Info(EU:ALL)
	*			 8. strAsia 		ASIA용어 Info(Asia)
    *			 9. strAss 			Company Name Info
    *			 10.strFileName		원본 Sample 파일
    *			 11.strInputFname 	기업 변조된 Sample 파일                        
    *            12.strDataFname 	기업 원본 Sample  파일
	*/
	public String strGen2DCodeAI(String    strServerAddr, 
										      int        iPortNo,
									          String 	 strRowConfig,
									          int        iCellCt,
									          int        iCellLn,
									          String     strEUKR,
									          String     strEUAL,
									          String	 strAsia,
									          String	 strAss, 									          
									          String     strFileName,									          
									          String     strInputFname,
									          String	 strDataFname) {
				
		// Loads the sample file, sends it through strMaFpsMake2DAIInternal and, on success, writes
		// the returned data to strInputFname. Returns only the 5-character code.
		String strFileData="";
		//원본 데이터 disk에서 memory에 로드
		BufferedInputStream infile;
		String 			 oneline = null;
		long iFiLen = 0;	
		StringBuffer strFileBuf;
		String strFileSize = new String();	
		strFileBuf = new StringBuffer();
		File   binaryFile = new File(strFileName);
		int 			 readCount;
		long			 totalReadCount = 0;
		iFiLen = binaryFile.length();
		strFileSize = String.valueOf(iFiLen);
		// An empty or missing sample file returns E_PARAMETER before any connection is made.
		if(iFiLen <= 0)
			return(E_PARAMETER);
		int readLength;
		readLength = Integer.parseInt(strFileSize);
		byte datauBuf[] = new byte[readLength];
		
		try 
		{	
				infile = new BufferedInputStream(new FileInputStream(binaryFile));
				
				while ((readCount = infile.read(datauBuf,0,readLength)) != -1 ) 
				{
	
					strFileBuf = new StringBuffer();
					strFileBuf.append(new String(datauBuf));
					strFileData = strFileData + strFileBuf.toString();
					totalReadCount += readCount;
					if (totalReadCount >= readLength) 
					{
						break;
					}
				}	
				infile.close();
		
		}catch (Exception e){
			return (E_PARAMETER);
		}
		
		String strRetValue1;
		String strRet1;
		String strRet2;
		strRetValue1 = strMaFpsMake2DAIInternal(strServerAddr, iPortNo, strRowConfig, iCellCt, iCellLn, strEUKR, strEUAL, strAsia, strAss, strFileData,  strDataFname  );
	
		// Every result of the internal call is at least 5 characters long, because every code it
		// returns has 5 characters.
		strRet1 = strRetValue1.substring(0,MAX_RET_CODE);
			
		strRet2 = strRetValue1.substring(MAX_RET_CODE);
		File OutputFile = new File(strInputFname);
		// The output file is created or overwritten only on the success code. On failure it is
		// left untouched.
		if(strRet1.equals(ISUCCESS)){
				
			try{
				FilterOutputStream out = new BufferedOutputStream(new FileOutputStream(OutputFile));
				out.write(strRet2.getBytes());
				out.close();	
				} catch (Exception e) {
					server_disconnection();	
				    return (E_WRITE_FILE);
				}	
		}							
		
		// The data part is not returned here; it is only written to the file.
		return strRet1;
	}

	/**
	* Description : 2D Generate
	* Return Value : 변조된 2D바코드 / strData값
	* Parameter   :
	*            : 1. hostname(IP, 대표이름)
	*            : 2. portnumber(Listen 포트)
	*            : 3. config정보(Configuration.txt 내용)
	*            : 4. Cell count(Cell개수)
	*            : 5. Cell row(Cell높이)
	*            : 6. EU KR BodyTitle
	*            : 7. EU EN BodyTitle
	*            : 8. Asia BodyTitle
	*            : 9. KR CompanyName
	*            : 10. Sample File Data
	*            : 11. Data File Name
	*/
	public String strGen2DCodeAI(String  strServerAddr,
			    		           int     iPortNo,
							       String  strRowConfig,
							       int     iCellCt,
							       int     iCellLn,
							       String  strEUKR,
							       String  strEUAL,
							       String  strAsia,
							       String  strAss,
							       String  strFile,
							       String 	strDataFname) {

	  // Takes the sample content as a string and returns the code together with the data part.
	  return(strMaFpsMake2DAIInternal(strServerAddr,
										     iPortNo,
										     strRowConfig,
										     iCellCt,
										     iCellLn,
										     strEUKR,
										     strEUAL,
										     strAsia,
										     strAss,
										     strFile,
										     strDataFname));
	}

	/**
	  * Description : PGS 2D Generate Interface
	  * Return Value : 변조된 2D바코드 / strData값
	  * Parameter   :
	  *             : 1. hostname(IP, 대표이름)
	  *             : 2. portnumber(Listen 포트)
	  *             : 3. config정보(Configuration.txt 내용)
	  *             : 4. Cell count(Cell개수)
	  *             : 5. Cell row(Cell높이)
	  *             : 6. KR CompanyName
	  *             : 7. EN CompanyName
	  *             : 8. Hash
	  *             : 9. Sign
	  *             : 10. Sample File Data
	  *             : 11. Data File Name
	  */
	 public String strMaFpsMake2DAIInternal(String     strServerAddr,
											             int        iPortNo,
											             String     strRowConfig,
											             int        iCellCt,
											             int        iCellLn,
											             String     strCompanyName_KR,
											             String     strCompanyName_EN,
											             String	 strHash,
											             String	 strSign,											             
											             String     strFile,
											             String     strDataFname) {
				 
		// Flow: check the port (1 to 65535), substitute the placeholders, build the header,
		// connect, send the header, send the signature if flagged, send the document, then read
		// the reply. Callers in this class pass strEUKR, strEUAL, strAsia and strAss as the 6th to
		// 9th arguments.
		String strSendData = new String();
		int iDataLength = 0;
		String strBuff = "";
		int iSign = 1;

		 // 파일등록 서버 연결 파라메터 PORT 확인
	     if (iCheckParameter(iPortNo, 1, MaFpsMake2DCodeAI.MAX_PORT_NUM) < 0)
	        return (E_PARAMETER);

		// The placeholder gets strDataFname here, not strFile as in strMaFpsMake2DAINT.
		String strCopyFile = "copyfile:" + strDataFname;

		 // config 정보 사용자 정의일 경우 Base64 Encoding
		String strConvertData;
		if (strRowConfig.indexOf("^", 0) == -1) {
			strConvertData = strRowConfig;
		} else {
			strConvertData = MaBase64Utils.base64Encode(strRowConfig.getBytes());
		}
	    
		String strInput = strMaReplaceAll(strMaReplaceAll(strFile, KEY_CONFVALUE_AI, strConvertData), KEY_DATAFILEVALUE_AI, strCopyFile);	 
	
		// Length in bytes of the default-charset encoding, the same encoding sent below. It can
		// differ from strInput.length() for non-ASCII text.
		iDataLength = strInput.getBytes().length;
		String strDataLength = String.valueOf(iDataLength);
		// Counted in chars, not bytes.
		String strSignLength = String.valueOf(strSign.length()) ;

		// The signature flag is 0 only when both hash and sign are shorter than 2 characters.
		// Otherwise the signature is sent, even if it is empty.
		if ((strHash.length() < 2) && (strSign.length() < 2))
			iSign = 0;

		 // 2DCode Request Data 작성 
	     strPacketDataBuffer = new StringBuffer(4092);

		 // CONF Value			   
		 strBuff = "";
		 // The config field goes out as padding only. The config travels inside the document
		 // through the ConfValue placeholder. Field order after the company names is hash, sign,
		 // data length, flag.
		 strPacketDataBuffer.append(strRightTrim(strBuff, MAX_CONFIG_DATA_SIZE));
			    
	     // Cell Count
		 strPacketDataBuffer.append(strIntToStr(iCellCt, MAX_CELLCOUNT_DATA_SIZE));
			   		    
	     // Cell Row
		 strPacketDataBuffer.append(strIntToStr(iCellLn, MAX_CELLROW_DATA_SIZE));
			   		    
	     // KR_STR
		 strPacketDataBuffer.append(strRightTrim(strCompanyName_KR, MAX_COMPANY_NAME_SIZE));
				
	     // EN_STR
		 strPacketDataBuffer.append(strRightTrim(strCompanyName_EN, MAX_COMPANY_NAME_SIZE));
				
	      // Hash
		 strPacketDataBuffer.append(strRightTrim(strHash, MAX_HASH_DATA_SIZE));
				
	      // Sign (빈 값)
		 strBuff = "";
		 // The sign field is left blank. The signature itself follows as a separate binary packet.
		 strPacketDataBuffer.append(strRightTrim(strBuff, MAX_SIGN_DATA_SIZE));
				
	      // Data Length
	      strPacketDataBuffer.append(strRightTrim(strDataLength, MAX_RET_LENGTH_SIZE));	
			
	      // The flag is one digit. The 10-character sign length field is appended only when the
	      // flag is 1, so the header is 10 characters shorter without a signature.
	      strPacketDataBuffer.append(strIntToStr(iSign,1));
			
		 //  Sign Length
		 if(iSign == 1) {    
		     strPacketDataBuffer.append(strRightTrim(strSignLength, MAX_RET_LENGTH_SIZE));
		 }

	    // 2DCode Request Data 전송
	    int iSocketErrorRet = 0; 
		// 파일등록 서버에 연결 (서버 리스트 중 임의 선택)
		Vector vecServerVector = new Vector(MAX_IP_LIST); 
		int nCntServerAddr = 0;
		// Addresses are split on ';' and tried in random order, each at most once, stopping at the
		// first one that connects.
		StringTokenizer st = new StringTokenizer(strServerAddr, ";");
		while(st.hasMoreTokens()) {
		    vecServerVector.add(st.nextToken());
		    nCntServerAddr++;
		}
		Random rnd = new Random();
		
		int nFlagConnect = 0;
		int nTryCount = 0;
		while((nFlagConnect == 0) && (nCntServerAddr > 0)) {
		    int nIndex = rnd.nextInt(nCntServerAddr);
		    if(server_connection((String)vecServerVector.get(nIndex) , iPortNo)) {
		        nFlagConnect = 1;    
		        iSocketErrorRet = 1;
		        break;
		    }
		    else {
		        iSocketErrorRet = -1;
		        nCntServerAddr--;
		        vecServerVector.removeElementAt(nIndex);
		    }
		}

		// Reached only when every listed server refused the connection.
		if(iSocketErrorRet == -1) {
		    return(E_CONNECT_SOCKET);
		}        
	
		// Request Signal 전송		
		iSocketErrorRet = -1;
		// The header goes first. The signature (flag 1) and then the document must follow in this
		// order.
		if(!czSocket.sendPacketHeader(PrefpsapistreamHtml_GetToDReq_Sig, strPacketDataBuffer.toString())) {
		    server_disconnection();
		    return (E_WRITE_SOCKET);
		}	
			

		// 서명값 전송
		if (iSign == 1) {
			try {
				czSocket.sendPacketBinary(strSign.getBytes());
			} catch (Exception e) {
				server_disconnection();
			    return (E_WRITE_SOCKET);
			}	
		}

		// DOC File 전송
		try {
			czSocket.sendPacketBinary(strInput.getBytes());
		} catch (Exception e) {
			server_disconnection();	
		    return (E_WRITE_SOCKET);
		}
		iSocketErrorRet = 0;
	
		// Return Signal 체크
		int[] receivePacketSig = new int[1];
		String strResultPacket = new String();
		// Only the first 15 characters are used: a 5-character code plus a 10-character data
		// length.
		try {
		    strResultPacket = new String(czSocket.receivePacketHeader(receivePacketSig), 0 ,15);
		} catch (Exception e) {
		    server_disconnection();
		    return (E_READ_SOCKET);
		}

		// Any other reply signal is treated as a tampered packet.
		if(receivePacketSig[0] != PrefpsapistreamHtml_GetToDRep_Sig) {
		    iSocketErrorRet = -1;
		    server_disconnection();
		    return(E_PACKET);
		}
		
		// 수신한 Packet 앞뒤 공백 제거
		try {
		    strResultPacket = strResultPacket.trim();
		} catch(StringIndexOutOfBoundsException e) {
		    iSocketErrorRet = -1;
		    server_disconnection();
		    return (E_PACKET);
		}
		String strRetCode;
		int iLength;
		try {
		    strRetCode                  = strResultPacket.substring(0,MAX_RET_CODE);
		    String strReturnValueLength = strResultPacket.substring(MAX_RET_CODE,MAX_RET_CODE + MAX_RET_LENGTH_SIZE);
		    iLength = Integer.parseInt(strReturnValueLength);
		} catch (Exception e) {
		    server_disconnection();
		    return (E_PACKET);
		}
		
		String     strReturnValueData = new String();
		// A short header or non-numeric length returns E_PACKET. A length of 0 skips the
		// read.
		if(iLength > 0) {
		    try {
		        strReturnValueData = czSocket.iReadBase64Stream(iLength);
		    } catch (Exception e) {
		        server_disconnection();
		        return (E_READ_SOCKET);
		    }
		}
		
		// 서버 연결을 끊는다.
		server_disconnection();	
		return(strRetCode + strReturnValueData);
    }

	//     Description : char     형으로 변환 
	//     Return Value : None 
	//     Parameter   : 
	//         iData : 변환할 데이터
	//         pSz : 변환된 데이터(char형)
	//         iSize : Size
	//  
	void vToChar(int iData, char[] pSz, int iSize)
	{
		// Digits of iData, then NUL up to iSize. Example: 7 with size 3 gives '7','\0','\0'. More
		// digits than pSz can hold throws ArrayIndexOutOfBoundsException.
		int i;
		Integer integer = new Integer(iData);
		String strTmp = new String(integer.toString());
		
		for(i=0;i<strTmp.length();i++) 
			pSz[i] = strTmp.charAt(i);
			for(; i<iSize; ++i) 
				pSz[i] = 0x00;
	}

	//     Description : String     형으로 변환 
	//     Return Value : 변환된 문자열 
	//     Parameter   : 
	//         iData : 변환할 데이터
	//         iSize : Size
	//  
	String strIntToStr(int iData, int iSize)
	{
		// Returns exactly iSize characters when the number fits.
		String strTmp = new String();
		char[] pSz = new char[iSize];
		
		vToChar(iData, pSz, iSize);
			
		StringBuffer strBuffer = new StringBuffer(iSize);
		strBuffer.append(pSz, 0, iSize);
		strTmp = strBuffer.toString();
			return (strTmp);
	}

	String strRightTrim(String strData, int iMaxSize)
	{
		// Pads with NUL up to iMaxSize. Longer input is kept whole, and a null input throws
		// NullPointerException.
		StringBuffer strMsgData = new StringBuffer();
		String strRetData = new String();
		strMsgData.setLength(iMaxSize);
		strMsgData.replace(0, strData.length(), strData);
		strRetData = strMsgData.toString();
		return ( strRetData );
	}

	String strConcatChar(String str1, String str2)
	{
		// A null argument is appended as "null".
		StringBuffer strConcat = new StringBuffer();
		strConcat.append(str1);				// str 1
		strConcat.append(str2);				// str 2
		return strConcat.toString();
	}

	/**
	  * Description : FPS 서버 Socket Connection
	  * Return Value : True or False
	  * Parameter:
	  *            : 1. hostname(IP, 대표이름)
	  *            : 2. portnumber(Listen 포트)
	  */
	boolean server_connection (String strAddr, int iPort)
	{
		// An IOException while connecting closes the socket and returns false.
		try {
			return czSocket.connection(strAddr, iPort);
		} catch(IOException e) {
				server_disconnection();	
		}	
		return false;
	}	 

	/**
	  * Description : FPS 서버 Socket Disconnection
	  * Return Value : True or False
	  * Parameter:
	  */
	boolean server_disconnection ()
	{
		if(czSocket.disconnection())
			return (true);
		else
			return (false);
	}	

	/**
	 * Description : 인지르값 체크
	 * Parameter : 1. int(숫자형값), 2. iMin최소값, 3. iMax최대값
	 * Return value : int(0 && -1)
	 */
	int iCheckParameter ( int iValue, int iMin, int iMax )
	{
		// Bounds are inclusive: returns 0 inside [iMin, iMax] and -1 outside.
		if ((iValue < iMin) || (iValue > iMax))
			return(-1);

		return(0);
	}

	/**
	 * Description : 인지르값 체크
	 * Parameter : 1. strValue(문자열형값), 2. iMin최소값, 3. iMax최대값
	 * Return value : int(0 && -1)
	 */
	int iCheckParameter ( String strValue, int iMin, int iMax )
	{
		int length = 0;
		try {
			// Counts bytes in KSC5601, so a Hangul syllable counts as 2. A null string or an
			// unsupported charset leaves the length at 0.
			length = strValue.getBytes("KSC5601").length;
		} catch (Exception e) {
		}
		if ((length < iMin) || (length > iMax ))
			return(-1);

		return(0);
	}

	/**
	 * Description : String의 문자열중 특정 문자열을 다른 특싱문자열로 변환하는 함수
	 * Parameter : 1. strTemplate(변환할 스트링값), 2. strFrom(변환할 문자열), 3. strTo(변환될문자열)
	 * Return value : String 변환된 문자열
	 */
	String strMaReplaceAll(String strTemplate, String strFrom, String strTo) {
		// Replaces every non-overlapping occurrence from left to right, and inserted text is not
		// rescanned: ("aXbX", "X", "YY") gives "aYYbYY". A null template gives "". strFrom must be
		// non-empty, because indexOf("") is always 0 and the loop would never end.
		String strComplate = strTemplate;
		String strRet = "";
		String strTmp = "";
		int iCurPosition = 0;
		if (strTemplate == null)
			return strRet;
		do {
			iCurPosition = strComplate.indexOf(strFrom);
			if (iCurPosition != -1) {
				strTmp = strComplate.substring(0, iCurPosition);
				strComplate = strComplate.substring(iCurPosition + strFrom.length(), strComplate.length());
				strRet = strRet + strTmp + strTo;
				iCurPosition += strFrom.length();
			} else {
				strRet = strRet + strComplate;
				break;
			}
		} while (true);
		return strRet;
	}	
}
