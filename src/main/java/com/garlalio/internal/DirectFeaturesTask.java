/*
 * Runnable that performs one of three actions on the features activity, chosen by the id given at
 * construction.
 */
package com.garlalio.internal;

import com.garlalio.youtube.DirectFeaturesActivity;

public final class DirectFeaturesTask implements Runnable {
    public final DirectFeaturesActivity activity;
    public final int id;

    public DirectFeaturesTask(DirectFeaturesActivity directFeaturesActivity, int id) {
        this.id = id;
        this.activity = directFeaturesActivity;
    }

    @Override
    public final void run() {
        // 0 finishes the activity and 1 calls performAction. Any other id starts the model
        // download path.
        switch (this.id) {
            case 0:
                this.activity.finish();
                return;
            case 1:
                this.activity.performAction();
                return;
            default:
                DirectFeaturesActivity directFeaturesActivity = this.activity;
                // The flag is set and the status refreshed before the callback is handed to
                // WakeSupport, so the status reflects the download first.
                directFeaturesActivity.modelDownloading = true;
                directFeaturesActivity.refreshStatus();
                WakeSupport.requestAndRun(this.activity, new ActivityCallback(this.activity, 6));
                return;
        }
    }
}
