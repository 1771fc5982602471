/*
 * Drains each frame an ImageReader offers by taking the latest image and closing it at once,
 * freeing its buffer; the frame content is never read.
 */
package com.garlalio.internal;

import android.media.Image;
import android.media.ImageReader;

import com.garlalio.youtube.LauncherMirrorService;

public final class MirrorImageListener implements ImageReader.OnImageAvailableListener {
    @Override
    public final void onImageAvailable(final ImageReader imageReader) {
        final LauncherMirrorService service = LauncherMirrorService.instance;
        final Image acquireLatestImage = imageReader.acquireLatestImage();
        if (acquireLatestImage != null) {
            acquireLatestImage.close();
        }
    }
}
