/*
 * Parcelable record of a required id and eight optional fields. equals and hashCode both cover all
 * nine fields. writeToParcel writes them as numbered fields inside a header block, so a reader has
 * to use the same numbering.
 */
package com.garlalio.internal;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class StreamDescriptor extends ParcelableBase {
    /**
     * Android looks up this static CREATOR to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<StreamDescriptor> CREATOR = new CreatorFactory(19);
    public final String id;
    public final String name;
    public final String alias;
    public final String label;
    public final Uri uri;
    public final String value;
    public final String token;
    public final String tag;
    public final DescriptorPayload attachment;

    public StreamDescriptor(String id, String name, String alias, String label, Uri uri, String value, String token, String tag, DescriptorPayload attachment) {
        // id must be present; every other field may be null.
        Checks.notNull(id);
        this.id = id;
        this.name = name;
        this.alias = alias;
        this.label = label;
        this.uri = uri;
        this.value = value;
        this.token = token;
        this.tag = tag;
        this.attachment = attachment;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof StreamDescriptor)) {
            return false;
        }
        StreamDescriptor streamDescriptor = (StreamDescriptor) obj;
        // Each field is compared in a null-tolerant way, so descriptors that differ only in
        // attachment are still unequal.
        return BrowserHelper.objectsEqual(this.id, streamDescriptor.id) && BrowserHelper.objectsEqual(this.name, streamDescriptor.name) && BrowserHelper.objectsEqual(this.alias, streamDescriptor.alias) && BrowserHelper.objectsEqual(this.label, streamDescriptor.label) && BrowserHelper.objectsEqual(this.uri, streamDescriptor.uri) && BrowserHelper.objectsEqual(this.value, streamDescriptor.value) && BrowserHelper.objectsEqual(this.token, streamDescriptor.token) && BrowserHelper.objectsEqual(this.tag, streamDescriptor.tag) && BrowserHelper.objectsEqual(this.attachment, streamDescriptor.attachment);
    }

    @Override
    public final int hashCode() {
        // Hashes the same nine fields that equals compares, so equal descriptors hash alike;
        // Arrays.hashCode counts null as 0.
        return Arrays.hashCode(new Object[]{this.id, this.name, this.alias, this.label, this.uri, this.value, this.token, this.tag, this.attachment});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // The position returned here is passed to finishHeader after the last field, which closes
        // the block.
        int headerStart = ParcelWriter.beginHeader(20293, parcel);
        // Field numbers 1 to 9 identify each value in the parcel and must stay stable for readers.
        ParcelWriter.writeString(parcel, 1, this.id);
        ParcelWriter.writeString(parcel, 2, this.name);
        ParcelWriter.writeString(parcel, 3, this.alias);
        ParcelWriter.writeString(parcel, 4, this.label);
        // The flags argument is passed through to nested parcelables.
        ParcelWriter.writeParcelable(parcel, 5, this.uri, i);
        ParcelWriter.writeString(parcel, 6, this.value);
        ParcelWriter.writeString(parcel, 7, this.token);
        ParcelWriter.writeString(parcel, 8, this.tag);
        ParcelWriter.writeParcelable(parcel, 9, this.attachment, i);
        ParcelWriter.finishHeader(headerStart, parcel);
    }
}
