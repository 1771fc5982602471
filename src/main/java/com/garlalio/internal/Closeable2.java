package com.garlalio.internal;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The connection of a data store to its preferences file (file storage): reads and writes the
 * preferences in the preferences_pb encoding, a protobuf map of name to a Value oneof (1 bool,
 * 2 float, 3 int, 4 long, 5 string, 6 string set, 7 double, 8 bytes). Writes go to a temporary
 * file that then replaces the file, so a reader never sees half a file. close() runs onClose.
 */
public final class Closeable2 {
    /** The file's bytes are not a preferences encoding. */
    public static final class CorruptionException extends IOException {
        public CorruptionException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    public final File file;
    public final FileCoordinator coordinator;
    public final Listener2 onClose;
    private boolean closed;

    public Closeable2(File file, FileCoordinator coordinator, Listener2 onClose) {
        this.file = file;
        this.coordinator = coordinator;
        this.onClose = onClose;
    }

    /** The stored preferences, frozen; an absent file reads as no preferences. */
    public synchronized Transaction readData() throws IOException {
        checkOpen();
        Map map = new LinkedHashMap();
        if (file.exists()) {
            byte[] bytes = Files.readAllBytes(file.toPath());
            try {
                ByteBuffer in = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
                while (in.hasRemaining()) {
                    if (readVarint(in) != ((1 << 3) | 2)) {
                        throw new IOException("not a preference entry");
                    }
                    ByteBuffer entry = slice(in);
                    String name = null;
                    Object value = null;
                    while (entry.hasRemaining()) {
                        int tag = (int) readVarint(entry);
                        if (tag == ((1 << 3) | 2)) {
                            name = new String(bytes(slice(entry)), StandardCharsets.UTF_8);
                        } else if (tag == ((2 << 3) | 2)) {
                            value = readValue(slice(entry));
                        } else {
                            throw new IOException("unknown entry field " + tag);
                        }
                    }
                    if (name == null || value == null) {
                        throw new IOException("incomplete entry");
                    }
                    map.put(new NameKey(name), value);
                }
            } catch (IOException | RuntimeException e) {
                throw new CorruptionException("Unable to parse preferences proto.", e);
            }
        }
        return new Transaction(map, true);
    }

    /** Replaces the file with data's preferences. */
    public synchronized void writeData(Transaction data) throws IOException {
        checkOpen();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object o : data.getData().entrySet()) {
            Map.Entry e = (Map.Entry) o;
            ByteArrayOutputStream entry = new ByteArrayOutputStream();
            writeBytes(entry, 1, ((NameKey) e.getKey()).value.getBytes(StandardCharsets.UTF_8));
            writeBytes(entry, 2, encodeValue(e.getValue()));
            writeBytes(out, 1, entry.toByteArray());
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Unable to create parent directories of " + file);
        }
        File scratch = new File(file.getAbsolutePath() + ".tmp");
        try (FileOutputStream stream = new FileOutputStream(scratch)) {
            stream.write(out.toByteArray());
            stream.getFD().sync();
        }
        if (!scratch.renameTo(file)) {
            scratch.delete();
            throw new IOException("Unable to rename " + scratch + " to " + file);
        }
    }

    /** A write of newData (the store's write scope); returns Unit. */
    public Object invoke(Object newData, Continuation2 continuation) {
        try {
            writeData((Transaction) newData);
            return UnitResult.INSTANCE;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized void close() {
        if (!closed) {
            closed = true;
            onClose.invoke();
        }
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("StorageConnection has already been disposed.");
        }
    }

    private static Object readValue(ByteBuffer in) throws IOException {
        int tag = (int) readVarint(in);
        switch (tag) {
            case (1 << 3): return readVarint(in) != 0;
            case (2 << 3) | 5: return in.getFloat();
            case (3 << 3): return (int) readVarint(in);
            case (4 << 3): return readVarint(in);
            case (5 << 3) | 2: return new String(bytes(slice(in)), StandardCharsets.UTF_8);
            case (6 << 3) | 2: {
                ByteBuffer set = slice(in);
                Set<String> strings = new LinkedHashSet<>();
                while (set.hasRemaining()) {
                    if (readVarint(set) != ((1 << 3) | 2)) {
                        throw new IOException("bad string set");
                    }
                    strings.add(new String(bytes(slice(set)), StandardCharsets.UTF_8));
                }
                return strings;
            }
            case (7 << 3) | 1: return in.getDouble();
            case (8 << 3) | 2: return bytes(slice(in));
            default: throw new IOException("unknown value field " + tag);
        }
    }

    private static byte[] encodeValue(Object value) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (value instanceof Boolean) {
            writeVarint(out, 1 << 3);
            writeVarint(out, (Boolean) value ? 1 : 0);
        } else if (value instanceof Float) {
            writeVarint(out, (2 << 3) | 5);
            out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat((Float) value).array());
        } else if (value instanceof Integer) {
            writeVarint(out, 3 << 3);
            writeVarint(out, (Integer) value);
        } else if (value instanceof Long) {
            writeVarint(out, 4 << 3);
            writeVarint(out, (Long) value);
        } else if (value instanceof String) {
            writeBytes(out, 5, ((String) value).getBytes(StandardCharsets.UTF_8));
        } else if (value instanceof Set) {
            ByteArrayOutputStream set = new ByteArrayOutputStream();
            for (Object s : (Set) value) {
                writeBytes(set, 1, ((String) s).getBytes(StandardCharsets.UTF_8));
            }
            writeBytes(out, 6, set.toByteArray());
        } else if (value instanceof Double) {
            writeVarint(out, (7 << 3) | 1);
            out.write(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putDouble((Double) value).array());
        } else if (value instanceof byte[]) {
            writeBytes(out, 8, (byte[]) value);
        } else {
            throw new IllegalStateException("PreferencesSerializer does not support type: " + value.getClass().getName());
        }
        return out.toByteArray();
    }

    private static long readVarint(ByteBuffer in) throws IOException {
        long result = 0;
        for (int shift = 0; shift < 64; shift += 7) {
            byte b = in.get();
            result |= (long) (b & 0x7f) << shift;
            if (b >= 0) {
                return result;
            }
        }
        throw new IOException("malformed varint");
    }

    private static void writeVarint(ByteArrayOutputStream out, long value) {
        while ((value & ~0x7fL) != 0) {
            out.write((int) ((value & 0x7f) | 0x80));
            value >>>= 7;
        }
        out.write((int) value);
    }

    private static void writeBytes(ByteArrayOutputStream out, int field, byte[] bytes) throws IOException {
        writeVarint(out, (field << 3) | 2);
        writeVarint(out, bytes.length);
        out.write(bytes);
    }

    private static ByteBuffer slice(ByteBuffer in) throws IOException {
        int length = (int) readVarint(in);
        if (length < 0 || length > in.remaining()) {
            throw new IOException("truncated field");
        }
        ByteBuffer part = in.slice().order(ByteOrder.LITTLE_ENDIAN);
        part.limit(length);
        in.position(in.position() + length);
        return part;
    }

    private static byte[] bytes(ByteBuffer in) {
        byte[] b = new byte[in.remaining()];
        in.get(b);
        return b;
    }
}
