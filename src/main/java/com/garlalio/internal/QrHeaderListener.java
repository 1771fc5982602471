package com.garlalio.internal;

import android.graphics.ImageDecoder;

/**
 * Decodes the picked image into a software bitmap, so its pixels can be read and compressed
 * (a hardware bitmap allows neither).
 */
public final class QrHeaderListener implements ImageDecoder.OnHeaderDecodedListener {
    @Override
    public final void onHeaderDecoded(ImageDecoder decoder, ImageDecoder.ImageInfo info, ImageDecoder.Source source) {
        decoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);
    }
}
