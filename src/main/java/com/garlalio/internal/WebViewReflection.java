package com.garlalio.internal;

import androidx.webkit.internal.WebViewGlueCommunicator;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;

/** Reaches the support-library glue that the installed WebView APK carries. */
public final class WebViewReflection {
    private WebViewReflection() {
    }

    /** The WebView's provider factory; ClassNotFoundException when the WebView has no glue. */
    public static InvocationHandler createProviderFactoryHandler()
            throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Class<?> glue = Class.forName("org.chromium.support_lib_glue.SupportLibReflectionUtil", false,
                WebViewGlueCommunicator.getWebViewClassLoader());
        return (InvocationHandler) glue.getDeclaredMethod("createWebViewProviderFactory").invoke(null);
    }
}
