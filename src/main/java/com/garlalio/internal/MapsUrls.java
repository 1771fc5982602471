package com.garlalio.internal;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;
import java.util.regex.Pattern;

public abstract class MapsUrls {
    /**
     * Matches http or https runs up to whitespace, angle brackets, a double quote or a control
     * character, case-insensitively.
     */
    public static final Pattern URL_PATTERN = Pattern.compile("https?://[^\\s<>\"\\p{Cntrl}]+", Pattern.CASE_INSENSITIVE);

    public static String normalizeMapsUrl(String url) {
        // Null input and input over 8192 characters are rejected before parsing.
        if (url != null && url.length() <= 8192) {
        } else {
            return null;
        }
        try {
            URI uri = new URI(url);
            if ("https".equalsIgnoreCase(uri.getScheme()) &&
                    uri.getRawUserInfo() == null &&
                    (uri.getPort() == -1 || uri.getPort() == 443) &&
                    uri.getHost() != null) {
                String host = uri.getHost().toLowerCase(Locale.ROOT);
                String rawPath = uri.getRawPath();
                if (rawPath == null) return null;
                // Dot segments are checked in the decoded path, so a percent-encoded dot that
                // decodes to . or .. is rejected too.
                for (String segment : uri.getPath().split("/")) {
                    if (segment.equals(".") || segment.equals("..")) {
                        return null;
                    }
                }
                boolean mapsPath = (rawPath.equals("/maps") || rawPath.startsWith("/maps/")) ? true : false;
                if ((host.equals("www.google.com") || host.equals("google.com")) && mapsPath)
                    return buildGoogleUrl(rawPath, uri);
                if (host.equals("maps.google.com") && (mapsPath || rawPath.isEmpty() || rawPath.equals("/")))
                    return buildGoogleUrl(mapsPath ? rawPath : "/maps", uri);
                // The length checks require something after the prefix: /maps/ alone (length 6)
                // fails, while /maps/x passes; for maps.app.goo.gl any path longer than /.
                if ((host.equals("maps.app.goo.gl") && rawPath.length() > 1) ||
                        (host.equals("goo.gl") && rawPath.startsWith("/maps/") && rawPath.length() > 6) ||
                        (host.equals("g.co") && ((rawPath.startsWith("/maps/") && rawPath.length() > 6) || (rawPath.startsWith("/kgs/") && rawPath.length() > 5))))
                    return uri.toASCIIString();
            }
        } catch (URISyntaxException e) {
            return null;
        }
        return null;
    }

    public static String buildGoogleUrl(String path, URI uri) {
        StringBuilder stringBuilder = new StringBuilder("https://www.google.com");
        stringBuilder.append(path);
        StringBuilder queryPart = new StringBuilder("?");
        // The query and fragment builders always run, but each is appended only when its raw part
        // exists, so no ? or # is added for an absent part.
        queryPart.append(uri.getRawQuery());

        stringBuilder.append((uri.getRawQuery() != null) ? queryPart.toString() : "");
        StringBuilder fragmentPart = new StringBuilder("#");
        fragmentPart.append(uri.getRawFragment());

        stringBuilder.append((uri.getRawFragment() != null) ? fragmentPart.toString() : "");
        return stringBuilder.toString();
    }
}
