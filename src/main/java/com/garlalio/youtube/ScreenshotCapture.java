package com.garlalio.youtube;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * A window capture: its archive is a zip of named window dumps (TypedValueReader decodes each).
 * status holds the capture's last failure code (CaviResponseReader sets 24 for an unreadable archive).
 */
public final class ScreenshotCapture {
    public static final int MAX_ENTRY_BYTES = 4 << 20;
    public int status;

    /** Reads every entry into name -> bytes; a name outside allowedKeys, a repeated name or an oversized entry fails. */
    public static LinkedHashMap<String, byte[]> readWindowArchive(InputStream in, Set allowedKeys) throws IOException {
        LinkedHashMap<String, byte[]> entries = new LinkedHashMap<>();
        ZipInputStream zip = new ZipInputStream(in);
        byte[] buffer = new byte[8192];
        for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
            String name = entry.getName();
            if (entry.isDirectory() || !allowedKeys.contains(name) || entries.containsKey(name)) {
                throw new IOException("Unexpected archive entry " + name);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int n; (n = zip.read(buffer)) > 0; ) {
                if (out.size() + n > MAX_ENTRY_BYTES) {
                    throw new IOException("Archive entry too large " + name);
                }
                out.write(buffer, 0, n);
            }
            entries.put(name, out.toByteArray());
        }
        return entries;
    }
}
