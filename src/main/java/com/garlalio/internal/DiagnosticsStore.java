package com.garlalio.internal;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * One class for several roles chosen by kind: the tile order of the duo launcher (a permutation
 * of pane slots), the report directory of diagnostics and integrity uploads (5) and the
 * recaptcha token continuation of {@link AndroidUtil} (15), and the reply of a token refresh
 * handed to a {@link TokenCallback} (20).
 */
public final class DiagnosticsStore implements Continuation<Object, Task<?>>, ResultCallback2, Callback3 {
    private static final int TILE_ORDER = -1;
    private static final int TOKEN_REFRESH = 20;
    public final int kind;
    public final Object owner;
    public final File dir;
    private int[] order;

    public DiagnosticsStore(String serializedOrder) {
        this.kind = TILE_ORDER;
        this.owner = null;
        this.dir = null;
        this.order = parseOrder(serializedOrder);
    }

    public DiagnosticsStore(File dir, int kind) {
        this.kind = kind;
        this.owner = null;
        this.dir = dir;
    }

    public DiagnosticsStore(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.dir = null;
    }

    public DiagnosticsStore(DetailInfo helper, TokenCallback callback) {
        this(callback, TOKEN_REFRESH);
    }

    @Override
    public void onSuccess(StringParser result) {
        ((TokenCallback) owner).onToken((TokenInfo) result);
    }

    /** Kind 3: PlayerScreen's media-service connection hands the session to the projected player. */
    @Override
    public void onComplete(MediaServiceConnection connection) {
        PlayerScreen screen = (PlayerScreen) owner;
        if (screen.micSession == connection && !screen.destroyed) {
            screen.projected.setSessionCallback(connection.getSession());
        }
    }

    @Override
    public void onError(MediaServiceConnection connection, Throwable error) {
        PlayerScreen screen = (PlayerScreen) owner;
        if (screen.micSession == connection) screen.micSession = null;
        connection.unbind();
    }

    @Override
    public void onFailure(String err) {
        ((TokenCallback) owner).reportError(AuthErrors.toStatus(err));
    }

    // A stored order that is not a permutation of 0..2 falls back to the default order.
    private static int[] parseOrder(String serialized) {
        String[] parts = serialized == null ? new String[0] : serialized.split(",");
        int[] parsed = new int[parts.length];
        try {
            for (int i = 0; i < parts.length; i++) {
                parsed[i] = Integer.parseInt(parts[i].trim());
            }
        } catch (NumberFormatException e) {
            return new int[]{0, 1, 2};
        }
        int[] sorted = parsed.clone();
        Arrays.sort(sorted);
        return Arrays.equals(sorted, new int[]{0, 1, 2}) ? parsed : new int[]{0, 1, 2};
    }

    public int positionOf(int slot) {
        for (int i = 0; i < order.length; i++) {
            if (order[i] == slot) {
                return i;
            }
        }
        return -1;
    }

    // Swaps the positions of two slots.
    public void swap(int slotA, int slotB) {
        int a = positionOf(slotA);
        int b = positionOf(slotB);
        if (a < 0 || b < 0) {
            return;
        }
        order[a] = slotB;
        order[b] = slotA;
    }

    public String serialize() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < order.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(order[i]);
        }
        return sb.toString();
    }

    // Report files are named "<time>-<id>.json"; the time orders them and keeps later ones back.
    public synchronized void write(long timestamp, String id, String payload) throws IOException {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        File tmp = new File(dir, timestamp + "-" + id + ".tmp");
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            out.write(payload.getBytes(StandardCharsets.UTF_8));
        }
        if (!tmp.renameTo(new File(dir, timestamp + "-" + id + ".json"))) {
            tmp.delete();
            throw new IOException("Cannot store report " + id);
        }
    }

    public static long timeOf(File file) {
        String name = file.getName();
        int dash = name.indexOf('-');
        try {
            return dash > 0 ? Long.parseLong(name.substring(0, dash)) : Long.MAX_VALUE;
        } catch (NumberFormatException e) {
            return Long.MAX_VALUE;
        }
    }

    public synchronized ArrayList<File> pendingFiles(long now) {
        ArrayList<File> pending = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().endsWith(".json") && timeOf(file) <= now) {
                    pending.add(file);
                }
            }
        }
        pending.sort((a, b) -> Long.compare(timeOf(a), timeOf(b)));
        return pending;
    }

    public synchronized void remove(File file) {
        file.delete();
    }

    public synchronized void clear() {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    // Kind 15: the recaptcha token that the previous task produced goes into the token request.
    @Override
    public Task<?> then(Task<Object> task) {
        return ((AndroidUtil) owner).requestToken((String) task.getResult());
    }
}
