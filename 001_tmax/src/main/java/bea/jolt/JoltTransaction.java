package bea.jolt;

import tmax.webt.WebtConnection;
import tmax.webt.WebtException;
import tmax.webt.WebtTransaction;

/** 
 * A JoltTransaction is a class representing the JoltTransaction concept in
 * Jolt.
 * Distributed transactions are used when multiple resources must 
 * participate in a singer transaction context.  For example, two services 
 * may update a database, and a third service places a message on a JMS
 * queue.  If any of these services/operations fail, the entire transaction
 * can be rolled back.  Otherwise, the entire transaction context can be 
 * committed.
 * For example, the following code will start a distributed transaction,
 * invoke three Jolt services, commiting the transaction if there are no
 * failures.  If any failures occur during processing, or an exception is 
 * thrown, the transaction is rolled back.
 * <pre>
 * public void myService()
 * {
 *	Session session = null;
 *	JoltTransaction transaction = null;
 *
 *	try {
 *		// Get a Session
 *		session = SessionFactory.getSession("//localhost:3000");
 *
 *		// Start a distributed transaction 
 *		transaction = session.beginTransaction(60);
 *
 *		// Create our Jolt Bufs to use in the service calls 
 *		JoltBuf input = new JoltBuf(BufType.STRING);
 *		JoltBuf outputA = new JoltBuf(BufType.STRING);
 *		JoltBuf outputB = new JoltBuf(BufType.STRING);
 *		JoltBuf outputC = new JoltBuf(BufType.STRING);
 *
 *		// Call 3 services under transaction context.  The data is 
 *		// going to be somehow interdpendent such that, should these
 *		// will fail, or place data in an unknown state, all changes 
 *		// must be rolled back.
 *		session.call(input, "SVCA", outputA);
 *		session.call(input, "SVCB", outputB);
 *		session.call(input, "SVCC", outputC);
 *
 *		// If SVCA and SVCB succeeded and didn't fail, we reach this point.
 *		// Committing could thrown a TransactionException, which the developer 
 *		// can use to potentially perform some type of recovery if the transaction
 *		// commit failed.
 *		transaction.commit();
 *	}
 *	catch (ApplicationException e)
 *	{
 *		// If SVCA fails or SVCB fails, we end up here, with possibly 
 *		// multiple changes performed by SVCA and SVCB that need
 *		// rolling back.
 *		// If our rollback fails, we get a TransactionException.
 *		if (transaction != null)
 *		{
 *			try {
 *				transaction.rollback();
 *			}
 *			catch (TransactionException e2)
 *			{
 *				// Just leave?
 *			}
 *		}
 *	}
 * }
 * </pre>
 */
public class JoltTransaction extends Transaction
{
	/**
	 * Held for getSession(); commit and rollback work through wtrans, not through the session.
	 */
	Session session;
	WebtTransaction wtrans;


	/** Begins a transaction on the session's connection with the given timeout.
	 */	
	public JoltTransaction(int timeout, Session session)
	{
		this.session = session;
		// The cast requires a JoltSession. Any other Session implementation fails here with a
		// ClassCastException before a transaction is begun.
		WebtConnection conn = 
			((JoltSession)session).getWebtConnection();
		wtrans = new WebtTransaction(conn);
		// The timeout must be set before begin(), or the transaction starts without it. Errors
		// from begin() are not converted to TransactionException, unlike in commit and rollback.
		wtrans.setTimeout(timeout);
		wtrans.begin();
	}

	/**
	 * Returns the session that spawned the transaction.
	 */
	public Session getSession() { return session; }

	/** 
	 * Call to commit the Jolt Transaction.  If the transaction 
	 * fails at this point (rollback), the TransactionException is 
	 * thrown.
	 */
	synchronized public void commit() throws TransactionException
	{
		// Synchronized together with rollback on the same instance, so a commit and a rollback
		// never overlap on one transaction.
		try
		{
			wtrans.commit();
		}
		catch (WebtException e)
		{
			TransactionException tpe;

			int tpError = e.getTPError();
			// The TP error is mapped to a Jolt code before wrapping. The original WebtException
			// stays reachable as the cause, and the detail is null.
			tpError = JoltException.convert(tpError);
			tpe = new TransactionException(tpError, null, "commit failed", e);
			throw tpe;
		}
	}

	/** 
	 * Call to rollback the Jolt Transaction.  If the transaction 
	 * fails, the TransactionException is thrown (rolling back to an 
	 * unknown state).
	 */
	synchronized public void rollback() throws TransactionException
	{
		try
		{
			wtrans.rollback();
		}
		catch (WebtException e)
		{
			TransactionException tpe;

			// Converted the same way as a commit failure; only the message differs.
			int tpError = e.getTPError();
			tpError = JoltException.convert(tpError);
			tpe = new TransactionException(tpError, null, "rollback failed", e);
			throw tpe;
		}
	}
}
