/*
 * Loads a binary field-definition table into two maps, name to key and key to name, so FML fields
 * can be addressed by name. The file holds a 4-byte magic that also fixes the byte order, then a
 * count, then a second count that is ignored, then fixed 52-byte records. readFully, checkEndian
 * and readInt serve that parse. Keys pack a field type into their bits from 26 up.
 */
package tmax.webt;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import tmax.webt.io.WebtLogger;
import tmax.webt.util.MessageUtil;

/**
 * FDL Key Table for accessing FML data using FML fields name
 */
public class WebtFDLKeyTable {
	private static final int MAX_FLDNAME_SIZE = 48;
	/**
	 * Static, so every table shares it; readInt uses the order set by the most recent checkEndian.
	 */
	private static boolean littleEndian = true;
	private static final byte[] LFDL_MAGIC = { (byte)0xB8, (byte)0x22, 0, 0 };
	private static final byte[] BFDL_MAGIC = { 0, 0, (byte)0x22, (byte)0xB8 };

	private HashMap fieldKeyTable;
	private HashMap fieldNameTable;
	/**
	 * Static flag set once any table finishes loading; getKey on every instance returns -1 until
	 * then.
	 */
	static boolean loaded = false;

	public WebtFDLKeyTable() {
		this.fieldKeyTable = new HashMap();
		this.fieldNameTable = new HashMap();
	}

	public int size() {
		return fieldKeyTable.size();
	}

	public void loadFDLKeys(String tblFile) throws IOException {
		InputStream is;

		// A path that starts with the separator, or has a colon after its first character, is
		// opened as a file. Anything else is looked up as a classpath resource from the root.
		if (tblFile.startsWith(File.separator) || tblFile.indexOf(":") > 0) {
			//absolute path
			try {
				File f = new File(tblFile);
				is = new FileInputStream(f);
			} catch (IOException e) {
				throw e;
			}
		} else {
			is = getClass().getResourceAsStream("/" + tblFile);
		}

		if (is == null) {
			throw new IOException(MessageUtil.getText("2405", tblFile));
		}
		
		byte[] data = new byte[4];

		try {
			if (readFully(is, data) != 4) {
				throw new IOException(MessageUtil.getText("2401", tblFile));
			}

			if (!checkEndian(data)) {
				throw new IOException(MessageUtil.getText("2402", tblFile));
			}
			if (readFully(is, data) != 4) {
				throw new IOException(MessageUtil.getText("2401", tblFile));
			}
			int num = readInt(data, 0);
			if (readFully(is, data) != 4) {
				throw new IOException(MessageUtil.getText("2401", tblFile));
			}
			int numBaseFldKey = readInt(data, 0); // ignore
			// each entry: field name followed by a 4 byte key
			int size = 52 * num;
			// Example: num 3 gives 156 bytes, which is three records of 48 name bytes plus a
			// 4-byte key.
			data = new byte[size];

			int readSize = readFully(is, data);
			if( readSize < size ) 
			{	throw new IOException(MessageUtil.getText("2403", 
						new String[]{ String.valueOf(size), String.valueOf(readSize) })) ;
			} 
			int offset = 0;
			int key = 0;
			int fieldNameLength;
			String field;
			byte[] b = new byte[MAX_FLDNAME_SIZE];
			while (offset < size) {
				System.arraycopy(data, offset, b, 0, MAX_FLDNAME_SIZE);
				offset += MAX_FLDNAME_SIZE;

				// move offset to avoid strlen operation
				for (fieldNameLength = 0;
					fieldNameLength < MAX_FLDNAME_SIZE;
					fieldNameLength++)
					if (b[fieldNameLength] == 0)
						break; // null char
				// An empty name still occupies its key slot, so the offset skips 4 bytes to stay
				// aligned with the next record.
				if (fieldNameLength == 0) { //skip
					offset += 4;
					continue;
				}

				// The name runs to the first zero byte, or all 48 bytes, and is decoded with the
				// platform default charset. A repeated name or key overwrites the earlier map
				// entry.
				field = new String(b, 0, fieldNameLength);
				
				
				key = readInt(data, offset);
				fieldKeyTable.put(field, new Integer(key));
				fieldNameTable.put(new Integer(key), field);
				offset += 4;
			}
		} catch (IOException e) {
			throw e;
		} finally {
			// Runs on success and on every exception, so the stream is closed either way.
			is.close();
		}

		loaded = true ;
		if(WebtLogger.enableLog) {
		WebtLogger.log("", MessageUtil.getText("2404", tblFile));
		}
	}

	/**
	 * Loops because read may return fewer bytes than asked. It either fills the whole array and
	 * returns its length, or throws EOFException at the end of the stream.
	 */
	private int readFully(InputStream is, byte[] b) throws IOException {
		int readSize = 0;
		int totalReadSize = 0;
		int length = b.length;
		while (totalReadSize < length) {
			readSize = is.read(b, totalReadSize, length - totalReadSize);
			if (readSize < 0)
				throw new EOFException();
			totalReadSize += readSize;
		}
		return totalReadSize;
	}

	/**
	 * Returns true and sets little-endian for the first magic, and true and big-endian for its
	 * byte-reversed form. For anything else it returns false and leaves the flag unchanged.
	 */
	private boolean checkEndian(byte[] data) {
		int i = 0;
		boolean equal = true;

		for (i = 0; i < 4; i++) {
			if (data[i] != LFDL_MAGIC[i]){
				equal = false;
				break;
			}
		}

		if (equal) {
			littleEndian = true;
			return equal;
		}

		equal = true;
		for (i = 0; i < 4; i++) {
			if (data[i] != BFDL_MAGIC[i]) {
				equal = false;
				break;
			}
		}

		if (equal) {
			littleEndian = false;
			return equal;
		}
		return equal;
	}

	/**
	 * Builds an int from the four bytes at offset. Bytes 01 02 00 00 give 513 in little-endian
	 * order, and 00 00 02 01 give the same 513 in big-endian order.
	 */
	private int readInt(byte[] b, int offset) {
		if (littleEndian) {
			return
				(((b[offset + 0] & 0xff))
					+ ((b[offset + 1] & 0xff) << 8)
					+ ((b[offset + 2] & 0xff) << 16)
					+ ((b[offset + 3] & 0xff) << 24)
				);
		} else
			return
					(((b[offset + 0] & 0xff) << 24)
						+ ((b[offset + 1] & 0xff) << 16)
						+ ((b[offset + 2] & 0xff) << 8)
						+ ((b[offset + 3] & 0xff))
					);
	}

	public String getKeyName(int fieldKey) {
		return (String) fieldNameTable.get(new Integer(fieldKey));
	}
	
	public int getKey(String fname) {
		if( ! loaded) {
			return -1 ;
		}
		Integer fkey = ((Integer) fieldKeyTable.get(fname));
		if(fkey == null) return -1 ;
		else return fkey.intValue() ;
	}
	
	/**
	 * Shifting the key right by 26 leaves only the type bits. Returns -1 for an unknown name or
	 * before any table is loaded.
	 */
	public int getType(String fname) {
		int fkey = getKey(fname) ;
		if(fkey < 0)
			return -1 ;
		else 
			return fkey >> 26 ;	
	}
	
	/**
	 * Inverse of getType: type 7 with offset 5 gives 7<<26 + 5 = 469762053, and getType on that
	 * key returns 7.
	 */
	public static int makeFDLKey(int type, int offset) {
		return ( (type << 26) + offset ) ;
	}
}
