/* Stand-in for the TmaxSoft ProFrame framework (not available here): members the report server calls, for an
 * installation where no ProFrame service or DBIO module is deployed. */
package com.tmax.proframe.object;

public class SystemHeader {

    private String clntIp;
    private String txCode;
    private String fnCd;

    public void setPfmClntIp(String clntIp) {
        this.clntIp = clntIp;
    }

    public void setPfmTxCode(String txCode) {
        this.txCode = txCode;
    }

    public String getPfmTxCode() {
        return txCode;
    }

    public void setPfmFnCd(String fnCd) {
        this.fnCd = fnCd;
    }
}
