package com.garlalio.internal;

import java.util.TreeMap;

/** The profile data of one dex file of the APK, read from the baseline profile and its metadata. */
public final class ProfileEntry {
    public final String apkName;
    public final String dexName;
    public final long dexChecksum;
    /** Number of type ids of the dex file; only the metadata (.profm) gives it. */
    public long typeIdCount;
    public int classSetSize;
    public final int hotMethodRegionSize;
    public final int numMethodIds;
    public int[] classes;
    /** Method index -> ProfileTranscoder flags (HOT, STARTUP, POST_STARTUP), ordered by index. */
    public final TreeMap<Integer, Integer> methods = new TreeMap<>();

    public ProfileEntry(String apkName, String dexName, long dexChecksum, int classSetSize, int hotMethodRegionSize,
            int numMethodIds) {
        this.apkName = apkName;
        this.dexName = dexName;
        this.dexChecksum = dexChecksum;
        this.classSetSize = classSetSize;
        this.hotMethodRegionSize = hotMethodRegionSize;
        this.numMethodIds = numMethodIds;
        this.classes = new int[classSetSize];
    }
}
