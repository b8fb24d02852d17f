package fenbeFen;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;

/**
 * Client for a TCP service whose frames are a 4-byte big-endian length, a 2-byte big-endian code,
 * then the body. The length counts the code and the body but not itself. Example: a 3-byte body is
 * sent with length 5 in a 9-byte frame. Request and response state lives in public fields, so one
 * instance carries one exchange at a time.
 */
public class EPSJava4 {
	
	// 서버 IP
	public String ServerIP = "localhost";
	
	// 서버 포트
	public int ServerPort = 2500;

	// 소켓
	public Socket m_socket;
	
	// 전송 INPUT STREAM, OUTPUT STREAM
	public InputStream m_inStream;
	public OutputStream m_outStream;
	
	// 서버로 전송할 데이터 구조체
	public byte [] bufReqLen = null;
	public byte [] bufReqCodeType = null;
	public byte [] bufReqData = null;
	public byte [] bufReqTatalData = null;
	public int intBufReqTatalLen;
	
	// 서버로 부터 받을 데이터 구조체
	public byte [] bufRecvLen = null;
	public byte [] bufRecvCodeType = null;
	public byte [] bufRecvData = null;
	public byte [] bufRecvTatalData = null;
	public int intBufRecvTatalLen;
	public byte [] bufSend;
	public byte [] bufRecv;
	public String m_strRecvData;
    
    public EPSJava4() {
        
    	intBufReqTatalLen = 0;
        intBufRecvTatalLen = 0;
        // No connection is made here; the first request opens it.
        m_socket = null;
        m_strRecvData = null;
    }
    
    // 기타
    private byte[] intToByte(int data, int kind)
	{
		// Big-endian split. Kind 1 gives the low 16 bits in 2 bytes, kind 2 gives all 32 bits in 4
		// bytes, and any other kind returns null. Example: 0x21 with kind 1 gives {0x00, 0x21};
		// 300 with kind 2 gives {0, 0, 1, 0x2C}.
		byte[] byBuff = null;

		if (kind == 1) // ---> 2
		{
			byBuff = new byte[2];
			byBuff[0] = (byte)((data & 0xff00) >> 8);
			byBuff[1] = (byte)(data & 0x00FF);
		} else if (kind == 2)   // ---> 4
		{
			byBuff = new byte[4];
			// The shift sign-extends, but the byte cast keeps only the low 8 bits, so the top byte
			// still comes out right.
			byBuff[0] = (byte)((data & 0xff000000) >> 24);
			byBuff[1] = (byte)((data & 0x00FF0000) >> 16);
			byBuff[2] = (byte)((data & 0x0000FF00) >> 8);
			byBuff[3] = (byte)(data & 0x000000FF);
		}
		return byBuff;
	}
    
	// 전송버퍼 초기화
	private void bufNullReq()
	{
		bufReqLen = null;
		bufReqCodeType = null;
		bufReqData = null;
		bufReqTatalData = null;
		intBufReqTatalLen = 0;
	}
	
	// 수신버퍼 초기화
	private void bufNullRecv()
	{
		bufRecvLen = null;
		bufRecvCodeType = null;
		bufRecvData = null;
		bufRecvTatalData = null;
		intBufRecvTatalLen = 0;
		m_strRecvData = null;
	}
	
	// 버퍼 크기만큼 모두 읽음, 스트림이 먼저 끝나면 -1
	private int readFull(byte[] buf) throws IOException
	{
		int n = 0;
		while (n < buf.length)
		{
			int r = m_inStream.read(buf, n, buf.length - n);
			if (r < 0) return -1;
			n += r;
		}
		return n;
	}
	
	// 한 바이트 수신, 스트림이 끝나면 예외
	private int readByte() throws IOException
	{
		int b = m_inStream.read();
		if (b < 0) throw new EOFException();
		return b;
	}
	
	
	/* CQCInit */
	// 문자열
	public int CQCInit(String profile_path)
	{
		// Unlike the other calls, this one does not clear the buffers first. It returns 0 when the
		// frame is sent and the response accepted, and 1 when the socket cannot be opened or
		// sendPacket fails. The single body field carries no terminator.
		bufReqLen = new byte[4];
		bufReqCodeType = new byte[2];

		bufReqCodeType = intToByte(0x0011, 1); // 17
		// getBytes() here and in the other calls uses the platform default charset, while
		// responses are decoded as KSC5601.
		bufReqData = profile_path.getBytes();
		int strLen = bufReqData.length;

		// 전문길이, 메세지 타입 추가
		bufReqLen = intToByte(strLen + 2, 2);
		// 전문길이 설정
		intBufReqTatalLen = strLen + bufReqCodeType.length + bufReqLen.length;
		// 보낼 데이터 설정
		// 전문길이 + 전문코드 + 매개변수
		bufReqTatalData = new byte[intBufReqTatalLen];
		
		// 길이 복사
		System.arraycopy(bufReqLen, 0, bufReqTatalData, 0, bufReqLen.length);
		// 코드 복사
		System.arraycopy(bufReqCodeType, 0, bufReqTatalData, bufReqLen.length, bufReqCodeType.length);
		// 여기까지 오면 이미 헤더부분은 완성됨
		
		// 데이터 복사 ---> 바디부분
		System.arraycopy(bufReqData, 0, bufReqTatalData, bufReqLen.length + bufReqCodeType.length, strLen);

		if (m_socket == null)
		{
			if (!startSocketOpen()) 
			{
				return 1;
			}
		}
		
		if (!sendPacket())
		{
			return 1;
		}
		
		return 0;
	}
	
	/* 공통함수 */
	// 수신 데이터 받음
	
	/* recvPacket */
	
	public boolean recvPacket()
	{
		// The buffer is sized from the last request's arrays, so a request must be built first;
		// without one the null access is caught and true is still returned. Only a missing input
		// stream gives false, and the number of bytes read is not checked.
		int totalRecvLen = 0;
		int recvLen = 0;
	
		if (m_inStream == null) return false;
		
		try
		{
			bufRecv = new byte[bufReqTatalData.length + bufReqCodeType.length + bufReqLen.length];
			// 서버로 부터 데이터를 한번에 읽음
			recvLen = m_inStream.read(bufRecv);
		}
		catch (Exception ex) { }
		
		return true;
	}
	
	// 데이터 전송
	/* sendPacket */
	public boolean sendPacket()
	{
		// Sends the prepared frame, then reads the 4-byte length, the 2-byte code and a
		// zero-terminated body into bufRecvData. Both streams must be open. It returns false on a
		// missing header, an unknown code, a failed length check or any exception.
		int totalRecvLen = 0;
		int recvLen = 0;
		
		bufRecvLen = new byte[4];
		bufRecvCodeType = new byte[2];
		
		// 송신 스트림 생성 안됨
		if (m_outStream == null) return false;
		
		try
		{
			// 송신
			m_outStream.write(bufReqTatalData);
			m_outStream.flush();
			
			bufRecv = new byte[intBufReqTatalLen];

			// 수신 버퍼 길이 부분 읽음
			recvLen = readFull(bufRecvLen);
			
			totalRecvLen += recvLen;
			// A result of -1 means the stream ended before a header arrived; the length value
			// itself is not checked.
			if (recvLen <= 0)
			{
				return false;
			}
			
			// 수신 버퍼 전문 구분 수신
			recvLen = readFull(bufRecvCodeType);
			totalRecvLen += recvLen;
			
			// At this point it holds only the header bytes read; each branch below adds the body
			// length.
			intBufRecvTatalLen = totalRecvLen;
			
			if (recvLen <= 0)
			{
				return false;
			}
		
		    // CQCInit Response
			if( (int)bufRecvCodeType[1] == 17){

				StringBuffer t = new StringBuffer();
				char c;
				// Each byte is read singly and widened to a char with the same value 0-255, so the
				// string holds the raw bytes. E2K later turns them back into bytes and decodes
				// them as KSC5601. The zero byte ends the body and is not kept. The length field
				// read above is not used to size this read.
				while((int)(c = (char)readByte()) != 0)
				{
					t.append(c);
				}
				
				bufRecvData = new byte[t.length()];
				// 수신된 데이터를 저장
				bufRecvData = E2K(t.toString()).getBytes();
				
				// This adds the body length in the default charset after decoding, not the raw
				// byte count read from the stream.
				intBufRecvTatalLen += bufRecvData.length;
				
				// Codes 17, 33, 49 and 50 treat a decoded body shorter than 2 bytes as failure.
				// Codes 18 and 19 return at once, and the remaining codes accept any length.
				if ( bufRecvData.length < 2 )
					return false;
			}
			
			// CQCSessionResponseWithSignature
			else if( (int)bufRecvCodeType[1] == 33){
				StringBuffer t = new StringBuffer();
				int i = 0;
				char c;
				while((int)(c = (char)readByte()) != 0)
				{
					t.append(c);
					i++;
				}
				
				// 읽은 글자가 없을 때
				if (i == 0) t.append(c);
				
				// A body that was empty on the wire now holds the one zero char appended above, so
				// its length is 1 and the check below rejects it.
				bufRecvData = new byte[t.length()];
				bufRecvData = E2K(t.toString()).getBytes();

				intBufRecvTatalLen += bufRecvData.length;
				
				if ( bufRecvData.length < 2 )
					return false;
			}
			
			// CQCGetErrorNum
			else if((int)bufRecvCodeType[1] == 18){
				StringBuffer t = new StringBuffer();
				int i = 0;
				char c;
				while((int)(c = (char)readByte()) != 0)
				{
					t.append(c);
					i++;
				}
				
				// 읽은 글자가 없을 때
				if (i == 0) t.append(c);
				
				// A body that was empty on the wire now holds the one zero char appended above.
				bufRecvData = new byte[t.length()];
				bufRecvData = E2K(t.toString()).getBytes();
				
				intBufRecvTatalLen += bufRecvData.length;
				return true;
			}
			
			// CQCGetErrorMsg
			else if((int)bufRecvCodeType[1] == 19){
				StringBuffer t = new StringBuffer();
				int i = 0;
				char c;
				byte[] dummy = new byte[2048];
				while((int)(c = (char)readByte()) != 0)
				{
					t.append(c);
					i++;
				}
				
				// 읽은 글자가 없을 때
				if (i == 0) t.append(c);
				
				bufRecvData = new byte[t.length()];
				bufRecvData = E2K(t.toString()).getBytes();

				intBufRecvTatalLen += bufRecvData.length;
				return true;
			}
			
			// CQCResponseCheckUserID
			else if( (int)bufRecvCodeType[1] == 49){
				
				StringBuffer t = new StringBuffer();
				int i = 0;
				char c;
				while((int)(c = (char)readByte()) != 0)
				{
					t.append(c);
					i++;
				}
				
				// 읽은 글자가 없을 때
				if (i == 0) t.append(c);
				
				bufRecvData = new byte[t.length()];
				bufRecvData = E2K(t.toString()).getBytes();

				intBufRecvTatalLen += bufRecvData.length;
				if ( bufRecvData.length < 2 )
					return false;
			}
			
			// CQCResponseCheckUserIDGetID
			else if( (int)bufRecvCodeType[1] == 50){
				StringBuffer t = new StringBuffer();
				int i = 0;
				char c;
				while((int)(c = (char)readByte()) != 0)
				{
					t.append(c);
					i++;
				}
				
				// 읽은 글자가 없을 때
				if (i == 0) t.append(c);
				
				bufRecvData = new byte[t.length()];
				bufRecvData = E2K(t.toString()).getBytes();

				intBufRecvTatalLen += bufRecvData.length;
				
				if ( bufRecvData.length < 2 )
					return false;
			}
			
			// CQCHash
			else if( (int)bufRecvCodeType[1] == 65){
				StringBuffer t = new StringBuffer();
				int i = 0;
				char c;
				while((int)(c = (char)readByte()) != 0)
				{
					t.append(c);
					i++;
				}
				
				// 읽은 글자가 없을 때
				if (i == 0) t.append(c);
				
				bufRecvData = new byte[t.length()];
				bufRecvData = E2K(t.toString()).getBytes();

				intBufRecvTatalLen += bufRecvData.length;
			}
			
			// CQCEncryptData
			else if( (int)bufRecvCodeType[1] == 81){
				StringBuffer t = new StringBuffer();
				int i = 0;
				char c;
				while((int)(c = (char)readByte()) != 0)
				{
					t.append(c);
					i++;
				}
				
				// 읽은 글자가 없을 때
				if (i == 0) t.append(c);
				
				bufRecvData = new byte[t.length()];
				bufRecvData = E2K(t.toString()).getBytes();

				intBufRecvTatalLen += bufRecvData.length;
			}
			
			// CQCEncryptFile
			else if( (int)bufRecvCodeType[1] == 82){
				StringBuffer t = new StringBuffer();
				int i = 0;
				char c;
				while((int)(c = (char)readByte()) != 0)
				{
					t.append(c);
					i++;
				}
				
				// 읽은 글자가 없을 때
				if (i == 0) t.append(c);
				
				bufRecvData = new byte[t.length()];
				bufRecvData = E2K(t.toString()).getBytes();

				intBufRecvTatalLen += bufRecvData.length;

			}
			
			// CQCGenSessionKey
			else if( (int)bufRecvCodeType[1] == 39){
				StringBuffer t = new StringBuffer();
				int i = 0;
				char c;
				while((int)(c = (char)readByte()) != 0)
				{
					t.append(c);
					i++;
				}
				
				// 읽은 글자가 없을 때
				if (i == 0) t.append(c);
				
				bufRecvData = new byte[t.length()];
				bufRecvData = E2K(t.toString()).getBytes();

				intBufRecvTatalLen += bufRecvData.length;
			}
			
			// CQCBase64EncodeFile
			else if( (int)bufRecvCodeType[1] == 97){
				StringBuffer t = new StringBuffer();
				int i = 0;
				char c;
				while((int)(c = (char)readByte()) != 0)
				{
					t.append(c);
					i++;
				}
				
				// 읽은 글자가 없을 때
				if (i == 0) t.append(c);
				
				bufRecvData = new byte[t.length()];
				bufRecvData = E2K(t.toString()).getBytes();

				intBufRecvTatalLen += bufRecvData.length;
			}
			
			// CQILoadProfile
			// CQICreateMatrix
			// CQIFileToB64Str
			// CQIFreeProfile
			else if( (int)bufRecvCodeType[1] == 113 || (int)bufRecvCodeType[1] == 114 || (int)bufRecvCodeType[1] == 115 || (int)bufRecvCodeType[1] == 116){
				StringBuffer t = new StringBuffer();
				int i = 0;
				char c;
				while((int)(c = (char)readByte()) != 0)
				{
					t.append(c);
					i++;
				}
				
				// 읽은 글자가 없을 때
				if (i == 0) t.append(c);
				
				bufRecvData = new byte[t.length()];
				bufRecvData = E2K(t.toString()).getBytes();

				intBufRecvTatalLen += bufRecvData.length;
			}
			
			else{
				// An unlisted code is a failure reported after the header has been consumed; its
				// body bytes stay in the stream.
				return false;
			}

		}catch(Exception ex)
		{
			System.out.println(ex.getMessage());
			ex.printStackTrace();
			// Any exception becomes false, and the connection is closed so the next request reconnects.
			endSockClose();
			return false;
		}
		

		return true;
	}
		
	
	/* 공통함수 */
	// 소켓 생성 및 연결
	/* startSocketOpen*/
	public boolean startSocketOpen()
	{
		// Connects to ServerIP:ServerPort and keeps both streams. On failure endSockClose clears
		// whatever was set, so a later sendPacket finds no output stream and returns false.
		try
		{
			
			m_socket = new Socket(ServerIP, ServerPort);
			
			// 수신 스트림
			m_inStream = m_socket.getInputStream();
			// 송신 스트림
			m_outStream = m_socket.getOutputStream();

		}catch(Exception e)
		{
			System.out.println("Socket Error: " + e.getMessage());
			e.printStackTrace();
			endSockClose();
			
			return false;
		}
		
		return true;
	}

	/*endSockClose*/
	// 소켓 종료
	public void endSockClose()
	{
		// Closes the input stream, the output stream, then the socket, nulling each, so a second
		// call does nothing. An exception stops the sequence and leaves the later fields set.
		try
		{
			// 수신 스트림이 열려있으면 닫음
			if (m_inStream != null)
			{
				m_inStream.close();
				m_inStream = null;
			}
			
			// 송신 스트림이 열려있으면 닫음
			if (m_outStream != null)
			{
				m_outStream.close();
				m_outStream = null;
			}
			
			// 소켓이 열려있으면 닫음
			if (m_socket != null)
			{
				m_socket.close();
				m_socket = null;
			}
			
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/* 전문 요청 response 수신부분 */
	// 구분자가 존재하는 함수들
	
	
	/* CQCSessionResponseWithSignature */
	public String CQCSessionResponseWithSignature(String plainText, String nickName, String random
			, String hashPlain, String Signature)
	{
		String strReq = "";
		
		// 송수신 버퍼 초기화
		bufNullReq();
		bufNullRecv();

        bufReqLen = new byte[4];
        bufReqCodeType = new byte[2];
        
		// 보내야 할 전문 코드 추가
		bufReqCodeType = intToByte(0x21, 1);
		
		// 바이트 형태로 변환
		byte[] buf1, buf2, buf3, buf4, buf5;
		buf1 = plainText.getBytes();
		buf2 = nickName.getBytes();
		buf3 = random.getBytes();
		buf4 = hashPlain.getBytes();
		buf5 = Signature.getBytes();
		
		// 총길이 설정
		int strLen = buf1.length + buf2.length + buf3.length + buf4.length + buf5.length;

		// 전문길이, 메시지 타입 추가
        bufReqLen = intToByte(strLen + 6, 2);
        
        // 요청전문 데이터 설정 (구분자 0 포함)
        bufReqData = new byte[strLen + 4];

        // The five fields are joined by single zero bytes with no trailing zero, so the body is
        // the field lengths plus 4. Example: fields of 3, 2, 1, 4 and 5 bytes give a 19-byte body,
        // a length field of 21 and a 25-byte frame.
        int offset = 0;
        System.arraycopy(buf1, 0, bufReqData, offset, buf1.length);
        offset += buf1.length;
        bufReqData[offset] = 0;

        offset++;
        System.arraycopy(buf2, 0, bufReqData, offset, buf2.length);
        offset += buf2.length;
        bufReqData[offset] = 0;
        
        offset++;
        System.arraycopy(buf3, 0, bufReqData, offset, buf3.length);
        offset += buf3.length;
        bufReqData[offset] = 0;
        
        offset++;
        System.arraycopy(buf4, 0, bufReqData, offset, buf4.length);
        offset += buf4.length;
        bufReqData[offset] = 0;
        
        offset++;
        System.arraycopy(buf5, 0, bufReqData, offset, buf5.length);
        
        // This recomputes the length from the built body; it equals the strLen + 6 value set
        // above.
        strLen = bufReqData.length; // 보내는 데이터의 총길이에서 (전문코드 + 전문 총길이) = 보내야할 총 길이
        // 전문길이, 메시지 타입 추가
        bufReqLen = intToByte(strLen + 2, 2); // data에서 전문코드 + 데이터 = 서버/클라이언트가 받아야할 총 데이터 길이
        // 전문길이 설정
        intBufReqTatalLen = strLen + bufReqCodeType.length + bufReqLen.length; // 보내야할 총 데이터 길이 + 실제 보내야할 총 길이
        // 보낼 데이터 설정
        bufReqTatalData = new byte[intBufReqTatalLen];
            
        // 길이 복사
        System.arraycopy(bufReqLen, 0, bufReqTatalData, 0, bufReqLen.length);
        // 코드 복사
        System.arraycopy(bufReqCodeType, 0, bufReqTatalData, bufReqLen.length, bufReqCodeType.length);
        System.arraycopy(bufReqData, 0, bufReqTatalData, bufReqLen.length + bufReqCodeType.length, strLen);

    	// 소켓이 없으면 생성 및 연결
        if (m_socket == null)
        	startSocketOpen();
        
        // 전송
        if (!sendPacket())
        	return strReq;
        
    	// Reached only after sendPacket succeeded, so bufRecvData is set. A failed connect above
    	// is not checked; it shows up as sendPacket returning false and the empty string being
    	// returned.
    	strReq = new String(bufRecvData, 0, bufRecvData.length);
    
		return strReq;
	}
	
	/* CQCResponseCheckUserID */
	public String CQCResponseCheckUserID(String userID, String app_id, String nickName, String isNormal)
	{
		String strReq = "";
		
		// 송수신 버퍼 초기화
		bufNullReq();
		bufNullRecv();

        bufReqLen = new byte[4];
        bufReqCodeType = new byte[2];
        
		// 보내야 할 전문 코드 추가
		bufReqCodeType = intToByte(0x31, 1);
		
		// 바이트 형태로 변환
		byte[] buf1, buf2, buf3, buf4;
		buf1 = userID.getBytes();
		buf2 = app_id.getBytes();
		buf3 = nickName.getBytes();
		buf4 = isNormal.getBytes();
		
		// 총길이 설정
		int strLen = buf1.length + buf2.length + buf3.length + buf4.length;

		// 전문길이, 메시지 타입 추가
        bufReqLen = intToByte(strLen + 5, 2);
        
        // 요청전문 데이터 설정 (구분자 0 포함)
        bufReqData = new byte[strLen + 3];

        // Four fields with three zero separators, so the body is the field lengths plus 3 and the
        // length field is that plus 2.
        int offset = 0;
        System.arraycopy(buf1, 0, bufReqData, offset, buf1.length);
        offset += buf1.length;
        bufReqData[offset] = 0;

        offset++;
        System.arraycopy(buf2, 0, bufReqData, offset, buf2.length);
        offset += buf2.length;
        bufReqData[offset] = 0;
        
        offset++;
        System.arraycopy(buf3, 0, bufReqData, offset, buf3.length);
        offset += buf3.length;
        bufReqData[offset] = 0;
        
        offset++;
        System.arraycopy(buf4, 0, bufReqData, offset, buf4.length);
        
        strLen = bufReqData.length; // 보내는 데이터의 총길이에서 (전문코드 + 전문 총길이) = 보내야할 총 길이
        // 전문길이, 메시지 타입 추가
        bufReqLen = intToByte(strLen + 2, 2); // data에서 전문코드 + 데이터 = 서버/클라이언트가 받아야할 총 데이터 길이
        // 전문길이 설정
        intBufReqTatalLen = strLen + bufReqCodeType.length + bufReqLen.length; // 보내야할 총 데이터 길이 + 실제 보내야할 총 길이
        // 보낼 데이터 설정
        bufReqTatalData = new byte[intBufReqTatalLen];
            
        // 길이 복사
        System.arraycopy(bufReqLen, 0, bufReqTatalData, 0, bufReqLen.length);
        // 코드 복사
        System.arraycopy(bufReqCodeType, 0, bufReqTatalData, bufReqLen.length, bufReqCodeType.length);
        System.arraycopy(bufReqData, 0, bufReqTatalData, bufReqLen.length + bufReqCodeType.length, strLen);

    	// 소켓이 없으면 생성 및 연결
        if (m_socket == null)
        	startSocketOpen();
        
        // 전송
        if (!sendPacket())
        	return strReq;
        
    	strReq = new String(bufRecvData, 0, bufRecvData.length);
    
		return strReq;
	}
	
	/* CQCResponseCheckUserIDGetID */
	public String CQCResponseCheckUserIDGetID(String userID, String app_id, String nickName, String isNormal)
	{
		String strReq = "";
		
		// 송수신 버퍼 초기화
		bufNullReq();
		bufNullRecv();

        bufReqLen = new byte[4];
        bufReqCodeType = new byte[2];
        
		// 보내야 할 전문 코드 추가
		bufReqCodeType = intToByte(0x32, 1);
		
		// 바이트 형태로 변환
		byte[] buf1, buf2, buf3, buf4;
		buf1 = userID.getBytes();
		buf2 = app_id.getBytes();
		buf3 = nickName.getBytes();
		buf4 = isNormal.getBytes();
		
		// 총길이 설정
		int strLen = buf1.length + buf2.length + buf3.length + buf4.length;

		// 전문길이, 메시지 타입 추가
        bufReqLen = intToByte(strLen + 5, 2);
        
        // 요청전문 데이터 설정 (구분자 0 포함)
        bufReqData = new byte[strLen + 3];

        int offset = 0;
        System.arraycopy(buf1, 0, bufReqData, offset, buf1.length);
        offset += buf1.length;
        bufReqData[offset] = 0;

        offset++;
        System.arraycopy(buf2, 0, bufReqData, offset, buf2.length);
        offset += buf2.length;
        bufReqData[offset] = 0;
        
        offset++;
        System.arraycopy(buf3, 0, bufReqData, offset, buf3.length);
        offset += buf3.length;
        bufReqData[offset] = 0;
        
        offset++;
        System.arraycopy(buf4, 0, bufReqData, offset, buf4.length);
        
        strLen = bufReqData.length; // 보내는 데이터의 총길이에서 (전문코드 + 전문 총길이) = 보내야할 총 길이
        // 전문길이, 메시지 타입 추가
        bufReqLen = intToByte(strLen + 2, 2); // data에서 전문코드 + 데이터 = 서버/클라이언트가 받아야할 총 데이터 길이
        // 전문길이 설정
        intBufReqTatalLen = strLen + bufReqCodeType.length + bufReqLen.length; // 보내야할 총 데이터 길이 + 실제 보내야할 총 길이
        // 보낼 데이터 설정
        bufReqTatalData = new byte[intBufReqTatalLen];
            
        // 길이 복사
        System.arraycopy(bufReqLen, 0, bufReqTatalData, 0, bufReqLen.length);
        // 코드 복사
        System.arraycopy(bufReqCodeType, 0, bufReqTatalData, bufReqLen.length, bufReqCodeType.length);
        System.arraycopy(bufReqData, 0, bufReqTatalData, bufReqLen.length + bufReqCodeType.length, strLen);

    	// 소켓이 없으면 생성 및 연결
        if (m_socket == null)
        	startSocketOpen();
        
        // 전송
        if (!sendPacket())
        	return strReq;
        
    	strReq = new String(bufRecvData, 0, bufRecvData.length);
    
		return strReq;
	}

	/* CQCGetErrorNum */
	public String CQCGetErrorNum()
	{
		String strReq = "";

		// 송수신 버퍼 초기화
		bufNullReq();
		bufNullRecv();
		
		bufReqLen = new byte[4];
		bufReqCodeType = new byte[2];

		bufReqCodeType = intToByte(0x12, 1); // 18
		// This is a fixed 7-byte frame: length 3 (2 code bytes plus 1 body byte), the code, and
		// one zero body byte at index 6 left by array initialisation. intBufReqTatalLen stays 0
		// here.
		bufReqData = new byte[1];

		// 전문길이 설정
		bufReqTatalData = new byte[7];

		// 전문 총길이 설정
		bufReqLen = intToByte(3, 2);

		// 전문길이, 메시지 타입 추가
		System.arraycopy(bufReqLen, 0, bufReqTatalData, 0, bufReqLen.length);
		// 코드 복사
		System.arraycopy(bufReqCodeType, 0, bufReqTatalData, bufReqLen.length, bufReqCodeType.length);
		
		if (m_socket == null) // 소켓생성
        	startSocketOpen();
		
		if (!sendPacket()) 
			return strReq;
		
		strReq = new String(bufRecvData, 0, bufRecvData.length);
		
		return strReq;
	}
	
	/* CQCGetErrorMsg */
	public String CQCGetErrorMsg()
	{
		String strReq = "";

		// 송수신 버퍼 초기화
		bufNullReq();
		bufNullRecv();
		
		bufReqLen = new byte[4];
		bufReqCodeType = new byte[2];

		bufReqCodeType = intToByte(0x13, 1); // 19
		bufReqData = new byte[1];

		// 전문길이 설정
		bufReqTatalData = new byte[7];

		// 전문 총길이 설정
		bufReqLen = intToByte(3, 2);

		// 전문길이, 메시지 타입 추가
		System.arraycopy(bufReqLen, 0, bufReqTatalData, 0, bufReqLen.length);
		// 코드 복사
		System.arraycopy(bufReqCodeType, 0, bufReqTatalData, bufReqLen.length, bufReqCodeType.length);
		
		if (m_socket == null) // 소켓생성
        	startSocketOpen();
		
		// This call closes the connection on both paths, so the next request opens a new socket.
		if (!sendPacket()) 
		{
			if (m_socket != null)
				endSockClose();
			return strReq;
		}
		
		strReq = new String(bufRecvData, 0, bufRecvData.length);
		
		if (m_socket != null)
			endSockClose();
		
		return strReq;
	}

	
	// 인풋에서 오는 한글를 서버 한글로 변환
    public synchronized static String E2K(String english)
    {
    	byte[] buf = null;
    	if(english == null) return null;
    	
    	try{
    		// getBytes("8859_1") maps each char 0-255 back to one byte, undoing the byte-to-char
    		// widening in sendPacket, and those bytes are then decoded as KSC5601. A char above
    		// 255 becomes '?' in this step.
    		english = new String(new String(english.getBytes("8859_1"), "KSC5601"));
    	}
    	catch(UnsupportedEncodingException e)
    	{
    		// If either charset is unavailable, the text comes back unchanged.
    		english = new String(english);
    	}
    	
    	return (english);
    }
	
	// 서버 한글 --> 인풋 한글
	public synchronized static String K2E(String korean)
	{
		if(korean == null) return null;
		
		byte[] buf = null;
		korean = new String(korean);
		
		try{
			// This is the reverse of E2K: each KSC5601 byte becomes one char 0-255, so a two-byte
			// Korean character turns into two chars.
			korean = new String(new String(korean.getBytes("KSC5601"), "8859_1"));
		}
		catch(UnsupportedEncodingException e)
		{
			korean = new String(korean);
		}
		
		return (korean);
	}
	
    
    /* CQCHash */
	public String CQCHash(String data, String nickName)
	{
		String strReq = "";
		
		// 송수신 버퍼 초기화
		bufNullReq();
		bufNullRecv();

        bufReqLen = new byte[4];
        bufReqCodeType = new byte[2];
        
		// 보내야 할 전문 코드 추가
		bufReqCodeType = intToByte(0x41, 1);
		
		// 바이트 형태로 변환
		byte[] buf1, buf2;
		buf1 = data.getBytes();
		buf2 = nickName.getBytes();
		
		// 총길이 설정
		int strLen = buf1.length + buf2.length;

		// 전문길이, 메시지 타입 추가
        bufReqLen = intToByte(strLen + 3, 2);
        
        // 요청전문 데이터 설정 (구분자 0 포함)
        bufReqData = new byte[strLen + 1];
        
        // Two fields joined by one zero byte. Example: data "ab" and nickName "xyz" give a 6-byte
        // body, a length field of 8 and a 12-byte frame.
        int offset = 0;
        System.arraycopy(buf1, 0, bufReqData, offset, buf1.length);
        offset += buf1.length;
        bufReqData[offset] = 0;

        offset++;
        System.arraycopy(buf2, 0, bufReqData, offset, buf2.length);
        
        strLen = bufReqData.length; // 보내는 데이터의 총길이에서 (전문코드 + 전문 총길이) = 보내야할 총 길이
        // 전문길이, 메시지 타입 추가
        bufReqLen = intToByte(strLen + 2, 2); // data에서 전문코드 + 데이터 = 서버/클라이언트가 받아야할 총 데이터 길이
        // 전문길이 설정
        intBufReqTatalLen = strLen + bufReqCodeType.length + bufReqLen.length; // 보내야할 총 데이터 길이 + 실제 보내야할 총 길이
        // 보낼 데이터 설정
        bufReqTatalData = new byte[intBufReqTatalLen];
            
        // 길이 복사
        System.arraycopy(bufReqLen, 0, bufReqTatalData, 0, bufReqLen.length);
        // 코드 복사
        System.arraycopy(bufReqCodeType, 0, bufReqTatalData, bufReqLen.length, bufReqCodeType.length);
        System.arraycopy(bufReqData, 0, bufReqTatalData, bufReqLen.length + bufReqCodeType.length, strLen);

    	
    	// 소켓이 없으면 생성 및 연결
        if (m_socket == null)
        	startSocketOpen();
        
        // 전송
        if (!sendPacket())
        	return strReq;
        
    	strReq = new String(bufRecvData, 0, bufRecvData.length);
    
		return strReq;
	}
	
	
	
	/* CQCGenSessionKey */
	// 문자열
	public String CQCGenSessionKey(String key)
	{
		String strReq = "";

		// 송수신 버퍼 초기화
		bufNullReq();
		bufNullRecv();
		
		bufReqLen = new byte[4];
		bufReqCodeType = new byte[2];

		bufReqCodeType = intToByte(0x27, 1); // 39
		byte[] buf1 = key.getBytes();
		int strLen = buf1.length;

		// 전문 길이, 메시지 타입 추가
		bufReqLen = intToByte(strLen + 2, 2);
		
		// A single-field body carries no terminator or separator.
		bufReqData = new byte[strLen];
		System.arraycopy(buf1, 0, bufReqData, 0, buf1.length);
		
		strLen = bufReqData.length;
		// 전문 길이, 메시지 타입 추가
		bufReqLen = intToByte(strLen + 2, 2);
		// 전문 길이 설정
		intBufReqTatalLen = strLen + bufReqCodeType.length + bufReqLen.length;
		
		// 보낼 데이터 설정
		bufReqTatalData = new byte[intBufReqTatalLen]; // 전문길이 + 전문코드 + 데이터
		// 전문 코드 복사
		System.arraycopy(bufReqLen, 0, bufReqTatalData, 0, bufReqLen.length);
		// 메시지 코드 복사
		System.arraycopy(bufReqCodeType, 0, bufReqTatalData, bufReqLen.length, bufReqCodeType.length);
		// 데이터 복사
		System.arraycopy(bufReqData, 0, bufReqTatalData, bufReqLen.length + bufReqCodeType.length, strLen);

		if (m_socket == null) // 소켓생성
        	startSocketOpen();
		
		if (!sendPacket()) 
			return strReq;
		
		strReq = new String(bufRecvData, 0, bufRecvData.length);
		
		return strReq;
	}
	
	/* CQCEncryptData */
	public String CQCEncryptData(String key, String iv, String plain)
	{
		String strReq = "";
		
		// 송수신 버퍼 초기화
		bufNullReq();
		bufNullRecv();

        bufReqLen = new byte[4];
        bufReqCodeType = new byte[2];
        
		// 보내야 할 전문 코드 추가
		bufReqCodeType = intToByte(0x51, 1);
		
		// 바이트 형태로 변환
		byte[] buf1, buf2, buf3;
		buf1 = key.getBytes();
		buf2 = iv.getBytes();
		buf3 = plain.getBytes();
		
		// 총길이 설정
		int strLen = buf1.length + buf2.length + buf3.length;

		// 전문길이, 메시지 타입 추가
        bufReqLen = intToByte(strLen + 4, 2);
        
        // 요청전문 데이터 설정 (구분자 0 포함)
        bufReqData = new byte[strLen + 2];

        // Three fields with two zero separators, so the body is the field lengths plus 2.
        int offset = 0;
        System.arraycopy(buf1, 0, bufReqData, offset, buf1.length);
        offset += buf1.length;
        bufReqData[offset] = 0;

        offset++;
        System.arraycopy(buf2, 0, bufReqData, offset, buf2.length);
        offset += buf2.length;
        bufReqData[offset] = 0;
        
        offset++;
        System.arraycopy(buf3, 0, bufReqData, offset, buf3.length);

        strLen = bufReqData.length; // 보내는 데이터의 총길이에서 (전문코드 + 전문 총길이) = 보내야할 총 길이
        // 전문길이, 메시지 타입 추가
        bufReqLen = intToByte(strLen + 2, 2); // data에서 전문코드 + 데이터 = 서버/클라이언트가 받아야할 총 데이터 길이
        // 전문길이 설정
        intBufReqTatalLen = strLen + bufReqCodeType.length + bufReqLen.length; // 보내야할 총 데이터 길이 + 실제 보내야할 총 길이
        // 보낼 데이터 설정
        bufReqTatalData = new byte[intBufReqTatalLen];
            
        // 길이 복사
        System.arraycopy(bufReqLen, 0, bufReqTatalData, 0, bufReqLen.length);
        // 코드 복사
        System.arraycopy(bufReqCodeType, 0, bufReqTatalData, bufReqLen.length, bufReqCodeType.length);
        System.arraycopy(bufReqData, 0, bufReqTatalData, bufReqLen.length + bufReqCodeType.length, strLen);

    	// 소켓이 없으면 생성 및 연결
        if (m_socket == null)
        	startSocketOpen();
        
        // 전송
        if (!sendPacket())
        	return strReq;
        
    	strReq = new String(bufRecvData, 0, bufRecvData.length);
    
		return strReq;
	}
	
	/* CQCEncryptFile */
	public String CQCEncryptFile(String key, String iv, String fName, String tarName)
	{
		String strReq = "";
		
		// 송수신 버퍼 초기화
		bufNullReq();
		bufNullRecv();

        bufReqLen = new byte[4];
        bufReqCodeType = new byte[2];
        
		// 보내야 할 전문 코드 추가
		bufReqCodeType = intToByte(0x52, 1);
		
		// 바이트 형태로 변환
		byte[] buf1, buf2, buf3, buf4;
		buf1 = key.getBytes();
		buf2 = iv.getBytes();
		buf3 = fName.getBytes();
		buf4 = tarName.getBytes();
		
		// 총길이 설정
		int strLen = buf1.length + buf2.length + buf3.length + buf4.length;

		// 전문길이, 메시지 타입 추가
        bufReqLen = intToByte(strLen + 5, 2);
        
        // 요청전문 데이터 설정 (구분자 0 포함)
        bufReqData = new byte[strLen + 3];

        int offset = 0;
        System.arraycopy(buf1, 0, bufReqData, offset, buf1.length);
        offset += buf1.length;
        bufReqData[offset] = 0;

        offset++;
        System.arraycopy(buf2, 0, bufReqData, offset, buf2.length);
        offset += buf2.length;
        bufReqData[offset] = 0;
        
        offset++;
        System.arraycopy(buf3, 0, bufReqData, offset, buf3.length);
        offset += buf3.length;
        bufReqData[offset] = 0;
        
        offset++;
        System.arraycopy(buf4, 0, bufReqData, offset, buf4.length);

        strLen = bufReqData.length; // 보내는 데이터의 총길이에서 (전문코드 + 전문 총길이) = 보내야할 총 길이
        // 전문길이, 메시지 타입 추가
        bufReqLen = intToByte(strLen + 2, 2); // data에서 전문코드 + 데이터 = 서버/클라이언트가 받아야할 총 데이터 길이
        // 전문길이 설정
        intBufReqTatalLen = strLen + bufReqCodeType.length + bufReqLen.length; // 보내야할 총 데이터 길이 + 실제 보내야할 총 길이
        // 보낼 데이터 설정
        bufReqTatalData = new byte[intBufReqTatalLen];
            
        // 길이 복사
        System.arraycopy(bufReqLen, 0, bufReqTatalData, 0, bufReqLen.length);
        // 코드 복사
        System.arraycopy(bufReqCodeType, 0, bufReqTatalData, bufReqLen.length, bufReqCodeType.length);
        System.arraycopy(bufReqData, 0, bufReqTatalData, bufReqLen.length + bufReqCodeType.length, strLen);

    	// 소켓이 없으면 생성 및 연결
        if (m_socket == null)
        	startSocketOpen();
        
        // 전송
        if (!sendPacket())
        	return strReq;
        
    	strReq = new String(bufRecvData, 0, bufRecvData.length);
    
		return strReq;
	}
	
	/* CQCBase64EncodeFile */
	public String CQCBase64EncodeFile(String fName)
	{
		String strReq = "";

		// 송수신 버퍼 초기화
		bufNullReq();
		bufNullRecv();
		
		bufReqLen = new byte[4];
		bufReqCodeType = new byte[2];

		bufReqCodeType = intToByte(0x61, 1); // 97
		byte[] buf1 = fName.getBytes();
		int strLen = buf1.length;

		// 전문 길이, 메시지 타입 추가
		bufReqLen = intToByte(strLen + 2, 2);
		
		bufReqData = new byte[strLen];
		System.arraycopy(buf1, 0, bufReqData, 0, buf1.length);
		
		strLen = bufReqData.length;
		// 전문 길이, 메시지 타입 추가
		bufReqLen = intToByte(strLen + 2, 2);
		// 전문 길이 설정
		intBufReqTatalLen = strLen + bufReqCodeType.length + bufReqLen.length;
		
		// 보낼 데이터 설정
		bufReqTatalData = new byte[intBufReqTatalLen]; // 전문길이 + 전문코드 + 데이터
		// 전문 코드 복사
		System.arraycopy(bufReqLen, 0, bufReqTatalData, 0, bufReqLen.length);
		// 메시지 코드 복사
		System.arraycopy(bufReqCodeType, 0, bufReqTatalData, bufReqLen.length, bufReqCodeType.length);
		// 데이터 복사
		System.arraycopy(bufReqData, 0, bufReqTatalData, bufReqLen.length + bufReqCodeType.length, strLen);

		if (m_socket == null) // 소켓생성
        	startSocketOpen();
		
		if (!sendPacket()) 
			return strReq;
		
		strReq = new String(bufRecvData, 0, bufRecvData.length);
		
		return strReq;
	}
	
	/* CQILoadProfile */
	// 암호화 라이브러리 및 오퍼레이션 설정 파일 로드하기
	public String CQILoadProfile(String fPath)
	{
		String strReq = "";
		
		// 송수신 버퍼 초기화
		bufNullReq();
		bufNullRecv();
		
		bufReqLen = new byte[4];
		bufReqCodeType = new byte[2];
		
		// 보내야하는 값을 셋팅
		bufReqCodeType = intToByte(0x71, 1); // 113
		byte[] buf1 = fPath.getBytes();
		int strLen = buf1.length;
		
		// 전문 길이, 메시지 타입 추가
		bufReqLen = intToByte(strLen + 2, 2);
		
		bufReqData = new byte[strLen];
		System.arraycopy(buf1, 0, bufReqData, 0, buf1.length);
		
		strLen = bufReqData.length;
		// 전문 길이, 메시지 타입 추가
		bufReqLen = intToByte(strLen + 2, 2);
		// 전문 길이 설정
		intBufReqTatalLen = strLen +  bufReqCodeType.length + bufReqLen.length;
		// 보낼 데이터 설정
		bufReqTatalData = new byte[intBufReqTatalLen]; // 전문길이 + 전문코드 + 데이터
		// 전문 코드 복사
		System.arraycopy(bufReqLen, 0, bufReqTatalData, 0, bufReqLen.length);
		//메시지 코드복사
		System.arraycopy(bufReqCodeType, 0, bufReqTatalData, bufReqLen.length, bufReqCodeType.length);
		// 데이터 복사
		System.arraycopy(bufReqData, 0, bufReqTatalData, bufReqLen.length + bufReqCodeType.length, strLen);
		
		// The CQI calls check the connect result and return this fixed message instead of the
		// empty string used for other failures.
		if(m_socket == null && !startSocketOpen()) // 소켓생성
			return new String("FAIL to Connect to Server");
		
		if (!sendPacket())
			return strReq;
		
		strReq = new String(bufRecvData, 0, bufRecvData.length);
		
		return strReq;
	}
	
	/* CQICreateMatrix */
	// 키매트릭스 바이너리 파일 생성
	public String CQICreateMatrix(String fPath, String nPath, String userID, String fPass, String mKey)
	{
		String strReq = "";
		
		// 송수신 버퍼 초기화
		bufNullReq();
		bufNullRecv();

        bufReqLen = new byte[4];
        bufReqCodeType = new byte[2];
        		
		// 보내야 할 전문 코드 추가
		bufReqCodeType = intToByte(0x72, 1);
		
		// 바이트 형태로 변환
		byte[] buf1, buf2, buf3, buf4, buf5;
		
		buf1 = fPath.getBytes();
        buf2 = nPath.getBytes();
        buf3 = userID.getBytes();
        buf4 = fPass.getBytes();
        buf5 = mKey.getBytes();
		
		// 총길이 설정
		int strLen = buf1.length + buf2.length + buf3.length + buf4.length + buf5.length;

		// 전문길이, 메시지 타입 추가
        bufReqLen = intToByte(strLen + 6, 2);
        
        // 요청전문 데이터 설정 (구분자 0 포함)
        bufReqData = new byte[strLen + 4];

        // Same five-field layout as CQCSessionResponseWithSignature: single zero separators, no
        // trailing zero.
        int offset = 0;
        System.arraycopy(buf1, 0, bufReqData, offset, buf1.length);
        offset += buf1.length;
        bufReqData[offset] = 0;

        offset++;
        System.arraycopy(buf2, 0, bufReqData, offset, buf2.length);
        offset += buf2.length;
        bufReqData[offset] = 0;
        
        offset++;
        System.arraycopy(buf3, 0, bufReqData, offset, buf3.length);
        offset += buf3.length;
        bufReqData[offset] = 0;
        
        offset++;
        System.arraycopy(buf4, 0, bufReqData, offset, buf4.length);
        offset += buf4.length;
        bufReqData[offset] = 0;
        
        offset++;
        System.arraycopy(buf5, 0, bufReqData, offset, buf5.length);
        
        strLen = bufReqData.length; // 보내는 데이터의 총길이에서 (전문코드 + 전문 총길이) = 보내야할 총 길이
        // 전문길이, 메시지 타입 추가
        bufReqLen = intToByte(strLen + 2, 2); // data에서 전문코드 + 데이터 = 서버/클라이언트가 받아야할 총 데이터 길이
        // 전문길이 설정
        intBufReqTatalLen = strLen + bufReqCodeType.length + bufReqLen.length; // 보내야할 총 데이터 길이 + 실제 보내야할 총 길이
        // 보낼 데이터 설정
        bufReqTatalData = new byte[intBufReqTatalLen];
            
        // 길이 복사
        System.arraycopy(bufReqLen, 0, bufReqTatalData, 0, bufReqLen.length);
        // 코드 복사
        System.arraycopy(bufReqCodeType, 0, bufReqTatalData, bufReqLen.length, bufReqCodeType.length);
        System.arraycopy(bufReqData, 0, bufReqTatalData, bufReqLen.length + bufReqCodeType.length, strLen);

    	
    	// 소켓 생성 및 연결이 안되면
        if (m_socket == null && !startSocketOpen())
        	return new String("FAIL to Connect to Server");
        
        // 전송
        if (!sendPacket())
        	return strReq;
        
    	strReq = new String(bufRecvData, 0, bufRecvData.length);
    
		return strReq;
	}
	
	/* CQIFileToB64Str */
	public String CQIFileToB64Str(String fPath)
	{
		String strReq = "";
		
		// 송수신 버퍼 초기화
		bufNullReq();
		bufNullRecv();
		
		bufReqLen = new byte[4];
		bufReqCodeType = new byte[2];
		
		// 보내야하는 값을 셋팅
		bufReqCodeType = intToByte(0x73, 1); // 115
		byte[] buf1 = fPath.getBytes();
		int strLen = buf1.length;
		
		// 전문 길이, 메시지 타입 추가
		bufReqLen = intToByte(strLen + 2, 2);
		
		bufReqData = new byte[strLen];
		System.arraycopy(buf1, 0, bufReqData, 0, buf1.length);
		
		strLen = bufReqData.length;
		// 전문 길이, 메시지 타입 추가
		bufReqLen = intToByte(strLen + 2, 2);
		// 전문 길이 설정
		intBufReqTatalLen = strLen +  bufReqCodeType.length + bufReqLen.length;
		// 보낼 데이터 설정
		bufReqTatalData = new byte[intBufReqTatalLen]; // 전문길이 + 전문코드 + 데이터
		// 전문 코드 복사
		System.arraycopy(bufReqLen, 0, bufReqTatalData, 0, bufReqLen.length);
		//메시지 코드복사
		System.arraycopy(bufReqCodeType, 0, bufReqTatalData, bufReqLen.length, bufReqCodeType.length);
		// 데이터 복사
		System.arraycopy(bufReqData, 0, bufReqTatalData, bufReqLen.length + bufReqCodeType.length, strLen);
		
		if(m_socket == null && !startSocketOpen()) // 소켓생성
			return new String("FAIL to Connect to Server");
		
		if (!sendPacket())
			return strReq;
		
		strReq = new String(bufRecvData, 0, bufRecvData.length);
		
		return strReq;
	}
	
	/* CQIFreeProfile */
	public String CQIFreeProfile()
	{
		String strReq = "";

		// 송수신 버퍼 초기화
		bufNullReq();
		bufNullRecv();
		
		bufReqLen = new byte[4];
		bufReqCodeType = new byte[2];

		bufReqCodeType = intToByte(0x74, 1); // 116
		bufReqData = new byte[1];

		// 전문길이 설정
		bufReqTatalData = new byte[7];

		// 전문 총길이 설정
		bufReqLen = intToByte(3, 2);

		// 전문길이, 메시지 타입 추가
		System.arraycopy(bufReqLen, 0, bufReqTatalData, 0, bufReqLen.length);
		// 코드 복사
		System.arraycopy(bufReqCodeType, 0, bufReqTatalData, bufReqLen.length, bufReqCodeType.length);
		
		if (m_socket == null && !startSocketOpen()) // 소켓생성
        	return new String("FAIL to Connect to Server");
		
		// As in CQCGetErrorMsg, the connection is closed on both paths.
		if (!sendPacket()) 
		{
			if (m_socket != null)
				endSockClose();
			return strReq;
		}
		
		strReq = new String(bufRecvData, 0, bufRecvData.length);
		
		if (m_socket != null)
			endSockClose();
		
		return strReq;
	}

}
