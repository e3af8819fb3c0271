/*
 * Verifies an ECDSA signature over data against a public key given as hex text. verify builds
 * curve parameters with getCurveParams, turns the hex into a key spec with parsePublicKey, and
 * passes both to verifySignature, which converts the raw r||s signature to DER with toDer before
 * checking it through java.security.Signature. Algorithm names and curve numbers are rebuilt at
 * run time by decodeString or decodeChars into a one-element out array. The four static int fields
 * are shared by all methods and stepped modulo 128; several methods branch on their parity, so a
 * result can depend on earlier calls.
 */
package com.ralvelor.nfclib.defaultimpl;

import android.graphics.Color;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.decoding.state.CharDecodeState;
import com.decoding.state.DecodeState;
import com.ralvelor.nfclib.DebugLog;
import com.ralvelor.nfclib.cloud.RestfulRequestParameters;
import com.ralvelor.nfclib.desfire.INTag413DNA;
import com.ralvelor.nfclib.interfaces.IAsymmetricCryptoGram;
import com.ralvelor.nfclib.plus.IPlus;
import com.ralvelor.nfclib.ultralight.UltralightAESCommand;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.ECFieldFp;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.EllipticCurve;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

public class ECDSASecp256Cryptogram implements IAsymmetricCryptoGram {
    /**
     * Shared branch counters; every update keeps them in 0..127, and a branch usually turns on
     * whether the sum before the modulo is even.
     */
    public static int lastState, state, nextState, tempState;

    static {
        // Starting values that give the first sums a known parity, e.g. state + 83 = 84 on the
        // first call to verify.
        state = 1;
        nextState = 1;
    }

    /**
     * Looks up a KeyFactory by a decoded algorithm name, with a second decoded name tried if that
     * lookup throws NoSuchAlgorithmException, then builds the public key and verifies data against
     * the DER form of signature. Key-spec, key and signature errors are logged and yield false; a
     * NoSuchAlgorithmException from the fallback lookup or from Signature.getInstance propagates
     * to the caller.
     */
    public static boolean verifySignature(ECPublicKeySpec publicKey, byte[] signature, byte[] data) throws NoSuchAlgorithmException {
        int next = lastState + 89;
        state = next % 128;
        int parity = next % 2;
        KeyFactory keyFactory;
        try {
            String algorithm;
            // Parity of lastState + 89 picks which set of decode arguments produces the first
            // algorithm name.
            if (parity == 0) {
                int offset = 6578 / TextUtils.lastIndexOf("", '+', 1, 0);
                int length = 4 >>> Color.green(0);
                int shift = 1 >> KeyEvent.getDeadChar(0, 0);
                Object[] result = new Object[1];
                decodeChars(offset, length, shift, false, "", result);
                algorithm = (String) result[0];
            } else {
                int offset = TextUtils.lastIndexOf("", '0', 0, 0) + 201;
                int length = Color.green(0) + 2;
                int shift = 1 - KeyEvent.getDeadChar(0, 0);
                Object[] result = new Object[1];
                decodeChars(offset, length, shift, false, "", result);
                algorithm = (String) result[0];
            }
            // getInstance throws NoSuchAlgorithmException when no provider offers the name, which
            // sends control to the fallback below.
            keyFactory = KeyFactory.getInstance(algorithm.intern());
        } catch (NoSuchAlgorithmException e) {
            // With uptime above zero, Long.compare gives 1, so the fallback offset is 202.
            int offset = Long.compare(SystemClock.uptimeMillis(), 0L) + 201;
            int length = 5 - View.resolveSize(0, 0);
            int shift = (ViewConfiguration.getJumpTapTimeout() >> 16) + 5;
            Object[] result = new Object[1];
            decodeChars(offset, length, shift, false, "", result);
            keyFactory = KeyFactory.getInstance(((String) result[0]).intern());
        }

        if (keyFactory != null) {
            lastState = (state + 85) % 128;
            try {
                // generatePublic throws InvalidKeySpecException for a spec this factory cannot
                // use; that is caught below and the method returns false.
                PublicKey pub = keyFactory.generatePublic(publicKey);
                int offset = 216 - Gravity.getAbsoluteGravity(0, 0);
                int length = TextUtils.indexOf("", '0', 0) + 14;
                int shift = KeyEvent.getDeadChar(0, 0) + 6;
                Object[] result = new Object[1];
                // This name is decoded with reverse set, so decodeChars flips it after the
                // rotation.
                decodeChars(offset, length, shift, true, "", result);
                Signature sig = Signature.getInstance(((String) result[0]).intern());
                sig.initVerify(pub);
                sig.update(data);
                // Signature.verify expects DER, while the caller supplies the raw r||s pair, hence
                // toDer.
                return sig.verify(toDer(signature));
            } catch (SignatureException | InvalidKeySpecException | InvalidKeyException e) {
                DebugLog.logMessage(e.getMessage());
                return false;
            }
        }

        return false;
    }

    /**
     * Decodes an encoded string constant using the given seed and stores it in out[0].
     */
    public static void decodeString(String encoded, int seed, Object[] out) {
        // Two passes: the first stores each scrambled char XORed with a 64-bit mask in tmpArr, and
        // the second narrows each entry back to a char.
        char[] c = encoded.toCharArray();
        tempState = (nextState + 65) % 128;
        DecodeState decodeState = new DecodeState();
        decodeState.seed = seed;
        int n = c.length;
        long[] tmpArr = new long[n];
        decodeState.position = 0;
        // advanceDecodeState moves decodeState.position forward; the loop depends on it to end.
        while (true) {
            int position = decodeState.position;
            if (position >= c.length) {
                break;
            }
            tmpArr[position] = IPlus.CardDetails.scrambleChar(c[position], decodeState, decodeState) ^ 0xe89094a514de9775L;
            UltralightAESCommand.advanceDecodeState(decodeState, decodeState);
        }
        char[] out2 = new char[n];
        decodeState.position = 0;
        tempState = (nextState + 77) % 128;
        for (;;) {
            int position = decodeState.position;
            if (position >= c.length) {
                break;
            }
            // The cast to char keeps only the low 16 bits of the long.
            out2[position] = (char) tmpArr[position];
            UltralightAESCommand.advanceDecodeState(decodeState, decodeState);
        }
        out[0] = new String(out2);
    }

    /**
     * Converts a raw 64-byte r||s signature into its DER encoding.
     */
    public static byte[] toDer(byte[] rs) {
        // Minimal two's-complement INTEGER contents: leading zero bytes dropped, one added before a high bit.
        byte[] r = new BigInteger(1, Arrays.copyOfRange(rs, 0, 32)).toByteArray();
        // Only the first 64 bytes are read; with a shorter array copyOfRange pads with zeros, and
        // with fewer than 32 bytes this call throws ArrayIndexOutOfBoundsException.
        byte[] s = new BigInteger(1, Arrays.copyOfRange(rs, 32, 64)).toByteArray();
        int rLength = r.length;
        int sLength = s.length;
        if ((r[0] & 128) != 0) {
            int next = state + 51;
            lastState = next % 128;
            if (next % 2 != 0) {
                rLength += 112;
            } else {
                rLength++;
            }
        }

        if ((s[0] & 128) != 0) {
            state = (lastState + 95) % 128;
            ++sLength;
        }

        // Layout: SEQUENCE tag 48 and total length, then INTEGER tag 2, length and bytes for r,
        // then the same for s. The six extra bytes are those six tag and length bytes, e.g. a
        // 33-byte r and a 32-byte s give 71 bytes.
        byte[] fullSignature = new byte[rLength + sLength + 6];
        fullSignature[0] = 48;
        // Content length excludes the two SEQUENCE header bytes; 33 + 32 + 4 = 69 in the example,
        // under 128, so a one-byte length is enough.
        fullSignature[1] = (byte) (rLength + sLength + 4);
        fullSignature[2] = 2;
        fullSignature[3] = (byte) rLength;
        fullSignature[rLength + 4] = 2;
        fullSignature[rLength + 5] = (byte) sLength;
        fullSignature[4] = 0;
        fullSignature[rLength + 6] = 0;
        // Right-aligns r in its field, so when rLength exceeds r.length the gap before it holds
        // zero bytes; s is placed the same way.
        System.arraycopy(r, 0, fullSignature, rLength + 4 - r.length, r.length);
        System.arraycopy(s, 0, fullSignature, rLength + 6 + sLength - s.length, s.length);
        return fullSignature;
    }

    /**
     * Decodes an encoded string constant: shifts each char, optionally rotates and reverses the result,
     * and stores it in out[0].
     */
    public static void decodeChars(int offset, int length, int shift, boolean reverse, String encoded, Object[] out) {
        int next = tempState + 35;
        nextState = next % 128;
        char[] tempChars;
        if (next % 2 == 0) {
            tempChars = encoded.toCharArray();
            int trap = 29 / 0;
        } else {
            tempChars = encoded.toCharArray();
        }

        CharDecodeState charState = new CharDecodeState();
        char[] decodedChars = new char[length];
        charState.index = 0;
        // Each char is raised by offset and then passed through transformChar; advanceCharState
        // moves charState.index on and ends the loop.
        while (true) {
            int index = charState.index;
            if (index >= length) {
                break;
            }
            // encoded must hold at least length chars, or this index throws
            // ArrayIndexOutOfBoundsException.
            charState.current = tempChars[index];
            decodedChars[index] = (char) (charState.current + offset);
            decodedChars[index] = RestfulRequestParameters.transformChar(decodedChars[index], -1380306993);
            INTag413DNA.CardDetails.advanceCharState(charState, charState);
        }

        // Rotates left by shift, e.g. length 5 and shift 2 turn abcde into cdeab. A shift above
        // length makes arraycopy throw.
        if (shift > 0) {
            charState.shift = shift;
            char[] copy = new char[length];
            System.arraycopy(decodedChars, 0, copy, 0, length);
            System.arraycopy(copy, 0, decodedChars, length - charState.shift, charState.shift);
            System.arraycopy(copy, charState.shift, decodedChars, 0, length - charState.shift);
        }

        // Reversal runs after the rotation, so abcde with shift 2 and reverse set ends as baedc.
        if (reverse) {
            char[] rev = new char[length];
            charState.index = 0;
            nextState = (tempState + 1) % 128;
            while (true) {
                int index = charState.index;
                if (index >= length) {
                    break;
                }
                tempState = (nextState + 71) % 128;
                rev[index] = decodedChars[length - index - 1];
                INTag413DNA.CardDetails.advanceCharState(charState, charState);
            }
            decodedChars = rev;
        }

        out[0] = new String(decodedChars);
    }

    /**
     * Rebuilds the field prime, coefficients a and b, generator x and y, and the order, each from
     * a decoded string parsed as base-16, with seeds taken from platform calls, and combines them
     * into a prime-field curve spec with cofactor 1. A decoded string that is not valid hex makes
     * BigInteger throw NumberFormatException.
     */
    public static ECParameterSpec getCurveParams() {
        int pSeed = 16102 - TextUtils.lastIndexOf("", '0', 0);
        Object[] pResult = new Object[1];
        decodeString("", pSeed, pResult);
        BigInteger p = new BigInteger(((String) pResult[0]).intern(), 16);

        int aSeed = 54955 - AndroidCharacter.getMirror('0');
        Object[] aResult = new Object[1];
        decodeString("", aSeed, aResult);
        BigInteger a = new BigInteger(((String) aResult[0]).intern(), 16);

        int bSeed = 20946 - TextUtils.indexOf("", '0', 0);
        Object[] bResult = new Object[1];
        decodeString("", bSeed, bResult);
        BigInteger b = new BigInteger(((String) bResult[0]).intern(), 16);

        int gxOffset = 189 - KeyEvent.getDeadChar(0, 0);
        int gxLength = 64 - (ViewConfiguration.getJumpTapTimeout() >> 16);
        int gxShift = 12 - (android.os.Process.myPid() >> 22);
        Object[] gxResult = new Object[1];
        // Generator x is the only value here rebuilt through decodeChars rather than decodeString.
        decodeChars(gxOffset, gxLength, gxShift, false, "", gxResult);
        BigInteger gX = new BigInteger(((String) gxResult[0]).intern(), 16);

        int gySeed = Long.compare(SystemClock.uptimeMillis(), 0L) + 23566;
        Object[] gyResult = new Object[1];
        decodeString("", gySeed, gyResult);
        BigInteger gY = new BigInteger(((String) gyResult[0]).intern(), 16);
        ECPoint generatorPoint = new ECPoint(gX, gY);

        int orderSeed = Long.compare(android.os.Process.getElapsedCpuTime(), 0L) + 34548;
        Object[] orderResult = new Object[1];
        decodeString("", orderSeed, orderResult);
        BigInteger order = new BigInteger(((String) orderResult[0]).intern(), 16);

        EllipticCurve secp256r1Curve = new EllipticCurve(new ECFieldFp(p), a, b);
        ECParameterSpec spec = new ECParameterSpec(secp256r1Curve, generatorPoint, order, 1);
        int next = state + 67;
        lastState = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        return spec;
    }

    /**
     * Reads an uncompressed point from hex: a two-char prefix that must equal a decoded string,
     * then x and y as 64 hex digits each; input that fails either check returns null.
     */
    public static ECPublicKeySpec parsePublicKey(String publicKeyHex, ECParameterSpec spec) {
        if (publicKeyHex != null) {
            int next = lastState + 67;
            state = next % 128;
            // Parity of lastState + 67 chooses the required length; on the 130-char branch x spans
            // chars 2 to 65 and y chars 66 to 129.
            if (next % 2 == 0 ? publicKeyHex.length() == 26313 : publicKeyHex.length() == 130) {
                state = (lastState + 9) % 128;
                int seed = KeyEvent.normalizeMetaState(0) + 8111;
                Object[] result = new Object[1];
                decodeString("", seed, result);
                if (publicKeyHex.startsWith(((String) result[0]).intern())) {
                    String coordinate = publicKeyHex.substring(2, publicKeyHex.length() - 64);
                    String y = publicKeyHex.substring(publicKeyHex.length() - 64);
                    BigInteger x = new BigInteger(coordinate, 16);
                    BigInteger yCoordinate = new BigInteger(y, 16);
                    ECPoint point = new ECPoint(x, yCoordinate);
                    return new ECPublicKeySpec(point, spec);
                }
            }
        }

        return null;
    }

    /**
     * Builds the curve params, parses the key and delegates to verifySignature, logging a
     * NoSuchAlgorithmException and returning false. With state still at its initial 1, state + 83
     * is 84, which takes the branch that returns the result.
     */
    public final boolean verify(String publicKeyHex, byte[] signature, byte[] data) {
        int next = state + 83;
        lastState = next % 128;
        if (next % 2 == 0) {
            ECPublicKeySpec publicKey = parsePublicKey(publicKeyHex, getCurveParams());
            boolean verified;
            try {
                verified = verifySignature(publicKey, signature, data);
            } catch (NoSuchAlgorithmException e) {
                DebugLog.logMessage(e.getMessage());
                return false;
            }
            int after = state + 121;
            lastState = after % 128;
            if (after % 2 != 0) {
                int trap = 11 / 0;
            }
            return verified;
        }
        ECPublicKeySpec publicKey = parsePublicKey(publicKeyHex, getCurveParams());
        try {
            verifySignature(publicKey, signature, data);
        } catch (NoSuchAlgorithmException e) {
            DebugLog.logMessage(e.getMessage());
            return false;
        }
        throw null;
    }
}
