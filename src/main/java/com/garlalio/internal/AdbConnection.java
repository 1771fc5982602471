package com.garlalio.internal;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * ADB client connection to this device's own adbd (wireless debugging, Android 11+): CNXN, then the
 * STLS upgrade to TLS with the paired identity as client certificate, then streams. A reader thread
 * dispatches the device's messages to the open streams.
 */
public final class AdbConnection implements Closeable {
    public static final int CNXN = 0x4e584e43;
    public static final int STLS = 0x534c5453;
    public static final int AUTH = 0x48545541;
    public static final int OPEN = 0x4e45504f;
    public static final int OKAY = 0x59414b4f;
    public static final int CLSE = 0x45534c43;
    public static final int WRTE = 0x45545257;
    public static final int VERSION = 0x01000001;
    public static final int STLS_VERSION = 0x01000000;
    public static final int MAX_DATA = 1024 * 1024;

    public final int port;
    public final TlsConfig identity;
    public final int api;
    public final Socket socket = new Socket();
    public String deviceName;
    public volatile boolean connected;
    /** Runs on the reader thread once an established connection ends. */
    public volatile Runnable closeListener;
    public final HashMap<Integer, AdbStream> streams = new HashMap<>();
    public int lastLocalId;
    private InputStream in;
    private OutputStream out;
    private Socket transport;

    public AdbConnection(int port, TlsConfig identity, int api) {
        this.port = port;
        this.identity = identity;
        this.api = api;
    }

    /** The classic "adb tcpip" port, tried before the discovered ones. */
    public static int getDefaultPort() {
        return 5555;
    }

    /**
     * Finds this device's wireless-debugging port (the pairing port when pairing) by mDNS, skipping
     * the ports in exclude. Throws when none resolves within timeoutSeconds.
     */
    public static int findPort(Context context, boolean pairing, int timeoutSeconds, Set<Integer> exclude) throws IOException, InterruptedException {
        NsdManager nsd = context.getSystemService(NsdManager.class);
        AtomicBoolean stop = new AtomicBoolean();
        CountDownLatch found = new CountDownLatch(1);
        AtomicInteger port = new AtomicInteger(-1);
        HandlerThread thread = new HandlerThread("adb-discovery");
        thread.start();
        NsdDiscoveryListener listener = new NsdDiscoveryListener(nsd, stop, found, new Handler(thread.getLooper()), new HashSet<>(exclude), port);
        try {
            nsd.discoverServices(pairing ? "_adb-tls-pairing._tcp" : "_adb-tls-connect._tcp", NsdManager.PROTOCOL_DNS_SD, listener);
            found.await(Math.max(1, timeoutSeconds), TimeUnit.SECONDS);
        } finally {
            stop.set(true);
            try {
                nsd.stopServiceDiscovery(listener);
            } catch (RuntimeException ignored) {
            }
            thread.quitSafely();
        }
        if (port.get() <= 0) throw new IOException("ADB service not found");
        return port.get();
    }

    /** False when adbd does not answer within the timeout; throws when it refuses. */
    public boolean connect(long timeoutSeconds) throws IOException, InterruptedException {
        int timeoutMs = (int) Math.max(1000L, timeoutSeconds * 1000L);
        try {
            socket.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), timeoutMs);
            socket.setTcpNoDelay(true);
            socket.setSoTimeout(timeoutMs);
            transport = socket;
            in = socket.getInputStream();
            out = socket.getOutputStream();
            byte[] banner = deviceName == null ? PacketHeader.hostPrefix
                    : ("host::" + deviceName + "\0").getBytes(StandardCharsets.UTF_8);
            send(CNXN, VERSION, MAX_DATA, banner);
            Message reply = read();
            if (reply.command == STLS) {
                send(STLS, STLS_VERSION, 0, null);
                startTls(timeoutMs);
                reply = read();
            }
            // The legacy RSA handshake means this key is not paired for wireless debugging.
            if (reply.command == AUTH) throw new ErrorException("ADB pairing required");
            if (reply.command != CNXN) throw new IOException("Unexpected ADB reply");
            transport.setSoTimeout(0);
        } catch (SocketTimeoutException e) {
            close();
            return false;
        }
        connected = true;
        Thread reader = new Thread(this::readLoop, "adb-reader");
        reader.setDaemon(true);
        reader.start();
        return true;
    }

    private void startTls(int timeoutMs) throws IOException {
        SSLSocket tls;
        try {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(null, null);
            keys.setKeyEntry("adb", identity.privateKey, new char[0], new Certificate[]{identity.certificate});
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, new char[0]);
            SSLContext context = SSLContext.getInstance("TLSv1.3");
            context.init(kmf.getKeyManagers(), new TrustManager[]{new AdbdTrust()}, null);
            tls = (SSLSocket) context.getSocketFactory().createSocket(socket, "localhost", port, true);
        } catch (GeneralSecurityException e) {
            throw new IOException("TLS setup failed", e);
        }
        tls.setSoTimeout(timeoutMs);
        try {
            tls.startHandshake();
        } catch (SSLException e) {
            // adbd ends the handshake when the client certificate is not a paired key.
            throw new AuthException("ADB TLS authentication failed", e);
        }
        transport = tls;
        in = tls.getInputStream();
        out = tls.getOutputStream();
    }

    /** Opens a stream to a service such as "shell:id -u" and waits for the device to accept it. */
    public AdbStream open(String destination) throws IOException, InterruptedException {
        if (!connected) throw new IOException("ADB not connected");
        AdbStream stream;
        synchronized (streams) {
            // The device sends payloads up to the size this side announced in CNXN.
            stream = new AdbStream(this, ++lastLocalId, MAX_DATA);
            streams.put(stream.localId, stream);
        }
        send(OPEN, stream.localId, 0, (destination + "\0").getBytes(StandardCharsets.UTF_8));
        stream.awaitOpen();
        return stream;
    }

    public void forget(AdbStream stream) {
        synchronized (streams) {
            streams.remove(stream.localId);
        }
    }

    public void send(int command, int arg0, int arg1, byte[] payload) throws IOException {
        byte[] packet = PacketHeader.buildHeader(command, payload, arg0, arg1);
        synchronized (this) {
            out.write(packet);
            out.flush();
        }
    }

    private Message read() throws IOException {
        DataInputStream input = new DataInputStream(in);
        byte[] header = new byte[24];
        input.readFully(header);
        ByteBuffer buffer = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
        Message message = new Message(buffer.getInt(), buffer.getInt(), buffer.getInt());
        int length = buffer.getInt();
        buffer.getInt();
        if (buffer.getInt() != ~message.command || length < 0 || length > MAX_DATA) {
            throw new IOException("Bad ADB message");
        }
        message.payload = new byte[length];
        input.readFully(message.payload);
        return message;
    }

    private void readLoop() {
        try {
            while (connected) {
                Message message = read();
                AdbStream stream;
                synchronized (streams) {
                    stream = streams.get(message.arg1);
                }
                if (stream == null) {
                    // A stream this side no longer knows is closed on the device too.
                    if (message.command == OKAY || message.command == WRTE) send(CLSE, message.arg1, message.arg0, null);
                    continue;
                }
                if (message.command == OKAY) {
                    stream.onReady(message.arg0);
                } else if (message.command == WRTE) {
                    stream.onData(message.payload);
                    send(OKAY, stream.localId, message.arg0, null);
                } else if (message.command == CLSE) {
                    forget(stream);
                    stream.onClosed();
                }
            }
        } catch (IOException e) {
            // The socket closed or the device sent garbage: the connection ends below.
        }
        boolean wasConnected = connected;
        try {
            close();
        } catch (IOException ignored) {
        }
        Runnable listener = closeListener;
        if (wasConnected && listener != null) listener.run();
    }

    @Override
    public void close() throws IOException {
        connected = false;
        AdbStream[] open;
        synchronized (streams) {
            open = streams.values().toArray(new AdbStream[0]);
            streams.clear();
        }
        for (AdbStream stream : open) stream.onClosed();
        Socket s = transport != null ? transport : socket;
        s.close();
        socket.close();
    }

    public static final class Message {
        public final int command;
        public final int arg0;
        public final int arg1;
        public byte[] payload;

        public Message(int command, int arg0, int arg1) {
            this.command = command;
            this.arg0 = arg0;
            this.arg1 = arg1;
        }
    }

    /**
     * adbd presents a self-signed certificate that no CA vouches for; like the adb host tool, the
     * client does not check it (the peer is this device's own loopback adbd, and adbd checks us).
     */
    public static final class AdbdTrust implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }
}
