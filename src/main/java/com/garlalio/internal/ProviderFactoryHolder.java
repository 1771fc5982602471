package com.garlalio.internal;

import java.lang.reflect.InvocationTargetException;

import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;

public abstract class ProviderFactoryHolder {
    public static final ProviderFactory provider;

    static {
        ProviderFactory factory;
        try {
            // Resolved once at class initialization; provider is never reassigned afterwards.
            factory = new ActivityCommandHandler((WebViewProviderFactoryBoundaryInterface) ProxyUtil.createProxy(WebViewProviderFactoryBoundaryInterface.class, WebViewReflection.createProviderFactoryHandler()));
        } catch (ClassNotFoundException e) {
            // The installed WebView does not provide the support library glue
            factory = new FallbackProvider(4);
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e2) {
            // Reflection failures other than a missing class abort class initialization, so every
            // later use of provider fails as well.
            throw ErrorThrower.throwWrapped(e2);
        }
        provider = factory;
    }
}
