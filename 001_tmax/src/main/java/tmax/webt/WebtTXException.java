/*
 * Exception for transaction failures. Constructors that take no TP error code use 14. Two
 * constructors also record a separate transaction error code, which is 0 otherwise and is read
 * back through getTXErrorCode.
 */
package tmax.webt;

public class WebtTXException extends WebtException
{
    /**
     * Stays 0 unless one of the two constructors that take txErrorCode set it.
     */
    private int txErrorCode = 0;


    public WebtTXException(String serviceName, String nestedMessage) {
        super(serviceName, 14, nestedMessage, null, null);
    }


    public WebtTXException(String serviceName, int tperrno, String nestedMessage) {
        super(serviceName, tperrno, nestedMessage, null, null);
    }


    public WebtTXException(String serviceName, String nestedException, int txErrorCode) {
        super(serviceName, 14, nestedException, null, null);
        this.txErrorCode = txErrorCode;
    }


    public WebtTXException(String serviceName, String nestedException, Throwable cause, int txErrorCode) {
        super(serviceName, 14, nestedException, cause, null);
        this.txErrorCode = txErrorCode;
    }


    public int getTXErrorCode() {
        return txErrorCode;
    }
}
