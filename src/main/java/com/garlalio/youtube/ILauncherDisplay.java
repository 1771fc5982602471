/*
 * Defines the binder contract for pane displays and media and steering queries, with a Stub that
 * unpacks incoming transactions into the abstract methods and a Proxy that packs calls into
 * parcels for a remote binder. Both sides must agree on each method's transaction code and on the
 * order of arguments in the parcel. Every call starts with the interface token, then usually the
 * display id, then the remaining arguments in declaration order. Booleans travel as ints 1 or 0,
 * and each reply carries a no-exception marker ahead of any result, so the proxy reads that marker
 * first.
 */
package com.garlalio.youtube;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.Surface;

/**
 * Binder interface of the pane displays that the shell-side helper hosts (DisplayController).
 */
public interface ILauncherDisplay extends IInterface {
    void back(int displayId) throws RemoteException;

    int connectUsbBluetooth(String deviceAddress) throws RemoteException;

    int create(int displayId, int width, int height, Surface surface) throws RemoteException;

    boolean dispatchMediaKey(KeyEvent event) throws RemoteException;

    void gesture(int displayId, int x1, int y1, int x2, int y2, long duration, boolean tap) throws RemoteException;

    void launch(int displayId, String component) throws RemoteException;

    Bundle mediaState() throws RemoteException;

    void openMaps(int displayId, String query, boolean navigate) throws RemoteException;

    ParcelFileDescriptor openMediaAudio(int sampleRate, int channelCount) throws RemoteException;

    void openWaze(int displayId, String query, boolean navigate) throws RemoteException;

    void release(int displayId) throws RemoteException;

    void resize(int displayId, int width, int height) throws RemoteException;

    void setDensity(int displayId, int density) throws RemoteException;

    Bundle steeringState() throws RemoteException;

    abstract class Stub extends Binder implements ILauncherDisplay {
        /**
         * Every proxy call writes this string as the interface token, and the stub checks it with
         * enforceInterface, so both sides must use the same string.
         */
        static final String DESCRIPTOR = "com.garlalio.youtube.ILauncherDisplay";
        /**
         * The codes run from 1, which equals FIRST_CALL_TRANSACTION, through 14. The range check
         * in onTransact accepts exactly these, so adding a code past STEERING_STATE also needs
         * that check updated.
         */
        static final int BACK = 1, CONNECT_USB_BLUETOOTH = 2, CREATE = 3, DISPATCH_MEDIA_KEY = 4, GESTURE = 5,
                LAUNCH = 6, MEDIA_STATE = 7, OPEN_MAPS = 8, OPEN_MEDIA_AUDIO = 9, OPEN_WAZE = 10, RELEASE = 11,
                RESIZE = 12, SET_DENSITY = 13, STEERING_STATE = 14;

        public Stub() {
            // attachInterface lets queryLocalInterface return this object to callers in the same
            // process, so asInterface can skip the proxy.
            attachInterface(this, DESCRIPTOR);
        }

        public static ILauncherDisplay asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A binder from the same process yields the Stub itself, and calls go straight to its
            // methods without parcels; any other binder is wrapped in a Proxy.
            return local instanceof ILauncherDisplay ? (ILauncherDisplay) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is answered with the descriptor, so a remote caller can check
            // which interface the binder implements.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside 1 through 14 go to Binder's own handling, which returns false for
            // codes it does not know.
            if (code < FIRST_CALL_TRANSACTION || code > STEERING_STATE) {
                return super.onTransact(code, data, reply, flags);
            }
            // enforceInterface reads the token and throws SecurityException when it differs from
            // DESCRIPTOR, so a parcel meant for another interface never reaches the methods.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case BACK:
                    // Void calls break out of the switch and share the writeNoException after it,
                    // so the caller's readException sees success.
                    back(data.readInt());
                    break;
                case CONNECT_USB_BLUETOOTH:
                    // Calls with a result write their own marker and value and then return,
                    // skipping the shared marker at the end.
                    int status = connectUsbBluetooth(data.readString());
                    reply.writeNoException();
                    reply.writeInt(status);
                    return true;
                case CREATE:
                    // Arguments are read in the order the proxy wrote them: id, width, height,
                    // then the surface. The surface may be null, because a typed object carries a
                    // presence flag.
                    int id = data.readInt(), width = data.readInt(), height = data.readInt();
                    int created = create(id, width, height, data.readTypedObject(Surface.CREATOR));
                    reply.writeNoException();
                    reply.writeInt(created);
                    return true;
                case DISPATCH_MEDIA_KEY:
                    boolean handled = dispatchMediaKey(data.readTypedObject(KeyEvent.CREATOR));
                    reply.writeNoException();
                    // true is written as 1, and the proxy turns any nonzero int back into true.
                    reply.writeInt(handled ? 1 : 0);
                    return true;
                case GESTURE:
                    // Java evaluates arguments left to right, so the five ints land as display id,
                    // x1, y1, x2 and y2, matching the proxy's write order. The long duration and
                    // the tap flag follow.
                    gesture(data.readInt(), data.readInt(), data.readInt(), data.readInt(), data.readInt(),
                            data.readLong(), data.readInt() != 0);
                    break;
                case LAUNCH:
                    launch(data.readInt(), data.readString());
                    break;
                case MEDIA_STATE:
                case STEERING_STATE:
                    // Both state queries share one reply path: code 7 calls mediaState and code 14
                    // calls steeringState. A null Bundle is sent as absent.
                    Bundle state = code == MEDIA_STATE ? mediaState() : steeringState();
                    reply.writeNoException();
                    // PARCELABLE_WRITE_RETURN_VALUE marks the value as a return value, which lets
                    // the object release resources it holds once it has been written.
                    reply.writeTypedObject(state, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                case OPEN_MAPS:
                case OPEN_WAZE:
                    // Maps and Waze calls carry the same three fields. They are read into locals
                    // first, so the read order is fixed before the method is chosen.
                    int display = data.readInt();
                    String query = data.readString();
                    boolean navigate = data.readInt() != 0;
                    if (code == OPEN_MAPS) {
                        openMaps(display, query, navigate);
                    } else {
                        openWaze(display, query, navigate);
                    }
                    break;
                case OPEN_MEDIA_AUDIO:
                    ParcelFileDescriptor pipe = openMediaAudio(data.readInt(), data.readInt());
                    reply.writeNoException();
                    // With the return-value flag, a ParcelFileDescriptor closes its own descriptor
                    // after writing it, so this process keeps no open copy; the caller receives
                    // its own descriptor.
                    reply.writeTypedObject(pipe, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                case RELEASE:
                    release(data.readInt());
                    break;
                case RESIZE:
                    resize(data.readInt(), data.readInt(), data.readInt());
                    break;
                default:
                    // Only SET_DENSITY (13) reaches default, since every other code in range has
                    // its own case.
                    setDensity(data.readInt(), data.readInt());
                    break;
            }
            // This is the success marker for the void cases that broke out of the switch.
            reply.writeNoException();
            return true;
        }

        static final class Proxy implements ILauncherDisplay {
            /**
             * asBinder returns this remote binder, not the proxy object.
             */
            final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Sends one transaction and returns the reply positioned after the exception marker;
             * the caller then owns that reply and must recycle it. data is always recycled here.
             * On failure the reply is recycled before the exception is rethrown, so neither parcel
             * leaks.
             */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    // readException throws any exception the stub wrote; otherwise it moves past
                    // the marker to the result.
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            /**
             * Every request parcel starts with the interface token that the stub enforces.
             */
            private static Parcel args() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            /**
             * Most calls lead with an int right after the token, normally the display id.
             */
            private static Parcel args(int displayId) {
                Parcel data = args();
                data.writeInt(displayId);
                return data;
            }

            /**
             * Void calls wait for the reply only to surface a remote exception, then recycle it.
             */
            private void run(int code, Parcel data) throws RemoteException {
                call(code, data).recycle();
            }

            /**
             * Reads one int result, and recycles the reply even if the read throws.
             */
            private int readInt(int code, Parcel data) throws RemoteException {
                Parcel reply = call(code, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            /**
             * Reads a result that may be null; the finally recycles the reply only after the
             * object has been unparceled.
             */
            private <T> T readTyped(int code, Parcel data, android.os.Parcelable.Creator<T> creator)
                    throws RemoteException {
                Parcel reply = call(code, data);
                try {
                    return reply.readTypedObject(creator);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void back(int displayId) throws RemoteException {
                run(BACK, args(displayId));
            }

            @Override
            public int connectUsbBluetooth(String deviceAddress) throws RemoteException {
                Parcel data = args();
                data.writeString(deviceAddress);
                return readInt(CONNECT_USB_BLUETOOTH, data);
            }

            @Override
            public int create(int displayId, int width, int height, Surface surface) throws RemoteException {
                Parcel data = args(displayId);
                data.writeInt(width);
                data.writeInt(height);
                data.writeTypedObject(surface, 0);
                return readInt(CREATE, data);
            }

            @Override
            public boolean dispatchMediaKey(KeyEvent event) throws RemoteException {
                Parcel data = args();
                data.writeTypedObject(event, 0);
                // Any nonzero reply counts as handled, matching the stub's 1 or 0 encoding.
                return readInt(DISPATCH_MEDIA_KEY, data) != 0;
            }

            @Override
            public void gesture(int displayId, int x1, int y1, int x2, int y2, long duration, boolean tap)
                    throws RemoteException {
                Parcel data = args(displayId);
                data.writeInt(x1);
                data.writeInt(y1);
                data.writeInt(x2);
                data.writeInt(y2);
                data.writeLong(duration);
                data.writeInt(tap ? 1 : 0);
                run(GESTURE, data);
            }

            @Override
            public void launch(int displayId, String component) throws RemoteException {
                Parcel data = args(displayId);
                data.writeString(component);
                run(LAUNCH, data);
            }

            @Override
            public Bundle mediaState() throws RemoteException {
                return readTyped(MEDIA_STATE, args(), Bundle.CREATOR);
            }

            /**
             * Maps and Waze share this writer because the stub reads both the same way: display
             * id, query, then navigate as 1 or 0.
             */
            private void open(int code, int displayId, String query, boolean navigate) throws RemoteException {
                Parcel data = args(displayId);
                data.writeString(query);
                data.writeInt(navigate ? 1 : 0);
                run(code, data);
            }

            @Override
            public void openMaps(int displayId, String query, boolean navigate) throws RemoteException {
                open(OPEN_MAPS, displayId, query, navigate);
            }

            @Override
            public ParcelFileDescriptor openMediaAudio(int sampleRate, int channelCount) throws RemoteException {
                // args writes its int right after the token, here the sample rate, which matches
                // the stub's first readInt; the channel count follows.
                Parcel data = args(sampleRate);
                data.writeInt(channelCount);
                return readTyped(OPEN_MEDIA_AUDIO, data, ParcelFileDescriptor.CREATOR);
            }

            @Override
            public void openWaze(int displayId, String query, boolean navigate) throws RemoteException {
                open(OPEN_WAZE, displayId, query, navigate);
            }

            @Override
            public void release(int displayId) throws RemoteException {
                run(RELEASE, args(displayId));
            }

            @Override
            public void resize(int displayId, int width, int height) throws RemoteException {
                Parcel data = args(displayId);
                data.writeInt(width);
                data.writeInt(height);
                run(RESIZE, data);
            }

            @Override
            public void setDensity(int displayId, int density) throws RemoteException {
                Parcel data = args(displayId);
                data.writeInt(density);
                run(SET_DENSITY, data);
            }

            @Override
            public Bundle steeringState() throws RemoteException {
                return readTyped(STEERING_STATE, args(), Bundle.CREATOR);
            }
        }
    }
}
