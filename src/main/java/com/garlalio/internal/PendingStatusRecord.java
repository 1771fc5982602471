package com.garlalio.internal;

/** One call's telemetry record waiting to be sent, with the batching it is sent under. */
public final class PendingStatusRecord {
    public final StatusRecord record;
    public final int version;
    public final int batchPeriodMillis;
    public final int maxBatchSize;

    public PendingStatusRecord(StatusRecord record, int version, int batchPeriodMillis, int maxBatchSize) {
        this.record = record;
        this.version = version;
        this.batchPeriodMillis = batchPeriodMillis;
        this.maxBatchSize = maxBatchSize;
    }
}
