/* Stand-in for the TmaxSoft ProFrame framework (not available here): members the report server calls, for an
 * installation where the sample DBIO modules and services of stubs.proframe.SampleModules are deployed. */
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

    public String getPfmFnCd() {
        return fnCd;
    }
}
