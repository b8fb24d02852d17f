/*
 * Static helpers for TEService.send: blank checks and byte cutting of product and function names,
 * the service name built from a product id, and a 32-bit code with the dialogue id in the top
 * byte.
 */
package tmax.webt.te;

import java.text.DecimalFormat;

public class TEUtil {

    /**
     * makeServiceName clones this before each use; id 7 gives p0007_, and 12345 gives p12345_.
     */
    private static DecimalFormat svcnameFormat =
        new DecimalFormat("'p'0000'_'");

    /**
     * Cuts the platform-charset bytes to len, e.g. "ABC" with len 8 gives 3 bytes; null gives
     * null.
     */
    public static byte[] toBytes(String str, int len) {
        if (str == null)
            return null;
        //should consider the multibyte
        byte[] buffer = str.getBytes();

        if (len > buffer.length)
            len = buffer.length;

        //scans up to the first space; the position is not used
        int i = 0;
        while (i < len) {
            if (buffer[i] == 0x20)
                break;
            i++;
        }
        byte[] ret = new byte[len];
        System.arraycopy(buffer, 0, ret, 0, len);
        return ret;
    }

    public static boolean isAllSpace(String str, int len) {
        if (str == null)
            return true;
        //should consider the multibyte
        byte[] buffer = str.getBytes();

        int realLen = (buffer.length > len) ? len : buffer.length;
        for (int i = 0; i < realLen; i++)
            if (buffer[i] != 0x20)
                return false;
        return true;
    }

    public static String makeServiceName(int prodId, byte[] funcName) {
        String prodName = ((DecimalFormat) svcnameFormat.clone()).format(prodId);
        String funcname = new String(funcName);
        return prodName + funcname;
    }

    /**
     * For did 5 and funcq 100 the result is 83886080 + 100 = 83886180.
     */
    public static int makeDIDFUNCQ(int did, int funcq) {
        int realFunc = 0;
        realFunc += did;
        realFunc = (realFunc << 24);
        realFunc += funcq;
        return realFunc;
    }

    /**
     * Arithmetic shift, so 83886180 gives 5, and did -1 packed with funcq 100 comes back as -1.
     */
    public static int getDIDFromDIDFUNCQ(int didFuncq) {
        int did = didFuncq >> 24;
        return did;
    }
}
