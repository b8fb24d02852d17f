/*
 * Stand-in for the outside crypto toolkit's SecretKey (com.lordara.cryptox): a javax.crypto.SecretKey.
 */
package com.lordara.cryptox;

public interface SecretKey extends javax.crypto.SecretKey {
}
