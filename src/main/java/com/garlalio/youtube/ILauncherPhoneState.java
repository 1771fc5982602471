/*
 * Defines a one-method binder contract that reports whether the phone is unlocked, with a Stub
 * that answers the single transaction and a Proxy that sends it. The answer travels as an int
 * after the no-exception marker: 1 for unlocked, 0 otherwise.
 */
package com.garlalio.youtube;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface through which the shell-side helper asks the app whether the phone is unlocked
 * (PhoneStateBinder).
 */
public interface ILauncherPhoneState extends IInterface {
    boolean isPhoneUnlocked() throws RemoteException;

    abstract class Stub extends Binder implements ILauncherPhoneState {
        static final String DESCRIPTOR = "com.garlalio.youtube.ILauncherPhoneState";
        /**
         * The only method uses the first call code; any other code falls through to Binder's own
         * handling in onTransact.
         */
        static final int IS_PHONE_UNLOCKED = FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ILauncherPhoneState asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // Callers in the same process get the Stub itself and skip parceling; others get a
            // Proxy.
            return local instanceof ILauncherPhoneState ? (ILauncherPhoneState) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code != IS_PHONE_UNLOCKED) {
                return super.onTransact(code, data, reply, flags);
            }
            // A parcel without this descriptor as its token makes enforceInterface throw before
            // isPhoneUnlocked runs.
            data.enforceInterface(DESCRIPTOR);
            boolean unlocked = isPhoneUnlocked();
            reply.writeNoException();
            // true is encoded as 1 and false as 0.
            reply.writeInt(unlocked ? 1 : 0);
            return true;
        }

        static final class Proxy implements ILauncherPhoneState {
            final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean isPhoneUnlocked() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(IS_PHONE_UNLOCKED, data, reply, 0);
                    reply.readException();
                    // Any nonzero int is read as unlocked. Both parcels are recycled in the
                    // finally, whether the call succeeds or throws.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
