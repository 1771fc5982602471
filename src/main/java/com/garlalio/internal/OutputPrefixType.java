package com.garlalio.internal;

/** OutputPrefixType — one constant per prefix kind. */
public final class OutputPrefixType {
    /**
     * Constants are compared by identity. An instance built with the public constructor is never
     * == to these, even with the same name.
     */
    public static final OutputPrefixType UNKNOWN_PREFIX = new OutputPrefixType("UNKNOWN_PREFIX");
    public static final OutputPrefixType TINK = new OutputPrefixType("TINK");
    public static final OutputPrefixType LEGACY = new OutputPrefixType("LEGACY");
    public static final OutputPrefixType RAW = new OutputPrefixType("RAW");
    public static final OutputPrefixType CRUNCHY = new OutputPrefixType("CRUNCHY");
    public static final OutputPrefixType WITH_ID_REQUIREMENT = new OutputPrefixType("WITH_ID_REQUIREMENT");
    public final String name;
    public OutputPrefixType(String name) { this.name = name; }
    // The coroutine markers (semaphore, segment list) pass their symbol kind 5; identity alone tells them apart.
    public OutputPrefixType(String name, int kind) { this(name); }
    /**
     * Returns the constant's name, e.g. "RAW".
     */
    @Override
    public final String toString() { return this.name; }
}
