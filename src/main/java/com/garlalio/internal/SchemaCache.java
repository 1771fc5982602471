/*
 * Keeps one Schema per message class in a shared concurrent map and builds each schema on its
 * first request from the class's MessageInfo. A class that is not a message, or a failure to read
 * its info, is reported by throwing. Concurrent first requests may each build a schema, but
 * putIfAbsent makes every caller get the one that was stored first.
 */
package com.garlalio.internal;

import java.util.concurrent.ConcurrentHashMap;

public final class SchemaCache {
    public static final SchemaCache INSTANCE = new SchemaCache();
    public final ConcurrentHashMap cache = new ConcurrentHashMap();

    public final Schema schemaFor(Class cls) {
        ConcurrentHashMap concurrentHashMap = this.cache;
        Object cached = concurrentHashMap.get(cls);
        if (cached == null) {
            ObjectChecks extensionSchema = ObjectChecks.defaultType;
            int i = MemoryUtil.ZERO;
            if (!ProtoMessage.class.isAssignableFrom(cls)) {
                ThrowingDispatcher.throwIllegalArgument("Unsupported message type: " + cls.getName());
                return null;
            }
            MessageInfo messageInfo;
            try {
                // The value returned by dynamicMethod(3) on the default instance is cast to
                // MessageInfo; any exception here is rethrown as a runtime error that names the
                // class.
                messageInfo = (MessageInfo) ProtoMessage.defaultInstanceOf(cls.asSubclass(ProtoMessage.class)).dynamicMethod(3);
            } catch (Exception e) {
                ErrorThrower.throwRuntime("Unable to get message info for ".concat(cls.getName()), e);
                return null;
            }
            Schema newSchema;
            // Tests bit 1 of flags alone; its other bits don't matter here.
            if ((messageInfo.flags & 2) == 2) {
                newSchema = new MessageSchema(messageInfo.defaultInstance);
            } else {
                // When getSyntax() is 2 the factory receives null instead of the default.
                newSchema = MessageSchemaFactory.newSchema(messageInfo, messageInfo.getSyntax() + -1 == 1 ? null : extensionSchema);
            }
            // If another thread stored a schema first, that schema is returned and the one just
            // built is discarded.
            Schema existing = (Schema) concurrentHashMap.putIfAbsent(cls, newSchema);
            return existing != null ? existing : newSchema;
        }
        return (Schema) cached;
    }
}
