package com.garlalio.internal;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The serializers and parsers of a configuration, frozen: key and parameters serializers by
 * class, key and parameters parsers by type URL.
 */
public final class DefaultRegistryConfig extends RegistryConfig {
    public final Map keySerializers;
    public final Map parametersSerializers;
    public final Map keyParsers;
    public final Map parametersParsers;

    public DefaultRegistryConfig(HashMap keySerializers, HashMap parametersSerializers, HashMap keyParsers, HashMap parametersParsers) {
        this.keySerializers = Collections.unmodifiableMap(new HashMap(keySerializers));
        this.parametersSerializers = Collections.unmodifiableMap(new HashMap(parametersSerializers));
        this.keyParsers = Collections.unmodifiableMap(new HashMap(keyParsers));
        this.parametersParsers = Collections.unmodifiableMap(new HashMap(parametersParsers));
    }
}
