/*
 * Reads framed WebT messages from a byte stream and turns each one into a typed buffer object.
 * readBuffer drives the flow. cleanup skips whatever the previous message left unread,
 * ensureHeader loads the header into the front of buf and picks its size, and the header's buffer
 * type selects a buffer class whose deserialize is handed this object. Compressed messages are
 * inflated and read again as a nested message from memory. totalPos, dataLength and totalLength
 * track progress within one message, while pos and count bound the unread window of buf used by
 * the field readers, so one message's reads must run in order through the same instance.
 */
package tmax.webt.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import tmax.webt.WebtField;
import tmax.webt.WebtSystem;
import tmax.webt.util.MessageUtil;
import tmax.webt.util.WebtProperties;

/**
 * Reads WebT messages from an input stream.
 */
public class WebtInputStream {
  private String connectionId = null;
  /**
   * Source of message bytes; compressBuffer swaps it for an in-memory stream while reading an
   * inflated message and restores it afterwards.
   */
  private InputStream in = null;
  /**
   * Holds the header at its front while the header is parsed, then body bytes for the field
   * readers; the unread window is buf[count..pos).
   */
  protected byte[] buf = null;
  /**
   * Set by ensureHeader when the header type marks a compressed message, and cleared by
   * compressBuffer before the inner message is read.
   */
  private boolean initCmpr = false;
  /** This stream's header size, set by each header it reads; other streams keep their own. */
  private int headerSize = WebtHeader.HEADER_SIZE;
  /**
   * Bytes of the current message taken from the stream so far, header included; ensure treats
   * totalPos - headerSize as the body bytes already read.
   */
  protected int totalPos = 0;
  /**
   * Bytes consumed by the field readers; the char, short, int, double and string readers add to
   * it.
   */
  protected int totalCount = 0;
  /**
   * Read index into buf for the field readers.
   */
  protected int count = 0;
  /**
   * End of the valid bytes in buf; bytes between count and pos are loaded but not yet consumed.
   */
  protected int pos = 0;
  /**
   * Body length taken from the header's svciLen.
   */
  protected int dataLength = 0;
  /**
   * Full message size, header plus body; cleanup drains the stream up to this point.
   */
  protected int totalLength = 0;

  /**
   * Construct without buffer size.
   * @param connectionId connection id
   * @param in InputStream
   */
  public WebtInputStream(String connectionId, InputStream in) {
    this.connectionId = connectionId;
    this.in = in;
    // INBUF_SIZE bounds how many body bytes ensure can hold at once and the chunk size used by
    // readFully.
    buf = new byte[WebtProperties.INBUF_SIZE];
    pos = 0;
    count = 0;
    totalPos = 0;
    totalCount = 0;
    dataLength = 0;
    totalLength = 0;
  }

  /**
   * Construct with buffer size.
   * @param in InputStream
   * @param bufferSize buffer size
   */
  public WebtInputStream(String connectionId, InputStream in, int bufferSize) {
    this.connectionId = connectionId;
    this.in = in;
    buf = new byte[bufferSize];
    pos = 0;
    count = 0;
    totalPos = 0;
    totalCount = 0;
    dataLength = 0;
    totalLength = 0;
  }

  /**
   * cleanup to read next message
   */
  private void cleanup() throws IOException {
    // Nothing has been read from the current message yet, so only the counters need resetting.
    if (totalPos <= 0) {
      totalPos = 0;
      totalCount = 0;
      dataLength = 0;
      totalLength = 0;
      pos = 0;
      count = 0;
      return;
    } else if (totalPos < headerSize) {
      ensureHeader();
      dataLength = new WebtHeader(this).getSvciLen();
      totalLength = dataLength + headerSize;
      cleanup();
    } else if (totalPos < totalLength) {
      int size = 0;
      int offset = 0;
      // Reads and drops the rest of the body into buf from offset 0, in pieces no larger than buf;
      // with totalLength 100 and totalPos 40 it drains 60 more bytes.
      while (totalPos < totalLength) {
        size = (totalLength - totalPos) > buf.length ? buf.length : (totalLength - totalPos);
        size = in.read(buf, offset, size);
        if (size >= 0) {
          totalPos += size;
        } else {
          throw new EOFException();
        }
      }
    }
    // Every counter returns to zero so the next header is read into the front of buf.
    pos = 0;
    count = 0;
    totalPos = 0;
    totalCount = 0;
    dataLength = 0;
    totalLength = 0;
  }

  /**
   * check header and compress.
   */
  private void ensureHeader() throws IOException {
    // Reads 4 more bytes into buf at totalPos; the type is then taken from buf[0..4), the first
    // bytes of the header.
    int length = totalPos + 4;
    int pos = 0;
    while (totalPos < length) {
      pos = in.read(buf, totalPos, length - totalPos);
      if (pos >= 0) {
        totalPos += pos;
      } else {
        throw new EOFException();
      }
    }
    int headerType = readHeaderInt(0);
    // Type 6666 takes four more bytes and then marks the header complete by setting totalPos to
    // headerSize, which keeps its previous value, without reading up to it.
    if (headerType == 6666) {
      length = totalPos + 4;
      while (totalPos < length) {
        pos = in.read(buf, totalPos, length - totalPos);
        if (pos >= 0) {
          totalPos += pos;
        } else {
          throw new EOFException();
        }
      }
      totalPos = headerSize;
      return;
    } else if (WebtSystem.USE_JTMAX) {
      if (headerType == 99999999) {
        initCmpr = true;
        headerSize = WebtHeader.CMPR_HEADER_SIZE;
      } else {
        headerSize = WebtHeader.DEFAULT_HEADER_SIZE;
      }
    } else if (headerType == 99999999) {
      initCmpr = true;
      headerSize = WebtHeader.CMPR_HEADER_SIZE;
    } else if (WebtProperties.EXTENDED_HEADER) {
      headerSize = WebtHeader.EXTENDED_HEADER_SIZE;
    } else {
      headerSize = WebtHeader.DEFAULT_HEADER_SIZE;
    }
    // Loops because read may return fewer bytes than asked; end of stream before headerSize bytes
    // raises EOFException.
    while (totalPos < headerSize) {
      pos = in.read(buf, totalPos, headerSize - totalPos);
      if (pos >= 0) {
        totalPos += pos;
      } else {
        throw new EOFException();
      }
    }
  }

  /**
   * Big-endian int from four bytes of buf at an absolute offset; bytes 00 00 01 02 give 258.
   * Header values read this way stay valid only until field reads overwrite the front of buf.
   */
  public int readHeaderInt(int start) {
    return ((buf[start] & 0xff) << 24) + ((buf[start + 1] & 0xff) << 16) + ((buf[start + 2] & 0xff) << 8) + ((buf[start + 3] & 0xff) << 0);
  }

  /**
   * Copies len bytes from buf at start into dest from index 0, with the same absolute-offset rule
   * as readHeaderInt.
   */
  public final void readHeaderBytes(byte dest[], int start, int len) {
    System.arraycopy(buf, start, dest, 0, len);
  }

  /**
   * Uncompress the message body and read the buffer from it.
   */
  private final WebtBufferImpl compressBuffer(WebtHeader header) throws IOException {
    // Reads the whole compressed payload, dataLength bytes as given by the outer header, then
    // inflates it.
    byte[] compData = uncompress(readCompressData());
    ByteArrayInputStream bin = new ByteArrayInputStream(compData);
    // The inflated bytes are read as a complete nested message with its own header, so the source
    // is swapped before readBuffer runs; the finally block restores the original stream even when
    // reading fails.
    InputStream orgin = this.in;
    this.in = bin;
    dataLength = compData.length;
    totalLength = dataLength;
    totalPos = 0;
    if (WebtSystem.USE_JTMAX) {
      headerSize = WebtHeader.DEFAULT_HEADER_SIZE;
    } else if (WebtProperties.EXTENDED_HEADER) {
      headerSize = WebtHeader.EXTENDED_HEADER_SIZE;
    } else {
      headerSize = WebtHeader.DEFAULT_HEADER_SIZE;
    }
    // Cleared so the nested readBuffer does not branch back here unless the inner header itself
    // carries the compression type.
    initCmpr = false;
    try {
      return readBuffer();
    } finally {
      this.in = orgin;
    }
  }

  /**
   * Read buffer structure.
   * @return Buffer Buffer structure
   */
  public final WebtBufferImpl readBuffer() throws IOException {
    // Skips any unread remainder of the previous message before the next header is read.
    cleanup();
    ensureHeader();
    // The header is parsed while it still sits at the front of buf; field reads through ensure
    // start again at pos 0 and overwrite it.
    WebtHeader header = new WebtHeader(this);
    dataLength = header.getSvciLen();
    totalLength = dataLength + headerSize;
    if (initCmpr) {
      return compressBuffer(header);
    }
    WebtBufferImpl buffer = null;
    // Types 2, 3, 4 and 9 map to field, string, carray and control buffers. Type 0 and any other
    // type are accepted only under USE_JTMAX or SERVER_MODE, and their body is consumed whole by
    // readControlData before deserialize runs. Otherwise an IOException with message 4001 reports
    // the buffer and message types.
    switch(header.getBufferType()) {
      case 0:
        if (WebtSystem.USE_JTMAX || WebtProperties.SERVER_MODE) {
          buffer = new WebtStartBuffer(header);
          readControlData();
          break;
        } else {
          throw new IOException(MessageUtil.getText("4001", new String[] { (String.valueOf(header.getBufferType())), (String.valueOf(header.getMessageType())) }));
        }
      case 2:
        buffer = new WebtFieldBuffer(header);
        break;
      case 3:
        buffer = new WebtStringBuffer(header);
        break;
      case 4:
        buffer = new WebtCarrayBuffer(header);
        break;
      case 9:
        buffer = new WebtControlBuffer(header);
        break;
      default:
        if (WebtSystem.USE_JTMAX || WebtProperties.SERVER_MODE) {
          buffer = new WebtControlBuffer(header);
          readControlData();
          break;
        } else {
          throw new IOException(MessageUtil.getText("4001", new String[] { (String.valueOf(header.getBufferType())), (String.valueOf(header.getMessageType())) }));
        }
    }
    buffer.deserialize(this);
    return buffer;
  }

  /**
   * Read control data.
   * @return byte[] control data
   */
  public final byte[] readControlData() throws IOException {
    // An empty or negative body length yields an empty array without touching the stream;
    // otherwise exactly dataLength bytes are read and added to totalPos.
    if (dataLength < 1) {
      return new byte[0];
    }
    return readFully(dataLength);
  }

  /**
   * Read carray data.
   * @return byte[] carray data
   */
  public final byte[] readCarrayData() throws IOException {
    // Same as readControlData: the whole body comes back as raw bytes.
    if (dataLength < 1) {
      return new byte[0];
    }
    return readFully(dataLength);
  }

  /**
   * Read string data.
   * @return byte[] string data
   */
  public final byte[] readStringData() throws IOException {
    if (dataLength < 1) {
      return new byte[0];
    }
    // The last body byte is read separately and dropped; for dataLength 6, five bytes are returned
    // and totalPos still grows by 6.
    byte[] data = readFully(dataLength - 1);
    if (in.read() < 0) {
      throw new EOFException();
    }
    totalPos += 1;
    return data;
  }

  /**
   * Read field data.
   * @param bfield Buffer structure
   */
  public final void readFieldData(WebtFieldBuffer bfield) throws IOException {
    // Loads 8 bytes so the magic and the length word can be read straight from buf.
    ensure8();
    int magic = readFieldInt();
    if (magic == 8888) {
      // The length word counts the whole field area including these 8 bytes, so remain starts as
      // the bytes still to parse.
      int remain = readFieldInt();
      remain -= 8;
      while (remain > 0) {
        // Each entry starts with a 4-byte field id, and the 8 ensured bytes also cover any value
        // that fits in the 4 bytes after it.
        ensure8();
        int fid = readFieldInt();
        remain -= 4;
        WebtField field = bfield.createField(fid);
        Vector fieldElments = field.getFieldVector();
        switch(field.getFieldType()) {
          // Char, short, int and float values each sit in the 4-byte slot after the id, so each of
          // these entries takes 8 bytes.
          case 1:
            byte c = readFieldChar();
            fieldElments.addElement(new WebtByteFieldElement(field, c));
            remain -= 4;
            break;
          case 2:
            short s = readFieldShort();
            fieldElments.addElement(new WebtNumberFieldElement(field, s));
            remain -= 4;
            break;
          case 3:
          case 4:
            int i = readFieldInt();
            fieldElments.addElement(new WebtNumberFieldElement(field, i));
            remain -= 4;
            break;
          case 5:
            float f = readFieldFloat();
            fieldElments.addElement(new WebtNumberFieldElement(field, f));
            remain -= 4;
            break;
          case 6:
            double d = readFieldDouble();
            fieldElments.addElement(new WebtNumberFieldElement(field, d));
            // 12 covers the 4 filler bytes after the id and the 8-byte value, giving a 16-byte
            // entry.
            remain -= 12;
            break;
          case 7:
            byte[] str = readFieldString();
            fieldElments.addElement(new WebtByteFieldElement(field, str, 0, str.length, false));
            // Id, bytes, NUL and padding round up to a multiple of 8; a 3-byte string takes 4 more
            // bytes and a 4-byte string takes 12.
            remain -= (((str.length + 4) / 8 + 1) * 8 - 4);
            break;
          case 8:
            int pad = 0;
            // Carray entries hold the id, a 4-byte length and the data padded to a multiple of 8;
            // a length below 0 or beyond the remaining field area is rejected before allocation.
            int len = readFieldInt();
            remain -= 4;
            if (len < 0 || len > remain) {
              throw new IOException("invalid carray field length: " + len);
            }
            byte[] carray = new byte[len];
            pad = readFieldCarray(carray);
            fieldElments.addElement(new WebtByteFieldElement(field, carray, 0, carray.length, false));
            // readFieldCarray returns the padded size, so a 10-byte carray takes 16 from remain.
            remain -= pad;
            break;
          // Other field types consume nothing beyond the id.
          default:
            break;
        }
      }
    } else {
      // A magic other than 8888 is reported with message 4002.
      throw new IOException(MessageUtil.getText("4002", String.valueOf(magic)));
    }
  }

  /**
   * Ensure 8 byte buffer.
   */
  protected void ensure8() throws IOException {
    ensure(8);
  }

  /**
   * ensure size,
   * @param size ensure size
   */
  protected void ensure(int size) throws IOException {
    // Returns at once when buf[count..pos) already holds size bytes; when the tail of buf lacks
    // room, the unread bytes are first moved to the front.
    if (pos - count < size) {
      if (buf.length - count < size) {
        System.arraycopy(buf, count, buf, 0, pos - count);
        pos -= count;
        count = 0;
      }
    } else {
      return;
    }
    // Body bytes not yet taken from the stream; for dataLength 40 with 16 body bytes read it is
    // 24. Asking for more than that raises IllegalStateException, so reads never cross into the
    // next message.
    int maxlength = dataLength - (totalPos - headerSize);
    if (size - (pos - count) > maxlength) {
      throw new IllegalStateException();
    }
    // Each pass fills up to the free tail of buf or the body end, whichever is smaller, and the
    // inner loop keeps reading until that amount arrives, so more than size bytes may be buffered.
    while (pos - count < size) {
      int max = buf.length - pos;
      max = (max > maxlength) ? maxlength : max;
      int len = in.read(buf, pos, max);
      if (len < 0) {
        throw new EOFException();
      }
      pos += len;
      totalPos += len;
      int shortage = max - len;
      while (shortage > 0) {
        len = in.read(buf, pos, shortage);
        if (len < 0) {
          throw new EOFException();
        }
        shortage -= len;
        pos += len;
        totalPos += len;
      }
    }
  }

  /**
   * Read byte.
   * @return byte 1 byte data
   */
  public final byte readFieldChar() throws IOException {
    // The byte is the first of a 4-byte slot and the other three are skipped. Like the other
    // fixed-size readers it does not call ensure, so the caller must already have loaded the slot.
    byte b = buf[count];
    count += 4;
    totalCount += 4;
    return b;
  }

  /**
   * Read short data.
   * @return short 2 byte data
   */
  public final short readFieldShort() throws IOException {
    int[] b = new int[4];
    for (int i = 0; i < b.length; ++i) {
      b[i] = buf[count++] & 0x00FF;
    }
    totalCount += 4;
    // All four slot bytes are consumed, but only the first two form the big-endian value; 01 02 xx
    // xx gives 258.
    return (short) ((b[0] << 8) + (b[1] << 0));
  }

  /**
   * Read integer data.
   * @return int 4 byte data
   */
  public int readFieldInt() throws IOException {
    int[] b = new int[4];
    for (int i = 0; i < b.length; ++i) {
      b[i] = buf[count++] & 0x00FF;
    }
    totalCount += 4;
    // Big-endian; masking each byte with 0xFF keeps sign bits from leaking into the higher bytes.
    return (b[0] << 24) + (b[1] << 16) + (b[2] << 8) + (b[3] << 0);
  }

  /**
   * Read float data.
   * @return float 4 byte data
   */
  public final float readFieldFloat() throws IOException {
    return Float.intBitsToFloat(readFieldInt());
  }

  /**
   * Read double data.
   * @return double 8 byte data
   */
  public double readFieldDouble() throws IOException {
    int[] b = new int[8];
    // Skips the 4 filler bytes after the field id, then loads the 8-byte value, which the id's
    // earlier ensure8 does not cover.
    count += 4;
    ensure(8);
    for (int i = 0; i < b.length; ++i) {
      b[i] = buf[count++] & 0x00FF;
    }
    long l = ((long)((b[0] << 24) + (b[1] << 16) + (b[2] << 8) + (b[3] << 0))) << 32;
    // The low word is masked to unsigned so a set top bit does not subtract from the high word.
    l += ((b[4] << 24) + (b[5] << 16) + (b[6] << 8) + (b[7] << 0)) & 0xFFFFFFFFL;
    // 12 counts the filler and the value.
    totalCount += 12;
    return Double.longBitsToDouble(l);
  }

  /**
   * Read string field.
   * @return byte[] byte array
   */
  public final byte[] readFieldString() throws IOException {
    boolean hasNull = false;
    int len = 0;
    // Looks for the NUL terminator among the bytes already buffered.
    for (len = count; len < pos; ++len) {
      if (buf[len] == 0) {
        hasNull = true;
        break;
      }
    }
    byte[] b = null;
    if (hasNull == false) {
      // No NUL yet, so the buffered bytes are kept and 8 more are loaded at a time until the
      // terminator appears.
      b = new byte[pos - count];
      System.arraycopy(buf, count, b, 0, b.length);
      count += b.length;
      totalCount += b.length;
      while (hasNull == false) {
        ensure8();
        for (len = count; len < pos; ++len) {
          if (buf[len] == 0) {
            hasNull = true;
            break;
          }
        }
        if (hasNull == true) {
          byte[] b2 = new byte[b.length + len - count];
          System.arraycopy(b, 0, b2, 0, b.length);
          System.arraycopy(buf, count, b2, b.length, b2.length - b.length);
          len = len - count;
          count += len;
          totalCount += len;
          // Bytes to skip for the NUL and padding so that id, string and these fill a multiple of
          // 8; a 10-byte string gives 8 - 14 % 8 = 2.
          len = 8 - (b2.length + 4) % 8;
          ensure(len);
          count += len;
          totalCount += len;
          b = b2;
        } else {
          // Still no NUL: everything buffered is appended and the loop goes round again.
          byte[] b2 = new byte[b.length + pos - count];
          System.arraycopy(b, 0, b2, 0, b.length);
          System.arraycopy(buf, count, b2, b.length, b2.length - b.length);
          totalCount += pos - count;
          count = pos;
          b = b2;
        }
      }
    } else {
      b = new byte[len - count];
      System.arraycopy(buf, count, b, 0, b.length);
      // Same rounding as in readFieldData: a 3-byte string gives padSize 4, the bytes plus NUL; a
      // 5-byte string gives 12, leaving 6 filler bytes after the NUL.
      int padSize = ((b.length + 4) / 8 + 1) * 8 - 4;
      ensure(padSize);
      count += padSize;
      totalCount += padSize;
    }
    return b;
  }

  /**
   * Read carray field.
   * @param dest Destination byte array
   * @return int read bytes including padding
   */
  public final int readFieldCarray(byte[] dest) throws IOException {
    int len = dest.length;
    int pad = 0;
    // Rounds the data length up to a multiple of 8; a 10-byte array gives len 16 and pad 6.
    if (len % 8 != 0) {
      len = (len / 8 + 1) * 8;
      pad = len - dest.length;
    }
    int index = 0;
    int max = dest.length;
    // Copies whole buffered windows into dest until the buffer holds the rest, which is copied
    // after the loop.
    while (true) {
      ensure8();
      int mod = pos - count;
      if (mod >= max) {
        break;
      }
      System.arraycopy(buf, count, dest, index, mod);
      index += mod;
      count = pos;
      max -= mod;
    }
    System.arraycopy(buf, count, dest, index, max);
    count += max;
    // The padding is loaded and skipped so the next entry starts aligned; with no padding
    // ensure(0) returns at once.
    ensure(pad);
    count += pad;
    // Returns the padded length, which readFieldData subtracts from its remaining count.
    return len;
  }

  /**
   * Read compress data.
   * @return byte[] compress data
   */
  private byte[] readCompressData() throws IOException {
    return readFully(dataLength);
  }

  /**
   * Read the given number of bytes, growing the result as data arrives.
   * @param length number of bytes to read
   * @return byte[] data read
   */
  private byte[] readFully(int length) throws IOException {
    // The chunk is at least 1 so the arrays stay valid when length is 0; the loop then does not
    // run and an empty array is returned.
    int chunkSize = Math.max(1, Math.min(length, buf.length));
    ByteArrayOutputStream bos = new ByteArrayOutputStream(chunkSize);
    byte[] chunk = new byte[chunkSize];
    int remaining = length;
    while (remaining > 0) {
      // Reads straight from the stream rather than through buf and counts every byte in totalPos;
      // an early end of stream raises EOFException.
      int size = in.read(chunk, 0, Math.min(remaining, chunk.length));
      if (size < 0) {
        throw new EOFException();
      }
      bos.write(chunk, 0, size);
      remaining -= size;
      totalPos += size;
    }
    return bos.toByteArray();
  }

  /**
   * uncompress byte[] data.
   * @param input data to inflate
   * @return byte[] data after uncompressing
   */
  private byte[] uncompress(byte[] input) {
    // An Inflater with default settings expects zlib-wrapped data.
    Inflater decompresser = new Inflater();
    decompresser.setInput(input);
    ByteArrayOutputStream bos = new ByteArrayOutputStream(input.length);
    byte[] arr = new byte[1024];
    try {
      while (!decompresser.finished()) {
        int resultLen = decompresser.inflate(arr);
        bos.write(arr, 0, resultLen);
        // Stops when no output came and the inflater needs more input or a preset dictionary,
        // returning what was produced so far instead of looping forever.
        if (resultLen == 0 && (decompresser.needsInput() || decompresser.needsDictionary())) {
          break;
        }
      }
    } catch (DataFormatException e) {
      // Corrupt compressed data surfaces as an unchecked IllegalStateException wrapping the
      // DataFormatException.
      throw new IllegalStateException(e);
    } finally {
      // end releases the inflater's native resources on every path.
      decompresser.end();
    }
    try {
      bos.close();
    } catch (IOException e) {}
    return bos.toByteArray();
  }
}
