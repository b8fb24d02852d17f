package tmax.webt;

import java.io.Serializable;
import java.util.Vector;

import tmax.webt.io.WebtCarrayBuffer;
import tmax.webt.io.WebtFieldBuffer;
import tmax.webt.io.WebtHeader;
import tmax.webt.io.WebtStringBuffer;

/**
 * 서비스 인터페이스 수행을 위해 사용되는 버퍼 최상위 추상 클래스<br> 
 * 버퍼를 사용하는데 필요한 인터페이스를 정의 
 * 
 * @see WebtCarrayBuffer
 * @see WebtStringBuffer
 * @see WebtFieldBuffer
 */

public abstract class WebtBuffer implements Serializable {

	/**
	 * Type codes that callers compare with getBufferType(). The base implementation reads that
	 * value from the header, not from the subclass.
	 */
	public static final int BT_FIELD	   =  2;  /* FML Buffer */
	public static final int BT_STRING	   =  3;  /* String Buffer */
	public static final int BT_CARRAY	   =  4;  /* Carray Buffer */
	
	protected static final int DEFAULT_BUFFER_SIZE = 1024;

	/**
	 * A subclass must set this before getBufferType, getUserReturnCode, getDataLength or
	 * getCallDescriptor is called. Those methods dereference it without a null check.
	 */
	protected WebtHeader header;

	/**
	 * There is no setter here; it stays null until a subclass assigns it.
	 */
	protected String serviceName;
	/**
	 * Passed unchanged to the two-argument setString and getString. This class adds no fallback
	 * when it is null.
	 */
	protected String defaultCharset;
	/**
	 * Null until assigned by a subclass; getConnectionId() returns it as is.
	 */
	protected String connectionId = null;

	/**
	 * 버퍼의 타입을 반환한다
	 */			
	public int getBufferType(){ return header.getBufferType(); }
	
	/**
	 * 서비스 이름을 반환한다
	 */			
	public String getServiceName() { return serviceName; }
	
	/**
	 * 응답받은 버퍼의 user return 코드를 반환한다
	 */			
	public int getUserReturnCode(){ return header.getReturnCode(); }
	
	/**
	 * 버퍼 생성시 default로 사용할 charset을 반환한다
	 * @see WebtCarrayBuffer#WebtCarrayBuffer(String)
	 * @see WebtFieldBuffer#WebtFieldBuffer(String)
	 * @see WebtStringBuffer#WebtStringBuffer(String)
	 */			
	public String getDefaultCharset(){ return this.defaultCharset; }
	
	/**
	 * 전송할 버퍼의 데이터 길이를 반환한다
	 */			
	public int getDataLength(){ return header.getSvciLen(); }
	
	/**
	 * 현재 작업의 식별자를 반환한다
	 * 반환된 식별자는 connection 내의 다른 작업과 유일하다
	 */			
	public int getCallDescriptor(){ return header.getSvciCd(); }
	
	/** 현재 작업이 이루어지는 connection의 식별자를 반환한다 */
	public String getConnectionId(){ return connectionId; }

	/** default charset 설정*/
	public void setDefaultCharset(String charset){ this.defaultCharset= charset; }

	/** String form 버퍼를 생성한다 */
	public static WebtBuffer createStringBuffer() {
	    // The system charset is read on every call, so changing it affects only buffers created
	    // afterwards.
	    String sysDefaultCharset = WebtSystem.getDefaultCharset();
    	return new WebtStringBuffer(sysDefaultCharset);
	}

	/** String form 버퍼를 생성한다 */
	public static WebtBuffer createStringBuffer(String charset) {

    	// The charset is passed as given, with no fallback to the system default.
    	return new WebtStringBuffer(charset);
	}

    /** Carray form 버퍼를 생성한다 */
	public static WebtBuffer createCarrayBuffer() {
	    // Same charset rule as createStringBuffer(): the system default is looked up on each call.
	    String sysDefaultCharset = WebtSystem.getDefaultCharset();
		return new WebtCarrayBuffer(sysDefaultCharset);
	}

	/** Carray form 버퍼를 생성한다 */
	public static WebtBuffer createCarrayBuffer(String charset) {
		// As with createStringBuffer(String), the given charset is used as is.
		return new WebtCarrayBuffer(charset);
	}

	/** Field form 버퍼를 생성한다 */
	public static WebtBuffer createFieldBuffer() {
	    String sysDefaultCharset = WebtSystem.getDefaultCharset();
		return new WebtFieldBuffer(sysDefaultCharset);
	}

	/** Field form 버퍼를 생성한다 */
	public static WebtBuffer createFieldBuffer(String charset) {
		return new WebtFieldBuffer(charset);
	}

	
	/**
	 * 버퍼의 데이터를 String으로 설정한다
	 *
	 * @param str 설정하고자 하는 문자열
	 * @param charset 문자열의 인코딩 charset
	 */
	public abstract void setString(String str, String charset) throws WebtBufferException ;

	/**
	 * 버퍼의 데이터를 String으로 설정한다
	 *
	 * <p>charset은 기본 값을 사용한다.</p>
	 * @see #getDefaultCharset
	 *
	 * @param str 설정하고자 하는 문자열
	 */
	public void setString(String str) throws WebtBufferException  {
		// Subclasses implement only setString(String, String). This form uses the default charset
		// current at the time of the call, not the one present at construction.
		setString(str, this.defaultCharset);
	}

	/**
	 * 버퍼의 데이터를 byte 배열로 설정한다
	 *
	 * @param bytes 설정하고자 하는 byte 배열
	 */
	public abstract void setBytes(byte[] bytes) throws WebtBufferException ;

	/**
     * 버퍼에 복사할 byte 배열을 지정한다
     * <p>복사는 배열을 통채로 카피하는데, FIELD 버퍼의 경우는 바이트 배열을 변환하여 
     * 복사한다. 바이트 배열을 FIELD 버퍼로 변환하는데 약간의 시간이 소요되므로 
     * 필요하지 않은 경우 클래스의 상위 메소드를 공유하거나 레퍼런스 할당을 방법을 
     * 사용하는것이 좋다.</p>
	 *
	 * @param bytes 설정하고자 하는 byte 배열
	 * @param copy 버퍼에 설정할 byte 배열의 복사 여부
	 */
	public abstract void setBytes(byte[] bytes, boolean copy) throws WebtBufferException ;
	
	/**
	 * 버퍼의 데이터를 String 형태로 반환한다<br>
	 * 
	 * <li>String 버퍼는 내부 문자열 데이터를 설정된 charset form으로 변환하여 반환하고,
	 * <li>Carray 버퍼는 내부 byte 배열 데이터를 설정된 charset form으로 변환하여 반환하고,
	 * <li>FML 버퍼는 문자열로 표현된 필드를 구성하여 반환한다
	 *
	 * <p>default의 charset을 사용한다
	 * @see #getDefaultCharset
	 */			
	public String getString() throws WebtBufferException  {
	    // Reads defaultCharset at call time. A setDefaultCharset between a set and a get can
	    // decode with a different charset than was used to encode.
	    return getString(this.defaultCharset);
	}

	/**
	 * 버퍼의 데이터를 String 형태로 반환한다<br>
	 *
	 * WebtBuffer#getString()의 설명을 참고한다
	 *
	 * @param charset 버퍼에 포함속할 데이터의 인코딩 폼
	 */			
	public abstract String getString(String charset) throws WebtBufferException ;

	/**
	 * 버퍼의 데이터를 byte 배열로 반환한다<br>
	 * 
	 * <li>String 버퍼는 내부 문자열 데이터를 설정된 charset form으로 변환하여 반환하고,
	 * <li>Carray 버퍼는 전송을 위한 내부 byte 배열 혹은 추가된 줄력을 반환하고,
	 * <li>FML 버퍼는 바이트 배열로 표현된 필드를 구성하여 반환한다.
     * <li>FIELD 버퍼를 바이트 배열로 반환할 때 바이트 배열의 구성과 FIELD 버퍼 구성
     * 에 대한 정보는 {@link tmax.webt.util.FieldToBytesConverter}와 
     * {@link tmax.webt.util.BytesToFieldConverter}를 참고한다
     * 
	 *
	 * <p>default의 charset을 사용한다
	 * @see #getDefaultCharset
	 */			
	public abstract byte[] getBytes() throws WebtBufferException ;

	/**
     * 버퍼의 데이터를 byte 배열로 반환한다. 바이트 배열이 생성할 때 전송받은 바이트 
     * 배열을 별도 프로세스없이 그대로 복사여부()를 지정한다<br>
     * 
     * <li>String 버퍼는 내부 문자열 데이터를 설정된 charset form으로 변환하여 
     * 반환하고,
     * <li>Carray 버퍼는 전송을 위한 내부 byte 배열 혹은 추가된 줄력을 반환하고,
     * <li>FML 버퍼는 바이트 배열로 표현된 필드를 구성하여 반환한다.
     * <li>FIELD 버퍼를 바이트 배열로 반환할 때 바이트 배열의 구성과 FIELD 버퍼 구성
     * 에 대한 정보는 {@link tmax.webt.util.FieldToBytesConverter}와 
     * {@link tmax.webt.util.BytesToFieldConverter}를 참고한다
     * <li>전송받은 바이트 배열을 처리없이 CARRAY buffer의 내부 바이트 배열에 
     * <code>복사</code>해 할당하거나 공유해서 Secondary를 최적화한다.<p>
     * <code>true</code>일 경우 속도는 향상되지만 WebtCarrayBuffer#append()를 사용하여
     * 키 값을 추가하면 내부 바이트 배열에 대한 정보가 달라져 응답받은 바이트 배열
     * 이 변경된다는 제약이 있다.<p> 
     * <code>false</code>일 경우 내부 바이트 배열에 복제되므로 응답받은 바이트 
     * 배열이 변경되지 않는다.
     *
     * <p>default의 charset을 사용한다
     * @see #getDefaultCharset
     * @see WebtCarrayBuffer#append(String)
     */			
	public abstract byte[] getBytes(boolean retain) throws WebtBufferException ;


    /**
     * 필드 버퍼에서 key에게 할당된 필드를 반환한다<br>
     * 
     * 현재 그 값이 할당된 필드가 없는 경우, 빈 필드를 생성한다
     *
     * @param key 필드의 key
     */			
	public abstract WebtField createField(int key) throws WebtBufferException ;

    /** 
     * 필드 버퍼에서 key에 할당되었던 필드를 반환한다<br>
     * 
     * 현재 그 값이 할당된 필드가 없는 경우, 빈 필드를 생성한다
     *
     * <p>string protocol 형태의 key에 대한 정보는 
     * {@link tmax.webt.util.FieldToBytesConverter}의 설명을 참고한다
     *
     * @param key 필드의 key
     */			
	public abstract WebtField createField(String key) throws WebtBufferException ;
	
	/**
	 * 필드 버퍼에서 해당 key에 할당되었던 필드 값을 반환한다<br>
	 * 
	 * 할당된 값이 없는 경우 null을 반환한다
	 *
	 * @param key 필드의 key
	 */			
	public abstract WebtField getField(int key) throws WebtBufferException ;

	/**
	 * 필드 버퍼에서 해당 key에 할당되었던 필드 값을 반환한다<br>
	 * 
	 * 할당된 값이 없는 경우 null을 반환한다
	 *
	 * <p>string protocol 형태의 key에 대한 정보는 
	 * {@link tmax.webt.util.FieldToBytesConverter}의 설명을 참고한다
	 *
	 * @param key 필드의 key
	 */			
	public abstract WebtField getField(String key) throws WebtBufferException ;

	/**
	 * 필드 버퍼에서 해당 key에 할당되었던 필드를  구성 벡터에서 분리해 반환한다<br>
	 * 
	 * 할당된 값이 없는 경우 null을 반환한다
	 *
	 * @param key 필드의 key
	 */			
	public abstract WebtField removeField(int key) throws WebtBufferException ;

	/**
	 * 필드 버퍼에서 해당 key에 할당되었던 필드를  구성 벡터에서 분리해 반환한다<br>
	 * 
	 * 할당된 값이 없는 경우 null을 반환한다
	 *
	 * <p>string protocol 형태의 key에 대한 정보는 
	 * {@link tmax.webt.util.FieldToBytesConverter}의 설명을 참고한다
	 *
	 * @param key 필드의 key
	 */			
	public abstract WebtField removeField(String key) throws WebtBufferException ;
    
    /**
     * 버퍼 내 필드들의 벡터를 반환한다<br>
     * 
     * @return 버퍼 필드들의 벡터, 메시지 바이트열로 변환할 때 삽입되는 순서대로 
     * WebtField 객체를 포함한다. 만일 필드가 없는 경우 Vector의 size가 0인 형태로 
     * 반환한다. 에러가 발생한 경우는 null을 반환한다.  
     */          
    public abstract Vector getFields() throws WebtBufferException ;

    /**
     * 버퍼 내 필드 키 이름들의 벡터를 반환한다
     */          
    public abstract Vector getFieldKeyNames() throws WebtBufferException ;

	/** 버퍼 데이터를 삭제한다 */
	public abstract void clear();
	
	/** 현재 작업이 이루어지는 connection을 반환한다 */
	public abstract WebtConnection getUsedConnection();
	
	/**
	 * 버퍼의 offset에서부터 length 길이의 byte 배열을 반환한다
	 *
	 * @param offset 버퍼의 byte 배열 중 복사하고자 하는 영역의 시작 offset
	 * @param length 복사할 길이
	 */
	public abstract byte[] getBytes(int offset, int length) throws WebtBufferException; 

	/**
	 * offset에서부터 length 길이의 byte 배열을 문자열로 변환하여 반환된다
	 *
	 * <p>default의 charset을 사용한다
	 * @see #getDefaultCharset
	 *
	 * @param offset 버퍼의 byte 배열 중 변환하고자 하는 영역의 시작 offset
	 * @param length 변환할 길이
	 */
	public abstract String getString(int offset, int length) throws WebtBufferException;

	/**
	 * setBytes(int, byte[])와 동일하게 동작한다
	 *
	 * @see #setBytes(int, byte[])
	 */
	public int put(int offset, byte[] src) throws WebtBufferException { 
		// Pure alias: overriding setBytes(int, byte[]) also changes put(int, byte[]), and the
		// return value is passed through unchanged.
		return setBytes(offset, src); 
	}

	/**
	 * setString(int, String)와 동일하게 동작한다
	 *
	 * @see #setString(int, String)
	 */
	public int put(int offset, String str) throws WebtBufferException {
	    // Same aliasing for strings: put and setString(int, String) behave alike unless put itself
	    // is overridden.
	    return setString(offset, str);
	}

	/**
	 * 버퍼의 offset에서부터 src의 내용을 길이만큼 저장한다
	 *
	 * @param offset 복사하기 시작할 버퍼의 시작 offset
	 * @param src 저장할 데이터가 포함된 byte 배열
	 */	
	public abstract int setBytes(int offset, byte[] src) throws WebtBufferException;
	
	/**
	 * 버퍼의 offset에서부터 src의 내용을 length만큼 저장한다
	 *
	 * @param src 저장할 데이터가 포함된 byte 배열
	 * @param offset src 배열의 시작 offset 
	 * @param length src 배열의 길이
	 */	
	public abstract int setBytes(byte[] src, int offset, int length) throws WebtBufferException;

	/**
	 * 버퍼의 offset에서부터 길이만큼 String 데이터를 복사한다
	 *
	 * @param offset starting of this buffer to set the string 
	 * @param src the string src to be written into this buffer
	 */
	public abstract int setString(int offset, String src) throws WebtBufferException ;

}
