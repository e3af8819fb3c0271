package com.ralvelor.nfclib.desfire;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;
import com.ralvelor.nfclib.CustomModules;
import com.ralvelor.nfclib.LogFormatter;
import com.ralvelor.nfclib.defaultimpl.KeyData;
import com.ralvelor.nfclib.defaultimpl.Utilities;
import com.ralvelor.nfclib.exceptions.PICCException;
import com.ralvelor.nfclib.interfaces.ICryptoGram;
import com.ralvelor.nfclib.interfaces.ILogger;
import java.security.KeyPair;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

/**
 * Adds the ISO General Authenticate exchange to DESFireEV3. It uses an ephemeral ECDH key pair,
 * ECDSA signatures and AES session keys derived from the shared secret.
 */
class MifareDUOX extends DESFireEV3 implements IMifareDUOX {
    private static int sequenceState;
    private static int pendingState;

    private IMifareDUOX.CurveID curveID;


    /**
     * Runs part 1 and part 2 of ISO General Authenticate. The caller's command set is switched to
     * ISO for the exchange and put back only just before the normal return.
     */
    @Override
    public GeneralAuthResponse isoGeneralAuthenticate(int caRootKeyNo, int caKeyNo, IMifareDUOX.AuthMethod authMnd, byte[] userCert, int terminalRndLength, boolean partailEncFlag, int headerOpts, byte[] terminalPvtKey, byte[] terminalPubKey, IMifareDUOX.CurveID curveID) {
        // These are static, so all instances share them. They are always reduced modulo 128, which
        // keeps them in 0..127 as long as they start non-negative.
        pendingState = (sequenceState + 43) % 128;
        // Log texts and labels are decoded at run time
        char logTagKey = (char) (37466 - KeyEvent.getDeadChar(0, 0));
        int logTagStart = 76 - ExpandableListView.getPackedPositionChild(0L);
        int logTagLength = TextUtils.indexOf("", "", 0) + 10;
        Object[] logTagOut = new Object[1];
        decodeString(logTagKey, logTagStart, logTagLength, logTagOut);
        String logTag = ((String) logTagOut[0]).intern();
        // Saved here so it can be restored once authentication has succeeded.
        IDESFireEV1.CommandSet defaultCommandSet = getCommandSet();
        setCommandSet(IDESFireEV1.CommandSet.ISO);
        this.curveID = curveID;
        String curveName;
        // The curve name picked here is reused when the card key and the certificate key are
        // rebuilt from coordinates, and again in signature verification. It must match the curve
        // used by isCurveNIST().
        if (isCurveNIST()) {
            long actionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
            char curveKey = (char) ((actionKeyTimeout < 0L ? -1 : actionKeyTimeout == 0L ? 0 : 1) - 1);
            int curveStart = 156 - (ViewConfiguration.getMaximumFlingVelocity() >> 16);
            int curveLength = 9 - TextUtils.indexOf("", "", 0);
            Object[] curveOut = new Object[1];
            decodeString(curveKey, curveStart, curveLength, curveOut);
            curveName = ((String) curveOut[0]).intern();
        } else {
            char curveKey = (char) (android.os.Process.myPid() >> 22);
            int curveStart = 165 - KeyEvent.keyCodeFromString("");
            int curveLength = View.resolveSizeAndState(0, 0, 0) + 15;
            Object[] curveOut = new Object[1];
            decodeString(curveKey, curveStart, curveLength, curveOut);
            curveName = ((String) curveOut[0]).intern();
        }

        ILogger.LogLevel debug = ILogger.LogLevel.DEBUG;
        char requestMsgKey = (char) View.resolveSizeAndState(0, 0, 0);
        int requestMsgStart = 180 - ExpandableListView.getPackedPositionGroup(0L);
        int requestMsgLength = android.os.Process.getGidForName("") + 26;
        Object[] requestMsgOut = new Object[1];
        decodeString(requestMsgKey, requestMsgStart, requestMsgLength, requestMsgOut);
        modulesObj.logger.log(debug, logTag, ((String) requestMsgOut[0]).intern());

        // This runs before any command is sent, so an invalid root key number stops the method
        // before the card sees anything.
        ParameterValidator.validateCARootKeyNumberForMifareDUOX(caRootKeyNo);

        // Data to be signed: E0 E0, optsA, ephemeral public key, card public key
        byte[][] signatureInput = new byte[4][];
        // The terminal's signed data is E0 E0 || optsA || 04+ephemeral key || 04+card key. Slots 1
        // to 3 are filled further down, and all four must be set before the concatenation.
        signatureInput[0] = new byte[]{(byte) 0xE0, (byte) 0xE0};
        byte[][] keyMaterialParts = new byte[2][];

        // P2 is built from both the root key number and the CA key number.
        byte keyNo = ISOGeneralAuthenticateHelper.generateP2forIsoGeneralAuth(caRootKeyNo, caKeyNo);
        StringBuilder p2Builder = new StringBuilder();
        char p2LabelKey = (char) (-1 - TextUtils.indexOf("", '0', 0, 0));
        int p2LabelStart = 205 - (ViewConfiguration.getTouchSlop() >> 8);
        int p2LabelLength = 5 - KeyEvent.normalizeMetaState(0);
        Object[] p2LabelOut = new Object[1];
        decodeString(p2LabelKey, p2LabelStart, p2LabelLength, p2LabelOut);
        modulesObj.logger.log(debug, logTag, LogFormatter.formatInt(keyNo, (String) p2LabelOut[0], p2Builder));

        byte[] isoGeneralAuthAOpts = ISOGeneralAuthenticateHelper.generateOptsAForIsoGeneralAuth(authMnd, terminalRndLength, partailEncFlag, headerOpts);
        StringBuilder optsBuilder = new StringBuilder();
        char optsLabelKey = (char) View.MeasureSpec.getSize(0);
        int optsLabelStart = 210 - View.MeasureSpec.makeMeasureSpec(0, 0);
        int optsLabelLength = KeyEvent.normalizeMetaState(0) + 9;
        Object[] optsLabelOut = new Object[1];
        decodeString(optsLabelKey, optsLabelStart, optsLabelLength, optsLabelOut);
        modulesObj.logger.log(debug, logTag, LogFormatter.formatBytes((Utilities) LogFormatter.beginLabel((String) optsLabelOut[0], optsBuilder), isoGeneralAuthAOpts, optsBuilder));

        byte[] key = new byte[]{(byte) 0x7C, (byte) 0x43};
        StringBuilder tlvBuilder = new StringBuilder();
        long tlvChildPosition = ExpandableListView.getPackedPositionForChild(0, 0);
        char tlvLabelKey = (char) (50278 - (tlvChildPosition < 0L ? -1 : tlvChildPosition == 0L ? 0 : 1));
        int tlvLabelStart = 219 - (ViewConfiguration.getEdgeSlop() >> 16);
        int tlvLabelLength = 26 - (ViewConfiguration.getWindowTouchSlop() >> 8);
        Object[] tlvLabelOut = new Object[1];
        decodeString(tlvLabelKey, tlvLabelStart, tlvLabelLength, tlvLabelOut);
        modulesObj.logger.log(debug, logTag, LogFormatter.formatBytes((Utilities) LogFormatter.beginLabel((String) tlvLabelOut[0], tlvBuilder), key, tlvBuilder));

        // Include X962 prefix and size of the key
        byte[][] part1Data = new byte[2][];
        // 0x41 = 65 bytes, which is the 0x04 byte plus a 32-byte X and a 32-byte Y. The ephemeral
        // key is therefore expected as 64 raw bytes X||Y without the 0x04, and 0x04 is prepended
        // separately when the data is signed.
        part1Data[0] = new byte[]{(byte) 0x85, 0x41, 0x04};
        //Generate ephemeral key pair
        KeyPair myEphemeralKeyPair = ISOGeneralAuthenticateHelper.generateEphemeralKeyPair(isCurveNIST());
        byte[] ephemeralPublicKey = ISOGeneralAuthenticateHelper.getPublicKeyFromEphemeralKeypair(myEphemeralKeyPair);
        part1Data[1] = ephemeralPublicKey;
        byte[] dataPart1Response = isoGeneralAuthenticatePart1(keyNo, isoGeneralAuthAOpts, key,
                ((Utilities) CustomModules.getUtility()).concatenate(part1Data));

        // Skip the response header, the rest is the card's public key
        byte[] cardPublicKeyData = Arrays.copyOfRange(dataPart1Response, 5, dataPart1Response.length);

        // The first 32 bytes after the header are X and the rest is Y. For a 256-bit curve this
        // leaves 64 bytes, split 32/32.
        PublicKey publicKeyCard = ISOGeneralAuthenticateHelper.getPublicKeyFromCoordinates(Arrays.copyOfRange(cardPublicKeyData, 0, 32),
                Arrays.copyOfRange(cardPublicKeyData, 32, cardPublicKeyData.length), curveName, modulesObj);
        // ECDH secret Z from the terminal's ephemeral private key and the card's public key.
        byte[] Z = ISOGeneralAuthenticateHelper.generateSharedSecret(myEphemeralKeyPair.getPrivate(), publicKeyCard, modulesObj);

        // Dropping the last 32 bytes of the 64-byte X||Y leaves X. The slice from 24 then keeps
        // X[24..31], which is 8 bytes.
        byte[] ephemeralPublicKeyForHash = Arrays.copyOfRange(ephemeralPublicKey, 0, ephemeralPublicKey.length - 32);
        keyMaterialParts[0] = Arrays.copyOfRange(ephemeralPublicKeyForHash, 24, ephemeralPublicKeyForHash.length);

        //Get x co-ordinate values
        byte[] xCardData = Arrays.copyOfRange(cardPublicKeyData, 0, 32);
        // Again the last 8 bytes of an X coordinate, this time the card's. Together with the
        // terminal's 8 bytes they make 16 bytes, which is one AES-128 key.
        keyMaterialParts[1] = Arrays.copyOfRange(xCardData, 24, xCardData.length);

        signatureInput[1] = isoGeneralAuthAOpts;
        byte[] ephCardData = ((Utilities) CustomModules.getUtility()).concatenate(keyMaterialParts);

        // Z is encrypted in ECB under the 16-byte key built from both X tails, and the result
        // becomes the derived key. Both session keys come from this derived key, so the order of
        // the two key-material parts matters.
        KeyData ephCardKey = getmCbcAESCryptogram().createKeyData(ephCardData);
        byte[] derivedKeyBytes = getmEcbAESCryptogram().encryptBlock(ephCardKey, Z);
        KeyData derivedKey = getmCbcAESCryptogram().createKeyData(derivedKeyBytes);

        long encZoomTimeout = ViewConfiguration.getZoomControlsTimeout();
        char encLabelKey = (char) ((encZoomTimeout < 0L ? -1 : encZoomTimeout == 0L ? 0 : 1) + 21991);
        int encLabelStart = 244 - (byte) KeyEvent.getModifierMetaStateMask();
        int encLabelLength = TextUtils.indexOf("", '0', 0) + 33;
        Object[] encLabelOut = new Object[1];
        decodeString(encLabelKey, encLabelStart, encLabelLength, encLabelOut);
        String encLabel = ((String) encLabelOut[0]).intern();
        byte[] keyMaterial1Enc = ((Utilities) CustomModules.getUtility()).stringToBytes(encLabel);

        char macLabelKey = (char) Color.green(0);
        int macLabelStart = 277 - TextUtils.getTrimmedLength("");
        int macLabelLength = (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 32;
        Object[] macLabelOut = new Object[1];
        decodeString(macLabelKey, macLabelStart, macLabelLength, macLabelOut);
        String macLabel = ((String) macLabelOut[0]).intern();
        byte[] keyMaterial2Enc = ((Utilities) CustomModules.getUtility()).stringToBytes(macLabel);

        byte[] encKeyBytes = getmEcbAESCryptogram().encryptBlock(derivedKey, keyMaterial1Enc);
        StringBuilder encKeyBuilder = new StringBuilder();
        char encKeyLabelKey = (char) (1697 - TextUtils.indexOf("", '0', 0, 0));
        int encKeyLabelStart = 309 - (android.os.Process.getThreadPriority(0) + 20 >> 6);
        int encKeyLabelLength = 21 - (ViewConfiguration.getJumpTapTimeout() >> 16);
        Object[] encKeyLabelOut = new Object[1];
        decodeString(encKeyLabelKey, encKeyLabelStart, encKeyLabelLength, encKeyLabelOut);
        modulesObj.logger.log(debug, logTag, LogFormatter.formatBytes((Utilities) LogFormatter.beginLabel((String) encKeyLabelOut[0], encKeyBuilder), encKeyBytes, encKeyBuilder));

        KeyData fullEncKeyInfo = getmCbcAESCryptogram().createKeyData(encKeyBytes);
        // The ENC and MAC session keys are stored on the instance before part 2 is sent. They stay
        // set even if a later step throws, although mIsAuthenticated is set only at the end.
        sessionKey = fullEncKeyInfo;

        byte[] macKeyBytes = getmEcbAESCryptogram().encryptBlock(derivedKey, keyMaterial2Enc);
        macSessionKeyInfo = getmCbcAESCryptogram().createKeyData(macKeyBytes);

        // The 0x04 prefix is put back on both keys, which were handled without it until now.
        signatureInput[2] = ((Utilities) CustomModules.getUtility()).prependByte((byte) 4, ephemeralPublicKey);
        signatureInput[3] = ((Utilities) CustomModules.getUtility()).prependByte((byte) 4, cardPublicKeyData);
        byte[] dataToSign = ((Utilities) CustomModules.getUtility()).concatenate(signatureInput);
        StringBuilder dataToSignBuilder = new StringBuilder();
        char dataToSignLabelKey = (char) ((android.os.Process.getThreadPriority(0) + 20 >> 6) + 35197);
        int dataToSignLabelStart = ImageFormat.getBitsPerPixel(0) + 331;
        int dataToSignLabelLength = (ViewConfiguration.getJumpTapTimeout() >> 16) + 12;
        Object[] dataToSignLabelOut = new Object[1];
        decodeString(dataToSignLabelKey, dataToSignLabelStart, dataToSignLabelLength, dataToSignLabelOut);
        modulesObj.logger.log(debug, logTag, LogFormatter.formatBytes((Utilities) LogFormatter.beginLabel((String) dataToSignLabelOut[0], dataToSignBuilder), dataToSign, dataToSignBuilder));

        // Signs with the terminal's static private key, which is rebuilt for the same curve family
        // as the ephemeral key.
        byte[] signature = ISOGeneralAuthenticateHelper.generateECDSASignature(ISOGeneralAuthenticateHelper.createECPrivateKey(terminalPvtKey,
                isCurveNIST()), dataToSign);
        StringBuilder signatureBuilder = new StringBuilder();
        char signatureLabelKey = (char) (58616 - TextUtils.lastIndexOf("", '0', 0));
        int signatureLabelStart = 341 - TextUtils.lastIndexOf("", '0');
        long signatureChildPosition = ExpandableListView.getPackedPositionForChild(0, 0);
        int signatureLabelLength = 7 - (signatureChildPosition < 0L ? -1 : signatureChildPosition == 0L ? 0 : 1);
        Object[] signatureLabelOut = new Object[1];
        decodeString(signatureLabelKey, signatureLabelStart, signatureLabelLength, signatureLabelOut);
        modulesObj.logger.log(debug, logTag, LogFormatter.formatBytes((Utilities) LogFormatter.beginLabel((String) signatureLabelOut[0], signatureBuilder), signature, signatureBuilder));

        byte[] hashToSign = null;
        // For the two CertA methods, userCert goes between the E0 E0 header and the signature. The
        // other methods send only header and signature.
        if (authMnd == IMifareDUOX.AuthMethod.AsymmetricMutualAuthWithCertA || authMnd == IMifareDUOX.AuthMethod.AsymmetricReaderUnilateralAuthWithCertA) {
            hashToSign = ((Utilities) CustomModules.getUtility()).concatenate(new byte[][]{{(byte) 0xE0, (byte) 0xE0}, userCert, signature});
        } else {
            hashToSign = ((Utilities) CustomModules.getUtility()).concatenate(new byte[][]{{(byte) 0xE0, (byte) 0xE0}, signature});
        }
        StringBuilder hashToSignBuilder = new StringBuilder();
        char hashToSignLabelKey = (char) (ViewConfiguration.getFadingEdgeLength() >> 16);
        long hashToSignGroupPosition = ExpandableListView.getPackedPositionForGroup(0);
        int hashToSignLabelStart = 350 - (hashToSignGroupPosition < 0L ? -1 : hashToSignGroupPosition == 0L ? 0 : 1);
        int hashToSignLabelLength = 13 - (ViewConfiguration.getMinimumFlingVelocity() >> 16);
        Object[] hashToSignLabelOut = new Object[1];
        decodeString(hashToSignLabelKey, hashToSignLabelStart, hashToSignLabelLength, hashToSignLabelOut);
        modulesObj.logger.log(debug, logTag, LogFormatter.formatBytes((Utilities) LogFormatter.beginLabel((String) hashToSignLabelOut[0], hashToSignBuilder), hashToSign, hashToSignBuilder));

        // ISO M2 padding brings the data to a multiple of the AES block before CBC encryption.
        byte[] paddedHashToSign = getmEcbAESCryptogram().pad(hashToSign, ICryptoGram.PaddingMethod.M2, 0);
        StringBuilder paddedBuilder = new StringBuilder();
        char paddedLabelKey = (char) ((byte) KeyEvent.getModifierMetaStateMask() + 1);
        long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
        int paddedLabelStart = (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 362;
        int paddedLabelLength = View.resolveSize(0, 0) + 22;
        Object[] paddedLabelOut = new Object[1];
        decodeString(paddedLabelKey, paddedLabelStart, paddedLabelLength, paddedLabelOut);
        modulesObj.logger.log(debug, logTag, LogFormatter.formatBytes((Utilities) LogFormatter.beginLabel((String) paddedLabelOut[0], paddedBuilder), paddedHashToSign, paddedBuilder));

        // mIV is reset to 16 zero bytes. The encryption below is also given its own zero IV.
        mIV = new byte[16];
        byte[] encryptedData = getmCbcAESCryptogram().encrypt(new byte[16], paddedHashToSign, fullEncKeyInfo);
        StringBuilder encryptedBuilder = new StringBuilder();
        char encryptedLabelKey = (char) Color.red(0);
        int encryptedLabelStart = (ViewConfiguration.getFadingEdgeLength() >> 16) + 385;
        int encryptedLabelLength = View.resolveSizeAndState(0, 0, 0) + 18;
        Object[] encryptedLabelOut = new Object[1];
        decodeString(encryptedLabelKey, encryptedLabelStart, encryptedLabelLength, encryptedLabelOut);
        modulesObj.logger.log(debug, logTag, LogFormatter.formatBytes((Utilities) LogFormatter.beginLabel((String) encryptedLabelOut[0], encryptedBuilder), encryptedData, encryptedBuilder));

        byte[] resp = isoGeneralAuthenticatePart2(encryptedData);

        if (resp[resp.length - 1] != 0x00 && resp[resp.length - 2] != (byte) 0x91) {
            sequenceState = (pendingState + 69) % 128;
            if (resp.length < 3) {
                StringBuilder failBuilder = new StringBuilder();
                char failLabelKey = (char) Color.alpha(0);
                int failLabelStart = 403 - (ViewConfiguration.getScrollBarSize() >> 8);
                long failZoomTimeout = ViewConfiguration.getZoomControlsTimeout();
                int failLabelLength = (failZoomTimeout < 0L ? -1 : failZoomTimeout == 0L ? 0 : 1) + 51;
                Object[] failLabelOut = new Object[1];
                decodeString(failLabelKey, failLabelStart, failLabelLength, failLabelOut);
                throw new PICCException(LogFormatter.formatHex((Utilities) LogFormatter.beginLabel((String) failLabelOut[0], failBuilder), resp, failBuilder));
            }
        }

        // A length byte of 0x82 is followed by a two-byte length
        if (resp[1] == (byte) 0x82) {
            // Long form: the two length bytes follow 0x82 and are handed to bytesToInt in reversed
            // order (resp[3], resp[2]). The value starts at index 4.
            byte[] lenResp = new byte[]{resp[3], resp[2]};
            resp = Arrays.copyOfRange(resp, 4, ((Utilities) CustomModules.getUtility()).bytesToInt(lenResp) + 4);
        } else {
            // Short form: the value starts at index 2. resp[1] is a signed Java byte, so any
            // length byte of 0x80 or above other than 0x82 becomes negative. If the stated length
            // runs past the array, copyOfRange pads the result with zeros.
            resp = Arrays.copyOfRange(resp, 2, resp[1] + 2);
        }
        StringBuilder resp0Builder = new StringBuilder();
        char resp0LabelKey = (char) (AndroidCharacter.getMirror('0') + 51635);
        int resp0LabelStart = TextUtils.lastIndexOf("", '0', 0, 0) + 456;
        int resp0LabelLength = ImageFormat.getBitsPerPixel(0) + 24;
        Object[] resp0LabelOut = new Object[1];
        decodeString(resp0LabelKey, resp0LabelStart, resp0LabelLength, resp0LabelOut);
        modulesObj.logger.log(debug, logTag, LogFormatter.formatBytes((Utilities) LogFormatter.beginLabel((String) resp0LabelOut[0], resp0Builder), resp, resp0Builder));
        // A second TLV layer is stripped the same way. Example: T1 12 T2 10 <16 bytes> 91 00
        // becomes T2 10 <16 bytes> after the first pass, and just the 16 bytes after the second.
        // The trailing status bytes drop out in the first pass.
        if (resp[1] == (byte) 0x82) {
            byte[] lenResp = new byte[]{resp[3], resp[2]};
            resp = Arrays.copyOfRange(resp, 4, ((Utilities) CustomModules.getUtility()).bytesToInt(lenResp) + 4);
        } else {
            resp = Arrays.copyOfRange(resp, 2, resp[1] + 2);
        }
        StringBuilder resp1Builder = new StringBuilder();
        char resp1LabelKey = (char) (android.os.Process.myPid() >> 22);
        long resp1GroupPosition = ExpandableListView.getPackedPositionForGroup(0);
        int resp1LabelStart = 478 - (resp1GroupPosition < 0L ? -1 : resp1GroupPosition == 0L ? 0 : 1);
        long uptimeMillis = SystemClock.uptimeMillis();
        int resp1LabelLength = 13 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1);
        Object[] resp1LabelOut = new Object[1];
        decodeString(resp1LabelKey, resp1LabelStart, resp1LabelLength, resp1LabelOut);
        modulesObj.logger.log(debug, logTag, LogFormatter.formatBytes((Utilities) LogFormatter.beginLabel((String) resp1LabelOut[0], resp1Builder), resp, resp1Builder));

        // The card's reply is decrypted with the ENC session key and a zero IV, the same as the
        // request.
        byte[] decryptedResponse = getmCbcAESCryptogram().decrypt(new byte[16], resp, fullEncKeyInfo);
        StringBuilder decryptedBuilder = new StringBuilder();
        char decryptedLabelKey = (char) (44684 - (ViewConfiguration.getEdgeSlop() >> 16));
        int decryptedLabelStart = (android.os.Process.myPid() >> 22) + 490;
        int decryptedLabelLength = Drawable.resolveOpacity(0, 0) + 21;
        Object[] decryptedLabelOut = new Object[1];
        decodeString(decryptedLabelKey, decryptedLabelStart, decryptedLabelLength, decryptedLabelOut);
        modulesObj.logger.log(debug, logTag, LogFormatter.formatHex((Utilities) LogFormatter.beginLabel((String) decryptedLabelOut[0], decryptedBuilder), decryptedResponse, decryptedBuilder));

        // Strips M2 padding with a 16-byte block size. Every offset below counts on the unpadded
        // plaintext.
        byte[] unpaddedResponse = ISOGeneralAuthenticateHelper.removeM2Padding(decryptedResponse, (byte) 16);
        StringBuilder unpaddedBuilder = new StringBuilder();
        char unpaddedLabelKey = (char) (ViewConfiguration.getTapTimeout() >> 16);
        int unpaddedLabelStart = 511 - KeyEvent.getDeadChar(0, 0);
        int unpaddedLabelLength = 15 - (ViewConfiguration.getWindowTouchSlop() >> 8);
        Object[] unpaddedLabelOut = new Object[1];
        decodeString(unpaddedLabelKey, unpaddedLabelStart, unpaddedLabelLength, unpaddedLabelOut);
        modulesObj.logger.log(debug, logTag, LogFormatter.formatHex((Utilities) LogFormatter.beginLabel((String) unpaddedLabelOut[0], unpaddedBuilder), unpaddedResponse, unpaddedBuilder));

        // Coordinates of the terminal public key, after its leading prefix byte
        byte[] terminalPubKeyX = Arrays.copyOfRange(terminalPubKey, 1, 33);
        // terminalPubKey is expected as 0x04 || X(32) || Y(32), so 65 bytes for a 256-bit curve.
        byte[] terminalPubKeyY = Arrays.copyOfRange(terminalPubKey, 33, terminalPubKey.length);
        byte[] cardSignHeader = new byte[]{(byte) 0xE1, (byte) 0xE1};
        // Bytes 2..8 of the plaintext, 7 bytes in all. This whole slice goes into the
        // card-signature data, while only its last 6 bytes (plaintext 3..8) are returned as
        // PdCap2.
        byte[] decryptedResponseLeadPart2 = Arrays.copyOfRange(unpaddedResponse, 2, 9);
        StringBuilder leadBuilder = new StringBuilder();
        char leadLabelKey = (char) (android.os.Process.getGidForName("") + 1);
        int pressedStateDuration = ViewConfiguration.getPressedStateDuration();
        int emptyIndex = TextUtils.indexOf("", "");
        Object[] leadLabelOut = new Object[1];
        decodeString(leadLabelKey, 526 - (pressedStateDuration >> 16), emptyIndex + 9, leadLabelOut);
        modulesObj.logger.log(debug, logTag, LogFormatter.formatBytes((Utilities) LogFormatter.beginLabel((String) leadLabelOut[0], leadBuilder), decryptedResponseLeadPart2, leadBuilder));

        GeneralAuthResponse responseData = new GeneralAuthResponse();
        responseData.setPdCap2(Arrays.copyOfRange(decryptedResponseLeadPart2, 1, decryptedResponseLeadPart2.length));
        // certB stays null except in the mutual method with CertA, which fills it with the parsed
        // chain.
        responseData.setCertB(null);

        // Mutual authentication: verify the card's signature
        if (authMnd == IMifareDUOX.AuthMethod.AsymmetricMutualAuthWithCertA || authMnd == IMifareDUOX.AuthMethod.AsymmetricMutualAuthWithoutCertA) {
            PublicKey certAPublicKey = ISOGeneralAuthenticateHelper.getPublicKeyFromCoordinates(terminalPubKeyX, terminalPubKeyY,
                    curveName, modulesObj);
            // The card's signature is the last 64 bytes of the plaintext, read as a plain r||s
            // with 32 bytes each.
            byte[] m2cardSign = Arrays.copyOfRange(unpaddedResponse, unpaddedResponse.length - 64, unpaddedResponse.length);
            StringBuilder m2Builder = new StringBuilder();
            char m2LabelKey = (char) (TextUtils.getCapsMode("", 0, 0) + 53279);
            int m2LabelStart = 535 - TextUtils.getOffsetBefore("", 0);
            int m2LabelLength = 14 - TextUtils.getCapsMode("", 0, 0);
            Object[] m2LabelOut = new Object[1];
            decodeString(m2LabelKey, m2LabelStart, m2LabelLength, m2LabelOut);
            modulesObj.logger.log(debug, logTag, LogFormatter.formatHex((Utilities) LogFormatter.beginLabel((String) m2LabelOut[0], m2Builder), m2cardSign, m2Builder));

            if (authMnd == IMifareDUOX.AuthMethod.AsymmetricMutualAuthWithCertA) {
                //extract ePCD certificate
                byte[] cardpdCert = Arrays.copyOfRange(unpaddedResponse, 9, unpaddedResponse.length - 64);
                StringBuilder certBuilder = new StringBuilder();
                char certLabelKey = (char) (-16777216 - Color.rgb(0, 0, 0));
                int certLabelStart = (ViewConfiguration.getEdgeSlop() >> 16) + 549;
                long certZoomTimeout = ViewConfiguration.getZoomControlsTimeout();
                int certLabelLength = (certZoomTimeout < 0L ? -1 : certZoomTimeout == 0L ? 0 : 1) + 13;
                Object[] certLabelOut = new Object[1];
                decodeString(certLabelKey, certLabelStart, certLabelLength, certLabelOut);
                modulesObj.logger.log(debug, logTag, LogFormatter.formatHex((Utilities) LogFormatter.beginLabel((String) certLabelOut[0], certBuilder), cardpdCert, certBuilder));

                // The chain is checked against the key built from terminalPubKey. Its first
                // certificate then provides the key that verifies the card's signature.
                List<X509Certificate> terminalCertificates = ISOGeneralAuthenticateHelper.getX509CertificatesAndVerifyParentCertificate(cardpdCert,
                        ISOGeneralAuthenticateHelper.convertRawBytesToECPublicKey(terminalPubKey, isCurveNIST()), isCurveNIST(), modulesObj);
                responseData.setCertB(terminalCertificates);
                // Extract the public key and verify signature
                certAPublicKey = terminalCertificates.get(0).getPublicKey();
                ISOGeneralAuthenticateHelper.certificateFormatValidation(terminalCertificates, false, modulesObj);
                pendingState = (sequenceState + 55) % 128;
            } else {
                // Without CertA, the certificates sit between offset 9 and the signature as well,
                // and the first one provides the verification key.
                List<?> cardCertificates = ISOGeneralAuthenticateHelper.getX509Certificates(Arrays.copyOfRange(unpaddedResponse, 9,
                        unpaddedResponse.length - 64), false, isCurveNIST());

                certAPublicKey = ((X509Certificate) cardCertificates.get(0)).getPublicKey();
            }

            //Construct Plain-Signature to be used for signature verification
            byte[][] cardVerifyParts = new byte[4][];
            // The card's signed data is E1 E1 || lead bytes || 04+card key || 04+ephemeral key.
            // The two keys appear in the opposite order from the terminal's E0 E0 data.
            byte[] cardPublicKeyPrefixed = ((Utilities) CustomModules.getUtility()).prependByte((byte) 0x04, cardPublicKeyData);
            byte[] ephemeralPublicKeyPrefixed = ((Utilities) CustomModules.getUtility()).prependByte((byte) 0x04, ephemeralPublicKey);
            cardVerifyParts[0] = cardSignHeader;
            cardVerifyParts[1] = decryptedResponseLeadPart2;
            cardVerifyParts[2] = cardPublicKeyPrefixed;
            cardVerifyParts[3] = ephemeralPublicKeyPrefixed;
            byte[] hashToSignCardVerify = ((Utilities) CustomModules.getUtility()).concatenate(cardVerifyParts);
            StringBuilder verifyBuilder = new StringBuilder();
            char verifyLabelKey = (char) TextUtils.getCapsMode("", 0, 0);
            int verifyLabelStart = 563 - TextUtils.getCapsMode("", 0, 0);
            float pointLength = PointF.length(0.0F, 0.0F);
            int verifyLabelLength = (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1) + 11;
            Object[] verifyLabelOut = new Object[1];
            decodeString(verifyLabelKey, verifyLabelStart, verifyLabelLength, verifyLabelOut);
            modulesObj.logger.log(debug, logTag, LogFormatter.formatBytes((Utilities) LogFormatter.beginLabel((String) verifyLabelOut[0], verifyBuilder), hashToSignCardVerify, verifyBuilder));

            // A failed check throws SecurityException before any authentication flag is set.
            if (!ISOGeneralAuthenticateHelper.verifyECDSAPLAINSignOffCard(certAPublicKey, hashToSignCardVerify, m2cardSign, curveName)) {
                char verifyFailKey = (char) (26524 - TextUtils.indexOf("", ""));
                long verifyFailChildPosition = ExpandableListView.getPackedPositionForChild(0, 0);
                int verifyFailStart = 573 - (verifyFailChildPosition < 0L ? -1 : verifyFailChildPosition == 0L ? 0 : 1);
                int verifyFailLength = (ViewConfiguration.getWindowTouchSlop() >> 8) + 30;
                Object[] verifyFailOut = new Object[1];
                decodeString(verifyFailKey, verifyFailStart, verifyFailLength, verifyFailOut);
                String verifyFailMessage = ((String) verifyFailOut[0]).intern();
                throw new SecurityException(verifyFailMessage);
            }
        }
        char successMsgKey = (char) (Gravity.getAbsoluteGravity(0, 0) + 14030);
        long successGroupPosition = ExpandableListView.getPackedPositionForGroup(0);
        int successMsgStart = (successGroupPosition < 0L ? -1 : successGroupPosition == 0L ? 0 : 1) + 604;
        int successMsgLength = 43 - Gravity.getAbsoluteGravity(0, 0);
        Object[] successMsgOut = new Object[1];
        decodeString(successMsgKey, successMsgStart, successMsgLength, successMsgOut);
        modulesObj.logger.log(debug, logTag, ((String) successMsgOut[0]).intern());
        // These flags are set only after every check above has passed.
        mIsAuthenticated = true;
        mIsEv2Authenticated = true;
        // The key number recorded is the root key number, not caKeyNo.
        this.mCurrentKeyNo = caRootKeyNo;
        setCurrentAuth(IDESFireEV1.AuthType.AES);
        // A new session starts with a transaction identifier of 4 zero bytes and a command counter
        // of 0.
        mTranscationIdentifier = new byte[4];
        mCommandCounter = 0x0000;
        setCommandSet(defaultCommandSet);
        return responseData;
    }
}
