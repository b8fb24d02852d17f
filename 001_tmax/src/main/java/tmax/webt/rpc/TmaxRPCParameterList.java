/*
 * Keeps RPC parameters in order, backed by a synchronized Vector. Indexes are zero-based, and an
 * out-of-range index throws from Vector.
 */
package tmax.webt.rpc;

import java.util.Enumeration;
import java.util.Vector;

public class TmaxRPCParameterList {
    private Vector	list = new Vector();

    public void add(Object obj)	{
	list.addElement(obj);
    }

    public Object get(int index) {
	return list.elementAt(index);
    }

    /**
     * The element is read before removal, and the later elements shift down by one.
     */
    public Object remove(int index) {
	Object result = list.elementAt(index);
	list.removeElementAt(index);
	return result;
    }

    public void insertElementAt(Object obj, int index) {
	list.insertElementAt(obj, index);
    }

    public Enumeration elements() {
	return list.elements();
    }

    public int size() {
	return list.size();
    }
}
