package com.garlalio.internal;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

public final class MapsLinkResolver implements AutoCloseable {
  public volatile HttpURLConnection connection;
  public volatile boolean cancelled;

  @Override
  public final void close() {
    cancelled = true;
    HttpURLConnection current = connection;
    if (current != null) {
      current.disconnect();
    }
  }

  public final String resolveMapsLink(String rawUrl) throws IOException {
    final int maxRedirects = 6;
    String current = MapsUrls.normalizeMapsUrl(rawUrl);
    Set<String> seen = new HashSet<>();
    int hops = 0;
    while (true) {
      if (Thread.currentThread().isInterrupted()) {
        throw new InterruptedIOException();
      }
      // A null normalized URL or one already visited ends the walk, which stops cycles such as A
      // to B to A.
      if (current == null || !seen.add(current)) {
        ThrowingDispatcher.throwIoExceptionMessage("Invalid Maps link");
        return null;
      }
      URI currentUri = URI.create(current);
      if ("www.google.com".equalsIgnoreCase(currentUri.getHost())) {
        return current;
      }
      // Checked after the host test, so the URL reached by the sixth redirect can still be
      // returned; a seventh request is never made.
      if (hops == maxRedirects) {
        break;
      }
      if (cancelled || Thread.currentThread().isInterrupted()) {
        throw new InterruptedIOException();
      }
      HttpURLConnection conn = (HttpURLConnection) new URL(current).openConnection();
      // Published through the volatile field so close() on another thread can disconnect it while
      // getResponseCode blocks.
      connection = conn;
      String location;
      try {
        if (cancelled || Thread.currentThread().isInterrupted()) {
          throw new InterruptedIOException();
        }
        // Redirects are read by hand so each Location can be normalized and checked before the
        // next request.
        conn.setInstanceFollowRedirects(false);
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        conn.setRequestProperty("User-Agent",
            "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 " +
            "(KHTML, like Gecko) Chrome/130.0.0.0 Safari/537.36");
        int responseCode = conn.getResponseCode();
        if (responseCode != HttpURLConnection.HTTP_MOVED_PERM
            && responseCode != HttpURLConnection.HTTP_MOVED_TEMP
            && responseCode != HttpURLConnection.HTTP_SEE_OTHER
            && responseCode != 307
            && responseCode != 308) {
          throw new IOException("Maps link did not redirect");
        }
        location = conn.getHeaderField("Location");
      } finally {
        conn.disconnect();
        // Cleared only if the field still holds this connection, so a different value is left in
        // place.
        if (connection == conn) {
          connection = null;
        }
      }
      // A Location over 8192 characters is rejected the same way as a missing one.
      if (location == null || location.length() > 8192) {
        ThrowingDispatcher.throwIoExceptionMessage("Missing Maps redirect");
        return null;
      }
      try {
        // Relative Location values resolve against the current URL; an IllegalArgumentException
        // from malformed input becomes an IOException.
        current = MapsUrls.normalizeMapsUrl(currentUri.resolve(location).toString());
      } catch (IllegalArgumentException e) {
        throw new IOException("Invalid Maps redirect", e);
      }
      hops++;
    }
    ThrowingDispatcher.throwIoExceptionMessage("Too many Maps redirects");
    return null;
  }
}
