/*
 * Converts byte data through named steps and translates cipher names between two spellings. cnv
 * takes step names joined by "_", or one of several four-digit codes, and feeds each step's output
 * into the next through cnvData. cnvData handles Base64, URL, Base128 and zip conversions.
 * toDecodeRule maps an encoding code to the code of its reverse. toJCipherName and
 * toCompatibleCipherName turn "ALG-MODE" into a slash-separated transformation and back, returning
 * null for other modes or malformed names.
 */
package com.lordara.inisafenet.util;

import com.lordara.inisafenet.exception.INISAFENetException;
import com.lordara.util.Base64Util;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * 원하는 대로 컨버팅하는 기능을 제공하는 클래스<br>
 * 예를 들어 데이터를 zip 압축하거나 base64 encoding/decoding하는 기능을 제공해준다.
 **/
public class ConvUtil {

    /**
     * Maps 0001→1001, 0010→1010 and 0011→1011. Any other code, including the decoding codes
     * themselves, comes back unchanged.
     */
    public static String toDecodeRule(String code) {
        if(code.equals("0001")) {
            code = "1001";
        } else 
        if(code.equals("0010")) {
            code = "1010";
        } else 
        if(code.equals("0011")) {
            code = "1011";
        } 
    
        return code;
    }

    /**
     * Prints sample conversions in both directions; for example, "SEED-CBC" gives
     * "SEED/CBC/PKCS5Padding".
     */
    public static void main(String[] args) {
        System.out.println(toJCipherName("AES-OFB"));
        System.out.println(toJCipherName("SEED-OFB"));
        System.out.println(toJCipherName("SEED-CBC"));

        System.out.println(toCompatibleCipherName("SEED/CBC/PKCS5Padding"));
        System.out.println(toCompatibleCipherName("SEED/OFB128"));
        System.out.println(toCompatibleCipherName("AES/OFB128"));
    }

    /**
     * AES-OFB -> AES/OFB128
     * SEED-OFB -> SEED/OFB128
     * SEED-CBC -> SEED/CBC/PKCS5Padding
     **/
    public static String toJCipherName(String name) {
        try {
            String pad = null;

            String alg, mode;

            // Splits at the first '-'. With no '-', the index is -1, substring throws, and the
            // catch returns null.
            int index = name.indexOf('-');
            alg = name.substring(0, index); // AES
            mode = name.substring(index + 1, name.length()); // OFB

            // Only OFB and CBC are accepted: OFB gains "128", CBC gains the PKCS5Padding suffix,
            // and any other mode gives null.
            if (mode.equals("OFB")) {
                mode += "128"; // OFB128
            } else if (mode.equals("CBC")) {
                pad = "PKCS5Padding";
            } else {
                return null;
            }

            if (pad != null) {
                return (alg + "/" + mode + "/" + pad);
            } else {
                return (alg + "/" + mode);
            }
        } catch (Exception e) {}
        return null;
    }

    public static String toCompatibleCipherName(String name) {
        try {
            String alg, mode;

            // Takes the algorithm before the first '/' and the mode up to the second '/' or the
            // end, so "SEED/CBC/PKCS5Padding" gives SEED and CBC and drops the padding.
            int index = name.indexOf('/');
            int index2 = name.indexOf('/', index + 1);
            if (index2 == -1) index2 = name.length();

            alg = name.substring(0, index);
            mode = name.substring(index + 1, index2);
            // OFB128 becomes OFB and CBC is kept. Any other mode, such as plain "OFB", returns
            // null, and a name with no '/' fails in substring and also returns null.
            if (mode.equals("OFB128")) {
                mode = "OFB";
            } else if (mode.equals("CBC")) {

            } else {
                return null;
            }

            return (alg + "-" + mode);
        } catch (Exception e) {}
        return null;
    }
    
    public static byte[] cnv(String format, byte[] data) throws INISAFENetException {
        byte[] ret = null;
        SimpleStringTokenizer st = null;

        // Translates 0000, 0001, 1001, 0010 and 1010 to step names. 0011 and 1011 stay as they are
        // and are matched directly in cnvData.
        if(format.equals("0000")) { format = "NONE"; } else 
        if(format.equals("0001")) { format = "ENCBASE64"; } else 
        if(format.equals("1001")) { format = "DECBASE64"; } else 
        if(format.equals("0010")) { format = "ENCURL"; } else 
        if(format.equals("1010")) { format = "DECURL"; }
        
        // Steps run left to right, each taking the previous output, so "ZIP_ENCBASE64" zips and
        // then Base64-encodes.
        st = new SimpleStringTokenizer(format, "_");
        String sTemp = null;
        
        while(st.hasMoreTokensX()) {
            try {
                sTemp = st.nextToken();
                ret = cnvData(sTemp, data);
                data = ret;
            } catch(INISAFENetException e1) {
                e1.printStackTrace();
                // A failing step's exception is printed and replaced by a new one coded NE_9999.
                INISAFENetException nex = new INISAFENetException();        
                nex.setErrorCode("NE_9999");
                throw nex;
            }
        }
        
        // If no step runs, null is returned rather than the input.
        return ret;
    }
    
    public static byte[] cnvData(String format, byte[] data) throws INISAFENetException {
        byte[] ret = null;
        ZipUtil cp = null;
        
        // NONE returns the same array it was given.
        if(format.equals("NONE")) {
            ret = data;
        } else if(format.equals("ENCBASE64")) {
            // An IOException while encoding is printed and leaves the result null, whereas a
            // decoding failure is raised as NE_9999.
            try {
                ret = Base64Util.encode(data);
            } catch(IOException e) {
                e.printStackTrace();
            }
        } else if(format.equals("DECBASE64")) {
            try {
                ret = Base64Util.decode(data);
            } catch (IOException e) {
                e.printStackTrace();
                INISAFENetException nex = new INISAFENetException();
                nex.setErrorCode("NE_9999");
                throw nex;
            }
        } else if(format.equals("ENCURL")) {
            // Both URL steps use new String and getBytes with the platform default charset, along
            // with the one-argument URLEncoder and URLDecoder methods, which also use the default
            // encoding.
            ret = URLEncoder.encode(new String(data)).getBytes();
        } else if(format.equals("DECURL")) {
            ret = URLDecoder.decode(new String(data)).getBytes();
        } else if(format.equals("ENCBASE128")) {
            ret = Base128Util.encode(data);
        } else if(format.equals("DECBASE128")) {
            ret = Base128Util.decode(data);
        } else if(format.equals("ZIP")) {
            cp = new ZipUtil();
            ret = cp.zipData(data);
        } else if(format.equals("UNZIP")) {
            cp = new ZipUtil();
            ret = cp.unZipData(data);
        } else if(format.equals("0011")){
            byte[] base64encoded = null;
            
            try {
                base64encoded = Base64Util.encode(data);
            } catch (IOException e) {
                e.printStackTrace();
            }

            ret = URLEncoder.encode(new String(base64encoded)).getBytes();
        } else if(format.equals("1011")){
            byte[] base64encoded = null;
            
            base64encoded = URLDecoder.decode(new String(data)).getBytes();
            
            try {
                ret = Base64Util.decode(base64encoded);
            } catch(IOException e) {
                e.printStackTrace();
                INISAFENetException nex = new INISAFENetException();
                nex.setErrorCode("NE_9999");
                throw nex;
            }
        } else {
            // Any unknown step name, including a lowercase form, raises NE_9999.
            INISAFENetException nex = new INISAFENetException();
            nex.setErrorCode("NE_9999");
            throw nex;
        }
        
        return ret;
    }
}
