package com.ralvelor.nfclib.desfire;

import android.graphics.Color;
import android.media.AudioTrack;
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
import com.ralvelor.nfclib.defaultimpl.NxpLogger;
import com.ralvelor.nfclib.defaultimpl.Utilities;
import com.ralvelor.nfclib.exceptions.PICCException;
import com.ralvelor.nfclib.interfaces.ICryptoGram;
import com.ralvelor.nfclib.interfaces.ILogger;
import com.ralvelor.nfclib.interfaces.IUtility;
import java.security.KeyPair;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

/**
 * DUOX card variant of DESFireEV3. It keeps the curve chosen by the last asymmetric
 * authentication, so later calls see the same curve.
 */
class MifareDUOX extends DESFireEV3 implements IMifareDUOX {
    private static int flowState;
    private static int flowSeed;
    private IMifareDUOX.CurveID curveID;

    /**
     * Last step of ISO General Authenticate. It runs ECDH with the card's ephemeral key from Ocb,
     * derives the encryption and MAC session keys, and signs the transcript with the reader key
     * PCA. It then sends the encrypted data and decrypts the reply. For mutual methods it also
     * checks the card's signature. Session state is marked authenticated only after every check
     * has passed.
     */
    @Override
    public GeneralAuthResponse isoGeneralAuthenticateFinal(int keyNo, IMifareDUOX.AuthMethod authMethod, byte[] Pcd,
            int authKeyNoASSE, int hostLcKeyNo, byte[] Ocb, byte[] PCA, byte[] Pcb, IMifareDUOX.CurveID curveId) {
        char tagSeed = (char) (KeyEvent.normalizeMetaState(0) + 37466);
        int tagStart = 77 - (ViewConfiguration.getWindowTouchSlop() >> 8);
        int tagLength = 10 - (ViewConfiguration.getKeyRepeatDelay() >> 16);
        Object[] tagOut = new Object[1];
        decodeString(tagSeed, tagStart, tagLength, tagOut);
        String logTag = ((String) tagOut[0]).intern();
        // The previous command set is put back only on the normal return path. Any exception
        // thrown below leaves ISO selected.
        IDESFireEV1.CommandSet cur = getCommandSet();
        setCommandSet(IDESFireEV1.CommandSet.ISO);
        // Stored before isCurveNIST() is first called below, so every later curve decision uses
        // this call's curve.
        this.curveID = curveId;
        // The IV is reset to 16 zero bytes, one AES block, for the new session.
        mIV = new byte[16];
        String curveName;
        // The curve name chosen here is used both to rebuild EC public keys from raw coordinates
        // and to verify the card's signature.
        if (isCurveNIST()) {
            flowState = (flowSeed + 85) % 128;
            char curveSeed = (char) (-1 - android.os.Process.getGidForName(""));
            float maxVolume = AudioTrack.getMaxVolume();
            int curveStart = (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 155;
            float minVolume = AudioTrack.getMinVolume();
            int curveLength = 9 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1);
            Object[] curveOut = new Object[1];
            decodeString(curveSeed, curveStart, curveLength, curveOut);
            curveName = ((String) curveOut[0]).intern();
        } else {
            char curveSeed = (char) View.MeasureSpec.makeMeasureSpec(0, 0);
            int curveStart = Color.blue(0) + 165;
            int curveLength = 15 - (ViewConfiguration.getKeyRepeatDelay() >> 16);
            Object[] curveOut = new Object[1];
            decodeString(curveSeed, curveStart, curveLength, curveOut);
            curveName = ((String) curveOut[0]).intern();
        }
        NxpLogger startLogger = modulesObj.logger;
        ILogger.LogLevel level = ILogger.LogLevel.DEBUG;
        char startSeed = (char) View.resolveSize(0, 0);
        int startStart = 180 - TextUtils.getCapsMode("", 0, 0);
        int startLength = 25 - Color.alpha(0);
        Object[] startOut = new Object[1];
        decodeString(startSeed, startStart, startLength, startOut);
        startLogger.log(level, logTag, ((String) startOut[0]).intern());

        /**
         * Validate the KeySlot Number
         */
        ParameterValidator.validateCARootKeyNumberForMifareDUOX(keyNo);
        byte[][] signatureParts = new byte[4][];
        // Transcript the reader signs, in this order: the tag bytes 0xE0 0xE0, optsA, 0x04
        // followed by the reader's ephemeral X||Y, and 0x04 followed by the card's ephemeral X||Y.
        signatureParts[0] = new byte[]{-32, -32};
        byte[] optsA = signatureParts[1] = ISOGeneralAuthenticateHelper.generateOptsAForIsoGeneralAuth(authMethod,
                authKeyNoASSE, false, hostLcKeyNo);
        byte[][] keyDerivationParts = new byte[2][];
        byte[][] ephemeralKeyParts = new byte[2][];
        // Header 0x85 0x41 0x04: 0x41 = 65 counts the 0x04 point marker plus 32 bytes of X and 32
        // bytes of Y, which are appended next.
        ephemeralKeyParts[0] = new byte[]{-123, 65, 4};

        /**
         * Generate the ephemeral key pair of the reader
         */
        KeyPair ephemeralKeyPair = ISOGeneralAuthenticateHelper.generateEphemeralKeyPair(isCurveNIST());
        byte[] publicKeyFromEphemeralKeypair = ISOGeneralAuthenticateHelper.getPublicKeyFromEphemeralKeypair(
                ephemeralKeyPair);
        ephemeralKeyParts[1] = publicKeyFromEphemeralKeypair;
        byte[] ephemeralPublicKeyData = ((Utilities) CustomModules.getUtility()).concat(ephemeralKeyParts);

        /**
         * Generate the Shared Secret with the card's ephemeral public key
         */
        byte[] cardEphemeralKey = Arrays.copyOfRange(Ocb, 1, Ocb.length);
        PublicKey cardEphemeralPublicKey = ISOGeneralAuthenticateHelper.getPublicKeyFromCoordinates(
                Arrays.copyOfRange(cardEphemeralKey, 0, 32),
                Arrays.copyOfRange(cardEphemeralKey, 32, cardEphemeralKey.length), curveName, modulesObj);
        byte[] sharedSecret = ISOGeneralAuthenticateHelper.generateSharedSecret(ephemeralKeyPair.getPrivate(),
                cardEphemeralPublicKey, modulesObj);

        // The key derivation input is built from the last 8 bytes of both X coordinates
        byte[] readerKeyX = Arrays.copyOfRange(publicKeyFromEphemeralKeypair, 0,
                publicKeyFromEphemeralKeypair.length - 32);
        keyDerivationParts[0] = Arrays.copyOfRange(readerKeyX, 24, readerKeyX.length);
        byte[] cardKeyXFull = Arrays.copyOfRange(cardEphemeralKey, 0, 32);
        keyDerivationParts[1] = Arrays.copyOfRange(cardKeyXFull, 24, cardKeyXFull.length);
        byte[] keyDerivationInput = ((Utilities) CustomModules.getUtility()).concat(keyDerivationParts);
        KeyData keyDerivationKey = getmCbcAESCryptogram().toKeyData(keyDerivationInput);
        // The ECDH shared secret is encrypted under that 16-byte key, and the result becomes the
        // master key for the session keys below.
        byte[] derivedSecret = getmEcbAESCryptogram().encryptBlock(keyDerivationKey, sharedSecret);
        KeyData masterKey = getmCbcAESCryptogram().toKeyData(derivedSecret);

        /**
         * Derive the session keys for encryption and MAC
         */
        IUtility utility = CustomModules.getUtility();
        char encLabelSeed = (char) ((ViewConfiguration.getDoubleTapTimeout() >> 16) + 21992);
        int encLabelStart = TextUtils.getCapsMode("", 0, 0) + 245;
        int encLabelLength = Gravity.getAbsoluteGravity(0, 0) + 32;
        Object[] encLabelOut = new Object[1];
        decodeString(encLabelSeed, encLabelStart, encLabelLength, encLabelOut);
        String encLabelHex = ((String) encLabelOut[0]).intern();
        // The label encrypted under the master key gives the encryption session key. It must
        // differ from the MAC label so the two keys differ.
        byte[] encLabel = ((Utilities) utility).hexToBytes(encLabelHex);
        IUtility macUtility = CustomModules.getUtility();
        char macLabelSeed = (char) (ViewConfiguration.getMaximumFlingVelocity() >> 16);
        int macLabelStart = 277 - KeyEvent.getDeadChar(0, 0);
        int macLabelLength = 32 - TextUtils.getCapsMode("", 0, 0);
        Object[] macLabelOut = new Object[1];
        decodeString(macLabelSeed, macLabelStart, macLabelLength, macLabelOut);
        String macLabelHex = ((String) macLabelOut[0]).intern();
        byte[] macLabel = ((Utilities) macUtility).hexToBytes(macLabelHex);
        byte[] encKeyBytes = getmEcbAESCryptogram().encryptBlock(masterKey, encLabel);
        KeyData encSessionKey = getmCbcAESCryptogram().toKeyData(encKeyBytes);
        // sessionKey encrypts the command data and decrypts the reply below.
        sessionKey = encSessionKey;
        byte[] macKeyBytes = getmEcbAESCryptogram().encryptBlock(masterKey, macLabel);
        macSessionKeyInfo = getmCbcAESCryptogram().toKeyData(macKeyBytes);

        /**
         * Build and sign the data to be sent to the card
         */
        IUtility signatureUtility = CustomModules.getUtility();
        signatureParts[2] = ((Utilities) CustomModules.getUtility()).prepend((byte) 4, publicKeyFromEphemeralKeypair);
        // In this transcript the reader's key comes before the card's key. The card signs the
        // reverse order further down.
        signatureParts[3] = ((Utilities) CustomModules.getUtility()).prepend((byte) 4, cardEphemeralKey);
        byte[] distriM2Pcd = ((Utilities) signatureUtility).concat(signatureParts);
        NxpLogger signInputLogger = modulesObj.logger;
        StringBuilder signInputBuilder = new StringBuilder();
        char signInputSeed = (char) (35197 - View.resolveSize(0, 0));
        int signInputStart = -16776886 - Color.rgb(0, 0, 0);
        int signInputLength = 12 - (ViewConfiguration.getKeyRepeatTimeout() >> 16);
        Object[] signInputOut = new Object[1];
        decodeString(signInputSeed, signInputStart, signInputLength, signInputOut);
        signInputLogger.log(level, logTag, LogFormatter.appendHex(
                (Utilities) LogFormatter.append((String) signInputOut[0], signInputBuilder), distriM2Pcd,
                signInputBuilder));
        // PCA holds the raw private key for the reader's signature. The curve must match the curve
        // chosen for this call.
        byte[] transformedDistriPkXandY = ISOGeneralAuthenticateHelper.generateECDSASignature(
                ISOGeneralAuthenticateHelper.createECPrivateKey(PCA, isCurveNIST()), distriM2Pcd);
        NxpLogger signatureLogger = modulesObj.logger;
        StringBuilder signatureBuilder = new StringBuilder();
        long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
        char signatureSeed = (char) (58618 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1));
        int signatureStart = 342 - (ViewConfiguration.getMaximumFlingVelocity() >> 16);
        int signatureLength = ExpandableListView.getPackedPositionType(0L) + 8;
        Object[] signatureOut = new Object[1];
        decodeString(signatureSeed, signatureStart, signatureLength, signatureOut);
        signatureLogger.log(level, logTag, LogFormatter.appendHex(
                (Utilities) LogFormatter.append((String) signatureOut[0], signatureBuilder), transformedDistriPkXandY,
                signatureBuilder));

        /**
         * Append Pcd (only when the reader certificate is sent) and the signature
         */
        IMifareDUOX.AuthMethod mutualAuthWithCertA = IMifareDUOX.AuthMethod.AsymmetricMutualAuthWithCertA;
        byte[] paddedCard1RicPcdData;
        // Pcd goes between the tag and the signature only for the two methods that send
        // certificate A. All other methods send just 0xE0 0xE0 and the signature.
        if (authMethod != mutualAuthWithCertA
                && authMethod != IMifareDUOX.AuthMethod.AsymmetricReaderUnilateralAuthWithCertA) {
            IUtility plainUtility = CustomModules.getUtility();
            byte[][] plainParts = {{-32, -32}, transformedDistriPkXandY};
            paddedCard1RicPcdData = ((Utilities) plainUtility).concat(plainParts);
            flowState = (flowSeed + 103) % 128;
        } else {
            IUtility plainUtility = CustomModules.getUtility();
            byte[][] plainParts = {{-32, -32}, Pcd, transformedDistriPkXandY};
            paddedCard1RicPcdData = ((Utilities) plainUtility).concat(plainParts);
        }
        NxpLogger plainLogger = modulesObj.logger;
        StringBuilder plainBuilder = new StringBuilder();
        char plainSeed = (char) View.MeasureSpec.getMode(0);
        int plainStart = ExpandableListView.getPackedPositionGroup(0L) + 350;
        int plainLength = Gravity.getAbsoluteGravity(0, 0) + 13;
        Object[] plainOut = new Object[1];
        decodeString(plainSeed, plainStart, plainLength, plainOut);
        plainLogger.log(level, logTag, LogFormatter.appendHex(
                (Utilities) LogFormatter.append((String) plainOut[0], plainBuilder), paddedCard1RicPcdData,
                plainBuilder));
        // ISO 9797-1 method 2 appends 0x80 and then zero bytes up to a multiple of 16. For
        // example, a 66-byte input becomes 80 bytes.
        byte[] c2RicPcd = getmEcbAESCryptogram().pad(paddedCard1RicPcdData, ICryptoGram.PaddingMethod.ISO9797_M2, 0);
        NxpLogger paddedLogger = modulesObj.logger;
        StringBuilder paddedBuilder = new StringBuilder();
        float minVolume = AudioTrack.getMinVolume();
        char paddedSeed = (char) (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1);
        int paddedStart = View.getDefaultSize(0, 0) + 363;
        int paddedLength = 22 - (ViewConfiguration.getEdgeSlop() >> 16);
        Object[] paddedOut = new Object[1];
        decodeString(paddedSeed, paddedStart, paddedLength, paddedOut);
        paddedLogger.log(level, logTag, LogFormatter.appendHex(
                (Utilities) LogFormatter.append((String) paddedOut[0], paddedBuilder), c2RicPcd, paddedBuilder));
        // CBC with an all-zero IV under the encryption session key. The reply below is decrypted
        // with a fresh zero IV as well, not chained from this command.
        byte[] encryptedCommandData = getmCbcAESCryptogram().encrypt(new byte[16], c2RicPcd, encSessionKey);
        NxpLogger encryptedLogger = modulesObj.logger;
        StringBuilder encryptedBuilder = new StringBuilder();
        char encryptedSeed = (char) (ViewConfiguration.getTapTimeout() >> 16);
        int encryptedStart = TextUtils.getCapsMode("", 0, 0) + 385;
        int encryptedLength = 18 - TextUtils.indexOf("", "", 0, 0);
        Object[] encryptedOut = new Object[1];
        decodeString(encryptedSeed, encryptedStart, encryptedLength, encryptedOut);
        encryptedLogger.log(level, logTag, LogFormatter.appendHex(
                (Utilities) LogFormatter.append((String) encryptedOut[0], encryptedBuilder), encryptedCommandData,
                encryptedBuilder));
        // optsA and the reader's tagged ephemeral key go out together with the encrypted data.
        byte[] apduResponse = isoGeneralAuthenticateFinalApduExchange(encryptedCommandData, keyNo, optsA,
                ephemeralPublicKeyData);
        if (apduResponse[apduResponse.length - 1] != 0) {
            int statusState = flowSeed + 85;
            flowState = statusState % 128;
            if ((statusState % 2 != 0 ? apduResponse[apduResponse.length / 3] != 31
                    : apduResponse[apduResponse.length - 2] != -112) && apduResponse.length < 3) {
                StringBuilder errorBuilder = new StringBuilder();
                char errorSeed = (char) View.getDefaultSize(0, 0);
                int errorStart = 402 - TextUtils.indexOf("", '0', 0);
                int errorLength = View.getDefaultSize(0, 0) + 52;
                Object[] errorOut = new Object[1];
                decodeString(errorSeed, errorStart, errorLength, errorOut);
                String errorMessage = LogFormatter.appendHexDump(
                        (Utilities) LogFormatter.append((String) errorOut[0], errorBuilder), apduResponse,
                        errorBuilder);
                throw new PICCException(errorMessage);
            }
        }

        // Strip the outer TLV header (two-byte length when tagged 0x82)
        byte outerLength = apduResponse[1];
        byte[] outerData;
        if (outerLength == -126) {
            IUtility lengthUtility = CustomModules.getUtility();
            byte[] lengthBytes = {apduResponse[3], apduResponse[2]};
            outerData = Arrays.copyOfRange(apduResponse, 4, ((Utilities) lengthUtility).toInt(lengthBytes) + 4);
        } else {
            outerData = Arrays.copyOfRange(apduResponse, 2, outerLength + 2);
        }
        NxpLogger outerLogger = modulesObj.logger;
        StringBuilder outerBuilder = new StringBuilder();
        char outerSeed = (char) (51683 - View.MeasureSpec.getSize(0));
        int outerStart = 455 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24);
        int outerLogLength = (ViewConfiguration.getEdgeSlop() >> 16) + 23;
        Object[] outerOut = new Object[1];
        decodeString(outerSeed, outerStart, outerLogLength, outerOut);
        outerLogger.log(level, logTag, LogFormatter.appendHex(
                (Utilities) LogFormatter.append((String) outerOut[0], outerBuilder), outerData, outerBuilder));

        // Strip the inner TLV header
        byte innerLength = outerData[1];
        byte[] encryptedResponse;
        if (innerLength == -126) {
            IUtility lengthUtility = CustomModules.getUtility();
            byte[] lengthBytes = {outerData[3], outerData[2]};
            encryptedResponse = Arrays.copyOfRange(outerData, 4, ((Utilities) lengthUtility).toInt(lengthBytes) + 4);
        } else {
            encryptedResponse = Arrays.copyOfRange(outerData, 2, innerLength + 2);
        }
        NxpLogger innerLogger = modulesObj.logger;
        StringBuilder innerBuilder = new StringBuilder();
        char innerSeed = (char) (ViewConfiguration.getMinimumFlingVelocity() >> 16);
        int innerStart = (ViewConfiguration.getPressedStateDuration() >> 16) + 478;
        int innerLogLength = 11 - TextUtils.indexOf("", '0', 0, 0);
        Object[] innerOut = new Object[1];
        decodeString(innerSeed, innerStart, innerLogLength, innerOut);
        innerLogger.log(level, logTag, LogFormatter.appendHex(
                (Utilities) LogFormatter.append((String) innerOut[0], innerBuilder), encryptedResponse,
                innerBuilder));
        byte[] decryptedResponse = getmCbcAESCryptogram().decrypt(new byte[16], encryptedResponse, encSessionKey);
        NxpLogger decryptedLogger = modulesObj.logger;
        StringBuilder decryptedBuilder = new StringBuilder();
        long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
        char decryptedSeed = (char) (44684 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1));
        int decryptedStart = (ViewConfiguration.getKeyRepeatDelay() >> 16) + 490;
        int decryptedLength = View.resolveSize(0, 0) + 21;
        Object[] decryptedOut = new Object[1];
        decodeString(decryptedSeed, decryptedStart, decryptedLength, decryptedOut);
        decryptedLogger.log(level, logTag, LogFormatter.appendHexDump(
                (Utilities) LogFormatter.append((String) decryptedOut[0], decryptedBuilder), decryptedResponse,
                decryptedBuilder));
        // Padding is stripped with the same 16-byte block size that was used when padding the
        // command.
        byte[] responseData = ISOGeneralAuthenticateHelper.removeM2Padding(decryptedResponse, (byte) 16);
        NxpLogger unpaddedLogger = modulesObj.logger;
        StringBuilder unpaddedBuilder = new StringBuilder();
        char unpaddedSeed = (char) (ViewConfiguration.getScrollBarSize() >> 8);
        int unpaddedStart = 511 - ExpandableListView.getPackedPositionType(0L);
        int unpaddedLength = 15 - (ViewConfiguration.getScrollDefaultDelay() >> 16);
        Object[] unpaddedOut = new Object[1];
        decodeString(unpaddedSeed, unpaddedStart, unpaddedLength, unpaddedOut);
        unpaddedLogger.log(level, logTag, LogFormatter.appendHexDump(
                (Utilities) LogFormatter.append((String) unpaddedOut[0], unpaddedBuilder), responseData,
                unpaddedBuilder));
        // Pcb is read as a marker byte, then 32 bytes of X, then the rest as Y.
        byte[] cardKeyX = Arrays.copyOfRange(Pcb, 1, 33);
        byte[] cardKeyY = Arrays.copyOfRange(Pcb, 33, Pcb.length);
        byte[] responseTag = {-31, -31};
        // Decrypted layout: 2 header bytes, a 7-byte field at offsets 2..8, the certificate data
        // from offset 9 up to the last 64 bytes, and a 64-byte signature at the end.
        byte[] pdCap = Arrays.copyOfRange(responseData, 2, 9);
        NxpLogger pdCapLogger = modulesObj.logger;
        StringBuilder pdCapBuilder = new StringBuilder();
        char pdCapSeed = (char) KeyEvent.keyCodeFromString("");
        long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
        int pdCapStart = 527 - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1);
        int pdCapLength = (android.os.Process.myTid() >> 22) + 9;
        Object[] pdCapOut = new Object[1];
        decodeString(pdCapSeed, pdCapStart, pdCapLength, pdCapOut);
        pdCapLogger.log(level, logTag, LogFormatter.appendHex(
                (Utilities) LogFormatter.append((String) pdCapOut[0], pdCapBuilder), pdCap, pdCapBuilder));
        GeneralAuthResponse response = new GeneralAuthResponse();
        // The first byte of the 7-byte field is dropped here, so the caller gets 6 bytes. The
        // card's signed data below still uses all 7 bytes.
        response.setPdCap2(Arrays.copyOfRange(pdCap, 1, pdCap.length));
        // Stays null unless the method is mutual authentication with certificate A.
        response.setCertB(null);

        /**
         * Verify the card's signature for mutual authentication
         */
        if (authMethod == mutualAuthWithCertA
                || authMethod == IMifareDUOX.AuthMethod.AsymmetricMutualAuthWithoutCertA) {
            PublicKey cardPublicKey = ISOGeneralAuthenticateHelper.getPublicKeyFromCoordinates(cardKeyX, cardKeyY,
                    curveName, modulesObj);
            // The last 64 bytes are taken as the signature. If responseData is shorter than 64
            // bytes, copyOfRange throws.
            byte[] cardSignature = Arrays.copyOfRange(responseData, responseData.length - 64, responseData.length);
            NxpLogger cardSignatureLogger = modulesObj.logger;
            StringBuilder cardSignatureBuilder = new StringBuilder();
            float minVolume1 = AudioTrack.getMinVolume();
            char cardSignatureSeed = (char) (53279 - (minVolume1 > 0.0F ? 1 : minVolume1 == 0.0F ? 0 : -1));
            int cardSignatureStart = TextUtils.lastIndexOf("", '0') + 536;
            int cardSignatureLength = 14 - (ViewConfiguration.getFadingEdgeLength() >> 16);
            Object[] cardSignatureOut = new Object[1];
            decodeString(cardSignatureSeed, cardSignatureStart, cardSignatureLength, cardSignatureOut);
            cardSignatureLogger.log(level, logTag, LogFormatter.appendHexDump(
                    (Utilities) LogFormatter.append((String) cardSignatureOut[0], cardSignatureBuilder),
                    cardSignature, cardSignatureBuilder));
            // With certificate A, the card's certificates are checked against the key in Pcb as
            // the parent. The first certificate's key then replaces the key built from Pcb's
            // coordinates.
            if (authMethod == mutualAuthWithCertA) {
                byte[] certBytes = Arrays.copyOfRange(responseData, 9, responseData.length - 64);
                NxpLogger certLogger = modulesObj.logger;
                StringBuilder certBuilder = new StringBuilder();
                char certSeed = (char) (ViewConfiguration.getLongPressTimeout() >> 16);
                int certStart = 549 - (ViewConfiguration.getFadingEdgeLength() >> 16);
                int certLength = (ViewConfiguration.getEdgeSlop() >> 16) + 14;
                Object[] certOut = new Object[1];
                decodeString(certSeed, certStart, certLength, certOut);
                certLogger.log(level, logTag, LogFormatter.appendHexDump(
                        (Utilities) LogFormatter.append((String) certOut[0], certBuilder), certBytes, certBuilder));
                List<X509Certificate> x509CertificatesAndVerifyParentCertificate = ISOGeneralAuthenticateHelper
                        .getX509CertificatesAndVerifyParentCertificate(certBytes,
                                ISOGeneralAuthenticateHelper.convertRawBytesToECPublicKey(Pcb, isCurveNIST()),
                                isCurveNIST(), modulesObj);
                response.setCertB(x509CertificatesAndVerifyParentCertificate);
                cardPublicKey = x509CertificatesAndVerifyParentCertificate.get(0).getPublicKey();
                ISOGeneralAuthenticateHelper.certificateFormatValidation(x509CertificatesAndVerifyParentCertificate,
                        false, modulesObj);
            }
            // Without certificate A, the first certificate in the same byte range is parsed with
            // no parent check, and its key is used. The key built from Pcb is not used in that
            // case.
            PublicKey verifyKey = authMethod == IMifareDUOX.AuthMethod.AsymmetricMutualAuthWithoutCertA
                    ? ((X509Certificate) ISOGeneralAuthenticateHelper.getX509Certificates(Arrays.copyOfRange(
                    responseData, 9, responseData.length - 64), false, isCurveNIST()).get(0)).getPublicKey()
                    : cardPublicKey;
            IUtility verifyUtility = CustomModules.getUtility();
            byte[][] verifyParts = new byte[4][];
            byte[] cardKeyTagged = ((Utilities) CustomModules.getUtility()).prepend((byte) 4, cardEphemeralKey);
            byte[] readerKeyTagged = ((Utilities) CustomModules.getUtility()).prepend((byte) 4,
                    publicKeyFromEphemeralKeypair);
            // Card transcript: 0xE1 0xE1, the full 7-byte field, then the card's ephemeral key
            // before the reader's. This is the reverse of the reader's own transcript.
            verifyParts[0] = responseTag;
            verifyParts[1] = pdCap;
            verifyParts[2] = cardKeyTagged;
            verifyParts[3] = readerKeyTagged;
            byte[] signedData = ((Utilities) verifyUtility).concat(verifyParts);
            NxpLogger signedDataLogger = modulesObj.logger;
            StringBuilder signedDataBuilder = new StringBuilder();
            char signedDataSeed = (char) (48 - AndroidCharacter.getMirror('0'));
            int signedDataStart = TextUtils.indexOf("", "", 0, 0) + 563;
            int signedDataLength = Gravity.getAbsoluteGravity(0, 0) + 11;
            Object[] signedDataOut = new Object[1];
            decodeString(signedDataSeed, signedDataStart, signedDataLength, signedDataOut);
            signedDataLogger.log(level, logTag, LogFormatter.appendHex(
                    (Utilities) LogFormatter.append((String) signedDataOut[0], signedDataBuilder), signedData,
                    signedDataBuilder));
            // On failure a SecurityException is thrown before any session field is set, so the
            // session is not marked authenticated.
            if (!ISOGeneralAuthenticateHelper.verifyECDSAPLAINSignOffCard(verifyKey, signedData, cardSignature,
                    curveName)) {
                char failureSeed = (char) (26524 - TextUtils.getCapsMode("", 0, 0));
                int failureStart = KeyEvent.getDeadChar(0, 0) + 574;
                int failureLength = 30 - (ViewConfiguration.getTouchSlop() >> 8);
                Object[] failureOut = new Object[1];
                decodeString(failureSeed, failureStart, failureLength, failureOut);
                String failureMessage = ((String) failureOut[0]).intern();
                throw new SecurityException(failureMessage);
            }
        }
        NxpLogger doneLogger = modulesObj.logger;
        long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
        char doneSeed = (char) ((currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1) + 14029);
        int doneStart = View.combineMeasuredStates(0, 0) + 604;
        int doneLength = 43 - TextUtils.getTrimmedLength("");
        Object[] doneOut = new Object[1];
        decodeString(doneSeed, doneStart, doneLength, doneOut);
        doneLogger.log(level, logTag, ((String) doneOut[0]).intern());
        // These flags and the key number are set only after all checks above have passed.
        mIsAuthenticated = true;
        mIsEv2Authenticated = true;
        this.mCurrentKeyNo = keyNo;
        setCurrentAuth(IDESFireEV1.AuthType.AES);
        // The transaction identifier is reset to four zero bytes and the command counter to 0.
        // Secure messaging after this authentication starts from these values.
        mTranscationIdentifier = new byte[4];
        mCommandCounter = 0;
        // Puts back the command set that was active when the method was entered.
        setCommandSet(cur);
        int finalState = flowSeed + 13;
        flowState = finalState % 128;
        if (finalState % 2 != 0) {
            throw null;
        }
        return response;
    }
}
