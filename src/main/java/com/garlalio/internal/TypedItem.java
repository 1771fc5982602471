package com.garlalio.internal;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * One saved fragment transaction of a back stack (StringAndTypedListParcel's typed list): its
 * operations, the fragments they act on, their lifecycle limits and the transaction's name and titles.
 */
public final class TypedItem implements Parcelable {
    public static final Parcelable.Creator<TypedItem> CREATOR = new Parcelable.Creator<TypedItem>() {
        @Override
        public TypedItem createFromParcel(Parcel parcel) {
            return new TypedItem(parcel);
        }

        @Override
        public TypedItem[] newArray(int size) {
            return new TypedItem[size];
        }
    };

    public final int[] ops;
    public final ArrayList<String> fragmentWhos;
    public final int[] oldMaxLifecycleStates;
    public final int[] currentMaxLifecycleStates;
    public final int transition;
    public final String name;
    public final int index;
    public final int breadCrumbTitleRes;
    public final CharSequence breadCrumbTitleText;
    public final int breadCrumbShortTitleRes;
    public final CharSequence breadCrumbShortTitleText;
    public final ArrayList<String> sharedElementSourceNames;
    public final ArrayList<String> sharedElementTargetNames;
    public final boolean reorderingAllowed;

    public TypedItem(Parcel in) {
        ops = in.createIntArray();
        fragmentWhos = in.createStringArrayList();
        oldMaxLifecycleStates = in.createIntArray();
        currentMaxLifecycleStates = in.createIntArray();
        transition = in.readInt();
        name = in.readString();
        index = in.readInt();
        breadCrumbTitleRes = in.readInt();
        breadCrumbTitleText = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        breadCrumbShortTitleRes = in.readInt();
        breadCrumbShortTitleText = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        sharedElementSourceNames = in.createStringArrayList();
        sharedElementTargetNames = in.createStringArrayList();
        reorderingAllowed = in.readInt() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeIntArray(ops);
        dest.writeStringList(fragmentWhos);
        dest.writeIntArray(oldMaxLifecycleStates);
        dest.writeIntArray(currentMaxLifecycleStates);
        dest.writeInt(transition);
        dest.writeString(name);
        dest.writeInt(index);
        dest.writeInt(breadCrumbTitleRes);
        TextUtils.writeToParcel(breadCrumbTitleText, dest, 0);
        dest.writeInt(breadCrumbShortTitleRes);
        TextUtils.writeToParcel(breadCrumbShortTitleText, dest, 0);
        dest.writeStringList(sharedElementSourceNames);
        dest.writeStringList(sharedElementTargetNames);
        dest.writeInt(reorderingAllowed ? 1 : 0);
    }
}
