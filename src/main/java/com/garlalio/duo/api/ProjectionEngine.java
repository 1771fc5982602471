package com.garlalio.duo.api;

import android.os.Bundle;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.net.ssl.SSLEngine;

/**
 * The API between the app and the protected projection core (com.garlalio.duo.core), which the
 * licence unlocks. The app feeds encoded video, audio and media state in and gets the head unit's
 * events back through {@link Callback}.
 */
public interface ProjectionEngine extends Closeable {

    /** Starts the protocol threads; events arrive on the callback from then on. */
    void start();

    /** True while the head unit waits for the phone's Bluetooth link before it asks for video. */
    boolean waitingForBluetooth();

    /** Codec-specific data (SPS/PPS) of the video stream, sent before the first frame. */
    void codecConfig(byte[] data);

    void video(byte[] frame, long timestampUs, boolean keyFrame);

    /** 16-bit PCM media audio. */
    void pcm(byte[] data, long timestampUs);

    void phoneCall(boolean active);

    /** playback: -1 unknown, 0 paused, 1 stopped, 2 playing. */
    void mediaInfo(String source, String title, String artist, String album, long durationMs, long positionMs, int playback);

    @Override
    void close();

    /** Events of a projection session. Called on the engine's threads. */
    interface Callback {
        void videoConfig(int width, int height, int flags);

        void videoFocus(boolean focused);

        /** released true: the head unit takes audio focus from the phone. */
        void audioFocus(boolean released);

        void audioStart(int sampleRate, int channels);

        void touch(int x, int y, int action);

        /** The head unit's Bluetooth address, for pairing the phone with it. */
        void carBluetooth(String address);

        void state(String state);

        /** The link ended; error is null on an orderly close. */
        void closed(IOException error);
    }

    /** The Bluetooth side of a wireless session: it hands over the car's Wi-Fi credentials. */
    interface Wireless extends Closeable {
        void run() throws IOException;

        /** The phone has joined the car's network and connected to the projection port. */
        void joined() throws IOException;

        @Override
        void close();
    }

    interface WirelessListener {
        void closed(IOException error);

        void network(WirelessCredentials credentials);
    }

    final class WirelessCredentials {
        public final String ssid;
        public final String bssid;
        public final String password;
        /** 32 for WPA3-SAE, anything else WPA2-PSK. */
        public final int security;
        /** Empty: the gateway of the car's network. */
        public final String host;
        public final int port;

        public WirelessCredentials(String ssid, String bssid, String password, int security, String host, int port) {
            this.ssid = ssid;
            this.bssid = bssid;
            this.password = password;
            this.security = security;
            this.host = host;
            this.port = port;
        }
    }

    /** The class that the protected core exports. */
    interface Factory {
        ProjectionEngine create(InputStream input, OutputStream output, Closeable transport, SSLEngine sslEngine,
                                Bundle options, Callback callback, boolean tlsServer, Wireless wireless) throws IOException;

        Wireless createWireless(InputStream input, OutputStream output, Closeable transport, String instanceId,
                                WirelessListener listener) throws IOException;

        /** Whether host is an address that a car's own Wi-Fi network hands out. */
        boolean localWirelessAddress(String host);
    }
}
