/*
 * A Parcelable authentication credential holding a provider string, two tokens, an optional
 * WebSignInCredential, a pending token, a secret and a nonce. fromWebCredential builds one
 * carrying only the WebSignInCredential, leaving the provider empty and other fields null.
 * writeToParcel writes all seven fields inside one object header, and CREATOR comes from
 * ParcelCreatorFactory code 16.
 */
package com.garlalio.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Preconditions;

public final class WebAuthCredential extends ParcelableBase implements AuthCredential {
    public static final Parcelable.Creator<WebAuthCredential> CREATOR = new ParcelCreatorFactory(16);
    public final String provider;
    public final String idToken;
    public final String accessToken;
    public final WebSignInCredential webSignInCredential;
    public final String pendingToken;
    public final String secret;
    public final String nonce;

    public WebAuthCredential(String str, String str2, String str3, WebSignInCredential webSignInCredential, String str4, String str5, String str6) {
        // provider is never null: a null argument becomes the empty string, so getProvider() never returns
        // null.
        this.provider = str == null ? "" : str;
        this.idToken = str2;
        this.accessToken = str3;
        this.webSignInCredential = webSignInCredential;
        this.pendingToken = str4;
        this.secret = str5;
        this.nonce = str6;
    }

    public static WebAuthCredential fromWebCredential(WebSignInCredential webSignInCredential) {
        // Checks the argument first, since it is the only field this factory sets; a null throws
        // before any object is built.
        Preconditions.checkNotNull(webSignInCredential, "Must specify a non-null webSignInCredential");
        return new WebAuthCredential(null, null, null, webSignInCredential, null, null, null);
    }

    @Override
    public final String getProvider() {
        return this.provider;
    }

    /**
     * Builds a new instance from the same field references, so the WebSignInCredential object is
     * shared with the copy.
     */
    @Override
    public final AuthCredential copy() {
        return new WebAuthCredential(this.provider, this.idToken, this.accessToken, this.webSignInCredential, this.pendingToken, this.secret, this.nonce);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // beginHeader returns a value that finishHeader takes back to close the object, so every
        // field write must sit between the two calls.
        int beginObjectHeader = ParcelWriter.beginHeader(20293, parcel);
        // Field ids 1 to 7 follow constructor order, and the reading side must use the same ids.
        ParcelWriter.writeString(parcel, 1, this.provider);
        ParcelWriter.writeString(parcel, 2, this.idToken);
        ParcelWriter.writeString(parcel, 3, this.accessToken);
        // The caller's flags are forwarded so the nested Parcelable is written with them.
        ParcelWriter.writeParcelable(parcel, 4, this.webSignInCredential, i);
        ParcelWriter.writeString(parcel, 5, this.pendingToken);
        ParcelWriter.writeString(parcel, 6, this.secret);
        ParcelWriter.writeString(parcel, 7, this.nonce);
        ParcelWriter.finishHeader(beginObjectHeader, parcel);
    }
}
