package com.garlalio.internal;

/** A service that ServiceLoaderAction finds through ServiceLoader. */
public interface CryptoProvider {
}
