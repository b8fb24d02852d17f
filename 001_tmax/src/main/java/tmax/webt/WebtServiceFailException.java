/*
 * Service exception whose TP error code is always 11. It can also carry the reply buffer received
 * with the failure.
 */
package tmax.webt;

import tmax.webt.io.WebtBufferImpl;

public class WebtServiceFailException extends WebtServiceException {

    public WebtServiceFailException(String serviceName, String nestedMessage) {
        super(serviceName, 11, nestedMessage);
    }

    public WebtServiceFailException(String serviceName, String nestedMessage, WebtBufferImpl rxbuf) {
        super(serviceName, 11, nestedMessage, rxbuf);
    }
}
