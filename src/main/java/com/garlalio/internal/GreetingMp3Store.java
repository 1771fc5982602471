/*
 * Manages greeting audio clips for each Occasion. It checks entries read from a remote JSON
 * catalog or from preferences, imports user audio into a private directory, fetches or unpacks
 * clips on demand, and records the chosen clip per occasion in shared preferences. Imported,
 * unpacked and downloaded data all pass through copyLimited, are probed with
 * MediaMetadataRetriever, and reach their final path by a move from a temporary file in that same
 * directory. Files are named sha256.extension, so fileFor, importAudio and ensureLocalFile agree
 * on paths. Preferences hold JSON built by GreetingEntry.toJson and read back through parseEntry.
 */
package com.garlalio.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.nghien.carviewapp.duodirect.auto.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GreetingMp3Store {
    /** The greeting server; the "greeting.catalog.server" setting (a system property) points the app at another one. */
    private static final String DEFAULT_SERVER = "https://assets-host.example";
    /**
     * Preference key prefix followed by the occasion key; the value is the selected entry's JSON,
     * and when the key is absent selectedEntry falls back to the built-in clip.
     */
    private static final String SELECTED_PREFIX = "greeting_mp3_selected_";
    /**
     * Preference key for a JSON array of imported entries, newest first, holding at most
     * MAX_IMPORTED items.
     */
    private static final String IMPORTED_KEY = "greeting_mp3_imported";
    /**
     * 5 MiB cap for downloads, built-in clips and anything passed to validateMp3.
     */
    private static final long MAX_REMOTE_BYTES = 5L * 1024L * 1024L;
    /**
     * 20 MiB cap for user imports, imported entries and probeAudio.
     */
    private static final long MAX_IMPORT_BYTES = 20L * 1024L * 1024L;
    private static final int MAX_IMPORTED = 30;
    private static final int MAX_CATALOG_ITEMS = 100;
    private static final int RESOURCE_TIMEOUT_MS = 5_000;
    private static final int IMPORT_TIMEOUT_MS = 30_000;
    /**
     * One worker thread, so submitted tasks run one at a time in submission order.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void writeFileAtomically(File destination, byte[] bytes) throws IOException {
        // The temporary file is created in the destination's own directory, so the move below
        // stays within one file system.
        File temp = File.createTempFile("catalog-", ".json", destination.getParentFile());
        try {
            Files.write(temp.toPath(), bytes);
            Files.move(
                temp.toPath(),
                destination.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        } finally {
            // After a successful move the temporary file no longer exists and this delete does
            // nothing; after a failure it removes the partial file.
            temp.delete();
        }
    }

    public static GreetingEntry builtinEntry(Context context, Occasion occasion) {
        // Only the arrival occasion has a built-in clip; DEPARTURE gets null.
        if (occasion == Occasion.DEPARTURE) return null;
        // A non-zero resource id marks the entry as built-in, and the empty url means it is never
        // downloaded. Size is 351,130 bytes and duration 17,554 ms.
        return new GreetingEntry(
            "builtin-cabin-v3",
            AndroidUtil.getLocalizedString(context, R.string.greeting_mp3_builtin),
            "",
            "",
            "f7d93267c799e94b44704279dc0abde7e0b55311619eac6b31cd67a0b86eb00a",
            351_130L,
            17_554L,
            occasion.key,
            R.raw.car_greeting_arrival_clip,
            "mp3");
    }

    public static void copyLimited(InputStream input, OutputStream output, long limit)
        throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        // The deadline uses elapsedRealtime and applies to every caller, downloads included. It is
        // checked only after a read returns, so a blocked read is limited by the connection's own
        // read timeout, not by this deadline.
        long deadline = SystemClock.elapsedRealtime() + IMPORT_TIMEOUT_MS;
        int read;
        while ((read = input.read(buffer)) != -1) {
            total += read;
            // The count includes the chunk just read, so a chunk that crosses the limit is never
            // written. For example, with a 5 MiB limit, output stops at the last full chunk that
            // keeps the total at or under 5,242,880 bytes.
            if (total > limit || SystemClock.elapsedRealtime() > deadline) {
                Errors.fail("MP3 limit");
                return;
            }
            output.write(buffer, 0, read);
        }
    }

    public static File greetingDirectory(Context context) {
        File directory = new File(context.getApplicationContext().getFilesDir(), "greeting_mp3");
        // The mkdirs result is ignored; an existing directory is fine.
        directory.mkdirs();
        return directory;
    }

    public static File fileFor(Context context, GreetingEntry entry) {
        // Equal content gives the same path, so one file can back several entries, for example an
        // arrival and a departure import of the same clip.
        return new File(greetingDirectory(context), entry.sha256 + "." + entry.extension);
    }

    /**
     * Synchronized on the class, so concurrent imports cannot interleave their read-modify-write
     * of the imported list.
     */
    public static synchronized GreetingEntry importAudio(
        Context context, InputStream input, String requestedTitle, Occasion occasion,
        boolean activate, boolean remoteDownload) throws IOException, NoSuchAlgorithmException, JSONException {
        File temp = File.createTempFile("import-", ".audio", greetingDirectory(context));
        try {
            // Try-with-resources also closes the caller's stream; a null resource is allowed
            // there, so the null check inside runs first.
            try (InputStream source = input; OutputStream output = new FileOutputStream(temp)) {
                if (source == null) throw new IOException("Missing audio");
                // Remote downloads get the 5 MiB cap and must be MP3; local imports allow 20 MiB
                // and any format probeAudio maps.
                copyLimited(source, output, remoteDownload ? MAX_REMOTE_BYTES : MAX_IMPORT_BYTES);
            }
            AudioProbeResult audio = probeAudio(temp);
            if (remoteDownload) validateMp3(temp);
            // The hash covers the whole stored file and becomes both its file name and part of the
            // entry id.
            String sha = GreetingUtils.sha256Hex(Files.readAllBytes(temp.toPath()));
            // A null title becomes the upper-cased extension, such as "M4A". Otherwise control and
            // format characters turn into spaces before trimming, and a blank result also falls
            // back to the extension.
            String title = requestedTitle == null
                ? audio.extension.toUpperCase(Locale.ROOT)
                : requestedTitle.replaceAll("[\\p{Cntrl}\\p{Cf}]", " ").trim();
            if (title.isEmpty()) title = audio.extension.toUpperCase(Locale.ROOT);
            if (title.length() > 100) title = title.substring(0, 100);
            GreetingEntry entry = new GreetingEntry(
                "local-" + sha.substring(0, 24) + "-" + occasion.key,
                title, "", "", sha, temp.length(), audio.duration,
                occasion.key, 0, audio.extension);
            Files.move(
                temp.toPath(),
                fileFor(context, entry).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
            SharedPreferences preferences = CarViewPrefs.getCarviewPreferences(context);
            JSONArray previous = new JSONArray(preferences.getString(IMPORTED_KEY, "[]"));
            JSONArray array = new JSONArray();
            array.put(entry.toJson());
            // The new entry goes first and the loop copies older entries until 30 are held,
            // skipping any with the same id. With 30 stored, the oldest one drops out.
            for (int i = 0; i < previous.length() && array.length() < MAX_IMPORTED; i++) {
                JSONObject value = previous.getJSONObject(i);
                if (!value.optString("id").equals(entry.id)) array.put(value);
            }
            SharedPreferences.Editor editor = preferences.edit().putString(IMPORTED_KEY, array.toString());
            if (activate) {
                // A nanoTime suffix makes the stored value differ on every call, even when the
                // same id is activated again.
                editor.putString(
                    "greeting_mp3_changed",
                    entry.id + ':' + System.nanoTime());
            }
            editor.apply();
            return entry;
        } finally {
            temp.delete();
        }
    }

    public static ArrayList<GreetingEntry> importedEntries(Context context, Occasion occasion) {
        ArrayList<GreetingEntry> entries = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(CarViewPrefs.getCarviewPreferences(context).getString(
                IMPORTED_KEY, "[]"));
            for (int i = 0; i < array.length(); i++) {
                // Any exception, including an entry that fails validation, ends the scan; entries
                // gathered before it are still returned.
                GreetingEntry entry = parseEntry(array.getJSONObject(i), true);
                if (!entry.occasion.equals(occasion.key)) continue;
                File file = fileFor(context, entry);
                // Only length is checked here; the hash is checked later by ensureLocalFile.
                if (file.isFile() && file.length() == entry.bytes) entries.add(entry);
            }
        } catch (Exception ignored) {}
        return entries;
    }

    public static File ensureLocalFile(Context context, GreetingEntry entry) throws IOException, NoSuchAlgorithmException {
        File file = fileFor(context, entry);
        String url = entry.url;
        String sha = entry.sha256;
        long bytes = entry.bytes;
        int resource = entry.resource;
        // Built-in clips are copied out of the raw resource once; an existing file at that path is
        // reused without a size or hash check.
        if (resource != 0) {
            if (file.isFile()) return file;
            File temp = File.createTempFile("builtin-", ".mp3", greetingDirectory(context));
            try (InputStream input = AndroidUtil.localizedContext(context)
                    .getResources().openRawResourceFd(resource).createInputStream();
                    OutputStream output = new FileOutputStream(temp)) {
                copyLimited(input, output, MAX_REMOTE_BYTES);
                // Closing before validateMp3 puts all bytes on disk before the file is probed; the
                // second close by try-with-resources is harmless.
                output.close();
                validateMp3(temp);
                Files.move(
                    temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } finally {
                temp.delete();
            }
            return file;
        }
        // A cached file is reused only when both its length and its SHA-256 match the entry.
        if (file.isFile() && file.length() == bytes
            && GreetingUtils.sha256Hex(Files.readAllBytes(file.toPath())).equals(sha)) {
            return file;
        }
        if (url.isEmpty()) {
            Errors.fail("Local file unavailable");
            return null;
        }
        // The entry's declared size is the download cap, and the length and hash are checked
        // before anything is written to disk.
        byte[] downloaded = downloadMp3(url, bytes, false);
        if (downloaded.length != bytes || !GreetingUtils.sha256Hex(downloaded).equals(sha)) {
            Errors.fail("MP3 hash mismatch");
            return null;
        }
        File temp = File.createTempFile("download-", ".mp3", greetingDirectory(context));
        try {
            Files.write(temp.toPath(), downloaded);
            validateMp3(temp);
            Files.move(
                temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } finally {
            temp.delete();
        }
        return file;
    }

    public static GreetingEntry parseEntry(JSONObject object, boolean importedEntry) throws URISyntaxException, JSONException {
        String id = object.getString("id");
        String title = object.getString("title");
        String url = object.optString("url");
        String sourceUrl = object.optString("source");
        String sha = object.getString("sha256");
        long bytes = object.getLong("bytes");
        long duration = object.getLong("duration");
        String occasionKey = object.getString("occasion");
        String extension = object.optString("extension", "mp3");
        // Rules: the extension is one of six; an entry with a url must be mp3; the id is 1–80 of
        // a-z, 0-9 and hyphen; the title is non-blank and at most 100 chars; sha256 is 64
        // lowercase hex; bytes is from 100 up to 20 MiB (imported) or 5 MiB (catalog); duration is
        // 500–120,000 ms; the occasion is arrival or departure; a url, if present, passes
        // isAllowedUrl; and catalog entries must have a url.
        if (!Arrays.asList("mp3", "m4a", "aac", "wav", "ogg", "flac").contains(extension)
            || (!url.isEmpty() && !extension.equals("mp3")) || !id.matches("[a-z0-9-]{1,80}")
            || title.trim().isEmpty() || title.length() > 100
            || !sha.matches("[a-f0-9]{64}") || bytes < 100
            || bytes > (importedEntry ? MAX_IMPORT_BYTES : MAX_REMOTE_BYTES)
            || duration < 500 || duration > 120_000
            || !Arrays.asList("arrival", "departure").contains(occasionKey)
            || !(url.isEmpty() || isAllowedUrl(url)) || (!importedEntry && url.isEmpty())) {
            Errors.fail("Invalid MP3 entry");
            return null;
        }
        // The optional source link must be https to one of the two listed hosts, with no user info
        // and no explicit port.
        if (!sourceUrl.isEmpty()) {
            URI uri = new URI(sourceUrl);
            if (!"https".equals(uri.getScheme())
                || !Arrays.asList("tiengdong.com", "hieuung.com").contains(uri.getHost())
                || uri.getRawUserInfo() != null || uri.getPort() != -1) {
                Errors.fail("Invalid source");
                return null;
            }
        }
        // Resource is always 0, so entries parsed from JSON are never treated as built-in.
        return new GreetingEntry(
            id, title, url, sourceUrl, sha, bytes, duration, occasionKey, 0, extension);
    }

    public static ArrayList<GreetingEntry> parseCatalog(String json, String expectedLanguage, Occasion occasion)
            throws URISyntaxException, JSONException {
        JSONObject root = new JSONObject(json);
        if (root.getInt("version") != 2) {
            Errors.fail("Invalid catalog version");
            return null;
        }
        JSONArray items = root.getJSONArray("items");
        // An oversized catalog is rejected as a whole, not truncated.
        if (items.length() > MAX_CATALOG_ITEMS) {
            Errors.fail("Too many MP3s");
            return null;
        }
        ArrayList<GreetingEntry> entries = new ArrayList<>();
        HashSet<String> ids = new HashSet<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject object = items.getJSONObject(i);
            // Every item is validated, and ids must be unique across the whole catalog, including
            // items dropped by the language and occasion filter below.
            GreetingEntry entry = parseEntry(object, false);
            if (!ids.add(entry.id)) {
                Errors.fail("Duplicate MP3");
                return null;
            }
            if (object.getString("language").equals(expectedLanguage) && entry.occasion.equals(occasion.key)) {
                entries.add(entry);
            }
        }
        return entries;
    }

    public static byte[] downloadMp3(String url, long maxBytes, boolean catalog) throws IOException {
        // Catalog fetches must match catalogUrl exactly; clip fetches must pass isAllowedUrl.
        if (!(catalog ? catalogUrl().equals(url) : isAllowedUrl(url))) {
            Errors.fail("Unsupported source");
            return null;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so a 3xx reply fails the status check below.
        connection.setInstanceFollowRedirects(false);
        connection.setConnectTimeout(RESOURCE_TIMEOUT_MS);
        connection.setReadTimeout(10_000);
        try {
            // An unknown length reads as -1 and passes, so copyLimited then enforces maxBytes
            // while reading.
            if (connection.getResponseCode() != 200
                || connection.getContentLengthLong() > maxBytes) {
                throw new IOException("Unavailable MP3");
            }
            try (InputStream input = connection.getInputStream();
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream()) {
                copyLimited(input, buffer, maxBytes);
                return buffer.toByteArray();
            }
        } finally {
            connection.disconnect();
        }
    }

    public static String server() {
        // The system property, when set, replaces the default server for both catalogUrl and
        // isAllowedUrl.
        return System.getProperty("greeting.catalog.server", DEFAULT_SERVER);
    }

    public static String catalogUrl() {
        return server() + "/greetings/catalog-v2.json";
    }

    public static boolean isAllowedUrl(String value) {
        try {
            URI uri = new URI(value);
            URI server = new URI(server());
            // Scheme, host and port must equal the server's; with no explicit port both read as
            // -1, so adding ":443" makes a URL fail. No user info, query or fragment is allowed,
            // and the path must be one segment such as "/greetings/arrival-2.mp3";
            // "/greetings/a/b.mp3" fails.
            return server.getScheme().equals(uri.getScheme()) && uri.getRawUserInfo() == null
                && uri.getPort() == server.getPort() && uri.getRawQuery() == null
                && uri.getRawFragment() == null && server.getHost().equals(uri.getHost())
                && uri.getPath().matches("/greetings/[a-z0-9-]+\\.mp3");
        } catch (Exception ignored) {
            // Any parse failure, including a malformed server value, counts as not allowed.
            return false;
        }
    }

    public static void saveSelection(
        Context context, Occasion occasion, GreetingEntry entry, boolean enabled) {
        if (!entry.occasion.equals(occasion.key)) {
            Errors.reject("Wrong occasion");
            return;
        }
        SharedPreferences.Editor editor = CarViewPrefs.getCarviewPreferences(context)
            .edit().putBoolean("greeting_mode_" + occasion.key, false);
        // A built-in pick is stored by removing the key, so selectedEntry later falls back to
        // builtinEntry.
        if (entry.resource != 0) {
            editor.remove(SELECTED_PREFIX + occasion.key);
        } else {
            editor.putString(SELECTED_PREFIX + occasion.key, entry.toJson().toString());
        }
        // The enabled flag is written only for ARRIVAL.
        if (occasion == Occasion.ARRIVAL) editor.putBoolean("car_greeting_enabled", enabled);
        editor.apply();
    }

    public static GreetingEntry selectedEntry(Context context, Occasion occasion) {
        try {
            // A missing key yields "", which JSONObject rejects, leading to the fallback. Stored
            // entries are checked with the imported-entry rules, so they may lack a url and may be
            // up to 20 MiB.
            return parseEntry(new JSONObject(CarViewPrefs.getCarviewPreferences(context)
                .getString(SELECTED_PREFIX + occasion.key, "")), true);
        } catch (Exception ignored) {
            // Any failure returns the built-in entry, which is null for DEPARTURE.
            return builtinEntry(context, occasion);
        }
    }

    public static AudioProbeResult probeAudio(File file) throws IOException {
        if (!file.isFile() || file.length() < 100 || file.length() > MAX_IMPORT_BYTES) {
            Errors.fail("Audio exceeds limit");
            return null;
        }
        MediaMetadataRetriever metadata = new MediaMetadataRetriever();
        try {
            metadata.setDataSource(file.getAbsolutePath());
            String mime = metadata.extractMetadata(
                MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            // A missing duration makes Long.parseLong throw NumberFormatException rather than
            // IOException.
            long duration = Long.parseLong(metadata.extractMetadata(
                MediaMetadataRetriever.METADATA_KEY_DURATION));
            // Known MIME types map to the six extensions parseEntry accepts; anything else maps to
            // "" and is rejected below.
            String extension = switch (mime == null ? "" : mime) {
                case "audio/mpeg", "audio/mp3" -> "mp3";
                case "audio/mp4", "audio/m4a", "audio/x-m4a" -> "m4a";
                case "audio/aac", "audio/aac-adts", "audio/mp4a-latm" -> "aac";
                case "audio/wav", "audio/x-wav" -> "wav";
                case "audio/ogg", "application/ogg", "audio/vorbis", "audio/opus" -> "ogg";
                case "audio/flac", "audio/x-flac" -> "flac";
                default -> "";
            };
            // Accepted files last 0.5–120 s, report an audio track and report no video track.
            if (extension.isEmpty() || duration < 500 || duration > 120_000
                || !"yes".equals(metadata.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO))
                || "yes".equals(metadata.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO))) {
                throw new IOException("Unsupported audio recording");
            }
            return new AudioProbeResult(extension, duration);
        } finally {
            // Released in finally so the native retriever is freed on every path.
            metadata.release();
        }
    }

    public static void validateMp3(File file) throws IOException {
        // Requires both an MP3 MIME type and a size of at most 5 MiB.
        if (!probeAudio(file).extension.equals("mp3")
            || file.length() > MAX_REMOTE_BYTES) {
            Errors.fail("MP3 required");
        }
    }

}
