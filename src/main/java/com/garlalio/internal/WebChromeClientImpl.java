/*
 * Chrome client with two behaviors chosen by classId. Id 0 shows fullscreen custom views only
 * outside car mode, while nonzero ids show them only in car mode and only when there is no
 * fallback view. Otherwise the page is told at once that the view was hidden. Each variant exits a
 * custom view only in its own mode. Only id 1 handles permission requests itself; other ids keep
 * the default behavior, which denies them.
 */
package com.garlalio.internal;

import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;

public final class WebChromeClientImpl extends WebChromeClient {
    public final int classId;
    public final BrowserController controller;

    public WebChromeClientImpl(BrowserController controller, int classId) {
        this.classId = classId;
        this.controller = controller;
    }

    @Override
    public final void onHideCustomView() {
        // Nonzero ids exit the custom view only in car mode, and id 0 only outside it.
        if (this.classId != 0) {
            BrowserController browserController = this.controller;
            if (browserController.state.carMode) {
                browserController.exitCustomView();
                return;
            }
            return;
        }
        BrowserController browserController2 = this.controller;
        if (!browserController2.state.carMode) {
            browserController2.exitCustomView();
        }
    }

    @Override
    public void onPermissionRequest(PermissionRequest permissionRequest) {
        // This check uses id 1, unlike the other callbacks, which test for 0.
        if (this.classId != 1) {
            super.onPermissionRequest(permissionRequest);
            return;
        }
        if (!BrowserHelper.grantMediaPermissions(this.controller.state.context, permissionRequest)) {
            // When the helper reports false, the request is denied here so it is not left pending.
            permissionRequest.deny();
        }
    }

    @Override
    public final void onShowCustomView(View view, CustomViewCallback customViewCallback) {
        if (this.classId != 0) {
            BrowserController browserController = this.controller;
            // Car mode alone is not enough: an existing fallback view also blocks showing a new
            // custom view.
            if (browserController.state.carMode && browserController.fallbackView == null) {
                BrowserController.showCustomView(browserController, view, customViewCallback);
                return;
            } else {
                // Calling onCustomViewHidden right away tells the page that its fullscreen request
                // was refused.
                customViewCallback.onCustomViewHidden();
                return;
            }
        }
        BrowserController browserController2 = this.controller;
        if (browserController2.state.carMode) {
            customViewCallback.onCustomViewHidden();
        } else {
            BrowserController.showCustomView(browserController2, view, customViewCallback);
        }
    }
}
