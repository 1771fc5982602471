/*
 * Converts ART profiles between formats. readProfile parses a 010 body into one ProfileEntry per
 * dex file, folding hot methods and startup bits into each entry's methods map; readMetaProfile
 * then sets each entry's type id count from .profm data, matched by dex name. writeProfile
 * serialises the same entries as 015 (a section table) or 010 (one compressed body). The version
 * bytes come in as arguments, so the streams are read and written just past the magic and version.
 */
package com.garlalio.internal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Map;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;

/**
 * ART profile files: reads the APK's baseline profile (format 010) and its metadata (.profm 002),
 * writes the device's current profile in format 015 (API 31+) or 010 (API 28-30). All numbers are
 * little-endian; a malformed file throws IllegalStateException.
 */
public final class ProfileTranscoder {
    public static final byte[] MAGIC = {'p', 'r', 'o', '\0'};
    public static final byte[] META_MAGIC = {'p', 'r', 'm', '\0'};
    private static final byte[] META_V002 = {'0', '0', '2', '\0'};
    /**
     * These are bit flags, so one method can carry several: a hot startup method holds 1 | 2 = 3.
     */
    public static final int HOT = 1;
    public static final int STARTUP = 2;
    public static final int POST_STARTUP = 4;

    private ProfileTranscoder() {
    }

    /** Reads exactly length bytes. */
    public static byte[] read(InputStream is, int length) throws IOException {
        byte[] buffer = new byte[length];
        int offset = 0;
        while (offset < length) {
            // InputStream.read may return fewer bytes than asked, so the loop goes on until the
            // buffer is full; end of stream (-1) before that throws.
            int count = is.read(buffer, offset, length - offset);
            if (count < 0) {
                throw new IllegalStateException("Not enough bytes to read: " + length);
            }
            offset += count;
        }
        return buffer;
    }

    private static long readUInt(InputStream is, int bytes) throws IOException {
        byte[] buffer = read(is, bytes);
        long value = 0;
        // Bytes are combined from last to first (little-endian): 0x34 0x12 gives 0x1234. The &
        // 0xFF stops a negative byte from sign-extending into the higher bits.
        for (int i = bytes - 1; i >= 0; i--) {
            value = (value << 8) | (buffer[i] & 0xFF);
        }
        return value;
    }

    private static void writeUInt(OutputStream os, long value, int bytes) throws IOException {
        for (int i = 0; i < bytes; i++) {
            // The least significant byte goes first, and bits beyond bytes*8 are dropped: 0x12345
            // written in 2 bytes becomes 0x45 0x23.
            os.write((int) (value >>> (8 * i)) & 0xFF);
        }
    }

    private static byte[] readCompressed(InputStream is, int compressedSize, int size) throws IOException {
        Inflater inflater = new Inflater();
        try {
            inflater.setInput(read(is, compressedSize));
            byte[] result = new byte[size];
            int total = 0;
            // The loop stops when the buffer is full, the deflate stream ends, or the inflater
            // wants more input than the compressedSize bytes it was given.
            while (total < size && !inflater.finished() && !inflater.needsInput()) {
                total += inflater.inflate(result, total, size - total);
            }
            // Output is accepted only when exactly size bytes came out and the stream ended, so
            // data that is too short or too long fails.
            if (total != size || !inflater.finished()) {
                throw new IllegalStateException("Bad compressed profile data: " + total + " of " + size + " bytes");
            }
            return result;
        } catch (DataFormatException e) {
            // DataFormatException becomes IllegalStateException, the class's single failure type
            // for malformed data.
            throw new IllegalStateException(e.getMessage());
        } finally {
            // end() frees the inflater's native memory on every path, including a throw.
            inflater.end();
        }
    }

    private static byte[] compress(byte[] data) throws IOException {
        Deflater deflater = new Deflater(Deflater.BEST_SPEED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Closing the DeflaterOutputStream finishes the deflate stream before out is read. A
        // deflater passed in is not ended by close, so the finally block ends it.
        try (DeflaterOutputStream dos = new DeflaterOutputStream(out, deflater)) {
            dos.write(data);
        } finally {
            deflater.end();
        }
        return out.toByteArray();
    }

    /** A section's body after its count: uncompressed size, compressed size, the data; nothing may follow it. */
    private static InputStream readBody(InputStream is) throws IOException {
        // The uncompressed size comes before the compressed size, the order writeProfile emits
        // them in for 010.
        int size = (int) readUInt(is, 4);
        byte[] body = readCompressed(is, (int) readUInt(is, 4), size);
        if (is.read() > 0) {
            throw new IllegalStateException("Content found after the end of file");
        }
        // The body is served from memory, so available() gives the exact number of bytes left,
        // which readHotMethods relies on.
        return new ByteArrayInputStream(body);
    }

    /** The dex files of a baseline profile of the given version (only 010 is shipped in APKs). */
    public static ProfileEntry[] readProfile(InputStream is, byte[] version, String apkName) throws IOException {
        if (!Arrays.equals(version, ProfileFormatVersions.VERSION_010)) {
            throw new IllegalStateException("Unsupported version");
        }
        // The dex count is one byte, so at most 255 dex files fit.
        int dexCount = (int) readUInt(is, 1);
        InputStream in = readBody(is);
        // An empty body gives no entries, even when dexCount is not zero.
        if (in.available() == 0) {
            return new ProfileEntry[0];
        }
        ProfileEntry[] entries = new ProfileEntry[dexCount];
        // All dex headers come first; the per-dex data follows below, in the same order.
        for (int i = 0; i < dexCount; i++) {
            int nameSize = (int) readUInt(in, 2);
            int classSetSize = (int) readUInt(in, 2);
            int hotRegionSize = (int) readUInt(in, 4);
            long checksum = readUInt(in, 4);
            int numMethodIds = (int) readUInt(in, 4);
            String dexName = new String(read(in, nameSize), StandardCharsets.UTF_8);
            entries[i] = new ProfileEntry(apkName, dexName, checksum, classSetSize, hotRegionSize, numMethodIds);
        }
        for (ProfileEntry entry : entries) {
            readHotMethods(in, entry);
            entry.classes = readClasses(in, entry.classSetSize);
            BitSet bitmap = BitSet.valueOf(read(in, bitmapSize(entry.numMethodIds)));
            for (int method = 0; method < entry.numMethodIds; method++) {
                // The STARTUP bit sits at the method's index and the POST_STARTUP bit numMethodIds
                // bits later: with 10 methods, method 3 uses bits 3 and 13. merge ORs onto an
                // existing HOT flag, so a hot startup method ends as 3.
                int flags = (bitmap.get(method) ? STARTUP : 0) | (bitmap.get(method + entry.numMethodIds) ? POST_STARTUP : 0);
                if (flags != 0) {
                    entry.methods.merge(method, flags, (a, b) -> a | b);
                }
            }
        }
        return entries;
    }

    /** Hot methods as index deltas; their inline caches are skipped (profiles for install carry none). */
    private static void readHotMethods(InputStream is, ProfileEntry entry) throws IOException {
        // The region's end is measured as bytes still to be left: with 100 bytes available and a
        // 30-byte region, reading stops when 70 remain.
        int end = is.available() - entry.hotMethodRegionSize;
        int method = 0;
        while (is.available() > end) {
            // Method indexes are stored as deltas from the previous one: deltas 5 and 2 give
            // methods 5 and 7.
            method += (int) readUInt(is, 2);
            entry.methods.put(method, HOT);
            // Each inline cache is a 2-byte value, read and dropped, then a 1-byte count.
            for (int caches = (int) readUInt(is, 2); caches > 0; caches--) {
                readUInt(is, 2);
                int pcMapSize = (int) readUInt(is, 1);
                // 6 and 7 mark missing types and megamorphic calls: no classes follow.
                if (pcMapSize == 6 || pcMapSize == 7) {
                    continue;
                }
                // Otherwise each of pcMapSize groups is one byte plus a 1-byte count of 2-byte
                // class indexes, all skipped.
                for (; pcMapSize > 0; pcMapSize--) {
                    readUInt(is, 1);
                    read(is, 2 * (int) readUInt(is, 1));
                }
            }
        }
        // Reading past the region's end means the sizes disagree, so the file is rejected.
        if (is.available() != end) {
            throw new IllegalStateException("Read too much data during profile line parse");
        }
    }

    private static int[] readClasses(InputStream is, int count) throws IOException {
        int[] classes = new int[count];
        int last = 0;
        for (int i = 0; i < count; i++) {
            // Class indexes are delta-encoded as well: deltas 4, 3, 10 give 4, 7, 17.
            last += (int) readUInt(is, 2);
            classes[i] = last;
        }
        return classes;
    }

    /** STARTUP bits, then POST_STARTUP bits, one per method, rounded up to bytes. */
    private static int bitmapSize(int numMethodIds) {
        // Example: 10 methods need 20 bits, and (20 + 7) / 8 gives 3 bytes.
        return (numMethodIds * 2 + 7) / 8;
    }

    /** Adds the metadata (type id counts, classes) to the profile's entries; only format 002 serves 015. */
    public static ProfileEntry[] readMetaProfile(InputStream is, byte[] metaVersion, byte[] desiredVersion, ProfileEntry[] profile)
            throws IOException {
        if (!Arrays.equals(metaVersion, META_V002)) {
            throw new IllegalStateException("Unsupported meta version");
        }
        // Here the dex count takes 2 bytes, unlike the profile's single byte.
        int dexCount = (int) readUInt(is, 2);
        InputStream in = readBody(is);
        // An empty metadata body returns an empty array rather than the profile passed in.
        if (in.available() == 0) {
            return new ProfileEntry[0];
        }
        if (dexCount != profile.length) {
            throw new IllegalStateException("Mismatched number of dex files found in metadata");
        }
        for (int i = 0; i < dexCount; i++) {
            // A 2-byte field of each record is read and dropped.
            readUInt(in, 2);
            String key = new String(read(in, (int) readUInt(in, 2)), StandardCharsets.UTF_8);
            long typeIdCount = readUInt(in, 4);
            int classCount = (int) readUInt(in, 2);
            ProfileEntry entry = findByKey(profile, key);
            if (entry == null) {
                throw new IllegalStateException("Missing profile key: " + key);
            }
            entry.typeIdCount = typeIdCount;
            // The metadata's classes are read only to advance the stream; each entry keeps the
            // classes from the profile.
            readClasses(in, classCount);
        }
        return profile;
    }

    private static ProfileEntry findByKey(ProfileEntry[] profile, String key) {
        // The dex name is the text after '!', or failing that ':': "base.apk!classes2.dex" gives
        // "classes2.dex". A key without a separator, or one that starts with it, is compared
        // whole.
        int separator = key.indexOf('!');
        if (separator < 0) {
            separator = key.indexOf(':');
        }
        String dexName = separator > 0 ? key.substring(separator + 1) : key;
        for (ProfileEntry entry : profile) {
            if (entry.dexName.equals(dexName)) {
                return entry;
            }
        }
        return null;
    }

    /** Writes the entries in desiredVersion after the magic and version; false for a version it can't write. */
    public static boolean writeProfile(OutputStream os, byte[] desiredVersion, ProfileEntry[] entries) throws IOException {
        if (Arrays.equals(desiredVersion, ProfileFormatVersions.VERSION_015)) {
            writeSections(os, entries);
            return true;
        }
        if (Arrays.equals(desiredVersion, ProfileFormatVersions.VERSION_010)) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (ProfileEntry entry : entries) {
                // The header carries the device key from dexKey rather than the raw dex name read
                // from the APK.
                byte[] key = dexKey(entry).getBytes(StandardCharsets.UTF_8);
                writeUInt(body, key.length, 2);
                writeUInt(body, entry.classSetSize, 2);
                writeUInt(body, entry.hotMethodRegionSize, 4);
                writeUInt(body, entry.dexChecksum, 4);
                writeUInt(body, entry.numMethodIds, 4);
                body.write(key);
            }
            // Per dex: hot methods, class deltas, then the bitmap, the same order readProfile
            // consumes.
            for (ProfileEntry entry : entries) {
                writeHotMethods(body, entry);
                writeClasses(body, entry);
                body.write(methodBitmap(entry));
            }
            byte[] data = body.toByteArray();
            byte[] compressed = compress(data);
            // Dex count, inflated size, compressed size, then the data: the layout readBody reads
            // back.
            writeUInt(os, entries.length, 1);
            writeUInt(os, data.length, 4);
            writeUInt(os, compressed.length, 4);
            os.write(compressed);
            return true;
        }
        // Nothing is written for any other version.
        return false;
    }

    /** Format 015: a table of (type, offset, size, inflated size) for the dex, class and method sections. */
    private static void writeSections(OutputStream os, ProfileEntry[] entries) throws IOException {
        ByteArrayOutputStream dexFiles = new ByteArrayOutputStream();
        ByteArrayOutputStream classes = new ByteArrayOutputStream();
        ByteArrayOutputStream methods = new ByteArrayOutputStream();
        writeUInt(dexFiles, entries.length, 2);
        for (int i = 0; i < entries.length; i++) {
            ProfileEntry entry = entries[i];
            byte[] key = dexKey(entry).getBytes(StandardCharsets.UTF_8);
            writeUInt(dexFiles, entry.dexChecksum, 4);
            writeUInt(dexFiles, entry.typeIdCount, 4);
            writeUInt(dexFiles, entry.numMethodIds, 4);
            writeUInt(dexFiles, key.length, 2);
            dexFiles.write(key);
            // Class and method records name their dex by its position i in entries.
            writeUInt(classes, i, 2);
            writeUInt(classes, entry.classSetSize, 2);
            writeClasses(classes, entry);
            // The record's flags are the union of every method's flags in this dex.
            int flags = 0;
            for (int value : entry.methods.values()) {
                flags |= value;
            }
            byte[] bitmap = methodBitmap(entry);
            ByteArrayOutputStream hot = new ByteArrayOutputStream();
            writeHotMethods(hot, entry);
            writeUInt(methods, i, 2);
            // The length that follows covers 2 flag bytes, the bitmap and the hot data: a 3-byte
            // bitmap and 2 hot methods (4 bytes each) give 2 + 3 + 8 = 13.
            writeUInt(methods, 2 + bitmap.length + hot.size(), 4);
            writeUInt(methods, flags, 2);
            methods.write(bitmap);
            hot.writeTo(methods);
        }
        // The dex-file section is stored uncompressed, which is why its inflated size below is 0.
        byte[][] contents = {dexFiles.toByteArray(), compress(classes.toByteArray()), compress(methods.toByteArray())};
        int[] types = {0, 2, 3};
        long[] inflated = {0, classes.size(), methods.size()};
        // The first section begins after 4 magic bytes, 4 version bytes, the 4-byte count and 16
        // bytes per table row: 12 + 16 * 3 = 60.
        long offset = MAGIC.length + ProfileFormatVersions.VERSION_015.length + 4 + 16L * contents.length;
        writeUInt(os, contents.length, 4);
        for (int i = 0; i < contents.length; i++) {
            writeUInt(os, types[i], 4);
            writeUInt(os, offset, 4);
            writeUInt(os, contents[i].length, 4);
            writeUInt(os, inflated[i], 4);
            offset += contents[i].length;
        }
        // Contents go out in table order, so the offsets computed above point at them.
        for (byte[] content : contents) {
            os.write(content);
        }
    }

    /**
     * Only HOT methods are written: the delta from the previous hot method, then an inline-cache
     * count of 0. TreeMap iteration is ascending, so each delta is non-negative.
     */
    private static void writeHotMethods(OutputStream os, ProfileEntry entry) throws IOException {
        int last = 0;
        for (Map.Entry<Integer, Integer> method : entry.methods.entrySet()) {
            if ((method.getValue() & HOT) != 0) {
                writeUInt(os, method.getKey() - last, 2);
                writeUInt(os, 0, 2);
                last = method.getKey();
            }
        }
    }

    /**
     * This is the reverse of readClasses: each index is written as its distance from the previous
     * one.
     */
    private static void writeClasses(OutputStream os, ProfileEntry entry) throws IOException {
        int last = 0;
        for (int index : entry.classes) {
            writeUInt(os, index - last, 2);
            last = index;
        }
    }

    private static byte[] methodBitmap(ProfileEntry entry) {
        byte[] bitmap = new byte[bitmapSize(entry.numMethodIds)];
        for (Map.Entry<Integer, Integer> method : entry.methods.entrySet()) {
            int index = method.getKey();
            if ((method.getValue() & STARTUP) != 0) {
                // Example: index 11 sets bit 3 of byte 1.
                bitmap[index / 8] |= (byte) (1 << (index % 8));
            }
            if ((method.getValue() & POST_STARTUP) != 0) {
                int bit = index + entry.numMethodIds;
                bitmap[bit / 8] |= (byte) (1 << (bit % 8));
            }
        }
        return bitmap;
    }

    /** The dex file's key in the device profile: the APK name for the first dex, else apk!dex. */
    private static String dexKey(ProfileEntry entry) {
        String dexName = entry.dexName.replace(':', '!');
        // Names that are already qualified or end in ".apk", and any name when apkName is empty,
        // are used unchanged.
        if (entry.apkName.isEmpty() || dexName.contains("!") || dexName.endsWith(".apk")) {
            return dexName;
        }
        // With apkName "base.apk", "classes.dex" becomes "base.apk" and "classes2.dex" becomes
        // "base.apk!classes2.dex".
        return dexName.equals("classes.dex") ? entry.apkName : entry.apkName + "!" + dexName;
    }
}
