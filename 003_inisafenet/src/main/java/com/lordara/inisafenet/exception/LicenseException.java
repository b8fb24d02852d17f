/*
 * Checked exception holding a message; without one, the message is "LicenseException".
 */
package com.lordara.inisafenet.exception;

public class LicenseException extends Exception{
    public LicenseException()
    {
        super("LicenseException");
    }
    
    public LicenseException(String msg)
    {
        super(msg);
    }
}
