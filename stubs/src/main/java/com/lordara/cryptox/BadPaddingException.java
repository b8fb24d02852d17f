/*
 * Stand-in for the outside crypto toolkit's BadPaddingException (com.lordara.cryptox): the same
 * checked exception as javax.crypto.BadPaddingException.
 */
package com.lordara.cryptox;

import java.security.GeneralSecurityException;

public class BadPaddingException extends GeneralSecurityException {
    public BadPaddingException() { super(); }
    public BadPaddingException(String msg) { super(msg); }
}
