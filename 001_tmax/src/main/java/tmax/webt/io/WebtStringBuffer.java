package tmax.webt.io;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import tmax.webt.WebtBufferException;
import tmax.webt.WebtConnection;
import tmax.webt.util.MessageUtil;

/**
 * Buffer type for string processing
 */
public class WebtStringBuffer extends WebtBufferImpl {

    /**
     * Holds the string bytes without the trailing NUL; null stands for an empty string. The NUL is
     * only added when serializing.
     */
    private byte[] stringData;

    /**
     * An empty <code>WebtStringBuffer</code> is created with the specified default
     * encoding.
     *
     * @param  encoding  buffer default encoding
     */
    public WebtStringBuffer(String encoding) {
        super(3);
        stringData = null;
        setDefaultCharset(encoding);
    }

    /**
     * A <code>WebtStringBuffer</code> is created with the specified buffer
     * size and default character set.
     *
     * @param  bufferSize  stream output buffer initial size
     * @param  encoding    buffer default encoding
     */
    public WebtStringBuffer(int bufferSize, String encoding) {
        super(3, bufferSize);
        stringData = null;
        setDefaultCharset(encoding);
    }
	/**
	 * A <code>WebtStringBuffer</code> is created with the specified buffer
	 * size and default character set.
	 *
	 * @param  bufferSize   stream output buffer initial size
	 * @param  encoding     buffer default encoding
	 * @param  conn  connection the buffer is sent or received on
	 */
	public WebtStringBuffer(int bufferSize, String encoding,
		WebtConnection conn) {
		super(3, bufferSize);
		stringData = null;
		setDefaultCharset(encoding);
		this.connection = conn;
	}

    /**
     * Constructs a WebtStringBuffer with the given WebtHeader object.
     * @param  header  WebtHeader object
     */
    public WebtStringBuffer(WebtHeader header) {
        // stringData stays null and no default charset is set here.
        super(header);
    }

    /**
     *  Sets string data instance variable to parameter    
     *
     *
     * @param  data  String  to set
     * @param  encoding    change byte array by encoding
     * @exception  WebtBufferException
     */
    public void setString(String data, String encoding)
        throws WebtBufferException {

        // Null and "" both clear the buffer. svciLen is the data length plus one for the
        // terminating NUL, so an empty buffer has svciLen 1.
        if (data == null || data.equals("")) {
            this.stringData = null;
            this.header.setSvciLen(1);
			return;
        }

		if (encoding == null) {
			this.stringData = data.getBytes();
		} else {
			try {
				this.stringData = data.getBytes(encoding);
			} catch (UnsupportedEncodingException ue) {
            	// An unknown encoding falls back to the platform default charset instead of
            	// failing.
            	this.stringData = data.getBytes();
			}
		}
		// For "abc" in a single-byte encoding, svciLen becomes 4.
		this.header.setSvciLen(this.stringData.length + 1);
    }

    /**
     *  return internal string data
     *
     *
     * @param  encoding  change internal   byte array to String by encoding
     * @return   string
     * @exception  WebtBufferException
     */
    public String getString(String encoding)
        throws WebtBufferException {

        if (this.stringData == null) {
            return "";
        }

		if (encoding == null) {
			return new String(this.stringData);
		}
      	try {
			return new String(this.stringData, encoding);
      	} catch (UnsupportedEncodingException ue) {
			return new String(this.stringData);
      	}

    }


    /**
     *  Sets bytedata instance variable to parameter    
     *
     *
     * @param  data  byte array to set
     * @exception  WebtBufferException
     */
    public void setBytes(byte[] data)
        throws WebtBufferException {
        setBytes(data, true);
    }

    /**
     *  Sets bytedata instance variable to parameter    
     *
     *
     * @param  data   byte array to set
     * @param  isCopy whether the data is copied
     * @exception  WebtBufferException
     */
    public void setBytes(byte[] data, boolean isCopy)
        throws WebtBufferException {
        if (data  == null) {
            this.stringData = null;
			this.header.setSvciLen(1);
            return;
        }
		setBytes0(data, 0, data.length, isCopy);
    }

    public byte[] getBytes()
        throws WebtBufferException {
		// Returns the internal array itself, so changes by the caller alter the buffer.
		return this.stringData;
    }

    public byte[] getBytes(boolean isCopy)
        throws WebtBufferException {
        if (this.stringData  == null)
            return null;
        if (isCopy) {
            byte[] temp = new byte[this.stringData.length];
            System.arraycopy(this.stringData, 0, temp, 0, temp.length);
            return temp;
        } else {
        	return this.stringData;
        }
    }

    public void clear() {
        super.clear();
        this.stringData = null;
    }

    /**
     *  receive string
     *
     *
     */
    public void deserialize(WebtInputStream is) throws IOException {

        // Only the data is replaced; svciLen keeps whatever the header was built with.
        stringData = is.readStringData();
    }

    /**
     * send  string
     *
     * @param  os    WebtOutputStream object the buffer data is written to
     */
    public void serialize(WebtOutputStream os) throws IOException {

        int i_size = header.getSvciLen();
        // if setted buffer size is shorter than header svci_len
        // use header svci_len as alignedSize
        int cmprSize = WebtInnerConnection.getCompressSize();
        // The aligned size is raised to svciLen when it is smaller, so the full string plus NUL
        // fits.
        if ( i_size > header.getAlignedSize()) {    
            header.setAlignedSize(i_size);
        }
        // Compression is used only when the compress size is non-negative and no larger than
        // svciLen. Header, data and NUL are compressed together as one block.
        if(cmprSize >= 0 && cmprSize <= header.getSvciLen()) {
            byte[] basic   = getHeaderBytes(header);
            int    totsize = WebtHeader.HEADER_SIZE+header.getSvciLen();
            byte[] comp    = new byte[totsize];
            System.arraycopy(basic, 0, comp, 0, basic.length);
            if(stringData != null && stringData.length >0) {
                System.arraycopy(stringData, 0, comp, basic.length
                    , header.getSvciLen()-1);
            }
            comp[totsize-1] = '\0';
            byte[] afterComp = compress(comp);
            WebtHeader cheader = new WebtHeader();
            // The compressed header carries the compressed length, and originLen holds the
            // uncompressed total so the receiver can size the output.
            cheader.setSvciLen(afterComp.length);
            cheader.setOriginLen(totsize);
            os.writeCmprHeader(cheader);
            os.write(afterComp);
        } else {
            os.writeHeader(header);
            if(stringData != null && stringData.length >0) {
                // Writes svciLen - 1 data bytes followed by one NUL, so svciLen bytes in all.
                os.write(stringData, 0, header.getSvciLen()-1);
            }
            os.write('\0');
        }    
    }

    /**
     * returns string showing WebtBuffer status
     *
     */
    public String toString() {

		if (stringData == null) {
			return "[String Type Buffer] length[" 
                + getDataLength() + "] data[]";
		}
		try {
			if (defaultCharset == null) {
				return "[String Type Buffer] length[" 
                    + getDataLength() + "] data["+ new String(stringData) + "]";
			}
			
        	return "[String Type Buffer] length[" 
                + getDataLength() + "] data[" + new String(stringData, defaultCharset) +"]";
		} catch (UnsupportedEncodingException e) {
        	return "[String Type Buffer] length[" 
                + getDataLength() + "] data[" + new String(stringData) +"]";
		}
    }

    /**
	 *	param  offset the index of the first byte to return
	 *  param  length the number of bytes to return
	 *	return the byte array containing data
	 *	WebtBufferException 
     */
    public byte[] getBytes (int offset, int length) 
		throws WebtBufferException {
		if(this.stringData == null) { 
			return null;
		}
		int cap = this.stringData.length;
		// The range must lie inside the data. For cap 5 and offset 2, length 3 is accepted and
		// length 4 throws.
		if(offset >= cap || length > cap || length > (cap - offset)) {
            throw new WebtBufferException(MessageUtil.getText("4301",
				new String[]{String.valueOf(cap), String.valueOf(offset), String.valueOf(length)}));
		}
		byte[] ret =new byte[length];

		if(this.stringData != null) {
			System.arraycopy(this.stringData, offset, ret, 0, length);
		} else {
			ret = this.stringData;
		}
		return ret;
	}

	/**
	 *	param offset the index of the first string to return
	 *	param length the number of string to return
	 *	return the string contained 
	 *	WebtBufferException 
	 */
    public String getString (int offset, int length) 
		throws WebtBufferException {
		if(this.stringData == null) { 
			return "";
		}
		int cap = this.stringData.length;
		if(offset >= cap || length > cap || length > (cap - offset)) {
            throw new WebtBufferException(MessageUtil.getText("4301",
				new String[]{String.valueOf(cap), String.valueOf(offset), String.valueOf(length)}));
		}
		byte[] ret =new byte[length];
		String result = null;
		if(this.stringData != null) {
			System.arraycopy(this.stringData, offset, ret, 0, length);
		} else {
			ret = this.stringData;
		}
		// Decodes with the buffer default charset and falls back to the platform default if that
		// charset is unknown.
		if(defaultCharset != null) {
		  	try {
            	result = new String(ret, defaultCharset);
            } catch (UnsupportedEncodingException ue) {
            	result = new String(ret);
            }
		} else result = new String(ret);
		return result;
    }

    
    /**
	 *	param offset the offset to set data
	 *	param data  the byte array to be set 
	 *	return the real length of string
	 *	WebtBufferException 
     */
	public int setBytes (int offset, byte[] data) 
		throws WebtBufferException {
		if(data == null) {
			this.stringData = null;
			this.header.setSvciLen(1);
			return 0;
		}
		// The rest of the array from offset is taken and always copied.
		int len = data.length - offset;
		return setBytes0(data, offset, len, true);
	}

	/**
	 *	param byte array to be set 
	 *	param offset the offset to set data
	 *	param length the number of string to be set
	 *	WebtBufferException 
	 *	return the real length of byte array set
     */
	public int setBytes (byte[] data, int offset, int length) 
		throws WebtBufferException {
		return setBytes0(data, offset, length, true);
	}

	private int setBytes0 (byte[] data, int offset,
		int length, boolean copy)
		throws WebtBufferException {
		if(data == null) {
			this.stringData = null;
			this.header.setSvciLen(1);
			return 0;
		}
		int cap = data.length;
		// offset + length may not exceed the array size, so a negative or oversized range throws.
		if(	!(offset >= 0) ||  !(length >= 0) ||  (offset+length) > cap) {
            throw new WebtBufferException(MessageUtil.getText("4301",
				new String[]{String.valueOf(cap), String.valueOf(offset), String.valueOf(length)}));
		}

		// cnt ends at the index of the first NUL byte, or at offset + length
		int cnt=offset;
		// Bytes up to the first NUL are kept. For {'a','b',0,'c'} with offset 0 and length 4, cnt
		// becomes 2 and "ab" is stored.
		for(int i = offset; i < offset + length; i++) {
			if(data[i] == 0) break;
			cnt++;
		}

		// A NUL at offset, or a zero length, leaves the buffer empty with svciLen 1.
		if(cnt == offset) {
			this.stringData = null;
			this.header.setSvciLen(1);
			return 0;
		}
			
		// Without copy, and with the kept bytes covering the whole array, the caller's array is kept,
		// so later changes to it show through.
		if( copy || (cnt - offset) < data.length) {
			this.stringData = new byte[cnt - offset];
			System.arraycopy(data, offset, this.stringData, 0, cnt - offset);
		} else {
			this.stringData = data;
		}
		// The return value excludes the NUL; svciLen includes it.
		this.header.setSvciLen(cnt - offset + 1);
		return (cnt - offset);
	}
		
	/**
	 *	param offset the offset to set data
	 *	param data string to be set
	 *	return the real length of string
	 *	WebtBufferException 
	 */
	public int setString(int offset, String data )
		throws WebtBufferException {
		if(data == null || data.equals("")) {
			this.stringData =null;
			this.header.setSvciLen(1);
			return 0;
		}
		byte[] b_string = null;
		if(defaultCharset != null) {
		  	try {
            	b_string = data.getBytes(defaultCharset);
            } catch (UnsupportedEncodingException ue) {
            	b_string = data.getBytes();
            }
		} else {
			b_string = data.getBytes();
		}
		// offset counts bytes of the encoded string, not characters.
		int len = b_string.length - offset;
		return setBytes0(b_string, offset, len, true);
		
	}
	
}
