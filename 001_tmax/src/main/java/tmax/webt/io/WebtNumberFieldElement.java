/*
 * Holds one numeric field value as a Double, whatever the field's declared width, built from a
 * long, a double, text, or a slice of bytes. It turns the value back into text using the type code
 * from field.getFieldType(): 2 short, 3 int, 4 long, 5 float, 6 double. getAlignedLength uses the
 * same codes.
 */
package tmax.webt.io;

import java.io.UnsupportedEncodingException;

import tmax.webt.WebtBufferException;
import tmax.webt.WebtField;
import tmax.webt.util.MessageUtil;

/*
 * WebtFieldElement의 구현 클래스
 * Number 값을 가지고 있는 필드에 사용함 
 * (short, integer, long, float, double)
 */
public class WebtNumberFieldElement extends WebtFieldElementImpl {
    
    /**
     * Every constructor sets this. A Double holds a long exactly only up to 2^53, so larger long
     * values lose their low digits.
     */
    private Double numberValue = null;
    
    public WebtNumberFieldElement(WebtField field, long number){
        super(field);
        numberValue = new Double(number);
    }
    public WebtNumberFieldElement(WebtField field, double number){
        super(field);
        numberValue = new Double(number);
    }
    public WebtNumberFieldElement(WebtField field, String line){
        super(field);
        // new Double(String) throws NumberFormatException for text that is not a number.
        numberValue = new Double(line);
    }    
    
    public WebtNumberFieldElement(WebtField field, byte[] bytes, int offset, int length, String encoding) {
        super(field);
        // For example, a 10-byte array with offset 8 and length 4 gives 12 > 10, so the
        // constructor throws.
        if (offset<0 || length <0 || offset+length>bytes.length) {
            throw new WebtBufferException(MessageUtil.getText("4101",new String[]{String.valueOf(bytes.length),String.valueOf(offset),String.valueOf(length)}));
        }

        String line = null;
        if (encoding != null) {
            try {
                line = new String(bytes, offset, length, encoding);
            } catch (UnsupportedEncodingException uee) {
                line = new String(bytes, offset, length);
                WebtLogger.log("",MessageUtil.getText("4102", encoding), uee);
            }
        } else {
            line = new String(bytes, offset, length);
        }
        numberValue = new Double(line);
    }
    
    public byte byteValue() throws WebtBufferException {
        return getAsNumber().byteValue();
    }
    
    public Double getAsNumber(String encoding) throws WebtBufferException {
        if (numberValue == null){
            throw new WebtBufferException(MessageUtil.getText("4103"));
        }
        return numberValue;
    }

    public byte[] getAsBytes() throws WebtBufferException {
        // The string is encoded with the platform default charset.
        return getAsString(null).getBytes();
    }
    
    public String getAsString(String encoding) throws WebtBufferException {
        if (numberValue == null){
            throw new WebtBufferException(MessageUtil.getText("4103"));
        }

        // Narrowing applies: 3.7 with type 3 gives "3", and 40000 with type 2 gives "-25536".
        int fieldType = field.getFieldType();
        // 2: short, 3: int, 4: long, 5: float, 6: double
        switch (fieldType) {
            case 2:
                return Short.toString(numberValue.shortValue());
            case 3:
                return Integer.toString(numberValue.intValue());
            case 4:
                return Long.toString(numberValue.longValue());
            case 5:
                return Float.toString(numberValue.floatValue());
            case 6:
                return Double.toString(numberValue.doubleValue());
            default:
                throw new WebtBufferException(MessageUtil.getText("3602", String.valueOf(fieldType)));
        }
    }
    
    /**
     * Codes 2 to 5 take 8 bytes and code 6 takes 16; any other code throws, as in getAsString.
     */
    public int getAlignedLength() {
        int fieldType = field.getFieldType();
        switch (fieldType) {
            case 2:
            case 3:
            case 4:
            case 5:
                return 8;
            case 6:
                return 16;
            default:
                throw new WebtBufferException(MessageUtil.getText("3602", String.valueOf(fieldType)));
        }
    }
    
}
