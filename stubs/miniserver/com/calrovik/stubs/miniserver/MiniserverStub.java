package com.calrovik.stubs.miniserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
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
 */
public final class MiniserverStub implements AutoCloseable {

    private final HttpServer server;
    private final KeyPair keyPair;
    private final String key;
    private final List<String> received = new ArrayList<>();

    /** Serial as the server reports it (with colons), firmware version and https status (ordinal). */
    public String serial = "50:4F:94:10:AA:01";
    public String version = "12.0.2.24";
    public int httpsStatus = 0;
    /** user -> password, user -> token, and the controls a command may address. */
    public final Map<String, String> passwords = new HashMap<>();
    public final Map<String, String> tokens = new HashMap<>();
    public final Set<String> controls = new HashSet<>();
    public String visuPassword;
    /** Intercom cameras: device uuid -> the bearer token its picture needs. */
    public final Map<String, String> cameras = new HashMap<>();
    /** When set (host:port), every request is redirected there. */
    public String redirectTo;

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
    }

    /**
     * Runs alone, beside the start command: MiniserverStub USER PASSWORD [TOKEN [CONTROL|CAMERAUUID=TOKEN...]]. Prints
     * its address, serial and public key (a JSON string), then each request as it arrives.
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
            } else {
                stub.controls.add(arg);
            }
        }
        System.out.println(stub.address() + " " + stub.mac() + " " + JSONObject.quote(stub.publicKeyPem()));
        for (int printed = 0; ; Thread.sleep(100)) {
            List<String> received = stub.received();
            for (; printed < received.size(); printed++) {
                System.out.println(received.get(printed));
            }
        }
    }

    /** host:port, as the app's stored local/remote address. */
    public String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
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
                String[] keyIv = rsaDecrypt(URLDecoder.decode(query.substring(query.indexOf("sk=") + 3), "UTF-8")).split(":");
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
        String path = command.contains("?") ? command.substring(0, command.indexOf('?')) : command;
        Map<String, String> args = new HashMap<>();
        if (command.contains("?")) {
            for (String pair : command.substring(command.indexOf('?') + 1).split("&")) {
                String[] kv = pair.split("=", 2);
                args.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        if (path.equals("jdev/cfg/apiKey")) {
            JSONObject value = new JSONObject().put("snr", serial).put("key", key).put("version", version).put("httpsStatus", httpsStatus);
            return new String[]{"200", ll("dev/cfg/apiKey", value.toString(), 200)};
        }
        if (path.equals("jdev/sys/getPublicKey")) {
            return new String[]{"200", ll("dev/sys/getPublicKey", publicKeyPem(), 200)};
        }
        if (!authenticated(args)) {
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
        return args.containsKey("autht") && token != null && args.get("autht").equalsIgnoreCase(hmacSha1(token));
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
}
