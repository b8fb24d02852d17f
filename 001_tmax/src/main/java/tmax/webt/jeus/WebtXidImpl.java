package tmax.webt.jeus;

import javax.transaction.xa.Xid;

/**
 * A transaction branch id as the gateway reports it in an XA recover reply: an 18-byte global
 * transaction id and a 7-byte branch qualifier.
 */
public class WebtXidImpl implements Xid {
	private byte[] gtrid;
	private byte[] bqual;

	public WebtXidImpl(byte[] gtrid, byte[] bqual) {
		this.gtrid = gtrid;
		this.bqual = bqual;
	}

	public int getFormatId() {
		return 0;
	}

	public byte[] getGlobalTransactionId() {
		return gtrid;
	}

	public byte[] getBranchQualifier() {
		return bqual;
	}
}
