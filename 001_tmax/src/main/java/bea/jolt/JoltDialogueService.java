package bea.jolt;

import tmax.webt.WebtDialogueService;
import tmax.webt.WebtException;
import tmax.webt.WebtServiceFailException;
import tmax.webt.WebtTXException;
import tmax.webt.io.WebtLogger;

/**
 * JoltDialogueService represents remote buffer dialogue service.
 * this class do tpconnect call.
 */

public class JoltDialogueService extends JoltRemoteService {
    /**
     * Set to true only after tpconnect returns, so a tpconnect that throws is retried on the next
     * call; once true, every later call on this object uses tpsend.
     */
    private boolean tpconnected = false;

    public JoltDialogueService(String serviceName, Session session) throws ServiceException {
        super(session);
        try {
            service = new WebtDialogueService(serviceName, ((JoltSession)session).getWebtConnection());
        } catch (WebtException e) {
            throw new ServiceException("fail to init JoltDialogueService", e);
        }
    }

    /**
     * Sends this buffer to the remote service over the conversation
     * (tpconnect on the first call, tpsend afterwards) and receives the reply.
     *
     * @param tx the transaction to run within; if null while the connection has a transaction, the call is made outside of it.
     * @exception ServiceException   the service call failed.
     * @exception TransactionException  the transaction failed.
     * @exception ApplicationException   the user service returned with TPFAIL.
     */
    public void call(Transaction tx) throws ServiceException, TransactionException, ApplicationException {
        // The attribute is set for this call only; the finally block clears it whether the
        // exchange succeeds or throws.
        if(service.getConnection().getTransaction() != null && tx == null)
            service.setAttribute(8, true);

        WebtDialogueService ds = (WebtDialogueService)service;
        // The more specific exceptions are caught before WebtException: TPFAIL becomes
        // ApplicationException 11, transaction errors TransactionException 14, and the rest a
        // ServiceException with the converted TP error.
        try {
            if(WebtLogger.enableDebug)
                WebtLogger.debug("","[JTWRPP-003]  sndbuf of service="+service.getServiceName()+" : "+sndbuf.toString());
			if(!tpconnected){
				ds.tpconnect(sndbuf, true);
				tpconnected = true;
			}else{
				ds.tpsend(sndbuf, true);
			}
			// rcvbuf changes only when tprecv returns; after an exception it still holds the
			// previous reply.
			rcvbuf = ds.tprecv();
            if (WebtLogger.enableDebug)
                WebtLogger.debug("","[JTWRPP-004]  tpcall result of service="+service.getServiceName()+" : "+rcvbuf.toString());
        } catch (WebtServiceFailException wse) {
            throw new ApplicationException(11, null,"service fail returned");
        } catch (WebtTXException e) {
            throw new TransactionException(14, null, "transaction fail", e);
        } catch (WebtException e) {
			throw new ServiceException(JoltException.convert(e.getTPError()), null,"service error occured", e);
        } finally {
            service.setAttribute(8, false);
        }
    }
}
