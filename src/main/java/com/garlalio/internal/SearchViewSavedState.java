/*
 * Saved state for a search view that carries an iconified flag along with the superclass state.
 * writeToParcel writes the flag after the superclass data, and the parcel constructor reads it in
 * the same order, so the two must stay in step.
 */
package com.garlalio.internal;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.customview.view.AbsSavedState;

public final class SearchViewSavedState extends AbsSavedState {
    public static final Parcelable.Creator<SearchViewSavedState> CREATOR = new SavedStateCreator(1);
    public boolean isIconified;

    public SearchViewSavedState(Parcelable parcelable) {
        super(parcelable);
    }

    public SearchViewSavedState(Parcel parcel, ClassLoader classLoader) {
        super(parcel, classLoader);
        // readValue returns a boxed Boolean, which is unboxed here, so the parcel must hold a
        // Boolean at this position.
        this.isIconified = ((Boolean) parcel.readValue(null)).booleanValue();
    }

    @Override
    public final String toString() {
        return "SearchView.SavedState{" + Integer.toHexString(System.identityHashCode(this)) + " isIconified="
                + this.isIconified + "}";
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeValue(Boolean.valueOf(this.isIconified));
    }
}
