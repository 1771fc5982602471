package com.garlalio.internal;

/** The times of a verified offline licence token, in epoch milliseconds. */
public final class LicenseInfo {
    public final long issuedAt;
    public final long validFrom;
    public final long validUntil;

    public LicenseInfo(long issuedAt, long validFrom, long validUntil) {
        this.issuedAt = issuedAt;
        this.validFrom = validFrom;
        this.validUntil = validUntil;
    }
}
