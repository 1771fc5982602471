/*
 * One class whose int type selects behaviour across several unrelated interfaces: executor-backed
 * dispatchers, crypto factories, media session completion, byte copying, service lookup and
 * WebView provider stubs. Static instances with fixed types serve as shared objects. The static
 * helpers at the end handle protobuf unknown fields. They give a message its own field set on
 * first use, then copy each field read from the input into it under a rebuilt tag, recursing into
 * groups up to a depth limit.
 */
package com.garlalio.internal;

import android.webkit.WebView;

import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRegistrarProcessor;

import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;

import javax.crypto.KeyAgreement;

import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;

public final class ObjectChecks implements ComponentRegistrarProcessor, ValueTransformer, WebViewProviderFactory2, ByteCopier, IndexedSink, ServiceProvider, Callback3, TypedPrimitiveSource, ProviderEngine, KeyConverter {
    public static ObjectChecks instance;
    /**
     * Read only by transform (2 versus anything else) and createCrypto (1 or 24 versus anything
     * else); the other methods ignore it.
     */
    public final int type;

    public static final ObjectChecks keyAgreementType = new ObjectChecks(1);
    public static final ObjectChecks keyPairType = new ObjectChecks(2);
    public static final ObjectChecks defaultType = new ObjectChecks(3);
    public static final String[] EMPTY_STRINGS = new String[0];
    public static final ObjectChecks typeFive = new ObjectChecks(5);
    public static final ObjectChecks typeSix = new ObjectChecks(6);
    public static final ObjectChecks typeSeven = new ObjectChecks(7);
    public static final ObjectChecks typeNine = new ObjectChecks(9);

    public ObjectChecks(int type) {
        this.type = type;
    }

    /**
     * The no-argument form fixes type at 16.
     */
    public ObjectChecks() {
        this.type = 16;
        new HashMap<>();
    }

    /**
     * Only these two error codes count as retryable; any other string, or null, returns false.
     */
    public static boolean isRetryableError(String error) {
        return "network-error".equals(error) || "server-error".equals(error);
    }

    @Override
    public void accept(int index, Object value) {
    }

    @Override
    public void onError(MediaServiceConnection session, Throwable throwable) {
        // A failed session is unbound with no further work.
        session.unbind();
    }

    @Override
    public void onComplete(MediaServiceConnection session) {
        // Metadata is refreshed only when the session still has a callback; the session is unbound
        // in both cases.
        CarViewMediaCallback callback = session.getSession();
        if (callback != null) {
            callback.refreshMetadata();
        }
        session.unbind();
    }

    @Override
    public byte[] copyBytes(int offset, int length, byte[] value) {
        // Copies length bytes starting at offset. System.arraycopy throws
        // IndexOutOfBoundsException when offset plus length passes the end of value, and a
        // negative length fails at the allocation.
        byte[] copy = new byte[length];
        System.arraycopy(value, offset, copy, 0, length);
        return copy;
    }

    @Override
    public Object getPrimitive(Dispatcher dispatcher, Class primitiveClass) {
        throw null;
    }

    @Override
    public Object transform(ComponentContainer verifier) {
        switch (type) {
            case 2: {
                // Type 2 looks up the executor under SecondaryExecutorTag and every other type
                // under PrimaryExecutorTag; getClass() makes a null executor throw
                // NullPointerException before the cast.
                Object executor = verifier.get(new TypeKey(SecondaryExecutorTag.class, Executor.class));
                executor.getClass();
                Executor executorObj = (Executor) executor;
                return new ExecutorDispatcher(executorObj);
            }
            default: {
                Object executor = verifier.get(new TypeKey(PrimaryExecutorTag.class, Executor.class));
                executor.getClass();
                Executor executorObj = (Executor) executor;
                return new ExecutorDispatcher(executorObj);
            }
        }
    }

    @Override
    public Object createCrypto(String algorithm, Provider provider) throws NoSuchAlgorithmException {
        switch (type) {
            case 1:
            // Types 1 and 24 create KeyAgreement objects and all others create KeyPairGenerator. A
            // null provider falls back to the JCA provider search by priority, and an unknown
            // algorithm throws NoSuchAlgorithmException.
            case 24: {
                if (provider == null) {
                    return KeyAgreement.getInstance(algorithm);
                }
                return KeyAgreement.getInstance(algorithm, provider);
            }
            default: {
                if (provider == null) {
                    return KeyPairGenerator.getInstance(algorithm);
                }
                return KeyPairGenerator.getInstance(algorithm, provider);
            }
        }
    }

    @Override
    public Object toPrimitive(ObjectEquality key) {
        // The cast means any key that is not an AesEaxKeyProto throws ClassCastException.
        return KeyPrimitives.create((AesEaxKeyProto) key);
    }

    @Override
    public WebViewProviderBoundaryInterface createWebView(WebView webView) {
        throw new UnsupportedOperationException("This should never happen, if this method was called it means we're trying to reach into WebView APK code on an incompatible device. This most likely means the current method is being called too early, or is being called on start-up rather than lazily");
    }

    @Override
    public String[] getFeatureNames() {
        // Returns the one shared empty array instead of allocating on each call.
        return EMPTY_STRINGS;
    }

    @Override
    public StaticsBoundaryInterface getStatics() {
        throw new UnsupportedOperationException("This should never happen, if this method was called it means we're trying to reach into WebView APK code on an incompatible device. This most likely means the current method is being called too early, or is being called on start-up rather than lazily");
    }

    @Override
    public List processRegistrar(ComponentRegistrar registrar) {
        // Copies the registrar's components into a new list; calling getClass() on each makes a
        // null component throw NullPointerException instead of being added.
        Object values = registrar.getComponents();
        ArrayList list = new ArrayList();
        for (Object value : (List) values) {
            value.getClass();
            list.add(value);
        }
        return (List<?>) list;
    }

    @Override
    public Object getService(Class serviceClass) {
        // Matching is by exact class equality, so subclasses don't match. A fresh type-0
        // ObjectChecks is returned only while InitState is not yet initialized, and every other
        // request gets null.
        if (serviceClass.equals(DefaultService.class)) {
            return serviceClass.cast(BoxModeHelper.defaultService);
        }
        if (serviceClass.equals(ObjectChecks.class) && !InitState.INSTANCE.initialized.get()) {
            return serviceClass.cast(new ObjectChecks(0));
        }
        return null;
    }

    public static final UnknownFieldSet getUnknownFields(Object message) {
        ProtoMessage protoMessage = (ProtoMessage) message;
        UnknownFieldSet unknownFields = protoMessage.unknownFields;
        // A message still pointing at UnknownFieldSet.DEFAULT_INSTANCE gets a new set stored on
        // it, so additions never go into that static instance; later calls return the same new
        // set.
        if (unknownFields == UnknownFieldSet.DEFAULT_INSTANCE) {
            unknownFields = UnknownFieldSet.newInstance();
            protoMessage.unknownFields = unknownFields;
        }
        return unknownFields;
    }

    // Reads the current field from the input and stores it in the given field set; depth guards group nesting
    public static boolean skipField(int depth, ProtoFieldReader input, Object unknownFieldsObj) {
        CodedInput codedInput = input.source;
        int tag = input.tag;
        // The low 3 bits hold the wire type and the rest the field number: tag 26 (binary 11010)
        // is field 3 with wire type 2, length-delimited. Each branch stores the value under the
        // rebuilt tag fieldNumber << 3 | wireType.
        int fieldNumber = tag >>> 3;
        int wireType = tag & 7;
        if (wireType != 0) {
            if (wireType != 1) {
                if (wireType != 2) {
                    if (wireType != 3) {
                        if (wireType != 4) {
                            // Wire type 5 is a 4-byte fixed value, type 2 below is a
                            // length-prefixed byte string, type 1 is an 8-byte fixed value and
                            // type 0 is a varint; types 6 and 7 reach
                            // ErrorThrower.throwRecaptchaError.
                            if (wireType == 5) {
                                input.requireWireType(5);
                                int intValue = codedInput.readFixed32();
                                ((UnknownFieldSet) unknownFieldsObj).addField(5 | fieldNumber << 3, intValue);
                                return true;
                            }
                            ErrorThrower.throwRecaptchaError();
                        } else {
                            // An end-group tag closes the group the caller is reading. Inside a
                            // group (depth > 0), returning false stops the caller's loop; at top
                            // level there is no open group, so the input is malformed.
                            if (depth != 0) {
                                return false;
                            }
                            ErrorThrower.throwMalformed("Protocol message end-group tag did not match expected tag.");
                        }
                    } else {
                        UnknownFieldSet group = UnknownFieldSet.newInstance();
                        int groupTag = fieldNumber << 3;
                        int nextDepth = depth + 1;
                        // Nesting is capped at 100 levels, so deeply nested input is rejected
                        // before recursion can overflow the stack.
                        if (nextDepth < 100) {
                            // Reads inner fields into the group's own set until the input runs out
                            // (readFieldNumber returns Integer.MAX_VALUE) or an end tag makes the
                            // recursive call return false.
                            while (input.readFieldNumber() != Integer.MAX_VALUE && skipField(nextDepth, input, group)) {
                            }
                            // The end tag must carry the same field number as the start: a group
                            // opened as field 5 (tag 43) has to close with tag 44.
                            if ((groupTag | 4) == input.tag) {
                                // The finished group is marked immutable before it is stored in
                                // the parent set.
                                if (group.mutable) {
                                    group.mutable = false;
                                }
                                ((UnknownFieldSet) unknownFieldsObj).addField(groupTag | 3, group);
                                return true;
                            }
                            ErrorThrower.throwMalformed("Protocol message end-group tag did not match expected tag.");
                        } else {
                            ErrorThrower.throwMalformed("Protocol message had too many levels of nesting.  May be malicious.  Use setRecursionLimit() to increase the recursion depth limit.");
                        }
                    }
                    return false;
                }
                input.requireWireType(2);
                Object bytes = codedInput.readBytes();
                ((UnknownFieldSet) unknownFieldsObj).addField(fieldNumber << 3 | 2, bytes);
                return true;
            }
            input.requireWireType(1);
            long fixedValue = codedInput.readFixed64();
            ((UnknownFieldSet) unknownFieldsObj).addField(fieldNumber << 3 | 1, fixedValue);
            return true;
        }
        input.requireWireType(0);
        long varintValue = codedInput.readVarint64();
        ((UnknownFieldSet) unknownFieldsObj).addField(fieldNumber << 3, varintValue);
        return true;
    }
}
