/*
 * Builds view-dump bytes by hand and checks how TypedValueReader turns them into a window
 * rectangle or rejects them, and that CaviResponseReader fails on a zip holding an unexpected
 * entry. In the encoding, one tag byte comes before each value: 'S' before a short key, 'I' before
 * an int, 'R' before a length-prefixed UTF-8 string, and 'M' opens a map, which the writer closes
 * with key 0.
 */
package com.garlalio.youtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.graphics.Rect;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Window archives: the tagged view-dump encoding (TypedValueReader) and the archive reader's error path. */
@RunWith(RobolectricTestRunner.class)
public class WindowArchiveTest {
    /**
     * The key for NAMES[i] is i+1, so key 1 is window:left and key 7 is meta:__childCount__.
     */
    private static final String[] NAMES = {"window:left", "window:top", "misc:visibility", "layout:width", "layout:height", "id",
            "meta:__childCount__"};

    /** Geometry pairs (left, top), the root view, then the index -> name map. */
    private static byte[] dump(int visibility, int width, String id) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte('S'); out.writeShort(1); out.writeByte('I'); out.writeInt(10);
        out.writeByte('S'); out.writeShort(2); out.writeByte('I'); out.writeInt(20);
        out.writeByte('M');
        // Keys 3, 4, 5 and 7 hold the visibility, the width, a fixed height of 200 and a child
        // count of zero.
        int[][] root = {{3, visibility}, {4, width}, {5, 200}, {7, 0}};
        for (int[] entry : root) {
            out.writeByte('S'); out.writeShort(entry[0]); out.writeByte('I'); out.writeInt(entry[1]);
        }
        out.writeByte('S'); out.writeShort(6); string(out, id);
        out.writeByte('S'); out.writeShort(0);
        // The names for keys 1 to 7 come only after the root, so the reader learns which key is
        // which at the end of the stream.
        out.writeByte('M');
        for (int i = 0; i < NAMES.length; i++) {
            out.writeByte('S'); out.writeShort(i + 1); string(out, NAMES[i]);
        }
        out.writeByte('S'); out.writeShort(0);
        return bytes.toByteArray();
    }

    private static void string(DataOutputStream out, String value) throws IOException {
        byte[] utf8 = value.getBytes(StandardCharsets.UTF_8);
        // The length is a 2-byte count of UTF-8 bytes, not of characters.
        out.writeByte('R'); out.writeShort(utf8.length); out.write(utf8);
    }

    @Test
    public void windowRectNeedsAVisibleRootAndInStrictModeOneSizedWidget() throws IOException {
        // The expected rectangle is left 10, top 20, right 10+300 = 310, bottom 20+200 = 220.
        assertEquals(new Rect(10, 20, 310, 220), new TypedValueReader(dump(0, 300, "id/other")).readWindowRect(false));
        assertEquals(new Rect(10, 20, 310, 220), new TypedValueReader(dump(0, 300, "id/h_widget_id")).readWindowRect(true));
        // In strict mode, an id other than id/h_widget_id gives null, and so does a zero width;
        // visibility 8 gives null even when the mode is not strict.
        assertNull(new TypedValueReader(dump(0, 300, "id/other")).readWindowRect(true));
        assertNull(new TypedValueReader(dump(0, 0, "id/h_widget_id")).readWindowRect(true));
        assertNull(new TypedValueReader(dump(8, 300, "id/h_widget_id")).readWindowRect(false));
        // A single unknown tag byte, 'Q', at offset 0 must fail with exactly this message.
        IOException unknown = assertThrows(IOException.class, () -> new TypedValueReader(new byte[]{'Q'}).readValue(0));
        assertEquals("Unknown encoded type", unknown.getMessage());
    }

    @Test
    public void unreadableArchiveMarksTheCaptureAndRethrows() throws IOException {
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(zipped)) {
            zip.putNextEntry(new ZipEntry("unexpected"));
            zip.write(1);
        }
        ScreenshotCapture capture = new ScreenshotCapture();
        CaviResponseReader reader = new CaviResponseReader(capture, Set.of("window"));
        assertThrows(IOException.class, () -> reader.parse(new ByteArrayInputStream(zipped.toByteArray())));
        // The reader must record status 24 on the capture before it rethrows.
        assertEquals(24, capture.status);
    }
}
