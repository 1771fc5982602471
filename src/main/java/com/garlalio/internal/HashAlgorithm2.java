/*
 * Names a SHA hash algorithm. The five shared constants cover SHA-1 and the SHA-2 sizes, and
 * toString yields the bare name.
 */
package com.garlalio.internal;

public final class HashAlgorithm2 {
    public final String algorithmName;

    public static final HashAlgorithm2 SHA1 = new HashAlgorithm2("SHA1");
    public static final HashAlgorithm2 SHA224 = new HashAlgorithm2("SHA224");
    public static final HashAlgorithm2 SHA256 = new HashAlgorithm2("SHA256");
    public static final HashAlgorithm2 SHA384 = new HashAlgorithm2("SHA384");
    public static final HashAlgorithm2 SHA512 = new HashAlgorithm2("SHA512");

    public HashAlgorithm2(String name) {
        this.algorithmName = name;
    }

    /**
     * Returns the name exactly as it was given to the constructor, e.g. SHA256.
     */
    @Override
    public final String toString() {
        return this.algorithmName;
    }
}
