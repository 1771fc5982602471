/*
 * Stores a payment QR image as payment-qr.png in the app's files directory and reads it back as a
 * Bitmap. Both directions go through AtomicFile, so a reader sees either the old or the new
 * complete file. Saving decodes the image behind a content Uri and encodes it as lossless PNG. It
 * then records a new revision in the carview_qr preferences, with the QR split turned on and the
 * maps split turned off.
 */
package com.garlalio.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.util.AtomicFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class PaymentQrStorage {
  public static final ExecutorService executor = Executors.newSingleThreadExecutor();

  public static Bitmap loadPaymentQr(Context context) throws IOException {
    Bitmap bitmap;
    try (FileInputStream fileInputStream = new AtomicFile(new File(context.getFilesDir(), "payment-qr.png")).openRead()) {
      bitmap = BitmapFactory.decodeStream(fileInputStream);
      // decodeStream returns null instead of throwing when it cannot decode the data, so that case
      // is turned into an IOException.
      if (bitmap == null) {
        throw new IOException("Invalid QR image");
      }
    }
    return bitmap;
  }

  public static void savePaymentQr(Context context, Uri uri) throws IOException {
    Bitmap bitmap = ImageDecoder.decodeBitmap(ImageDecoder.createSource(context.getContentResolver(), uri),
        new QrHeaderListener());
    AtomicFile atomicFile = new AtomicFile(new File(context.getFilesDir(), "payment-qr.png"));
    // Stays null until startWrite succeeds, so failWrite runs only if a write was actually begun.
    FileOutputStream fileOutputStream = null;
    try {
      fileOutputStream = atomicFile.startWrite();
      if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)) {
        throw new IOException("Cannot encode QR image");
      }
      atomicFile.finishWrite(fileOutputStream);
    } catch (Throwable throwable) {
      if (fileOutputStream != null) {
        atomicFile.failWrite(fileOutputStream);
      }
      bitmap.recycle();
      throw throwable;
    }
    bitmap.recycle();
    // Preferences change only after the file is committed, and the nanoTime value replaces the
    // stored revision on each successful save.
    context.getSharedPreferences("carview_qr", Context.MODE_PRIVATE).edit().putLong("qr_image_revision", System.nanoTime())
        .putBoolean("maps_split_enabled", false).putBoolean("qr_split_enabled", true).apply();
  }
}
