/*
 * Stand-in for the outside crypto toolkit's NoSuchPaddingException (com.lordara.cryptox): the same
 * checked exception as javax.crypto.NoSuchPaddingException.
 */
package com.lordara.cryptox;

import java.security.GeneralSecurityException;

public class NoSuchPaddingException extends GeneralSecurityException {
    public NoSuchPaddingException() { super(); }
    public NoSuchPaddingException(String msg) { super(msg); }
}
