/*
 * Holds what is needed to copy a named asset to a destination file: an executor for result work, a
 * listener for results, the asset base name and the target File. The constructor picks a format
 * byte array from the running API level. openAssetStream reads an asset through a file descriptor
 * from a caller-supplied AssetManager. dispatch wraps a code and payload in a task that runs on
 * the executor.
 */
package com.garlalio.internal;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.concurrent.Executor;

public final class AssetFileLoader{
    public boolean ready = false;
    public final Executor executor;
    public final ProfileResultListener listener;
    public final String assetBaseName;
    public final File destFile;
    public byte[] keyBytes;
    public final byte[] secretBytes;
    public ProfileEntry[] entries;

    public AssetFileLoader(AssetManager am, Executor ex, ProfileResultListener list, String name, File destFile) {
        super();
        this.assetBaseName = name;
        this.executor = ex;
        this.listener = list;
        this.destFile = destFile;
        byte[] secret;
        // API 31 to 33 select VERSION_015 and API 28 to 30 select VERSION_010; every other level
        // leaves secretBytes null, so code reading it has to handle null.
        switch (Build.VERSION.SDK_INT) {
            case 33:
            case 32:
            case 31:
                secret = ProfileFormatVersions.VERSION_015;
                break;
            case 30:
            case 29:
            case 28:
                secret = ProfileFormatVersions.VERSION_010;
                break;
            default:
                secret = null;
                break;
        }
        this.secretBytes = secret;
    }


    /**
     * A FileNotFoundException from openFd, such as for a compressed asset, is turned into a null
     * return, so callers must check for null. Any other IOException propagates.
     */
    public final FileInputStream openAssetStream(AssetManager am, String path) throws IOException {
        try {
            AssetFileDescriptor fd = am.openFd(path);
            return fd.createInputStream();
        } catch (FileNotFoundException e) {
            String msg = e.getMessage();
            if (msg != null) {
                msg.contains("compressed");
            }
            return null;
        }
    }

    /**
     * The task is built with this loader, the code, the payload and the constant 1, and it runs on
     * the stored executor instead of the calling thread.
     */
    public final void dispatch(int nb, Serializable obj) {
        DispatchRunnable2 task = new DispatchRunnable2(this, nb,obj,1);
        this.executor.execute(task);
    }

}
