/*
 * Keeps a set of call options as bits in one int, turned on and off by the setters and tested by
 * the getters. Package-level getters mask the set with a per-operation group such as TPCALLFLAG,
 * so a bit set for one operation is silently dropped when the flags are read for another. A fresh
 * object, or one after clearAttribute, holds TPNOFLAGS, which is zero.
 */
package tmax.webt;

import tmax.webt.util.WebtProperties;

/**
 * 작업을 제어하가 위한 각종 특성을 정의한다.
 */

public class WebtAttribute {

    /**
     * Each option is a single distinct bit, so options combine with OR and are tested with AND;
     * TPNOFLAGS, zero, means none.
     */
    public static final int TPNOFLAGS = 0;
    public static final int TPNOBLOCK = 1;
    public static final int TPNOREPLY = 4;
    public static final int TPNOTRAN = 8;
    public static final int TPNOTIME = 32;
    public static final int TPGETANY = 128;
    public static final int TPNOCHANGE = 256;
    public static final int TPBLOCK = 512;
    public static final int TPRQS = 16384;
    public static final int TPFUNC = 32768;
    
    static final int ALLFLAG 	 = 0xC3AD;

    /**
     * Per-operation masks: for example with TPNOREPLY and TPNOTRAN set, getTpcallFlags returns 8
     * because TPCALLFLAG lacks TPNOREPLY, while getTpacallFlags returns 12.
     */
    static final int TPCALLFLAG 	= TPNOBLOCK | TPNOTRAN | 
	    						        TPNOTIME | TPNOCHANGE;
    static final int TPACALLFLAG 	= TPNOBLOCK | TPNOREPLY | TPNOTRAN | 
									TPNOTIME | TPBLOCK;
    static final int TPGETRPLYFLAG 	= TPNOCHANGE | TPGETANY | TPNOTIME |
	    							TPNOBLOCK;
    static final int TPCONNECTFLAG 	= TPNOBLOCK | TPNOTIME | TPNOTRAN;
    static final int TPRECVFLAG 	= TPNOCHANGE | TPNOTIME | TPNOBLOCK;
    static final int TPSENDFLAG 	= TPNOBLOCK | TPNOTIME;
    static final int TPENQFLAG	= TPNOBLOCK | TPNOREPLY | TPNOTRAN |
									TPNOTIME | TPRQS | TPFUNC;
    static final int TPDEQFLAG	= TPNOBLOCK | TPNOTRAN | TPNOTIME |
									TPGETANY | TPBLOCK | TPRQS | TPFUNC;

    static {WebtProperties property = new WebtProperties();}

    int flags = TPNOFLAGS;

    public WebtAttribute() {
	flags = TPNOFLAGS;
    }


    /**
     * Does nothing when att shares no bit with ALLFLAG; otherwise every bit of att is set or
     * cleared, including bits outside ALLFLAG, and all other bits stay as they were.
     */
    public void setAttribute(int att, boolean flag) {
	if ((att & ALLFLAG) == 0)
	    return;
        if (flag)
	    flags = flags | att;
	else
	    flags = flags & (~att);
    }

    /**
     * True if any bit of att is set, so a combined mask such as TPNOBLOCK|TPNOTRAN returns true
     * when only one of them is on.
     */
    public boolean getAttribute(int att) {
	if ((flags & att) != TPNOFLAGS)
	    return true;
	else
	    return false;
    }

    public void clearAttribute() {
        flags = TPNOFLAGS;
    }


    /**
     * Unlike setAttribute, these per-flag setters apply their bit with no ALLFLAG check.
     */
    public void setTPNOBLOCK(boolean flag) {
	if (flag)
	    flags = flags | TPNOBLOCK;
	else
	    flags = flags & (~TPNOBLOCK);
    }

    public void setTPNOREPLY(boolean flag) {
	if (flag)
	    flags = flags | TPNOREPLY;
	else
	    flags = flags & (~TPNOREPLY);
    }

    public void setTPNOTRAN(boolean flag) {
	if (flag)
	    flags = flags | TPNOTRAN;
	else
	    flags = flags & (~TPNOTRAN);
    }

    public void setTPNOTIME(boolean flag) {
	if (flag)
	    flags = flags | TPNOTIME;
	else
	    flags = flags & (~TPNOTIME);
    }

    public void setTPGETANY(boolean flag) {
	if (flag)
	    flags = flags | TPGETANY;
	else
	    flags = flags & (~TPGETANY);
    }

    public void setTPNOCHANGE(boolean flag) {
	if (flag)
	    flags = flags | TPNOCHANGE;
	else
	    flags = flags & (~TPNOCHANGE);
    }

    public void setTPBLOCK(boolean flag) {
	if (flag)
	    flags = flags | TPBLOCK;
	else
	    flags = flags & (~TPBLOCK);
    }

    public void setTPFUNC(boolean flag) {
	if (flag)
	    flags = flags | TPFUNC;
	else
	    flags = flags & (~TPFUNC);
    }

    public void setTPRQS(boolean flag) {
	if (flag)
	    flags = flags | TPRQS;
	else
	    flags = flags & (~TPRQS);
    }

    public boolean isTPNOBLOCK() {
	return ((flags & TPNOBLOCK) != TPNOFLAGS);
    }

    public boolean isTPNOREPLY() {
	return ((flags & TPNOREPLY) != TPNOFLAGS);
    }

    public boolean isTPNOTRAN() {
	return ((flags & TPNOTRAN) != TPNOFLAGS);
    }

    public boolean isTPNOTIME() {
	return ((flags & TPNOTIME) != TPNOFLAGS);
    }

    public boolean isTPGETANY() {
	return ((flags & TPGETANY) != TPNOFLAGS);
    }

    public boolean isTPNOCHANGE() {
	return ((flags & TPNOCHANGE) != TPNOFLAGS);
    }

    public boolean isTPBLOCK() {
	return ((flags & TPBLOCK) != TPNOFLAGS);
    }

    public boolean isTPFUNC() {
	return ((flags & TPFUNC) != TPNOFLAGS);
    }

    public boolean isTPRQS() {
	return ((flags & TPRQS) != TPNOFLAGS);
    }

    /**
     * Returns the raw bits, unfiltered by any operation mask.
     */
    int getFlags() {
	return flags;
    }

    int getTpcallFlags() {
	return flags & TPCALLFLAG;
    }

    int getTpacallFlags() {
	return flags & TPACALLFLAG;
    }

    int getTpgetrplyFlags() {
	return flags & TPGETRPLYFLAG;
    }

    int getTpconnectFlags() {
	return flags & TPCONNECTFLAG;
    }

    int getTpsendFlags() {
	return flags & TPSENDFLAG;
    }

    int getTprecvFlags() {
	return flags & TPRECVFLAG;
    }

    /** enqueue 작업에 허용되는 특성만 반환한다. */
    int getTpenqFlags() {
	return flags & TPENQFLAG;
    }

    /** dequeue 작업에 허용되는 특성만 반환한다. */
    int getTpdeqFlags() {
	return flags & TPDEQFLAG;
    }

    /**
     * 현재 {@link WebtAttribute} 객체의 특성에 대한 문자열 처리가 가능한 정보를 
     * 제공한다.
     * 
     * @return 사용자가 활성화 여부를 선택할 수 있는 특성들을 표현하는 문자열
     */
    public String toString() {

	String info = "attribute :";

	// If no bit inside ALLFLAG is set, the fixed text is returned even when other bits are set;
	// once past that check, names are appended in the order below, so TPNOBLOCK and TPNOTRAN on
	// give "attribute : TPNOBLOCK TPNOTRAN".
	if ((flags & ALLFLAG) == TPNOFLAGS)
	    return "no attributes are set";

	if ((flags & TPBLOCK) != TPNOFLAGS)
	    info = info + " TPBLOCK";
	if ((flags & TPNOBLOCK) != TPNOFLAGS)
	    info = info + " TPNOBLOCK";
	if ((flags & TPNOREPLY) != TPNOFLAGS)
	    info = info + " TPNOREPLY";
	if ((flags & TPNOTRAN) != TPNOFLAGS)
	    info = info + " TPNOTRAN";
	if ((flags & TPNOTIME) != TPNOFLAGS)
	    info = info + " TPNOTIME";
	if ((flags & TPGETANY) != TPNOFLAGS)
	    info = info + " TPGETANY";
	if ((flags & TPNOCHANGE) != TPNOFLAGS)
	    info = info + " TPNOCHANGE";
	if ((flags & TPFUNC) != TPNOFLAGS)
	    info = info + " TPFUNC";
	if ((flags & TPRQS) != TPNOFLAGS)
	    info = info + " TPRQS";

	return info;
    }

}
