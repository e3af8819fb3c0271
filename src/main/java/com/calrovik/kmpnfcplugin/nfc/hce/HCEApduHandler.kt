/*
 * Stateful command processor: invoke dispatches on the first byte of each command. The private
 * fields carry the selected application, the key of an authentication in progress and the session
 * key from one command to the next. The expected order is: select an application, authenticate
 * with AA and then AF, then use management commands and file reads under the session key. reset or
 * a new selection clears all of it. Any exception inside a handler becomes the reply 6F 00, so a
 * short or malformed command never escapes to the caller.
 */
package com.calrovik.kmpnfcplugin.nfc.hce

import com.calrovik.kmpnfcplugin.nfc.model.Credential
import com.calrovik.kmpnfcplugin.nfc.service.nfcdataprocessor.APDUProcessor
import com.calrovik.kmpnfcplugin.shared.NFCSharedFunctions
import org.bouncycastle.crypto.engines.AESEngine
import org.bouncycastle.crypto.macs.CMac
import org.bouncycastle.crypto.params.KeyParameter

/**
 * The emulated card: answers the SELECT of the app's AID with the device UID and the DESFire-style
 * native commands (select application, AES authentication, read file; create/delete application,
 * change key and create file as management) over [storage]. Management commands are answered
 * only while [lockGuard] allows them.
 */
class HCEApduHandler(
    private val uid: ByteArray,
    private val storage: HCEStorage,
    private val lockGuard: () -> Boolean,
) : APDUProcessor {
    /**
     * Set by selectApplication, createApplication and the fallback in authenticationRequest; null
     * while no known application is selected.
     */
    private var selectedAID: ByteArray? = null
    /**
     * Key of the authentication in progress. It is set by AA and cleared after a successful AF, so
     * a second AF without a new AA is refused.
     */
    private var currentKey: ByteArray? = null
    private var rndB: ByteArray? = null
    /**
     * The encrypted RndB sent to the reader; its 16 bytes are the IV for decrypting the reader's
     * AF answer.
     */
    private var rndBEnc: ByteArray? = null
    /**
     * Derived after a successful authentication; checkPermissions requires it before any
     * management command or file read.
     */
    private var sessionKey: ByteArray? = null

    /** Forgets the selection and the session, as when the reader goes away. */
    fun reset() {
        selectedAID = null; currentKey = null; rndB = null; rndBEnc = null; sessionKey = null
    }

    override suspend fun invoke(capdu: ByteArray): ByteArray = try {
        // Native commands are matched by their first byte before the SELECT check. A SELECT starts
        // with 00, which no native command uses, so it reaches the else branch.
        when (capdu[0]) {
            AUTH_CONTINUE_CMD -> authenticationResponse(capdu)
            AUTH_CMD -> authenticationRequest(capdu)
            CREATE_APP_CMD -> management { createApplication(capdu) }
            DELETE_APP_CMD -> management { deleteApplication(capdu) }
            CHANGE_KEY_CMD -> management { changeKey(capdu) }
            CREATE_FILE_CMD -> management { createFile(capdu) }
            SELECT_APP_CMD -> selectApplication(capdu)
            READ_FILE_CMD -> readFile(capdu)
            else -> if (capdu.startsWith(SELECT_APDU)) selectCalrovikApp(capdu) else NOT_ALLOWED_RESPONSE
        }
    } catch (e: Exception) {
        // An out-of-range index or a failed null assertion in any handler ends up here; for
        // example, an AF shorter than 33 bytes fails copyOfRange and gets 6F 00.
        UNKNOWN_ERROR_RESPONSE
    }

    /**
     * lockGuard is asked again on every management command, so a change of lock state applies from
     * the next command on.
     */
    private inline fun management(block: () -> ByteArray): ByteArray =
        if (lockGuard()) block() else PERMISSION_DENIED

    private fun selectCalrovikApp(apdu: ByteArray): ByteArray {
        // Byte 4 is Lc, so Le follows the AID at index 5 + Lc. For example, a 7-byte AID puts Le
        // at index 12, and the APDU must then be exactly 13 bytes.
        val leIndex = 5 + apdu[4]
        // The reader must ask for exactly the UID's length; otherwise it is told the right Le.
        return if (apdu.size == leIndex + 1 && apdu[leIndex] == uid.size.toByte()) uid + OK_SW
        else byteArrayOf(0x6B, uid.size.toByte())
    }

    private fun selectApplication(apdu: ByteArray): ByteArray {
        // The AID arrives lowest byte first and is reversed into the stored order; for example, 5A
        // 03 02 01 selects 01 02 03.
        val aid = apdu.copyOfRange(1, apdu.size).reversedArray()
        // A selection ends the session: the new application is read only with its own key.
        reset()
        if (!storage.hasApplication(aid)) {
            selectedAID = null
            return APPLICATION_NOT_FOUND
        }
        selectedAID = aid
        return OPERATION_OK
    }

    private fun authenticationRequest(apdu: ByteArray): ByteArray {
        // The key number is the second byte; for example, AA 00 asks for key 0 of the selected
        // application.
        val keyNo = apdu[1].toInt()
        // Without a selection, authentication runs against the one-byte AID 00 and leaves it
        // selected for the following commands.
        val aid = selectedAID ?: byteArrayOf(0x00).also { selectedAID = it }
        val key = storage.getKey(aid, keyNo) ?: return NO_SUCH_KEY
        currentKey = key
        val b = HCECrypto.randomBytes(16)
        rndB = b
        // RndB is encrypted with a zero IV and returned after AF, which tells the reader to
        // continue.
        val enc = HCECrypto.aesEncrypt(key, ByteArray(16), b)
        rndBEnc = enc
        return byteArrayOf(AUTH_CONTINUE_CMD) + enc
    }

    private fun authenticationResponse(apdu: ByteArray): ByteArray {
        val key = currentKey ?: return AUTHENTICATION_ERROR
        // Bytes 1-32 carry RndA followed by the rotated RndB, as two blocks chained from the IV
        // rndBEnc.
        val encryptedRndAB = apdu.copyOfRange(1, 33)
        val decrypted = HCECrypto.aesDecrypt(key, rndBEnc!!, encryptedRndAB)
        val rndA = decrypted.copyOfRange(0, 16)
        val shiftedRndB = decrypted.copyOfRange(16, 32)
        // Undoes the reader's left rotation by one byte: the last byte moves back to the front.
        val receivedRndB = byteArrayOf(shiftedRndB[15]) + shiftedRndB.copyOfRange(0, 15)
        if (!receivedRndB.contentEquals(rndB)) return AUTHENTICATION_ERROR
        // The reply returns RndA rotated left by one byte, so 01 02 … 10 becomes 02 … 10 01.
        val shiftedRndA = rndA.copyOfRange(1, 16) + rndA[0]
        // The reply's IV is the last ciphertext block received, so the CBC chain continues across
        // the two messages.
        val response = HCECrypto.aesEncrypt(key, encryptedRndAB.copyOfRange(16, 32), shiftedRndA)
        currentKey = null
        val b = receivedRndB
        // Same layout as CryptoUtils.generatedAesSessionKey: bytes 0-3 and 12-15 of RndA and of
        // RndB, interleaved.
        sessionKey = rndA.copyOfRange(0, 4) + b.copyOfRange(0, 4) + rndA.copyOfRange(12, 16) + b.copyOfRange(12, 16)
        return OPERATION_OK + response
    }

    private fun createApplication(apdu: ByteArray): ByteArray {
        checkPermissions()?.let { return it }
        // Bytes 1-3 are the AID, reversed as in selectApplication. An AID already stored is
        // answered as a duplicate; otherwise it becomes the selection.
        val aid = apdu.copyOfRange(1, 4).reversedArray()
        if (storage.hasApplication(aid)) return DUPLICATE_ERROR
        selectedAID = aid
        return OPERATION_OK
    }

    private fun deleteApplication(apdu: ByteArray): ByteArray {
        checkPermissions()?.let { return it }
        // Unlike createApplication, every byte after the command byte is taken as the AID.
        val aid = apdu.copyOfRange(1, apdu.size).reversedArray()
        if (!storage.hasApplication(aid)) return APPLICATION_NOT_FOUND
        storage.removeApplication(aid)
        return OPERATION_OK
    }

    private fun changeKey(apdu: ByteArray): ByteArray {
        checkPermissions()?.let { return it }
        val keyNo = apdu[1].toInt()
        // The rest of the command is encrypted under the session key with a zero IV and
        // zero-filled to whole blocks; the first 16 plain bytes become the new key.
        val data = apdu.copyOfRange(2, apdu.size)
        val params = HCECrypto.aesDecrypt(sessionKey!!, ByteArray(16), HCECrypto.zeroPad(data))
        storage.setKey(selectedAID!!, keyNo, params.copyOfRange(0, 16))
        return OPERATION_OK
    }

    private fun createFile(apdu: ByteArray): ByteArray {
        checkPermissions()?.let { return it }
        val fileNo = apdu[1].toInt()
        // Bytes 2-4 are a 3-byte little-endian offset, which must be zero; bytes 5-7 give the
        // length.
        if (littleEndian(apdu, 2) != 0) return PARAMETER_ERROR
        val length = littleEndian(apdu, 5)
        val encrypted = apdu.copyOfRange(8, apdu.size)
        val plain = HCECrypto.aesDecrypt(sessionKey!!, ByteArray(16), HCECrypto.zeroPad(encrypted))
        // The plain data is cut back to the stated length, which removes the zero fill of the last
        // block.
        storage.saveFile(selectedAID!!, fileNo, plain.copyOfRange(0, length))
        return OPERATION_OK
    }

    private fun readFile(apdu: ByteArray): ByteArray {
        checkPermissions()?.let { return it }
        val fileNo = apdu[1].toInt()
        if (littleEndian(apdu, 2) != 0) return PARAMETER_ERROR
        val length = littleEndian(apdu, 5)
        val aid = selectedAID!!
        val data = storage.readFile(aid, fileNo) ?: return FILE_NOT_FOUND
        // The stored file must be exactly the requested length; a shorter or longer request gets
        // the length error.
        if (data.size != length) return LENGTH_ERROR
        val key = sessionKey!!
        // The IV is the CMAC of the whole command under the session key, so reader and card derive
        // it from the same bytes.
        val iv = cmac(key, apdu)
        // The application is marked used only after every check has passed, just before the
        // encrypted data is returned.
        storage.markApplicationUsed(aid)
        // Data is zero-filled to whole blocks; for example, a 20-byte file is sent as 32 bytes
        // after the status byte 00.
        return OPERATION_OK + HCECrypto.aesEncrypt(key, iv, HCECrypto.zeroPad(data))
    }

    /**
     * The order of the checks matters: without a session the answer is the permission error, even
     * if nothing is selected.
     */
    private fun checkPermissions(): ByteArray? = when {
        sessionKey == null -> PERMISSION_DENIED
        selectedAID == null -> ILLEGAL_COMMAND_CODE
        else -> null
    }

    private fun cmac(key: ByteArray, data: ByteArray): ByteArray {
        val mac = CMac(AESEngine.newInstance(), 128)
        mac.init(KeyParameter(key))
        mac.update(data, 0, data.size)
        return ByteArray(16).also { mac.doFinal(it, 0) }
    }

    /**
     * Reads three bytes, lowest first, masking each to its unsigned value; for example, 10 00 00
     * gives 16 and 00 01 00 gives 256.
     */
    private fun littleEndian(apdu: ByteArray, from: Int): Int =
        (apdu[from].toInt() and 0xFF) or ((apdu[from + 1].toInt() and 0xFF) shl 8) or ((apdu[from + 2].toInt() and 0xFF) shl 16)

    private fun ByteArray.startsWith(prefix: ByteArray): Boolean =
        size >= prefix.size && copyOfRange(0, prefix.size).contentEquals(prefix)

    companion object {
        /** Default card master key, for the reserved all-zero AID. */
        val DEFAULT_CARD_MASTER_KEY: ByteArray = Credential.DEFAULT_CARD_MASTER_KEY

        // A SELECT-by-name header, then Lc (the AID's length in bytes as two hex digits), then the
        // AID itself. Le is left off, so selectCalrovikApp checks it separately.
        val SELECT_APDU: ByteArray = NFCSharedFunctions.hexStringToByteArray(
            "00A40400" + "%02X".format(Credential.CALROVIK_AID.length / 2) + Credential.CALROVIK_AID,
        )

        private const val SELECT_APP_CMD = 0x5A.toByte()
        private const val CHANGE_KEY_CMD = 0xC4.toByte()
        private const val READ_FILE_CMD = 0xBD.toByte()
        private const val CREATE_FILE_CMD = 0x3D.toByte()
        private const val DELETE_APP_CMD = 0xDA.toByte()
        private const val CREATE_APP_CMD = 0xCA.toByte()
        private const val AUTH_CMD = 0xAA.toByte()
        // Used both as the reader's second authentication command and as the first byte of the
        // card's reply to AA.
        const val AUTH_CONTINUE_CMD = 0xAF.toByte()

        // Status word appended to the UID reply; the native replies use the one-byte OPERATION_OK
        // instead.
        private val OK_SW = byteArrayOf(0x90.toByte(), 0x00)
        val NOT_ALLOWED_RESPONSE = byteArrayOf(0x69, 0x00)
        val UNKNOWN_ERROR_RESPONSE = byteArrayOf(0x6F, 0x00)
        val OPERATION_OK = byteArrayOf(0x00)
        private val ILLEGAL_COMMAND_CODE = byteArrayOf(0x1C)
        private val NO_SUCH_KEY = byteArrayOf(0x40)
        private val LENGTH_ERROR = byteArrayOf(0x7E)
        val PERMISSION_DENIED = byteArrayOf(0x9D.toByte())
        private val PARAMETER_ERROR = byteArrayOf(0x9E.toByte())
        val APPLICATION_NOT_FOUND = byteArrayOf(0xA0.toByte())
        private val AUTHENTICATION_ERROR = byteArrayOf(0xAE.toByte())
        private val DUPLICATE_ERROR = byteArrayOf(0xDE.toByte())
        private val FILE_NOT_FOUND = byteArrayOf(0xF0.toByte())
    }
}
