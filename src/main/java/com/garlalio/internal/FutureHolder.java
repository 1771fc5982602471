/*
 * A single class that plays many roles, with most methods casting the shared delegate to the type
 * their role needs. That type is MainActivity for the voice and car-command callbacks,
 * FirebaseAuth for sign-out and token updates, Context for choosing a credential provider, and a
 * WebView provider factory for the boundary calls, among others. The car-facing methods check
 * canStartVoiceSession, and usually the YouTube WebView, before acting; when they cannot act they
 * return false or do nothing. The panel and voice-prompt dialogs share activity.termsDialog, with
 * a non-null secondaryHelper marking a panel; dismissDialog clears both fields.
 * parseAuthorizedDomains and startContinuityOutput store what they build in delegate, so the
 * holder's role changes after them.
 */
package com.garlalio.internal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.BaseBundle;
import android.os.Build;
import android.os.DeadObjectException;
import android.os.Parcel;
import android.support.v4.media.session.MediaSessionCompat;
import android.webkit.WebView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.profileinstaller.ProfileInstallReceiver;

import com.garlalio.youtube.HomeLauncherView;
import com.garlalio.youtube.MainActivity;
import com.garlalio.youtube.SettingsActivity;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.RootTelemetryConfiguration;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.auth.FirebaseAuth;
import com.nghien.carviewapp.duodirect.auto.R;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import androidx.concurrent.futures.ResolvableFuture;

import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;
import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Shared implementation behind several callback and bridge roles; delegate holds the object each role acts on.
public final class FutureHolder implements ActivityResultCallback,
        Callback3,
        AssistantController,
        StatusFailureListener,
        WebViewProviderFactory2,
        PairConsumer,
        UserTokenListener,
        ResultCallback2,
        StringParser,
        SplitStrategy,
        ProfileResultListener {

    public static FutureHolder instance;
    public static final RootTelemetryConfiguration emptyOptions = new RootTelemetryConfiguration(0, false, false, 0, 0);
    public static final SharedState sharedState = new SharedState(1);
    public static final Object lock = new Object();

    /**
     * Each method casts this to the type its role needs, so calling a method for a role other than
     * the one the holder was built for fails with ClassCastException.
     */
    public Object delegate;

    public FutureHolder(Object delegate) {
        this.delegate = delegate;
    }

    public FutureHolder(Context context) {
        this.delegate = context;
    }

    @Override
    public StringParser parse(String json) throws ApiException {
        // Replaces delegate with the parsed domain list and returns this holder, so the caller
        // reads the result from delegate.
        parseAuthorizedDomains(json);
        return this;
    }

    public FutureHolder(FirebaseAuth auth) {
        // A null FirebaseAuth is rejected at construction instead of surfacing later in
        // onStatusFailure or onResult.
        Objects.requireNonNull(auth);
        this.delegate = auth;
    }

    /**
     * Picks a credential backend from the device and the request. The clear-restore request type,
     * and television or automotive devices, get loadManifestProvider's result. Other devices on
     * API 34 or later use the framework backend when it reports available and fall back to the
     * manifest provider otherwise. API 33 or earlier also uses the manifest provider. Example: a
     * phone on API 34 whose framework backend is unavailable gets loadManifestProvider's result,
     * which may be null.
     */
    public static CredentialManagerDelegate getBestProvider(FutureHolder factory, Object request) {
        if (request.equals("androidx.credentials.TYPE_CLEAR_RESTORE_CREDENTIAL")) {
            return factory.loadManifestProvider();
        }
        if (request instanceof CredentialOptions) {
            // Only checks that every option has the expected type
            for (androidx.credentials.CredentialOption option : (List<androidx.credentials.CredentialOption>) ((CredentialOptions) request).credentialOptions) {
            }
        }
        // factory.delegate must be a Context from here on; the clear-restore case above returns
        // before this cast.
        Context context = (Context) factory.delegate;
        if (!context.getPackageManager().hasSystemFeature("android.software.leanback")
                && !context.getPackageManager().hasSystemFeature("android.hardware.type.automotive")) {
            int sdk = Build.VERSION.SDK_INT;
            FrameworkCredentialBackend frameworkBackend = null;
            if (sdk >= 34) {
                FrameworkCredentialBackend candidate = new FrameworkCredentialBackend(context);
                if (candidate.isAvailableOnDevice()) {
                    frameworkBackend = candidate;
                }
                if (frameworkBackend == null) {
                    return factory.loadManifestProvider();
                }
                return frameworkBackend;
            }
            if (sdk <= 33) {
                return factory.loadManifestProvider();
            }
            return null;
        }
        return factory.loadManifestProvider();
    }

    /**
     * Lazily creates one shared holder under the class lock; it uses the no-argument constructor,
     * so its delegate starts null.
     */
    public static synchronized FutureHolder getInstance() {
        if (instance == null) {
            instance = new FutureHolder();
        }
        return instance;
    }

    /**
     * Fails the future only while it holds no value; a future that already has an outcome keeps
     * it.
     */
    public void setException(Exception error) {
        ((ResolvableFuture) delegate).setException(error);
    }

    // Loops a silent stereo buffer so the audio output stays active
    public void startContinuityOutput() {
        // Runs only while delegate is null; once the track is stored in delegate, later calls
        // return at once.
        if ((AudioTrack) delegate == null) {
            // 9600 16-bit samples fill exactly the 19200-byte buffer; with two channels that is
            // 4800 frames, which is 0.1 s at 48000 Hz.
            short[] silence = new short[9600];
            AudioTrack track = new AudioTrack.Builder()
                    .setAudioAttributes(new AudioAttributes.Builder().setUsage(1).setContentType(2).build())
                    .setAudioFormat(new AudioFormat.Builder().setSampleRate(48000).setEncoding(2).setChannelMask(12)
                            .build())
                    .setBufferSizeInBytes(19200)
                    .setTransferMode(0)
                    .build();
            try {
                // Both the written count and setLoopPoints's status are checked. Loop points 0 to
                // 4800 span every frame, and a loop count of -1 repeats without end.
                if (track.write(silence, 0, 9600) != 9600 || track.setLoopPoints(0, 4800, -1) != 0) {
                    throw new IllegalStateException("Cannot prepare continuity output");
                }
                track.play();
                // delegate is set only after play succeeds; the catch block relies on this to tell
                // a failed track from a stored one.
                delegate = track;
            } catch (Throwable e) {
                // Any failure before the assignment releases the new track so it does not hold
                // audio resources, then rethrows the original Throwable.
                if ((AudioTrack) delegate != track) {
                    track.release();
                }
                throw e;
            }
        }
    }

    // Returns the single available provider declared in the manifest, or null if none or several
    public CredentialManagerDelegate loadManifestProvider() {
        try {
            Context context = (Context) delegate;
            // The package info must include services and their meta-data, or the loop below finds
            // no provider class names.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 132);
            ArrayList classNames = new ArrayList<>();
            ServiceInfo[] services = packageInfo.services;
            if (services != null) {
                for (ServiceInfo info : services) {
                    BaseBundle metaData = info.metaData;
                    if (metaData != null) {
                        // Each service may name one provider class under this meta-data key;
                        // services without the key are ignored.
                        String className = metaData.getString("androidx.credentials.CREDENTIAL_PROVIDER_KEY");
                        if (className != null) {
                            classNames.add(className);
                        }
                    }
                }
            }
            List providerNames = CollectionUtils.toList(classNames);
            if (providerNames.isEmpty()) {
                return null;
            }
            CredentialManagerDelegate found = null;
            // Each name is instantiated by reflection through a Context constructor. Classes that
            // fail to load or construct, or that report unavailable, are skipped. The first
            // available one is kept, and a second available one reaches the return null below.
            // Example: names A and B both available give null; A failing and B available give B.
            for (String name : (List<String>) providerNames) {
                try {
                    CredentialManagerDelegate backend = (CredentialManagerDelegate) Class.forName(name)
                            .getConstructor(Context.class).newInstance(context);
                    if (!backend.isAvailableOnDevice()) {
                        continue;
                    }
                    if (found == null) {
                        found = backend;
                        continue;
                    }
                } catch (Throwable e) {
                    continue;
                }
                return null;
            }
            return found;
        } catch (Throwable thrown) {
            // Checked exceptions, such as getPackageInfo's missing-package exception, escape
            // unchanged through sneakyThrow.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Holds this holder's monitor and then the manager's while building; other code that takes
     * both should use the same order. manager.value must be a KeysetBuilder whose build result is
     * a SourceListProto.
     */
    public synchronized Dispatcher snapshotHandle() throws GeneralSecurityException {
        DetailInfo manager = (DetailInfo) delegate;
        Dispatcher handle;
        synchronized (manager) {
            handle = Dispatcher.fromKeyset((SourceListProto) ((KeysetBuilder) manager.value).build());
        }
        return handle;
    }

    public void parseAuthorizedDomains(String json) throws ApiException {
        try {
            // The JSON is parsed before delegate is touched, so malformed input throws and leaves
            // delegate as it was.
            JSONObject object = new JSONObject(json);
            // A fresh list replaces delegate on each call; a missing or non-array
            // authorizedDomains leaves it empty. Example: authorizedDomains holding a.com and
            // b.com gives the list [a.com, b.com].
            delegate = new ArrayList<>();
            JSONArray domains = object.optJSONArray("authorizedDomains");
            if (domains != null) {
                for (int i = 0; i < domains.length(); i++) {
                    ((ArrayList) delegate).add(domains.getString(i));
                }
            }
        } catch (JSONException e) {
            // The JSONException, the tag om0 and the raw input go to ParseErrors.wrap, whose
            // result is thrown.
            throw ParseErrors.wrap(e, "om0", json);
        }
    }

    @Override
    public boolean isYoutubeMode() {
        MainActivity activity = (MainActivity) delegate;
        // True only when the activity is not in web-browser mode and wasPlaying is set.
        return !activity.webBrowserMode && activity.wasPlaying;
    }

    @Override
    public void accept(Object client, Object resultSource) {
        // Sends the Parcelable held in delegate to the account service as transaction 3. The
        // StatusCallbackStub wraps taskCompletionSource and travels as the callback binder.
        BaseGmsClient authApi = (BaseGmsClient) client;
        TaskCompletionSource taskCompletionSource = (TaskCompletionSource) resultSource;
        StatusCallbackStub callback = new StatusCallbackStub(taskCompletionSource, 1);
        BaseProxy accountService;
        try {
            accountService = (BaseProxy) authApi.getService();
        } catch (DeadObjectException e) {
            // A dead service leaves the call unwrapped, like the binder failures below.
            throw sneakyThrow(e);
        }
        android.os.Parcelable request = (android.os.Parcelable) delegate;
        Parcel parcel = accountService.obtainRequest();
        // The callback binder is written before the request. Parcel reads are sequential, so this
        // order must match what the receiving side reads.
        parcel.writeStrongBinder(callback);
        ParcelWriter.writeParcelable(parcel, request);
        accountService.transactAndRead(3, parcel);
    }

    @Override
    public void showPanelMessage(String title, String message) {
        MainActivity activity = (MainActivity) delegate;
        if (activity.canStartVoiceSession()) {
            // A null secondaryHelper means termsDialog is absent or is the voice prompt, so any
            // open dialog is dismissed and a panel dialog is built. An existing panel is reused,
            // and only its message changes.
            if (activity.secondaryHelper == null) {
                if (activity.termsDialog != null) {
                    activity.termsDialog.dismiss();
                }
                activity.secondaryHelper = new CaviPanelView(activity, new ActionListener2(this, 22));
                activity.termsDialog = new AlertDialog.Builder(activity)
                        .setView(activity.secondaryHelper)
                        .setOnCancelListener(new CancelListener(this, 1))
                        .create();
            }
            activity.secondaryHelper.showMessage(title, message);
            activity.termsDialog.show();
            if (activity.termsDialog.getWindow() != null) {
                // Gives the window a transparent background and wrap-content height. Its width is
                // 360 dp or the screen width minus 24 px, whichever is smaller. Example: density
                // 2.0 on a 600 px wide screen gives min(720, 576) = 576 px.
                activity.termsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                activity.termsDialog.getWindow().setLayout(
                        Math.min(Math.round(360.0f * activity.getResources().getDisplayMetrics().density),
                                activity.getResources().getDisplayMetrics().widthPixels - 24),
                        -2);
            }
        }
    }

    @Override
    public boolean handleCommand(CarCommand command) {
        MainActivity activity = (MainActivity) delegate;
        if (!activity.canStartVoiceSession() || activity.youtubeWebView == null) {
            return false;
        }

        // Dispatch is on the enum ordinal, so reordering or inserting CarCommand constants changes
        // which action each value triggers. Unlisted ordinals return false, as does any command
        // while the session cannot start or the WebView is missing.
        int code = command.ordinal();
        if (code == 2) {
            activity.mainContainer.onCustomize();
            return true;
        } else if (code == 20 || code == 36) {
            // Ordinals 20 and 36 return whatever mainContainer.onAction reports.
            return activity.mainContainer.onAction(command);
        } else if (code == 25) {
            KeyUtils.requestManualFullscreen(activity.youtubeWebView, -1.0f, -1.0f);
            return true;
        } else if (code == 26) {
            activity.mainContainer.onChooseImage();
            return true;
        } else if (code == 31) {
            // Auto fullscreen is suppressed on the view before the page is asked to leave
            // fullscreen. The optional call does nothing when the document has neither exit
            // function.
            KeyUtils.setAutoFullscreenSuppressed(activity.youtubeWebView, true);
            activity.youtubeWebView.evaluateJavascript("(document.exitFullscreen || document.webkitExitFullscreen)?.call(document)", null);
            return true;
        } else if (code == 32) {
            activity.mainContainer.disableSplit();
            return true;
        } else {
            switch (code) {
                case 14:
                    // Leaves web fullscreen before loading the mobile YouTube home page without
                    // fullscreen.
                    activity.exitWebFullscreen();
                    activity.loadYoutubeUrl("https://m.youtube.com/", false);
                    return true;
                case 15:
                    return CarViewHelpers3.launchLauncherDemo(activity);
                case 16:
                    activity.showBrowserOverlay();
                    return true;
                case 17:
                    activity.startActivity(new Intent(activity, SettingsActivity.class));
                    return true;
                case 18:
                    // Returns true even when there is no history, so a back command is reported as
                    // handled either way.
                    if (activity.youtubeWebView.canGoBack()) {
                        activity.youtubeWebView.goBack();
                        return true;
                    }
                    return true;
                default:
                    switch (code) {
                        case 33:
                            activity.youtubeWebView.reload();
                            return true;
                        case 37:
                            return CarViewHelpers3.launchCarView(activity);
                        default:
                            return false;
                    }
            }
        }
    }

    @Override
    public final WebViewProviderBoundaryInterface createWebView(WebView webview) {
        // delegate must be the WebView provider factory boundary object; the returned handler is
        // cast to the support-library interface by reflection.
        return BoundaryInterfaceReflectionUtil.castToSuppLibClass(WebViewProviderBoundaryInterface.class,
                ((WebViewProviderFactoryBoundaryInterface) delegate).createWebView(webview));
    }

    @Override
    public final String[] getFeatureNames() {
        // Feature names come straight from the factory, without conversion.
        return ((WebViewProviderFactoryBoundaryInterface) delegate).getSupportedFeatures();
    }

    @Override
    public void onSuccess(StringParser value) {
        // The value must be an AuthProviderResult; it goes unchanged to the Dispatcher held in
        // delegate.
        AuthProviderResult result = (AuthProviderResult) value;
        ((Dispatcher) delegate).deliverResult(result);
    }

    @Override
    public void onActivityResult(Object output) {
        ActivityResult result = (ActivityResult) output;
        FeatureBase featureBase = (FeatureBase) delegate;
        // Results are matched to pending requests first in, first out, so each launch must queue
        // its PendingRequest in the order its result comes back. An empty queue or an unknown
        // feature name drops the result. Example: launches for A with code 1 and then B with code
        // 2 send the first result to A's module with code 1.
        PendingRequest target = featureBase.pendingRequests.pollFirst();
        if (target != null) {
            String featureName = target.featureName;
            int requestCode = target.requestCode;
            FeatureModule module = featureBase.modules.findModule(featureName);
            if (module != null) {
                module.onActivityResult(requestCode, result.getResultCode(), result.getData());
            }
        }
    }

    @Override
    public void onError(MediaServiceConnection connection, Throwable error) {
        VoiceSearchController controller = (VoiceSearchController) delegate;
        // A closed controller ignores any later connection callback.
        if (controller.closed) {
            return;
        }
        // Clears mediaController and then runs deferredStart, as onComplete does after a success,
        // so unless the controller is closed deferredStart runs however the connection ends.
        controller.mediaController = null;
        controller.deferredStart.run();
    }

    @Override
    public StaticsBoundaryInterface getStatics() {
        // Same reflective conversion as createWebView, applied to the statics object.
        return BoundaryInterfaceReflectionUtil.castToSuppLibClass(StaticsBoundaryInterface.class,
                ((WebViewProviderFactoryBoundaryInterface) delegate).getStatics());
    }

    @Override
    public boolean isForeground() {
        return ((MainActivity) delegate).resumed;
    }

    /**
     * Only locking pauses playback; unlocking just clears the flag.
     */
    @Override
    public void setPlaybackLocked(boolean flag) {
        MainActivity activity = (MainActivity) delegate;
        activity.playbackLocked = flag;
        if (flag) {
            activity.pause();
        }
    }

    @Override
    public boolean isOnExternalDisplay() {
        return ((MainActivity) delegate).onExternalDisplay;
    }

    @Override
    public boolean seek(int position, boolean isAbsolute) {
        MainActivity activity = (MainActivity) delegate;
        if (!activity.canStartVoiceSession() || activity.youtubeWebView == null) {
            return false;
        }
        if (isAbsolute) {
            // The position is widened to long before the multiplication by 1000, so large values
            // do not overflow int. Example: 3000000 becomes seekTo(3000000000).
            long positionMs = position;
            activity.seekTo(positionMs * 1000);
            return true;
        }
        // Relative seeks pass the raw value to PlayerControls.seekRelative without scaling.
        PlayerControls.seekRelative(activity.youtubeWebView, position);
        return true;
    }

    @Override
    public void dismissDialog() {
        MainActivity activity = (MainActivity) delegate;
        if (activity.termsDialog != null) {
            activity.termsDialog.dismiss();
        }
        // Both fields are cleared even when no dialog exists, so the next panel or voice prompt
        // builds a new dialog.
        activity.termsDialog = null;
        activity.secondaryHelper = null;
    }

    @Override
    public void onVoiceReady() {
    }

    @Override
    public boolean openYoutube(String packageName, boolean isFullscreen, boolean isHideParam) {
        MainActivity activity = (MainActivity) delegate;
        boolean hasWebView = false;
        // Repeats loadYoutube's readiness check so the caller gets false instead of a silent
        // no-op.
        if (activity.canStartVoiceSession() && activity.youtubeWebView != null) {
            hasWebView = true;
        }
        if (!hasWebView) {
            return false;
        }
        loadYoutube(packageName, isFullscreen);
        return true;
    }

    @Override
    public void onStatusFailure(Status status) {
        int code = status.getStatusCode();
        // Only these four status codes sign the user out; any other failure is ignored.
        if (code == 17011 || code == 17021 || code == 17005 || code == 17091) {
            ((FirebaseAuth) delegate).signOut();
        }
    }

    @Override
    public void onComplete(MediaServiceConnection connection) {
        VoiceSearchController controller = (VoiceSearchController) delegate;
        if (controller.closed) {
            return;
        }
        // mediaController is set only when the connection has a session; otherwise it keeps its
        // earlier value when deferredStart runs.
        CarViewMediaCallback mediaCallback = connection.getSession();
        MediaSessionCompat session = mediaCallback == null ? null : mediaCallback.getMediaSession();
        if (session != null) {
            controller.mediaController = session.getController();
        }
        controller.deferredStart.run();
    }

    @Override
    public void pause() {
        ((MainActivity) delegate).pause();
    }

    @Override
    public void play() {
        ((MainActivity) delegate).resume();
    }

    @Override
    public boolean openApp(String appName) {
        MainActivity activity = (MainActivity) delegate;
        // Returns false for a name without a known URL or a session that cannot start. Otherwise
        // the activity switches to browser mode before the URL loads.
        String url = HomeLauncherView.urlForName(appName);
        boolean supported = url != null && activity.canStartVoiceSession();
        if (!supported) {
            return false;
        }
        activity.enterBrowserMode();
        activity.loadBrowserUrl(url);
        return true;
    }

    @Override
    public boolean searchInApp(String query, boolean isActionSearch, String appName) {
        MainActivity activity = (MainActivity) delegate;
        // appName must be non-null and is matched exactly, so only the lowercase google maps goes
        // to openMapsSearch. Any other name goes to VoiceController.tryOpenWaze, which is not
        // called when the session cannot start.
        if (appName.equals("google maps")) {
            return openMapsSearch(query, isActionSearch);
        }
        boolean canStart = activity.canStartVoiceSession();
        return canStart && com.garlalio.youtube.VoiceController.tryOpenWaze(activity, query, isActionSearch, appName);
    }

    @Override
    public Iterator split(DetailInfo item, CharSequence charSequence) {
        CompiledPattern parent = (CompiledPattern) delegate;
        // Each call makes a new matcher from the parent pattern, so iterators never share matcher
        // state.
        return new SplittingIterator(charSequence, parent.pattern.matcher(charSequence), 1);
    }

    @Override
    public void report(int resultCode, Object extras) {
        // For codes 6, 7 and 8, extras must be a Throwable or null because it is cast. Every code
        // is then stored as the receiver's result code.
        if (resultCode == 6 || resultCode == 7 || resultCode == 8) {
            Throwable error = (Throwable) extras;
        }
        ((ProfileInstallReceiver) delegate).setResultCode(resultCode);
    }

    @Override
    public boolean skipTrack(boolean forward) {
        MainActivity activity = (MainActivity) delegate;
        if (!activity.canStartVoiceSession() || activity.youtubeWebView == null) {
            return false;
        }
        // true moves to the next track and false to the previous one; both return true once the
        // guard passes.
        if (forward) {
            activity.next();
        } else {
            activity.previous();
        }
        return true;
    }

    @Override
    public void onResult(TokenInfo result, AuthUser callback) {
        Checks.checkNotNull(result);
        Checks.checkNotNull(callback);
        // The token is attached before updateCurrentUser, so the user passed on already carries
        // it.
        callback.token = result;
        ((FirebaseAuth) delegate).updateCurrentUser(callback);
    }

    @Override
    public boolean openMapsSearch(String packageName, boolean isHideParam) {
        MainActivity activity = (MainActivity) delegate;
        // Unlike the other commands, this also refuses in web-browser mode, and it returns false
        // when mainContainer is null; otherwise it returns handleInput's result.
        if (!activity.canStartVoiceSession() || activity.youtubeWebView == null || activity.webBrowserMode) {
            return false;
        }
        return activity.mainContainer != null && activity.mainContainer.handleInput(packageName, isHideParam);
    }

    @Override
    public void showVoicePrompt(String message) {
        MainActivity activity = (MainActivity) delegate;
        if (!activity.canStartVoiceSession()) {
            return;
        }
        // A stored panel dialog is dropped first. The prompt dialog is built once and reused; later
        // calls only change its message.
        if (activity.secondaryHelper != null) {
            dismissDialog();
        }
        if (activity.termsDialog == null) {
            activity.termsDialog = new AlertDialog.Builder(activity)
                    .setTitle(R.string.voice_search)
                    .setMessage(message)
                    .setNegativeButton(R.string.voice_cancel_search,
                            new DialogActionListener(this, 2))
                    .setOnCancelListener(new CancelListener(this, 0))
                    .create();
        }
        activity.termsDialog.setMessage(message);
        activity.termsDialog.show();
    }

    @Override
    public void loadYoutube(String packageName, boolean isFullscreen) {
        MainActivity activity = (MainActivity) delegate;
        if (!activity.canStartVoiceSession() || activity.youtubeWebView == null) {
            return;
        }
        // Fullscreen is exited before the new URL loads. When the session cannot start or the
        // WebView is missing, the call does nothing and reports nothing.
        activity.exitWebFullscreen();
        activity.loadYoutubeUrl(packageName, isFullscreen);
    }

    /**
     * The message becomes a status through AuthErrors.toStatus and is delivered as an error on the
     * Dispatcher held in delegate.
     */
    @Override
    public void onFailure(String message) {
        ((Dispatcher) delegate).deliverError(AuthErrors.toStatus(message));
    }

    /**
     * Leaves delegate null, which getInstance's holder and startContinuityOutput's first call
     * start from.
     */
    public FutureHolder() {
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Declared to return RuntimeException so callers can write throw sneakyThrow(e) and end
        // the path; it never actually returns.
        throw (T) thrown;
    }
}
