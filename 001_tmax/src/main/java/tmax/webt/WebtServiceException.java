/*
 * Exception for failed service calls, built on WebtException. Each constructor passes on a service
 * name, a TP error code, a message and optionally a cause or a reply buffer, with null for
 * whatever is not given.
 */
package tmax.webt;

import tmax.webt.io.WebtBufferImpl;

public class WebtServiceException extends WebtException {

    public WebtServiceException(String msg) {
        super(msg);
    }


    public WebtServiceException(String serviceName, String nestedMessage) {
        // When no code is given, 32 is used as the TP error.
        super(serviceName, 32, nestedMessage, null, null);
    }


    public WebtServiceException(String serviceName, int tperrno, String nestedMessage) {
        super(serviceName, tperrno, nestedMessage, null, null);
    }


    public WebtServiceException(String serviceName, int tperrno, String nestedMessage, Throwable cause) {
        super(serviceName, tperrno, nestedMessage, cause, null);
    }


    public WebtServiceException(String serviceName, int tperrno, String nestedMessage, WebtBufferImpl rxbuf) {
        super(serviceName, tperrno, nestedMessage, null, rxbuf);
    }
}
