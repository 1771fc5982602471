/*
 * Holds a credential's id, name and display name, built from JSON objects and written to a Parcel.
 * Parsing reads the three keys with getString, so a missing key raises JSONException, and a JSON
 * array becomes an immutable list of these records.
 */
package com.garlalio.internal;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CredentialInfo extends ParcelableBase {
        public static final Parcelable.Creator<CredentialInfo> CREATOR = new ParcelCreatorFactory(1);
        public final String credentialId;
        public final String name;
        public final String displayName;

        public CredentialInfo(String str, String str2, String str3) {
            this.credentialId = str;
            this.name = str2;
            this.displayName = str3;
        }

        /**
         * Null or empty arrays return the shared EMPTY list. Otherwise entries go into an Object
         * array that starts with room for 4 and is enlarged with Arrays.copyOf whenever
         * Futures.newCapacity asks for more than the current length, for example when a fifth
         * entry arrives; createFrom then gets the filled count i2 together with the array.
         */
        public static ImmutableObjectList fromJsonArray(JSONArray jSONArray) throws JSONException {
            if (jSONArray == null || jSONArray.length() == 0) {
                int i = ImmutableList2.EMPTY_SIZE;
                return ImmutableObjectList.EMPTY;
            }
            Object[] objArr = new Object[4];
            int i2 = 0;
            for (int i3 = 0; i3 < jSONArray.length(); i3++) {
                JSONObject jSONObject = jSONArray.getJSONObject(i3);
                CredentialInfo credentialInfo = new CredentialInfo(jSONObject.getString("credentialId"), jSONObject.getString("name"), jSONObject.getString("displayName"));
                int length = objArr.length;
                int i4 = i2 + 1;
                int newCapacity = Futures.newCapacity(length, i4);
                if (newCapacity > length) {
                    objArr = Arrays.copyOf(objArr, newCapacity);
                }
                objArr[i2] = credentialInfo;
                i2 = i4;
            }
            return ImmutableList2.createFrom(i2, objArr);
        }

        public static final CredentialInfo fromJson(JSONObject jSONObject) throws JSONException {
            return new CredentialInfo(jSONObject.getString("credentialId"), jSONObject.getString("name"), jSONObject.getString("displayName"));
        }

        @Override // android.os.Parcelable
        public final void writeToParcel(Parcel parcel, int i) {
            // Fields are written with ids 1 to 3 between beginHeader and finishHeader, and the
            // position returned by beginHeader is handed back to finishHeader.
            int beginHeader = ParcelWriter.beginHeader(20293, parcel);
            ParcelWriter.writeString(parcel, 1, this.credentialId);
            ParcelWriter.writeString(parcel, 2, this.name);
            ParcelWriter.writeString(parcel, 3, this.displayName);
            ParcelWriter.finishHeader(beginHeader, parcel);
        }
}
