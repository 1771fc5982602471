/*
 * Parcelable creator shared by two saved-state types and selected by kind: kind 0 rebuilds an
 * AbsSavedState, and any other kind builds a SearchViewSavedState from the parcel. The plain
 * overload behaves like the class-loader overload but passes a null loader. newArray follows the
 * same switch, so arrays match the type being created.
 */
package com.garlalio.internal;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.customview.view.AbsSavedState;

public final class SavedStateCreator implements Parcelable.ClassLoaderCreator {
    public final int kind;

    public SavedStateCreator(int kind) {
        this.kind = kind;
    }

    @Override // android.os.Parcelable.ClassLoaderCreator
    public final Object createFromParcel(Parcel parcel, ClassLoader classLoader) {
        // Kind 0 accepts only a null super state and returns the shared EMPTY_STATE instance. A
        // non-null state is reported through ErrorThrower.throwIllegalState, and null is returned
        // if that call comes back.
        switch (this.kind) {
            case 0:
                Parcelable superState = parcel.readParcelable(classLoader);
                if (superState == null) {
                    return AbsSavedState.EMPTY_STATE;
                }
                ErrorThrower.throwIllegalState("superState must be null");
                return null;
            default:
                return new SearchViewSavedState(parcel, classLoader);
        }
    }

    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        switch (this.kind) {
            case 0:
                Parcelable superState = parcel.readParcelable(null);
                if (superState == null) {
                    return AbsSavedState.EMPTY_STATE;
                }
                ErrorThrower.throwIllegalState("superState must be null");
                return null;
            default:
                return new SearchViewSavedState(parcel, null);
        }
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int i) {
        // Kind 0 yields AbsSavedState arrays, and any other kind yields SearchViewSavedState
        // arrays of length i.
        switch (this.kind) {
            case 0:
                return new AbsSavedState[i];
            default:
                return new SearchViewSavedState[i];
        }
    }
}
