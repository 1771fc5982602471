/*
 * Runs a license status check, then posts a ProjectionStartRunnable to the service's main handler
 * with the result and the start arguments it was given (flags, intent, startId, resultCode).
 */
package com.garlalio.internal;

import android.content.Intent;

import com.garlalio.youtube.DirectProjectionService;

public final class ProjectionStatusRunnable implements Runnable {
    public final DirectProjectionService service;
    public final GoogleLicenseAuth auth;
    public final int flags;
    public final Intent intent;
    public final int startId;
    public final int resultCode;

    public ProjectionStatusRunnable(DirectProjectionService directProjectionService, GoogleLicenseAuth googleLicenseAuth, int i, Intent intent, int i2, int i3) {
        this.service = directProjectionService;
        this.auth = googleLicenseAuth;
        this.flags = i;
        this.intent = intent;
        this.startId = i2;
        this.resultCode = i3;
    }

    @Override // java.lang.Runnable
    public final void run() {
        DirectProjectionService directProjectionService = this.service;
        GoogleLicenseAuth googleLicenseAuth = this.auth;
        boolean z = DirectProjectionService.running;
        boolean hasLicense = false;
        try {
            // The status action runs first, and only then is the license validity read.
            googleLicenseAuth.processAction("status");
            hasLicense = googleLicenseAuth.hasValidLicense();
        } catch (Exception e) {
            // any failure counts as no valid license
        }
        // The start runnable runs on the main handler's thread and gets false whenever the check
        // threw.
        directProjectionService.mainHandler.post(new ProjectionStartRunnable(directProjectionService, this.flags, hasLicense, this.intent, this.startId, this.resultCode));
    }
}
