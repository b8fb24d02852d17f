package tmax.webt.io.queue;

import tmax.webt.WebtServiceException;
import tmax.webt.io.WebtBufferImpl;

/**
 * <p> This class has an RQQueue array indexed by SVCI_CD. </p>
 *
 * <li> put() -> RQQueue[SVCI_CD].put(buf)
 * <li> get(null) -> select one available RQQueue from RQQueues
 * <li> get(svciCd) -> RQQueue[svciCd]
 */
public final class RQTable
{
	/**
	 * One queue per service index. The index range is fixed at construction, from 0 to initialSize
	 * - 1.
	 */
	private RQQueue rqList[];
	private String  connectionId;

	// for only receive
    public RQTable(String connectionId, int initialSize)
    {
    	this.connectionId = connectionId;
    	rqList = new RQQueue[initialSize];

    	for (int i = 0; i < initialSize; i++)
    		rqList[i] = new RQQueue(this.connectionId, i);
    }

    // put received buffer
    public void put(WebtBufferImpl buf) throws WebtServiceException
    {
    	int svciCd = buf.getHeader().getSvciCd();
    	// A buffer whose service index is outside the table is dropped silently. For example, with
    	// initialSize 4, an index of 4 or -1 is never queued.
    	if (svciCd < 0 || svciCd >= rqList.length)
			return;

    	rqList[svciCd].put(buf);
    }
    
    // RT Dialogue use SVC_CD=0 and TE Dialogue use SVC_CD=DID
    public RQQueue get(Integer svciCd) throws WebtServiceException
    {
    	// With no index given, the lowest-indexed available queue wins. The result is null when
    	// none is available.
    	if (svciCd == null)
    	{
	    	for (int i = 0; i < rqList.length; i++)
			{
				if (rqList[i].available())
					return rqList[i];
	    	}
	    	return null;
    	}
    	
    	int csvciCd = svciCd.intValue();
    	// An out-of-range index gives null rather than an exception.
    	if (csvciCd < 0 || csvciCd >= rqList.length)
			return null;

    	return rqList[csvciCd];
    }
    
}
