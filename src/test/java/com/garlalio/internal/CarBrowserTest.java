package com.garlalio.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.View;
import android.webkit.WebView;

import com.garlalio.youtube.CarViewCarActivity;
import com.garlalio.youtube.CarViewCarService;
import com.garlalio.youtube.CarViewMediaService;
import com.google.android.gms.car.CarActivityHost;
import com.nghien.carviewapp.duodirect.auto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.ArrayList;

/** The legacy car activity CarView: CarViewCarService hands the host CarBrowserActivity. */
@RunWith(RobolectricTestRunner.class)
public class CarBrowserTest {

    /** The car service and the activity's name check refuse this build; behind the check the
     *  browser builds its layout and opens the link it was started with. */
    @Test
    public void carViewRefusesAndBehindTheCheckOpensTheStartLink() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CarViewCarService service = Robolectric.setupService(CarViewCarService.class);
        assertThrows(SecurityException.class, service::getCarActivity);
        // The media service as its onCreate sets it up behind its own check; the browser binds to it.
        CarViewMediaService media = Robolectric.buildService(CarViewMediaService.class).get();
        media.mediaSession = new MediaSessionCompat(media, "CarViewMediaService");
        media.mediaCallback = new CarViewMediaCallback(media);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CarViewMediaService.class), new MediaServiceBinder(media));

        CarViewCarActivity activity = new CarViewCarActivity();
        activity.attachBaseContext(app);
        activity.attach(new CarActivityHost() {
            @Override public void startCarProjectionActivity(Intent intent) {}
            @Override public void finishCarActivity() {}
        });
        activity.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=abcdefghijk")));
        assertThrows(SecurityException.class, () -> activity.onCreate(null));

        // What onCreate runs after the check.
        Method restore = CarBrowserActivity.class.getDeclaredMethod("restoreState", Bundle.class);
        restore.setAccessible(true);
        restore.invoke(activity, (Bundle) null);
        WebView web = activity.findViewById(R.id.web_view);
        assertEquals("https://www.youtube.com/watch?v=abcdefghijk", Shadows.shadowOf(web).getLastLoadedUrl());

        // The projection host shows the content view in a window on the car screen; a voice/assistant
        // search that reaches the running activity then plays the query's results.
        Robolectric.buildActivity(android.app.Activity.class).setup().get().setContentView(web.getRootView());
        activity.onResume();
        activity.onNewIntent(new Intent("android.media.action.MEDIA_PLAY_FROM_SEARCH").putExtra("query", "lofi music"));
        ShadowLooper.idleMainLooper();
        assertEquals("https://m.youtube.com/results?search_query=lofi%20music", Shadows.shadowOf(web).getLastLoadedUrl());

        // Once the resumed browser holds playback, the page's playing state turns Play into Pause.
        activity.onTransfer("lofi", "https://m.youtube.com/watch?v=abcdefghijk", true, false, 0L, 60_000L);
        ArrayList<View> pause = new ArrayList<>();
        web.getRootView().findViewsWithText(pause, app.getString(R.string.pause), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(1, pause.size());
    }
}
