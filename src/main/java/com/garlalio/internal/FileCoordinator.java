package com.garlalio.internal;

/**
 * Coordinates the reads and writes of one data store file inside this process.
 */
public final class FileCoordinator {
    public final String filePath;

    public FileCoordinator(String filePath) {
        this.filePath = filePath;
    }
}
