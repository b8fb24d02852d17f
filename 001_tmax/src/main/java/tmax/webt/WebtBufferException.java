/*
 * Buffer-processing exception; each constructor forwards to WebtServiceException.
 */
package tmax.webt;

/**
 * 버퍼 처리 과정에서 발생할 수 있는 예외 처리 Exception
 */

public class WebtBufferException extends WebtServiceException {

	public WebtBufferException(String trace) {
		super(trace);
	}

	/**
	 * Supplies a null service and fixed code 32 so a cause can be attached to a plain message.
	 */
	public WebtBufferException(String trace, Throwable ex) {
		super(null, 32, trace, ex);
	}

	public WebtBufferException(String service, int code, String serviceName){
		super(service, code, serviceName);
	}

	public WebtBufferException(String service, int code, String serviceName, Throwable ex){
		super(service, code, serviceName, ex);
	}

}
