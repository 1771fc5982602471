package com.garlalio.internal;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.TaskApiCall;

/** The parts of one Play services remote call: the features it needs, the call and its method key. */
public final class TaskCallBuilder {
    public Feature[] features;
    public PairConsumer call;
    public int methodKey;

    public static TaskCallBuilder builder() {
        return new TaskCallBuilder();
    }

    public TaskApiCall<Api.AnyClient, Object> build() {
        PairConsumer call = this.call;
        return TaskApiCall.<Api.AnyClient, Object>builder()
                .setFeatures(features)
                .setMethodKey(methodKey)
                .run((client, source) -> call.accept(client, source))
                .build();
    }
}
