/*
 * Builds a request buffer field by field, sends it to a named remote service with a synchronous
 * tpcall, and reads typed values back from the reply. The add, set and delete methods all write to
 * sndbuf and create it lazily on first use, while every get method reads only rcvbuf, which call
 * fills. The first setter to touch an empty request fixes the buffer kind: the names STRING and
 * CARRAY in setString and setBytes pick those kinds, and anything else yields a field buffer.
 * clear drops both buffers, so the next setter starts a fresh request.
 */
package bea.jolt;

import tmax.webt.WebtBuffer;
import tmax.webt.WebtException;
import tmax.webt.WebtField;
import tmax.webt.WebtFieldElement;
import tmax.webt.WebtRemoteService;
import tmax.webt.WebtServiceFailException;
import tmax.webt.WebtTXException;
import tmax.webt.io.WebtLogger;

/**
 * JoltRemoteService represents remote service.
 */

public class JoltRemoteService extends JoltRequest implements Message {
    /**
     * Set by the public constructor here, or by a subclass when the protected constructor is used;
     * almost every method dereferences it.
     */
    protected WebtRemoteService service;
    /**
     * Outgoing buffer, null until the first add, set or delete call and again after clear.
     */
    protected WebtBuffer sndbuf;
    /**
     * Reply buffer replaced by each successful call; null before the first call and after clear,
     * which makes the get methods return their defaults.
     */
    protected WebtBuffer rcvbuf;

    /**
     * Leaves service null so a subclass such as the dialogue service can create its own service
     * object before other methods run.
     */
    protected JoltRemoteService(Session session) throws ServiceException {
        super(session);
    }
     
    /**
     * Wraps a WebtRemoteService on the session's connection; the session must be a JoltSession or
     * the cast throws ClassCastException.
     */
    public JoltRemoteService(String serviceName, Session session) throws ServiceException {
        super(session);
        try {
            service = new WebtRemoteService(serviceName, ((JoltSession)session).getWebtConnection());
        } catch (WebtException e) {
            throw new ServiceException("fail to init JoltRemoteService", e);
        }
    }

    public void done() {
    }

    public int getRequestType() {
        return 7;
    }

    public String getName() {
        return service.getServiceName();
    }

    /**
     * Reads the user return code of the last reply, giving 0 before any call or after clear.
     */
    public int getApplicationCode() {
		if (rcvbuf != null)
			return rcvbuf.getUserReturnCode();
		else
			return 0;
	}

    public JoltDefinition getDefinition() {
        return null;
    }

    /**
     * Empties the request's input and output, so the same request can be filled and called again.
     */
    public void clear() {
		sndbuf = null;
		// Without resetting rcvbuf the getters would keep answering from the previous reply.
		rcvbuf = null;
	}

    /**
     * Lazy creation here always yields a field buffer, unlike setString and setBytes, which may
     * choose a STRING or CARRAY buffer.
     */
    public void addByte(String name, byte b) 
	{
		if (sndbuf == null)
			sndbuf = service.createFieldBuffer();
		sndbuf.createField(name).add(b);
	}

    public void addShort(String name, short s) 
	{
		if (sndbuf == null)
			sndbuf = service.createFieldBuffer();
		sndbuf.createField(name).add(s);
	}

    public void addInt(String name, int i) 
	{
		if (sndbuf == null)
			sndbuf = service.createFieldBuffer();
		sndbuf.createField(name).add(i);
	}

    public void addFloat(String name, float f) 
	{
		if (sndbuf == null)
			sndbuf = service.createFieldBuffer();
		sndbuf.createField(name).add(f);
	}

    public void addDouble(String name, double d) 
	{
		if (sndbuf == null)
			sndbuf = service.createFieldBuffer();
		sndbuf.createField(name).add(d);
	}

    public void addString(String name, String s) 
	{
		if (sndbuf == null)
			sndbuf = service.createFieldBuffer();
		sndbuf.createField(name).add(s);
	}

    public void addBytes(String name, byte[] b, int length) 
	{
		if (sndbuf == null)
			sndbuf = service.createFieldBuffer();
		// Only the first length bytes of b, starting at offset 0, are added.
		sndbuf.createField(name).add(b, 0, length);
	}

    /**
     * Writes occurrence 0 through replace instead of add, which is how the set family differs from
     * the add family above.
     */
    public void setByte(String name, byte b) 
	{
		if (sndbuf == null)
			sndbuf = service.createFieldBuffer();
		sndbuf.createField(name).replace(b, 0);
	}

    public void setShort(String name, short s) 
	{
		if (sndbuf == null)
			sndbuf = service.createFieldBuffer();
		sndbuf.createField(name).replace(s, 0);
	}

    public void setInt(String name, int i) 
	{
		if (sndbuf == null)
			sndbuf = service.createFieldBuffer();
		sndbuf.createField(name).replace(i, 0);
	}

    public void setFloat(String name, float f) 
	{
		if (sndbuf == null)
			sndbuf =  service.createFieldBuffer();
		sndbuf.createField(name).replace(f, 0);
	}

    public void setDouble(String name, double d) 
	{
		if (sndbuf == null)
			sndbuf =  service.createFieldBuffer();
		sndbuf.createField(name).replace(d, 0);
	}

    /**
     * The name "STRING" on an empty request selects a STRING buffer instead of a field buffer.
     */
    public void setString(String name, String s) 
	{
		if (sndbuf == null)
		{
			if (name.equals( "STRING"))
				sndbuf =  service.createStringBuffer();
			else
				sndbuf =  service.createFieldBuffer();
		}
		// buffer type 2 is the field buffer
		if (sndbuf.getBufferType() == 2)
			sndbuf.createField(name).replace(s, 0);
		else
			sndbuf.setString(s);
	}

    /**
     * The name "CARRAY" on an empty request selects a CARRAY buffer instead of a field buffer.
     */
    public void setBytes(String name, byte[] b, int length) 
	{
		if (sndbuf == null)
		{
			// Only an exact, case-sensitive match of CARRAY chooses the carray buffer, and only
			// when no buffer exists yet.
			if (name.equals( "CARRAY"))
				sndbuf =  service.createCarrayBuffer();
			else
				sndbuf =  service.createFieldBuffer();
		}

		// On a CARRAY or STRING buffer the name plays no part after creation; the first length
		// bytes of b become the payload.
		if (sndbuf.getBufferType() == 2)
			sndbuf.createField(name).replace(b, 0, length, 0);
		else
			sndbuf.setBytes(b, 0, length);
	}

    /**
     * Item setters replace the occurrence at index, so setByteItem(n, 0, b) does the same as
     * setByte(n, b).
     */
    public void setByteItem(String name, int index, byte b) 
	{
		if (sndbuf == null)
			sndbuf =  service.createFieldBuffer();

		sndbuf.createField(name).replace(b, index);
	}

    public void setShortItem(String name, int index, short b) 
	{
		if (sndbuf == null)
			sndbuf =  service.createFieldBuffer();

		sndbuf.createField(name).replace(b, index);
	}

    public void setIntItem(String name, int index, int b) 
	{
		if (sndbuf == null)
			sndbuf =  service.createFieldBuffer();

		sndbuf.createField(name).replace(b, index);
	}

    public void setFloatItem(String name, int index, float b) 
	{
		if (sndbuf == null)
			sndbuf =  service.createFieldBuffer();

		sndbuf.createField(name).replace(b, index);
	}

    public void setDoubleItem(String name, int index, double b) 
	{
		if (sndbuf == null)
			sndbuf =  service.createFieldBuffer();

		sndbuf.createField(name).replace(b, index);
	}

    public void setStringItem(String name, int index, String b) 
	{
		if (sndbuf == null)
			sndbuf =  service.createFieldBuffer();

		sndbuf.createField(name).replace(b, index);
	}

    public void setBytesItem(String name, int index, byte[] b, int size) 
	{
		if (sndbuf == null)
			sndbuf =  service.createFieldBuffer();

		// Bytes 0 to size-1 of b are written to occurrence index.
		sndbuf.createField(name).replace(b, 0, size, index);
	}

    /**
     * On an empty request this only creates a field buffer and returns, since nothing exists to
     * remove; otherwise occurrence 0 of the field is removed.
     */
    public void delete(String name) 
	{
		if (sndbuf == null)
		{
			sndbuf =  service.createFieldBuffer();
			return;
		}

		sndbuf.createField(name).remove(0);
	}

    public void deleteItem(String name, int index) 
	{
		if (sndbuf == null)
		{
			sndbuf =  service.createFieldBuffer();
			return;
		}

		sndbuf.createField(name).remove(index);
	}

    /**
     * Counts occurrences in the reply, not in the request being built, so it returns 0 before the
     * first call, after clear, or when the reply lacks the field.
     */
    public int getOccurrenceCount(String name) 
	{
		if (rcvbuf == null)
			return 0;

		WebtField f = rcvbuf.getField(name);
		if (f == null)
			return 0;

		return f.size();
	}

    /**
     * Each Def getter falls back to the caller's default at three points: no reply, no such field,
     * or no first occurrence; otherwise the element is converted to the requested type.
     */
    public byte getByteDef(String name, byte b)
	{
		if (rcvbuf == null)
			return b;

		WebtField f = rcvbuf.getField(name);
		if (f == null)
			return b;

		WebtFieldElement e = f.get(0);
		if (e == null)
			return b;

		return e.byteValue();
	}

    public short getShortDef(String name, short b)
	{
		if (rcvbuf == null)
			return b;

		WebtField f = rcvbuf.getField(name);
		if (f == null)
			return b;

		WebtFieldElement e = f.get(0);
		if (e == null)
			return b;

		return e.shortValue();
	}

    public int getIntDef(String name, int b)
	{
		if (rcvbuf == null)
			return b;

		WebtField f = rcvbuf.getField(name);
		if (f == null)
			return b;

		WebtFieldElement e = f.get(0);
		if (e == null)
			return b;

		return e.intValue();
	}

    public float getFloatDef(String name, float b)
	{
		if (rcvbuf == null)
			return b;

		WebtField f = rcvbuf.getField(name);
		if (f == null)
			return b;

		WebtFieldElement e = f.get(0);
		if (e == null)
			return b;

		return e.floatValue();
	}

    public double getDoubleDef(String name, double b)
	{
		if (rcvbuf == null)
			return b;

		WebtField f = rcvbuf.getField(name);
		if (f == null)
			return b;

		WebtFieldElement e = f.get(0);
		if (e == null)
			return b;

		return e.doubleValue();
	}

    public String getStringDef(String name, String b)
	{
		if (rcvbuf == null)
			return b;

		WebtField f = rcvbuf.getField(name);
		if (f == null)
			return b;

		WebtFieldElement e = f.get(0);
		if (e == null)
			return b;

		return e.stringValue();
	}

    public byte[] getBytesDef(String name, byte[] b)
	{
		if (rcvbuf == null)
			return b;

		WebtField f = rcvbuf.getField(name);
		if (f == null)
			return b;

		WebtFieldElement e = f.get(0);
		if (e == null)
			return b;

		return e.bytesValue();
	}

    /**
     * Unlike the plain Def getters, item getters also catch any Throwable, so an out-of-range
     * index or failed conversion yields the default, e.g. index 5 on a two-occurrence field
     * returns b if get throws.
     */
    public byte getByteItemDef(String name, int index, byte b)
	{
		if (rcvbuf == null)
			return b;

		WebtField f = rcvbuf.getField(name);
		if (f == null)
			return b;

		// Only this item getter logs the field before reading it, and only when debug logging is
		// on.
		if (WebtLogger.enableDebug)
			WebtLogger.debug("","[JTWRPP-002]  getByteItemDef("+name+", "+index+") called with field = "+f.toString());
		try{
			WebtFieldElement e = f.get(index);
			if (e == null)
				return b;

		return e.byteValue();
		}catch(Throwable t){
			return b;
		}
	}

    public short getShortItemDef(String name, int index, short b)
	{
		if (rcvbuf == null)
			return b;

		WebtField f = rcvbuf.getField(name);
		if (f == null)
			return b;

		try{
			WebtFieldElement e = f.get(index);
			if (e == null)
				return b;

			return e.shortValue();
		}catch(Throwable t){
			return b;
		}
	}

    public int getIntItemDef(String name, int index, int b)
	{
		if (rcvbuf == null)
			return b;

		WebtField f = rcvbuf.getField(name);
		if (f == null)
			return b;

		try{
			WebtFieldElement e = f.get(index);
			if (e == null)
				return b;

			return e.intValue();
		}catch(Throwable t){
			return b;
		}
	}

    public float getFloatItemDef(String name, int index, float b)
	{
		if (rcvbuf == null)
			return b;

		WebtField f = rcvbuf.getField(name);
		if (f == null)
			return b;

		try{
			WebtFieldElement e = f.get(index);
			if (e == null)
				return b;

			return e.floatValue();
		}catch(Throwable t){
			return b;
		}
	}

    public double getDoubleItemDef(String name, int index, double b)
	{
		if (rcvbuf == null)
			return b;

		WebtField f = rcvbuf.getField(name);
		if (f == null)
			return b;

		try{
			WebtFieldElement e = f.get(index);
			if (e == null)
				return b;

			return e.doubleValue();
		}catch(Throwable t){
			return b;
		}
	}

    public String getStringItemDef(String name, int index, String b)
	{
		if (rcvbuf == null)
			return b;

		WebtField f = rcvbuf.getField(name);
		if (f == null)
			return b;

		try{
			WebtFieldElement e = f.get(index);
			if (e == null)
				return b;

			return e.stringValue();
		}catch(Throwable t){
			return b;
		}
	}

    public byte[] getBytesItemDef(String name, int index, byte[] b)
	{
		if (rcvbuf == null)
			return b;

		WebtField f = rcvbuf.getField(name);
		if (f == null)
			return b;

		try{
			WebtFieldElement e = f.get(index);
			if (e == null)
				return b;

			return e.bytesValue();
		}catch(Throwable t){
			return b;
		}
	}


    /**
     * Sends this buffer to the remote service using the tpcall.
     * If the call does not cause a TPException, putting what this
     * buffer returned.
     *
     * @param tx the transaction to run within; if null while the connection has a transaction, the call is made outside of it.
     * @exception ServiceException   the service call failed.
     * @exception TransactionException  the transaction failed.
     * @exception ApplicationException   the user service returned with TPFAIL.
     */
    public void call(Transaction tx) throws ServiceException, TransactionException, ApplicationException {
        // When the connection has a transaction but tx is null, this attribute is raised for the
        // call; finally clears it on every exit path, so later calls start without it.
        if(service.getConnection().getTransaction() != null && tx == null)
            service.setAttribute(8, true);

        try {
            if(WebtLogger.enableDebug)
                WebtLogger.debug("","[JTWRPP-001]  tpcall sndbuf of service="+service.getServiceName()+" : "+sndbuf.toString());
            // A failed call leaves rcvbuf holding the previous reply, since the assignment runs
            // only when tpcall returns.
            rcvbuf = service.tpcall(sndbuf);
            if (WebtLogger.enableDebug)
                WebtLogger.debug("","[JTWRPP-002]  tpcall result of service="+service.getServiceName()+" : "+rcvbuf.toString());
        } catch (WebtServiceFailException wse) {
            // A TPFAIL reply becomes an ApplicationException with code 11 and no object; the reply
            // buffer is not attached.
            throw new ApplicationException(11, null,"service fail returned");
        } catch (WebtTXException e) {
			throw new TransactionException(14, null, "transaction fail", e);
        } catch (WebtException e) {
			// Other library errors map their TP error number through JoltException.convert and
			// keep the original exception as cause.
			throw new ServiceException(JoltException.convert(e.getTPError()), null,"service error occured", e);
        } finally {
            service.setAttribute(8, false);
        }
    }
}
