package bea.jolt;

/**
 * A request that carries a message: its parameters are set before the call and read after it.
 */
public interface Message {

    public void clear();

    public void done();

    public int getApplicationCode();

    public void call(Transaction tx) throws ServiceException, TransactionException, ApplicationException;
}
