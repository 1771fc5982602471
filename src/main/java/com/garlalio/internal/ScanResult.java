/*
 * Holds a source, detail info, key variant and integer code as immutable fields; three are exposed
 * through ScanResultBase overrides, with code returned as the id requirement and details having no
 * getter here.
 */
package com.garlalio.internal;

public final class ScanResult extends ScanResultBase {
    public final Source source;
    public final DetailInfo details;
    public final KeyVariant options;
    public final Integer code;
    @Override
    public final Integer getIdRequirement() {
        return this.code;
    }

    @Override
    public final Source getSource() {
        return this.source;
    }

    @Override
    public final KeyVariant getKeyProvider() {
        return this.options;
    }

    public ScanResult(final Source source, final DetailInfo details, final KeyVariant options, final Integer code) {
        this.source = source;
        this.details = details;
        this.options = options;
        this.code = code;
    }
}
