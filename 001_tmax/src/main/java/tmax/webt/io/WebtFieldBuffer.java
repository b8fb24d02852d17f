/*
 * Holds a field-type message buffer as keyed fields and writes it to a WebtOutputStream,
 * optionally compressed. Each field is stored twice, once in a hashtable indexed by integer key
 * and once in a vector that keeps insertion order, and every add or remove updates both so they
 * always hold the same fields. String keys are turned into integer keys through the FDL key table
 * before any lookup. serialize first totals the field lengths into fblen and the header, then
 * writes the magic number, fblen and each field in insertion order, choosing the compressed or
 * plain path from the configured compress size.
 */
package tmax.webt.io;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import tmax.webt.WebtBufferException;
import tmax.webt.WebtConnection;
import tmax.webt.WebtFDLKeyTable;
import tmax.webt.WebtField;
import tmax.webt.WebtSystem;
import tmax.webt.util.MessageUtil;

/**
 * Field 형 Buffer 의 기능과 사용법을 구현해 놓았습니다.
 *
 */
public class WebtFieldBuffer extends WebtBufferImpl {
	public static final transient int FB_MAGIC = 8888;
	/**
	 * Integer key to field, used for lookups and duplicate checks.
	 */
	private Hashtable fields;	
	/**
	 * The same fields in the order they were created; serialization and getFieldKeyNames walk
	 * this.
	 */
	private Vector order;	
	/**
	 * Body length in bytes including the 8-byte magic/length prefix; -1 for header-built or
	 * cleared buffers, 0 for new outgoing ones, and recomputed on every serialize.
	 */
	protected int fblen = -1;	
	protected transient WebtFDLKeyTable keyTable = WebtSystem.getDefaultFieldKeyTable();

	public WebtFieldBuffer (WebtHeader header){
		super(header);
		this.fields = new Hashtable();
		this.order = new Vector();
		fblen = -1;
	}

	public WebtFieldBuffer (String charset){
		super(2);
		this.fields = new Hashtable();
		this.order = new Vector();
		this.setDefaultCharset(charset);
		fblen = 0;
	}

	public WebtFieldBuffer (int size, String charset){
		super(2, size);
		this.fields = new Hashtable();
		this.order = new Vector();
		this.setDefaultCharset(charset);
		fblen = 0;
	}

	public WebtFieldBuffer (int size, String charset, WebtConnection conn){
		super(2, size);
		this.fields = new Hashtable();
		this.order = new Vector();
		this.setDefaultCharset(charset);
		fblen = 0;
		connection = conn;
	}

	/**
	 * Reloads the default key table if none is set, so a buffer created before the table was
	 * available can still resolve names; an unknown name (negative key) throws with message 3601
	 * and a missing table throws with 2405.
	 */
	private int getKeyFromString(String key) throws WebtBufferException {
		int realkey;

		if (keyTable == null)
			keyTable = WebtSystem.getDefaultFieldKeyTable();
		if (keyTable != null) {
			realkey = keyTable.getKey(key);
			if (realkey < 0)
				throw new WebtBufferException(MessageUtil.getText("3601", key));
		} else
			throw new WebtBufferException(MessageUtil.getText("2405"));
		return (realkey);
	}

	public WebtField createField(String key) throws WebtBufferException {
		int realkey;

		realkey = getKeyFromString(key);
		return (createField(realkey));
	}

	/**
	 * A key that already exists returns its existing field instead of a new one, so repeated calls
	 * never add duplicates to the order vector.
	 */
	public WebtField createField(int key) throws WebtBufferException {
		WebtField fd;

		fd = getField(key);
		if (fd != null)
			return(fd);

		fd = new WebtFieldImpl(key, defaultCharset);

		this.fields.put(new Integer(key), fd);
		this.order.addElement(fd);

		return(fd);
	}

	public WebtField getField(String key) throws WebtBufferException {
		int realkey;

		realkey = getKeyFromString(key);
		return (getField(realkey));
	}

	public WebtField getField(int key) throws WebtBufferException {
		WebtField fd;

		fd = (WebtField)fields.get(new Integer(key));
		return(fd);
	}

	/**
	 * Returns the internal order vector itself, not a copy, so callers see later additions and
	 * removals.
	 */
	public Vector getFields() throws WebtBufferException {
		return this.order;
	}

	public WebtField removeField(String key) throws WebtBufferException {
		int realkey;

		realkey = getKeyFromString(key);
		return (removeField(realkey));
	}

	/**
	 * Removes from the map first and only touches the order vector when the key was present,
	 * keeping both collections in step.
	 */
	public WebtField removeField(int key) throws WebtBufferException {
		WebtField fd;

		fd = (WebtField)fields.remove(new Integer(key));
		if (fd != null)
			order.removeElement(fd);
		return(fd);
	}

	/**
	 * Looks names up in the system default table rather than this buffer's keyTable; a key with no
	 * name yields an empty string so the result stays index-aligned with the order vector.
	 */
	public Vector getFieldKeyNames() throws WebtBufferException {
		String fNm;
		WebtFDLKeyTable kt;
		kt = WebtSystem.getDefaultFieldKeyTable();
		Vector fNames = new Vector();

		Enumeration fields = order.elements();

		while (fields.hasMoreElements()){
			WebtField field = (WebtField) fields.nextElement();
			fNm = kt.getKeyName(field.getFieldKey());
			if(fNm != null)
				fNames.addElement(fNm);
			else
				fNames.addElement("");
		}
		return fNames;
	}

	/**
	 * Resets fblen to -1 as for a header-built buffer, so the next serialize recomputes it.
	 */
	public void clear(){
		super.clear();
		fields.clear();
		order.clear();
		fblen = -1;
	}
	
	public void deserialize(WebtInputStream is) throws IOException {
		// A zero or negative payload length in the header means no field data follows, so nothing
		// is read.
		if(header.getSvciLen()> 0)
			is.readFieldData(this);
	}

	public void serialize(WebtOutputStream os) throws IOException {
		int csize = WebtInnerConnection.getCompressSize();

		// Summing field.length() over the map gives the body size; for example two fields of 8 and
		// 16 bytes give fblen 24, then 32 after the prefix is added.
		this.fblen = 0;
		int len = 0;
		WebtFieldImpl field;
		Enumeration fieldEnum = fields.elements();
		while(fieldEnum.hasMoreElements()){
			field = (WebtFieldImpl)fieldEnum.nextElement();
			len = field.length();
			this.fblen += len; 
		}

		// Accounts for the two ints written before the fields: the magic number and fblen itself.
		this.fblen += 8;

		header.setSvciLen(fblen);
		// The aligned size only grows here, so a header already larger than the body keeps its
		// size.
		if(fblen > header.getAlignedSize())
			header.setAlignedSize(fblen);

		// Compression applies only when a non-negative compress size is set and the payload
		// reaches it; a negative value disables it.
		if ((csize >= 0) && (csize <= header.getSvciLen())) {
			byte[] headerB = getHeaderBytes(header);

			int totalLen = WebtHeader.HEADER_SIZE + this.fblen;
			// Header and body are packed into one array so that both are compressed together.
			byte[] buf = new byte[totalLen];

			ByteArrayOutputStream bytes = new ByteArrayOutputStream(totalLen);
			DataOutputStream dataOut = new DataOutputStream(bytes);

			//MAGIC NUMBER
			dataOut.writeInt(this.FB_MAGIC);
			//buffer length (순수 data length)
			dataOut.writeInt(fblen);
			fieldCompressData(totalLen, dataOut);
			byte[] body = bytes.toByteArray();

			System.arraycopy(headerB, 0, buf, 0, headerB.length);
			if(body != null && body.length > 0)
				System.arraycopy(body, 0, buf, headerB.length, header.getSvciLen());

			byte[] cmprB = compress(buf);

			// The outgoing header carries the compressed length and the uncompressed total, which
			// includes the original header.
			WebtHeader h = new WebtHeader();
			h.setSvciLen(cmprB.length);
			h.setOriginLen(totalLen);

			os.writeCmprHeader(h);			
			os.write(cmprB);
		} else {	// 압축하지 않을 경우... 
			os.writeHeader(header);
			os.writeInt(this.FB_MAGIC);
			os.writeInt(this.fblen);
			fieldData(os);
		}
	}

	/**
	 * Writes each non-null element as its integer field key followed by a type-specific payload,
	 * in insertion order. Types 2 to 5 produce 8 bytes per element, type 6 produces 16 (key,
	 * reserved zero int, double), and types 1, 7 and 8 produce variable-length data followed by
	 * optional padding. Any other type throws WebtBufferException with message 3602.
	 */
	private void fieldData(WebtOutputStream out) throws IOException{
		WebtField field;
		int len =0;
		int i =0;
		byte[] b = null;
		int fkey;
		Enumeration fieldEnum = order.elements();
		while(fieldEnum.hasMoreElements()){
			field = (WebtField)fieldEnum.nextElement();

			switch(field.getFieldType()){
			case 1:
			case 7:
				Enumeration FEnum = field.getFieldEnumeration();
				fkey = field.getFieldKey();
				while(FEnum.hasMoreElements()){
					WebtByteFieldElement element = (WebtByteFieldElement)FEnum.nextElement();
					if (element == null)
						continue;
					//fkey
					out.writeInt(fkey);
					//data binary
					b = element.getAsBytes();
					out.write(b);
					byte[] insert = element.getPaddingBytes();
					if(insert != null)
						out.write(insert);
				}
				break;
			case 2:
				Enumeration FEnum1 = field.getFieldEnumeration();
				fkey = field.getFieldKey();
				while(FEnum1.hasMoreElements()){
					WebtNumberFieldElement element = (WebtNumberFieldElement)FEnum1.nextElement();
					if (element == null)
						continue;
					//fkey
					out.writeInt(fkey);
					out.writeShort(element.getAsNumber().shortValue());
					// Two zero bytes pad the short so each element keeps a 4-byte value slot.
					out.writeShort(0);
				}
				break;

			case 3:
			case 4:
				Enumeration FEnum2 = field.getFieldEnumeration();
				fkey = field.getFieldKey();

				while(FEnum2.hasMoreElements()){
					WebtNumberFieldElement element = (WebtNumberFieldElement)FEnum2.nextElement();
					if (element == null)
						continue;
					//fkey
					out.writeInt(fkey);
					//data binary
					out.writeInt(element.getAsNumber().intValue());
				}
				break;

			case 5:
				Enumeration FEnum3 = field.getFieldEnumeration();
				fkey = field.getFieldKey();

				while(FEnum3.hasMoreElements()){
					WebtNumberFieldElement element = (WebtNumberFieldElement)FEnum3.nextElement();
					if (element == null)
						continue;

					//fkey
					out.writeInt(fkey);
					//data binary
					out.writeFloat(element.getAsNumber().floatValue());
				}
				break;

			case 6:
				Enumeration FEnum4 = field.getFieldEnumeration();
				fkey = field.getFieldKey();

				while(FEnum4.hasMoreElements()){
					WebtNumberFieldElement element = (WebtNumberFieldElement)FEnum4.nextElement();
					if (element == null)
						continue;
					//fkey
					out.writeInt(fkey);
					//data binary
					out.writeInt(0); //reserve
					out.writeDouble(element.getAsNumber().doubleValue());
				}
				break;

			case 8:
				Enumeration FEnum5 = field.getFieldEnumeration();
				fkey = field.getFieldKey();
				while(FEnum5.hasMoreElements()){
					WebtByteFieldElement element = (WebtByteFieldElement)FEnum5.nextElement();
					if (element == null)
						continue;
					out.writeInt(fkey);
					//data length
					out.writeInt(element.getDataLength());
					b = element.getAsBytes();
					//data binary
					out.write(b);
					byte[] insert = element.getPaddingBytes();
					if(insert != null)
						out.write(insert);
				}
				break;
			default:
				throw new WebtBufferException(MessageUtil.getText("3602", String.valueOf(field.getFieldType())));
			}
		}
	}
	
	/**
	 * Writes exactly the same byte layout as fieldData, into an in-memory DataOutputStream for the
	 * compression path, so both paths carry identical field data; a change to either switch must
	 * be made in both.
	 */
	private void fieldCompressData(int totalLen, DataOutputStream out) throws IOException {
		WebtField field;
		int len =0;
		int i =0;
		byte[] b = null;
		int fkey;
		Enumeration fieldEnum = order.elements();
		while(fieldEnum.hasMoreElements()){
			field = (WebtField)fieldEnum.nextElement();

			switch(field.getFieldType()){
			case 1:
			case 7:
				Enumeration FEnum = field.getFieldEnumeration();
				fkey = field.getFieldKey();
				while(FEnum.hasMoreElements()){
					WebtByteFieldElement element = (WebtByteFieldElement)FEnum.nextElement();
					if (element == null)
						continue;
					//fkey
					out.writeInt(fkey);
					//data binary
					b = element.getAsBytes();
					out.write(b);
					byte[] insert = element.getPaddingBytes();
					if(insert != null)
						out.write(insert);
				}
				break;
			case 2:
				Enumeration FEnum1 = field.getFieldEnumeration();
				fkey = field.getFieldKey();
				while(FEnum1.hasMoreElements()){
					WebtNumberFieldElement element = (WebtNumberFieldElement)FEnum1.nextElement();
					if (element == null)
						continue;
					//fkey
					out.writeInt(fkey);
					out.writeShort(element.getAsNumber().shortValue());
					out.writeShort(0);
				}
				break;

			case 3:
			case 4:
				Enumeration FEnum2 = field.getFieldEnumeration();
				fkey = field.getFieldKey();

				while(FEnum2.hasMoreElements()){
					WebtNumberFieldElement element = (WebtNumberFieldElement)FEnum2.nextElement();
					if (element == null)
						continue;
					//fkey
					out.writeInt(fkey);
					//data binary
					out.writeInt(element.getAsNumber().intValue());
				}
				break;

			case 5:
				Enumeration FEnum3 = field.getFieldEnumeration();
				fkey = field.getFieldKey();

				while(FEnum3.hasMoreElements()){
					WebtNumberFieldElement element = (WebtNumberFieldElement)FEnum3.nextElement();
					if (element == null)
						continue;

					//fkey
					out.writeInt(fkey);
					//data binary
					out.writeFloat(element.getAsNumber().floatValue());
				}
				break;

			case 6:
				Enumeration FEnum4 = field.getFieldEnumeration();
				fkey = field.getFieldKey();

				while(FEnum4.hasMoreElements()){
					WebtNumberFieldElement element = (WebtNumberFieldElement)FEnum4.nextElement();
					if (element == null)
						continue;
					//fkey
					out.writeInt(fkey);
					//data binary
					out.writeInt(0); //reserve
					out.writeDouble(element.getAsNumber().doubleValue());
				}
				break;

			case 8:
				Enumeration FEnum5 = field.getFieldEnumeration();
				fkey = field.getFieldKey();
				while(FEnum5.hasMoreElements()){
					WebtByteFieldElement element = (WebtByteFieldElement)FEnum5.nextElement();
					if (element == null)
						continue;
					out.writeInt(fkey);
					//data length
					out.writeInt(element.getDataLength());
					b = element.getAsBytes();
					//data binary
					out.write(b);
					byte[] insert = element.getPaddingBytes();
					if(insert != null)
						out.write(insert);
				}
				break;
			default:
				throw new WebtBufferException(MessageUtil.getText("3602", String.valueOf(field.getFieldType())));
			}
		}
	}
	
	/**
	 * Walks the hashtable, so fields may print in an order different from creation and
	 * serialization order.
	 */
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append("[Field Type Buffer] size = ");
		sb.append(fields.size() + " {");
		Enumeration f = fields.elements();
		WebtField fld = null;
		while(f.hasMoreElements()){
			fld = (WebtField)f.nextElement();
			sb.append("\n" + fld.toString());
		}
		sb.append("}");
		return sb.toString();
	}
	
}
