package bea.jolt;

/**
 * The base of the Jolt exceptions. The code is a TP error number.
 */
public class JoltException extends RuntimeException {
    protected int code;
    protected Object detail;

    protected JoltException(String message) {
        super(message);
    }

    protected JoltException(String message, Exception cause) {
        super(message, cause);
    }

    protected JoltException(int code, Object detail, String message, Exception cause) {
        super(message, cause);
        this.code = code;
        this.detail = detail;
    }

    public int getErrno() {
        return code;
    }

    public Object getDetail() {
        return detail;
    }

    /**
     * Maps a Tmax tperrno to a Jolt error code. Codes 1 to 23 are the same in both; the
     * Tmax-only codes above them become TPESYSTEM (12).
     */
    public static int convert(int tpError) {
        if (tpError >= 0 && tpError <= 23)
            return tpError;
        return 12;
    }
}
