/*
 * Car App Library service whose sessions first show a LicenseScreen and later create a
 * PlayerScreen through a deferred factory. Media play-from-search and search intents are kept as
 * pendingIntent until that PlayerScreen exists. Then the stack is popped to root and the query is
 * loaded into the player's voice UI. The integrity check runs before both the host validator and
 * each session are created.
 */
package com.garlalio.internal;

import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;

import androidx.car.app.CarAppService;
import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.ScreenManager;
import androidx.car.app.Session;
import androidx.car.app.SessionInfo;
import androidx.car.app.validation.HostValidator;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

public class SearchCarAppService extends CarAppService {
    private static final String playFromSearchAction = "android.media.action.MEDIA_PLAY_FROM_SEARCH";

    @Override
    public HostValidator createHostValidator() {
        AppIntegrityChecker.enforceIntegrity(this);
        return HostValidatorFactory.create(this);
    }

    @Override
    public Session onCreateSession(SessionInfo sessionInfo) {
        AppIntegrityChecker.enforceIntegrity(this);
        // A separate session, with its own screen and pending intent, is created for every car
        // connection.
        return new com.garlalio.internal.SearchCarAppService.SearchSession();
    }

    public final class SearchSession extends Session {
        private PlayerScreen screen;
        private Intent pendingIntent;

        public SearchSession() {
            // Registered in the constructor so that ON_DESTROY clears both the screen reference
            // and any pending intent.
            getLifecycle().addObserver(new ScreenLifecycleObserver(this, 1));
        }

        // Entry point for the lifecycle observer.
        public static void dispatchLifecycleEvent(SearchSession session, LifecycleOwner source, Lifecycle.Event event) {
            session.onLifecycleEvent(source, event);
        }

        // Entry point for the deferred screen factory.
        public static Screen buildScreen(SearchSession session) {
            return session.createScreen();
        }

        private void handleSearchIntent(Intent intent) {
            // Without a screen, intents are not processed here; onNewIntent keeps them pending
            // instead.
            if (screen == null || intent == null) {
                return;
            }

            String action = intent.getAction();
            if (!"android.media.action.MEDIA_PLAY_FROM_SEARCH".equals(action)
                    && !"android.intent.action.SEARCH".equals(action)) {
                return;
            }

            // The "query" extra is read first, with Intent.EXTRA_TEXT as a fallback when it is
            // null or empty.
            String query = intent.getStringExtra("query");
            if (TextUtils.isEmpty(query)) {
                CharSequence text = intent.getCharSequenceExtra("android.intent.extra.TEXT");
                if (text != null) {
                    query = text.toString();
                }
            }

            PlayerScreen searchScreen = screen;
            if (TextUtils.isEmpty(query)) {
                // A search with no query resets the voice session instead of running a search.
                searchScreen.voiceController.resetSession(true);
                return;
            }

            String trimmed = query.trim();
            // A whitespace-only query also resets the voice session.
            if (trimmed == null || trimmed.trim().isEmpty()) {
                searchScreen.voiceController.resetSession(true);
                return;
            }

            CarContext context = searchScreen.getCarContext();
            // Pops to the root screen so the results replace whatever screen the user had open.
            context.getCarService(ScreenManager.class).popToRoot();
            // Whether the first result auto-plays comes from the voice auto-play preference read
            // from this car context.
            searchScreen.voiceController.ui.loadYoutube(query.trim(), CarViewPrefs.isVoiceAutoPlayFirstResult(context));
        }

        private void onLifecycleEvent(LifecycleOwner source, Lifecycle.Event event) {
            if (event == Lifecycle.Event.ON_DESTROY) {
                screen = null;
                pendingIntent = null;
            }
        }

        @Override
        public Screen onCreateScreen(Intent intent) {
            // Only the launch intent is stored here; the PlayerScreen does not exist yet, so this
            // intent is handled later in createScreen.
            pendingIntent = intent;
            return new LicenseScreen(getCarContext(), new ViewReference(this, 1));
        }

        @Override
        public void onNewIntent(Intent intent) {

            if (screen == null) {
                // Before the player exists, each new intent replaces the pending one, so only the
                // latest search survives.
                pendingIntent = intent;
            } else {
                handleSearchIntent(intent);
            }
        }

        private Screen createScreen() {
            // Builds a ComponentName for this service's own class, which is passed to
            // PlayerScreen.
            ComponentName componentName = new ComponentName(SearchCarAppService.this,
                    SearchCarAppService.this.getClass());
            screen = new PlayerScreen(getCarContext(), componentName);
            // The pending intent is handled right after screen is set, because handleSearchIntent
            // ignores intents while screen is null.
            handleSearchIntent(pendingIntent);
            pendingIntent = null;
            return screen;
        }
    }
}
