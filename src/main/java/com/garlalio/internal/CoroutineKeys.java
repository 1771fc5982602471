package com.garlalio.internal;

/** Keys of the context elements the coroutine runtime looks up. */
public final class CoroutineKeys {
    /** The job that runs a coroutine. */
    public static final TypedMarker JOB_KEY = new NamedKey("Job");
    /** The handler of uncaught coroutine exceptions. */
    public static final TypedMarker KEY = new NamedKey("CoroutineExceptionHandler");
    /** Marks a context that runs inside a data store update. */
    public static final TypedMarker updateDataKey = new NamedKey("UpdatingDataContextElement");
    /** The creation-extras key that passes a view model's key to its factory. */
    public static final TypedMarker KEY_NAME = new NamedKey("ViewModelKey");

    private CoroutineKeys() {
    }

    /** A joined part as text: a CharSequence as it is, anything else through toString. */
    public static CharSequence toDisplayString(Object part) {
        return part instanceof CharSequence ? (CharSequence) part : part.toString();
    }

    private static final class NamedKey implements TypedMarker {
        private final String name;

        NamedKey(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return this.name;
        }
    }
}
