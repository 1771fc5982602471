/*
 * Runnable that performs one of many small deferred actions, chosen by taskId, casting target and
 * argument to whatever that case expects. Whichever thread runs the task performs the action. The
 * constructor checks nothing, so a mismatched id and object pair shows up as a ClassCastException
 * only in run. Some cases forward a result or error to a callback. Others guard a teardown with an
 * identity or flag check, so a stale task does nothing. The default case runs a Callable and
 * completes a future with its outcome.
 */
package com.garlalio.internal;

import androidx.credentials.CredentialManagerCallback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.widget.TextView;

import androidx.car.app.CarAppService;
import androidx.car.app.SessionInfo;
import androidx.car.app.SessionInfoIntentEncoder;
import androidx.car.app.hardware.common.CarResultStub;
import androidx.car.app.mediaextensions.analytics.client.AnalyticsCallback;
import androidx.car.app.mediaextensions.analytics.client.AnalyticsParser;
import androidx.credentials.exceptions.ClearCredentialUnknownException;

import com.garlalio.youtube.CarGreetingPlaybackService;

import com.google.firebase.inject.Provider;
import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import androidx.concurrent.futures.ResolvableFuture;

public final class TaskDispatcher implements Runnable {

    public final int taskId;
    public final Object target;
    public final Object argument;

    public TaskDispatcher(int taskId, Object target, Object argument) {
        this.taskId = taskId;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        // Ids 0 to 28 have their own cases; any other id falls to the default, which needs a
        // Callable target and a FutureHolder argument.
        switch (this.taskId) {
            case 0:
                WazeBridgeManager manager = (WazeBridgeManager) this.target;
                HlpSocketClient client = (HlpSocketClient) this.argument;
                Handler handler = manager.handler;
                // Only tear down if this client is still the active one.
                if (manager.wazeSession == client) {
                    // Clearing the session and callback, then removing the poll task, keeps later
                    // polls from reaching the old client.
                    manager.wazeSession = null;
                    manager.wazeCallback = null;
                    handler.removeCallbacks(manager.pollTask);
                    CarViewPrefs.saveWazeSpeedState(manager.context, -1, -1, false, false, "{}");
                    // The old client is handed to a LongPressRunnable on its own named thread; the
                    // reload is scheduled 3000 ms later on the handler.
                    new Thread(new LongPressRunnable(client, 1), "carview-waze-stop").start();
                    handler.postDelayed(manager.reloadTask, 3000L);
                }
                break;
            case 1:
                // Passing Runnable::run as the executor delivers parser callbacks on the current
                // thread.
                AnalyticsParser.parseAnalyticsBundle((Bundle) this.argument, Runnable::run, (AnalyticsCallback) this.target);
                break;
            case 2:
                Intent unbindIntent = new Intent();
                // The session is encoded into a blank Intent so that onUnbind can read it back
                // from the intent.
                SessionInfoIntentEncoder.encode((SessionInfo) this.argument, unbindIntent);
                ((CarAppService) this.target).onUnbind(unbindIntent);
                break;
            case 3:
                GreetingController controller = (GreetingController) this.target;
                Context context = (Context) this.argument;
                // Cancels the scheduled greeting only while the controller is open and the feature
                // is disabled; otherwise nothing happens.
                if (!controller.closed && !GreetingController.isEnabled(context)) {
                    controller.cancelScheduled();
                    break;
                }
                break;
            case 4:
                ((DialogResultConsumer) this.target).accept((String) this.argument);
                break;
            case 5:
                CarGreetingPlaybackService carGreetingPlaybackService = (CarGreetingPlaybackService) this.target;
                PlaybackRequest playbackRequest = (PlaybackRequest) this.argument;
                // Finishes only if the request is still the service's current one, so a task for a
                // replaced request does nothing.
                if (CarGreetingPlaybackService.current == playbackRequest) {
                    carGreetingPlaybackService.finishPlayback();
                    break;
                }
                break;
            case 6:
                ((DialogResultConsumer) this.target).accept((List) this.argument);
                break;
            case 7:
                ((GreetingDownloadCallback) this.target).accept((File) this.argument);
                break;
            case 8:
                CarResultStub.c((Map.Entry) this.target, this.argument);
                break;
            case 9:
                ((MessageSink) this.target).appendText((String) this.argument);
                break;
            case 10:
                CarBrowserActivity.invokeSetSafetyNotice((CarBrowserActivity) this.target, (TextView) this.argument);
                break;
            case 11:
                CarBrowserActivity.invokeNavigateTo((CarBrowserActivity) this.target, (String) this.argument);
                break;
            case 12:
                Activity activity = (Activity) this.target;
                AlertDialog alertDialog = (AlertDialog) this.argument;
                ServiceHandle serviceHandle = null;
                try {
                    // If the lookup fails, the handle stays null and the dialog task is still
                    // posted.
                    serviceHandle = ServiceLocator.lookup();
                } catch (Exception unused) {
                }
                // A main-looper Handler posts the DialogTask, so the dialog work runs on the UI
                // thread whatever thread this case runs on.
                new Handler(Looper.getMainLooper()).post(new DialogTask(activity, alertDialog, serviceHandle, 5));
                break;
            case 13:
                ActiveGuard guard = (ActiveGuard) this.target;
                Runnable runnable = (Runnable) this.argument;
                // The runnable is skipped once the guard is cancelled.
                if (!guard.cancelled) {
                    runnable.run();
                    break;
                }
                break;
            case 14:
                ((SpeechResultConsumer) this.target).accept((String) this.argument);
                break;
            case 15:
                ProviderSlot providerSlot = (ProviderSlot) this.target;
                Provider pendingResult = (Provider) this.argument;
                // A slot can be provided only once. While delegate is EMPTY, the handler is taken
                // and cleared and the provider installed under the slot's lock; a later call
                // throws IllegalStateException.
                if (providerSlot.delegate == ProviderSlot.EMPTY) {
                    ErrorThrower slotHandler;
                    synchronized (providerSlot) {
                        slotHandler = providerSlot.handler;
                        providerSlot.handler = null;
                        providerSlot.delegate = pendingResult;
                    }
                    slotHandler.getClass();
                } else {
                    ErrorThrower.throwIllegalState("provide() can be called only once.");
                }
                break;
            case 16:
                ResultCollector resultCollector = (ResultCollector) this.target;
                Provider pendingResult2 = (Provider) this.argument;
                // Under the collector's lock, a provider is queued while values is null, and
                // resolved immediately once values exists.
                synchronized (resultCollector) {
                    if (resultCollector.values == null) {
                        resultCollector.pendingProviders.add(pendingResult2);
                    } else {
                        resultCollector.values.add(pendingResult2.get());
                    }
                }
                break;
            case 17:
                ((CallbackHost) this.target).getCallback().onResult((WrapperHolder) this.argument);
                break;
            case 18:
                ((CallbackHost) this.target).getCallback().onError(((PayloadResult) this.argument).error);
                break;
            case 19:
                ((CallbackHost) this.target).getCallback().onError((CredentialException) this.argument);
                break;
            case 20:
                ((CredentialManagerCallback) this.target).onError(this.argument);
                break;
            case 21:
                ((GetCredentialHandler) this.target).getCallback().onError(((PayloadResult) this.argument).error);
                break;
            case 22:
                ((GetCredentialHandler) this.target).getCallback().onResult((WrapperHolder) this.argument);
                break;
            case 23:
                ((GetCredentialHandler) this.target).getCallback().onError((ResponseResult) this.argument);
                break;
            case 24:
                ((GetCredentialHandler) this.target).getCallback().onError((CredentialException) this.argument);
                break;
            case 25:
                ((CredentialManagerCallback) this.target).onError(new ClearCredentialUnknownException(((Exception) this.argument).getMessage()));
                break;
            case 26:
                ((CredentialManagerCallback) this.target).onError(((PayloadResult) this.argument).error);
                break;
            case 27:
                ThreadConfig threadConfig = (ThreadConfig) this.target;
                Runnable runnable2 = (Runnable) this.argument;
                // The thread priority and StrictMode policy are applied to the current thread
                // before the runnable runs, and neither is restored afterwards. A null policy
                // leaves the current one in place.
                android.os.Process.setThreadPriority(threadConfig.priority);
                StrictMode.ThreadPolicy threadPolicy = threadConfig.threadPolicy;
                if (threadPolicy != null) {
                    StrictMode.setThreadPolicy(threadPolicy);
                }
                runnable2.run();
                break;
            case 28:
                TransitionHost transitionHost = (TransitionHost) this.target;
                LazyResource lazyResource = (LazyResource) this.argument;
                // Ends the container's pending view transition, then marks the resource complete.
                transitionHost.container.endViewTransition(null);
                lazyResource.complete();
                break;
            default:
                Callable callable = (Callable) this.target;
                FutureHolder futureHolder = (FutureHolder) this.argument;
                try {
                    Object callResult = callable.call();
                    // Only the first completion wins; a later result is dropped.
                    ((ResolvableFuture) futureHolder.delegate).set(callResult);
                    break;
                } catch (Exception e) {
                    // If the callable throws, the future completes exceptionally instead of the
                    // exception escaping run.
                    futureHolder.setException(e);
                    break;
                }
        }
    }
}
