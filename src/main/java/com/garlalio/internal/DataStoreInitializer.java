/*
 * Lazily supplies one of two values for a ContinuationHelper, picked by kind. Kind 0 reads the
 * coordinator out of the owner's connection value. Any other kind resolves the data file to its
 * canonical form, claims its path in CacheRegistry's shared set while holding the registry lock,
 * and wraps the file in a new Closeable2. If the path is already claimed, an IllegalStateException
 * is thrown, so a second store on the same file fails before it is built.
 */
package com.garlalio.internal;

import java.io.File;
import java.io.IOException;
import java.util.Set;

public final class DataStoreInitializer extends ArityFunction2 implements NoArgFunction {
    public final int kind;
    public final ContinuationHelper owner;

    public DataStoreInitializer(ContinuationHelper continuationHelper, int kind) {
        super(0);
        this.kind = kind;
        this.owner = continuationHelper;
    }

    @Override
    public final Object invoke() {
        try {
            switch (this.kind) {
                case 0:
                    return ((Closeable2) this.owner.connection.getValue()).coordinator;
                default:
                    CacheRegistry cacheRegistry = this.owner.cacheRegistry;
                    // Canonicalizing first makes different spellings of one file produce the same
                    // registry entry.
                    File canonicalFile = ((File) cacheRegistry.listener.invoke()).getCanonicalFile();
                    // Holding the lock makes the contains check and the add one atomic step across
                    // threads.
                    synchronized (CacheRegistry.lock) {
                        String absolutePath = canonicalFile.getAbsolutePath();
                        Set activePaths = CacheRegistry.registered;
                        if (activePaths.contains(absolutePath)) {
                            throw new IllegalStateException("There are multiple DataStores active for the same file: " + absolutePath + ". You should either maintain your DataStore as a singleton or confirm that there is no two DataStore's active on the same file (by confirming that the scope is cancelled).");
                        }
                        absolutePath.getClass();
                        activePaths.add(absolutePath);
                    }
                    // The registry's policy builds the FileCoordinator from the same canonical
                    // file that was claimed.
                    return new Closeable2(canonicalFile, (FileCoordinator) cacheRegistry.policy.invoke(canonicalFile), new Listener2(canonicalFile, 0));
            }
        } catch (IOException e) {
            // An IOException from getCanonicalFile is rethrown as is, because invoke cannot
            // declare checked exceptions.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original exception object propagates unchanged.
        throw (T) thrown;
    }
}
