package com.garlalio.internal;

/** Makes the view models of a ModelStore. */
public interface ModelFactory {
    StoredModel create(Class modelClass);

    /** extras carry the model's key (CoroutineKeys.KEY_NAME); a factory that ignores them makes it from the class alone. */
    default StoredModel create(Class modelClass, KeyedRegistry extras) {
        return create(modelClass);
    }
}
