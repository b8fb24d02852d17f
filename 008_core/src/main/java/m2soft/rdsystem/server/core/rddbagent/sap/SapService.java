/*
 * Shared base for the SAP request handlers. It supplies the status lines that open each reply, the
 * delimiters that separate values in the text replies, and a logger for SAP errors. It also maps
 * the numeric field types reported by JCo metadata to the one-letter type codes sent to the
 * client.
 */
package m2soft.rdsystem.server.core.rddbagent.sap;

import m2soft.rdsystem.server.logger.RdFileLogger;
import m2soft.rdsystem.server.logger.RdLogManager;

/**
 * Base class of the SAP services.
 * It holds the response headers, delimiters and the SAP logger.
 *
 */
public class SapService {

    public static boolean debug = false;

    //Header
    protected static final String SUCCESS = "1|1008|0";
    /**
     * A failure reply is this prefix followed directly by the error message on the same line.
     */
    protected static final String FAIL = "0|";
    /**
     * Every data value written to the client is followed by this delimiter, including the last one
     * on a line or row.
     */
    protected static final String TABLE_DATA_DELIMETER = "~|~";
    /**
     * Separates the fields inside metadata lines. It also splits the name, type and value of each
     * incoming import parameter.
     */
    protected static final String TABLE_COLUMN_DELIMETER = "|";

    protected RdFileLogger logger = RdLogManager.getInstance().getSapLog();

    /**
     * This method make char type by parameter type.
     *
     * @param type
     * @return 캐릭터로 현재 컬럼 타입을 나힌다.
     */
    protected char getDataTypeToChar(int type) {

        // A code not listed below, such as 11, falls through the switch and keeps this default
        // 'i', the same letter that -1 maps to.
        char charTypeName = 'i';
        switch (type) {
            case -1:
                charTypeName = 'i';
                break;
            case 0:
                charTypeName = 'C';
                break;
            case 1:
                charTypeName = 'D';
                break;
            case 2:
                charTypeName = 'P';
                break;
            case 3:
                charTypeName = 'T';
                break;
            case 4:
                charTypeName = 'X';
                break;
            case 5:
                charTypeName = 'd';
                break;
            case 6:
                charTypeName = 'N';
                break;
            case 7:
                charTypeName = 'F';
                break;
            case 8:
                charTypeName = 'I';
                break;
            case 9:
                charTypeName = 's';
                break;
            case 10:
                charTypeName = 'b';
                break;
            case 17:
                charTypeName = 'u';
                break;
            case 29:
                charTypeName = 'g';
                break;
            case 30:
                charTypeName = 'y';
                break;
            case 99:
                charTypeName = 'h';
                break;

        }
        return charTypeName;
    }

}
