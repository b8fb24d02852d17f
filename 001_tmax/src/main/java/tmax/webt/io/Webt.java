/*
 * Integer codes for message types, buffer types and flags. Reply codes follow a fixed offset from
 * their request. For example, TM_TPCALL is 3, its normal return is 1003, its error reply is 2003
 * and its error return is 3003, and TM_TPACALL is 4 with 1004, 2004 and 3004. The TOPEND values
 * are separate single bits at 0x10000 and above, so they do not overlap the smaller codes.
 */
package tmax.webt.io;

public interface Webt
{
    /**
     * Buffer type codes, a separate numbering from the message codes below.
     */
    public final static int FIELD_TYPE        = 2;
    public final static int STRING_TYPE       = 3;
    public final static int CARRAY_TYPE       = 4;
    public final static int START_TYPE        = 5;
    public final static int HEADER_TYPE       = 9;

    /**
     * Request codes; the reply and error reply for each code n use n + 1000 and n + 2000.
     */
    public final static int TM_TPSTART        = 1;
    public final static int TM_TPEND          = 2;
    public final static int TM_TPCALL         = 3;
    public final static int TM_TPACALL        = 4;
    public final static int TM_TPCONNECT      = 5;
    public final static int TM_TPSEND         = 6;
    public final static int TM_TPRECV         = 7;
    public final static int TM_TPDISCON       = 8;

    public final static int TM_TPPOST         = 12;
    public final static int TM_TPBROADCAST    = 13;
    public final static int TM_TPNOTIFY       = 14;
    public final static int TM_TPSUBSCRIBE    = 15;
    public final static int TM_TPUNSUBSCRIBE  = 16;
    public final static int TM_TPENQ          = 17;
    public final static int TM_TPDEQ          = 18;
    public final static int TM_TPSENDTOCLI    = 19;
    
    public final static int TM_TPRQS          = 25;
    public final static int TM_TPQSTAT        = 27;

    public final static int TM_TPACALL_BLOCK       = 28;

    public final static int TM_TX_BEGIN       = 31;
    public final static int TM_TX_COMMIT      = 32;
    public final static int TM_TX_ROLLBACK    = 33;

    /**
     * Bases for the three answer ranges: 1000 for replies, 2000 for error replies and 3000 for
     * error returns.
     */
    public final static int REPLY_START             = 1000;
    public final static int TM_TPSTART_REPLY        = 1001;
    public final static int TM_TPEND_REPLY          = 1002;
    public final static int TM_TPRETURN_CALL        = 1003;
    public final static int TM_TPRETURN_ACALL       = 1004;
    /**
     * Breaks the +1000 pattern: 1007 is seven above REPLY_START, while TM_TPCONNECT is 5.
     */
    public final static int TM_TPRETURN_CONV        = 1007;

    public final static int TM_TPCONNECT_REPLY      = 1005;

    public final static int TM_TX_BEGIN_REPLY       = 1031;
    public final static int TM_TX_COMMIT_REPLY      = 1032;
    public final static int TM_TX_ROLLBACK_REPLY    = 1033;

    public final static int TM_TPENQ_REPLY          = 1017;
    public final static int TM_TPDEQ_REPLY          = 1018;

    public final static int TM_TPRQS_REPLY          = 1025;
    public final static int TM_TPQSTAT_REPLY        = 1027;

    public final static int EREPLY_START            = 2000;
    public final static int TM_TPSTART_EREPLY       = 2001;
    public final static int TM_TPEND_EREPLY         = 2002;
    public final static int TM_TPCALL_EREPLY        = 2003;
    public final static int TM_TPACALL_EREPLY       = 2004;
    public final static int TM_TPCONNECT_EREPLY     = 2005;

    public final static int TM_TX_BEGIN_EREPLY      = 2031;
    public final static int TM_TX_COMMIT_EREPLY     = 2032;
    public final static int TM_TX_ROLLBACK_EREPLY   = 2033;

    public final static int TM_TPENQ_EREPLY         = 2017;
    public final static int TM_TPDEQ_EREPLY         = 2018;

    public final static int TM_TPRQS_EREPLY         = 2025;
    public final static int TM_TPQSTAT_EREPLY       = 2027;

    public final static int EREPLY_START2           = 3000;
    public final static int TM_TPERETURN_CALL       = 3003;
    public final static int TM_TPERETURN_ACALL      = 3004;
    public final static int TM_TPERETURN_CONV       = 3007;

    /**
     * Each pair keeps the offset pattern: 51 and 52 are requests, 1051 and 1052 are normal sends,
     * and 2051 and 2052 are error sends.
     */
    public final static int TM_CLIENT_RECV          = 51;
    public final static int TM_SERVER_SEND          = 1051;
    public final static int TM_SERVER_ERRSEND       = 2051;

    public final static int TM_SERVER_RECV          = 52;
    public final static int TM_CLIENT_SEND          = 1052;
    public final static int TM_CLIENT_ERRSEND       = 2052;

    public final static int TM_CONV_TIMEOUT         = 61;

    /**
     * Each value sets a single different bit, so they can be OR-ed together or with a code below
     * 0x10000 without overlap.
     */
    public final static int TOPEND_FUNCSW           = 0x10000;
    public final static int TOPEND_CONV			    = 0x20000;
    public final static int TOPEND_SIGNON           = 0x40000;
    public final static int TOPEND_ATTACH			 = 0x80000;

    /**
     * Codes outside the 1000, 2000 and 3000 bands, with no reply counterparts defined here.
     */
    public final static int TM_XA_PREPARE           = 112;
    public final static int TM_XA_COMMIT            = 113;
    public final static int TM_XA_RBACK             = 114;

    public final static int TM_XA_START             = 149;
    public final static int TM_XA_END               = 150;

    public final static int TM_XA_RECOVER           = 127;

}
