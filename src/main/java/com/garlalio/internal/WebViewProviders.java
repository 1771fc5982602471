package com.garlalio.internal;

import android.os.Bundle;
import android.webkit.WebView;

import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil;

import java.lang.reflect.Proxy;
import java.util.WeakHashMap;

/** The WebView glue's provider of each WebView, made once per view and dropped with it. */
public final class WebViewProviders {
    public static final WeakHashMap<WebView, WebViewProviders> providers = new WeakHashMap<>();

    /** The glue's saveState, which the boundary interfaces of webkit 1.12.1 predate. */
    public interface StateSaver {
        void saveState(Bundle outState, int maxSize, boolean includeForwardState);
    }

    public final StateSaver delegate;

    private WebViewProviders(WebView view) {
        // The provider is a proxy over the glue's object: its handler serves any interface by method name.
        Object provider = ProviderFactoryHolder.provider.createWebView(view);
        delegate = BoundaryInterfaceReflectionUtil.castToSuppLibClass(StateSaver.class, Proxy.getInvocationHandler(provider));
    }

    public static WebViewProviders forWebView(WebView view) {
        synchronized (providers) {
            return providers.computeIfAbsent(view, WebViewProviders::new);
        }
    }
}
