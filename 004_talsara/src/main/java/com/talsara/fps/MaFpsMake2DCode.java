package com.talsara.fps;

import com.talsara.fnets.ClientProgram;
import com.talsara.futils.MaBase64Utils;

import java.io.IOException;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Builds a fixed-width 2D code request, sends it to one of several servers and returns the reply
 * code followed by the reply data. iGen2DCodeNT does the work in native code instead. Return codes
 * here are MAX_RET_CODE = 4 characters long.
 */
public class MaFpsMake2DCode {

	public static final String ISUCCESS = new String("0000");	// 성공
	public static final String IFAILED  = new String("1000");  	// 실패
	public static final int iRetCodeStartIdx = 0;
	public static final int iRetCodeEndIdx   = 5;
	public static final int MAX_RET_CODE         = 4;
	static final int MAX_RET_LENGTH_SIZE  = 10;
	static final int MAX_CONFIG_DATA_SIZE = 256;
	static final int MAX_CELLCOUNT_DATA_SIZE = 3;
	static final int MAX_CELLROW_DATA_SIZE = 3;
	static final int MAX_HASH_DATA_SIZE = 128;	
	static final int MAX_SIGN_DATA_SIZE = 2560;	
	static final int MAX_COMPANY_NAME_SIZE = 4;
	static final int MAX_PORT_NUM = 65535;
	static final int MAX_IP_LIST  = 20;

	private String strReturn;

	static final String E_PARAMETER       = new String("9001"); // 파라미터 체크 Error (Hash, Data etc)
	static final String E_CONNECT_SOCKET  = new String("1001"); // FPS 와 Socket Connection Error
	static final String E_WRITE_SOCKET    = new String("1015"); // FPS 로 Hash 값 Send Error
	static final String E_READ_SOCKET	  = new String("1016"); // FPS 에서 ReturnValue Recv. Error 
	static final String E_SOCKET		  = new String("1014"); // 소켓객체 생성 Error
	static final String E_PACKET		  = new String("1017"); // 받은 Packet이 변조된 경우

	private StringBuffer strPacketDataBuffer;

	ClientProgram 	 czSocket = new ClientProgram();
	
	static final int  PrefpsapistreamHtml_GetToDReq_Sig			= 0x320;
	static final int  PrefpsapistreamHtml_GetToDRep_Sig			= 0x3500;
	static final String OS_WINDOWS  = "WINDOWS";	

	/**
	 * Native path: strServerAddr and iPortNo are not used and no socket is opened. A null
	 * byBinaryData throws NullPointerException when its length is read.
	 */
	public String iGen2DCodeNT(String     strServerAddr,
							   int        iPortNo,
							   String     strConfigData,
							   int        iCellCount,
							   int        iCellRow,
							   byte []    byBinaryData,
							   String     strBodyTitle_EU_KR,
							   String     strBodyTitle_EU_AL,
							   String     strBodyTitle_ASIA,
							   String     strCompanyName_KR,
							   String     strCompanyName_EN,
							   int        iCompress,
							   String     strHash,
							   String     strSign)
	{
		byte[] byRetValue;
		MaFpsMake2DCodeJni mmakejni = new MaFpsMake2DCodeJni();
		byRetValue = mmakejni.iGen2DCodeJniByte(strConfigData,
										        iCellCount,
										        iCellRow,
										        byBinaryData,
										        byBinaryData.length,
										        strBodyTitle_EU_KR,
										        strBodyTitle_EU_AL,
										        strBodyTitle_ASIA,
										        strCompanyName_KR,
										        strCompanyName_EN,
										        iCompress,
										        strHash,
										        strSign);
		
		// The native bytes are decoded with the platform default charset.
		String strRetValue = new String(byRetValue);			
		
		return strRetValue;
	}
	
	/**
	 * Description : No File Interface
	 * Return Value : 변조된 2D바코드 / strData값
	 * Parameter :
	 * 		strServerAddr		Server Address IP(Domain Name과 IP값을 넣을 수 있습니다.)
	 *		iPortNo			Server Port Number
	 *		strConfigData		Config File string value (YES, NO, AD25% etc....)
	 *		iCellCount			Bar Code Width
	 *		iCellRow			Bar Code Height
	 *		byBinaryData		Doc File Data
	 *		strBodyTitle_EU_KR	EU Korean 용어
	 *		strBodyTitle_EU_AL	EU English 용어
	 *		strBodyTitle_ASIA	ASIA용어
	 * 		strCompanyName_KR	인쇄자추적 ASS 회사명
	 * 		strCompanyName_EN	인쇄자추적 BSS 회사명
	 *		return 값	성공 or 실패 + 변조된 2D 바코드
	 */

	public String iGen2DCodeEx(String     strServerAddr,
							 int        iPortNo,
							 String     strConfigData,
							 int        iCellCount,
							 int        iCellRow,
							 byte []    byBinaryData,
							 String     strBodyTitle_EU_KR,
							 String     strBodyTitle_EU_AL,
							 String     strBodyTitle_ASIA,
							 String     strCompanyName_KR,
							 String     strCompanyName_EN)
	{
		// This overload sends compress mode 0 with an empty hash and sign, so both fields go out
		// as padding only.
		int iCompress = 0;
		String strHash = "";
		String strSign = "";
		String strRetValue;
		strRetValue = iGen2DCodeInternal(strServerAddr,
										 iPortNo,
										 strConfigData,
										 iCellCount,
										 iCellRow,
										 byBinaryData,
										 strBodyTitle_EU_KR,
										 strBodyTitle_EU_AL,
										 strBodyTitle_ASIA,
										 strCompanyName_KR,
										 strCompanyName_EN,
										 iCompress,
										 strHash,
										 strSign);
		
		return strRetValue;
	}
	/*
	* Compress/Hash/Sign 지정 Interface
 	*/
	public String iGen2DCodeEx(String     strServerAddr,
							 int        iPortNo,
							 String     strConfigData,
							 int        iCellCount,
							 int        iCellRow,
							 byte []    byBinaryData,
							 String     strBodyTitle_EU_KR,
							 String     strBodyTitle_EU_AL,
							 String     strBodyTitle_ASIA,
							 String     strCompanyName_KR,
							 String     strCompanyName_EN,
							 int		iCompress,
							 String     strHash,
							 String     strSign)
	{
		String strRetValue;
		strRetValue = iGen2DCodeInternal(strServerAddr,
										 iPortNo,
										 strConfigData,
										 iCellCount,
										 iCellRow,
										 byBinaryData,
										 strBodyTitle_EU_KR,
										 strBodyTitle_EU_AL,
										 strBodyTitle_ASIA,
										 strCompanyName_KR,
										 strCompanyName_EN,
										 iCompress,
										 strHash,
										 strSign);
		return strRetValue;
	}

	/**
	  * Description : [Internal]PGS 2D Generate Interface With Binary
	  *             : 1. DOC, PDS Type PGS Generate
	  * Return Value : 변조된 2D바코드 / strData값
	  * Parameter   :
	  *             : 1. hostname(IP, 대표이름)
	  *             : 2. portnumber(Listen 포트)
	  *             : 3. config정보(Configuration.txt 내용)
	  *             : 4. Cell count(Cell개수)
	  *             : 5. Cell row(Cell높이)
	  *             : 5.2. Binary File byte[]
	  *             : 6. EU KR BodyTitle
	  *             : 7. EU EN BodyTitle
	  *             : 8. Asia BodyTitle
	  *             : 9. KR CompanyName
	  *             : 10. EN CompanyName
	  */
	 public String iGen2DCodeInternal(String     strServerAddr,
									   int        iPortNo,
									   String     strConfigData,
									   int        iCellCount,
									   int        iCellRow,
									   byte []    byBinaryData,
									   String     strBodyTitle_EU_KR,
									   String     strBodyTitle_EU_AL,
									   String     strBodyTitle_ASIA,
									   String     strCompanyName_KR,
									   String     strCompanyName_EN,
									   int        iCompress,
									   String     strHash,
									   String     strSign)
	 {
		 // Order of work: check the port (1 to 65535 inclusive), build the header, connect, send
		 // the header, send the signature (mode 2 only), send the document, then read the reply.
		 // An error return before connecting sends nothing. Each error return after connecting
		 // disconnects first.
		 int i = 0;
		 String strConvertData = "";
		 String strSendData = new String();
		 int iDataLength = 0;
		 String strDataLength = "";

		 // 파일등록 서버 연결 파라메터 PORT 확인
	     if (iCheckParameter(iPortNo, 1, MaFpsMake2DCode.MAX_PORT_NUM) < 0)
	        return (E_PARAMETER);


		//  Binary Data Copy
		iDataLength = byBinaryData.length;
	  	// An empty document is rejected before any connection is made.
	  	if(iDataLength <= 0)
			return (E_PARAMETER);
		strDataLength = String.valueOf(iDataLength);
			
		 // config 정보 사용자 정의일 경우 Base64 Encoding
		 if (strConfigData.indexOf("^", 0) ==-1) {
		 	// Config text without '^' is sent as is. Any '^' makes the whole string go out
		 	// Base64-encoded instead.
		 	strConvertData = strConfigData;
		 	} else {
		 		String  strBaseData;
		 		strBaseData = MaBase64Utils.base64Encode(strConfigData.getBytes());	
		 	    strConvertData = strBaseData;
		 	}	 
				 
		// 2DCode Request Data 작성

		// CONF Value
		strPacketDataBuffer = new StringBuffer(4092);
		// Every header field has a fixed width and is padded with NUL characters: config 256, cell
		// count 3, cell row 3, each company name 4, data length 10, mode 1, hash 128 and sign
		// 2560. A longer string is not cut; it widens its field and shifts every later field. A
		// number with more digits than its width throws ArrayIndexOutOfBoundsException, for
		// example a cell count of 1000.
		strPacketDataBuffer.append(strRightTrim(strConvertData, MAX_CONFIG_DATA_SIZE));
		
		// Cell Count
		strPacketDataBuffer.append(strIntToStr(iCellCount, MAX_CELLCOUNT_DATA_SIZE));

		// Cell Row
		strPacketDataBuffer.append(strIntToStr(iCellRow, MAX_CELLROW_DATA_SIZE));

		// KR_STR
		strPacketDataBuffer.append(strRightTrim(strCompanyName_KR, MAX_COMPANY_NAME_SIZE));
			
		// EN_STR
		strPacketDataBuffer.append(strRightTrim(strCompanyName_EN, MAX_COMPANY_NAME_SIZE));
			
		// Data Length
		strPacketDataBuffer.append(strRightTrim(strDataLength, MAX_RET_LENGTH_SIZE));

		// iCompress 값에 따라 Hash/Sign 필드 구성
		if (iCompress == 2){
			// Sign 필드는 비우고 서명값 길이만 보낸 뒤 서명값은 별도 전송
			strPacketDataBuffer.append(strIntToStr(iCompress,1));
			// Mode 2: the sign field goes out blank and is followed by a 10-character sign length.
			// The signature itself is sent as a separate binary packet after the header.
			strPacketDataBuffer.append(strRightTrim(strHash, MAX_HASH_DATA_SIZE));
			String strSignLength = String.valueOf(strSign.length()) ;
			strPacketDataBuffer.append(strRightTrim(" ", MAX_SIGN_DATA_SIZE));
			strPacketDataBuffer.append(strRightTrim(strSignLength, MAX_RET_LENGTH_SIZE));
		}
		else if (iCompress == 4){
			// Mode 4: the hash is Base64-encoded before it is placed in its 128-character field.
			String strInputHash = MaBase64Utils.base64Encode(strHash.getBytes());
			
			strPacketDataBuffer.append(strIntToStr(iCompress,1));
			strPacketDataBuffer.append(strRightTrim(strInputHash, MAX_HASH_DATA_SIZE));
			strPacketDataBuffer.append(strRightTrim(strSign, MAX_SIGN_DATA_SIZE));
		}	
		else{
			// Any other mode, including 0, puts the hash and sign in their fields as given. The
			// mode is written as one character, so it must be 0 to 9.
			strPacketDataBuffer.append(strIntToStr(iCompress,1));
			strPacketDataBuffer.append(strRightTrim(strHash, MAX_HASH_DATA_SIZE));
			strPacketDataBuffer.append(strRightTrim(strSign, MAX_SIGN_DATA_SIZE));
		}
		
		// 2DCode Request Data 전송
		int iSocketErrorRet = 0; 
		
		// 파일등록 서버에 연결 (서버 리스트 중 임의 선택)
		Vector vecServerVector = new Vector(MAX_IP_LIST); 
		int nCntServerAddr = 0;
		// Addresses are separated by ';'. The Vector's initial capacity of MAX_IP_LIST does not
		// limit how many there can be.
		StringTokenizer st = new StringTokenizer(strServerAddr, ";");
		while(st.hasMoreTokens()) {
		    vecServerVector.add(st.nextToken());
		    nCntServerAddr++;
		}
		Random rnd = new Random();
		
		int nFlagConnect = 0;
		int nTryCount = 0;
		while((nFlagConnect == 0) && (nCntServerAddr > 0)) {
		    // Servers are tried in random order. A server that fails is removed, so each is tried
		    // at most once, and the loop stops at the first success.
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
		
		// Reached when no listed server accepted the connection.
		if(nFlagConnect == 0) {
		    return(E_CONNECT_SOCKET);
		}        
		
		// Request Signal 전송		
		iSocketErrorRet = -1;
		// The header goes first. The signature (mode 2) and then the document must follow in this
		// order.
		if(!czSocket.sendPacketHeader(PrefpsapistreamHtml_GetToDReq_Sig, strPacketDataBuffer.toString())) {
		    server_disconnection();
		    return (E_WRITE_SOCKET);
		}	
				
		if ((iCompress == 2)) {
			// 서명값 전송
			try {
				czSocket.sendPacketBinary(strSign.getBytes());
			} catch (Exception e) {
				server_disconnection();
				return(E_WRITE_SOCKET);	
			}
		 }	
	
		// DOC File 전송
		try {
			czSocket.sendPacketBinary(byBinaryData);
		} catch (Exception e) {
			server_disconnection();
			return (E_WRITE_SOCKET);
		}
		iSocketErrorRet = 0;
	
		// Return Signal 체크
		int[] receivePacketSig = new int[1];
		String strResultPacket = new String();
		// Only the first 14 characters of the reply header are used: a 4-character code and a
		// 10-character data length.
		String strRetCode;
		String     strReturnValueData = new String();
		try {
		strResultPacket = new String(czSocket.receivePacketHeader(receivePacketSig), 0 ,14);

		// Any reply signal other than PrefpsapistreamHtml_GetToDRep_Sig is treated as a tampered
		// packet.
		if(receivePacketSig[0] != PrefpsapistreamHtml_GetToDRep_Sig) {
		    iSocketErrorRet = -1;
		    server_disconnection();
		    return(E_PACKET);
		}
		
		// 수신한 Packet 길이 필드 앞뒤 공백 제거
		String strReturnValueLength;
		try {
		    strReturnValueLength = strResultPacket.substring(MAX_RET_CODE,MAX_RET_CODE + MAX_RET_LENGTH_SIZE).trim();
		} catch(StringIndexOutOfBoundsException e) {
		    iSocketErrorRet = -1;
		    server_disconnection();
		    return (E_PACKET);
		}
		strRetCode           = strResultPacket.substring(0,MAX_RET_CODE);
		
		// A length field that is not a plain decimal number throws NumberFormatException to the
		// caller.
		int iLength = Integer.parseInt(strReturnValueLength);
		if(iLength > 0) {
		    // A length of 0 skips the read, so the result is the return code alone.
		    strReturnValueData = czSocket.iReadBase64Stream(iLength);
		}
		} catch (RuntimeException e) {
		    server_disconnection();
		    throw e;
		}
		
		// 서버 연결을 끊는다.
		server_disconnection();	
		
		// Callers split the result at MAX_RET_CODE: for example, "0000" followed by the data.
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
		// Writes the decimal digits of iData into pSz and fills the rest up to iSize with NUL.
		// Example: 25 with size 3 gives '2','5','\0'. pSz must hold all the digits, including any
		// minus sign.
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
		// Pads strData on the right with NUL up to iMaxSize: ("AB", 4) gives "AB\0\0". A longer
		// strData is kept whole, so the result is longer than iMaxSize. A null strData throws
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
		// Plain concatenation. A null argument is appended as "null".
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
		// Returns whatever the socket's disconnection reports.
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
		// Length is counted in chars. A null string counts as length 0, so it passes only when
		// iMin is 0 or less.
		int length = 0;
		try {
			length = strValue.length();
		} catch (Exception e) {
		}
		if ((length < iMin) || (length > iMax ))
			return(-1);

		return(0);
	}
}
