/*
 * Runs a car app session that first shows a LicenseScreen, then builds a media screen, binds to
 * the media service, registers that service's media session token with the host, and opens one of
 * two entry services chosen from preferences. CarViewSession owns the connection flags, the retry
 * deadline and the controller. CarViewMediaScreen reads those flags to pick its template and calls
 * back into the session. Deferred work goes through one main-looper Handler: a failed bind
 * schedules a reconnect two seconds later, and each screen start posts the launch. The public
 * static methods let helper observer and callback classes reach the private session and screen
 * methods.
 */
package com.garlalio.internal;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.car.app.CarAppService;
import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.Session;
import androidx.car.app.SessionInfo;
import androidx.car.app.media.MediaPlaybackManager;
import androidx.car.app.media.model.MediaPlaybackTemplate;
import androidx.car.app.model.Action;
import androidx.car.app.model.MessageTemplate;
import androidx.car.app.model.Template;
import androidx.car.app.validation.HostValidator;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.garlalio.youtube.CarViewCarService;
import com.garlalio.youtube.CarViewMediaService;
import com.garlalio.youtube.CarViewProjectionService;
import com.nghien.carviewapp.duodirect.auto.R;

import java.util.Objects;

/**
 * Car app service that binds the media session and shows the media entry screen.
 */
public class CarViewAppService extends CarAppService {

    /**
     * The integrity check runs before any validator is created, so the factory is reached only
     * after it returns.
     */
    @Override
    public HostValidator createHostValidator() {
        AppIntegrityChecker.enforceIntegrity(this);
        return HostValidatorFactory.create(this);
    }

    /**
     * The same check is repeated for every session, and each call returns a new session with fresh
     * connection state.
     */
    @Override
    public Session onCreateSession(SessionInfo unused) {
        AppIntegrityChecker.enforceIntegrity(this);
        return new CarViewSession();
    }

    /**
     * Connection state lives in plain fields that are read and written from host callbacks and
     * Handler posts. The media screen also reads and writes several of these fields directly.
     */
    public static final class CarViewSession extends Session {
        /**
         * Both runnables are posted here, so launch and retry run on the main thread. Each post is
         * preceded by removeCallbacks, so at most one copy of each is queued.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        private MediaServiceConnection connection;
        private CarViewController controller;
        private CarViewMediaScreen screen;
        /**
         * Set when a bind starts and cleared only on the failure paths. A successful bind leaves
         * it true, so later connect calls do nothing.
         */
        private boolean connecting;
        private boolean connected;
        private boolean connectionFailed;
        /**
         * Once true it stays true: connect, reconnect, launchTarget and scheduleRetry all stop,
         * and a bind that completes late is unbound at once.
         */
        private boolean destroyed;
        /**
         * Set by the screen's media controls action. It blocks launchTarget and sends the template
         * to the playback branch until onNewIntent accepts an intent and clears it.
         */
        private boolean userDismissed;
        /**
         * elapsedRealtime value in milliseconds before which connect refuses to bind. It is reset
         * to 0 on success so the next connect can run immediately.
         */
        private long retryTime;
        // Opens the configured entry screen once the media screen is started.
        private final Runnable refreshRunnable = this::launchTarget;
        // Retries binding to the media service after a failure.
        private final Runnable retryRunnable = this::reconnect;

        /**
         * Observes the session's own lifecycle; an ON_DESTROY reaching onLifecycleEvent is what
         * tears the session down.
         */
        public CarViewSession() {
            getLifecycle().addObserver(new ScreenLifecycleObserver(this, 0));
        }

        /**
         * The incoming intent is not used. The first screen is always a LicenseScreen holding a
         * reference to this session; the media screen is only built later through
         * buildMediaScreen.
         */
        @Override
        public Screen onCreateScreen(Intent mediaIntent) {
            return new LicenseScreen(getCarContext(), new ViewReference(this, 0));
        }

        /**
         * Has an effect only after createMediaScreen has made a controller and only if the
         * controller accepts the intent. The launch is then re-posted with any queued copy
         * removed, so it runs once.
         */
        @Override
        public void onNewIntent(Intent intent) {
            if (!destroyed && controller != null && controller.handleIntent(intent)) {
                userDismissed = false;
                handler.removeCallbacks(refreshRunnable);
                handler.post(refreshRunnable);
            }
        }

        /** Entry point for the session's lifecycle observer. */
        public static void dispatchLifecycleEvent(CarViewSession session, LifecycleOwner provider,
                Lifecycle.Event event) {
            session.onLifecycleEvent(provider, event);
        }

        /** Entry points for the session's deferred launch and retry. */
        public static void launchTargetFor(CarViewSession session) {
            session.launchTarget();
        }

        public static void reconnectFor(CarViewSession session) {
            session.reconnect();
        }

        /** Entry point for the callback that replaces the first screen. */
        public static Screen buildMediaScreen(CarViewSession session) {
            return session.createMediaScreen();
        }

        /**
         * Closes any earlier controller so a rebuilt screen does not leave the old one open. It
         * then makes a new controller and screen and starts binding. screen is assigned before
         * connect, so refreshScreen calls from the bind callbacks can reach it.
         */
        private Screen createMediaScreen() {
            CarContext context = getCarContext();
            if (controller != null) {
                controller.close();
            }
            CarContextCallback contextCallback = new CarContextCallback(context, 0);
            Objects.requireNonNull(context);
            IntentHandler intentHandler = new IntentHandler(context, 0);
            controller = new CarViewController(context, contextCallback, intentHandler);
            screen = new CarViewMediaScreen(context, this);
            connect();
            return screen;
        }

        /**
         * Three guards must all pass: no bind in progress, session alive, and the retry deadline
         * reached. Example: a failure at 10000 ms sets retryTime to 12000, so a call at 11000 does
         * nothing, while the reconnect posted 2000 ms later passes.
         */
        private void connect() {
            if (!connecting && !destroyed && SystemClock.elapsedRealtime() >= retryTime) {
                connecting = true;
                MediaServiceConnection boundSession = MediaServiceConnection.bind(getCarContext(), new Callback3() {
                    @Override
                    public void onComplete(MediaServiceConnection session) {
                        // A bind that finishes after destroy is unbound right away so the
                        // connection does not outlive the session.
                        if (destroyed) {
                            session.unbind();
                            return;
                        }
                        connection = session;
                        // A connection without a holder or without a media session takes the same
                        // failure path as an exception: unbind and retry later.
                        CarViewMediaCallback holder = session.getSession();
                        MediaSessionCompat mediaSession = holder == null ? null : holder.getMediaSession();
                        if (mediaSession == null) {
                            handleConnectionFailure(session);
                            return;
                        }
                        try {
                            // Players are detached only while the holder is not destroyed, and
                            // this happens before the token is registered.
                            if (!holder.destroyed) {
                                CarViewMediaService service = holder.service;
                                service.detachPlayers();
                            }
                            // Any RuntimeException from registering the token or from
                            // resumeIfPossible is handled as a failed connection.
                            getCarContext().getCarService(MediaPlaybackManager.class)
                                .registerMediaPlaybackToken(mediaSession.getSessionToken());
                            holder.resumeIfPossible();
                            // Success clears the failure state and cancels a pending retry, so no
                            // stray reconnect follows.
                            connected = true;
                            connectionFailed = false;
                            retryTime = 0L;
                            handler.removeCallbacks(retryRunnable);
                        } catch (RuntimeException error) {
                            handleConnectionFailure(session);
                            return;
                        }
                        // Only the success path refreshes here; each failure path refreshes on its
                        // own.
                        refreshScreen();
                    }

                    @Override
                    public void onError(MediaServiceConnection session, Throwable error) {
                        // Unlike handleConnectionFailure, this does not unbind. connection and
                        // connecting are cleared only when the connection reports it is not bound;
                        // a still-bound connection stays stored and connecting stays true.
                        if (!session.isBound) {
                            if (connection == session) {
                                connection = null;
                            }
                            connecting = false;
                        }
                        connected = false;
                        connectionFailed = true;
                        // The retry deadline is two seconds from now, and scheduleRetry posts
                        // reconnect for that remaining delay.
                        retryTime = SystemClock.elapsedRealtime() + 2_000L;
                        scheduleRetry();
                        refreshScreen();
                    }
                });
                // bind returns its connection right away. It is stored now only if already bound;
                // otherwise onComplete stores it.
                if (boundSession.isBound) {
                    connection = boundSession;
                }
            }
        }

        /**
         * Guarded by destroyed, so repeated calls do nothing. Runnables are cancelled first so no
         * queued launch or retry runs afterward. Dropping screen makes refreshScreen a no-op, and
         * the field is cleared before unbinding.
         */
        private void destroy() {
            if (!destroyed) {
                destroyed = true;
                handler.removeCallbacks(retryRunnable);
                handler.removeCallbacks(refreshRunnable);
                if (controller != null) {
                    controller.close();
                }
                screen = null;
                MediaServiceConnection currentConnection = connection;
                connection = null;
                if (currentConnection != null) {
                    currentConnection.unbind();
                }
            }
        }

        private void onLifecycleEvent(LifecycleOwner provider, Lifecycle.Event event) {
            if (event == Lifecycle.Event.ON_DESTROY) {
                destroy();
            }
        }

        /**
         * Target of the delayed retry. It skips if a bind is still marked in progress and
         * refreshes the screen after starting the bind.
         */
        private void reconnect() {
            if (!destroyed && !connecting) {
                connect();
                refreshScreen();
            }
        }

        /**
         * Unbinds the failed connection but forgets it only if it is still the current one. It
         * then resets the flags, so connect can bind again once the two-second deadline passes.
         */
        private void handleConnectionFailure(MediaServiceConnection session) {
            session.unbind();
            if (connection == session) {
                connection = null;
            }
            connecting = false;
            connected = false;
            connectionFailed = true;
            retryTime = SystemClock.elapsedRealtime() + 2_000L;
            scheduleRetry();
            refreshScreen();
        }

        /**
         * The delay is retryTime minus now, floored at 0. Just after a failure this is 2000 ms,
         * and a deadline already passed posts with no delay.
         */
        private void scheduleRetry() {
            if (!destroyed) {
                handler.removeCallbacks(retryRunnable);
                handler.postDelayed(retryRunnable, Math.max(0L, retryTime - SystemClock.elapsedRealtime()));
            }
        }

        /**
         * Does nothing before createMediaScreen has run and after destroy.
         */
        private void refreshScreen() {
            if (screen != null) {
                screen.requestRefresh();
            }
        }

        /**
         * Detaches the live media service's players. onGetTemplate calls this every time it builds
         * the playback template.
         */
        private void releaseMediaService() {
            MediaServiceConnection currentConnection = connection;
            CarViewMediaCallback holder = currentConnection == null ? null : currentConnection.getSession();
            if (holder != null && !holder.destroyed) {
                CarViewMediaService service = holder.service;
                service.detachPlayers();
            }
        }

        /**
         * Launches only when the session is alive and not dismissed, a screen and controller
         * exist, the controller is open and pending, and the screen is at least STARTED. pending
         * is cleared first so one pending request gives one launch. Controller state ends as 1
         * after a launch, 2 when neither mode is available, or 3 after an exception.
         */
        private void launchTarget() {
            if (!destroyed && !userDismissed) {
                CarViewMediaScreen currentScreen = screen;
                if (currentScreen != null) {
                    CarViewController currentController = controller;
                    if (currentController != null) {
                        boolean started = currentScreen.getLifecycle().getCurrentState()
                            .compareTo(Lifecycle.State.STARTED) >= 0;
                        // The host car context is taken from the controller's callback target and
                        // is the one asked about mode support.
                        CarContext hostContext = (CarContext) currentController.contextCallback.target;
                        CarContext appContext = currentController.context;
                        if (!currentController.closed && currentController.pending && started) {
                            currentController.pending = false;
                            currentController.launched = false;
                            try {
                                // A missing preference defaults to recent, and any value other
                                // than carview or fullscreen is also treated as recent.
                                String target = CarViewPrefs.getCarviewPreferences(appContext)
                                    .getString("media_entry_target", "recent");
                                if (!"carview".equals(target) && !"fullscreen".equals(target)) {
                                    target = "recent";
                                }
                                // Only a stored last screen of exactly fullscreen gives
                                // FULLSCREEN; a missing or other value gives carview.
                                if ("recent".equals(target)) {
                                    // Reopen the screen that was shown last.
                                    target = "fullscreen".equals(CarViewPrefs.getCarviewPreferences(appContext)
                                        .getString("media_entry_last_screen", "carview")) ? "fullscreen" : "carview";
                                }
                                // The preferred mode is stored before checking support, so it
                                // stays in place when neither mode is available.
                                ServiceFeature mode = "fullscreen".equals(target)
                                    ? ServiceFeature.FULLSCREEN : ServiceFeature.CARVIEW;
                                currentController.mode = mode;
                                boolean available = queryEntrySupport(hostContext, mode);
                                // Example: preferred FULLSCREEN is unsupported and CARVIEW is
                                // supported, so mode becomes CARVIEW and that service is launched.
                                if (!available) {
                                    // Fall back to the other entry screen.
                                    ServiceFeature fallback = currentController.mode != ServiceFeature.FULLSCREEN
                                        ? ServiceFeature.FULLSCREEN : ServiceFeature.CARVIEW;
                                    available = queryEntrySupport(hostContext, fallback);
                                    if (available) {
                                        currentController.mode = fallback;
                                    }
                                }
                                // Sends an explicit ACTION_MAIN intent for the service class that
                                // matches the final mode through the controller's intent handler.
                                if (available) {
                                    Class<?> targetService = currentController.mode == ServiceFeature.FULLSCREEN
                                        ? CarViewProjectionService.class : CarViewCarService.class;
                                    currentController.intentHandler.accept(new Intent(Intent.ACTION_MAIN)
                                        .setComponent(new ComponentName(appContext, targetService)));
                                    currentController.launched = true;
                                    currentController.state = 1;
                                } else {
                                    currentController.state = 2;
                                }
                            } catch (RuntimeException error) {
                                // An exception from the preferences, the support check or the
                                // launch leaves launched false and records state 3.
                                currentController.state = 3;
                            }
                        }
                        // The screen is refreshed even when the inner guards skipped the launch,
                        // so the template shows the current state.
                        refreshScreen();
                    }
                }
            }
        }

        /**
         * Asks LauncherState whether the given mode is enabled for the host context.
         */
        private static boolean queryEntrySupport(CarContext carContext, ServiceFeature mode) {
            return LauncherState.isModeEnabled(carContext, mode);
        }
    }

    /**
     * Shows either playback or a status message, based on the owning session's flags and the
     * controller state, and triggers launches as it starts and stops.
     */
    public static final class CarViewMediaScreen extends Screen {
        private final CarViewSession owner;
        private boolean pendingRefresh;

        public CarViewMediaScreen(CarContext context, CarViewSession owner) {
            super(context);
            this.owner = owner;
            // Observes the screen's own lifecycle. The observer also holds the owning session,
            // which onLifecycleEvent needs for its handler and controller.
            getLifecycle().addObserver(new LifecycleDispatcher(0, this, owner));
        }

        /** Entry point for the screen's lifecycle observer. */
        public static void dispatchLifecycleEvent(CarViewMediaScreen screen, CarViewSession session,
                LifecycleOwner provider, Lifecycle.Event event) {
            screen.onLifecycleEvent(session, provider, event);
        }

        /** Entry points for the screen's two actions. */
        public static void openMediaFor(CarViewMediaScreen screen) {
            screen.openMedia();
        }

        public static void onDismissedFor(CarViewMediaScreen screen) {
            screen.onDismissed();
        }

        /**
         * Invalidates only while the screen is started. Otherwise it sets a flag that ON_START
         * consumes, so a change made while hidden shows on return.
         */
        public void requestRefresh() {
            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                invalidate();
            } else {
                pendingRefresh = true;
            }
        }

        /**
         * Feeds an ACTION_MAIN intent to the controller and then runs the launch at once on the
         * current thread instead of posting it.
         */
        private void openMedia() {
            owner.controller.handleIntent(new Intent(Intent.ACTION_MAIN));
            owner.refreshRunnable.run();
        }

        /**
         * On start, the launch is re-posted. On stop or destroy, a queued launch is cancelled.
         */
        private void onLifecycleEvent(CarViewSession session, LifecycleOwner provider, Lifecycle.Event event) {
            if (event == Lifecycle.Event.ON_START) {
                if (pendingRefresh) {
                    pendingRefresh = false;
                    invalidate();
                }
                session.handler.removeCallbacks(session.refreshRunnable);
                session.handler.post(session.refreshRunnable);
            } else if (event == Lifecycle.Event.ON_STOP || event == Lifecycle.Event.ON_DESTROY) {
                session.handler.removeCallbacks(session.refreshRunnable);
                if (event == Lifecycle.Event.ON_STOP) {
                    CarViewController controller = session.controller;
                    // On stop, a controller in state 1 that has launched or resumed is marked
                    // pending again, so the next start reopens the entry screen.
                    if (!controller.closed && controller.state == 1
                        && (controller.launched || controller.resumed)) {
                        controller.launched = false;
                        controller.resumed = false;
                        controller.pending = true;
                    }
                }
            }
        }

        /**
         * Called each time the host needs the template. connect is attempted every time, and its
         * own guards stop duplicate binds.
         */
        @Override
        public Template onGetTemplate() {
            if (!owner.connecting && !owner.destroyed) {
                owner.connect();
            }
            // When dismissed or after a launch, playback is shown once connected; until then a
            // connecting or failed message is shown.
            if (owner.userDismissed || owner.controller.state == 1) {
                if (owner.connected) {
                    owner.releaseMediaService();
                    return new MediaPlaybackTemplate.Builder().build();
                }
                // connectionFailed takes priority, so a failed bind shows the failure text even
                // while a retry is pending.
                int statusRes = owner.connectionFailed ? R.string.media_connection_failed : R.string.media_connecting;
                return new MessageTemplate.Builder(getCarContext().getString(statusRes)).build();
            }
            // State 2 shows the hidden text without an open action. Any other state shows the
            // unavailable text with an action that names the current mode.
            boolean hidden = owner.controller.state == 2;
            int statusRes = hidden ? R.string.media_main_hidden : R.string.media_main_unavailable;
            MessageTemplate.Builder builder = new MessageTemplate.Builder(getCarContext().getString(statusRes));
            if (!hidden) {
                int titleRes = owner.controller.mode == ServiceFeature.FULLSCREEN
                    ? R.string.media_entry_fullscreen : R.string.media_entry_carview;
                String entryTitle = getCarContext().getString(titleRes);
                builder.addAction(new Action.Builder()
                    .setTitle(getCarContext().getString(R.string.media_open_screen, entryTitle))
                    .setOnClickListener(this::openMedia).build());
            }
            // The media controls action is always added, so the user can switch to the playback
            // branch from any message template.
            builder.addAction(new Action.Builder()
                .setTitle(getCarContext().getString(R.string.media_controls))
                .setOnClickListener(this::onDismissed).build());
            return builder.build();
        }

        /**
         * The dismissal lasts until onNewIntent accepts an intent, and invalidate rebuilds the
         * template at once.
         */
        private void onDismissed() {
            owner.userDismissed = true;
            invalidate();
        }
    }
}
