/*
 * Checked exception for failed remote requests, carrying an error code and an optional detail. Its
 * message reads "[RDON-code] msg", or "[RDON-code] msg(detail)" when a detail is given; for
 * example ("101", "timeout", "host") gives "[RDON-101] timeout(host)".
 */
package m2soft.rdsystem.server.rdon;

public class RDRemoteException extends Exception {

	private static final long serialVersionUID = 1L;
	
	/** 에러 코드 */
	private String errCode = null;
	/**
	 * Stays null when the two-argument constructor is used.
	 */
	private String errInfo = null;
    
	/**
	 * 생성자
	 * @param msg 에러 메시지
	 */
	public RDRemoteException(String errCode, String msg) {
		super(new StringBuffer()
			.append("[RDON-")
			.append(errCode)
			.append("] ")
			.append(msg).toString());
		this.errCode = errCode;
	}

	/**
	 * 생성자
	 * @param msg 에러 메시지
	 */
	public RDRemoteException(String errCode,String msg, String errInfo) {
		super(new StringBuffer()
			.append("[RDON-")
			.append(errCode)
			.append("] ")
			.append(msg)
			.append("(")
			.append(errInfo)
			.append(")").toString() );
		this.errCode = errCode;
		this.errInfo = errInfo;
	}

	public String getErrorCode() {
		return this.errCode;
	}
	
	public String getErrorInfo() {
		return this.errInfo;
	}

}
