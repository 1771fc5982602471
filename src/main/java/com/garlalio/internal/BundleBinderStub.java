/*
 * Receives Binder transactions and turns four transaction codes into Bundle callbacks for
 * subclasses: 2 goes to onMessage, 3 to onSessionStart, 4 to onUpdate and 5 to onSessionEnd. Each
 * branch reads one typed Bundle from the incoming Parcel with ParcelReader and runs
 * ParcelReader.checkFullyRead on the parcel. Only after both steps does it call the abstract
 * method, so the read and the check both come before any subclass code. The reply Parcel and flags
 * are not used.
 */
package com.garlalio.internal;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public abstract class BundleBinderStub extends BinderStub {
    public abstract void onMessage(Bundle bundle);

    public abstract void onSessionEnd(Bundle bundle);

    public abstract void onSessionStart(Bundle bundle);

    public abstract void onUpdate(Bundle bundle);

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        if (code != 2) {
            if (code != 3) {
                if (code != 4) {
                    if (code != 5) {
                        return false;
                    }
                    Parcelable.Creator<Bundle> creator = Bundle.CREATOR;
                    Bundle bundle = (Bundle) ParcelReader.readTyped(data, creator);
                    ParcelReader.checkFullyRead(data);
                    onSessionEnd(bundle);
                } else {
                    Parcelable.Creator<Bundle> updateCreator = Bundle.CREATOR;
                    Bundle updateBundle = (Bundle) ParcelReader.readTyped(data, updateCreator);
                    ParcelReader.checkFullyRead(data);
                    onUpdate(updateBundle);
                }
            } else {
                Parcelable.Creator<Bundle> startCreator = Bundle.CREATOR;
                Bundle startBundle = (Bundle) ParcelReader.readTyped(data, startCreator);
                ParcelReader.checkFullyRead(data);
                onSessionStart(startBundle);
            }
        } else {
            Parcelable.Creator<Bundle> messageCreator = Bundle.CREATOR;
            Bundle messageBundle = (Bundle) ParcelReader.readTyped(data, messageCreator);
            ParcelReader.checkFullyRead(data);
            onMessage(messageBundle);
        }
        return true;
    }

    public BundleBinderStub(String str) {
        super(str);
    }
}
