package bea.jolt;

/**
 * A transaction that requests of one session run in.
 */
public abstract class Transaction {

    public Transaction() {
    }

    public abstract Session getSession();

    public abstract void commit() throws TransactionException;

    public abstract void rollback() throws TransactionException;
}
