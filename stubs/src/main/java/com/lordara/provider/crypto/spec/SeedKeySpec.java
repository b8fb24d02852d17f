/*
 * Stand-in for the outside crypto toolkit's SEED key spec (com.lordara.provider.crypto.spec): the
 * first 16 bytes of the given data as a "SEED" key.
 */
package com.lordara.provider.crypto.spec;

import javax.crypto.spec.SecretKeySpec;

public class SeedKeySpec extends SecretKeySpec {
    public SeedKeySpec(byte[] key) {
        super(key, 0, 16, "SEED");
    }
}
