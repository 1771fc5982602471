/*
 * Reports true while its fixed long equals GoogleLicenseAuth.sessionEpoch, read afresh on each
 * getAsBoolean call.
 */
package com.garlalio.internal;

import java.util.function.BooleanSupplier;

public final class LongMatchSupplier implements BooleanSupplier {

    public final long value;

    public LongMatchSupplier(long value) {
        this.value = value;
    }

    @Override
    public final boolean getAsBoolean() {
        return value == GoogleLicenseAuth.sessionEpoch;
    }
}
