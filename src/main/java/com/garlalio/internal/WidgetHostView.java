/*
 * Hosts an app widget for a SpeedWidgetController and schedules follow-up work on the controller's
 * main handler after each widget update.
 */
package com.garlalio.internal;

import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.widget.RemoteViews;

public final class WidgetHostView extends AppWidgetHostView {
    public final SpeedWidgetController controller;

    public WidgetHostView(SpeedWidgetController speedWidgetController, Context context) {
        super(context);
        this.controller = speedWidgetController;
    }

    @Override // android.appwidget.AppWidgetHostView
    public final void updateAppWidget(RemoteViews remoteViews) {
        super.updateAppWidget(remoteViews);
        // Posting, rather than calling directly, runs the follow-up after the base class has
        // applied the new views and this call has returned.
        SpeedWidgetController.mainHandler.post(new DispatchRunnable6(this, 9));
    }
}
