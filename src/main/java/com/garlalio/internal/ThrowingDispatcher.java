/*
 * One class whose integer type picks the behaviour behind three interfaces. dispatch makes a car
 * host call, transform builds a component value or picks an executor, and openConnection2 opens a
 * URL. The static helpers build an exception message by concatenation and throw it. sneakyThrow
 * lets the checked IOException and CRLException leave methods that declare neither.
 */
package com.garlalio.internal;

import androidx.car.app.CarContext;
import androidx.car.app.HostCall;
import androidx.car.app.IAppHost;
import androidx.car.app.ICarHost;
import android.os.RemoteException;
import androidx.car.app.constraints.IConstraintHost;

import com.google.firebase.concurrent.ExecutorsRegistrar;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.cert.CRLException;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;

public final class ThrowingDispatcher implements ConnectionFactory, HostCall, ValueTransformer {
    public final int type;

    /**
     * type is fixed at construction and read by dispatch and transform; openConnection2 and the
     * static helpers ignore it.
     */
    public ThrowingDispatcher(int i) {
        this.type = i;
    }

    @Override
    public Object dispatch(Object obj) throws RemoteException {
        // Type 2 invalidates the app host, 4 finishes the car host and 5 asks the car host for the
        // hardware service. Type 3 and every other value query app-driven refresh on a constraint
        // host, so obj must be of the interface the chosen case casts to.
        switch (this.type) {
            case 2:
                ((IAppHost) obj).invalidate();
                return null;
            case 3:
            default:
                IConstraintHost iConstraintHost = (IConstraintHost) obj;
                return iConstraintHost.isAppDrivenRefreshEnabled();
            case 4:
                ((ICarHost) obj).finish();
                return null;
            case 5:
                return ((ICarHost) obj).getHost(CarContext.HARDWARE_SERVICE);
        }
    }

    @Override
    public Object transform(ComponentContainer tokenVerifier) {
        int i = this.type;
        // Type 7 collects every RegistryEntry in the container and pairs that set with the shared
        // VersionRegistrar, creating the registrar on first use.
        if (i == 7) {
            Set entries = tokenVerifier.getAll(TypeKey.ofType(RegistryEntry.class));
            VersionRegistrar diagnosticsStore = VersionRegistrar.instance;
            // The second read inside the lock stops two threads from each creating a registrar.
            if (diagnosticsStore == null) {
                synchronized (VersionRegistrar.class) {
                    diagnosticsStore = VersionRegistrar.instance;
                    if (diagnosticsStore == null) {
                        diagnosticsStore = new VersionRegistrar();
                        VersionRegistrar.instance = diagnosticsStore;
                    }
                }
            }
            return new PermissionScopes(entries, diagnosticsStore);
        }
        if (i == 8) {
            return registrarExecutor(0);
        }
        // type 8 returns the background executor, 9 the blocking one, 10 the lightweight one. Any
        // other type returns the main-thread executor.
        if (i != 9) {
            if (i != 10) {
                // Example: type 0 or 11 both land here and return MainThreadExecutor.INSTANCE.
                return MainThreadExecutor.INSTANCE;
            }
            return registrarExecutor(2);
        }
        return registrarExecutor(1);
    }

    // ExecutorsRegistrar keeps its executors in package-private fields; the factories of its
    // components (background, blocking, lightweight, then the UI executor) hand them out.
    private static ScheduledExecutorService registrarExecutor(int index) {
        // A new ExecutorsRegistrar is built on each call, and the chosen component factory is
        // called with a null container. index must lie within the component list, or get throws
        // IndexOutOfBoundsException.
        return (ScheduledExecutorService) new ExecutorsRegistrar().getComponents().get(index).getFactory().create(null);
    }

    @Override
    public HttpURLConnection openConnection2(URL url) throws IOException {
        // A URL whose scheme is not http or https gives a connection that is not an
        // HttpURLConnection, and the cast then throws ClassCastException.
        return (HttpURLConnection) url.openConnection();
    }

    /**
     * obj.toString() is called directly, so a null obj throws NullPointerException instead of the
     * CRLException.
     */
    public static void throwCrlException(Object obj, String str) {
        throw sneakyThrow(new CRLException(str + obj.toString()));
    }

    public static void throwFragmentException(Object obj, Object obj2) {
        // Example: arguments "abc" and " not attached" give the message "Fragment abc not
        // attached".
        throw new ProjectionRuntimeException("Fragment " + obj + obj2);
    }

    /**
     * Each helper below throws on every call and puts its text first, then the values. For
     * example, throwIllegalArgumentWithInt(5, "size ") gives "size 5". Code after a call to any of
     * them is never reached.
     */
    public static void throwIllegalArgument(String str) {
        throw new IllegalArgumentException(str);
    }

    public static void throwIllegalArgumentWithInt(int i, String str) {
        throw new IllegalArgumentException(str + i);
    }

    public static void throwIllegalArgumentWithLabel(Object obj, String str) {
        throw new IllegalArgumentException(str + obj);
    }

    public static void throwIllegalArgumentWithPrefix(Object obj, Object obj2, String str) {
        throw new IllegalArgumentException(str + obj + obj2);
    }

    public static void throwIllegalArgumentWithValues(Object obj, Object obj2, String str) {
        throw new IllegalArgumentException(str + obj + obj2);
    }

    public static void throwIllegalStateWithLabel(Object obj, String str) {
        throw new IllegalStateException(str + obj);
    }

    public static void throwIllegalStateWithPrefix(Object obj, Object obj2, String str) {
        throw new IllegalStateException(str + obj + obj2);
    }

    public static void throwIllegalStateWithSuffix(Object obj, String str) {
        throw new IllegalStateException(str + obj);
    }

    public static void throwIllegalStateWithValue(Object obj, String str) {
        throw new IllegalStateException(str + obj);
    }

    public static void throwIllegalStateWithValues(String str, Object obj, Object obj2, Object obj3, Object obj4) {
        throw new IllegalStateException(str + obj + obj2 + obj3 + obj4);
    }

    /**
     * The IOException helpers throw the checked exception through sneakyThrow, so callers need no
     * throws clause.
     */
    public static void throwIoException(int i, String str) {
        throw sneakyThrow(new IOException(str + i));
    }

    public static void throwIoExceptionMessage(String str) {
        throw sneakyThrow(new IOException(str));
    }

    public static void throwIoExceptionWithValues(Object obj, Object obj2, String str) {
        throw sneakyThrow(new IOException(str + obj + obj2));
    }

    // throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original exception object is thrown
        // unchanged. The declared RuntimeException return only lets callers write throw
        // sneakyThrow(...); no value is ever returned.
        throw (T) thrown;
    }
}
