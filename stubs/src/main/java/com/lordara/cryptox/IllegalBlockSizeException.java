/*
 * Stand-in for the outside crypto toolkit's IllegalBlockSizeException (com.lordara.cryptox): the same
 * checked exception as javax.crypto.IllegalBlockSizeException.
 */
package com.lordara.cryptox;

import java.security.GeneralSecurityException;

public class IllegalBlockSizeException extends GeneralSecurityException {
    public IllegalBlockSizeException() { super(); }
    public IllegalBlockSizeException(String msg) { super(msg); }
}
