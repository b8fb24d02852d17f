/*
 * Stores one element of a field as raw bytes and works out how much space it takes on the wire.
 * Each constructor turns its input into byteValue according to the owning field's type: 1 keeps a
 * single byte, 7 and 8 keep byte sequences, and numbers otherwise become decimal text. It then
 * calls getAlignedLength(int) to fix the data, aligned and padding lengths for that type. The
 * getAs methods and byteValue read the stored bytes back as bytes, text or a Double.
 */
package tmax.webt.io;

import java.io.UnsupportedEncodingException;

import tmax.webt.WebtBufferException;
import tmax.webt.WebtField;
import tmax.webt.util.MessageUtil;

public class WebtByteFieldElement extends WebtFieldElementImpl {

    /**
     * byte[] representation of each field element.
     */
    private byte [] byteValue = null;

    /**
     * field의 길이
     * element공용이고, 각 element의 header도 포함한다.
     */
    private int alignedLength;

    /**
     * field의 element중 맨 뒤의 padding 길이
     * element 공용이고 padding이 필요없으면 0이 된다.
     */
    private int paddingLength;

    /**
     * bigint varchar 등의 각 element가 가지고 있는 값의 길이
     */
    private int realDataLength;

    /**
     * For type 7 a zero byte stands for a blank value and is stored as an empty array; any other
     * byte, or any other type, is kept as a one-byte array.
     */
    public WebtByteFieldElement(WebtField fld, byte b) {
        super(fld);

        if ((fld.getFieldType() == 7) && (b == (byte)0)) {
            byteValue = new byte[0]; // for blank
        }
        else {
            byteValue = new byte[1];
            byteValue[0] = b;
        }
        getAlignedLength(fld.getFieldType());
   }

    public WebtByteFieldElement(WebtField fld, byte [] data, int offset, int length, boolean newArray) {
        super(fld);
        // Rejects a range outside data before reading it, e.g. 10 bytes with offset 8 and length 3
        // fails because 8 + 3 exceeds 10.
        if ((offset < 0 || length < 0) || ((offset + length) > data.length)) {
            throw new WebtBufferException(MessageUtil.getText("3301",
                                                              new String[] {
                                                                String.valueOf(data.length),
                                                                String.valueOf(offset),
                                                                String.valueOf(length)
                                                              }));
        }

        int type = fld.getFieldType();
        switch(type) {
            case 1:
                byteValue = new byte[1];
                // Type 1 keeps only the byte at offset.
                byteValue[0] = data[offset];
                break;
            case 7:
            case 8:
                // A copy is made when asked for or when only part of data is wanted. The range
                // check forces offset 0 whenever length equals data.length, so the array is shared
                // only for the whole array with newArray false, and later changes to data then
                // show in this element.
                if ((newArray | (length < data.length))) {
                    byteValue = new byte[length];
                    System.arraycopy(data, offset, byteValue, 0, length);
                }
                else {
                    byteValue = data;
                }
                break;
        }

        getAlignedLength(type);
    }

    public WebtByteFieldElement(WebtField fld, String value, String cd) {
        super(fld);

        byte [] data = null;

        int type = fld.getFieldType();

        // An unknown charset falls back to the platform default encoding and is logged rather than
        // thrown.
        if (cd != null) {
            try {
            	data = value.getBytes(cd);
            }
            catch (UnsupportedEncodingException ue) {
                data = value.getBytes();
                WebtLogger.log("", MessageUtil.getText("3302", cd), ue);
            }
        }
        else {
            data = value.getBytes();
        }

        // Type 1 keeps only the first encoded byte, so "AB" stores just the byte for A.
        if (type == 1) {
            byteValue = new byte[1];
            byteValue[0] = data[0];
        }
        else {
            byteValue = data;
        }

        getAlignedLength(type);
    }

    public WebtByteFieldElement(WebtField fld, short value) {
        super(fld);

        int type = fld.getFieldType();

        // Type 1 narrows the number to its low byte by casting; other types store the decimal text
        // in the platform charset, e.g. 12 becomes the bytes of "12".
        if (type == 1) {
            byteValue = new byte[1];
            byteValue[0] = (byte)value;
        }
        else {
            byteValue = Short.toString(value).getBytes();
        }

        getAlignedLength(type);
    }

    public WebtByteFieldElement(WebtField fld, int value) {
        super(fld);

        int type = fld.getFieldType();

        // Same rule as the short form: for type 1 an int 300 keeps its low byte 44, otherwise the
        // bytes of "300" are stored.
        if (type == 1) {
            byteValue = new byte[1];
            byteValue[0] = (byte)value;
        }
        else {
            byteValue = Integer.toString(value).getBytes();
        }

        getAlignedLength(type);
    }

    public WebtByteFieldElement(WebtField fld, long value) {
        super(fld);

        int type = fld.getFieldType();

        if (type == 1) {
            byteValue = new byte[1];
            byteValue[0] = (byte)value;
        }
        else {
            byteValue = Long.toString(value).getBytes();
        }

        getAlignedLength(type);
    }

    public WebtByteFieldElement(WebtField fld, float value) {
        super(fld);

        int type = fld.getFieldType();

        // For type 1 the cast truncates toward zero before narrowing, so 2.9f stores 2; otherwise
        // Float.toString text such as "2.9" is stored.
        if (type == 1) {
            byteValue = new byte[1];
            byteValue[0] = (byte)value;
        }
        else {
            byteValue = Float.toString(value).getBytes();
        }

        getAlignedLength(type);
    }

    public WebtByteFieldElement(WebtField fld, double value) {
        super(fld);

        int type = fld.getFieldType();

        if (type == 1) {
            byteValue = new byte[1];
            byteValue[0] = (byte)value;
        }
        else {
            byteValue = Double.toString(value).getBytes();
        }

        getAlignedLength(type);
    }

    /**
     * Type 1 takes 8 bytes: 4 leading bytes, 1 data byte and 3 padding bytes. Type 7 adds a
     * trailing NUL, rounds 4 + length + 1 up to a multiple of 8 and counts the NUL in the padding,
     * so 3 bytes give 8 with padding 1 and 5 bytes give 16 with padding 7. Type 8 rounds 4 +
     * length + 4 up, so 8 bytes give 16 with padding 0 and 5 bytes give 16 with padding 3.
     */
    private void getAlignedLength(int type) {
        realDataLength = byteValue.length;

        switch(type) {
            case 1 :
                realDataLength = 1;
                alignedLength = 8;
                paddingLength = 3;
                break;
            case 7 :
                int fullLen = 4 + byteValue.length + 1; // '+1' means trailing null.
                if ((fullLen % 8) == 0) {
                    alignedLength = fullLen;
                    paddingLength = 1;
                }
                else {
                    alignedLength = ((fullLen / 8) + 1) * 8;
                    paddingLength = alignedLength - 4 - byteValue.length;
                }
                break;
            case 8 :
                int totalLen = 4 + byteValue.length + 4;
                if ((totalLen % 8) == 0) {
                    alignedLength = totalLen;
                    paddingLength = 0;
                }
                else {
                    alignedLength = ((totalLen / 8) + 1) * 8;
                    paddingLength = alignedLength - 4 - 4 - byteValue.length;
                }
                break;
            default :         // need not reach here
                realDataLength = byteValue.length;
                alignedLength = 8;
                paddingLength = 3;
        }
    }

    /**
     * returns aligned length of each element.
     * @return int
     */
    public int getAlignedLength() {
        return alignedLength;
    }

    /**
     * returns length of data contained by the element.
     * @return int
     */
    public int getDataLength() {
        return realDataLength;
    }

    public int getPaddingLength() {
        return paddingLength;
    }

   /**
     * returns an array of padding bytes. If no padding, returns null.
     * @return byte []
     */
    public byte [] getPaddingBytes() {
        // Padding is zero-filled because new Java arrays start as zeros; callers get null rather
        // than an empty array when nothing needs padding.
        if (paddingLength == 0) {
            return null;
        }

        byte [] b = new byte[paddingLength];
        return b;
    }

    public byte byteValue() throws WebtBufferException {
        // Returns the first stored byte; an empty array, as held for a blank type 7 element, makes
        // b[0] throw ArrayIndexOutOfBoundsException.
        byte [] b = getAsBytes();
        return b[0];
    }

    public Double getAsNumber(String cd) throws WebtBufferException {
        if (byteValue == null) {
            throw new WebtBufferException(MessageUtil.getText("3303"));
        }

        // Type 1 is read as the byte's signed value, e.g. 0xFF gives -1.0. Other types are decoded
        // as text and parsed, so non-numeric text raises message 3304 and an unknown charset
        // raises 3305.
        if (field.getFieldType() == 1) {
            return new Double(byteValue[0]);
        }

        String value = null;
        try {
            if (cd == null) {
                value = new String(byteValue);
            }
            else {
                value = new String(byteValue, cd);
            }

            if (value == null) {
                return null;
            }
            return new Double(value);
        }
        catch (NumberFormatException nfe) {
            throw new WebtBufferException(MessageUtil.getText("3304", value), nfe);
        }
        catch (UnsupportedEncodingException uce) {
            throw new WebtBufferException(MessageUtil.getText("3305", cd), uce);
        }
    }

    public byte [] getAsBytes() throws WebtBufferException {
        if (byteValue == null) {
            throw new WebtBufferException(MessageUtil.getText("3303"));
        }

        // Returns the held array itself, not a copy, so changes made by the caller alter this
        // element.
        return byteValue;
    }

    public String getAsString(String cd) throws WebtBufferException {
        if (byteValue == null) {
            throw new WebtBufferException(MessageUtil.getText("3303"));
        }

        try {
            // A null charset decodes with the platform default.
            if (cd == null) {
                return new String(byteValue);
            }
            else {
                return new String(byteValue, cd);
            }
        }
        catch (UnsupportedEncodingException e) {
            throw new WebtBufferException(MessageUtil.getText("3305", cd), e);
        }
    }
}
