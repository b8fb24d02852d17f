/*
 * Unchecked exception that carries a negative TE error number, with TP_OK as 0. A static table
 * maps each code to a bracketed name such as "[TP_TIMEOUT]", and every constructor builds its
 * message from that entry, sometimes followed by caller text. Errors from the Webt layer come in
 * through the WebtException constructor, which maps their numbers with convertTmaxError2TE. A
 * cause is kept in rootCause rather than passed to RuntimeException, so it is read through
 * getRootCause and getCause stays null.
 */
package tmax.webt.te;

import java.util.HashMap;

import tmax.webt.WebtException;

public class TEException extends RuntimeException {

    /**
     * Set by every constructor; getErrorNumber returns it, and getErrorMessage looks it up again
     * in errorTable.
     */
    private int teErrorNummber = 0;
    /**
     * Null for the code-only and code-plus-text constructors; it is not linked into Throwable's
     * own cause chain.
     */
    private Throwable rootCause;

    public static final int TP_OK                  = 0;
    /**
     * TP_DIFERR and TP_INTERR share -1, so both names denote the same code; the table put for
     * TP_INTERR runs second and wins, which makes the message for -1 "[TP_INTERR]".
     */
    public static final int TP_DIFERR              =-1; 
    public static final int TP_INTERR              =-1;
    public static final int TP_RETURNED            =-2;
    public static final int TP_TIMEOUT             =-3;
    public static final int TP_SERVICE             =-4;
    public static final int TP_RESET               =-5;
    public static final int TP_DISSOLVED           =-6;
    public static final int TP_PROTOERR            =-7;
    public static final int TP_DIALOGUE            =-8;
    public static final int TP_INIT                =-9;
    public static final int TP_SYSTEM              =-10;
    public static final int TP_FMTFILE             =-11;
    public static final int TP_FIFERR              =-12;
    public static final int TP_FMT_NOTFOUND        =-13;
    public static final int TP_FMT_POINTER         =-14;
    public static final int TP_BUFFSIZE            =-15;
    public static final int TP_ADMIN               =-16;
    public static final int TP_NOMESSAGE           =-17;
    public static final int TP_DUPLICATE           =-18;
    public static final int TP_USER                =-19;
    public static final int TP_DISCONNECT          =-20;
    public static final int TP_MEMERR              =-21;
    public static final int TP_PARAMERR            =-22;
    public static final int TP_NAMEERR             =-23;
    public static final int TP_SIGNON_INHIBITED    =-24;
    public static final int TP_SHUTDOWN            =-25;
    public static final int TP_FLAGERR		        =-26;
    public static final int TP_NOT_SERVER	        =-27;
    public static final int TP_DISSOLVING	        =-28;
    public static final int TP_CLEAN_SHUTDOWN	    =-29;
    public static final int TP_INIT_CALLED	        =-30;
    public static final int TP_STOP		            =-31;
    public static final int TP_USER_DATA_EXIT_ERROR	=-32;
    public static final int TP_MESSAGE             =-33;
    public static final int TP_SMAPI_MESSAGE        =-34;
    public static final int TP_ATTACH_FLAGERR       =-35;
    public static final int TP_ATTACH_RECEIVED      =-36;
    public static final int TP_ATTACH_FAILED        =-37;
    /**
     * TP_NOT_AVAIL stands apart at -99, outside the run of consecutive codes from 0 down to -37.
     */
    public static final int TP_NOT_AVAIL           =-99;

    /**
     * Raw HashMap keyed by boxed Integer codes; the static block below fills it once, and
     * afterwards it is only read.
     */
    private static final HashMap errorTable = new HashMap(50);

    static {
        // Each constant gets a key here, so a code outside this list maps to null and yields a
        // null message.
        errorTable.put(new Integer(TP_OK), "[TP_OK]");
        errorTable.put(new Integer(TP_DIFERR), "[TP_DIFERR]");
        errorTable.put(new Integer(TP_INTERR), "[TP_INTERR]");
        errorTable.put(new Integer(TP_RETURNED), "[TP_RETURNED]");
        errorTable.put(new Integer(TP_TIMEOUT), "[TP_TIMEOUT]");
        errorTable.put(new Integer(TP_SERVICE), "[TP_SERVICE]");
        errorTable.put(new Integer(TP_RESET), "[TP_RESET]");
        errorTable.put(new Integer(TP_DISSOLVED), "[TP_DISSOLVED]");
        errorTable.put(new Integer(TP_PROTOERR), "[TP_PROTOERR]");
        errorTable.put(new Integer(TP_DIALOGUE), "[TP_DIALOGUE]");
        errorTable.put(new Integer(TP_INIT), "[TP_INIT]");
        errorTable.put(new Integer(TP_SYSTEM), "[TP_SYSTEM]");
        errorTable.put(new Integer(TP_FMTFILE), "[TP_FMTFILE]");
        errorTable.put(new Integer(TP_FIFERR), "[TP_FIFERR]");
        errorTable.put(new Integer(TP_FMT_NOTFOUND), "[TP_FMT_NOTFOUND]");
        errorTable.put(new Integer(TP_FMT_POINTER), "[TP_FMT_POINTER]");
        errorTable.put(new Integer(TP_BUFFSIZE), "[TP_BUFFSIZE]");
        errorTable.put(new Integer(TP_ADMIN), "[TP_ADMIN]");
        errorTable.put(new Integer(TP_NOMESSAGE), "[TP_NOMESSAGE]");
        errorTable.put(new Integer(TP_DUPLICATE), "[TP_DUPLICATE]");
        errorTable.put(new Integer(TP_USER), "[TP_USER]");
        errorTable.put(new Integer(TP_DISCONNECT), "[TP_DISCONNECT]");
        errorTable.put(new Integer(TP_MEMERR), "[TP_MEMERR]");
        errorTable.put(new Integer(TP_PARAMERR), "[TP_PARAMERR]");
        errorTable.put(new Integer(TP_NAMEERR), "[TP_NAMEERR]");
        errorTable.put(new Integer(TP_SIGNON_INHIBITED), "[TP_SIGNON_INHIBITED]");
        errorTable.put(new Integer(TP_SHUTDOWN), "[TP_SHUTDOWN]");
        errorTable.put(new Integer(TP_FLAGERR),"[TP_FLAGERR]");
        errorTable.put(new Integer(TP_NOT_SERVER),"[TP_NOT_SERVER]");
        errorTable.put(new Integer(TP_DISSOLVING),"[TP_DISSOLVING]");
        errorTable.put(new Integer(TP_CLEAN_SHUTDOWN),"[TP_CLEAN_SHUTDOWN]");
        errorTable.put(new Integer(TP_INIT_CALLED),"[TP_INIT_CALLED]");
        errorTable.put(new Integer(TP_STOP),"[TP_STOP]");
        errorTable.put(new Integer(TP_USER_DATA_EXIT_ERROR),"[TP_USER_DATA_EXIT_ERROR]");
        errorTable.put(new Integer(TP_MESSAGE),"[TP_MESSAGE]");
        errorTable.put(new Integer(TP_SMAPI_MESSAGE),"[TP_SMAPI_MESSAGE]");
        errorTable.put(new Integer(TP_ATTACH_FLAGERR),"[TP_ATTACH_FLAGERR]");
        errorTable.put(new Integer(TP_ATTACH_RECEIVED),"[TP_ATTACH_RECEIVED]");
        errorTable.put(new Integer(TP_ATTACH_FAILED),"[TP_ATTACH_FAILED]");
        errorTable.put(new Integer(TP_NOT_AVAIL),"[TP_NOT_AVAIL]");
    }

    /**
     * The message is the table name alone; for example, TP_TIMEOUT (-3) gives "[TP_TIMEOUT]".
     */
    public TEException(int teErrorNum) {
        super((String)errorTable.get(new Integer(teErrorNum)));
        teErrorNummber = teErrorNum;
    }

    public TEException(int teErrorNum, Throwable t) {
        super((String)errorTable.get(new Integer(teErrorNum)));
        teErrorNummber = teErrorNum;
        rootCause = t;
    }


    // WebT Error를 TE관련 Exception에 적용
    public TEException(WebtException e) {
        // The Webt number is converted twice, once for the message and once for the field, and
        // both calls give the same code; for example, Webt 13 becomes TP_TIMEOUT with message
        // "[TP_TIMEOUT]".
        super((String)errorTable.get(new Integer(convertTmaxError2TE(e.getTPError()))));
        teErrorNummber = convertTmaxError2TE(e.getTPError());
        rootCause    = e;
    }

   public TEException(int teErrorNum, String userDefineMessage){
       // Caller text is appended with no separator, so TP_PARAMERR with " bad path" reads
       // "[TP_PARAMERR] bad path".
       super((String)errorTable.get(new Integer(teErrorNum)) + userDefineMessage);
       teErrorNummber = teErrorNum;
       rootCause = null;
   }

   public TEException(int teErrorNum, String userDefineMessage, Throwable t){
       super((String)errorTable.get(new Integer(teErrorNum)) + userDefineMessage);
       teErrorNummber = teErrorNum;
       rootCause = t;
   }


    public Throwable getRootCause(){
	    return rootCause;
    }

    public int getErrorNumber() {
	    return teErrorNummber;
    }

    /**
     * Returns only the table name, without the caller text that getMessage may include.
     */
    public String getErrorMessage() {
        return (String)errorTable.get(new Integer(teErrorNummber));
    }

    // Tmax 에러 번호를 TE 에러 번호로 변환
    public static int convertTmaxError2TE(int tpError) {
        // Several Tmax numbers collapse onto one TE code, for example 2, 4, 17 and 18 all becoming
        // TP_PARAMERR, so the source number cannot be recovered from the result; the WebtException
        // constructor keeps the source exception in rootCause.
        switch (tpError) {
            case 2:
            case 4:
            case 17:
            case 18:
                return TP_PARAMERR;
            case 6:
            case 12:
            case 24:
                return TP_SERVICE;
            case 9:
            case 14:
                return TP_PROTOERR;
            case 13:
                return TP_TIMEOUT;
            case 25:
                return TP_USER;
            case 28:
                return TP_RETURNED;
            case 29:
                return TP_RESET;
        }

        // Any number not listed, such as 0 or 30, falls through to TP_DIFERR (-1), whose table
        // message is "[TP_INTERR]".
        return TP_DIFERR;
    }
}
