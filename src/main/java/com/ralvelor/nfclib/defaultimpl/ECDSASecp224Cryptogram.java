/*
 * Verifies ECDSA signatures over a 224-bit prime curve for the IAsymmetricCryptoGram interface.
 * verifyCryptogram builds the curve with getCurveParameters, turns a 114-character hex point into
 * an ECPublicKeySpec with parsePublicKeySpec, and passes it with the raw signature and data to
 * verifySignature. verifySignature DER-encodes the signature with encodeSignatureDer before
 * calling the java.security Signature API. Curve constants and algorithm names are held as encoded
 * strings and recovered at run time by decodeShifted or decodeBlocks, which return their result in
 * out[0]. The four static counters are shared by all calls and advanced modulo 128 along the way,
 * and their parity chooses between branches.
 */
package com.ralvelor.nfclib.defaultimpl;

import android.graphics.Color;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewConfiguration;

import com.strings.codec.CharCipher;
import com.strings.codec.CharShiftState;
import com.strings.codec.IndexHolder;
import com.ralvelor.nfclib.DebugLog;
import com.ralvelor.nfclib.cloud.RestfulRequestParameters;
import com.ralvelor.nfclib.desfire.EV1ApplicationKeySettings;
import com.ralvelor.nfclib.desfire.INTag413DNA;
import com.ralvelor.nfclib.interfaces.IAsymmetricCryptoGram;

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

/**
 * This class will provide the verification of crypto based on ECDSA. of key size 224 bits.
 */
public class ECDSASecp224Cryptogram implements IAsymmetricCryptoGram {

    /**
     * verifyCounter and verifyStep are static, so every caller shares them; each verification
     * method sets one from the other plus a constant, modulo 128, so every call changes what the
     * next call sees.
     */
    public static int verifyCounter;
    public static int verifyStep = 1;
    /**
     * Same scheme for the two decoders; decodeShifted writes decodeCounter too, so both decoders
     * share this pair.
     */
    public static int decodeCounter;
    public static int decodeStep = 1;

    /**
     * Decodes a block-enciphered string; the first {@code length} characters go into out[0].
     */
    public static void decodeBlocks(String encoded, int length, Object[] out) {
        int step = decodeCounter + 83;
        decodeStep = step % 128;
        char[] chars;
        if (step % 2 == 0) {
            chars = encoded.toCharArray();
            int trap = 22 / 0;
        } else {
            chars = encoded.toCharArray();
        }
        // The input is read two characters per block, and the loop ends only when holder.index
        // reaches chars.length, so it relies on nextBlock moving the index forward; an odd-length
        // input makes the read of the second character run past the end.
        IndexHolder holder = new IndexHolder();
        char[] decoded = new char[chars.length];
        holder.index = 0;
        char[] block = new char[2];
        while (true) {
            int pos = holder.index;
            if (pos >= chars.length) {
                break;
            }
            block[0] = chars[pos];
            pos++;
            block[1] = chars[pos];
            // Each block gets 16 rounds: the second character is transformed using the first, then
            // the first using the new second, with sum starting at 58224 and dropping by 40503 per
            // round.
            int sum = 58224;
            for (int round = 0; round < 16; round++) {
                char right = block[1];
                char left = block[0];
                char mixed = CharCipher.decryptRound(right, left + sum ^ (left << 4) + 33363, left >>> 5, 29351);
                block[1] = mixed;
                block[0] = CharCipher.decryptRound(block[0], mixed + sum ^ (mixed << 4) + 37122, mixed >>> 5, 37428);
                sum -= 40503;
            }
            // The decoded pair is written back at the index it was read from, so output positions
            // match input positions.
            int at = holder.index;
            decoded[at] = block[0];
            decoded[at + 1] = block[1];
            EV1ApplicationKeySettings.Builder.nextBlock(holder, holder);
        }
        // Only the first length characters are kept; a length above the input length makes the
        // String constructor throw IndexOutOfBoundsException.
        String text = new String(decoded, 0, length);
        int next = decodeStep + 109;
        decodeCounter = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        out[0] = text;
    }

    /**
     * Encodes the raw r||s signature as a DER SEQUENCE of two INTEGERs.
     */
    public static byte[] encodeSignatureDer(byte[] data) {

        // Minimal two's-complement INTEGER contents: leading zero bytes dropped, one added before a high bit.
        byte[] rBytes = new BigInteger(1, Arrays.copyOfRange(data, 0, 28 /*224 bits = 28 bytes*/)).toByteArray();
        // s comes from bytes 28 to 56, so data needs at least 56 bytes; copyOfRange pads a shorter
        // array with zeros and throws if it has fewer than 28.
        byte[] sBytes = new BigInteger(1, Arrays.copyOfRange(data, 28, 56)).toByteArray();

        // Example: an r whose first byte is 0x85 gives 29 bytes from toByteArray, a 0x00 sign byte
        // in front, so lengthR is 29; an s starting 0x12 stays 28 bytes.
        int lengthR = rBytes.length;
        int lengthS = sBytes.length;

        if ((rBytes[0] & 0x80) != 0) {
            verifyCounter = (verifyStep + 29) % 128;
            lengthR++;
        }

        if ((sBytes[0] & 0x80) != 0) {
            verifyStep = (verifyCounter + 93) % 128;
            lengthS++;
        }

        // Two tag and two length bytes per INTEGER plus the SEQUENCE header make 6 extra bytes: 29
        // + 6 + 28 = 63 in the example. Each content is at most 29 bytes, so the SEQUENCE length
        // is at most 62 and fits DER's single-byte short form.
        byte[] sigBytes = new byte[lengthR + 6 + lengthS];
        sigBytes[0] = (byte) 0x30; // ASN.1 TAG
        // The SEQUENCE length excludes its own two-byte header: 2 + 29 + 2 + 28 = 61 in the
        // example.
        sigBytes[1] = (byte) (2 + lengthR + 2 + lengthS); // length.
        sigBytes[2] = (byte) 0x02; // ASN.1 TAG - R
        sigBytes[3] = (byte) lengthR;
        // The S header follows R's content: tag at 4 + 29 = 33 and length at 34 in the example.
        sigBytes[4 + lengthR] = (byte) 0x02; // ASN.1 TAG - S
        sigBytes[5 + lengthR] = (byte) lengthS;

        // These zero the first content byte of each INTEGER; the copies below are right-aligned in
        // their slots, so those bytes stay zero only when an array is shorter than its declared
        // length.
        sigBytes[4] = 0x0;
        sigBytes[5 + lengthR + 1] = 0x0;

        // R ends at 4 + lengthR and S at the array end; in the example S starts at 6 + 29 + 28 -
        // 28 = 35.
        System.arraycopy(rBytes, 0, sigBytes, 4 + lengthR - rBytes.length,
                rBytes.length);
        System.arraycopy(sBytes, 0, sigBytes,
                6 + lengthR + lengthS - sBytes.length, sBytes.length);
        return sigBytes;
    }

    /**
     * Decodes a shifted string: each character is offset and transformed, then optionally
     * rotated and reversed. The result goes into out[0].
     */
    public static void decodeShifted(int offset, int length, int rotation, boolean reverse, String encoded, Object[] out) {
        int step = decodeStep + 3;
        decodeCounter = step % 128;
        if (step % 2 != 0) {
            int trap = 12 / 0;
        }
        // encoded must hold at least length characters; only the first length are read.
        char[] chars = encoded.toCharArray();
        CharShiftState state = new CharShiftState();
        char[] decoded = new char[length];
        state.index = 0;
        decodeCounter = (decodeStep + 57) % 128;
        while (true) {
            int pos = state.index;
            if (pos >= length) {
                break;
            }
            // Each output character is the input plus offset, cast to char so the sum wraps modulo
            // 65536, then passed through shiftChar with a fixed key; the loop ends only when
            // nextChar brings state.index to length.
            decoded[pos] = RestfulRequestParameters.shiftChar(decoded[pos] = (char) ((state.current = chars[pos]) + offset), -1380307089);
            INTag413DNA.CardDetails.nextChar(state, state);
        }
        // Rotates left by rotation places: with length 5 and rotation 2, abcde becomes cdeab. A
        // rotation above length gives a negative destination and arraycopy throws.
        if (rotation > 0) {
            state.rotation = rotation;
            // Both copies must read the order from before the rotation while writing into decoded,
            // hence the separate copy.
            char[] copy = new char[length];
            System.arraycopy(decoded, 0, copy, 0, length);
            int tailRotation = state.rotation;
            System.arraycopy(copy, 0, decoded, length - tailRotation, tailRotation);
            int headRotation = state.rotation;
            System.arraycopy(copy, headRotation, decoded, 0, length - headRotation);
        }
        // Reversal runs after rotation, so the rotated text is read back to front.
        if (reverse) {
            int reverseStep = decodeStep + 33;
            decodeCounter = reverseStep % 128;
            int parity = reverseStep % 2;
            char[] reversed = new char[length];
            state.index = 0;
            while (true) {
                int pos = state.index;
                if (pos >= length) {
                    break;
                }
                reversed[pos] = decoded[length - pos - 1];
                INTag413DNA.CardDetails.nextChar(state, state);
                decodeCounter = (decodeStep + 89) % 128;
            }
            decoded = reversed;
        }
        out[0] = new String(decoded);
    }

    /**
     * get the secp 224 curve parameters.
     */
    public static ECParameterSpec getCurveParameters() {
        // getTrimmedLength of an empty string and Color.red(0) are 0, and lastIndexOf on an empty
        // string is -1, so p is read from 56 hex digits, 224 bits, with offset 114 and rotation
        // 42.
        int pOffset = TextUtils.getTrimmedLength("") + 114;
        int pLength = Color.red(0) + 56;
        int pRotation = TextUtils.lastIndexOf("", '0') + 43;
        Object[] pDecoded = new Object[1];
        decodeShifted(pOffset, pLength, pRotation, false,
                "",
                pDecoded);
        // Base-16 parsing throws NumberFormatException if the decoded text is not hex.
        BigInteger p = new BigInteger(((String) pDecoded[0]).intern(), 16);

        ECFieldFp fp = new ECFieldFp(p);

        int aLength = (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 56;
        Object[] aDecoded = new Object[1];
        decodeBlocks("",
                aLength, aDecoded);
        BigInteger a = new BigInteger(((String) aDecoded[0]).intern(), 16);

        int bOffset = 91 - TextUtils.lastIndexOf("", '0', 0);
        int bLength = Color.argb(0, 0, 0, 0) + 56;
        int bRotation = TextUtils.lastIndexOf("", '0', 0, 0) + 38;
        Object[] bDecoded = new Object[1];
        decodeShifted(bOffset, bLength, bRotation, false,
                "",
                bDecoded);
        BigInteger b = new BigInteger(((String) bDecoded[0]).intern(), 16);

        // ECFieldFp curves need coefficients in 0 to p - 1, and EllipticCurve throws
        // IllegalArgumentException otherwise; an a not below p ends here without a curve.
        if (p.compareTo(a) <= 0) {
            int step = verifyStep + 79;
            verifyCounter = step % 128;
            if (step % 2 != 0) {
                throw null;
            }
            return null;
        }

        EllipticCurve curve = new EllipticCurve(fp, a, b);

        float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
        int gxOffset = 92 - (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1);
        int gxLength = 55 - TextUtils.indexOf("", '0');
        float scrollFriction = ViewConfiguration.getScrollFriction();
        int gxRotation = (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 11;
        Object[] gxDecoded = new Object[1];
        decodeShifted(gxOffset, gxLength, gxRotation, false,
                "",
                gxDecoded);
        BigInteger gx = new BigInteger(((String) gxDecoded[0]).intern(), 16);

        long elapsedRealtime = SystemClock.elapsedRealtime();
        // elapsedRealtime is positive on a running device, so gyLength is 56 like the other
        // coordinates.
        int gyLength = 57 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1);
        Object[] gyDecoded = new Object[1];
        decodeBlocks("",
                gyLength, gyDecoded);
        BigInteger gy = new BigInteger(((String) gyDecoded[0]).intern(), 16);

        ECPoint generatorPoint = new ECPoint(gx, gy);

        int nOffset = (android.os.Process.myPid() >> 22) + 99;
        long threadTime = SystemClock.currentThreadTimeMillis();
        // currentThreadTimeMillis is never below 0, so the comparison gives 1 and nLength is 56.
        int nLength = 57 - (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1);
        int nRotation = 41 - View.combineMeasuredStates(0, 0);
        Object[] nDecoded = new Object[1];
        decodeShifted(nOffset, nLength, nRotation, false,
                "",
                nDecoded);
        BigInteger n = new BigInteger(((String) nDecoded[0]).intern(), 16);

        // Cofactor 1 states that n is the full number of points on the curve.
        ECParameterSpec ecCurveParams = new ECParameterSpec(curve,
                generatorPoint, n, 1);
        int step = verifyCounter + 91;
        verifyStep = step % 128;
        if (step % 2 == 0) {
            throw null;
        }
        return ecCurveParams;
    }

    /**
     * Verifies the raw signature against the data with the given public key.
     */
    public static boolean verifySignature(ECPublicKeySpec spec,
            byte[] sgr, byte[] data) throws NoSuchAlgorithmException {

        verifyStep = (verifyCounter + 123) % 128;

        KeyFactory kf;
        try {
            // The key factory name is decoded at run time; if no provider has it, a second decoded
            // name is tried, and a failure there leaves through the throws clause.
            int nameLength = (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 2;
            Object[] decoded = new Object[1];
            decodeBlocks("", nameLength, decoded);
            kf = KeyFactory.getInstance(((String) decoded[0]).intern());
        } catch (NoSuchAlgorithmException e2) {
            long timeout = ViewConfiguration.getGlobalActionKeyTimeout();
            int nameLength = (timeout < 0L ? -1 : timeout == 0L ? 0 : 1) + 4;
            Object[] decoded = new Object[1];
            decodeBlocks("", nameLength, decoded);
            kf = KeyFactory.getInstance(((String) decoded[0]).intern());
        }

        if (kf == null) {
            return false;
        }
        verifyCounter = (verifyStep + 71) % 128;
        boolean verified;
        try {
            // A spec the factory rejects raises InvalidKeySpecException, caught below.
            PublicKey publicKey = kf.generatePublic(spec);

            int offset = 119 - TextUtils.lastIndexOf("", '0', 0, 0);
            int length = 13 - (android.os.Process.myTid() >> 22);
            int rotation = View.combineMeasuredStates(0, 0) + 7;
            Object[] decoded = new Object[1];
            decodeShifted(offset, length, rotation, true, "", decoded);
            // The algorithm name is decoded with reversal on.
            Signature sig = Signature.getInstance(((String) decoded[0]).intern());
            sig.initVerify(publicKey);

            sig.update(data);
            // Signature.verify expects the DER SEQUENCE, so the raw 56-byte r||s is converted
            // first.
            verified = sig.verify(encodeSignatureDer(sgr));

        } catch (SignatureException | InvalidKeySpecException | InvalidKeyException e) {
            // Key and signature failures are logged and reported as not verified, so callers see
            // only true or false.
            DebugLog.log(e.getMessage());

            return false;
        }
        verifyStep = (verifyCounter + 33) % 128;
        return verified;
    }

    /**
     * get the public key from input encoded string.
     */
    public static ECPublicKeySpec parsePublicKeySpec(String pkPointEncoded,
            ECParameterSpec spec) {

        verifyStep = (verifyCounter + 89) % 128;

        // 114 characters are a two-character prefix plus X and Y as 56 hex digits each; any other
        // length, or null, yields null.
        if ((pkPointEncoded == null) || (pkPointEncoded.length() != 114)) {
            return null;
        }
        int step = verifyCounter + 43;
        verifyStep = step % 128;
        if (step % 2 == 0) {
            int prefixLength = 4 << android.os.Process.getThreadPriority(0) * 13 + 9;
            Object[] decoded = new Object[1];
            decodeBlocks("", prefixLength, decoded);
            // Both branches decode the same prefix string and differ only in the length passed to
            // decodeBlocks.
            if (!pkPointEncoded.startsWith(((String) decoded[0]).intern())) {
                return null;
            }
        } else {
            int prefixLength = 2 - (android.os.Process.getThreadPriority(0) + 20 >> 6);
            Object[] decoded = new Object[1];
            decodeBlocks("", prefixLength, decoded);
            if (!pkPointEncoded.startsWith(((String) decoded[0]).intern())) {
                return null;
            }
        }
        // X spans characters 2 to 57 and Y 58 to 113, each 28 bytes like the field size.
        String xValue = pkPointEncoded.substring(2, 2 + 56);
        String yValue = pkPointEncoded.substring(2 + 56, 2 + 56 + 56);

        // Non-hex characters throw NumberFormatException, which this method does not catch.
        BigInteger bigX = new BigInteger(xValue, 16);
        BigInteger bigY = new BigInteger(yValue, 16);

        ECPoint w = new ECPoint(bigX, bigY);

        ECPublicKeySpec curexPublicKeySpec = new ECPublicKeySpec(w, spec);
        int next = verifyStep + 57;
        verifyCounter = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        return curexPublicKeySpec;
    }

    /**
     * Builds the curve and key on every call and returns the result of verifySignature; a missing
     * key factory algorithm is logged and reported as false.
     */
    @Override
    public final boolean verifyCryptogram(String pkPointHex, byte[] sign, byte[] data) {
        int step = verifyCounter + 15;
        verifyStep = step % 128;
        if (step % 2 != 0) {
            ECPublicKeySpec publicKeySpec = parsePublicKeySpec(pkPointHex, getCurveParameters());
            boolean verified;
            try {
                verified = verifySignature(publicKeySpec, sign, data);
            } catch (NoSuchAlgorithmException e) {
                DebugLog.log(e.getMessage());
                return false;
            }
            verifyCounter = (verifyStep + 71) % 128;
            return verified;
        }
        ECPublicKeySpec publicKeySpec = parsePublicKeySpec(pkPointHex, getCurveParameters());
        try {
            verifySignature(publicKeySpec, sign, data);
        } catch (NoSuchAlgorithmException e) {
            DebugLog.log(e.getMessage());
            return false;
        }
        throw null;
    }

}
