/*
 * Defines the binder contract of a shell service. run sends a command and a timeout and gets back
 * the output string, and destroy asks the host to end the service. The Stub maps the two
 * transaction codes onto these methods, and the Proxy packs the same fields in the same order,
 * interface token first.
 */
package com.garlalio.youtube;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the shell user service (LauncherShellService): runs one command with a timeout
 * and returns its output, or ends the service process.
 */
public interface ILauncherShell extends IInterface {
    String run(String command, int timeout) throws RemoteException;

    void destroy() throws RemoteException;

    abstract class Stub extends Binder implements ILauncherShell {
        static final String DESCRIPTOR = "com.garlalio.youtube.ILauncherShell";
        /**
         * run takes the first call code, while destroy uses a separate code. onTransact therefore
         * checks for the two explicitly instead of testing a range.
         */
        static final int RUN = FIRST_CALL_TRANSACTION;
        // Shizuku's transaction code for destroying a user service (the host that runs LauncherShellService)
        static final int DESTROY = 16777115;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ILauncherShell asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ILauncherShell ? (ILauncherShell) local : new Proxy(binder);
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
            // Only RUN and DESTROY are handled here; every other code goes to Binder's default
            // handling.
            if (code != RUN && code != DESTROY) {
                return super.onTransact(code, data, reply, flags);
            }
            // Both handled codes require the token, so destroy also throws SecurityException when
            // a parcel for another interface arrives.
            data.enforceInterface(DESCRIPTOR);
            if (code == RUN) {
                // The command is read before the timeout, the order in which the proxy writes
                // them. The output may be null, which writeString sends as a null string.
                String output = run(data.readString(), data.readInt());
                reply.writeNoException();
                reply.writeString(output);
            } else {
                // destroy writes only the success marker, with no result.
                destroy();
                reply.writeNoException();
            }
            return true;
        }

        static final class Proxy implements ILauncherShell {
            final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String run(String command, int timeout) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(command);
                    data.writeInt(timeout);
                    remote.transact(RUN, data, reply, 0);
                    reply.readException();
                    // The output, possibly null, is read after readException, which first rethrows
                    // any remote exception.
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void destroy() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(DESTROY, data, reply, 0);
                    // readException still runs here, so a failure in the remote destroy reaches
                    // the caller as an exception.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
