/*
 * Immutable holder for a source, detail parameters, key variant and optional id requirement. The
 * getters return the stored source, identifier and key variant; detailInfo is reachable only
 * through its public field.
 */
package com.garlalio.internal;

public final class CipherParams extends ScanResultBase {
    public final Source source;
    public final DetailInfo detailInfo;
    public final KeyVariant keyProvider;
    public final Integer identifier;

    public CipherParams(Source source, DetailInfo parameters,
                        KeyVariant keyProvider, Integer identifier) {
        this.source = source;
        this.detailInfo = parameters;
        this.keyProvider = keyProvider;
        this.identifier = identifier;
    }

    @Override
    public final Source getSource() { return source; }

    @Override
    public final Integer getIdRequirement() { return identifier; }

    @Override
    public final KeyVariant getKeyProvider() { return keyProvider; }
}
