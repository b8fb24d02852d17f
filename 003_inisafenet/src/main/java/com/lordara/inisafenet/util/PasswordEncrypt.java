/*
 * Encrypts a password string with SEED in CBC mode and returns Base64 text. The key is built from
 * a constant and the IV is fixed. Decrypt reverses this. Encrypt puts the current time in
 * milliseconds in front of the plaintext, and Decrypt strips the first 13 characters, so the two
 * must be used as a pair. The constructor prepares the key and IV that both methods share, and
 * main encrypts its first argument and prints the round trip.
 */
package com.lordara.inisafenet.util;

import com.lordara.cryptox.BadPaddingException;
import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.SecretKey;
import com.lordara.cryptox.SecretKeyFactory;
import com.lordara.cryptox.spec.IvParameterSpec;
import com.lordara.cryptox.spec.SecretKeySpec;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.util.Base64Util;

import java.security.MessageDigest;

public class PasswordEncrypt {

    private         MessageDigest md;
    private static final String  secKey = "REPLACE_WITH_A_KEY";
    /**
     * 16 characters long, which gives the 16-byte IV that SEED's block needs under a single-byte
     * default charset.
     */
    public    static final String  IV_SPEC = "INISAFE NETWORK.";
    SecretKey     sessionKey = null;
    IvParameterSpec ips = null;

    static {
        LordaraProvider.addAsProvider();
    }

    public PasswordEncrypt() {
        try{
            // Failures here are only printed. They leave sessionKey or ips null, and later cipher
            // initialisation then fails.
            sessionKey = makeSessionKey();
            ips  = new IvParameterSpec( IV_SPEC.getBytes() );
            md = MessageDigest.getInstance("sha1");

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public String Encrypt(String data){
        try{
            // 현재 시간(밀리초)을 평문 앞에 붙여 매번 다른 암호문이 나오게 한다.
            String curtime = Long.toString( System.currentTimeMillis() );

            System.out.println("curtime : " + curtime);
            StringBuffer sb = new StringBuffer();
            sb.append(curtime);
            sb.append(data);
            // A new cipher is built on each call, so no CBC state carries over between calls.
            Cipher       cip = Cipher.getInstance( "SEED/CBC/PKCS5Padding","Lordara" );
            cip.init( Cipher.ENCRYPT_MODE, sessionKey, ips );
            // The timestamp digits and the password are encoded with the default charset. For
            // example, 13 digits plus "abc" is 16 bytes, which padding extends to 32.
            byte[] enc     = cip.doFinal( sb.toString().getBytes() );

            byte[] output  = Base64Util.encode( enc );
            return new String(output);

        }catch(Exception e){
            e.printStackTrace();
            // Any failure becomes an unchecked IllegalStateException with the cause attached.
            throw new IllegalStateException("Password encryption failed", e);
        }

    }

    public String Decrypt(String data) throws BadPaddingException {
        try{
            Cipher cip = Cipher.getInstance( "SEED/CBC/PKCS5Padding","Lordara" );
            cip.init( Cipher.DECRYPT_MODE, sessionKey, ips );
            byte[] dec = cip.doFinal( Base64Util.decode( data.getBytes() ) );
            // Example: decrypted text of 13 digits followed by "abc" yields "abc". Text shorter
            // than 13 characters makes substring throw, and the generic catch turns that into
            // null.
            String pwdata = new String(dec);

            // 앞에 붙은 13자리 시간값을 제거한다.
            pwdata = pwdata.substring(13, pwdata.length());
            return pwdata;
        }catch(BadPaddingException je){
            // A padding failure, as a wrong key or altered ciphertext usually gives, is rethrown
            // with a fixed message and no cause. All other errors return null.
            throw new BadPaddingException("No match server privatekey and password!!");
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }

    }
    private SecretKey makeSessionKey(){
        SecretKey sKey = null;
        try{

            // The key factory is looked up without naming a provider, while the ciphers ask for
            // the named one.
            SecretKeyFactory skf = SecretKeyFactory.getInstance( "SEED" );
            sKey = skf.generateSecret( new SecretKeySpec( secKey.getBytes(),"SEED" ) );

        }catch(Exception e){
            e.printStackTrace();
        }
        return sKey;
    }

    public static void main(String args[]){
        // With no argument, the method prints a usage message and encrypts nothing.
        if(args.length < 1)
        {
        	System.out.println("INISAFENet 패스워드 암호화: 암호화할 비밀번호 넣어주세요.");
        	return;
        }

        String password = args[0];
        try{
            PasswordEncrypt pe = new PasswordEncrypt();
            String enc = pe.Encrypt(password);
            System.out.println("Password Encrypted ::::  " + enc);
            System.out.println("Password Decrypted ::::  " + pe.Decrypt(enc));
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
