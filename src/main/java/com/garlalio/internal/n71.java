package com.garlalio.internal;

import java.util.concurrent.ConcurrentHashMap;

public final class n71 {
    public static final n71 INSTANCE = new n71();
    public final ConcurrentHashMap cache = new ConcurrentHashMap();

    public final r71 getMessageInfo(Class cls) {
        ConcurrentHashMap concurrentHashMap = this.cache;
        Object cached = concurrentHashMap.get(cls);
        // Two threads may both miss and build a schema. putIfAbsent keeps the first one stored,
        // and both callers return that same instance.
        if (cached == null) {
            WebViewProviderFactory webViewProviderFactory = ParcelWriter.DEFAULT;
            int i = MemoryUtil.ZERO;
            // Classes not assignable to ProtoMessage never get a schema.
            if (!ProtoMessage.class.isAssignableFrom(cls)) {
                ThrowingDispatcher.throwIllegalArgument("Unsupported message type: " + cls.getName());
                return null;
            }
            q71 messageInfo;
            try {
                messageInfo = (q71) ProtoMessage.defaultInstanceOf(cls.asSubclass(ProtoMessage.class)).invokeDynamic(3);
            } catch (Exception e) {
                ErrorThrower.throwRuntime("Unable to get message info for ".concat(cls.getName()), e);
                return null;
            }
            r71 newSchema;
            // Tests bit 1 of d alone; its other bits don't matter here.
            if ((messageInfo.d & 2) == 2) {
                newSchema = new m71(messageInfo.a);
            } else {
                // When a() is 2 the factory receives null instead of the default.
                newSchema = MessageSchemaFactory.newSchema(messageInfo, messageInfo.a() + -1 == 1 ? null : webViewProviderFactory);
            }
            r71 existing = (r71) concurrentHashMap.putIfAbsent(cls, newSchema);
            return existing != null ? existing : newSchema;
        }
        return (r71) cached;
    }
}
