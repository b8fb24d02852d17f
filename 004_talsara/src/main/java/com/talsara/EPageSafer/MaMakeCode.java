/*
 * Sends 2D-code generation requests to a TCP server through a ClientProgram socket and returns
 * either the server's five-character result code or a local error code. Both request paths follow
 * the same steps. They read an optional config file for the port, a primary address and a
 * ';'-separated fallback list, and check the port. They then build a fixed-width text header in
 * strPacketDataBuffer and connect. Next they send the header under signature 800, followed by the
 * payload, and expect a reply under signature 13568. strMaPreFpsApiFile sends a file's bytes and
 * writes the reply to an output file, while strInsertCodeInternal sends an in-memory array and
 * writes the reply into a StringWriter. The socket and the header buffer are instance fields, so
 * every request made on one instance uses the same two objects.
 */
package com.talsara.EPageSafer;

import com.talsara.fnets.ClientProgram;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

public class MaMakeCode {

/*
*************************************************************************
* CONSTANT 
*************************************************************************
*/
    public static final   String ISUCCESS			   = new String("00000");
    public static final   String IFAILED			   = new String("10000");


	/**
	 * Characters 0 to 4 of the reply header hold the result code, and the length field starts at
	 * index 5.
	 */
	public static final   int    iRetCodeStartIdx      = 0;
	public static final   int    iRetCodeEndIdx        = 5;

	/**
	 * Width of the result code; with MAX_RET_LENGTH_SIZE it fixes the 15-character reply header
	 * that both request methods decode.
	 */
	public static final	  int	 MAX_RET_CODE          = 5;

	/**
	 * Width of the decimal length field, used both for the payload length sent in requests and for
	 * the reply length read back.
	 */
	final static          int    MAX_RET_LENGTH_SIZE   = 10;

	final static          int    MAX_CONFIG_DATA_SIZE  = 512;

    /**
     * Widths of the cell count and cell row header fields; strIntToStr throws for values with more
     * than 3 digits.
     */
    final static          int    MAX_CELLCOUNT_DATA_SIZE = 3;
    final static          int    MAX_CELLROW_DATA_SIZE = 3;
    /**
     * Used as the 4-character width of the command and type header fields.
     */
    final static          int    MAX_COMPANY_NAME_SIZE = 4;
    /**
     * Width of each path field in the request header.
     */
    final static          int    MAX_PATH_SIZE         = 512;
    final static          int    MAX_MULTI_FLAG_SIZE   = 2;  /*for multi 2d code file*/
    /**
     * Upper bound of the inclusive port check; the lower bound is 1.
     */
    final static          int    MAX_PORT_NUM          = 65535;
    /**
     * Only the initial capacity of the fallback Vector, which grows as needed, so longer lists are
     * still accepted.
     */
    final static          int    MAX_IP_LIST           = 20;
    /**
     * Default ports used when no config file exists: this one for the file path, DEFAULT_BS_PORT
     * for the in-memory path.
     */
    final static          int    DEFAULT_PORT          = 18300;
    final static          int    DEFAULT_BS_PORT          = 18310;

    private               String strReturn;

    /**
     * Signature sent with every request header.
     */
    final static int    PrefpsapistreamHtml_GetToDReq_Sig      	= 800;
	/**
	 * Signature a reply header must carry; any other value ends the request with E_PACKET.
	 */
	final static int    PrefpsapistreamHtml_GetToDRep_Sig      	= 13568;

    static final String OS_WINDOWS = "WINDOWS";

/*
**************************************************************************
* For Error Message
**************************************************************************
*/

    static final   String E_PARAMETER                	    = new String("90001");

    /**
     * These local codes are returned in place of a server code, and the insert methods pass them
     * through Integer.parseInt, so they have to stay numeric.
     */
    static final   String E_CONNECT_SOCKET            		= new String("10001");
    static final   String E_WRITE_SOCKET                	= new String("10015");
    static final   String E_READ_SOCKET                 	= new String("10016");

    static final   String E_SOCKET                        	= new String("10014");
    static final   String E_PACKET                      	= new String("10017");

    static final   String E_WRITE_FILE      				= new String("10018");
    static final   String E_READ_FILE       				= new String("10019");
    
    /**
     * Serves as both the primary address and the fallback list when no config file exists.
     */
    static final   String LOCAL_IP                      	= new String("127.0.0.1");

/*
****************************************************************************
*_______________________클라이언트 socket 전역변수 선언
****************************************************************************
*/

    ClientProgram czSocket = new ClientProgram();

/*
****************************************************************************
*_______________________버퍼 형태 변경(buffer)
****************************************************************************
*/
	private StringBuffer strPacketDataBuffer;

/*
****************************************************************************
*_______________________Function Name   : insert2DCodeDataFile
****************************************************************************
*/
	public int     insert2DCodeDataFile(String inStr , String outStr, int isCode, String configfileStr, int isCellCount, int isCellRow)
	{
		// Runs a file-based request with multi flag "0" and converts the returned code to int, so
		// "00000" gives 0 and E_CONNECT_SOCKET gives 10001; a non-numeric server code makes
		// parseInt throw NumberFormatException.
		String issErrCode = null;
		int isErrCode = -1;
    	String isCommand     		= new String("INIT");
    	String isType     			= new String("RD##");
    	String isCompanyName    	= LOCAL_IP;			/* spare */
    	int    isPortNumber			= DEFAULT_PORT;		/* spare */
    	String isMultiflag			= new String("0");

		issErrCode = strMaPreFpsApiFile (isCellCount,isCellRow,isCommand,isType,inStr,outStr,isCompanyName,isPortNumber,configfileStr,isMultiflag);
		isErrCode = Integer.parseInt(issErrCode);
		
		return isErrCode;
	}

/*
****************************************************************************
*_______________________Function Name   : insert2DCodeDataFileMulti
*_______________________Description   : multi 2D code 생성
****************************************************************************
*/
	public int     insert2DCodeDataFileMulti(String inStr , String outStr, int isCode, String configfileStr, int isCellCount, int isCellRow)
	{
		String issErrCode = null;
		int isErrCode = -1;
    	String isCommand     		= new String("INIT");
    	String isType     			= new String("RD##");
    	String isCompanyName    	= LOCAL_IP;			/* spare */
    	int    isPortNumber			= DEFAULT_PORT;		/* spare */
    	String isMultiflag			= new String("1");

    	// Same as insert2DCodeDataFile except for the multi flag: isCode 2 sends "2", 3 sends "3",
    	// any other value "1".
    	if (isCode == 2) {
      		isMultiflag  			= new String("2");
    	}
    	else if (isCode == 3) {
      		isMultiflag  			= new String("3");
    	}
		issErrCode = strMaPreFpsApiFile (isCellCount,isCellRow,isCommand,isType,inStr,outStr,isCompanyName,isPortNumber,configfileStr,isMultiflag);
		isErrCode = Integer.parseInt(issErrCode);
			
		return isErrCode;
	}

/*
****************************************************************************
*_______________________Function Name  : strMaPreFpsApiFile
****************************************************************************
*/
    public String   strMaPreFpsApiFile(int isCellCount, int isCellRow, String isCommand, String isType, String isInData, String isOutData,
                            String isCompanyName, int isPortNumber, String configfileStr,String isMultiflag)
    {
        // Returns the server's code when the exchange completes, or an E_ code when reading the
        // config, connecting, sending, reading the input or writing the output fails; each failure
        // that returns after connecting disconnects first.
        FileInputStream fin = null;
        long instreamLength = 0;

		String openStr = new String();

		File fH = new File(configfileStr);
		String ip 		= "";
        
        // Without a config file, the passed isCompanyName serves both as the primary address here
        // and as the fallback list below.
        if(fH.exists()) {
        	try {
	        	String chkChar = new String("");
	        	String chkChar1 = new String("");
				int i=0;
	        	fin = new FileInputStream(fH);	//설정 정보
	        	BufferedReader buffReader = new BufferedReader(new InputStreamReader(fin));
	        	// '#' 주석 줄을 제외하고 포트, 기본 IP, IP 목록 순으로 읽음
	        	while((openStr = buffReader.readLine()) != null) {
		        	// Blank lines are skipped before charAt(0), which would otherwise throw on an
		        	// empty line.
		        	if (openStr.length() == 0) continue;
		        	chkChar = openStr.charAt(0)+"";
		        	chkChar1 = new String("#");
		        	if(chkChar.compareTo(chkChar1) == 0) {
		        		continue;
		        	}
		        	// Only the first three meaningful lines are used; later ones fall through the
		        	// switch without effect.
		        	switch (i) {
		        	case 0:
	            		// A non-numeric port line throws NumberFormatException, which the catch
	            		// below turns into E_PARAMETER.
	            		isPortNumber = Integer.parseInt(openStr);
	            		i++;
	            		break;
	            	case 1 : 
		        		ip 	= openStr;
		        		i++;
		        		break;		        		
		        	case 2 : 
		        		// The third line is a ';'-separated list of hosts, e.g. "hostA;hostB".
		        		isCompanyName = openStr;
		        		i++;
		        		break;
		        	}	
		        }
	        }
	        catch(Exception e) {
	        	// Any read or parse error ends the request before a connection is attempted.
	        	return E_PARAMETER;
	       	}	
	        finally {
	        	if (fin != null) {
	        		try { fin.close(); } catch (IOException e) {}
	        	}
	        }
		}
		else {
	   		ip 	= isCompanyName;	
		}
     	// Ports outside 1..65535, including a config line of "0", are rejected before connecting.
     	if (iCheckParameter(isPortNumber,1,MAX_PORT_NUM) < 0) {
    		return E_PARAMETER;
        }
    
/**************** CLIENT 소켓 관련 BUFFER 선언 ****************/
		strPacketDataBuffer = new StringBuffer(4092 /*LINE_SIZE*/);

	    /*
	        헤더 구성 CellCount(3 byte) + CellRow(3 byte) + isCommand(4 byte) + isType(4 byte) 
	        	+ isInFilePath(512 byte) + isOutFilePath(512 byte) + 입력파일 길이 사이즈(10 byte) + multi flag(2 byte)
	    */
    	
    	strPacketDataBuffer.append(strIntToStr(isCellCount, MAX_CELLCOUNT_DATA_SIZE));
    	// When each value fits its width the header so far is 3 + 3 + 4 + 4 + 512 + 512 = 1038
    	// characters, and the length and multi flag appended after connecting bring it to 1050;
    	// numeric fields are NUL-padded by strIntToStr, text fields by strRightTrim.
    	strPacketDataBuffer.append(strIntToStr(isCellRow, MAX_CELLROW_DATA_SIZE));
    	strPacketDataBuffer.append(strRightTrim(isCommand, MAX_COMPANY_NAME_SIZE));
    	strPacketDataBuffer.append(strRightTrim(isType, MAX_COMPANY_NAME_SIZE));
    	strPacketDataBuffer.append(strRightTrim(isInData, MAX_PATH_SIZE));
    	strPacketDataBuffer.append(strRightTrim(isOutData, MAX_PATH_SIZE));    	    
    	    	
/**************** 서버 접속 ****************/

    	int sock_connect_result = -1;
    	// The literal "NONE" as primary address skips straight to the fallback list.
    	if (!ip.equals("NONE")) {   		
    		if (server_connection(ip, isPortNumber)) {
    			sock_connect_result = 0;
    		}
    	}

    	// Each listed address is tried at most once in random order: a failed one is removed and
    	// the draw range shrinks, so a list of three needs at most three attempts.
    	if (sock_connect_result == -1)
    	{
  			Vector ipList = new Vector(MAX_IP_LIST); 
			int listCount = 0;
  			// StringTokenizer drops empty tokens between consecutive ';', so "a;;b" yields two
  			// addresses.
  			StringTokenizer st = new StringTokenizer(isCompanyName, ";");
    		
			while (st.hasMoreTokens()) {
	  			String temp = "";
	  			temp = st.nextToken();
	  			ipList.add(temp);
	  			listCount++;
			}
  		
			Random rand = new Random();
			int index = 0;

			while (listCount > 0) {
  				index = rand.nextInt(listCount);
		
			    	String TempIP = "";

				TempIP = (String)ipList.get(index);		 

  				if (server_connection(TempIP, isPortNumber)) {
      					sock_connect_result = 1;
      					break;
  				}
				else {
      					sock_connect_result = -1;
      					listCount--;
      					ipList.removeElementAt(index);
				}
			}
    	}
    	// Neither the primary nor any listed address accepted the connection.
    	if (sock_connect_result == -1) return E_CONNECT_SOCKET;
/**************** output 스트림 쓰기 ****************/
	
    		File inputFile = null;
    		// With a null parent this File constructor behaves like new File(isInData).
    		inputFile = new File(inputFile, isInData);
    		
    		// length() returns 0 for a file that does not exist, so a missing or empty input ends
    		// here with E_PARAMETER after disconnecting.
    		long fileSize = inputFile.length();
    			    		    	
	        if (fileSize <= 0) {
	        	server_disconnection();
	        	return E_PARAMETER;
	        }

	        String inLength = String.valueOf(fileSize);
/**************** CLIENT 소켓 관련 BUFFER 선언 ****************/
	        strPacketDataBuffer.append(strRightTrim(inLength, MAX_RET_LENGTH_SIZE));
	    	// The length field carries the byte count as decimal text, e.g. a 2048-byte file gives
	    	// "2048" plus six NULs, and the flag follows in 2 characters.
	    	strPacketDataBuffer.append(strRightTrim(isMultiflag, MAX_MULTI_FLAG_SIZE));
/**************** output 스트림 쓰기 ****************/
    		boolean bsendPacketHeader = czSocket.sendPacketHeader(PrefpsapistreamHtml_GetToDReq_Sig, strPacketDataBuffer.toString());

	        // A failed header write is reported before any file bytes are sent.
	        if (!bsendPacketHeader) {
	         	server_disconnection();
			 	return E_WRITE_SOCKET;
	        }

     		// parseInt throws NumberFormatException for sizes above Integer.MAX_VALUE, and the
     		// array is sized to hold the entire file.
     		int nLen = Integer.parseInt(inLength);
	     	byte [] data = new byte[nLen];

     		int totalReadLen = 0;
	        int readFilelen = 0;
	        BufferedInputStream inputReader = null;
    		try {
    				inputReader = 	new BufferedInputStream  ( new FileInputStream ( inputFile ) );
    				// Reading stops at end of stream or once totalReadLen reaches the file size;
    				// each pass hands the data array to sendPacketBinary.
    				while ((readFilelen =  inputReader.read( data , 0 , nLen ))!= -1) {
    					czSocket.sendPacketBinary(data);
     		        	totalReadLen += readFilelen;
     	    	        if (totalReadLen >= nLen) break;
    		        }
   					inputReader.close();
   			}
   	        catch(Exception e) {
   	        	if (inputReader != null) try { inputReader.close(); } catch (IOException ex) {}
   	        	server_disconnection();
	 		    return E_READ_FILE;
   	        }
/**************** 데이터 읽기 ****************/
    		int [] brecvPacketHeader = new int[1];
	        String sendiRetCode,sLength;

    		// Only the first 15 bytes of the reply header are decoded: 5 for the code and 10 for
    		// the length.
    		String header =  new String(czSocket.receivePacketHeader(brecvPacketHeader),0,(MAX_RET_CODE+MAX_RET_LENGTH_SIZE));
	        if (brecvPacketHeader[0] !=  PrefpsapistreamHtml_GetToDRep_Sig)
        	{
 		     	server_disconnection();
	 		    return E_PACKET;
        	}
		
    	    try {
	        	sendiRetCode = header.substring(iRetCodeStartIdx,iRetCodeEndIdx);	
	        	// trim() strips the NUL padding as well as spaces, since both are at or below ' '.
	        	sLength = header.substring(iRetCodeEndIdx,(iRetCodeEndIdx+MAX_RET_LENGTH_SIZE)).trim();
	        }
    	    catch (StringIndexOutOfBoundsException e) {
    			server_disconnection();
    			return E_PACKET;
    		}

	        int iLength = Integer.parseInt(sLength);

/**************** stream에서 파일 쓰기 ****************/
    		if (iLength > 0) {
	        	String htmlStream = null;
        		htmlStream = czSocket.iReadBase64Stream(iLength);

	        	File outputFile = null;
    			outputFile = new File(isOutData);

	    		// The reply body is read in every case, but it is written to isOutData only for
	    		// "00000", so a failure code leaves any existing output file untouched.
	    		if (sendiRetCode.equals(ISUCCESS))
	    		{
		    			try {
    						FileOutputStream outputWriter = 	new FileOutputStream ( outputFile );
	 						BufferedOutputStream br = 	new BufferedOutputStream(outputWriter);
							// getBytes uses the platform default charset to turn the returned
							// string into file bytes.
							byte [] isbyte = htmlStream.getBytes();

	 						br.write(isbyte);
							br.close();
						}
	        			catch (Exception e)
	        			{
							server_disconnection();
							return E_WRITE_FILE;
    					}											
	        	}
			}
/**************** 접속해제 ****************/
			server_disconnection();
			// Returns the server's code, not a local one, whenever the exchange reaches this
			// point.
			return sendiRetCode;
	}


/*
****************************************************************************
*_______________________Function Name   : insertCode
****************************************************************************
*/
	public int   insertCode(byte [] inData, int isCode, String configFile, int isCellCount, int isCellRow, StringWriter inOutData )
	{
		// In-memory counterpart of insert2DCodeDataFile: sends inData with DEFAULT_BS_PORT as the
		// default port, puts the reply text into inOutData and returns the code as int in the same
		// way.
		String issErrCode = null;
		int isErrCode = -1;
		
    	String isCommand     		= new String("INIT");
    	String isType     			= new String("RD##");

		String isCompanyName    	= LOCAL_IP;			/* spare */
    	int    isPortNumber			= DEFAULT_BS_PORT;		/* spare */
    	issErrCode = strInsertCodeInternal (isCellCount,isCellRow, isCommand,isType,inData,inOutData,isCompanyName,isPortNumber,configFile);
		
		isErrCode = Integer.parseInt(issErrCode);

		return isErrCode;
	}

/*
****************************************************************************
*_______________________Function Name   : strInsertCodeInternal
****************************************************************************
*/

	public  String   strInsertCodeInternal(int isCellCount, int isCellRow, String isCommand, String isType, byte [] inInData, StringWriter  outInOutData,
								String isCompanyName, int isPortNumber, String configFile)
	{	 

		// Uses the same config reading, port check, addressing and reply parsing as
		// strMaPreFpsApiFile, but the payload is inInData sent in one sendPacketBinary call and no
		// multi flag is appended.
		File fH = new File(configFile);
        String ip 	= "";
        FileInputStream fin = null;
        
        if(fH.exists()) {
        	try {
	        	String chkChar = new String("");
	        	String chkChar1 = new String("");                            
	        	String s = "";
				int i=0;

	        	fin = new FileInputStream(fH);	//설정 정보
	        	BufferedReader buffReader = new BufferedReader(new InputStreamReader(fin));
	
	        	// '#' 주석 줄을 제외하고 포트, 기본 IP, IP 목록 순으로 읽음
	        	while((s = buffReader.readLine()) != null) {
		        	if (s.length() == 0) continue;
		        	chkChar = s.charAt(0)+"";
		        	chkChar1 = new String("#");
		        	if(chkChar.compareTo(chkChar1) == 0) {
		        		continue;
		        	}
		        	switch (i) {
		        	case 0:
	            		isPortNumber = Integer.parseInt(s);
	            		i++;
	            		break;
	            	case 1 : 
		        		ip 	= s;
		        		i++;
		        		break;		        		
		        	case 2 : 
		        		isCompanyName = s;
		        		i++;
		        		break;
		
		        	}	
		        }
	        }
	        catch(Exception e) {
	        	return E_PARAMETER;
	       	}	
	        finally {
	        	if (fin != null) {
	        		try { fin.close(); } catch (IOException e) {}
	        	}
	        }
		}
		else {
	   		ip 	= isCompanyName;	
		}
     	if (iCheckParameter(isPortNumber,1,MAX_PORT_NUM) < 0) {
    		return E_PARAMETER;
        }
    
/**************** CLIENT 소켓 관련 BUFFER 선언 ****************/
		strPacketDataBuffer = new StringBuffer(4092 /*LINE_SIZE*/);

    	strPacketDataBuffer.append(strIntToStr(isCellCount, MAX_CELLCOUNT_DATA_SIZE));
    	strPacketDataBuffer.append(strIntToStr(isCellRow, MAX_CELLROW_DATA_SIZE));
    	strPacketDataBuffer.append(strRightTrim(isCommand, MAX_COMPANY_NAME_SIZE));
    	strPacketDataBuffer.append(strRightTrim(isType, MAX_COMPANY_NAME_SIZE));
    	// Both path fields carry a single space padded to 512, so the header is 1038 characters
    	// plus the 10-character length, 1048 in all.
    	strPacketDataBuffer.append(strRightTrim(" ", MAX_PATH_SIZE));
    	strPacketDataBuffer.append(strRightTrim(" ", MAX_PATH_SIZE));
	        	    	
/**************** 서버 접속 ****************/

    	int sock_connect_result = -1;
    	if (!ip.equals("NONE")) {   		
    		if (server_connection(ip, isPortNumber)) {
    			sock_connect_result = 0;
    		}
    	}

    	if (sock_connect_result == -1)
    	{
  			Vector ipList = new Vector(MAX_IP_LIST); 
			int listCount = 0;
  			StringTokenizer st = new StringTokenizer(isCompanyName, ";");
    		
			while (st.hasMoreTokens()) {
	  			String temp = "";
	  			temp = st.nextToken();
	  			ipList.add(temp);
	  			listCount++;
			}
  		
			Random rand = new Random();
			int index = 0;

			while (listCount > 0) {
  				index = rand.nextInt(listCount);
		
			    String TempIP = "";

				TempIP = (String)ipList.get(index);		 

  				if (server_connection(TempIP, isPortNumber)) {
      					sock_connect_result = 1;
      					break;
  				}
				else {
      					sock_connect_result = -1;
      					listCount--;
      					ipList.removeElementAt(index);
				}
			}
    	}
    	if (sock_connect_result == -1) return E_CONNECT_SOCKET;

/**************** output 스트림 쓰기 ****************/
        String inLength = String.valueOf(inInData.length);
        // The length comes from the array, so an empty array sends "0" in the length field.
        strPacketDataBuffer.append(strRightTrim(inLength, MAX_RET_LENGTH_SIZE));

/**************** output 스트림 쓰기 ****************/
    	boolean bsendPacketHeader = czSocket.sendPacketHeader(PrefpsapistreamHtml_GetToDReq_Sig, strPacketDataBuffer.toString());

        if (!bsendPacketHeader) 
        {
         	server_disconnection();
	 		return E_WRITE_SOCKET;
        }

    	czSocket.sendPacketBinary(inInData);  

/**************** 데이터 읽기 ****************/
    		int [] brecvPacketHeader = new int[1];
	        String sendiRetCode,sLength;

    		String header =  new String(czSocket.receivePacketHeader(brecvPacketHeader),0,(MAX_RET_CODE+MAX_RET_LENGTH_SIZE));
	        if (brecvPacketHeader[0] !=  PrefpsapistreamHtml_GetToDRep_Sig)
        	{
 		     	server_disconnection();
	 		    return E_PACKET;
        	}
		
	        sendiRetCode = header.substring(iRetCodeStartIdx,iRetCodeEndIdx);	
	        sLength = header.substring(iRetCodeEndIdx,(iRetCodeEndIdx+MAX_RET_LENGTH_SIZE)).trim();

	        int iLength = Integer.parseInt(sLength);

/**************** stream에서 결과 쓰기 ****************/
    		String htmlStream = null;
        	// The body is read even when iLength is 0 and is written to outInOutData whatever the
        	// code.
        	htmlStream = czSocket.iReadBase64Stream(iLength);

			// A PrintWriter built on a Writer adds no buffer of its own, so the text reaches the
			// StringWriter without a flush.
			PrintWriter outWriter = new PrintWriter(outInOutData);
			outWriter.write(htmlStream);

/**************** 접속해제 ****************/
	    	server_disconnection();
			return sendiRetCode;				
	}

/**************** 기타 함수 ****************/
    /**
     * null이면 빈 문자열 리턴
     */
	public String     stringValue(String str)
	{
		String a = "";
		if( str == null )
		{
			str = a;
		}
		return str;
	}
    /**
     * Cuts strSource at its first match on each pass: "a-b-c" with "-" replaced by "+" builds
     * "a+", then "a+b+", then appends "c" to give "a+b+c". A null source yields "".
     */
    public String       replaceAll( String strSource, String strFind, String strReplace )
    {
        String strRet = "";
        String strTemp = "";
        int strLen = 0;
        int index = 0;
        if (strSource == null) return strRet;
        while ((index = strSource.indexOf(strFind)) != -1) {
            strTemp = strSource.substring(0, index);
            strSource    = strSource.substring(index + strFind.length(), strSource.length());
            strRet = strRet + strTemp + strReplace;
            index = index + strFind.length();
        }
        strRet = strRet + strSource;
        return strRet;
    }
    /**
     * Writes the decimal digits of iv into cv and fills the rest up to cnt with NUL characters,
     * e.g. 7 with cnt 3 gives '7', NUL, NUL; a negative value keeps its '-', and more digits than
     * cv holds throw ArrayIndexOutOfBoundsException.
     */
    void vToChar(int iv, char [] cv, int cnt)
    {
        Integer i = new Integer(iv);
        String s = new String(i.toString());

        for (int index = 0; index < (s.length()); index++){
            cv[index] = (s.charAt(index));
        }
        for (int index = s.length(); index < cnt; index++){
            cv[index] = (char)0;
        }
	}
    /**
     * Turns vToChar's array into a string of exactly cnt characters for the cell count and cell
     * row header fields.
     */
    String strIntToStr(int iv, int cnt) {
        String word = new String();
        char [] cv = new char[cnt];

        vToChar(iv,cv,cnt);

        StringBuffer sb = new StringBuffer(cnt);
        
        sb.append(cv, 0, cnt);
        word = sb.toString();
        return word;
    }
    /**
     * Pads strSource to strLen KSC5601 bytes with NULs. The string is re-read as ISO-8859-1 so
     * that each byte becomes one char, laid over a NUL-filled buffer of strLen, and decoded back.
     * For example, "INIT" at width 4 is unchanged and "0" at width 2 becomes "0" plus one NUL.
     * Longer input is not cut, because replace clamps its end and inserts the whole text. A null
     * strSource throws NullPointerException.
     */
    String       strRightTrim( String strSource, int strLen )
    {
        StringBuffer sb = new StringBuffer();
        String strRet = new String();
        String strTemp = new String();
        int index = 0;

		try {
    		strTemp = new String(strSource.getBytes("KSC5601"),"8859_1");
		} catch( UnsupportedEncodingException ex)	{
		}

        sb.setLength( strLen ); //setLength is method of StringBuffer
        sb.replace( 0, strTemp.length(),strTemp );

        strTemp = sb.toString();

		try {
    		strRet = new String(strTemp.getBytes("8859_1"),"KSC5601");
		} catch( UnsupportedEncodingException ex)	{
		}	
        return  strRet;
    } 
    /**
       * ****************************************************************************
       * Function Name : strConcatChar
       * 문자열 연결 함수
       * ****************************************************************************
     */
    String strConcatChar(String src1, String src2) {
        // StringBuffer appends a null argument as the text "null".
        return new StringBuffer().append(src1).append(src2).toString();
    }


/**************** server_connection ****************/
    /**
     * socket 연결
     */
    boolean server_connection(String ip, int port) {
        // Returns ClientProgram.connection's result; an IOException becomes false after
        // disconnecting, so the fallback loop moves on to the next address.
        try {
            if ( czSocket.connection(ip,port) ) {
                return true;
            }
            else return false;
        } catch (IOException e) {
			server_disconnection();
            return false;
        }
    }

/**************** server_disconnection ****************/
    /**
     * socket 끊음
     */
    boolean server_disconnection() {
        // Reports whether ClientProgram.disconnection succeeded; the request methods ignore this
        // result.
        if (czSocket.disconnection()) {
            return true;
        }
        else return false;
    }
/**************** iCheckParameter ****************/
    /**
     * 파라미터 유효 범위 체크
     */
    int iCheckParameter(int ichecknum, int istart, int iend)
    {
        // Inclusive range check: returns 0 when istart <= ichecknum <= iend and -1 otherwise, so
        // ports 1 and 65535 pass and 0 fails.
        if (ichecknum < istart || ichecknum > iend) {
            return -1;
        }
        else {
            return 0;
        }
    }

    /**
     * Counts KSC5601 bytes rather than chars, so a Hangul syllable counts 2; a null string or an
     * encoding error leaves the count at 0.
     */
    int iCheckParameter(String checkstr, int istart, int iend)
    {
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
/**************** strGetIpAddr ****************/
    /**
     * 호스트 명으로 IP주소 리턴
     */
    String strGetIpAddr(String HostIP) {
        // Resolves a host name or address literal through InetAddress and returns its textual
        // address, or null when resolution fails.
        InetAddress hostAddr;
        String ipaddr = new String();

        try {
            hostAddr = InetAddress.getByName(HostIP);
            ipaddr = hostAddr.getHostAddress();
        }
        catch (UnknownHostException e) {
             ipaddr = null;
        }
        return ipaddr;
    }

}
