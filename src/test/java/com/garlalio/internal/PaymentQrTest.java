package com.garlalio.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.garlalio.youtube.MainActivity;
import com.garlalio.youtube.QrImagePickerActivity;
import com.garlalio.youtube.QrSplitLayout;
import com.nghien.carviewapp.duodirect.auto.R;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Payment QR: a picked payment image is stored, its QR code found and redrawn for the enlarged view. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaymentQrTest {
    private static final String PAYLOAD = "00020101021138540010A00000072701240006970436011012345678950208QRIBFTTA53037045802VN6304ABCD";

    private final Context context = RuntimeEnvironment.getApplication();

    /** A 640x480 picture, light grey, with the code drawn at 4 px a module somewhere off centre. */
    private static Bitmap photoWithCode(String text) throws Exception {
        Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFFE8E8E8);
        if (text != null) {
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0);
            for (int y = 0; y < code.getHeight() * 4; y++) {
                for (int x = 0; x < code.getWidth() * 4; x++) {
                    photo.setPixel(200 + x, 90 + y, code.get(x / 4, y / 4) ? 0xFF101010 : 0xFFFFFFFF);
                }
            }
        }
        return photo;
    }

    private Uri savePicked(Bitmap photo) throws Exception {
        File file = new File(context.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private static String read(Bitmap image) throws Exception {
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))).getText();
    }

    /** The picker opens the document chooser; the chosen image is stored, and its code redrawn square. */
    @Test
    public void pickedImageIsStoredAndItsCodeRedrawnSquare() throws Exception {
        QrImagePickerActivity picker = Robolectric.buildActivity(QrImagePickerActivity.class).setup().get();
        Intent open = shadowOf(picker).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.getAction());
        assertEquals("image/*", open.getType());
        shadowOf(picker).receiveResult(open, Activity.RESULT_OK, new Intent().setData(savePicked(photoWithCode(PAYLOAD))));
        // The image is saved on the storage executor; the result comes back to the main thread.
        for (int i = 0; i < 200 && !picker.isFinishing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(picker.isFinishing());
        assertEquals(context.getString(R.string.qr_saved), ShadowToast.getTextOfLatestToast());

        // Saving switches the pane to QR split and bumps the revision the pane reloads on.
        SharedPreferences prefs = context.getSharedPreferences("carview_qr", 0);
        assertTrue(prefs.getBoolean("qr_split_enabled", false));
        assertFalse(prefs.getBoolean("maps_split_enabled", true));
        assertTrue(prefs.contains("qr_image_revision"));

        Bitmap stored = PaymentQrStorage.loadPaymentQr(context);
        assertEquals(640, stored.getWidth());
        Bitmap code = BitmapCodec.encode(stored);
        assertNotNull(code);
        assertEquals(code.getWidth(), code.getHeight());
        assertEquals(PAYLOAD, read(code));
    }

    /**
     * From MainActivity (behind its integrity check): the QR and Maps split panes need the native
     * qrbridge library, which is absent, so "choose image" refuses with a toast and the
     * Maps tile switches the Maps split on but its pane stays unmounted.
     */
    @Test
    public void splitPanesRefuseWithoutTheNativeLibrary() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        new MainActivityStartup(activity, null, 1).run();
        QrSplitLayout split = activity.mainContainer;
        split.onChooseImage(); // the launcher's QR tile (DispatchRunnable3 kind 0)
        assertEquals(context.getString(R.string.qr_unavailable), ShadowToast.getTextOfLatestToast());
        for (Intent started; (started = shadowOf(activity.getApplication()).getNextStartedActivity()) != null; ) {
            assertNull(started.getComponent());
        }

        new MainActions(activity, 4).run();
        assertTrue(split.qrPrefs.getBoolean("maps_split_enabled", false));
        assertEquals(View.GONE, split.qrPanel.getVisibility());
    }

    @Test
    public void imageWithoutCodeGivesNoRedrawnCode() throws Exception {
        PaymentQrStorage.savePaymentQr(context, savePicked(photoWithCode(null)));
        assertNull(BitmapCodec.encode(PaymentQrStorage.loadPaymentQr(context)));
    }
}
