/*
 * Holds the ordered values of one field in a field-keyed buffer and turns each typed add, insert
 * or replace call into a stored element. The constructor derives the field type from the bits of
 * the field number above its low 26 bits. As a side effect it fixes numericType, which every later
 * call reads to choose between a number element and a byte element. Insert and replace share two
 * helpers that pad the list with null slots when the index lies past its end. length, get and
 * remove all see those null slots: length skips them, while get and remove return them as null.
 */
package tmax.webt.io;

import java.util.Enumeration;
import java.util.Vector;

import tmax.webt.WebtBufferException;
import tmax.webt.WebtField;
import tmax.webt.WebtFieldElement;
import tmax.webt.util.MessageUtil;

public class WebtFieldImpl extends WebtField {

    private static final transient short FBUF_TYPE_SIZE = 6;
    private static final transient short FBUF_STATUS_SIZE = 2;
    private static final transient short FBUF_FLDNO_SIZE = 24;
    /**
     * 2 + 24 = 26, the shift resolveFieldType applies to a field number to reach its type.
     */
    private static final transient short FBUF_STATUS_FLDNO_SIZE = FBUF_STATUS_SIZE + FBUF_FLDNO_SIZE;
    /**
     * Only the starting capacity of the element vector; the vector grows past it as elements are
     * added.
     */
    private static final transient int DEFAULT_ELEMENT_NUM = 32;

    /** Creates a field; the field type is taken from the upper bits of fldno. */
    public WebtFieldImpl(int fldno, String defaultCharset)
            throws WebtBufferException {
        fieldKey = fldno;
        // resolveFieldType must run here before any add, since it is the one place in this class
        // that sets numericType, which every add, insert and replace method reads.
        fieldType = resolveFieldType(fldno);
        fieldElements = new Vector<WebtFieldElement>(DEFAULT_ELEMENT_NUM);
        this.defaultCharset = defaultCharset;
    }

    private int resolveFieldType(int fldno) throws WebtBufferException {
        int type;
        // Example: fldno 0x08000005 shifted right by 26 gives 2, a numeric type. Any fldno below 1
        // << 26 gives 0, and a negative fldno gives a negative type; both end in the exception
        // below.
        type = fldno >> FBUF_STATUS_FLDNO_SIZE;

        // Types 1, 7 and 8 store values as byte elements and types 2 to 6 as number elements; the
        // returned type becomes fieldType.
        switch (type) {
        case 1:
        case 7:
        case 8:
            numericType = false;
            break;

        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
            numericType = true;
            break;

        default:
            throw new WebtBufferException(
                    MessageUtil.getText("3701", String.valueOf(type)));
        }

        return type;
    }



    /**
       Returns the total aligned length of the field's elements.
    */
    public int length() {
        // An empty field has length 0; the loop would give the same, so this only skips creating
        // the enumeration.
        if (fieldElements.size() <= 0) {
            return 0;
        }
        int ret=0;

        Enumeration enu= fieldElements.elements();
        while (enu.hasMoreElements()) {
            WebtFieldElementImpl e
                = (WebtFieldElementImpl)enu.nextElement();
            // Null slots left by insert or replace padding add nothing. Every other element must
            // be a WebtFieldElementImpl for the cast above to succeed, and its aligned length, not
            // its raw length, is summed.
            if (e!=null)
                ret+=e.getAlignedLength();
        }
        return ret;
    }

    /**
       Appends an element to the field; null is ignored.
     */
    public void add(WebtFieldElement value) throws WebtBufferException {
        if (value != null) {
            // The element is stored as given, without checking its kind against numericType.
            fieldElements.addElement(value);
        }
    }

    /**
       Appends a value to the field.
    */
    public void add(String value) throws WebtBufferException {
        // Number fields ignore charsets; byte fields encode the string with the default charset
        // passed to the constructor.
        if (numericType)
            fieldElements.addElement(new WebtNumberFieldElement(this, value));
        else
            fieldElements.addElement(new WebtByteFieldElement(this,
                                                              value,
                                                              defaultCharset));
    }

    public void add(String value, String charset)
            throws WebtBufferException {
        // The charset argument applies only to byte fields; a number field builds its element from
        // the string alone.
        if (numericType)
            fieldElements.addElement(new WebtNumberFieldElement(this, value));
        else
            fieldElements.addElement(new WebtByteFieldElement(this,
                                                              value,
                                                              charset));
    }

    /**
       Appends a value to the field.
    */
    public void add(byte value) throws WebtBufferException {
        // The same primitive is wrapped as a number element or a byte element according to
        // numericType, and this choice repeats in each primitive add, insert and replace below.
        if (numericType)
            fieldElements.addElement(new WebtNumberFieldElement(this, value));
        else
            fieldElements.addElement(new WebtByteFieldElement(this, value));
    }

    /**
       Appends a value to the field.
    */
    public void add(byte[] buf, int offset, int count)
            throws WebtBufferException {
        // A null array is ignored silently rather than raising an error.
        if (buf == null)
            return;

        // An out-of-range count falls back to the whole array length: for a 10-byte buf, count -1
        // or 12 becomes 10. The offset is passed on unchanged.
        if (count < 0 || count > buf.length) {
            count = buf.length;
        }

        // Number elements also take the field's default charset, while byte elements take the
        // array with the flag true.
        if (numericType)
            fieldElements.addElement(new WebtNumberFieldElement(this, buf, offset, count, defaultCharset));
        else
            fieldElements.addElement(new WebtByteFieldElement(this, buf, offset, count, true));
    }

    /**
       Appends a value to the field.
    */
    public void add(short value) throws WebtBufferException {
        if (numericType)
            fieldElements.addElement(new WebtNumberFieldElement(this, value));
        else
            fieldElements.addElement(new WebtByteFieldElement(this, value));
    }

    /**
       Appends a value to the field.
    */
    public void add(int value) throws WebtBufferException {
        if (numericType)
            fieldElements.addElement(new WebtNumberFieldElement(this, value));
        else
            fieldElements.addElement(new WebtByteFieldElement(this, value));
    }

    /**
       Appends a value to the field.
    */
    public void add(long value) throws WebtBufferException {
        if (numericType)
            fieldElements.addElement(new WebtNumberFieldElement(this, value));
        else
            fieldElements.addElement(new WebtByteFieldElement(this, value));
    }

    /**
       Appends a value to the field.
    */
    public void add(float value) throws WebtBufferException {
        if (numericType)
            fieldElements.addElement(new WebtNumberFieldElement(this, value));
        else
            fieldElements.addElement(new WebtByteFieldElement(this, value));
    }

    /**
       Appends a value to the field.
    */
    public void add(double value) throws WebtBufferException {
        if (numericType)
            fieldElements.addElement(new WebtNumberFieldElement(this, value));
        else
            fieldElements.addElement(new WebtByteFieldElement(this, value));
    }

    /**
       Inserts a value at the given index of the field.
     */
    public void insert(String value, int index) throws WebtBufferException {
        // Negative indexes are refused. This overload reports it with a literal message, while the
        // other insert and replace methods use message 3702. Indexes past the end are allowed and
        // padded in insert0.
        if (index < 0) {
            throw new WebtBufferException("invalid index : "+index);
        }

        WebtFieldElementImpl fe = null;
        if (numericType) {
            fe = new WebtNumberFieldElement(this, value);
        } else {
            fe = new WebtByteFieldElement(this, value, defaultCharset);
        }
        insert0(fe, index);
    }

    /**
       Inserts a value at the given index of the field.
    */
    public void insert(String value, String charset, int index)
            throws WebtBufferException {
        if (index < 0) {
            throw new WebtBufferException(
                    MessageUtil.getText("3702", String.valueOf(index)));
        }

        WebtFieldElementImpl fe = null;
        if (numericType) {
            fe = new WebtNumberFieldElement(this, value);
        } else {
            // The explicit charset is used only when the field stores bytes; number fields ignore
            // it.
            fe = new WebtByteFieldElement(this, value, charset);
        }
        insert0(fe, index);
    }

    /**
       Inserts a byte at the given index of the field.
    */
    public void insert(byte value, int index) throws WebtBufferException {
        if (index < 0) {
            throw new WebtBufferException(
                    MessageUtil.getText("3702", String.valueOf(index)));
        }

        WebtFieldElementImpl fe = null;
        if (numericType) {
            fe = new WebtNumberFieldElement(this, value);
        } else {
            fe = new WebtByteFieldElement(this, value);
        }
        insert0(fe, index);
    }

    /**
       Inserts a byte array at the given index of the field.
    */
    public void insert(byte[] buf, int offset, int count, int index)
            throws WebtBufferException {
        if (index < 0) {
            throw new WebtBufferException(
                    MessageUtil.getText("3702", String.valueOf(index)));
        }

        WebtFieldElementImpl fe = null;
        if (numericType) {
            fe = new WebtNumberFieldElement(this, buf, offset, count,
                                            defaultCharset);
        } else {
            // Unlike add(byte[], ...), count and buf are handed to the element constructor as they
            // arrive, with no clamping here.
            fe = new WebtByteFieldElement(this, buf, offset, count, true);
        }
        insert0(fe, index);
    }

    /**
       Inserts a short at the given index of the field.
    */
    public void insert(short value, int index) throws WebtBufferException {
        if (index < 0) {
            throw new WebtBufferException(
                    MessageUtil.getText("3702", String.valueOf(index)));
        }

        WebtFieldElementImpl fe = null;
        if (numericType) {
            fe = new WebtNumberFieldElement(this, value);
        } else {
            fe = new WebtByteFieldElement(this, value);
        }
        insert0(fe, index);
    }

    /**
       Inserts an int at the given index of the field.
    */
    public void insert(int value, int index) throws WebtBufferException {
        if (index < 0) {
            throw new WebtBufferException(
                    MessageUtil.getText("3702", String.valueOf(index)));
        }

        WebtFieldElementImpl fe = null;
        if (numericType) {
            fe = new WebtNumberFieldElement(this, value);
        } else {
            fe = new WebtByteFieldElement(this, value);
        }
        insert0(fe, index);
    }

    /**
       Inserts a long at the given index of the field.
    */
    public void insert(long value, int index) throws WebtBufferException {
        if (index < 0) {
            throw new WebtBufferException(
                    MessageUtil.getText("3702", String.valueOf(index)));
        }

        WebtFieldElementImpl fe = null;
        if (numericType) {
            fe = new WebtNumberFieldElement(this, value);
        } else {
            fe = new WebtByteFieldElement(this, value);
        }
        insert0(fe, index);
    }

    /**
       Inserts a float at the given index of the field.
    */
    public void insert(float value, int index) throws WebtBufferException {
        if (index < 0) {
            throw new WebtBufferException(
                    MessageUtil.getText("3702", String.valueOf(index)));
        }

        WebtFieldElementImpl fe = null;
        if (numericType) {
            fe = new WebtNumberFieldElement(this, value);
        } else {
            fe = new WebtByteFieldElement(this, value);
        }
        insert0(fe, index);
    }

    /**
       Inserts a double at the given index of the field.
    */
    public void insert(double value, int index) throws WebtBufferException {
        if (index < 0) {
            throw new WebtBufferException(
                    MessageUtil.getText("3702", String.valueOf(index)));
        }

        WebtFieldElementImpl fe = null;
        if (numericType) {
            fe = new WebtNumberFieldElement(this, value);
        } else {
            fe = new WebtByteFieldElement(this, value);
        }
        insert0(fe, index);
    }

    /**
       Like insert(), but replaces the element at the index.
     */
    public void replace(String value, int index) throws WebtBufferException {
        // An index past the end is padded in replace0 so the element lands exactly at that index.
        if (index < 0) {
            throw new WebtBufferException(
                    MessageUtil.getText("3702", String.valueOf(index)));
        }

        WebtFieldElementImpl fe = null;
        if (numericType) {
            fe = new WebtNumberFieldElement(this, value);
        } else {
            fe = new WebtByteFieldElement(this, value, defaultCharset);
        }
        replace0(fe, index);
    }

    /**
       Like insert(), but replaces the element at the index.
    */
    public void replace(String value, String charset, int index)
            throws WebtBufferException {
        if (index < 0) {
            throw new WebtBufferException(
                    MessageUtil.getText("3702", String.valueOf(index)));
        }

        WebtFieldElementImpl fe = null;
        if (numericType) {
            fe = new WebtNumberFieldElement(this, value);
        } else {
            fe = new WebtByteFieldElement(this, value, charset);
        }
        replace0(fe, index);
    }

    /**
       Like insert(), but replaces the element at the index.
    */
    public void replace(byte value, int index)
            throws WebtBufferException {
        if (index < 0) {
            throw new WebtBufferException(
                    MessageUtil.getText("3702", String.valueOf(index)));
        }
        WebtFieldElementImpl fe = null;
        if (numericType) {
            fe = new WebtNumberFieldElement(this, value);
        } else {
            fe = new WebtByteFieldElement(this, value);
        }
        replace0(fe, index);
    }

    /**
       Like insert(), but replaces the element at the index.
    */
    public void replace(byte[] buf, int offset, int count, int index)
            throws WebtBufferException {
        if (index < 0) {
            throw new WebtBufferException(
                    MessageUtil.getText("3702", String.valueOf(index)));
        }

        WebtFieldElementImpl fe = null;
        if (numericType) {
            fe = new WebtNumberFieldElement(this, buf, offset,
                                            count, defaultCharset);
        } else {
            fe = new WebtByteFieldElement(this, buf, offset,
                                          count, true);
        }
        replace0(fe, index);
    }

    /**
       Like insert(), but replaces the element at the index.
    */
    public void replace(short value, int index)
            throws WebtBufferException {
        if (index < 0) {
            throw new WebtBufferException(
                    MessageUtil.getText("3702", String.valueOf(index)));
        }
        WebtFieldElementImpl fe = null;
        if (numericType) {
            fe = new WebtNumberFieldElement(this, value);
        } else {
            fe = new WebtByteFieldElement(this, value);
        }
        replace0(fe, index);
    }

    /**
       Like insert(), but replaces the element at the index.
    */
    public void replace(int value, int index)
            throws WebtBufferException {
        if (index < 0) {
            throw new WebtBufferException(
                    MessageUtil.getText("3702", String.valueOf(index)));
        }
        WebtFieldElementImpl fe = null;
        if (numericType) {
            fe = new WebtNumberFieldElement(this, value);
        } else {
            fe = new WebtByteFieldElement(this, value);
        }
        replace0(fe, index);
    }

    /**
       Like insert(), but replaces the element at the index.
    */
    public void replace(long value, int index)
            throws WebtBufferException {
        if (index < 0) {
            throw new WebtBufferException(
                    MessageUtil.getText("3702", String.valueOf(index)));
        }
        WebtFieldElementImpl fe = null;
        if (numericType) {
            fe = new WebtNumberFieldElement(this, value);
        } else {
            fe = new WebtByteFieldElement(this, value);
        }
        replace0(fe, index);
    }

    /**
       Like insert(), but replaces the element at the index.
    */
    public void replace(float value, int index)
            throws WebtBufferException {
        if (index < 0) {
            throw new WebtBufferException(
                    MessageUtil.getText("3702", String.valueOf(index)));
        }
        WebtFieldElementImpl fe = null;
        if (numericType) {
            fe = new WebtNumberFieldElement(this, value);
        } else {
            fe = new WebtByteFieldElement(this, value);
        }
        replace0(fe, index);
    }

    /**
       Like insert(), but replaces the element at the index.
    */
    public void replace(double value, int index) throws WebtBufferException {
        if (index < 0) {
            throw new WebtBufferException(
                    MessageUtil.getText("3702", String.valueOf(index)));
        }
        WebtFieldElementImpl fe = null;
        if (numericType) {
            fe = new WebtNumberFieldElement(this, value);
        } else {
            fe = new WebtByteFieldElement(this, value);
        }
        replace0(fe, index);
    }

    /* Pads the vector with nulls up to the index before inserting. */
    private void insert0(WebtFieldElement fe, int index) {
        // Holding the vector's lock keeps the padding and the insert together, so other Vector
        // calls on this field cannot run between them.
        synchronized (fieldElements) {
            // Example: with 2 elements and index 5, diff is 3, nulls fill slots 2 to 4, and the
            // element is appended at slot 5, giving 6 elements. When index is within the list,
            // diff is zero or negative, nothing is padded and later elements shift right by one.
            int diff = index - fieldElements.size();
            for(int i=0;i < diff;i++) {
                fieldElements.addElement(null);
            }
            fieldElements.insertElementAt(fe, index);
        }
    }

    /**
     * Pads one slot more than insert0 because setElementAt needs an existing slot at index. With 2
     * elements and index 5, diff is 3, the loop adds 4 nulls to reach 6 elements and slot 5 is
     * overwritten. An index equal to the size adds one null and acts as an append, and a smaller
     * index overwrites in place without changing the size.
     */
    private void replace0(WebtFieldElement fe, int index) {
        synchronized (fieldElements) {
            int diff = index - fieldElements.size();
            for(int i=0;i <= diff;i++) {
                fieldElements.addElement(null);
            }
            fieldElements.setElementAt(fe, index);
        }
    }

    /**
       Removes all elements of the field.
    */
    public void removeAll() throws WebtBufferException {
        // Drops every element, null slots included, and leaves the field type and charset as they
        // were.
        fieldElements.removeAllElements();
    }

    /**
       Removes and returns the element at the given index.
    */
    public WebtFieldElement remove(int index)
            throws WebtBufferException {
        WebtFieldElement e = null;
        try {
            // Vector.elementAt raises ArrayIndexOutOfBoundsException for an index that is negative
            // or not below the size, and that is rethrown as message 3703. A null padding slot is
            // removed and returned as null, and elements after index move down by one.
            e = (WebtFieldElement) fieldElements.elementAt(index);
            fieldElements.removeElementAt(index);
        } catch (ArrayIndexOutOfBoundsException ie) {
            throw new WebtBufferException(
                    MessageUtil.getText("3703", String.valueOf(index)));
        }
        return e;
    }

    /**
       Returns the element at the given index.
    */
    public WebtFieldElement get(int index)
            throws WebtBufferException {
        WebtFieldElement e = null;

        try {
            // Returns null for a slot left by padding; an out-of-range index gives message 3703 as
            // in remove.
            e = (WebtFieldElement) fieldElements.elementAt(index);
        } catch (ArrayIndexOutOfBoundsException ie) {
            throw new WebtBufferException(
                    MessageUtil.getText("3703", String.valueOf(index)));
        }
        return e;
    }

}
