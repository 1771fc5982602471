/*
 * Resolves the WebView provider factory once, when the class is first initialized, and shares it
 * through provider.
 */
package com.garlalio.internal;

import java.lang.reflect.InvocationTargetException;

import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;
import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil;

public abstract class ProviderFactoryHolder {
    public static final WebViewProviderFactory2 provider;

    static {
        WebViewProviderFactory2 factory;
        try {
            factory = new FutureHolder(BoundaryInterfaceReflectionUtil.castToSuppLibClass(WebViewProviderFactoryBoundaryInterface.class, WebViewReflection.createProviderFactoryHandler()));
        } catch (ClassNotFoundException e) {
            // The installed WebView does not provide the support library glue
            factory = new FallbackProvider();
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e2) {
            // Other reflection failures are rethrown unchecked, which makes initialization of this
            // class fail with an error instead of leaving provider unset.
            throw new RuntimeException(e2);
        }
        provider = factory;
    }
}
