package tmax.webt;

/**
 * One occurrence of a field's value in a field buffer, read as the type the caller asks for.
 */
public interface WebtFieldElement {

	public WebtField getField();

	public byte byteValue() throws WebtBufferException;

	public short shortValue() throws WebtBufferException;

	public int intValue() throws WebtBufferException;

	/**
	 * A LONG field travels as 32 bits, so the value is an int.
	 */
	public int longValue() throws WebtBufferException;

	public float floatValue() throws WebtBufferException;

	public double doubleValue() throws WebtBufferException;

	public byte[] bytesValue() throws WebtBufferException;

	public String stringValue() throws WebtBufferException;

	public String stringValue(String charset) throws WebtBufferException;
}
