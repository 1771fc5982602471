package com.garlalio.internal;

import android.net.Uri;
import android.view.View;
import com.google.android.gms.common.internal.Preconditions;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Pattern;

/**
 * Argument checks (handed to Play services' Preconditions), the window-insets padding of the
 * settings pages, and the YouTube address rules of the players: which page shows which video.
 */
public final class Preconditions2 {
    public static final String YOUTUBE_HOME = "https://m.youtube.com/";
    private static final Pattern VIDEO_ID = Pattern.compile("[A-Za-z0-9_-]{11}");

    private Preconditions2() {}

    public static <T> T checkNotNull(T value) {
        return Preconditions.checkNotNull(value);
    }

    public static void checkArgument(boolean condition) {
        Preconditions.checkArgument(condition);
    }

    /** Throw helper for a required value that turned out null. */
    public static void fail(String message) {
        throw new NullPointerException(message);
    }

    public static boolean areEqual(Object first, Object second) {
        return Objects.equals(first, second);
    }

    /** Pads view by the system bars and display cutout, on top of its own padding. */
    public static void applyWindowInsets(View view) {
        view.setOnApplyWindowInsetsListener(new InsetsPaddingListener(view.getPaddingLeft(),
                view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom(), 1));
        view.requestApplyInsets();
    }

    public static boolean isNotBlank(String value) {
        return value != null && !value.trim().isEmpty();
    }

    /** Whether url is an http or https address. */
    public static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        String lower = url.trim().toLowerCase(Locale.ROOT);
        return lower.startsWith("https://") || lower.startsWith("http://");
    }

    /**
     * The id of the video a YouTube address plays (watch?v=, youtu.be/, /shorts/, /live/ and
     * /embed/ pages), or null for any other address.
     */
    public static String videoIdOf(String url) {
        if (!isWebUrl(url)) {
            return null;
        }
        Uri uri = Uri.parse(url.trim());
        String host = uri.getHost();
        if (host == null) {
            return null;
        }
        host = host.toLowerCase(Locale.ROOT);
        List<String> segments = uri.getPathSegments();
        String id = null;
        if (host.equals("youtu.be")) {
            id = segments.isEmpty() ? null : segments.get(0);
        } else if (isYoutubeHost(host) && !segments.isEmpty()) {
            String first = segments.get(0);
            if (first.equals("watch")) {
                id = uri.getQueryParameter("v");
            } else if (segments.size() > 1
                    && (first.equals("shorts") || first.equals("live") || first.equals("embed"))) {
                id = segments.get(1);
            }
        }
        return id != null && VIDEO_ID.matcher(id).matches() ? id : null;
    }

    /** url itself when it plays a video, else null. */
    public static String validUrlOrNull(String url) {
        return videoIdOf(url) != null ? url : null;
    }

    public static String extractVideoId(String url) {
        return videoIdOf(url);
    }

    public static String validateUrl(String url) {
        return videoIdOf(url);
    }

    /** The watch page of the video url plays, or null when it plays none. */
    public static String toPlayableUrl(String url) {
        String id = videoIdOf(url);
        return id != null ? YOUTUBE_HOME + "watch?v=" + id : null;
    }

    public static boolean isPlayableUrl(String url) {
        return videoIdOf(url) != null;
    }

    /** Whether url is a page of YouTube (youtube.com, a subdomain of it, or youtu.be). */
    public static boolean isTrackedUrl(String url) {
        if (!isWebUrl(url)) {
            return false;
        }
        String host = Uri.parse(url.trim()).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        return isYoutubeHost(host) || host.equals("youtu.be");
    }

    public static boolean isSavableUrl(String url) {
        return isTrackedUrl(url);
    }

    /** Whether both addresses play the same video. */
    public static boolean isSameVideo(String first, String second) {
        String id = videoIdOf(first);
        return id != null && id.equals(videoIdOf(second));
    }

    /** Whether both addresses show the same page: equal text, or the same video. */
    public static boolean sameUrl(String first, String second) {
        if (first == null || second == null) {
            return false;
        }
        return first.trim().equals(second.trim()) || isSameVideo(first, second);
    }

    public static boolean isSameUrl(String first, String second) {
        return sameUrl(first, second);
    }

    public static boolean urlMatches(String first, String second) {
        return sameUrl(first, second);
    }

    public static boolean equal(String first, String second) {
        return sameUrl(first, second);
    }

    /**
     * The address the YouTube view loads for typed or spoken text: a web address is kept, a bare
     * address gets https, blank text gives the mobile home page and other text a YouTube search.
     */
    public static String normalizeUrl(String text) {
        String value = text == null ? "" : text.trim();
        if (value.isEmpty()) {
            return YOUTUBE_HOME;
        }
        if (isWebUrl(value)) {
            return value;
        }
        if (!value.contains(" ") && value.contains(".")) {
            return "https://" + value;
        }
        return YOUTUBE_HOME + "results?search_query=" + Uri.encode(value);
    }

    public static String toLoadableUrl(String text) {
        return normalizeUrl(text);
    }

    public static String toUrl(String text) {
        return normalizeUrl(text);
    }

    private static boolean isYoutubeHost(String host) {
        return host.equals("youtube.com") || host.endsWith(".youtube.com");
    }
}
