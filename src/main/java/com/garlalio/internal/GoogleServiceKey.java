/*
 * Value key that pairs a caller's package name with the fixed Google Play services package and a
 * boolean flag. equals and hashCode both use the package name, the fixed package and the flag, so
 * two keys with the same name and flag act as one key in hash-based collections. toString yields
 * the package name.
 */
package com.garlalio.internal;

import java.util.Arrays;

public final class GoogleServiceKey {
    public final boolean flag;
    public final String gmsPackage;
    public final String packageName;

    public GoogleServiceKey(String str, boolean flag) {
        Preconditions2.checkNotNull(str);
        this.packageName = str;
        Preconditions2.checkNotNull("com.google.android.gms");
        this.gmsPackage = "com.google.android.gms";
        this.flag = flag;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof GoogleServiceKey)) {
            return false;
        }
        GoogleServiceKey gmsServiceBroker = (GoogleServiceKey) obj;
        // The objectsEqual(null, null) term compares two constants, matching the constant null
        // slot hashed in hashCode.
        return BrowserHelper.objectsEqual(this.packageName, gmsServiceBroker.packageName) && BrowserHelper.objectsEqual(this.gmsPackage, gmsServiceBroker.gmsPackage) && BrowserHelper.objectsEqual(null, null) && this.flag == gmsServiceBroker.flag;
    }

    @Override
    public final int hashCode() {
        // The null and 4225 entries are the same for every instance, so only packageName,
        // gmsPackage and flag make hashes differ.
        return Arrays.hashCode(new Object[]{this.packageName, this.gmsPackage, null, 4225, Boolean.valueOf(this.flag)});
    }

    @Override
    public final String toString() {
        String str = this.packageName;
        // The constructor checks packageName with checkNotNull; this branch hands null to the fail
        // helper and then throws a NullPointerException through throw null.
        if (str == null) {
            Preconditions2.fail(null);
            throw null;
        }
        return str;
    }
}
