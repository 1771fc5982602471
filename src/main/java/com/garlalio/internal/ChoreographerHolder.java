/*
 * Creates an asynchronous Handler on the main looper by calling Handler.createAsync through
 * reflection. The static initializer wraps that handler in a MainHandler. Any failure during
 * creation is captured as a FailureResult instead of aborting class loading.
 */
package com.garlalio.internal;

import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

import java.util.Objects;

public abstract class ChoreographerHolder {
		public static final Handler createAsyncHandler(final Looper looper) {
				try {
					Class[] paramTypes = new Class[] { Looper.class };
					// Looked up by name and invoked with a null receiver because createAsync is
					// static.
					Object handler = Handler.class.getDeclaredMethod("createAsync", paramTypes)
            								    .invoke(null, looper);
         							Objects.requireNonNull(handler);
					return (Handler) handler;
				} catch (Throwable e) {
					// Reflection failures, including InvocationTargetException, are rethrown
					// unchecked without being wrapped.
					throw sneakyThrow(e);
				}
        }

		private volatile static Choreographer choreographer;

		static {
			Object tryResult;
			try {
                MainHandler r = new MainHandler(createAsyncHandler(Looper.getMainLooper()), 
				false);
				tryResult = r;
			} catch (Throwable e) {
				// Catching here keeps a reflection failure from turning into an
				// ExceptionInInitializerError.
				tryResult = new FailureResult(e);
			}
			// Becomes null when creation failed; otherwise it holds the created MainHandler.
			final MainHandler INSTANCE = (MainHandler) (
				tryResult instanceof FailureResult ? null : tryResult
			);
		}

		// Rethrows a checked exception without declaring it.
		@SuppressWarnings("unchecked")
		private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
			throw (T) thrown;
		}
}
