/*
 * Builds the start request that carries user and domain credentials when connecting. The first
 * constructor fills in the header with message type 1, service name "_tpstart" and the payload
 * length. serialize then writes that header, four fixed 18-byte NUL-terminated fields and the int
 * flag. A buffer built from a received header keeps its raw payload through setBytes and getBytes.
 */
package tmax.webt.io;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import tmax.webt.WebtBufferException;

/*
 * Gateway 연결시 보내는 인증정보
 * 
 */
public class WebtStartBuffer extends WebtBufferImpl {
    
    private static final short MAXTIDENT        = 18;
    private static final short MAX_PASSWD_LENGTH = 18;
    /**
     * 18 + 18 * 3 + 4 = 76, matching the four 18-byte fields plus the 4-byte flag that serialize
     * writes.
     */
    private static final short TPSTART_DATA_LEN = (MAXTIDENT + MAX_PASSWD_LENGTH * 3 + 4);

    // 사용자 이름
    private String userName;
    // 사용자 패스워드
    private String userPassword;
    // 도메인 이름
    private String domainName;
    // 도메인 패스워드
    private String domainPassword;    
    // 플래그
    private int flag;  

    // Request Data
    private byte[] data;
    
    public WebtStartBuffer(String userName, String userPassword, String domainName, String domainPassword, int flag) {
        super(5, TPSTART_DATA_LEN);
        header.setMessageType(1);
        header.setSvciLen(TPSTART_DATA_LEN);
        header.setSvciName("_tpstart");
        this.userName = userName;
        this.userPassword = userPassword;
        this.domainName = domainName;
        this.domainPassword = domainPassword;
        this.flag = flag;       
    }

    public WebtStartBuffer(WebtHeader header) {
        super(header);
    }

    public void setBytes(byte[] bytes) throws WebtBufferException {
        data = bytes;
    }

    public byte[] getBytes() throws WebtBufferException {
        return data;
    }

    public void deserialize(WebtInputStream in) throws IOException {

    }

    /**
     * Fields are written in this order: user name, domain name, domain password, user password,
     * then the flag.
     */
    public void serialize(WebtOutputStream out) throws IOException {
        header.setSvciCd(1);
        out.writeHeader(header);
        // A single 18-byte scratch array is reused for every field.
        byte[] byteData = new byte[MAX_PASSWD_LENGTH]; 
        byte[] defaultEncoding = null;
        int length = 0;
        
        if(userName != null){
            try {
                // ISO-8859-1 maps each character below 256 to one byte; if that charset is
                // unavailable, the platform default is used.
                defaultEncoding = userName.getBytes("8859_1");
            } catch(UnsupportedEncodingException uee) {
                defaultEncoding = userName.getBytes();
            }
            length= defaultEncoding.length;
            // Truncating to 17 bytes leaves room for the NUL, so a 20-byte name keeps its first 17
            // bytes with the NUL at index 17; a null value writes only a NUL at index 0.
            if(length >= MAX_PASSWD_LENGTH) length = MAX_PASSWD_LENGTH -1;
            System.arraycopy(defaultEncoding, 0, byteData, 0, length);
            byteData[length]=(byte)'\0';
        } else {
            byteData[0] = (byte)'\0';
        }
        
        out.write(byteData);
            	
        if(domainName != null) {
            try {
                defaultEncoding = domainName.getBytes("8859_1");
            } catch(UnsupportedEncodingException uee) {
                defaultEncoding = domainName.getBytes();
            }
            length= defaultEncoding.length;
            if(length >= MAX_PASSWD_LENGTH) length = MAX_PASSWD_LENGTH -1;
            System.arraycopy(defaultEncoding, 0, byteData, 0, length);
            byteData[length]=(byte)'\0';
        } else {
            byteData[0] = (byte)'\0';
        }
        
        out.write(byteData);
            	
        if(domainPassword != null) {
            try {
                defaultEncoding = domainPassword.getBytes("8859_1");
            } catch(UnsupportedEncodingException uee) {
                defaultEncoding = domainPassword.getBytes();
            }
            length= defaultEncoding.length;
            if(length >= MAX_PASSWD_LENGTH) length = MAX_PASSWD_LENGTH -1;
            System.arraycopy(defaultEncoding, 0, byteData, 0, length);
            byteData[length]=(byte)'\0';
        } else {
            byteData[0] = (byte)'\0';
        }
        
        out.write(byteData);
            	
        if(userPassword != null) {
            try {
                defaultEncoding = userPassword.getBytes("8859_1");
            } catch(UnsupportedEncodingException uee) {
                defaultEncoding = userPassword.getBytes();
            }
            length= defaultEncoding.length;
            if(length >= MAX_PASSWD_LENGTH) length = MAX_PASSWD_LENGTH -1;
            System.arraycopy(defaultEncoding, 0, byteData, 0, length);
            byteData[length]=(byte)'\0';
        } else {
            byteData[0] = (byte)'\0';
        }
        
        out.write(byteData);      

        // The flag fills the last 4 bytes, big-endian.
        out.writeInt(flag);            
    }
}
