/*
 * Parcelable credential record with an id, name, email, photo URL, verified flag and version. The
 * id is checked on construction. equals and hashCode both use the same five fields and leave out
 * email. writeToParcel writes each value under its own numbered field between a begin header and a
 * finish header.
 */
package com.garlalio.internal;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class Credential2 extends ParcelableBase {
	public Credential2(String id, String name, String email, String photoUrl,
			boolean verified, int version) {
		ArgumentChecks.requireValid(id);
		this.id = id;
		this.name = name;
		this.email = email;
		this.photoUrl = photoUrl;
		this.verified = verified;
		this.version = version;
	}

	public final String id;

	public final String name;

	public final String email;

	public final String photoUrl;

	public final boolean verified;

	public final int version;

	@Override
	public final boolean equals(Object o) {
		if (!(o instanceof Credential2)) {
			return false;
		}
		Credential2 other = (Credential2) o;
		// Email is not compared, so two credentials that differ only in email are equal, which
		// stays consistent with hashCode.
		return BrowserHelper.objectsEqual(this.id, other.id)
				&& BrowserHelper.objectsEqual(this.photoUrl, other.photoUrl)
				&& BrowserHelper.objectsEqual(this.name, other.name)
				&& BrowserHelper.objectsEqual(this.verified, ((Object) other.verified))
				&& this.version == other.version;
	}

	@Override
	public final int hashCode() {
		return Arrays.hashCode(new Object[] { this.id, this.name, this.photoUrl, this.verified,
				this.version });
	}

	public static final Parcelable.Creator<Credential2> CREATOR = new CreatorFactory(13);

	@Override
	public final void writeToParcel(Parcel parcel, int flags) {
		// The returned position is passed back to finishHeader at the end to close the record.
		int headerStart = ParcelWriter.beginHeader(20293, parcel);
		ParcelWriter.writeString(parcel, 1, this.id);
		ParcelWriter.writeString(parcel, 2, this.name);
		ParcelWriter.writeString(parcel, 3, this.email);
		ParcelWriter.writeString(parcel, 4, this.photoUrl);
		// Each primitive gets a field header for field number 5 or 6 with size 4, followed by its
		// int value.
		ParcelWriter.writeHeader(parcel, 5, 4);
		// The boolean is stored as int 1 or 0.
		parcel.writeInt(this.verified ? 1 : 0);
		ParcelWriter.writeHeader(parcel, 6, 4);
		parcel.writeInt(this.version);
		ParcelWriter.finishHeader(headerStart, parcel);
	}
}
