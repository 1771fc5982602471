package com.garlalio.internal;

/** The header part of a sign-in operation's result that a ResultListener receives. */
public final class QuicPayloadHeader {
}
