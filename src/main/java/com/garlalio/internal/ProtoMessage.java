/*
 * Supplies the shared behaviour of every generated message, delegating field parsing, sizing,
 * writing, equality and hashing to the Schema that SchemaCache holds for the concrete class. Each
 * subclass registers an immutable default instance from its static initializer. Parsing asks that
 * default for a fresh mutable instance, fills it through the schema, then freezes both the
 * schema-managed fields and the message before checking that it is initialized. The memoized size
 * and hash are cached only after freezing, because a mutable message can still change.
 */
package com.garlalio.internal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of the generated messages. Each message answers dynamicMethod with its per-class parts:
 * 1 the memoized isInitialized, 3 its MessageInfo, 4 a new mutable instance, 5 a new builder, 6
 * the default instance. The schema from SchemaCache does the field work.
 */
public abstract class ProtoMessage {
    private static final int METHOD_GET_MEMOIZED_IS_INITIALIZED = 1;
    private static final int METHOD_NEW_MUTABLE_INSTANCE = 4;
    private static final int METHOD_NEW_BUILDER = 5;

    /**
     * Keyed by concrete class and filled from each subclass's static initializer, so lookups run
     * concurrently with class loading on other threads.
     */
    private static final ConcurrentHashMap<Class<?>, ProtoMessage> defaultInstances = new ConcurrentHashMap<>();
    private static final int MUTABLE_FLAG = 0x80000000;
    private static final int SIZE_MASK = 0x7FFFFFFF;

    public UnknownFieldSet unknownFields = UnknownFieldSet.DEFAULT_INSTANCE;
    // Serialized size in the low 31 bits (SIZE_MASK while unknown), the mutable flag in the top bit.
    private int memoizedSize = MUTABLE_FLAG | SIZE_MASK;
    /**
     * Zero means not yet computed; a message whose real hash is zero is recomputed on every call.
     */
    private int memoizedHashCode;

    public abstract Object dynamicMethod(int method);

    public static void registerDefaultInstance(Class<?> cls, ProtoMessage defaultInstance) {
        // Freezing before publishing means callers of defaultInstanceOf never receive a mutable
        // default.
        defaultInstance.makeImmutable();
        defaultInstances.put(cls, defaultInstance);
    }

    /** The class's default instance, loading the class first so that it registers itself. */
    public static ProtoMessage defaultInstanceOf(Class<? extends ProtoMessage> cls) {
        ProtoMessage result = defaultInstances.get(cls);
        if (result == null) {
            try {
                // Initializing the class runs its static block, which calls
                // registerDefaultInstance, so the second lookup finds the entry.
                Class.forName(cls.getName(), true, cls.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("Class initialization cannot fail.", e);
            }
            result = defaultInstances.get(cls);
        }
        if (result == null) {
            throw new IllegalStateException("Unable to get default instance for: " + cls.getName());
        }
        return result;
    }

    public final boolean isMutable() {
        return (memoizedSize & MUTABLE_FLAG) != 0;
    }

    public final void makeImmutable() {
        // Clears only the top bit; a fresh message goes from 0xFFFFFFFF to 0x7FFFFFFF, which
        // getSerializedSize reads as size not yet known.
        memoizedSize &= ~MUTABLE_FLAG;
    }

    public final ProtoMessage newMutableInstance() {
        return (ProtoMessage) dynamicMethod(METHOD_NEW_MUTABLE_INSTANCE);
    }

    public final MessageBuilder createBuilder() {
        return (MessageBuilder) dynamicMethod(METHOD_NEW_BUILDER);
    }

    public static boolean isInitialized(ProtoMessage message, boolean shouldMemoize) {
        // A subclass may answer method 1 with a cached Byte of 1 or 0; the shown subclasses return
        // null, so the schema check runs each time.
        Object memoized = message.dynamicMethod(METHOD_GET_MEMOIZED_IS_INITIALIZED);
        if (memoized != null) {
            return (Byte) memoized == 1;
        }
        return SchemaCache.INSTANCE.schemaFor(message.getClass()).isInitialized(message);
    }

    public static ProtoMessage parseFrom(ProtoMessage defaultInstance, ByteString2 data, EmptyMapHolder registry)
            throws ParseIOException {
        // Parsing fills a new instance rather than the default, which is frozen and shared.
        ProtoMessage result = defaultInstance.newMutableInstance();
        Schema schema = SchemaCache.INSTANCE.schemaFor(result.getClass());
        CodedInput input = data.newCodedInput();
        try {
            schema.readFrom(result, new ProtoFieldReader(input), registry);
        } catch (ParseIOException e) {
            throw e;
        } catch (IOException e) {
            throw new ParseIOException(e.getMessage(), e);
        }
        return finishParse(schema, result);
    }

    public static ProtoMessage parseFrom(ProtoMessage defaultInstance, byte[] data, EmptyMapHolder registry)
            throws ParseIOException {
        ProtoMessage result = defaultInstance.newMutableInstance();
        Schema schema = SchemaCache.INSTANCE.schemaFor(result.getClass());
        try {
            // Unlike the ByteString2 overload, this reads the raw array directly, so running past
            // its end surfaces as IndexOutOfBoundsException and is turned into a truncation error
            // below.
            schema.mergeFrom(result, data, 0, data.length, new ValueHolder3());
        } catch (ParseIOException e) {
            throw e;
        } catch (IOException e) {
            throw new ParseIOException(e.getMessage(), e);
        } catch (IndexOutOfBoundsException e) {
            throw new ParseIOException("While parsing a protocol message, the input ended unexpectedly in the middle of a field.  This could mean either that the input has been truncated or that an embedded message misreported its own length.", e);
        }
        return finishParse(schema, result);
    }

    private static ProtoMessage finishParse(Schema schema, ProtoMessage result) throws ParseIOException {
        // The schema freezes the message's own fields first; the message flag is cleared after, so
        // size and hash caching only start once nothing inside can change.
        schema.makeImmutable(result);
        result.makeImmutable();
        // The message is frozen before this check, so a message missing required fields is
        // rejected only after it has already been frozen.
        if (!isInitialized(result, true)) {
            throw new ParseIOException(new MissingFieldsException2().getMessage());
        }
        return result;
    }

    public static Object invokeGetter(Method method, Object target) {
        try {
            return method.invoke(target);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Couldn't use Java reflection to implement protocol message reflection.", e);
        } catch (InvocationTargetException e) {
            // Unwraps the reflective wrapper so a getter's own RuntimeException or Error reaches
            // the caller unchanged; only checked exceptions get wrapped.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException("Unexpected exception thrown by generated accessor method.", cause);
        }
    }

    public final int getSerializedSize() {
        // A mutable message may still change, so its size is recomputed on every call and never
        // stored.
        if (isMutable()) {
            return SchemaCache.INSTANCE.schemaFor(getClass()).sizeOf(this);
        }
        int size = memoizedSize & SIZE_MASK;
        // For example, after makeImmutable the low bits hold 0x7FFFFFFF; the first call computes,
        // say, 42 and stores it, while the cleared top bit stays as it was.
        if (size == SIZE_MASK) {
            size = SchemaCache.INSTANCE.schemaFor(getClass()).sizeOf(this);
            memoizedSize = (memoizedSize & MUTABLE_FLAG) | size;
        }
        return size;
    }

    public final void writeTo(BufferedCodedOutput output) throws IOException {
        SchemaCache.INSTANCE.schemaFor(getClass()).writeTo(this, new DetailInfo(output));
    }

    public final ByteString2 toByteString() {
        int size = getSerializedSize();
        // The precomputed size lets both the stream and the buffer be allocated once at the right
        // length.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(size);
        BufferedCodedOutput output = new BufferedCodedOutput(bytes, size);
        try {
            SchemaCache.INSTANCE.schemaFor(getClass()).writeTo(this, new DetailInfo(output));
            // Without this flush, bytes still held in the output buffer would be missing from the
            // array taken next.
            output.flushBuffer();
        } catch (IOException e) {
            throw new RuntimeException("Serializing to a ByteString threw an IOException (should never happen).", e);
        }
        return new ArrayBytes(bytes.toByteArray());
    }

    public final byte[] toByteArray() {
        return toByteString().toByteArray();
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Requires the exact same class, so instances of two different message types are never
        // equal even with identical field values.
        if (other == null || getClass() != other.getClass()) {
            return false;
        }
        return SchemaCache.INSTANCE.schemaFor(getClass()).messagesEqual(this, (ProtoMessage) other);
    }

    @Override
    public final int hashCode() {
        if (isMutable()) {
            return SchemaCache.INSTANCE.schemaFor(getClass()).hashOf(this);
        }
        // Caching is limited to frozen messages for the same reason as getSerializedSize.
        if (memoizedHashCode == 0) {
            memoizedHashCode = SchemaCache.INSTANCE.schemaFor(getClass()).hashOf(this);
        }
        return memoizedHashCode;
    }
}
