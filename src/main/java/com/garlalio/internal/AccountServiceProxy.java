/*
 * Makes one binder call and decodes an Account from the reply. The call uses transaction code 2,
 * and its request carries only an interface token. The binder given to the constructor is the same
 * object that asBinder returns.
 */
package com.garlalio.internal;

import android.accounts.Account;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A client-side proxy that reads an {@link Account} from a remote binder.
 */
public final class AccountServiceProxy implements CallbackInterface, IInterface {
    public final IBinder remote;

    public AccountServiceProxy(IBinder iBinder) {
        this.remote = iBinder;
    }

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }

    public final Account getAccount() throws RemoteException {
        Parcel obtain = Parcel.obtain();
        obtain.writeInterfaceToken("com.garlalio.internal.w10");
        Parcel parcel = Parcel.obtain();

        try {
            // The call is synchronous with flags 0, and readException then rethrows any exception
            // the remote side wrote, before any reply data is read.
            this.remote.transact(2, obtain, parcel, 0);
            parcel.readException();
        } catch (RuntimeException e) {
            parcel.recycle();
            throw e;
        } finally {
            // The request parcel is recycled on every path, while the reply is recycled in the
            // catch on a runtime failure or after decoding on success.
            obtain.recycle();
        }

        Account account = (Account)
                ParcelReader.readTyped(parcel, Account.CREATOR);
        parcel.recycle();

        return account;
    }

}
