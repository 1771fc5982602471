package com.garlalio.internal;

import java.util.List;

/** A query for a downloadable font: the provider's authority and package, the query and the provider's certificates. */
public final class FontFile {
    public final String providerAuthority;
    public final String providerPackage;
    public final String query;
    public final List<List<byte[]>> certificates;

    public FontFile(String providerAuthority, String providerPackage, String query, List<List<byte[]>> certificates) {
        this.providerAuthority = providerAuthority;
        this.providerPackage = providerPackage;
        this.query = query;
        this.certificates = certificates;
    }
}
