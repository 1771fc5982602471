/*
 * Token request that passes its string and license storage straight to TokenRequestBase.
 */
package com.garlalio.internal;

public final class NamedTokenRequest extends TokenRequestBase {
    public NamedTokenRequest(String str, LicenseStorage storage) {
        super(str, storage);
    }
}
