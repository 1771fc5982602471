package com.garlalio.internal;

import android.webkit.WebView;

import org.chromium.support_lib_boundary.ScriptHandlerBoundaryInterface;
import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil;

import java.util.Set;

/**
 * WebView features reached through the installed WebView's support glue: a script that runs at
 * the start of every document whose origin matches one of the rules. The returned holder's
 * delegate is the glue's ScriptHandlerBoundaryInterface; remove() unregisters the script. The
 * caller checks DOCUMENT_START_SCRIPT support first.
 */
public final class WebViewFeatureCache {
    private WebViewFeatureCache() {
    }

    public static FutureHolder addDocumentStartScript(WebView view, String script, Set<String> originRules) {
        Object handler = ProviderFactoryHolder.provider.createWebView(view)
                .addDocumentStartJavaScript(script, originRules.toArray(new String[0]));
        return new FutureHolder(BoundaryInterfaceReflectionUtil.castToSuppLibClass(ScriptHandlerBoundaryInterface.class,
                (java.lang.reflect.InvocationHandler) handler));
    }
}
