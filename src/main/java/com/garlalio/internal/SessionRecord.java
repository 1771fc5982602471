/*
 * Immutable value describing an app and device snapshot with eleven fields: nine strings and two
 * long timestamps. equals and hashCode both use all eleven fields and compare the strings
 * null-safely, so records with identical fields are equal and hash alike. If a field is added or
 * removed, equals, hashCode and toString must all change together.
 */
package com.garlalio.internal;

import java.util.Objects;

public final class SessionRecord extends BaseKey {
    public final String appId;
    public final String brand;
    public final String deviceModel;
    public final long firstSeen;
    public final String locale;
    public final long lastSeen;
    public final String manufacturer;
    public final String osVersion;
    public final String packageName;
    public final String timezone;
    public final String versionName;

    /**
     * The argument order differs from the field declaration order. firstSeen comes right after
     * osVersion, and lastSeen right after timezone, so the two longs must be passed in those
     * slots.
     */
    public SessionRecord(String packageName, String versionName, String deviceModel, String brand, String manufacturer, String osVersion, long firstSeen, String locale, String timezone, long lastSeen, String appId) {
        this.packageName = packageName;
        this.versionName = versionName;
        this.deviceModel = deviceModel;
        this.brand = brand;
        this.manufacturer = manufacturer;
        this.osVersion = osVersion;
        this.firstSeen = firstSeen;
        this.locale = locale;
        this.timezone = timezone;
        this.lastSeen = lastSeen;
        this.appId = appId;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof SessionRecord) {
            SessionRecord sessionRecord = (SessionRecord) obj;
            // Objects.equals treats two nulls as equal, so a null string matches only a null
            // string in the other record.
            if (this.firstSeen == sessionRecord.firstSeen && this.lastSeen == sessionRecord.lastSeen && Objects.equals(this.packageName, sessionRecord.packageName) && Objects.equals(this.versionName, sessionRecord.versionName) && Objects.equals(this.deviceModel, sessionRecord.deviceModel) && Objects.equals(this.brand, sessionRecord.brand) && Objects.equals(this.manufacturer, sessionRecord.manufacturer) && Objects.equals(this.osVersion, sessionRecord.osVersion) && Objects.equals(this.locale, sessionRecord.locale) && Objects.equals(this.timezone, sessionRecord.timezone) && Objects.equals(this.appId, sessionRecord.appId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Fields are folded in with a multiply by 31 between steps: timestamps first, then the
        // strings in constructor order, with null strings adding 0. Example: when both timestamps
        // are 0 and every string is null, each step adds 0, so the hash is 0.
        int result = Long.hashCode(this.firstSeen) * 31;
        result = (Long.hashCode(this.lastSeen) + result) * 31;
        result = (Objects.hashCode(this.packageName) + result) * 31;
        result = (Objects.hashCode(this.versionName) + result) * 31;
        result = (Objects.hashCode(this.deviceModel) + result) * 31;
        result = (Objects.hashCode(this.brand) + result) * 31;
        result = (Objects.hashCode(this.manufacturer) + result) * 31;
        result = (Objects.hashCode(this.osVersion) + result) * 31;
        result = (Objects.hashCode(this.locale) + result) * 31;
        result = (Objects.hashCode(this.timezone) + result) * 31;
        return Objects.hashCode(this.appId) + result;
    }

    @Override
    public final String toString() {
        // The timestamps are boxed so they can sit in the Object array beside the strings.
        Long valueOf = Long.valueOf(this.firstSeen);
        Long valueOf2 = Long.valueOf(this.lastSeen);
        Object[] objArr = {this.packageName, this.versionName, this.deviceModel, this.brand, this.manufacturer, this.osVersion, valueOf, this.locale, this.timezone, valueOf2, this.appId};
        String[] strArr = "".isEmpty() ? new String[0] : "".split("");
        StringBuilder sb = new StringBuilder();
        sb.append(SessionRecord.class.getSimpleName());
        sb.append("");
        // Each label is appended before the value at the same index in objArr, which follows
        // constructor order, and no separator is added after the last pair.
        for (int i = 0; i < strArr.length; i++) {
            sb.append(strArr[i]);
            sb.append("");
            sb.append(objArr[i]);
            if (i != strArr.length - 1) {
                sb.append("");
            }
        }
        sb.append("");
        return sb.toString();
    }
}
