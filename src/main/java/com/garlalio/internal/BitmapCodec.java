/*
 * Pulls the text out of a QR code in a bitmap and renders it again as a clean square code. The
 * image is first shrunk if it is large and then decoded by zxing's QRCodeReader with its slower,
 * more thorough search. The decoded text is re-encoded by QRCodeWriter, keeping the decoded
 * error-correction level and choosing a character set that can hold the text. Each module is then
 * painted as an opaque black or white square, scaled toward 720 pixels.
 */
package com.garlalio.internal;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;

/**
 * Finds the QR code in the stored payment image and draws it again, black on white with a
 * one-module margin, for the enlarged view. The search and the drawing are handed to zxing.
 */
public final class BitmapCodec {
    private static final int MAX_SCAN_SIDE = 2048;
    private static final int TARGET_SIZE = 720;

    private BitmapCodec() {
    }

    /** Returns null when the image holds no readable QR code. */
    public static Bitmap encode(Bitmap image) {
        int longSide = Math.max(image.getWidth(), image.getHeight());
        // Shrinks proportionally until the long side is 2048, which bounds the pixel array;
        // 4000×3000 becomes 2048×1536. Smaller images are scanned as they are.
        Bitmap scan = longSide <= MAX_SCAN_SIDE ? image : Bitmap.createScaledBitmap(image,
                image.getWidth() * MAX_SCAN_SIDE / longSide, image.getHeight() * MAX_SCAN_SIDE / longSide, true);
        int width = scan.getWidth();
        int height = scan.getHeight();
        int[] pixels = new int[width * height];
        scan.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> decodeHints = new EnumMap<>(DecodeHintType.class);
        decodeHints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        Map<EncodeHintType, Object> encodeHints = new EnumMap<>(EncodeHintType.class);
        encodeHints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            Result result = new QRCodeReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), decodeHints);
            String text = result.getText();
            // The redrawn code keeps the original's error-correction level.
            Map<ResultMetadataType, Object> metadata = result.getResultMetadata();
            Object level = metadata == null ? null : metadata.get(ResultMetadataType.ERROR_CORRECTION_LEVEL);
            if (level != null) {
                encodeHints.put(EncodeHintType.ERROR_CORRECTION, level.toString());
            }
            // zxing's writer encodes in ISO-8859-1 by default, so text outside that set would not
            // survive unless UTF-8 is requested.
            if (!StandardCharsets.ISO_8859_1.newEncoder().canEncode(text)) {
                encodeHints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            }
            // A requested size of 0×0 makes the writer return its natural size: one cell per
            // module plus the one-module margin on each side.
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0, encodeHints);
        } catch (ReaderException | WriterException e) {
            // A failed decode and a failed re-encode end the same way, with no bitmap.
            return null;
        }
        int modules = matrix.getWidth();
        // A whole-number scale makes every module an equal square; 27 cells give a scale of 26 and
        // a 702-pixel side. Codes wider than 720 cells fall back to one pixel per cell.
        int scale = Math.max(1, TARGET_SIZE / modules);
        int side = modules * scale;
        int[] out = new int[side * side];
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // Integer division maps each output pixel back to its cell.
                out[y * side + x] = matrix.get(x / scale, y / scale) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        Bitmap code = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        code.setPixels(out, 0, side, 0, 0, side, side);
        return code;
    }
}
