package tmax.webt;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

/**
 * WebtField store data as an their's field type
 */
public abstract class WebtField implements Serializable {
	
	//field type
    public static final int FB_CHAR = 1 ;
	/**
	 * Field type codes run from 1 to 8, starting at FB_CHAR above; fieldType stays -1 until a
	 * subclass sets one.
	 */
	public static final int FB_SHORT = 2 ;
	public static final int FB_INT = 3 ;
	public static final int FB_LONG = 4 ;
	public static final int FB_FLOAT = 5 ;
	public static final int FB_DOUBLE = 6 ;
	public static final int FB_STRING = 7 ;
	public static final int FB_CARRAY = 8 ;
	
	// field size
    private static final short FBUF_TYPE_SIZE = 6; 
    /**
     * The sizes add up to 6 + 2 + 24 = 32, and FBUF_STATUS_FLDNO_SIZE is 2 + 24 = 26.
     */
    private static final short FBUF_STATUS_SIZE = 2; 
    private static final short FBUF_FLDNO_SIZE = 24; 
    private static final short FBUF_STATUS_FLDNO_SIZE = 26;
    private static final int DEFAULT_ELEMENT_NUM = 32 ;
	
    protected int fieldKey ;
	protected int fieldType ;
	/**
	 * Not created here. Subclasses must assign it before size, getAll, removeAll, the accessors or
	 * toString are used, or those throw NullPointerException.
	 */
	protected Vector fieldElements ;
    protected String defaultCharset = null;
	/**
	 * False until a subclass sets it.
	 */
	protected boolean numericType ;

    protected WebtField()
    {	
    	// -1 marks key and type as unset until a subclass assigns them.
    	fieldKey = -1 ;
    	fieldType = -1 ;
    }
	/** 
	 * get the flag of whether the field type is the string type
	 * @return true if field type is not string type, false otherwise
	 */
	public boolean isNumericType()
	{	return numericType ;
	}
	
	public int getFieldKey()
	{	return fieldKey ;
	}
	
	/**
	 * get the field type of field element in this field
	 * @return the field type of field element in this field
	 */
	public int getFieldType()
	{	return fieldType ;		
	}
	
	/**
	 * set default character encoding on the string field
	 * @param defaultCharset default character encoding
	 */
	public void setDefaultCharset( String defaultCharset)
	{	this.defaultCharset = defaultCharset ;
	}
	
	/**
	 * get the default character encoding on the string field
	 * @return defaultCharset default character encoding
	 */
	public String getDefaultCharset()
	{	return defaultCharset ;	
	}
	
	/**
	 * get the number of elements in this field
	 * @return the number of elements in this field
	 */
	public int size()
	{ 	return fieldElements.size() ;
	}
	
	/**
	 * A null value is ignored. Boxed numbers go to the matching primitive overload, checked in
	 * this order. Anything else, including Character and Boolean, is added as its toString text.
	 */
	public void add(Object base) throws WebtBufferException {
		if(base == null) {
			return ;
		}
		if(base instanceof String)
			add((String)base) ;
		else if( base instanceof Byte)
			add( ((Byte) base).byteValue()) ;
		else if(base instanceof Short)
			add(((Short)base).shortValue()) ;
		else if(base instanceof Integer)
			add(((Integer)base).intValue()) ;
		else if(base instanceof Long)
			add(((Long)base).longValue()) ;
		else if(base instanceof Float)
			add(((Float)base).floatValue()) ;
		else if(base instanceof Double)
			add(((Double)base).doubleValue()) ;
		else
			add(base.toString()) ;
	}
	
	/**
	 * Each concrete field type implements these overloads; the Object forms route to them.
	 */
	public abstract void add(String base) throws WebtBufferException ;

	public abstract void add(String charset, String base) throws WebtBufferException ;
	
	public abstract void add(byte base) throws WebtBufferException ;
	
	public abstract void add(byte[] base, int offset, int length) throws WebtBufferException ;

	/**
	 * Null is ignored; otherwise the whole array is added.
	 */
	public void add(byte[] base) throws WebtBufferException {
		if(base == null) {
			return ;
		}
		add(base, 0, base.length) ;
	}

	public abstract void add(short base) throws WebtBufferException ;
	
	public abstract void add(int base) throws WebtBufferException ;
	
	public abstract void add(long base) throws WebtBufferException ;
	
	public abstract void add(float base) throws WebtBufferException ;

	public abstract void add(double base) throws WebtBufferException ;
	
	/**
	 * Same dispatch and null rule as add(Object), with the index passed on.
	 */
	public void insert(Object base, int index) throws WebtBufferException {
		if(base == null) {
			return ;
		}
		if(base instanceof String)
			insert((String)base, index) ;
		else if( base instanceof Byte)
			insert( ((Byte) base).byteValue(), index) ;
		else if(base instanceof Short)
			insert(((Short)base).shortValue(), index) ;
		else if(base instanceof Integer)
			insert(((Integer)base).intValue(), index) ;
		else if(base instanceof Long)
			insert(((Long)base).longValue(), index) ;
		else if(base instanceof Float)
			insert(((Float)base).floatValue(), index) ;
		else if(base instanceof Double)
			insert(((Double)base).doubleValue(), index) ;
		else
			insert(base.toString(), index) ;
	}
	
	public abstract void insert(String base, int index) throws WebtBufferException ;

	public abstract void insert(String charset, String base, int index) throws WebtBufferException ;
	
	public abstract void insert(byte base, int index) throws WebtBufferException ;
	
	public abstract void insert(byte[] base, int offset, int length, int index)
		throws WebtBufferException ;

	/**
	 * Null is ignored; otherwise the whole array is inserted at index.
	 */
	public void insert(byte[] base, int index) throws WebtBufferException {
		if(base == null) {
			return ;
		}
		insert(base, 0, base.length, index) ;
	}
	
	public abstract void insert(short base, int index) throws WebtBufferException ;
	
	public abstract void insert(int base, int index) throws WebtBufferException ;
	
	public abstract void insert(long base, int index) throws WebtBufferException ;
	
	public abstract void insert(float base, int index) throws WebtBufferException ;

	public abstract void insert(double base, int index) throws WebtBufferException ;
	
	/**
	 * Same dispatch and null rule as add(Object), replacing the element at index.
	 */
	public void replace(Object base, int index) throws WebtBufferException {
		if(base == null) {
			return ;
		}
		if(base instanceof String)
			replace((String)base, index) ;
		else if( base instanceof Byte)
			replace( ((Byte) base).byteValue(), index) ;
		else if(base instanceof Short)
			replace(((Short)base).shortValue(), index) ;
		else if(base instanceof Integer)
			replace(((Integer)base).intValue(), index) ;
		else if(base instanceof Long)
			replace(((Long)base).longValue(), index) ;
		else if(base instanceof Float)
			replace(((Float)base).floatValue(), index) ;
		else if(base instanceof Double)
			replace(((Double)base).doubleValue(), index) ;
		else
			replace(base.toString(), index) ;
	}
	
	public abstract void replace(String base, int index) throws WebtBufferException ;

	public abstract void replace(String charset, String base, int index) throws WebtBufferException ;

	public abstract void replace(byte base, int index) throws WebtBufferException ;
	
	public abstract void replace(byte[] base, int offset, int length, int index)
		throws WebtBufferException;

	/**
	 * Null is ignored; otherwise the whole array replaces the element at index.
	 */
	public void replace(byte[] base, int index) throws WebtBufferException {
		if(base == null) {
			return ;
		}
		replace(base, 0, base.length, index) ;
	}

	public abstract void replace(short base, int index) throws WebtBufferException ;
	
	public abstract void replace(int base, int index) throws WebtBufferException ;
	
	public abstract void replace(long base, int index) throws WebtBufferException ;
	
	public abstract void replace(float base, int index) throws WebtBufferException ;

	public abstract void replace(double base, int index) throws WebtBufferException ;

	/**
	 * remove a field element placed at the head of the field
	 * the removed field element can be used afterwards after type matching
	 * @return the first WebtFieldElement
	 * @throws WebtBufferException 
	 */	
	public WebtFieldElement remove() throws WebtBufferException
    {	return remove(0) ;
    }

	/**
	 * remove all field elements in this field
	 * @throws WebtBufferException
	 */
	public void removeAll() throws WebtBufferException
	{	fieldElements.removeAllElements() ;
	}
	
	/**
	 * remove a field element placed at index
	 * the removed field element can be used afterwards after type matching
	 * @param index the index of WebtFieldElement should be removed
	 * @return the WebtFieldElement removed
	 * @throws WebtBufferException 
	 */
	public abstract WebtFieldElement remove(int index) throws WebtBufferException ;

	/**
	 * get the field element placed at the head of the field
	 * @return the first WebtFieldElement
	 * @throws WebtBufferException 
	 */
	public WebtFieldElement get() throws WebtBufferException
	{	return get(0) ;
	}
	
	/**
	 * get the field element placed at the index
	 * @param index the index of WebtFieldElement to retrieve
	 * @return the WebtFieldElement retrieved
	 * @throws WebtBufferException 
	 */
	public abstract WebtFieldElement get(int index) throws WebtBufferException ;
	
	/**
	 * toArray gives a new array, so changing the array does not alter the field; the elements
	 * themselves are shared.
	 */
	public Object[] getAll() throws WebtBufferException
    {	return fieldElements.toArray() ;
    }

    /**
     * Returns the field's own Vector, not a copy, so changes to it change the field.
     */
    public Vector getFieldVector() throws WebtBufferException  
    {	return fieldElements ;
    }
    
	public Enumeration getFieldEnumeration() throws WebtBufferException
	{	return fieldElements.elements() ;
	}
	
	public String toString()
	{		
		// Key names come from the default key table; a key it does not know prints as null.
		WebtFDLKeyTable fdlKeyTable = WebtSystem.getDefaultFieldKeyTable() ;
		
    	StringBuffer buf = new StringBuffer() ;
		buf.append("(key = " + fieldKey + ":" + 
				fdlKeyTable.getKeyName(fieldKey) + ", type = ") ;
		
		// An unknown type code, including the -1 of an unset field, adds no type name here and no
		// element values below.
		switch( fieldType )
		{	
			case FB_CHAR :
				buf.append("char") ; break ;
			case FB_SHORT :
				buf.append("short") ; break ;
			case FB_INT :
				buf.append("int") ; break ;
			case FB_LONG :
				buf.append("long") ; break ;
	        case FB_FLOAT :
	            buf.append("float") ;	break ;
			case FB_DOUBLE :
				buf.append("double") ; break ;
			case FB_STRING :
				buf.append("string") ; break ;
			case FB_CARRAY:
				buf.append("carray") ; break ;
		}
		
		buf.append(", size = " + fieldElements.size() + ", data = ") ;
		Enumeration e = fieldElements.elements() ;
		WebtFieldElement elem ;
		while( e.hasMoreElements())
		{	elem = (WebtFieldElement) e.nextElement() ;
			switch( fieldType )
			{	
				case FB_STRING :
					// String elements are decoded with the defaultCharset set on this field.
					buf.append("[" + elem.stringValue(defaultCharset) + "]") ; break ;
				case FB_SHORT :
					buf.append("[" + elem.shortValue() + "]") ; break ;
				case FB_CHAR :
					buf.append("[" + elem.byteValue() + "]") ; break ;
				case FB_INT :
					buf.append("[" + elem.intValue() + "]") ; break ;
				case FB_LONG :
					buf.append("[" + elem.longValue() + "]") ; break ;
			    case FB_FLOAT :
			        buf.append("[" + elem.floatValue() + "]") ; break ;
				case FB_DOUBLE :
					buf.append("[" + elem.doubleValue() + "]") ; break ;
				case FB_CARRAY :
					buf.append("[" + Arrays.toString(elem.bytesValue()) + "]") ; break ;					
				default :
					break ;
			}
		}		
		
		buf.append(")") ;
		
		return buf.toString() ;			
	}
}
