/*
 * A PrivilegedAction that, when run, returns a ServiceLoader for CryptoProvider implementations
 * found through the class loader given at construction.
 */
package com.garlalio.internal;

import java.security.PrivilegedAction;
import java.util.ServiceLoader;

public final class ServiceLoaderAction implements PrivilegedAction {
    public final ClassLoader loader;

    public ServiceLoaderAction(ClassLoader classLoader) {
        this.loader = classLoader;
    }

    @Override
    public final Object run() {
        return ServiceLoader.load(CryptoProvider.class, this.loader);
    }
}
