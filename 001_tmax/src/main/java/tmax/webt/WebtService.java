/*
 * Wraps one WebtRemoteService for callers that want status codes rather than exceptions: it builds
 * a send buffer, sends it with syncCall, and keeps the reply for typed reads. The expected order
 * is to construct it (which picks the send buffer type), fill the send buffer with addItem,
 * setStringBuffer or setCarrayBuffer, call syncCall, then read the reply with the get methods,
 * using resetBuffer or end between uses. Most methods catch WebtException, copy its TP error code
 * into tperrno and report failure as false, null, 0 or -1, so callers check getTPError afterwards.
 * tperrno is overwritten by each failure and is reset only by clearError.
 */
package tmax.webt;

import tmax.webt.io.WebtLogger;
import tmax.webt.util.MessageUtil;
import tmax.webt.util.WebtProperties;

public class WebtService
{
    /**
     * Buffer type codes. The four-argument constructor and setTxBufferType choose a create method
     * by these values, and BT_FIELD is also the receive type that the two-argument constructor
     * records.
     */
    public static final int BT_FIELD =      2;  /* field buffer        */
    public static final int BT_STRING =     3;  /* string buffer       */
    public static final int BT_CARRAY =     4;  /* carray buffer       */

    /**
     * Remote service that every call is delegated to. It stays null if its own construction throws
     * inside a constructor.
     */
    private WebtRemoteService service = null;

    /**
     * Last TP error code taken from a WebtException. It is 0 until the first captured failure and
     * again after clearError.
     */
    private int tperrno;
    /**
     * Buffer that addItem, deleteItem, setStringBuffer and setCarrayBuffer write and that syncCall
     * sends. It is null when the four-argument constructor gets an unknown send type.
     */
    private WebtBuffer sndbuf;
    /**
     * Reply of the last syncCall, or the buffer carried by its WebtException. It is null before
     * the first call, which is why the readers check it first.
     */
    private WebtBuffer rcvbuf;

    // receive buffer type
    private int receiveBufferType = BT_FIELD;

    // current connection id, used for logging
    private String connectionId;

    static {
        // Created once when the class loads, before any WebtService exists. The reference is
        // discarded, so only the work done by the WebtProperties constructor matters here.
        WebtProperties prop;
        prop = new WebtProperties();
    }


    /**
     * Uses a field buffer for both directions. Any exception is logged and swallowed, so a failed
     * construction still returns an object, and tperrno is set only when the failure is a
     * WebtException.
     */
    public WebtService(String serviceName, WebtConnection connection) {
        try {
            service = new WebtRemoteService(serviceName, connection);
            sndbuf = service.createFieldBuffer();
            receiveBufferType = BT_FIELD;
            // The connection id is taken last, so it is still null in the log entry if an earlier
            // step threw.
            connectionId = connection.getConnection().getConnectionId();
        } catch (Exception ex) {
            if (ex instanceof WebtException)
                tperrno = ((WebtException)ex).getTPError();
            WebtLogger.log(connectionId, MessageUtil.getText("2701"), ex);
        }
    }


    /**
     * Same as the two-argument form but with explicit buffer types. For example, nSendBufType 3
     * creates a string buffer, while 7 matches no case and leaves sndbuf null, so getTxBuffertype
     * then returns -1.
     */
    public WebtService(String serviceName, WebtConnection connection, int nSendBufType, int nRcvBufType) {
        try {
            service = new WebtRemoteService(serviceName, connection);
            switch (nSendBufType)
            {
                case BT_FIELD:
                    sndbuf = service.createFieldBuffer();
                    break;
                case BT_STRING:
                    sndbuf = service.createStringBuffer();
                    break;
                case BT_CARRAY:
                    sndbuf = service.createCarrayBuffer();
                    break;
                default:
                    // No create method matches, so there is no send buffer. setTxBufferType can
                    // create one later.
                    sndbuf = null;
                    break;
            }
            // Stored without checking it against the BT_ constants.
            receiveBufferType = nRcvBufType;
            connectionId = connection.getConnection().getConnectionId();
        } catch (Exception ex) {
            if (ex instanceof WebtException)
                tperrno = ((WebtException)ex).getTPError();
            WebtLogger.log(connectionId, MessageUtil.getText("2701"), ex);
        }
    }


    public void setServiceName(String serviceName) {
        // Points the same remote service at another service name. The send buffer and its items
        // are kept.
        service.setServiceName(serviceName);
    }


    public String getServiceName() {
        return service.getServiceName();
    }


    public void setRigidBufTypeCheck(boolean flag) {
        // Stored as attribute 256 of the remote service, the same key that getRigidBufTypeCheck
        // reads back.
        service.setAttribute(256, flag);
    }


    public boolean getRigidBufTypeCheck() {
        return service.getAttribute(256);
    }


    /**
     * Points sndbuf at the buffer that the service creates for the given type, so items put in the
     * previous buffer are no longer what syncCall sends.
     */
    public void setTxBufferType(int nBufferType) {
        switch (nBufferType)
        {
            case BT_FIELD:
                sndbuf = service.createFieldBuffer();
                break;
            case BT_STRING:
                sndbuf = service.createStringBuffer();
                break;
            case BT_CARRAY:
                sndbuf = service.createCarrayBuffer();
                break;
            // Unknown types are ignored here and the current buffer is kept, unlike the
            // four-argument constructor, which sets it to null.
            default:
                break;
        }
    }


    /**
     * Only records the value that getRxBufferType returns. The received buffer itself comes from
     * syncCall.
     */
    public void setRxBufferType(int nBufferType) {
        receiveBufferType = nBufferType;
    }


    public int getTxBuffertype() {
        // -1 means that no send buffer exists.
        return (sndbuf == null) ? -1 : sndbuf.getBufferType();
    }


    public int getRxBufferType() {
        return receiveBufferType;
    }


    public void resetBuffer() {
        // Empties the send buffer so it can be refilled for the next syncCall.
        sndbuf.clear();
    }


    public void end() {
        // Clears the remote service when the caller has finished with it.
        service.clear();
    }


    /**
     * Sends sndbuf synchronously and stores the reply in rcvbuf. It returns 1 on success and -1 on
     * any failure.
     */
    public int syncCall() {
        try {
            rcvbuf = service.tpcall(sndbuf);
            return 1;
        } catch (WebtException ex) {
            WebtLogger.log(connectionId, MessageUtil.getText("2701"), ex);
            // A WebtException may carry the reply that came back with the failure. When it does,
            // that reply replaces rcvbuf so the user return code and data can still be read;
            // otherwise rcvbuf keeps the previous reply.
            WebtBuffer buf = ex.getRxBuffer();
            if(buf != null)
                rcvbuf = buf;
            tperrno = ex.getTPError();
            return -1;
        } catch (Exception ex) {
            // Other exceptions get a different log message and leave tperrno unchanged, so
            // getTPError may report an older error or 0.
            WebtLogger.log(connectionId, MessageUtil.getText("2702"), ex);
            return -1;
        }
    }


    /**
     * Unlike the other readers, this throws IllegalStateException instead of returning a default
     * when no call has produced a reply yet.
     */
    public int getUserReturnCode() {
        if (rcvbuf == null)
            throw new IllegalStateException(MessageUtil.getText("2703"));
        return rcvbuf.getUserReturnCode();
    }


    public int getTPError() {
        // A successful call does not reset this value, so call clearError before a sequence whose
        // errors you want to check.
        return tperrno;
    }


    public String getTPErrorMessage() {
        // Turns the stored code into text through WebtException's static lookup.
        return WebtException.getTPErrorMessage(tperrno);
    }


    public void clearError() {
        tperrno = 0;
    }


    public void setDefaultWebtCharSet(String charsetName) {
        // Applied to the service and to both current buffers. The null checks skip a buffer that
        // does not exist yet.
        service.setDefaultCharset(charsetName);
        if(sndbuf != null)
            sndbuf.setDefaultCharset(charsetName);
        if(rcvbuf != null)
            rcvbuf.setDefaultCharset(charsetName);
    }


    public String getDefaultWebtCharSet() {
        // Read back from the service, not from the buffers.
        return service.getDefaultCharset();
    }


    /**
     * Adds val to field fn of the send buffer through createField(fn). On WebtException it returns
     * false and stores the TP error.
     */
    public boolean addItem(int fn, byte val) {
        try {
            sndbuf.createField(fn).add(val);
            return true;
        } catch (WebtException ex) {
            tperrno = ex.getTPError();
            return false;
        }
    }


    /**
     * The wrapper overloads unbox and delegate. A null wrapper throws NullPointerException during
     * unboxing instead of returning false.
     */
    public boolean addItem(int fn, Byte val) {
        return addItem(fn, val.byteValue());
    }


    public boolean addItem(int fn, String val) {
        // Passes a null charset on to the field's add.
        return addItem(fn, val, null);
    }


    public boolean addItem(int fn, String val, String charsetName) {
        try {
            // charsetName goes to the field together with the value, so each item can use its own
            // encoding.
            sndbuf.createField(fn).add(val, charsetName);
            return true;
        } catch (WebtException ex) {
            tperrno = ex.getTPError();
            return false;
        }
        
    }


    public boolean addItem(int fn, byte[] val) {
        try {
            sndbuf.createField(fn).add(val);
            return true;
        } catch (WebtException ex) {
	        tperrno = ex.getTPError();
            return false;		
        }
    }


    public boolean addItem(int fn, short val) {
        try {
            sndbuf.createField(fn).add(val);
            return true;
        } catch (WebtException ex) {
	        tperrno = ex.getTPError();
            return false;		
        }
    }


    public boolean addItem(int fn, Short val) {
        return addItem(fn, val.shortValue());
    }


    public boolean addItem(int fn, int val) {
        try {
            sndbuf.createField(fn).add(val);
            return true;
        } catch (WebtException ex) {
	        tperrno = ex.getTPError();
            return false;		
        }
    }


    public boolean addItem(int fn, Integer val) {
        return addItem(fn, val.intValue());
    }


    public boolean addItem(int fn, long val) {
        try {
            sndbuf.createField(fn).add(val);
            return true;
        } catch (WebtException ex) {
	        tperrno = ex.getTPError();
            return false;		
        }
    }


    public boolean addItem(int fn, Long val) {
        return addItem(fn, val.longValue());
    }


    public boolean addItem(int fn, float val) {
        try {
            sndbuf.createField(fn).add(val);
            return true;
        } catch (WebtException ex) {
            tperrno = ex.getTPError();
            return false;
        }
    }


    public boolean addItem(int fn, Float val) {
        return addItem(fn, val.floatValue());
    }


    public boolean addItem(int fn, double val) {
        try {
            sndbuf.createField(fn).add(val);
            return true;
        } catch (WebtException ex) {
	       tperrno = ex.getTPError();
           return false;
        }
    }


    public boolean addItem(int fn, Double val) {
        return addItem(fn, val.doubleValue());
    }

    /**
     * The overloads that take oc call insert(val, oc) instead of add, so the value goes in at
     * occurrence oc of field fn rather than being added.
     */
    public boolean addItem(int fn, int oc, byte val) {
        try {
            sndbuf.createField(fn).insert(val, oc);
            return true;
        } catch (WebtException ex) {
            tperrno = ex.getTPError();
            return false;
        }
    }


    public boolean addItem(int fn, int oc, Byte val) {
        return addItem(fn, oc, val.byteValue());
    }


    public boolean addItem(int fn, int oc, String val) {
        return addItem(fn, oc, val, null);
    }


    public boolean addItem(int fn, int oc, String val, String charsetName) {
        try {
            // The charset comes before the occurrence index in insert's argument order.
            sndbuf.createField(fn).insert(val, charsetName, oc);
            return true;
        } catch (WebtException ex) {
            tperrno = ex.getTPError();
            return false;
        }
        
    }


    public boolean addItem(int fn, int oc, byte[] val) {
        try {
            sndbuf.createField(fn).insert(val, oc);
            return true;
        } catch (WebtException ex) {
	        tperrno = ex.getTPError();
            return false;		
        }
    }


    public boolean addItem(int fn, int oc, short val) {
        try {
            sndbuf.createField(fn).insert(val, oc);
            return true;
        } catch (WebtException ex) {
	        tperrno = ex.getTPError();
            return false;		
        }
    }


    public boolean addItem(int fn, int oc, Short val) {
        return addItem(fn, oc, val.shortValue());
    }


    public boolean addItem(int fn, int oc, int val) {
        try {
            sndbuf.createField(fn).insert(val, oc);
            return true;
        } catch (WebtException ex) {
	        tperrno = ex.getTPError();
            return false;		
        }
    }


    public boolean addItem(int fn, int oc, Integer val) {
        return addItem(fn, oc, val.intValue());
    }


    public boolean addItem(int fn, int oc, long val) {
        try {
            sndbuf.createField(fn).insert(val, oc);
            return true;
        } catch (WebtException ex) {
	        tperrno = ex.getTPError();
            return false;		
        }
    }


    public boolean addItem(int fn, int oc, Long val) {
        return addItem(fn, oc, val.longValue());
    }


    public boolean addItem(int fn, int oc, float val) {
        try {
            sndbuf.createField(fn).insert(val, oc);
            return true;
        } catch (WebtException ex) {
            tperrno = ex.getTPError();
            return false;
        }
    }


    public boolean addItem(int fn, int oc, Float val) {
        return addItem(fn, oc, val.floatValue());
    }


    public boolean addItem(int fn, int oc, double val) {
        try {
            sndbuf.createField(fn).insert(val, oc);
            return true;
        } catch (WebtException ex) {
	       tperrno = ex.getTPError();
           return false;
        }
    }


    public boolean addItem(int fn, int oc, Double val) {
        return addItem(fn, oc, val.doubleValue());
    }

    /**
     * Removes field fn as a whole through remove(). False means either the field was absent or a
     * WebtException occurred, and only the exception sets tperrno.
     */
    public boolean deleteItem(int fn) {
        try {
            WebtField fd = sndbuf.getField(fn);
            if (fd != null) {
                fd.remove();
                return true;
            } else {
                return false;
            }
        } catch (WebtException ex) {
            tperrno = ex.getTPError();
            return false;
        }
    }


    /**
     * Removes only occurrence oc of field fn. It returns false when the field is absent or on
     * WebtException.
     */
    public boolean deleteItem(int fn, int oc) {
        try {
            WebtField fd = sndbuf.getField(fn);
            if (fd != null) {
                fd.remove(oc);
                return true;
            } else {
                return false;
            }
        } catch (WebtException ex) {
            tperrno = ex.getTPError();
            return false;
        }
    }


    /**
     * The single-argument getters read occurrence 0 of field fn in the reply and then remove it,
     * so the next call reads whatever is then at occurrence 0. Null stands for no reply, no such
     * field, a null element, or a WebtException, and only the exception sets tperrno.
     */
    public Byte getByte(int fn) {
        try {
            if (rcvbuf == null)
                return null;

            WebtField fd = rcvbuf.getField(fn);
            if (fd == null) {
                return null;
            } else {
                // The element is held before fd.remove(0), so its value can still be returned
                // after it leaves the field.
                WebtFieldElement fdel = fd.get(0);
                if (fdel == null)
                    return null;
                else
                {
                    // consume the element that was read
                    fd.remove(0);
                    return new Byte(fdel.byteValue());
                }
            }
        } catch (WebtException ex) {
            tperrno = ex.getTPError();
            return null;
        }
    }


    /**
     * Decodes with the element's default charset; the next overload passes charsetName instead.
     */
    public String getString(int fn) {
        try {
            if (rcvbuf == null)
                return null;

            WebtField fd = rcvbuf.getField(fn);
            if (fd == null) {
                return null;
            } else {
                WebtFieldElement fdel = fd.get(0);
                if(fdel == null)
                    return null;
                else
                {
                    // consume the element that was read
                    fd.remove(0);
                    return fdel.stringValue();
                }
            }
        } catch (WebtException ex) {
            tperrno = ex.getTPError();
            return null;
        }
    }


    public String getString(int fn, String charsetName) {
        try {
            if (rcvbuf == null)
                return null;

            WebtField fd = rcvbuf.getField(fn);
            if (fd == null) {
                return null;
            } else {
                WebtFieldElement fdel = fd.get(0);
                if(fdel == null)
                    return null;
                else
                {
                    // consume the element that was read
                    fd.remove(0);
                    return fdel.stringValue(charsetName);
                }
            }
        } catch (WebtException ex) {
            tperrno = ex.getTPError();
            return null;
        }
    }


    /**
     * Returns the element's bytes and consumes the element like the other single-argument getters.
     */
    public byte[] getBytes(int fn) {
        try {
            if (rcvbuf == null)
                return null;

            WebtField fd = rcvbuf.getField(fn);

            if (fd == null) {
                return null;
            } else {
                WebtFieldElement fdel = fd.get(0);
                if(fdel == null)
                    return null;
                else
                {
                    // consume the element that was read
                    fd.remove(0);
                    return fdel.bytesValue();
                }
            }
        } catch (WebtException ex) {
            tperrno = ex.getTPError();
            return null;
        }
    }


    public Short getShort(int fn) {
        try {
            if (rcvbuf == null)
                return null;

            WebtField fd = rcvbuf.getField(fn);
            if (fd == null) {
                return null;
            } else {
                WebtFieldElement fdel = fd.get(0);
                if (fdel == null)
                    return null;
                else
                {
                    // consume the element that was read
                    fd.remove(0);
                    return new Short(fdel.shortValue());
                }
            }
        } catch (WebtException ex) {
            tperrno = ex.getTPError();
            return null;
        }
    }


    /**
     * A boxed return lets null mean that nothing was read, while 0 stays a real value.
     */
    public Integer getInteger(int fn) {
        try {
            if (rcvbuf == null)
                return null;

            WebtField fd = rcvbuf.getField(fn);
            if (fd == null) {
                return null;
            } else {
                WebtFieldElement fdel = fd.get(0);
                if (fdel == null)
                    return null;
                else
                {
                    // consume the element that was read
                    fd.remove(0);
                    return new Integer(fdel.intValue());
                }
            }
        } catch (WebtException ex) {
            tperrno = ex.getTPError();
            return null;
        }
    }


    public Long getLong(int fn) {
        try {
            if (rcvbuf == null)
                return null;

            WebtField fd = rcvbuf.getField(fn);
            if (fd == null) {
                return null;
            } else {
                WebtFieldElement fdel = fd.get(0);
                if (fdel == null)
                    return null;
                else
                {
                    // consume the element that was read
                    fd.remove(0);
                    return new Long(fdel.longValue());
                }
            }
        } catch (WebtException ex) {
            tperrno = ex.getTPError();
            return null;
        }
    }


    public Float getFloat(int fn) {
        try {
            if (rcvbuf == null)
                return null;

            WebtField fd = rcvbuf.getField(fn);
            if (fd == null) {
                return null;
            } else {
                WebtFieldElement fdel = fd.get(0);
                if (fdel == null)
                    return null;
                else
                {
                    // consume the element that was read
                    fd.remove(0);
                    return new Float(fdel.floatValue());
                }
            }
        } catch (WebtException ex) {
            tperrno = ex.getTPError();
            return null;
        }
    }


    public Double getDouble(int fn) {
        try {
            if (rcvbuf == null)
                return null;

            WebtField fd = rcvbuf.getField(fn);

            if (fd == null) {
                return null;
            } else {
                WebtFieldElement fdel = fd.get(0);
                if (fdel == null)
                    return null;
                else
                {
                    // consume the element that was read
                    fd.remove(0);
                    return new Double(fdel.doubleValue());
                }
            }
        } catch (WebtException ex) {
            tperrno = ex.getTPError();
            return null;
        }
    }

    /**
     * The getters that take oc read occurrence oc without removing it. They can be repeated and do
     * not change what the single-argument getters return next.
     */
    public Byte getByte(int fn, int oc) {
        try {
            if (rcvbuf == null)
                return null;

            WebtField fd = rcvbuf.getField(fn);
            if (fd == null) {
                return null;
            } else {
                WebtFieldElement fdel = fd.get(oc);
                if (fdel == null)
                    return null;
                else
                    return new Byte(fdel.byteValue());
            }
        } catch (WebtException ex) {
            tperrno = ex.getTPError();
            return null;
        }
    }


    /**
     * Reads without consuming and decodes with the element's default charset.
     */
    public String getString(int fn, int oc) {
        try {
            if (rcvbuf == null)
                return null;

            WebtField fd = rcvbuf.getField(fn);
            if (fd == null) {
                return null;
            } else {
                WebtFieldElement fdel = fd.get(oc);
                if(fdel == null)
                    return null;
                else
                    return fdel.stringValue();
            }
        } catch (WebtException ex) {
            tperrno = ex.getTPError();
            return null;
        }
    }


    /**
     * Reads without consuming and decodes with charsetName.
     */
    public String getString(int fn, int oc, String charsetName) {
        try {
            if (rcvbuf == null)
                return null;

            WebtField fd = rcvbuf.getField(fn);
            if (fd == null) {
                return null;
            } else {
                WebtFieldElement fdel = fd.get(oc);
                if(fdel == null)
                    return null;
                else
                    return fdel.stringValue(charsetName);
            }
        } catch (WebtException ex) {
            tperrno = ex.getTPError();
            return null;
        }
    }


    public byte[] getBytes(int fn, int oc) {
        try {
            if (rcvbuf == null)
                return null;

            WebtField fd = rcvbuf.getField(fn);

            if (fd == null) {
                return null;
            } else {
                WebtFieldElement fdel = fd.get(oc);
                if(fdel == null)
                    return null;
                else
                    return fdel.bytesValue();
            }
        } catch (WebtException ex) {
            tperrno = ex.getTPError();
            return null;
        }
    }


    public Short getShort(int fn, int oc) {
        try {
            if (rcvbuf == null)
                return null;

            WebtField fd = rcvbuf.getField(fn);
            if (fd == null) {
                return null;
            } else {
                WebtFieldElement fdel = fd.get(oc);
                if (fdel == null)
                    return null;
                else
                    return new Short(fdel.shortValue());
            }
        } catch (WebtException ex) {
            tperrno = ex.getTPError();
            return null;
        }
    }


    public Integer getInteger(int fn, int oc) {
        try {
            if (rcvbuf == null)
                return null;

            WebtField fd = rcvbuf.getField(fn);
            if (fd == null) {
                return null;
            } else {
                WebtFieldElement fdel = fd.get(oc);
                if (fdel == null)
                    return null;
                else
                    return new Integer(fdel.intValue());
            }
        } catch (WebtException ex) {
            tperrno = ex.getTPError();
            return null;
        }
    }


    public Long getLong(int fn, int oc) {
        try {
            if (rcvbuf == null)
                return null;

            WebtField fd = rcvbuf.getField(fn);
            if (fd == null) {
                return null;
            } else {
                WebtFieldElement fdel = fd.get(oc);
                if (fdel == null)
                    return null;
                else
                    return new Long(fdel.longValue());
            }
        } catch (WebtException ex) {
            tperrno = ex.getTPError();
            return null;
        }
    }


    public Float getFloat(int fn, int oc) {
        try {
            if (rcvbuf == null)
                return null;

            WebtField fd = rcvbuf.getField(fn);
            if (fd == null) {
                return null;
            } else {
                WebtFieldElement fdel = fd.get(oc);
                if (fdel == null)
                    return null;
                else
                    return new Float(fdel.floatValue());
            }
        } catch (WebtException ex) {
            tperrno = ex.getTPError();
            return null;
        }
    }


    public Double getDouble(int fn, int oc) {
        try {
            if (rcvbuf == null)
                return null;

            WebtField fd = rcvbuf.getField(fn);

            if (fd == null) {
                return null;
            } else {
                WebtFieldElement fdel = fd.get(oc);
                if (fdel == null)
                    return null;
                else
                    return new Double(fdel.doubleValue());
            }
        } catch (WebtException ex) {
            tperrno = ex.getTPError();
            return null;
        }
    }


    /**
     * Counts occurrences of fn in the reply. A 0 result covers no reply, no such field, a
     * WebtException and an empty field alike, so it does not on its own signal an error.
     */
    public int getRxNumItems(int fn) {
        try {
            if (rcvbuf != null) {
                WebtField fd = rcvbuf.getField(fn);
                if (fd != null)
                    return fd.size();
                else
                    return 0;
            } else {
                return 0;
            }
        } catch (WebtException ex) {
            tperrno = ex.getTPError();
            return 0;
        }
    }


    /**
     * Gives the same count for the send buffer, so you can check before syncCall what addItem has
     * stored. A null sndbuf gives 0.
     */
    public int getTxNumItems(int fn) {
        try {
            if (sndbuf != null) {
                WebtField fd = sndbuf.getField(fn);
                if (fd != null)
                    return fd.size();
                else
                    return 0;
            } else {
                return 0;
            }
        } catch (WebtException ex) {
            tperrno = ex.getTPError();
            return 0;
        }
    }


    /**
     * Sets the whole content of the send buffer at once, for string sends, instead of adding items
     * per field.
     */
    public boolean setStringBuffer(String val) {
        try {
            sndbuf.setString(val);
                return true;
        } catch (WebtException ex) {
                tperrno = ex.getTPError();
            return false;
        }
    }


    /**
     * Same as the overload above, with an explicit charset for encoding val.
     */
    public boolean setStringBuffer(String val, String charsetName) {
        try {
            sndbuf.setString(val, charsetName);
            return true;
        } catch (WebtException ex) {
            tperrno = ex.getTPError();
            return false;
        }
    }


    /**
     * Sets the whole content of the send buffer as raw bytes, for carray sends.
     */
    public boolean setCarrayBuffer(byte[] val) {
        try {
            sndbuf.setBytes(val);
            return true;
        } catch (WebtException ex) {
            tperrno = ex.getTPError();
            return false;
        }
    }


    /**
     * Reads the whole reply as a string without removing anything. It returns null when there is
     * no reply or on WebtException.
     */
    public String getStringBuffer() {
        try {
            if (rcvbuf == null)
                return null;
            else
                return rcvbuf.getString();
        } catch (WebtException ex) {
            tperrno = ex.getTPError();
            return null;
        }
    }


    public String getStringBuffer(String charsetName) {
        try {
            if (rcvbuf == null)
                return null;
            else
                return rcvbuf.getString(charsetName);
        } catch (WebtException ex) {
            tperrno = ex.getTPError();
            return null;
        }
    }


    /**
     * Reads the whole reply as raw bytes. Null means either there is no reply or a WebtException
     * occurred, and in the second case tperrno is set.
     */
    public byte[] getCarrayBuffer() {
        try {
            if(rcvbuf == null)
                return null;
            else
                return rcvbuf.getBytes();
        } catch (WebtException ex) {
            tperrno = ex.getTPError();
            return null;
        }
    }



}
