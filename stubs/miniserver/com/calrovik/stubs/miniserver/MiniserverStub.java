package com.calrovik.stubs.miniserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import org.json.JSONObject;

/**
 * Stands in for the home server (Miniserver) that the app's lxhttprequest client talks to over HTTP,
 * on 127.0.0.1 with an ephemeral port and an RSA key pair of its own. It answers, as the client's code
 * expects: the key request (jdev/cfg/apiKey: serial, salt key, version, https status as a number), the
 * public key (jdev/sys/getPublicKey, PEM), plain commands and encrypted ones (jdev/sys/enc/ and
 * jdev/sys/fenc/ with "key:iv" in hex under RSA in ?sk=, plaintext "salt/SALT/COMMAND", AES-256-CBC over
 * zero padding in Base64; fenc answers under the same key and IV), password (?auth=HMAC-SHA1(key,
 * "user:password")) and token (?autht=HMAC-SHA1(key, token)&user=) authentication, a visu password
 * (jdev/sps/ios/HMAC-SHA1(key, visu password)/...), a redirect to another address, and the error codes
 * 401 (refused login) and LL code 404 (unknown control), and the intercom cameras' pictures
 * (proxy/DEVICEUUID/jpg/image.jpg, a JPEG drawn here, for the camera's bearer token only). Every
 * request is recorded in received().
 *
 * For the miniservercommunicator client it also answers CloudDNS (getip?snr=SERIAL&json=true: IP and
 * port of this stand-in), getkey2 (key, user salt, hash algorithm),
 * getjwt (password hash or token hash, ?authHash=True), getkey, checktoken, refreshjwt and killtoken,
 * login-code challenges (LL 460 with an otp block, then ?otp=HMAC-SHA256(key, code)), an authenticator
 * setup (mfasetup/totp/begin and confirm, RFC 6238 codes), commands carrying the token itself
 * (?autht=TOKEN), a lock (LL code 403 while locked is set), and on
 * the same port the WebSocket ws/rfc6455 (subprotocol remotecontrol): 8-byte binary headers before
 * each answer, the key exchange (jdev/sys/keyexchange/, RSA "key:iv", the one-time salt back under
 * AES), enc/fenc commands under the session key, keepalive, and after enablebinstatusupdate the value
 * (type 2) and text (type 3) event tables of stateValues and stateTexts.
 */
public final class MiniserverStub implements AutoCloseable {

    private final HttpServer server;
    private final KeyPair keyPair;
    private final String key;
    private final List<String> received = new ArrayList<>();

    /** Serial as the server reports it (with colons), firmware version and https status (ordinal). */
    public String serial = "50:4F:94:10:AA:01";
    public String version = "12.2.0.0";
    public int httpsStatus = 0;
    /** user -> password, user -> token, and the controls a command may address. */
    public final Map<String, String> passwords = new HashMap<>();
    public final Map<String, String> tokens = new HashMap<>();
    public final Set<String> controls = new HashSet<>();
    /** control -> the body its getState answers: a gate's state JSON, as the car screen reads it. */
    public final Map<String, String> states = new HashMap<>();
    public String visuPassword;
    /** Intercom cameras: device uuid -> the bearer token its picture needs. */
    public final Map<String, String> cameras = new HashMap<>();
    /** When set (host:port), every request is redirected there. */
    public String redirectTo;
    /** The user salt and hash algorithm getkey2 reports; while locked, every command answers LL 403. */
    public String userSalt = "5a17c0de";
    public String hashAlg = "SHA1";
    public volatile boolean locked;
    /** State uuid -> value, and state uuid -> text, sent as event tables once updates are enabled. */
    public final Map<String, Double> stateValues = new LinkedHashMap<>();
    public final Map<String, String> stateTexts = new LinkedHashMap<>();
    /** user -> the login code (digits) a password login must add; the 460 challenge carries a setup ticket. */
    public final Map<String, String> loginCodes = new HashMap<>();
    /** setup ticket -> TOTP secret (hex) of an authenticator setup that was begun. */
    private final Map<String, String> totpSetups = new HashMap<>();
    /** The port both HTTP and the WebSocket answer on: requests other than upgrades go on to server. */
    private final ServerSocket front;

    public MiniserverStub() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keyPair = generator.generateKeyPair();
        byte[] keyBytes = new byte[20];
        new SecureRandom().nextBytes(keyBytes);
        key = hex(keyBytes);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        front = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptLoop, "miniserver-stub-front");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /**
     * Runs alone, beside the start command: MiniserverStub USER PASSWORD [TOKEN [CONTROL|CONTROL:STATEJSON|CAMERAUUID=TOKEN...]]. Prints
     * its address, serial, public key (a JSON string) and the token's hash for a token login, then each request as it arrives.
     */
    public static void main(String[] args) throws Exception {
        MiniserverStub stub = new MiniserverStub();
        stub.passwords.put(args[0], args[1]);
        if (args.length > 2) {
            stub.tokens.put(args[0], args[2]);
        }
        for (String arg : Arrays.asList(args).subList(Math.min(3, args.length), args.length)) {
            if (arg.contains("=")) {
                stub.cameras.put(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
            } else if (arg.contains(":")) {
                stub.controls.add(arg.substring(0, arg.indexOf(':')));
                stub.states.put(arg.substring(0, arg.indexOf(':')), arg.substring(arg.indexOf(':') + 1));
            } else {
                stub.controls.add(arg);
            }
        }
        System.out.println(stub.address() + " " + stub.mac() + " " + JSONObject.quote(stub.publicKeyPem())
                + (args.length > 2 ? " " + stub.tokenHash(args[2]) : ""));
        for (int printed = 0; ; Thread.sleep(100)) {
            List<String> received = stub.received();
            for (; printed < received.size(); printed++) {
                System.out.println(received.get(printed));
            }
        }
    }

    /** host:port, as the app's stored local/remote address. */
    public String address() {
        return "127.0.0.1:" + front.getLocalPort();
    }

    /** The serial as the app stores it (the "mac"). */
    public String mac() {
        return serial.replace(":", "");
    }

    public String publicKeyPem() {
        return "-----BEGIN PUBLIC KEY-----\n"
                + Base64.getMimeEncoder().encodeToString(keyPair.getPublic().getEncoded())
                + "\n-----END PUBLIC KEY-----";
    }

    /** What arrived, one line a request: "plain|enc|fenc COMMAND" (encrypted ones decrypted, salt removed). */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    @Override
    public void close() {
        try {
            front.close();
        } catch (IOException ignored) {
            // already closed
        }
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            String query = exchange.getRequestURI().getRawQuery();
            if (redirectTo != null) {
                exchange.getResponseHeaders().add("Location", "http://" + redirectTo + exchange.getRequestURI().getRawPath()
                        + (query != null ? "?" + query : ""));
                reply(exchange, 307, "");
                return;
            }
            if (path.startsWith("proxy/") && path.endsWith("/jpg/image.jpg")) {
                record("image " + path);
                String token = cameras.get(path.split("/")[1]);
                if (token == null || !("Bearer " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                    reply(exchange, token == null ? 404 : 401, "");
                    return;
                }
                BufferedImage picture = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
                Graphics2D graphics = picture.createGraphics();
                graphics.setColor(new Color(path.hashCode() | 0x404040));
                graphics.fillRect(0, 0, 64, 48);
                graphics.dispose();
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                ImageIO.write(picture, "jpg", jpeg);
                exchange.getResponseHeaders().add("Content-Type", "image/jpeg");
                exchange.sendResponseHeaders(200, jpeg.size());
                try (OutputStream out = exchange.getResponseBody()) {
                    jpeg.writeTo(out);
                }
                return;
            }
            boolean fullEnc = path.startsWith("jdev/sys/fenc/");
            if (fullEnc || path.startsWith("jdev/sys/enc/")) {
                String[] keyIv = rsaDecrypt(URLDecoder.decode(query.substring(query.indexOf("sk=") + 3).replace("+", "%2B"), "UTF-8")).split(":");
                byte[] aesKey = unhex(keyIv[0]);
                byte[] iv = unhex(keyIv[1]);
                byte[] decrypted = aes(Cipher.DECRYPT_MODE, aesKey, iv, Base64.getDecoder().decode(path.substring(path.indexOf('/', 9) + 1)));
                int end = decrypted.length;
                while (end > 0 && decrypted[end - 1] == 0) {
                    end--;
                }
                String plain = new String(decrypted, 0, end, StandardCharsets.UTF_8);
                if (!plain.matches("salt/[0-9a-fA-F]+/.*")) {
                    reply(exchange, 400, ll(path, "", 400));
                    return;
                }
                String command = plain.substring(plain.indexOf('/', 5) + 1);
                record((fullEnc ? "fenc " : "enc ") + command);
                String[] answer = answer(command);
                String body = answer[1];
                if (fullEnc && answer[0].equals("200")) {
                    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                    body = Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, aesKey, iv, Arrays.copyOf(bytes, (bytes.length + 15) / 16 * 16)));
                }
                reply(exchange, Integer.parseInt(answer[0]), body);
                return;
            }
            String command = path + (query != null ? "?" + query : "");
            record("plain " + command);
            String[] answer = answer(command);
            reply(exchange, Integer.parseInt(answer[0]), answer[1]);
        } catch (Exception e) {
            reply(exchange, 500, e.toString());
        }
    }

    /** The HTTP status and body for a (decrypted) command. */
    private String[] answer(String command) throws Exception {
        return answer(command, null);
    }

    /** socketUser is the user a WebSocket connection is authenticated as, or null. */
    private String[] answer(String command, String socketUser) throws Exception {
        String path = command.contains("?") ? command.substring(0, command.indexOf('?')) : command;
        Map<String, String> args = new HashMap<>();
        if (command.contains("?")) {
            for (String pair : command.substring(command.indexOf('?') + 1).split("&")) {
                String[] kv = pair.split("=", 2);
                args.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        if (locked) {
            return new String[]{"403", ll(path, "", 403)};
        }
        if (path.equals("jdev/cfg/apiKey")) {
            JSONObject value = new JSONObject().put("snr", serial).put("key", key).put("version", version).put("httpsStatus", httpsStatus);
            return new String[]{"200", ll("dev/cfg/apiKey", value.toString(), 200)};
        }
        if (path.equals("getip")) {
            // CloudDNS: where the Miniserver of a serial is reached.
            if (!mac().equalsIgnoreCase(args.get("snr"))) {
                return new String[]{"200", new JSONObject().put("Code", 404).toString()};
            }
            return new String[]{"200", new JSONObject().put("Code", 200).put("IP", address()).put("PortOpen", true).toString()};
        }
        if (path.equals("jdev/sys/getPublicKey")) {
            return new String[]{"200", ll("dev/sys/getPublicKey", publicKeyPem(), 200)};
        }
        String[] tokenAnswer = tokenAnswer(path, args);
        if (tokenAnswer != null) {
            return tokenAnswer;
        }
        if (socketUser == null && !authenticated(args)) {
            return new String[]{"401", ll(path, "", 401)};
        }
        String control = path;
        if (path.startsWith("jdev/sps/ios/")) {
            String[] parts = path.split("/", 5);
            if (visuPassword == null || !parts[3].equalsIgnoreCase(hmacSha1(visuPassword))) {
                return new String[]{"401", ll(path, "", 401)};
            }
            control = "jdev/sps/io/" + (parts.length > 4 ? parts[4] : "");
        }
        if (control.startsWith("jdev/sps/io/") && !controls.contains(control.split("/")[3])) {
            return new String[]{"200", ll(path, "", 404)};
        }
        String[] io = control.split("/");
        if (io.length == 5 && io[4].equals("getState") && states.containsKey(io[3])) {
            return new String[]{"200", states.get(io[3])};
        }
        return new String[]{"200", ll(path, "1", 200)};
    }

    private boolean authenticated(Map<String, String> args) throws Exception {
        if (args.containsKey("auth")) {
            for (Map.Entry<String, String> user : passwords.entrySet()) {
                if (args.get("auth").equalsIgnoreCase(hmacSha1(user.getKey() + ":" + user.getValue()))) {
                    return true;
                }
            }
        }
        String token = tokens.get(args.get("user"));
        return args.containsKey("autht") && token != null
                && (args.get("autht").equalsIgnoreCase(hmacSha1(token)) || args.get("autht").equals(token));
    }

    private static String ll(String control, String value, int code) throws Exception {
        return new JSONObject().put("LL", new JSONObject().put("control", control).put("value", value).put("Code", String.valueOf(code))).toString();
    }

    private String hmacSha1(String value) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(unhex(key), "HmacSHA1"));
        return hex(mac.doFinal(value.getBytes(StandardCharsets.UTF_8)));
    }

    private String rsaDecrypt(String base64) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
        return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    /** AES-256-CBC over zero-padded blocks (no padding scheme). */
    private static byte[] aes(int mode, byte[] key, byte[] iv, byte[] input) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(input);
    }

    private void record(String line) {
        synchronized (received) {
            received.add(line);
        }
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static byte[] unhex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    // ── the miniservercommunicator client: token commands, lock, and the WebSocket on the same port ──

    /** getkey2, getkey, getjwt, checktoken, refreshjwt and killtoken; null for any other command. */
    private String[] tokenAnswer(String path, Map<String, String> args) throws Exception {
        String[] parts = path.split("/");
        if (path.startsWith("jdev/sys/getkey2/")) {
            JSONObject value = new JSONObject().put("key", key).put("salt", userSalt).put("hashAlg", hashAlg);
            return new String[]{"200", ll(path, value.toString(), 200)};
        }
        if (path.equals("jdev/sys/getkey")) {
            return new String[]{"200", ll(path, key, 200)};
        }
        if (path.startsWith("jdev/sys/getjwt/") && parts.length >= 8) {
            String user = URLDecoder.decode(parts[4], "UTF-8");
            boolean granted;
            if ("True".equals(args.get("authHash"))) {
                granted = tokenHashMatches(parts[3], tokens.get(user));
            } else {
                String password = passwords.get(user);
                granted = password != null && parts[3].equalsIgnoreCase(
                        hmac(hashAlg, user + ":" + digestHex(hashAlg, password + ":" + userSalt).toUpperCase()));
            }
            if (!granted) {
                return new String[]{"401", ll(path, "", 401)};
            }
            String code = loginCodes.get(user);
            if (code != null && !"True".equals(args.get("authHash"))) {
                if (!args.containsKey("otp")) {
                    JSONObject otp = new JSONObject().put("mail", "sent").put("to", "a***@example.org")
                            .put("length", code.length()).put("expiresIn", 300).put("resendIn", 60).put("setupTicket", "T" + user);
                    return new String[]{"460", ll(path, new JSONObject().put("otp", otp).toString(), 460)};
                }
                if (!args.get("otp").equalsIgnoreCase(hmac("SHA256", code))) {
                    return new String[]{"401", ll(path, "", 401)};
                }
            }
            byte[] tokenBytes = new byte[16];
            new SecureRandom().nextBytes(tokenBytes);
            String token = hex(tokenBytes);
            tokens.put(user, token);
            return new String[]{"200", ll(path, tokenValue(token).put("tokenRights", Long.parseLong(parts[5])).toString(), 200)};
        }
        if (path.startsWith("jdev/sys/mfasetup/totp/begin/") && parts.length >= 6) {
            byte[] secret = new byte[20];
            new SecureRandom().nextBytes(secret);
            totpSetups.put(parts[5], hex(secret));
            JSONObject value = new JSONObject().put("uri", "otpauth://totp/stub?secret=" + hex(secret))
                    .put("secret", hex(secret)).put("digits", 6).put("period", 30);
            return new String[]{"200", ll(path, value.toString(), 200)};
        }
        if (path.startsWith("jdev/sys/mfasetup/totp/confirm/") && parts.length >= 7) {
            String secret = totpSetups.get(parts[5]);
            long step = System.currentTimeMillis() / 30000L;
            for (long s = step - 1; secret != null && s <= step + 1; s++) {
                if (parts[6].equalsIgnoreCase(hmac("SHA256", totp(unhex(secret), s)))) {
                    JSONObject factor = new JSONObject().put("type", "totp").put("id", "totp-1").put("name", args.getOrDefault("name", ""));
                    return new String[]{"200", ll(path, new JSONObject().put("factors", new org.json.JSONArray().put(factor)).toString(), 200)};
                }
            }
            return new String[]{"401", ll(path, "", 401)};
        }
        boolean kill = path.startsWith("jdev/sys/killtoken/");
        if ((kill || path.startsWith("jdev/sys/checktoken/") || path.startsWith("jdev/sys/refreshjwt/")) && parts.length >= 5) {
            String user = URLDecoder.decode(parts[4], "UTF-8");
            String token = tokens.get(user);
            if (!tokenHashMatches(parts[3], token)) {
                return new String[]{"401", ll(path, "", 401)};
            }
            if (kill) {
                tokens.remove(user);
                return new String[]{"200", ll(path, "", 200)};
            }
            return new String[]{"200", ll(path, tokenValue(token).toString(), 200)};
        }
        return null;
    }

    /** The six-digit code of RFC 6238 (HMAC-SHA1, dynamic truncation) for time step [step]. */
    private static String totp(byte[] secret, long step) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secret, "HmacSHA1"));
        byte[] h = mac.doFinal(littleEndianReversed(step));
        int offset = h[h.length - 1] & 0x0f;
        int binary = ((h[offset] & 0x7f) << 24) | ((h[offset + 1] & 0xff) << 16) | ((h[offset + 2] & 0xff) << 8) | (h[offset + 3] & 0xff);
        return String.format("%06d", binary % 1_000_000);
    }

    private static byte[] littleEndianReversed(long value) {
        byte[] bytes = littleEndian(value, 8);
        for (int i = 0; i < 4; i++) {
            byte b = bytes[i];
            bytes[i] = bytes[7 - i];
            bytes[7 - i] = b;
        }
        return bytes;
    }

    /** A token's answer: the token, valid for an hour (seconds since 2009-01-01 UTC). */
    private static JSONObject tokenValue(String token) throws Exception {
        long validUntil = System.currentTimeMillis() / 1000L - 1_230_768_000L + 3600L;
        return new JSONObject().put("token", token).put("validUntil", validUntil).put("unsecurePass", false);
    }

    /** A token as a client that holds it presents it in getjwt ?authHash=True: HMAC under the key. */
    public String tokenHash(String token) throws Exception {
        return hmac(hashAlg, token);
    }

    /** The client hashes a token with SHA1 or SHA256 depending on firmware and binding. */
    private boolean tokenHashMatches(String hash, String token) throws Exception {
        return token != null && (hash.equalsIgnoreCase(hmac("SHA1", token)) || hash.equalsIgnoreCase(hmac("SHA256", token)));
    }

    private String hmac(String algorithm, String value) throws Exception {
        String name = "Hmac" + algorithm;
        Mac mac = Mac.getInstance(name);
        mac.init(new SecretKeySpec(unhex(key), name));
        return hex(mac.doFinal(value.getBytes(StandardCharsets.UTF_8)));
    }

    private static String digestHex(String algorithm, String value) throws Exception {
        return hex(MessageDigest.getInstance(algorithm.equals("SHA256") ? "SHA-256" : "SHA-1").digest(value.getBytes(StandardCharsets.UTF_8)));
    }

    private void acceptLoop() {
        while (!front.isClosed()) {
            try {
                Socket client = front.accept();
                Thread thread = new Thread(() -> serve(client), "miniserver-stub-connection");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException closed) {
                return;
            }
        }
    }

    /** A WebSocket upgrade is served here; any other request goes on to the HTTP server. */
    private void serve(Socket socket) {
        try (Socket client = socket) {
            InputStream in = client.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            String end = "\r\n\r\n";
            int matched = 0;
            int b;
            while (matched < 4 && (b = in.read()) != -1) {
                if (head.size() == 0 && !Character.isLetter(b)) {
                    // No HTTP request (a TLS hello, say): the stand-in speaks no TLS.
                    return;
                }
                head.write(b);
                matched = b == end.charAt(matched) ? matched + 1 : (b == '\r' ? 1 : 0);
            }
            String request = head.toString("ISO-8859-1");
            if (request.toLowerCase().contains("upgrade: websocket")) {
                new SocketSession(client, request).run();
                return;
            }
            try (Socket inner = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort())) {
                OutputStream innerOut = inner.getOutputStream();
                innerOut.write(head.toByteArray());
                innerOut.flush();
                Thread upstream = new Thread(() -> pump(in, innerOut), "miniserver-stub-upstream");
                upstream.setDaemon(true);
                upstream.start();
                pump(inner.getInputStream(), client.getOutputStream());
            }
        } catch (Exception ignored) {
            // the connection ended
        }
    }

    private static void pump(InputStream in, OutputStream out) {
        byte[] buffer = new byte[8192];
        try {
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
            // one side closed
        }
    }

    /** One WebSocket connection (RFC 6455, server side: unmasked frames out, masked frames in). */
    private final class SocketSession {
        private final Socket socket;
        private final String request;
        private byte[] sessionKey;
        private byte[] sessionIv;
        /** The user the connection is authenticated as, after a granted getjwt. */
        private String user;

        SocketSession(Socket socket, String request) {
            this.socket = socket;
            this.request = request;
        }

        /**
         * The handshake copies Sec-WebSocket-Key and always answers 101 with subprotocol
         * remotecontrol. It checks neither Sec-WebSocket-Version nor which subprotocols the client
         * offered, whereas under RFC 6455 a server names only a subprotocol the client listed.
         */
        void run() throws Exception {
            String wsKey = null;
            for (String line : request.split("\r\n")) {
                if (line.toLowerCase().startsWith("sec-websocket-key:")) {
                    wsKey = line.substring(line.indexOf(':') + 1).trim();
                }
            }
            String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((wsKey + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.ISO_8859_1)));
            OutputStream out = socket.getOutputStream();
            out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Accept: " + accept + "\r\nSec-WebSocket-Protocol: remotecontrol\r\n\r\n")
                    .getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            record("ws " + request.split(" ")[1]);
            DataInputStream data = new DataInputStream(socket.getInputStream());
            while (true) {
                int b0 = data.read();
                if (b0 < 0) {
                    return;
                }
                int b1 = data.readUnsignedByte();
                long length = b1 & 0x7f;
                if (length == 126) {
                    length = data.readUnsignedShort();
                } else if (length == 127) {
                    length = data.readLong();
                }
                byte[] mask = new byte[4];
                // A frame without the mask bit is read with an all-zero mask and accepted here.
                // RFC 6455 requires every client frame to be masked and has the server close the
                // connection otherwise.
                if ((b1 & 0x80) != 0) {
                    data.readFully(mask);
                }
                byte[] payload = new byte[(int) length];
                data.readFully(payload);
                for (int i = 0; i < payload.length; i++) {
                    payload[i] ^= mask[i % 4];
                }
                // Only the opcode is read and never the FIN bit, so a fragmented text message is
                // handled as its first fragment alone. Continuation frames (opcode 0) and binary
                // frames from the client are dropped, while RFC 6455 joins the fragments into one
                // message.
                int opcode = b0 & 0x0f;
                if (opcode == 0x8) {
                    frame(0x8, payload);
                    return;
                } else if (opcode == 0x9) {
                    frame(0xA, payload);
                } else if (opcode == 0x1) {
                    onText(new String(payload, StandardCharsets.UTF_8));
                }
            }
        }

        private void onText(String text) throws Exception {
            if (text.equals("keepalive")) {
                header(6, 0);
                return;
            }
            if (text.startsWith("jdev/sys/keyexchange/")) {
                String[] keyIv = rsaDecrypt(text.substring("jdev/sys/keyexchange/".length())).split(":");
                sessionKey = unhex(keyIv[0]);
                sessionIv = unhex(keyIv[1]);
                byte[] salt = new byte[16];
                new SecureRandom().nextBytes(salt);
                record("ws keyexchange");
                reply(ll("jdev/sys/keyexchange", encrypt(hex(salt)), 200));
                return;
            }
            boolean fullEnc = text.startsWith("jdev/sys/fenc/");
            String command = text;
            if (fullEnc || text.startsWith("jdev/sys/enc/")) {
                byte[] decrypted = aes(Cipher.DECRYPT_MODE, sessionKey, sessionIv,
                        Base64.getDecoder().decode(URLDecoder.decode(text.substring(text.indexOf('/', 9) + 1), "UTF-8")));
                int end = decrypted.length;
                while (end > 0 && decrypted[end - 1] == 0) {
                    end--;
                }
                String plain = new String(decrypted, 0, end, StandardCharsets.UTF_8);
                command = plain.startsWith("nextSalt/") ? plain.split("/", 4)[3] : plain.split("/", 3)[2];
            }
            record("ws " + (fullEnc ? "fenc " : text.equals(command) ? "plain " : "enc ") + command);
            String[] answer = answer(command, user);
            if (answer[0].equals("200") && command.startsWith("jdev/sys/getjwt/")) {
                user = URLDecoder.decode(command.split("/")[4], "UTF-8");
            }
            reply(fullEnc && answer[0].equals("200") ? encrypt(answer[1]) : answer[1]);
            if (answer[0].equals("200") && command.startsWith("jdev/sps/enablebinstatusupdate")) {
                sendEventTables();
            }
        }

        private String encrypt(String text) throws Exception {
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            return Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, sessionKey, sessionIv,
                    Arrays.copyOf(bytes, (bytes.length + 15) / 16 * 16)));
        }

        /** An answer: its header (type 0, text), then the text itself. */
        private void reply(String body) throws IOException {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            header(0, bytes.length);
            frame(0x1, bytes);
        }

        private void sendEventTables() throws IOException {
            ByteArrayOutputStream values = new ByteArrayOutputStream();
            for (Map.Entry<String, Double> state : stateValues.entrySet()) {
                values.write(uuidBytes(state.getKey()));
                values.write(littleEndian(Double.doubleToLongBits(state.getValue()), 8));
            }
            header(2, values.size());
            frame(0x2, values.toByteArray());
            ByteArrayOutputStream texts = new ByteArrayOutputStream();
            for (Map.Entry<String, String> state : stateTexts.entrySet()) {
                byte[] text = state.getValue().getBytes(StandardCharsets.UTF_8);
                texts.write(uuidBytes(state.getKey()));
                texts.write(new byte[16]);
                texts.write(littleEndian(text.length, 4));
                texts.write(text);
                texts.write(new byte[(4 - text.length % 4) % 4]);
            }
            header(3, texts.size());
            frame(0x2, texts.toByteArray());
        }

        /** The 8-byte binary header: 0x03, the message type, two flag bytes, the length (u32 LE). */
        private void header(int type, int length) throws IOException {
            byte[] header = new byte[]{3, (byte) type, 0, 0, 0, 0, 0, 0};
            System.arraycopy(littleEndian(length, 4), 0, header, 4, 4);
            frame(0x2, header);
        }

        private synchronized void frame(int opcode, byte[] payload) throws IOException {
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            frame.write(0x80 | opcode);
            if (payload.length < 126) {
                frame.write(payload.length);
            } else if (payload.length < 65536) {
                frame.write(126);
                frame.write(payload.length >> 8);
                frame.write(payload.length & 0xff);
            } else {
                frame.write(127);
                for (int i = 7; i >= 0; i--) {
                    frame.write((int) ((long) payload.length >> (8 * i)) & 0xff);
                }
            }
            frame.write(payload);
            OutputStream out = socket.getOutputStream();
            out.write(frame.toByteArray());
            out.flush();
        }
    }

    /** A uuid as the event tables carry it: u32, u16, u16 little-endian, then eight plain bytes. */
    private static byte[] uuidBytes(String uuid) {
        String[] groups = uuid.split("-");
        byte[] bytes = new byte[16];
        System.arraycopy(littleEndian(Long.parseLong(groups[0], 16), 4), 0, bytes, 0, 4);
        System.arraycopy(littleEndian(Long.parseLong(groups[1], 16), 2), 0, bytes, 4, 2);
        System.arraycopy(littleEndian(Long.parseLong(groups[2], 16), 2), 0, bytes, 6, 2);
        System.arraycopy(unhex(groups[3]), 0, bytes, 8, 8);
        return bytes;
    }

    private static byte[] littleEndian(long value, int size) {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) (value >> (8 * i));
        }
        return bytes;
    }
}
