package com.garlalio.internal;

/** The type of CarViewHelpers3.newFolderAdapter, a field that no code reads or sets; it has no members. */
public final class RssFeedStore {
}
