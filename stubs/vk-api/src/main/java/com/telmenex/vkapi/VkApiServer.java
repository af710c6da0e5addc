package com.telmenex.vkapi;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Stand-in for VK's API server (replaces https://api.vk.com/method/..., VK's photo upload server and
 * its image hosts). One port on 127.0.0.1 answers CONNECT api.vk.com:443 as an https proxy and then
 * speaks TLS with the certificate in the key store that the build makes (the file named by
 * javax.net.ssl.trustStore, password javax.net.ssl.trustStorePassword); plain-http requests on the
 * same port get the upload URL, the uploaded photos and generated placeholder images and audio.
 */
public final class VkApiServer {
    private static final Map<Integer, VkApiServer> SERVERS = new HashMap<>();

    private final String base;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();
    private final SSLContext tls;
    private final ServerSocket server;
    volatile VkData data;

    /** Serves the port, or returns the instance that already serves it in this JVM. */
    public static synchronized VkApiServer start(int port) {
        VkApiServer s = SERVERS.get(port);
        if (s == null || s.server.isClosed()) {
            try {
                s = new VkApiServer(port);
            } catch (Exception e) {
                throw new IllegalStateException("the VK API stand-in cannot serve port " + port, e);
            }
            SERVERS.put(port, s);
        }
        return s;
    }

    /** Puts the seed data back; issued tokens stay valid. */
    public void reset() {
        data = new VkData(base, tokens);
    }

    /** For tests: user from sends the owner a message (nothing in the API does that); returns its id. */
    public int receive(int from, String body) {
        return data.receive(from, body);
    }

    /** For tests: the push token that account.registerDevice stored for the device, or null. */
    public String pushToken(String deviceId) {
        return data.pushToken(deviceId);
    }

    private VkApiServer(int port) throws Exception {
        base = "http://127.0.0.1:" + port;
        String store = System.getProperty("javax.net.ssl.trustStore");
        if (store == null) {
            throw new IllegalStateException("javax.net.ssl.trustStore must name stubs/vk-api/target/api.vk.com.jks");
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore keys = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, password);
        }
        // The JVM's default TLS provider: under Robolectric that is Conscrypt, with which SunJSSE fails.
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        tls = SSLContext.getInstance("TLS");
        tls.init(factory.getKeyManagers(), null, null);
        data = new VkData(base, tokens);
        String name = "vkapi-" + port;
        // The same class loaded by another class loader (another Robolectric sandbox) may serve the
        // port already: its accept thread ends when interrupted, and this instance takes over.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals(name)) {
                t.interrupt();
                t.join(2000);
            }
        }
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        server.setSoTimeout(200);
        Thread t = new Thread(this::accept, name);
        t.setDaemon(true);
        t.start();
    }

    private void accept() {
        try {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    final Socket s = server.accept();
                    open.add(s);
                    Thread t = new Thread(() -> serve(s), "vkapi-connection");
                    t.setDaemon(true);
                    t.start();
                } catch (SocketTimeoutException e) {
                    // looks at the interrupt flag again
                }
            }
        } catch (IOException e) {
            // the server socket is gone
        } finally {
            close(server);
            for (Socket s : open) {
                close(s);
            }
        }
    }

    private void serve(Socket socket) {
        Socket s = socket;
        try {
            InputStream in = s.getInputStream();
            String line = line(in);
            if (line != null && line.startsWith("CONNECT ")) {
                headers(in);
                OutputStream out = s.getOutputStream();
                if (!line.split(" ")[1].equals("api.vk.com:443")) {
                    out.write(ascii("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\n\r\n"));
                    return;
                }
                out.write(ascii("HTTP/1.1 200 Connection established\r\n\r\n"));
                out.flush();
                SSLSocket t = (SSLSocket) tls.getSocketFactory().createSocket(s, "api.vk.com", 443, true);
                t.setUseClientMode(false);
                s = t;
                in = t.getInputStream();
                line = line(in);
            }
            in = new BufferedInputStream(in);
            OutputStream out = new BufferedOutputStream(s.getOutputStream());
            while (line != null && answer(line, in, out)) {
                out.flush();
                line = line(in);
            }
            out.flush();
        } catch (IOException | RuntimeException e) {
            // the client went away, or sent what this stand-in does not read
        } finally {
            open.remove(socket);
            close(s);
        }
    }

    /** Answers one request; returns whether the connection stays open. */
    private boolean answer(String line, InputStream in, OutputStream out) throws IOException {
        String[] request = line.split(" ");
        Map<String, String> headers = headers(in);
        byte[] body = new byte[Integer.parseInt(headers.getOrDefault("content-length", "0").trim())];
        new DataInputStream(in).readFully(body);
        String target = request[1].replaceFirst("^https?://[^/]+", "");
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        VkData d = data;
        String type = "application/json; charset=utf-8";
        byte[] reply;
        if (path.startsWith("/method/")) {
            Map<String, String> p = form(q < 0 ? "" : target.substring(q + 1));
            p.putAll(form(new String(body, StandardCharsets.UTF_8)));
            reply = d.call(path.substring("/method/".length()), p).getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/upload") && request[0].equals("POST")) {
            reply = d.upload(part(body, headers.get("content-type"))).getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/img/") && path.endsWith(".png")) {
            type = "image/png";
            reply = image(path);
        } else if (path.startsWith("/files/") && path.endsWith(".wav")) {
            type = "audio/wav";
            reply = silence(number(path));
        } else {
            type = "image/jpeg";
            reply = d.file(path);
        }
        boolean found = reply != null;
        out.write(ascii((found ? "HTTP/1.1 200 OK" : "HTTP/1.1 404 Not Found") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + (found ? reply.length : 0) + "\r\n\r\n"));
        if (found) {
            out.write(reply);
        }
        return !"close".equalsIgnoreCase(headers.get("connection")) && !line.endsWith("HTTP/1.0");
    }

    /** The first file of a multipart/form-data body, or null. */
    private static byte[] part(byte[] body, String contentType) {
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) {
            return null;
        }
        String boundary = "--" + contentType.substring(b + "boundary=".length()).replace("\"", "").trim();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int first = text.indexOf(boundary);
        int start = first < 0 ? -1 : text.indexOf("\r\n\r\n", first);
        int end = start < 0 ? -1 : text.indexOf("\r\n" + boundary, start + 4);
        return end < 0 ? null : Arrays.copyOfRange(body, start + 4, end);
    }

    /** A square placeholder, /img/<name>_<size>.png, in a colour taken from the name. */
    private static byte[] image(String path) throws IOException {
        int size = Math.min(1280, number(path));
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(new Color(path.substring(0, path.lastIndexOf('_')).hashCode() & 0x7f7f7f | 0x404040));
        g.fillRect(0, 0, size, size);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** /files/<name>_<seconds>.wav: that many seconds of silence, 8 kHz 8-bit mono. */
    private static byte[] silence(int seconds) {
        int n = 8000 * Math.min(600, seconds);
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        b.put(ascii("RIFF")).putInt(36 + n).put(ascii("WAVEfmt ")).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put(ascii("data")).putInt(n);
        while (b.hasRemaining()) {
            b.put((byte) 0x80);
        }
        return b.array();
    }

    /** The number after the last '_' of a path such as /img/u101_50.png; at least 1. */
    private static int number(String path) {
        try {
            return Math.max(1, Integer.parseInt(path.substring(path.lastIndexOf('_') + 1, path.lastIndexOf('.'))));
        } catch (RuntimeException e) {
            return 1;
        }
    }

    private static Map<String, String> form(String s) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        for (String pair : s.split("&")) {
            if (!pair.isEmpty()) {
                int e = pair.indexOf('=');
                m.put(URLDecoder.decode(e < 0 ? pair : pair.substring(0, e), "UTF-8"),
                        e < 0 ? "" : URLDecoder.decode(pair.substring(e + 1), "UTF-8"));
            }
        }
        return m;
    }

    private static Map<String, String> headers(InputStream in) throws IOException {
        Map<String, String> h = new HashMap<>();
        for (String l = line(in); l != null && !l.isEmpty(); l = line(in)) {
            int c = l.indexOf(':');
            if (c > 0) {
                h.put(l.substring(0, c).trim().toLowerCase(), l.substring(c + 1).trim());
            }
        }
        return h;
    }

    /** One header line, read byte by byte so that nothing past it is taken; null at the end. */
    private static String line(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                return b.length() == 0 ? null : b.toString();
            }
            if (c != '\r') {
                b.append((char) c);
            }
        }
        return b.toString();
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    private static void close(java.io.Closeable c) {
        try {
            c.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
