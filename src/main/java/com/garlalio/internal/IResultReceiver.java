/*
 * Binder interface that delivers a result code and a bundle. Its descriptor becomes
 * android.support.v4.os.IResultReceiver once each $ is replaced by a dot.
 */
package com.garlalio.internal;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface IResultReceiver extends IInterface {
    public static final String DESCRIPTOR = "android$support$v4$os$IResultReceiver".replace('$', '.');

    void onReceiveResult(int resultCode, Bundle resultData) throws RemoteException;
}
