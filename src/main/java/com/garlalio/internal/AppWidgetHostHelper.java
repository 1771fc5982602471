package com.garlalio.internal;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;

/** Hosts the Vietmap widget; its views report each remote update to the speed-widget listeners. */
public final class AppWidgetHostHelper extends AppWidgetHost {
    /** Same host id as LayoutOwner's, which allocates the widget ids stored in preferences. */
    private static final int HOST_ID = 22093;

    public final SpeedWidgetController controller;

    public AppWidgetHostHelper(SpeedWidgetController controller, Context context) {
        super(context, HOST_ID);
        this.controller = controller;
    }

    @Override
    protected AppWidgetHostView onCreateView(Context context, int appWidgetId, AppWidgetProviderInfo appWidget) {
        return new WidgetHostView(controller, context);
    }
}
