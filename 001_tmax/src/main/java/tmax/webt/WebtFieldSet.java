/*
 * Wraps a field buffer and offers typed add, insert, remove and get calls keyed either by field
 * name or by integer field id. Every write obtains its target through the buffer's createField,
 * and every read or removal goes through getField. A missing field on the read side gives null or
 * zero rather than an exception. The typed getters share one path: they fetch an element through
 * get(key) or get(key, index), return null if there is none, and otherwise box or return the
 * element's converted value. The name-keyed and id-keyed groups mirror each other, except that the
 * name-keyed writes reject a null name.
 */
package tmax.webt;

import java.io.Serializable;
import java.util.Vector;

import tmax.webt.io.WebtFieldBuffer;
import tmax.webt.util.MessageUtil;

public class WebtFieldSet implements Serializable {
	/**
	 * This is the only state. Every method works on this one buffer, and getFieldBuffer hands out
	 * this same reference, so changes made through the set and through the returned buffer are
	 * shared.
	 */
	private WebtFieldBuffer buffer; 
	
	/**
	 * This constructor always throws IllegalArgumentException, so a set can only be built around
	 * an existing buffer.
	 */
	public WebtFieldSet() throws WebtBufferException {
		throw new IllegalArgumentException(MessageUtil.getText("2501"));
	}

	/**
	 * The parameter accepts any WebtBuffer, but only a WebtFieldBuffer is kept. A null buffer
	 * gives IllegalArgumentException and any other buffer type gives WebtBufferException. The
	 * buffer is stored by reference, not copied.
	 */
	public WebtFieldSet(WebtBuffer buffer) throws WebtBufferException {
		if(buffer == null) throw new IllegalArgumentException(MessageUtil.getText("2502"));

		if(buffer instanceof WebtFieldBuffer)
			this.buffer = (WebtFieldBuffer)buffer;
		else	
			throw new WebtBufferException(MessageUtil.getText("2503"));	
	}   
	
	/**
	 * Returns the wrapped buffer itself under the wider WebtBuffer type, so callers can pass it
	 * wherever a general buffer is expected.
	 */
	public WebtBuffer getFieldBuffer(){
		return buffer;
	}

	/**
	 * Delegates straight to the buffer, and any WebtBufferException it raises passes through
	 * unchanged.
	 */
	public Vector getFieldKeyNames() throws WebtBufferException{
		return this.buffer.getFieldKeyNames();
	}

	/**
	 * A null name gives 0 before the buffer is consulted, so count can be used to probe a key
	 * without a null check or a try block.
	 */
	public int count(String key){
		if(key == null) return 0;

		WebtField field;
		// An absent field counts as 0. If getField finds nothing for "X", count("X") returns 0
		// instead of throwing, which lets a caller bound a loop over get(key, index).
		if( (field = buffer.getField(key)) == null) return 0;
		else return field.size();
	}

	/**
	 * An int id cannot be null, so only the absent-field case needs handling here.
	 */
	public int count(int key){
		WebtField field;
		if( (field = buffer.getField(key)) == null) return 0;
		else return field.size();
	}

// *******************************************************************
// by FieldName 
// *******************************************************************
 
	public void add(String key, long value) throws WebtBufferException{
		// The null check comes first, so the buffer never sees a null name. The exception is
		// IllegalArgumentException, not WebtBufferException.
		if(key == null) throw new IllegalArgumentException(MessageUtil.getText("2504"));
		WebtField field;
		// Writes go through createField rather than getField, so a key absent from the buffer does
		// not stop the write. A null result means the buffer would not supply a field, and it is
		// reported as WebtBufferException with the name in the message.
		if( (field = buffer.createField(key)) == null)
			throw new WebtBufferException(MessageUtil.getText("2505", key));
		// Whatever conversion or range rule applies to the long value belongs to the field's add,
		// not to this class.
		field.add(value);
	}

	public void add(String key, double value) throws WebtBufferException{
		if(key == null) throw new IllegalArgumentException(MessageUtil.getText("2504"));
		WebtField field;
		if( (field = buffer.createField(key)) == null)
			throw new WebtBufferException(MessageUtil.getText("2505", key));
		field.add(value);
	}

	/**
	 * The byte array is handed to the field as given. Whether it is copied depends on the field's
	 * add.
	 */
	public void add(String key, byte[] value) throws WebtBufferException{
		if(key == null) throw new IllegalArgumentException(MessageUtil.getText("2504"));
		WebtField field;
		if( (field = buffer.createField(key)) == null)
			throw new WebtBufferException(MessageUtil.getText("2505", key));
		field.add(value);
	}
	
	public void add(String key, String value) throws WebtBufferException{
		if(key == null) throw new IllegalArgumentException(MessageUtil.getText("2504"));
		WebtField field;
		if( (field = buffer.createField(key)) == null)
			throw new WebtBufferException(MessageUtil.getText("2505", key));
		// The no-encoding form leaves character conversion to the field's default.
		field.add(value);
	}

	public void add(String key, String value , String encoding) throws WebtBufferException{
		if(key == null) throw new IllegalArgumentException(MessageUtil.getText("2504"));
		WebtField field;
		if( (field = buffer.createField(key)) == null)
			throw new WebtBufferException(MessageUtil.getText("2505", key));
		// The encoding travels with the value into the field. Reading it back with getString(key,
		// encoding) takes a matching encoding argument.
		field.add(value, encoding);
	}

// *******************************************************************

	public void insert(String key, long value, int index) throws WebtBufferException{
		if(key == null) throw new IllegalArgumentException(MessageUtil.getText("2504"));
		WebtField field;
		if( (field = buffer.createField(key)) == null)
			throw new WebtBufferException(MessageUtil.getText("2505", key));
		// Insert uses the same createField path as add but places the value at index. The index is
		// not checked here, so an out-of-range value is handled, or rejected, by the field's
		// insert.
		field.insert(value, index);
	}

	public void insert(String key, double value, int index) throws WebtBufferException{
		if(key == null) throw new IllegalArgumentException(MessageUtil.getText("2504"));
		WebtField field;
		if( (field = buffer.createField(key)) == null)
			throw new WebtBufferException(MessageUtil.getText("2505", key));
		field.insert(value, index);
	}

	public void insert(String key, byte[] value, int index) throws WebtBufferException{
		if(key == null) throw new IllegalArgumentException(MessageUtil.getText("2504"));
		WebtField field;
		if( (field = buffer.createField(key)) == null)
			throw new WebtBufferException(MessageUtil.getText("2505", key));
		field.insert(value, index);
	}

	public void insert(String key, String value, int index) throws WebtBufferException{
		if(key == null) throw new IllegalArgumentException(MessageUtil.getText("2504"));
		WebtField field;
		if( (field = buffer.createField(key)) == null)
			throw new WebtBufferException(MessageUtil.getText("2505", key));
		field.insert(value, index);
	}

	/**
	 * In this overload the encoding comes before the index, which is the same order as
	 * getString(key, encoding, index).
	 */
	public void insert(String key, String value, String encoding, int index) throws WebtBufferException{
		if(key == null) throw new IllegalArgumentException(MessageUtil.getText("2504"));
		WebtField field;
		if( (field = buffer.createField(key)) == null)
			throw new WebtBufferException(MessageUtil.getText("2505", key));
		field.insert(value, encoding, index);
	}

	/**
	 * Removal uses getField, not createField, so removing under an absent name is a silent no-op
	 * and never creates a field.
	 */
	public void removeAll(String key) throws WebtBufferException{
		WebtField field;
		if( (field = buffer.getField(key)) != null) field.removeAll();
	}

	public void remove(String key) throws WebtBufferException{
		WebtField field;
		// The no-index form delegates to the field's own remove(), so which element goes is
		// decided by the field.
		if( (field = buffer.getField(key)) != null) field.remove();
	}

	public void remove(String key, int index) throws WebtBufferException{
		WebtField field;
		// The index is passed through unchecked, and bounds errors come from the field.
		if( (field = buffer.getField(key)) != null) field.remove(index);
	}

// *******************************************************************
// Get Item 
// *******************************************************************
	public WebtFieldElement get(String key) throws WebtBufferException{
		WebtField field;
		// A missing field returns null, and every typed getter below turns that null into its own
		// null result.
		if( (field = buffer.getField(key)) == null) return null;
		// Without an index, the element returned is whichever one the field's get() chooses.
		return field.get();
	}

	public WebtFieldElement get(String key, int index) throws WebtBufferException{
		WebtField field;
		if( (field = buffer.getField(key)) == null) return null;
		// The index goes straight to the field, so out-of-range handling belongs to the field's
		// get(index).
		return field.get(index);
	}

// *******************************************************************
// Get Typed Item 
// *******************************************************************
	public Byte getByte(String key) throws WebtBufferException{
		// Every typed getter follows this pattern: fetch the element, return null when absent,
		// otherwise wrap the converted value.
		WebtFieldElement item = get(key);
		if(item == null) return null;
		// The narrowing to byte is done by the element's byteValue, so any truncation rules are
		// the element's, not this class's.
		return new Byte(item.byteValue());
	}

	public Short getShort(String key) throws WebtBufferException{
		WebtFieldElement item = get(key);
		if(item == null) return null;
		return new Short(item.shortValue());
	}

	public Integer getInt(String key) throws WebtBufferException{
		WebtFieldElement item = get(key);
		if(item == null) return null;
		return new Integer(item.intValue());
	}

	public Long getLong(String key) throws WebtBufferException{
		WebtFieldElement item = get(key);
		if(item == null) return null;
		return new Long(item.longValue());
	}

	public Float getFloat(String key) throws WebtBufferException{
		WebtFieldElement item = get(key);
		if(item == null) return null;
		return new Float(item.floatValue());
	}

	public Double getDouble(String key) throws WebtBufferException{
		WebtFieldElement item = get(key);
		if(item == null) return null;
		return new Double(item.doubleValue());
	}

	public byte[] getBytes(String key) throws WebtBufferException{
		WebtFieldElement item = get(key);
		if(item == null) return null;
		// The array is returned exactly as bytesValue gives it, with no extra wrapping.
		return item.bytesValue();
	}

	public String getString(String key) throws WebtBufferException{
		WebtFieldElement item = get(key);
		if(item == null) return null;
		return item.stringValue();
	}

	public String getString(String key, String encoding) throws WebtBufferException{
		WebtFieldElement item = get(key);
		if(item == null) return null;
		// The caller's encoding is used to decode the element, so it should match the one used
		// when the value was added.
		return item.stringValue(encoding);
	}

	public Byte getByte(String key, int index) throws WebtBufferException{
		// The indexed getters differ from the ones above only by reading through get(key, index).
		WebtFieldElement item = get(key, index);
		if(item == null) return null;
		return new Byte(item.byteValue());
	}

	public Short getShort(String key, int index) throws WebtBufferException{
		WebtFieldElement item = get(key, index);
		if(item == null) return null;
		return new Short(item.shortValue());
	}

	public Integer getInt(String key, int index) throws WebtBufferException{
		WebtFieldElement item = get(key, index);
		if(item == null) return null;
		return new Integer(item.intValue());
	}

	public Long getLong(String key, int index) throws WebtBufferException{
		WebtFieldElement item = get(key, index);
		if(item == null) return null;
		return new Long(item.longValue());
	}

	public Float getFloat(String key, int index) throws WebtBufferException{
		WebtFieldElement item = get(key, index);
		if(item == null) return null;
		return new Float(item.floatValue());
	}

	public Double getDouble(String key, int index) throws WebtBufferException{
		WebtFieldElement item = get(key, index);
		if(item == null) return null;
		return new Double(item.doubleValue());
	}

	public byte[] getBytes(String key, int index) throws WebtBufferException{
		WebtFieldElement item = get(key, index);
		if(item == null) return null;
		return item.bytesValue();
	}

	public String getString(String key, int index) throws WebtBufferException{
		WebtFieldElement item = get(key, index);
		if(item == null) return null;
		return item.stringValue();
	}

	public String getString(String key, String encoding, int index) throws WebtBufferException{
		WebtFieldElement item = get(key, index);
		if(item == null) return null;
		// Returns null both when the field is absent and when get(key, index) yields no element.
		return item.stringValue(encoding);
	}

// *******************************************************************
// by FieldID 
// *******************************************************************
 
	public void add(int key, long value) throws WebtBufferException{
		// Id-keyed writes have no null check because an int key cannot be null. On failure the id
		// is rendered with String.valueOf, so id 5 appears as "5" in the message.
		WebtField field;
		if( (field = buffer.createField(key)) == null)
			throw new WebtBufferException(MessageUtil.getText("2505", String.valueOf(key)));
		field.add(value);
	}

	public void add(int key, double value) throws WebtBufferException{
		WebtField field;
		if( (field = buffer.createField(key)) == null)
			throw new WebtBufferException(MessageUtil.getText("2505", String.valueOf(key)));
		field.add(value);
	}

	public void add(int key, byte[] value) throws WebtBufferException{
		WebtField field;
		if( (field = buffer.createField(key)) == null)
			throw new WebtBufferException(MessageUtil.getText("2505", String.valueOf(key)));
		field.add(value);
	}
	
	public void add(int key, String value) throws WebtBufferException{
		WebtField field;
		if( (field = buffer.createField(key)) == null)
			throw new WebtBufferException(MessageUtil.getText("2505", String.valueOf(key)));
		field.add(value);
	}

	public void add(int key, String value , String encoding) throws WebtBufferException{
		WebtField field;
		if( (field = buffer.createField(key)) == null)
			throw new WebtBufferException(MessageUtil.getText("2505", String.valueOf(key)));
		field.add(value, encoding);
	}

// *******************************************************************

	public void insert(int key, long value, int index) throws WebtBufferException{
		WebtField field;
		if( (field = buffer.createField(key)) == null)
			throw new WebtBufferException(MessageUtil.getText("2505", String.valueOf(key)));
		// The index is passed through to the field's insert without any bounds check here.
		field.insert(value, index);
	}

	public void insert(int key, double value, int index) throws WebtBufferException{
		WebtField field;
		if( (field = buffer.createField(key)) == null)
			throw new WebtBufferException(MessageUtil.getText("2505", String.valueOf(key)));
		field.insert(value, index);
	}

	public void insert(int key, byte[] value, int index) throws WebtBufferException{
		WebtField field;
		if( (field = buffer.createField(key)) == null)
			throw new WebtBufferException(MessageUtil.getText("2505", String.valueOf(key)));
		field.insert(value, index);
	}

	public void insert(int key, String value, int index) throws WebtBufferException{
		WebtField field;
		if( (field = buffer.createField(key)) == null)
			throw new WebtBufferException(MessageUtil.getText("2505", String.valueOf(key)));
		field.insert(value, index);
	}

	public void insert(int key, String value, String encoding, int index) throws WebtBufferException{
		WebtField field;
		if( (field = buffer.createField(key)) == null)
			throw new WebtBufferException(MessageUtil.getText("2505", String.valueOf(key)));
		field.insert(value, encoding, index);
	}

// *******************************************************************
// Get Item 
// *******************************************************************
	public WebtFieldElement get(int key) throws WebtBufferException{
		WebtField field;
		if( (field = buffer.getField(key)) == null) return null;
		// Mirrors get(String): an absent id gives null, and the element without an index is
		// whatever field.get() returns.
		return field.get();
	}

	public WebtFieldElement get(int key, int index) throws WebtBufferException{
		WebtField field;
		if( (field = buffer.getField(key)) == null) return null;
		// Bounds handling for index rests with the field.
		return field.get(index);
	}

	public void removeAll(int key) throws WebtBufferException{
		WebtField field;
		// Like the name-keyed form, this is a no-op when the id has no field.
		if( (field = buffer.getField(key)) != null) field.removeAll();
	}

	public void remove(int key) throws WebtBufferException{
		WebtField field;
		if( (field = buffer.getField(key)) != null) field.remove();
	}

	public void remove(int key, int index) throws WebtBufferException{
		WebtField field;
		// Indexed removal for an id, with the same silent no-op for an absent field.
		if( (field = buffer.getField(key)) != null) field.remove(index);
	}

// *******************************************************************
// Get Typed Item 
// *******************************************************************
	public Byte getByte(int key) throws WebtBufferException{
		// Resolves to get(int) because the key is an int, so this and the name-keyed getByte never
		// share a lookup path.
		WebtFieldElement item = get(key);
		if(item == null) return null;
		return new Byte(item.byteValue());
	}

	public Short getShort(int key) throws WebtBufferException{
		WebtFieldElement item = get(key);
		if(item == null) return null;
		return new Short(item.shortValue());
	}

	public Integer getInt(int key) throws WebtBufferException{
		WebtFieldElement item = get(key);
		if(item == null) return null;
		return new Integer(item.intValue());
	}

	public Long getLong(int key) throws WebtBufferException{
		WebtFieldElement item = get(key);
		if(item == null) return null;
		return new Long(item.longValue());
	}

	public Float getFloat(int key) throws WebtBufferException{
		WebtFieldElement item = get(key);
		if(item == null) return null;
		return new Float(item.floatValue());
	}

	public Double getDouble(int key) throws WebtBufferException{
		WebtFieldElement item = get(key);
		if(item == null) return null;
		// The value is boxed with new Double, so a fresh object is returned on each call.
		return new Double(item.doubleValue());
	}

	public byte[] getBytes(int key) throws WebtBufferException{
		WebtFieldElement item = get(key);
		if(item == null) return null;
		return item.bytesValue();
	}

	public String getString(int key) throws WebtBufferException{
		WebtFieldElement item = get(key);
		if(item == null) return null;
		return item.stringValue();
	}

	public String getString(int key, String encoding) throws WebtBufferException{
		WebtFieldElement item = get(key);
		if(item == null) return null;
		return item.stringValue(encoding);
	}

	public Byte getByte(int key, int index) throws WebtBufferException{
		WebtFieldElement item = get(key, index);
		if(item == null) return null;
		return new Byte(item.byteValue());
	}

	public Short getShort(int key, int index) throws WebtBufferException{
		WebtFieldElement item = get(key, index);
		if(item == null) return null;
		return new Short(item.shortValue());
	}

	public Integer getInt(int key, int index) throws WebtBufferException{
		WebtFieldElement item = get(key, index);
		if(item == null) return null;
		return new Integer(item.intValue());
	}

	public Long getLong(int key, int index) throws WebtBufferException{
		WebtFieldElement item = get(key, index);
		if(item == null) return null;
		return new Long(item.longValue());
	}

	public Float getFloat(int key, int index) throws WebtBufferException{
		WebtFieldElement item = get(key, index);
		if(item == null) return null;
		return new Float(item.floatValue());
	}

	public Double getDouble(int key, int index) throws WebtBufferException{
		WebtFieldElement item = get(key, index);
		if(item == null) return null;
		return new Double(item.doubleValue());
	}

	public byte[] getBytes(int key, int index) throws WebtBufferException{
		WebtFieldElement item = get(key, index);
		if(item == null) return null;
		return item.bytesValue();
	}

	public String getString(int key, int index) throws WebtBufferException{
		WebtFieldElement item = get(key, index);
		if(item == null) return null;
		return item.stringValue();
	}

	public String getString(int key, String encoding, int index) throws WebtBufferException{
		WebtFieldElement item = get(key, index);
		if(item == null) return null;
		// This is the last id-keyed getter. It returns null for an absent field or element,
		// otherwise the element decoded with the given encoding.
		return item.stringValue(encoding);
	}

}
