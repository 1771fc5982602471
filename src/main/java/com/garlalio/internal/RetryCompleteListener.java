/*
 * Turns a finished Task into a method-invocation telemetry record and queues it on the hub's
 * handler. onComplete checks that telemetry is on, then finds the request's MatchContext by
 * requestKey. It takes batching limits from the root configuration, or defaults when there is
 * none, and lets findThrottleEntry narrow them per connection. It then maps the task outcome to
 * status and result codes and wraps everything in a PendingStatusRecord. Any failed lookup or
 * filter ends the call without sending anything.
 */
package com.garlalio.internal;

import android.os.Handler;
import android.os.SystemClock;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.ConnectionTelemetryConfiguration;
import com.google.android.gms.common.internal.RootTelemetryConfiguration;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class RetryCompleteListener implements OnCompleteListener {
    public final ApiClientHub clientManager;
    /**
     * Serves as the method key checked against the allow and disallow lists, and as the first
     * field of the StatusRecord.
     */
    public final int clientId;
    public final CacheKey requestKey;
    /**
     * Wall-clock start time copied into the record; a value of zero or less turns timing off.
     */
    public final long startTime;
    /**
     * Subtracted from SystemClock.elapsedRealtime() to get elapsedMillis, so it must be taken from
     * that same clock, not from System.currentTimeMillis().
     */
    public final long deadline;

    public RetryCompleteListener(ApiClientHub apiClientHub, int clientId, CacheKey cacheKey, long startTime, long deadline) {
        this.clientManager = apiClientHub;
        this.clientId = clientId;
        this.requestKey = cacheKey;
        this.startTime = startTime;
        this.deadline = deadline;
    }

    /**
     * Returns the connection's telemetry configuration only when three things hold:
     * method-invocation telemetry is on for it, methodKey passes the lists, and the context's
     * invocationCount is still below the logging cap. Otherwise it returns null.
     */
    public static ConnectionTelemetryConfiguration findThrottleEntry(MatchContext matchContext, ApiClientBase client, int methodKey) {
        ParcelableResult3 parcelableResult3 = client.u;
        ConnectionTelemetryConfiguration payload = parcelableResult3 == null ? null : parcelableResult3.payload;
        if (payload == null || !payload.getMethodInvocationTelemetryEnabled()) {
            return null;
        }
        int[] includedKeys = payload.getMethodInvocationMethodKeyAllowlist();
        // When an allow list exists the disallow list is never read, and methodKey must appear in
        // the allow list.
        if (includedKeys != null) {
            // an allow list only lets listed keys through
            boolean included = false;
            for (int key : includedKeys) {
                if (key == methodKey) {
                    included = true;
                    break;
                }
            }
            if (!included) {
                return null;
            }
        } else {
            int[] excludedKeys = payload.getMethodInvocationMethodKeyDisallowlist();
            if (excludedKeys != null) {
                for (int key : excludedKeys) {
                    if (key == methodKey) {
                        return null;
                    }
                }
            }
        }
        // The comparison is strictly below: with a cap of 3, counts 0 to 2 pass and 3 returns
        // null.
        if (matchContext.invocationCount < payload.getMaxMethodInvocationsLogged()) {
            return payload;
        }
        return null;
    }

    @Override
    public final void onComplete(Task task) {
        long startTime = this.startTime;
        ApiClientHub apiClientHub = this.clientManager;
        // Each guard below ends the call silently. Nothing is queued when telemetry is off, when
        // the request's context is gone or when its connection is not an ApiClientBase.
        if (apiClientHub.isTelemetryEnabled()) {
            RootTelemetryConfiguration config = (RootTelemetryConfiguration) FutureHolder.getInstance().delegate;
            // A missing root configuration does not stop recording; the defaults further down
            // apply instead.
            if (config == null || config.getMethodInvocationTelemetryEnabled()) {
                MatchContext matchContext = (MatchContext) apiClientHub.clients.get(this.requestKey);
                if (matchContext != null) {
                    ClientConnection clientConnection = matchContext.connection;
                    if (clientConnection instanceof ApiClientBase) {
                        ApiClientBase client = (ApiClientBase) clientConnection;
                        int connectionResultCode = 0;
                        // Timing needs a positive start time, and when configuration exists its
                        // timing flags must also allow it.
                        boolean timingEnabled = startTime > 0;
                        int clientVersion = client.p;
                        int version;
                        int batchPeriodMillis;
                        int maxBatchSize;
                        if (config != null) {
                            timingEnabled &= config.getMethodTimingTelemetryEnabled();
                            batchPeriodMillis = config.getBatchPeriodMillis();
                            maxBatchSize = config.getMaxMethodInvocationsInBatch();
                            version = config.getVersion();
                            if (client.u != null && !client.e()) {
                                // When this branch runs, a null entry drops the record entirely.
                                // Otherwise the entry's timing flag and logging cap replace the
                                // root values, while batch period and version stay from the root
                                // configuration.
                                ConnectionTelemetryConfiguration throttleEntry = findThrottleEntry(matchContext, client, this.clientId);
                                if (throttleEntry == null) {
                                    return;
                                }
                                timingEnabled = throttleEntry.getMethodTimingTelemetryEnabled() && startTime > 0;
                                maxBatchSize = throttleEntry.getMaxMethodInvocationsLogged();
                            }
                        } else {
                            // Without root configuration the record uses a 5000 ms batch period,
                            // version 0 and at most 100 invocations per batch.
                            batchPeriodMillis = 5000;
                            version = 0;
                            maxBatchSize = 100;
                        }
                        int elapsedMillis = -1;
                        int statusCode;
                        // Status is 0 on success, 100 when cancelled, 101 for a failure that is
                        // not an ApiException. The result code is -1 when none is available.
                        if (task.isSuccessful()) {
                            statusCode = 0;
                        } else if (task.isCanceled()) {
                            connectionResultCode = -1;
                            statusCode = 100;
                        } else {
                            Exception exception = task.getException();
                            if (exception instanceof ApiException) {
                                Status status = ((ApiException) exception).getStatus();
                                statusCode = status.getStatusCode();
                                ConnectionResult outcome = status.getConnectionResult();
                                if (outcome != null) {
                                    connectionResultCode = outcome.getErrorCode();
                                } else {
                                    connectionResultCode = -1;
                                }
                            } else {
                                statusCode = 101;
                                connectionResultCode = -1;
                            }
                        }
                        long currentTimeMillis;
                        if (timingEnabled) {
                            currentTimeMillis = System.currentTimeMillis();
                            // Example: deadline 1000 and elapsedRealtime 1250 give 250 ms. The
                            // cast to int keeps only the low 32 bits of longer spans.
                            elapsedMillis = (int) (SystemClock.elapsedRealtime() - this.deadline);
                        } else {
                            // With timing off, both timestamps go out as 0 and elapsedMillis stays
                            // -1.
                            startTime = 0L;
                            currentTimeMillis = 0L;
                        }
                        StatusRecord statusRecord = new StatusRecord(this.clientId, statusCode, connectionResultCode, startTime, currentTimeMillis, null, null, clientVersion, elapsedMillis);
                        PendingStatusRecord pendingRecord = new PendingStatusRecord(statusRecord, version, batchPeriodMillis, maxBatchSize);
                        Handler handler = apiClientHub.handler;
                        // Message 18 carries the pending record to the hub's handler, so the
                        // record is processed on that handler's Looper thread.
                        handler.sendMessage(handler.obtainMessage(18, pendingRecord));
                    }
                }
            }
        }
    }
}
