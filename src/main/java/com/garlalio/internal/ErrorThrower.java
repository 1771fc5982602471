/*
 * Static helpers that each build and throw one exception, so callers can fail in a single call.
 * Each message is the arguments appended in order with no separators, so any spacing must come
 * from the arguments themselves. rethrow lets checked exceptions leave methods that declare none.
 * The class also serves as a car host call that reports navigation start or end, and as a parser
 * that reads a window dump into a byte array.
 */
package com.garlalio.internal;

import android.os.RemoteException;

import androidx.car.app.HostCall;
import androidx.car.app.navigation.INavigationHost;

import com.google.android.recaptcha.internal.zzce;
import com.google.android.recaptcha.internal.zznm;
import com.google.android.recaptcha.internal.zznn;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.cert.CertificateException;

public final class ErrorThrower implements InputStreamParser, HostCall {
	public final int kind;

	public ErrorThrower(int kind) {
		this.kind = kind;
	}

	  @Override
	  public Object dispatch(Object host) throws RemoteException {
	        // The host must be an INavigationHost, or the cast throws ClassCastException; the call
	        // always returns null.
	        INavigationHost navigationHost = (INavigationHost) host;
	        // Kind 2 tells the host that navigation ended, and every other kind that it started.
	        switch (this.kind) {
	            case 2: {
	                navigationHost.navigationEnded();
	                return null;
	            }
	            default: {
	                navigationHost.navigationStarted();
	                return null;
	            }
	        }
	}
	  
    final public static void throwParseError(String message) {
        // The library's checked parse exception leaves through rethrow, so this method needs no
        // throws clause.
        throw rethrow(new zznn(message));
    }

    final public static void throwIllegalArgument() {
        throw new IllegalArgumentException();
    }

    final public static void throwCryptoError(int n, int n2, Throwable e) {
        throw rethrow(new zzce(n, n2, e));
    }

    /**
     * For example, index 2 with a source whose text is "x" gives "Source subfield 2 is present but
     * null: x". A null source throws NullPointerException from toString instead.
     */
    final public static void throwNullSubfield(int index, Object source) {
        StringBuilder stringBuilder = new StringBuilder("Source subfield ");
        stringBuilder.append(index);
        stringBuilder.append(" is present but null: ");
        stringBuilder.append(source.toString());
        throw new IllegalStateException(stringBuilder.toString());
    }

    final public static void throwIllegalValue(Object value) {
        throw new IllegalArgumentException(value.toString());
    }

    /**
     * The suffix is appended directly after the number, so value -1 with suffix " too small" gives
     * "Integer value -1 too small".
     */
    final public static void throwInvalidInteger(Object suffix, long value) throws OutOfSpaceException {
        StringBuilder stringBuilder = new StringBuilder("Integer value ");
        stringBuilder.append(value);
        stringBuilder.append(suffix);
        throw new OutOfSpaceException(stringBuilder.toString());
    }

    /**
     * The message is prefix, then first, then second.
     */
    final public static void throwIllegalMessage(Object first, Object second, String prefix) {
        StringBuilder stringBuilder = new StringBuilder(prefix);
        stringBuilder.append(first);
        stringBuilder.append(second);
        throw new ParcelException(stringBuilder.toString());
    }

    final public static void throwFileNotFound(Object detail, String prefix) throws FileNotFoundException {
        StringBuilder stringBuilder = new StringBuilder(prefix);
        stringBuilder.append(detail);
        throw new FileNotFoundException(stringBuilder.toString());
    }

    final public static void throwIllegalState(String message) {
        throw new IllegalStateException(message);
    }

    /**
     * For example, "size " with 3, "/" and 4 gives "size 3/4"; nothing is inserted between the
     * parts.
     */
    final public static void throwIllegalArgumentFields(String s1, int i, Object o, int j) {
     	throw new IllegalArgumentException(new StringBuilder(s1)
                   .append(i)
                   .append(o)
                   .append(j)
                   .toString());
    }

    final public static void throwLongArgumentError(String s, long l, Object o1, int i, Object o2) {
    	throw new IllegalArgumentException(new StringBuilder(s)
                .append(l)
                .append(o1)
                .append(i)
                .append(o2)
                .toString());
    }

    final public static void throwArgumentError(String s, Object o, Object o2, Object o3) {
        throw new IllegalArgumentException(new StringBuilder(s)
                .append(o)
                .append(o2)
                .append(o3)
                .toString());
    }

    final public static void throwIllegalArgumentDetailed(String s, Object o, Object o2, Object o3, Object o4) {
        throw new IllegalArgumentException(new StringBuilder(s)
                .append(o)
                .append(o2)
                .append(o3)
                .append(o4)
                .toString());
    }

    /**
     * Throws an Error rather than an Exception, so a catch (Exception) block in the caller will
     * not intercept it.
     */
    final public static void throwErrorWithCause(String s, Object o, Object o2, Object o3, Throwable cause) {
        throw new Error(new StringBuilder(s).append(o).append(o2).append(o3).toString(), cause);
    }

    final public static void throwRuntime(String message, Throwable cause) {
        throw new RuntimeException(message, cause);
    }

    final public static void throwWrapped(Throwable cause) {
        throw new RuntimeException(cause);
    }

    final public static void throwRecaptchaError() {
        // InvalidTagException is thrown through rethrow, so no throws clause is needed for it.
        throw rethrow(new InvalidTagException());
    }

    final public static void throwInvalidKey(String s) {
        // InvalidKeyException is checked, but leaves undeclared through rethrow.
        throw rethrow(new InvalidKeyException(s));
    }

    final public static void throwWrappedState(Throwable throwable) {
        // The throwable becomes the cause of the ParcelException.
        throw new ParcelException(throwable);
    }

    final public static void throwUnsupported() {
        throw new UnsupportedOperationException();
    }

    final public static void throwIndexOutOfBounds(String message) {
        throw new IndexOutOfBoundsException(message);
    }

    final public static void throwInvalidWireType() {
        throw rethrow(new zznm("Protocol message tag had invalid wire type."));
    }

    final public static void throwCertificateError(String message) throws CertificateException {
        throw new CertificateException(message);
    }

    final public static void throwNullPointer(String message) {
        throw new NullPointerException(message);
    }

    final public static void throwMalformed(String s) {
        throw rethrow(new ParseIOException(s));
    }

    final public static void throwSecurityError(String message) {
        // Callers such as registerAesSiv declare GeneralSecurityException themselves, because this
        // method does not.
        throw rethrow(new GeneralSecurityException(message));
    }

    // Reads the whole stream, giving up once it exceeds 16 MiB.
    @Override
    public Object readWindowDump(InputStream input) throws IOException {
    	 // Reads in chunks of up to 8192 bytes and does not close the stream.
    	 ByteArrayOutputStream buffer = new ByteArrayOutputStream();
         byte[] data = new byte[8192];
         int bytesRead;

         while ((bytesRead = input.read(data)) != -1) {
        	 // The check runs before each chunk is stored. A stream of exactly 16777216 bytes is
        	 // accepted, while one byte more reports the limit error and returns null.
        	 if (buffer.size() + bytesRead > 16777216) {
                 ErrorReporter.reportError("Window dump limit");
                 return null;
             }
             buffer.write(data, 0, bytesRead);
         }

         return buffer.toByteArray();
    }

    // Throws any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
        // The cast to T is erased at run time, so any Throwable passes through. The
        // RuntimeException return type lets callers write throw rethrow(...), which the compiler
        // treats as a throw even though this method never returns.
        throw (T) e;
    }
}
