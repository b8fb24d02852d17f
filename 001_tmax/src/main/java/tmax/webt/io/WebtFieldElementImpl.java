/*
 * Provides the shared base for a field element that keeps a reference to its owning field. Every
 * typed numeric accessor converts through getAsNumber, and the parameterless stringValue uses the
 * field's default charset. Subclasses supply the raw number, bytes, string and aligned length.
 */
package tmax.webt.io;

import tmax.webt.WebtBufferException;
import tmax.webt.WebtField;
import tmax.webt.WebtFieldElement;

public abstract class WebtFieldElementImpl implements WebtFieldElement {
	protected final static short FLDKEY_SIZE = 4;
	protected final static short FLDLEN_SIZE = 4;  
	protected final static short DFLT_FLDKEY_DATA_SIZE = 8;

	protected WebtField field;	

	protected WebtFieldElementImpl(WebtField field){
		this.field = field;
	}

	public WebtField getField(){
		return this.field;
	}

	public int intValue() throws WebtBufferException{
		return getAsNumber().intValue();
	}

	/**
	 * Despite the name, this returns an int taken from intValue() of the Double.
	 */
	public int longValue() throws WebtBufferException{
		return getAsNumber().intValue();
	}

	public short shortValue() throws WebtBufferException{
		return getAsNumber().shortValue();
	}

	public float floatValue() throws WebtBufferException{
		return getAsNumber().floatValue();
	}

	public double doubleValue() throws WebtBufferException{
		return getAsNumber().doubleValue();
	}

	public byte[] bytesValue() throws WebtBufferException {
		return getAsBytes();
	}

	public String stringValue() throws WebtBufferException {
		return getAsString(field.getDefaultCharset());
	}
	
	public String stringValue(String charset) throws WebtBufferException {
		return getAsString(charset);
	}

	public Double getAsNumber() {
		// Passes a null charset to the subclass conversion.
		return getAsNumber(null);
	}
	
	public abstract Double getAsNumber(String charset) throws WebtBufferException;
	public abstract byte[] getAsBytes() throws WebtBufferException;
	public abstract String getAsString(String charset) throws WebtBufferException;
	public abstract int getAlignedLength();

}
