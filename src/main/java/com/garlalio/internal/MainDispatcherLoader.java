/*
 * Resolves the main-thread dispatcher once, during class initialisation. It collects the available
 * DispatcherFactory providers, takes the first, and wraps an asynchronous Handler on the Android
 * main Looper in a MainHandler stored in mainDispatcher. When no factory or no main looper exists,
 * it reports an IllegalState error through ErrorThrower instead.
 */
package com.garlalio.internal;

import android.os.Looper;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

public abstract class MainDispatcherLoader {
    public static final MainHandler mainDispatcher;

    static {
        int processorCount = CpuInfo.AVAILABLE_PROCESSORS;
        MainHandler mainHandler = null;
        DispatcherFactory factory = null;
        String fastServiceLoader = null;
        try {
            // A SecurityException from a restricted security manager leaves the property null and
            // the lookup continues.
            fastServiceLoader = System.getProperty("kotlinx.coroutines.fast.service.loader");
        } catch (SecurityException e) {
        }
        if (fastServiceLoader != null) {
            Boolean.parseBoolean(fastServiceLoader);
        }
        Iterator providers;
        try {
            providers = Arrays.asList(new DispatcherFactory[]{new DispatcherFactory()}).iterator();
        } catch (Throwable e) {
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
        // The provider iterator is passed through a one-shot sequence and copied into a list. Here
        // that list holds the single DispatcherFactory built above.
        Iterator iterator = SequenceOps.toList(new OnceSequence(new IterableAdapter(providers, 1))).iterator();
        if (iterator.hasNext()) {
            Object next = iterator.next();
            // the remaining factories are walked but the first one is used
            if (iterator.hasNext()) {
                do {
                    iterator.next();
                } while (iterator.hasNext());
            }
            factory = (DispatcherFactory) next;
        }
        if (factory != null) {
            // A MainHandler is built only when the main Looper exists, because the Handler must be
            // bound to it.
            Looper mainLooper = Looper.getMainLooper();
            if (mainLooper != null) {
                mainHandler = new MainHandler(ChoreographerHolder.createAsyncHandler(mainLooper), false);
            } else {
                ErrorThrower.throwIllegalState("The main looper is not available");
            }
        } else {
            ErrorThrower.throwIllegalState("Module with the Main dispatcher is missing. Add dependency providing the Main dispatcher, e.g. 'kotlinx-coroutines-android' and ensure it has the same version as 'kotlinx-coroutines-core'");
        }
        mainDispatcher = mainHandler;
    }
}
