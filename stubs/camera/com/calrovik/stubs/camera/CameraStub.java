/*
 * Serves HTTP on a loopback socket with an ephemeral port, one thread per connection, answering
 * one request and keeping only the Authorization header. The path's first segment picks the
 * outcome: error and locked return 500 and a 401 without a challenge, while basic and digest check
 * credentials against the constructor's user and password and answer a failed check with a 401 and
 * a fresh challenge. Digest nonces issued in challenges go into a shared set that authorized()
 * looks up, so a response must answer a nonce this instance gave out. The second segment picks one
 * JPEG or an endless multipart stream, which stop() ends by clearing running.
 */
package com.calrovik.stubs.camera;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for an IP camera (what the video plug-ins stream from): an HTTP server on 127.0.0.1 with
 * an ephemeral port. Paths are /AUTH/KIND: AUTH is basic, digest (MD5, qop auth), digest-sess
 * (MD5-sess, qop auth), error (answers 500) or locked (401 without a challenge); KIND is mjpeg (a
 * multipart/x-mixed-replace stream, a frame every 100 ms while the client reads) or jpeg (one
 * image). Frames are small JPEGs it draws, each a little different.
 * Run alone: java com.calrovik.stubs.camera.CameraStub [USER PASSWORD] (prints its base URL, runs
 * until standard input ends).
 */
public final class CameraStub {
    private static final String REALM = "camera";
    private static final String BOUNDARY = "frame";
    private static final Pattern PARAM = Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|([^,\\s]*))");

    private final String user;
    private final String password;
    private final ServerSocket server;
    private final Set<String> nonces = ConcurrentHashMap.newKeySet();
    private final SecureRandom random = new SecureRandom();
    private volatile boolean running = true;
    private int frameNumber;

    public CameraStub(String user, String password) throws IOException {
        this.user = user;
        this.password = password;
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            while (running) {
                try {
                    Socket socket = server.accept();
                    Thread connection = new Thread(() -> handle(socket), "camera connection");
                    connection.setDaemon(true);
                    connection.start();
                } catch (IOException e) {
                    // stopped
                }
            }
        }, "camera");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getLocalPort() + path;
    }

    public void stop() {
        running = false;
        try {
            server.close();
        } catch (IOException e) {
            // already closed
        }
    }

    public static void main(String[] args) throws Exception {
        CameraStub camera = new CameraStub(args.length > 1 ? args[0] : "admin", args.length > 1 ? args[1] : "secret");
        System.out.println("camera on " + camera.url("/") + " (basic|digest|digest-sess|error|locked)/(mjpeg|jpeg)");
        while (System.in.read() >= 0) {
            // runs until standard input ends
        }
        camera.stop();
    }

    /** One request per connection (HTTP/1.0 style: the answer ends when the connection closes). */
    private void handle(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            String[] request = String.valueOf(in.readLine()).split(" ");
            String authorization = null;
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                if (line.regionMatches(true, 0, "Authorization:", 0, 14)) {
                    authorization = line.substring(14).trim();
                }
            }
            String uri = request.length > 1 ? request[1] : "/";
            String[] parts = uri.split("\\?")[0].split("/");
            String auth = parts.length > 1 ? parts[1] : "";
            String kind = parts.length > 2 ? parts[2] : "";
            OutputStream out = s.getOutputStream();
            if (auth.equals("error")) {
                head(out, "500 Internal Server Error", "Content-Length: 0");
            } else if (auth.equals("locked")) {
                head(out, "401 Unauthorized", "Content-Length: 0");
            } else if (!authorized(authorization, uri, auth)) {
                head(out, "401 Unauthorized", challenge(auth) + "\r\nContent-Length: 0");
            } else if (kind.equals("mjpeg")) {
                stream(out);
            } else if (kind.equals("jpeg")) {
                byte[] jpeg = frame();
                head(out, "200 OK", "Content-Type: image/jpeg\r\nContent-Length: " + jpeg.length);
                out.write(jpeg);
            } else {
                head(out, "404 Not Found", "Content-Length: 0");
            }
            out.flush();
        } catch (IOException e) {
            // the client went away
        }
    }

    private static void head(OutputStream out, String status, String headers) throws IOException {
        out.write(("HTTP/1.1 " + status + "\r\nConnection: close\r\n" + headers + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
    }

    private boolean authorized(String header, String uri, String auth) {
        if (header == null) {
            return false;
        }
        if (auth.equals("basic")) {
            String expected = Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
            return header.equals("Basic " + expected);
        }
        if (!header.startsWith("Digest ")) {
            return false;
        }
        Map<String, String> p = new HashMap<>();
        Matcher m = PARAM.matcher(header.substring(7));
        while (m.find()) {
            p.put(m.group(1).toLowerCase(), m.group(2) != null ? m.group(2) : m.group(3));
        }
        String nonce = p.get("nonce");
        if (nonce == null || !nonces.contains(nonce) || !user.equals(p.get("username"))
                || !uri.equals(p.get("uri"))) {
            return false;
        }
        String ha1 = md5(user + ":" + REALM + ":" + password);
        if (auth.equals("digest-sess")) {
            ha1 = md5(ha1 + ":" + nonce + ":" + p.get("cnonce"));
        }
        String ha2 = md5("GET:" + p.get("uri"));
        String expected = md5(ha1 + ":" + nonce + ":" + p.get("nc") + ":" + p.get("cnonce") + ":auth:" + ha2);
        return expected.equals(p.get("response"));
    }

    private String challenge(String auth) {
        if (auth.equals("basic")) {
            return "WWW-Authenticate: Basic realm=\"" + REALM + "\"";
        }
        String nonce = hex(16);
        nonces.add(nonce);
        return "WWW-Authenticate: Digest realm=\"" + REALM + "\", qop=\"auth\", nonce=\"" + nonce + "\", opaque=\""
                + hex(8) + "\", algorithm=" + (auth.equals("digest-sess") ? "MD5-sess" : "MD5");
    }

    private void stream(OutputStream out) throws IOException {
        head(out, "200 OK", "Content-Type: multipart/x-mixed-replace; boundary=" + BOUNDARY);
        while (running) {
            byte[] jpeg = frame();
            out.write(("--" + BOUNDARY + "\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.length + "\r\n\r\n")
                    .getBytes(StandardCharsets.US_ASCII));
            out.write(jpeg);
            out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private synchronized byte[] frame() throws IOException {
        int n = frameNumber++;
        BufferedImage image = new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB((n % 36) / 36f, 0.8f, 0.9f)));
        g.fillRect(0, 0, 32, 24);
        g.setColor(Color.WHITE);
        g.fillRect(n % 32, 8, 4, 8);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", bytes);
        return bytes.toByteArray();
    }

    private String hex(int length) {
        byte[] bytes = new byte[length];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static String md5(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
