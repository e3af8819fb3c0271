package com.calrovik.stubs.wear;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.google.android.gms.wearable.Wearable;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stands in for the phone side of the watch's NFC credential pairing, which is not in this
 * repository: through the Wear stand-in ({@link WearNetwork}) it sends the watch's ListenerService
 * the pairing messages and waits for each answer the watch sends back. A credential is sealed for
 * the watch's public key: ECDH with an ephemeral P-256 key, SHA-256 of the secret as the AES-GCM
 * key, sent as {epk, iv, ct}. The watch, this same app here, is one with NFC card emulation: the
 * lines give the device the system feature android.hardware.nfc.hce. The start command's lines:
 * <pre>
 * wearkey credential UID AID KEY FILE   asks for the watch's key, sends the credential (KEY_1, FILE_0)
 * wearkey state                         asks for the watch's credential state
 * wearkey revoke                        revokes the watch's credential
 * </pre>
 */
public final class PhonePairing {
    private PhonePairing() {}

    /** A "wearkey" line: returns the watch's answers, one line each. */
    public static String line(Context context, String line) throws Exception {
        String[] w = line.trim().split("\\s+");
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION, true);
        switch (w[1]) {
            case "state":
                return ask(context, "/wearkey/state-request", new byte[0]);
            case "revoke":
                return ask(context, "/revoke", new byte[0]);
            case "credential":
                String key = ask(context, "/wearkey/pubkey-request", new byte[0]);
                if (!key.startsWith("watch: /wearkey/pubkey ")) return key;
                JSONObject raw = new JSONObject().put("KEY_1", w[4]).put("FILE_0", w[5]);
                JSONObject payload = new JSONObject().put("uid", w[2])
                        .put("apps", new JSONArray().put(new JSONObject().put("aid", w[3]).put("raw", raw.toString())));
                String pub = key.substring("watch: /wearkey/pubkey ".length());
                return key + "\n" + ask(context, "/credential", seal(pub, payload.toString()));
            default:
                return "unknown wearkey line: " + line;
        }
    }

    /** Sends a message from the phone to the watch and waits for the watch's answer: "watch: PATH DATA". */
    private static String ask(Context context, String path, byte[] data) throws Exception {
        WearNetwork network = WearNetwork.of(context);
        int from = network.log.size();
        Wearable.getMessageClient(context).sendMessage(WearNetwork.WATCH, path, data);
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (network.log) {
                for (String entry : network.log.subList(from, network.log.size())) {
                    if (entry.startsWith("message watch->phone ")) {
                        return "watch: " + entry.substring("message watch->phone ".length());
                    }
                }
            }
            Thread.sleep(10);
        }
        return "watch: no answer to " + path;
    }

    /** Seals the payload for the watch's public key (Base64 X.509) as the envelope JSON {epk, iv, ct}. */
    private static byte[] seal(String publicKeyBase64, String payload) throws Exception {
        PublicKey watchKey = KeyFactory.getInstance("EC").generatePublic(
                new X509EncodedKeySpec(Base64.getDecoder().decode(publicKeyBase64)));
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair ephemeral = generator.generateKeyPair();
        KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
        agreement.init(ephemeral.getPrivate());
        agreement.doPhase(watchKey, true);
        byte[] aesKey = MessageDigest.getInstance("SHA-256").digest(agreement.generateSecret());
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new GCMParameterSpec(128, iv));
        byte[] ct = cipher.doFinal(payload.getBytes(StandardCharsets.UTF_8));
        Base64.Encoder b64 = Base64.getEncoder();
        return new JSONObject().put("epk", b64.encodeToString(ephemeral.getPublic().getEncoded()))
                .put("iv", b64.encodeToString(iv)).put("ct", b64.encodeToString(ct))
                .toString().getBytes(StandardCharsets.UTF_8);
    }
}
