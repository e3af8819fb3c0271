/*
 * Emulates a contactless card through Android host card emulation. processCommandApdu sends each
 * reader APDU to one handler, chosen by the command's first byte. A reader first selects the
 * card's AID to get a persistent random UID. It may then select an application and run a two-step
 * AES challenge-response that yields a session key. After that it can change keys, store files or
 * read a file encrypted under that session key. Handlers share per-connection state in instance
 * fields, which onDeactivated wipes. Keys and files persist in SecurePreferences as one JSON
 * object per application, stored under the AID's hex string.
 */
package com.calrovik.kerberos.nfc;

import android.content.Intent;
import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.calrovik.kerberos.R;
import com.calrovik.kerberos.helper.SecurePreferences;
import com.calrovik.kerberos.nfc.utils.ByteUtils;
import com.calrovik.kerberos.nfc.utils.CryptoUtils;

import java.math.BigInteger;
import java.util.Locale;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

import javax.crypto.spec.IvParameterSpec;

import org.json.JSONObject;

/**
 * This class implements the Android Service to handle NFC HCE requests
 */
public class NfcHceService extends HostApduService {

    private static final String TAG = "NfcHceService";
    /**
     * When true, handlers log full command and reply bytes, including generated challenges and
     * decrypted values.
     */
    private static final boolean LOGGING = true;


    //PRIVATE CONSTANTS
    private static final String KEY_NFC_UID = "NFC_UID";
    /**
     * Format for a key's field name inside an application's JSON object; keyNo 1 gives "KEY_1".
     */
    private static final String KEY_NFC_APP_KEY = "KEY_%1$d";
    /**
     * Same scheme for stored files: fileNo 2 gives "FILE_2".
     */
    private static final String KEY_FILE = "FILE_%1$d";
    /**
     * Byte length of the generated UID, and also the only Le value for which the select handler
     * returns the UID.
     */
    private static final byte UID_LENGTH = 7;
    /**
     * The mask leaves the value unchanged and the cast yields a signed byte (0xC4 becomes -60
     * here). The switch still matches because commandApdu[0] is also a byte.
     */
    private static final byte SELECT_APP_CMD = (byte) (0x5A & 0xff);
    private static final byte CHANGE_KEY_CMD = (byte) (0xC4 & 0xff);
    private static final byte READ_FILE_CMD = (byte) (0xBD & 0xff);
    private static final byte CREATE_FILE_CMD = (byte) (0x3D & 0xff);
    private static final byte DELETE_APP_CMD = (byte) (0xDA & 0xff);
    private static final byte CREATE_APP_CMD = (byte) (0xCA & 0xff);
    private static final byte AUTH_CMD = (byte) (0xAA & 0xff);
    /**
     * Also the leading byte of the first authentication reply, which processCommandApdu counts as
     * a non-failure.
     */
    private static final byte AUTH_CONTINUE_CMD = (byte) (0xAF & 0xff);
    private static final String CALROVIK_AID = "F04C6F786F6E654E6663";
    /**
     * Built once at class load; any APDU starting with these bytes is answered with the UID.
     */
    private static final byte[] SELECT_APDU = buildSelectApdu(CALROVIK_AID);
    /**
     * Key used for the card-level application, whose AID is a zero value, both here and in
     * getKeyForApplication.
     */
    private static final byte[] DEFAULT_CARD_MASTER_KEY = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};


    //RESPONSE CONSTANTS
    private static final byte[] NOT_ALLOWED_RESPONSE = {(byte)(0x69 & 0xff), (byte)(0x0 & 0xff)};
    /**
     * Sent whenever a handler throws or returns null.
     */
    private static final byte[] UNKNOWN_ERROR_RESPONSE = {(byte)(0x6F & 0xff), (byte)(0x0 & 0xff)};


    //STATUS CODES
    private static final byte[] ILLEGAL_COMMAND_CODE = new byte[] { (byte) (0x1C & 0xff) };
    /**
     * Successful replies start with this byte, so processCommandApdu can judge success from
     * result[0] alone.
     */
    private static final byte[] OPERATION_OK = new byte[] { (byte) (0x00 & 0xff) };
    private static final byte[] INTEGRITY_ERROR = new byte[] { (byte) (0x1e & 0xff) };
    private static final byte[] NO_SUCH_KEY = new byte[] { (byte) (0x40 & 0xff) };
    private static final byte[] LENGTH_ERROR = new byte[] { (byte) (0x7e & 0xff) };
    private static final byte[] PERMISSION_DENIED = new byte[] { (byte) (0x9d & 0xff) };
    private static final byte[] PARAMETER_ERROR = new byte[] { (byte) (0x9e & 0xff) };
    private static final byte[] APPLICATION_NOT_FOUND = new byte[] { (byte) (0xa0 & 0xff) };
    private static final byte[] APPL_INTEGRITY_ERROR = new byte[] { (byte) (0xa1 & 0xff) };
    private static final byte[] AUTHENTICATION_ERROR = new byte[] { (byte) (0xae & 0xff) };
    private static final byte[] DUPLICATE_ERROR = new byte[] { (byte) (0xde & 0xff) };
    private static final byte[] FILE_NOT_FOUND = new byte[] { (byte) (0xf0 & 0xff) };
    private static final byte[] FILE_INTEGRITY_ERROR = new byte[] { (byte) (0xf1 & 0xff) };

    /**
     * Static so it is shared by every service instance. onCreate sets it before any APDU arrives,
     * and processCommandApdu compares replies against it.
     */
    private static byte[] nfcUID = null;

    //instance variables for Mifare communication
    private byte[] selectedAID, currentKey, rndB, rndB_enc, sessionKey;
    /**
     * Shared by all instances and created lazily in onCreate; every persistence helper below
     * assumes it is already set.
     */
    private static SecurePreferences preferences = null;


    @Override
    public void onCreate() {
        if(LOGGING) Log.i(TAG, "onCreate");
        super.onCreate();

        // Statics are built only when still null, so a recreated service reuses the existing store
        // and UID.
        if(preferences == null) {
            preferences = new SecurePreferences(getApplicationContext(), "NFC");
        }

        // getNfcUID reads preferences, so this must run after the block above.
        if(nfcUID == null) {
            nfcUID = getNfcUID();
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if(LOGGING) Log.i(TAG, "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onDeactivated(int reason) {
        // Drops the selection, pending challenge and session key, so the next reader must select
        // and authenticate from scratch.
        selectedAID = currentKey = rndB = rndB_enc = sessionKey = null;

        switch (reason) {
            case DEACTIVATION_LINK_LOSS:
                if(LOGGING) Log.i(TAG, "onDeactivated: DEACTIVATION_LINK_LOSS");
                break;
            case DEACTIVATION_DESELECTED:
                if(LOGGING) Log.i(TAG, "onDeactivated: DEACTIVATION_DESELECTED");
                break;
            default:
                if(LOGGING) Log.i(TAG, "onDeactivated: " + reason);
                break;
        }
    }

    @Override
    public byte[] processCommandApdu(byte[] commandApdu, Bundle extras) {
        if(LOGGING) Log.d(TAG, ">> " + ByteUtils.byteArrayToHexString(commandApdu));

        byte[] result;

        try {
            // Dispatch looks only at the first byte. The ISO SELECT starts with 0x00, which
            // matches no case, so it reaches the default branch.
            switch(commandApdu[0]) {
                case AUTH_CONTINUE_CMD:
                    result = handleAuthenticationResponse(commandApdu);
                    break;
                case AUTH_CMD:
                    result = handleAuthenticationRequest(commandApdu);
                    break;
                case CREATE_APP_CMD:
                    result = handleCreateApplicationRequest(commandApdu);
                    break;
                case DELETE_APP_CMD:
                    result = handleDeleteApplicationRequest(commandApdu);
                    break;
                case CHANGE_KEY_CMD:
                    result = handleChangeKeyRequest(commandApdu);
                    break;
                case CREATE_FILE_CMD:
                    result = handleCreateFileRequest(commandApdu);
                    break;
                case SELECT_APP_CMD:
                    result = handleSelectApplicationRequest(commandApdu);
                    break;
                case READ_FILE_CMD:
                    result = handleReadFileRequest(commandApdu);
                    break;
                default:
                    // A prefix match accepts the trailing Le byte that follows the AID.
                    if(ByteUtils.startsWith(commandApdu, SELECT_APDU)) {
                        result = handleSelectCalrovikApp(commandApdu);
                    } else {
                        if(LOGGING) Log.e(TAG, "Unexpected CMD");
                        result = NOT_ALLOWED_RESPONSE;
                    }
                    break;
            }
        } catch (Throwable t) {
            // Any exception from a handler, such as an index error on a short APDU, becomes
            // UNKNOWN_ERROR_RESPONSE instead of reaching the framework.
            t.printStackTrace();
            result = UNKNOWN_ERROR_RESPONSE;
        }

        // Handlers return null after catching their own exceptions.
        if(result == null) {
            if(LOGGING) Log.e(TAG, "Cancel due to unexpected error");
            result = UNKNOWN_ERROR_RESPONSE;
        }

        // Replies starting with OPERATION_OK, the AUTH_CONTINUE_CMD byte or the UID count as
        // success. Any other reply, such as PERMISSION_DENIED or the 6B answer to a wrong Le,
        // shows the failure toast.
        if(result[0] != OPERATION_OK[0] && result[0] != AUTH_CONTINUE_CMD && !ByteUtils.startsWith(result, nfcUID)) {
            Toast.makeText(getApplicationContext(), R.string.nfc_hce_failed, Toast.LENGTH_SHORT).show();
        }

        if(LOGGING) Log.d(TAG, "<< " + ByteUtils.byteArrayToHexString(result));

        return result;
    }


    /**
     *
     * GENERIC COMMAND HANDLERS
     *
     */



    private byte[] handleSelectCalrovikApp(byte[] byteBuffer) {
        if(LOGGING) Log.v(TAG, "Received Select Calrovik App");

        // Byte 4 is Lc, so Le sits just after the AID at index 5 + Lc; with a 10-byte AID, Le is
        // read from index 15.
        int expectedLenByte = byteBuffer[4];
        int uidLengthByte = 5 + expectedLenByte;

        byte[] lenBuffer = ByteUtils.subbytes(byteBuffer, uidLengthByte);

        // Only a request for exactly UID_LENGTH bytes gets the UID followed by 90 00. A missing or
        // different Le gets 6B plus the expected length, so the reader can retry.
        if(lenBuffer != null && ByteUtils.equals(lenBuffer, UID_LENGTH)) {
            if(LOGGING) Log.v(TAG, " - NFC UID is " + ByteUtils.byteArrayToHexString(nfcUID));
            return ByteUtils.concatArrays(nfcUID, new byte[]{(byte) (0x90 & 0xff), (byte) (0x0 & 0xff)});
        } else {
            if(LOGGING) Log.v(TAG, "Responding with WRONG Le and correct Le");
            return new byte[]{(byte) (0x6b & 0xff), UID_LENGTH};
        }
    }

    private byte[] handleSelectApplicationRequest(byte[] byteBuffer) {
        if(LOGGING) Log.v(TAG, "Received Select Application");

        // The AID arrives least significant byte first, so it is reversed to match the hex strings
        // used as preference keys.
        byte[] selectedAID = ByteUtils.subbytes(byteBuffer, 1);
        ByteUtils.reverseByteArray(selectedAID);

        if(LOGGING) Log.v(TAG, " - AID: " + ByteUtils.byteArrayToHexString(selectedAID));

        // Selecting any application, even an unknown one, ends the current authentication.
        sessionKey = null;

        // A zero AID always counts as present and stands for the card level.
        if (hasApplicationForAID(selectedAID)) {
            this.selectedAID = selectedAID;
            return OPERATION_OK;
        } else {
            this.selectedAID = null;
            return APPLICATION_NOT_FOUND;
        }

    }


    /**
     *
     * AUTHENTICATION HANDLERS
     *
     */




    private byte[] handleAuthenticationRequest(byte[] byteBuffer) {
        if(LOGGING) Log.v(TAG, "Received AES Auth CMD");

        try {
            // Signed byte: values from 0x80 up become negative key numbers.
            int keyNo = (int) byteBuffer[1];
            if(LOGGING) Log.v(TAG, " - keyNo: " + keyNo);

            if (selectedAID != null) {
                // authenticate application if required
                if ((currentKey = getKeyForApplication(selectedAID, keyNo)) == null) {
                    if(LOGGING) Log.v(TAG, " - no key found");
                    return NO_SUCH_KEY;
                }

            } else {
                // authenticate master card
                selectedAID = new byte[]{0x00};
                // With nothing selected, the challenge runs at card level. selectedAID becomes a
                // single zero byte, which hasApplicationForAID and getKeyForApplication treat as
                // the card itself. From then on, checkPermissions sees an application as selected.
                currentKey = DEFAULT_CARD_MASTER_KEY;
            }

            // Kept in the field for the comparison in handleAuthenticationResponse; a new AUTH_CMD
            // replaces any pending challenge.
            rndB = ByteUtils.randomBytes(16);
            if(LOGGING) Log.v(TAG, "  - Generated RndB: " + ByteUtils.byteArrayToHexString(rndB));

            IvParameterSpec ivSpec = new IvParameterSpec(new byte[16]);
            // A zero IV with no padding turns the 16-byte challenge into exactly 16 bytes.
            // rndB_enc is also saved, because it becomes the IV for the next step.
            rndB_enc = CryptoUtils.encryptAESData(rndB, currentKey, ivSpec, CryptoUtils.NO_PADDING);

            if(LOGGING) Log.v(TAG, "  - Encrypted RndB: " + ByteUtils.byteArrayToHexString(rndB_enc));

            // Reply is AUTH_CONTINUE_CMD followed by 16 encrypted bytes, 17 in all.
            return ByteUtils.concatArrays(new byte[]{AUTH_CONTINUE_CMD}, rndB_enc);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // Null lets processCommandApdu turn any failure here into UNKNOWN_ERROR_RESPONSE.
        return null;
    }

    private byte[] handleAuthenticationResponse(byte[] byteBuffer) {

        if(LOGGING) Log.v(TAG, "Received AES Auth Response");


        // Bytes 1 to 32 hold two encrypted blocks: RndA, then the reader's shifted RndB.
        byte[] encryptedRndAB = ByteUtils.subbytes(byteBuffer, 1, 33);

        try {

            if(LOGGING) Log.v(TAG, "  - Encrypted: " + ByteUtils.byteArrayToHexString(encryptedRndAB));

            // Decryption chains from the last ciphertext this side sent. If no AUTH_CMD came
            // first, rndB_enc is null, the constructor throws and the catch returns null.
            IvParameterSpec ivSpec = new IvParameterSpec(rndB_enc);

            if(LOGGING) Log.v(TAG, "  - IV: " + ByteUtils.byteArrayToHexString(ivSpec.getIV()));

            byte[] decryptedRndAB = CryptoUtils.decryptAESData(encryptedRndAB, currentKey, ivSpec, CryptoUtils.NO_PADDING);

            if(LOGGING) Log.v(TAG, "  - Decrypted: " + ByteUtils.byteArrayToHexString(decryptedRndAB));

            byte[] rndA = ByteUtils.subbytes(decryptedRndAB, 0, 16);
            byte[] shiftedRndB = ByteUtils.subbytes(decryptedRndAB, 16, 32);
            // shiftRight undoes the reader's shift so the value can be compared with the stored
            // challenge.
            byte[] rndB = ByteUtils.shiftRight(shiftedRndB);

            if(LOGGING) Log.v(TAG, "  - Received RndA: " + ByteUtils.byteArrayToHexString(rndA));
            if(LOGGING) Log.v(TAG, "  - Received Shifted RndB: " + ByteUtils.byteArrayToHexString(shiftedRndB));
            if(LOGGING) Log.v(TAG, "  - Received RndB: " + ByteUtils.byteArrayToHexString(rndB));

            // A match shows the reader encrypted with currentKey. A mismatch sets no session key.
            if (ByteUtils.equals(this.rndB, rndB)) {
                // The card answers by returning RndA shifted the other way, encrypted under the
                // same key.
                byte[] shiftedRndA = ByteUtils.shiftLeft(rndA);

                if(LOGGING) Log.v(TAG, "  - Shifted RndA: " + ByteUtils.byteArrayToHexString(shiftedRndA));

                // The IV is the second received ciphertext block, bytes 16 to 31, which continues
                // the chain.
                ivSpec = new IvParameterSpec(ByteUtils.subbytes(encryptedRndAB, 16, 32));

                if(LOGGING) Log.v(TAG, " - IV: " + ByteUtils.byteArrayToHexString(ivSpec.getIV()));

                byte[] response = CryptoUtils.encryptAESData(shiftedRndA, currentKey, ivSpec, CryptoUtils.NO_PADDING);

                // From here on checkPermissions accepts authentication, because sessionKey is set.
                currentKey = null;
                // Derived from both random values, so the session key depends on this handshake's
                // nonces.
                sessionKey = CryptoUtils.generatedAesSessionKey(rndA, rndB);

                // Reply is OPERATION_OK plus 16 encrypted bytes.
                return ByteUtils.concatArrays(OPERATION_OK, response);
            } else {
                if(LOGGING) Log.v(TAG, "Authentication failed!");
                return AUTHENTICATION_ERROR;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return null;
    }


    /**
     *
     * CREATE AND DELETE HANDLERS
     *
     */


    private byte[] handleCreateApplicationRequest(byte[] byteBuffer) {
        if(LOGGING) Log.v(TAG, "Received Create Application Request");


        // Needs a session key and a selected AID. After card-level authentication, that AID is the
        // single zero byte.
        byte[] result = checkPermissions(true, true);
        if(result != null) {
            return result;
        }

        // Three AID bytes at offsets 1 to 3, reversed as in selection.
        byte[] aid = ByteUtils.subbytes(byteBuffer, 1, 4);
        ByteUtils.reverseByteArray(aid);

        if(hasApplicationForAID(aid)) {
            if(LOGGING) Log.v(TAG, " - Application already available, can't create");
            return DUPLICATE_ERROR;
        }

        if(LOGGING) Log.v(TAG, " - Created Application with AID " + ByteUtils.byteArrayToHexString(aid));
        // Nothing is written to preferences here. The AID's entry first appears when
        // setKeyForApplication or saveFileToApplication stores into it, and until then selecting
        // it again returns APPLICATION_NOT_FOUND. The session key is kept, so a ChangeKey can
        // follow at once.
        selectedAID = aid;

        return OPERATION_OK;
    }


    private byte[] handleDeleteApplicationRequest(byte[] byteBuffer) {
        if(LOGGING) Log.v(TAG, "Received Delete Application Request");

        // Authentication is required, but a selected application is not, because the AID to delete
        // comes from the command.
        byte[] result = checkPermissions(true, false);
        if(result != null) {
            return result;
        }

        // This local shadows the field, so the session's own selection is left as it was.
        byte[] selectedAID = ByteUtils.subbytes(byteBuffer, 1);
        ByteUtils.reverseByteArray(selectedAID);

        if(LOGGING) Log.v(TAG, " - AID " + ByteUtils.byteArrayToHexString(selectedAID));

        if(hasApplicationForAID(selectedAID)) {
            // Removing the entry drops the application's whole JSON object, including its keys and
            // files.
            removeApplicationForAID(selectedAID);
            if(LOGGING) Log.v(TAG, " - deleted");
            return OPERATION_OK;
        }

        if(LOGGING) Log.v(TAG, " - not found!");
        return APPLICATION_NOT_FOUND;
    }



    private byte[] handleChangeKeyRequest(byte[] byteBuffer) {
        if(LOGGING) Log.v(TAG, "Received Change Key Request");

        byte[] result = checkPermissions(true, true);
        if(result != null) {
            return result;
        }

        try {
            // The key number comes straight from byte 1 with no existence check, so an unused
            // number adds a new key.
            int keyNo = byteBuffer[1];

            byte[] cryptedKeyData = ByteUtils.subbytes(byteBuffer, 2);
            IvParameterSpec ivSpec = new IvParameterSpec(new byte[16]);
            // Decrypted with the session key and a zero IV. The plain data must hold at least 17
            // bytes, or reading paramData[16] throws and null is returned.
            byte[] paramData = CryptoUtils.decryptAESData(cryptedKeyData, sessionKey, ivSpec, CryptoUtils.ZERO_BYTE_PADDING);

            byte[] newKey = ByteUtils.subbytes(paramData, 0, 16);
            byte newKeyVersion = paramData[16];

            if (LOGGING) {
                Log.v(TAG, " - keyNo " + keyNo);
                Log.v(TAG, " - keyVersion " + newKeyVersion);
            }

            // Overwrites any key with the same number for the selected application and saves the
            // whole JSON object again.
            setKeyForApplication(selectedAID, keyNo, newKey);

            return OPERATION_OK;
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return null;
    }


    /**
     *
     * READ AND WRITE FILE HANDLERS
     *
     */



    private byte[] handleCreateFileRequest(byte[] byteBuffer) {
        if(LOGGING) Log.v(TAG, "Received Create File Request");


        byte[] result = checkPermissions(true, true);
        if(result != null) {
            return result;
        }

        try {
            int fileNo = byteBuffer[1];

            // Bytes 2 to 4 are a three-byte little-endian offset. Reversed, [0x10, 0x00, 0x00]
            // becomes 000010 and hex2dec gives 16.
            byte[] offsetBytes = ByteUtils.subbytes(byteBuffer, 2, 5);
            ByteUtils.reverseByteArray(offsetBytes);
            int offset = (int) hex2dec(offsetBytes);
            if(LOGGING) Log.v(TAG, " - offset " + offset);

            // Only whole-file writes starting at offset 0 are handled.
            if (offset != 0) {
                if (LOGGING) Log.v(TAG, " - can't handle offset != 0");
                return PARAMETER_ERROR;
            }

            // Bytes 5 to 7 give the plain data length in the same little-endian form.
            byte[] lengthBytes = ByteUtils.subbytes(byteBuffer, 5, 8);
            ByteUtils.reverseByteArray(lengthBytes);
            int length = (int) hex2dec(lengthBytes);
            if(LOGGING) Log.v(TAG, " - length " + length);

            byte[] encryptedFileData = ByteUtils.subbytes(byteBuffer, 8);
            IvParameterSpec ivSpec = new IvParameterSpec(new byte[16]);
            encryptedFileData = CryptoUtils.decryptAESData(encryptedFileData, sessionKey, ivSpec, CryptoUtils.ZERO_BYTE_PADDING);

            // The decrypted payload is padded to whole blocks, so length trims it back to the real
            // data. For example, 5 data bytes arrive as one 16-byte block and only the first 5 are
            // kept.
            byte[] fileData = ByteUtils.subbytes(encryptedFileData, 0, length);

            if(LOGGING) Log.v(TAG, " - fileNo " + fileNo);

            // Replaces any existing file with the same number in the selected application.
            saveFileToApplication(selectedAID, fileNo, fileData);
            return OPERATION_OK;
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return null;
    }


    private byte[] handleReadFileRequest(byte[] byteBuffer) {
        if(LOGGING) Log.v(TAG, "Received Read File Request");


        byte[] result = checkPermissions(true, true);
        if(result != null) {
            return result;
        }

        try {
            int fileNo = byteBuffer[1];

            // Offset and length use the same little-endian three-byte layout as in
            // handleCreateFileRequest.
            byte[] offsetBytes = ByteUtils.subbytes(byteBuffer, 2, 5);
            ByteUtils.reverseByteArray(offsetBytes);
            int offset = (int) hex2dec(offsetBytes);
            ByteUtils.reverseByteArray(offsetBytes);
            if (LOGGING) Log.v(TAG, " - offset " + offset);

            if (offset != 0) {
                if (LOGGING) Log.v(TAG, " - can't handle offset != 0");
                return PARAMETER_ERROR;
            }

            byte[] lengthBytes = ByteUtils.subbytes(byteBuffer, 5, 8);
            ByteUtils.reverseByteArray(lengthBytes);
            int length = (int) hex2dec(lengthBytes);
            ByteUtils.reverseByteArray(lengthBytes);
            if (LOGGING) Log.v(TAG, " - length " + length);


            byte[] fileData = readFileFromApplication(selectedAID, fileNo);
            if (fileData != null) {
                // The requested length must equal the stored size exactly, so partial reads are
                // refused.
                if (fileData.length != length) {
                    if(LOGGING) Log.v(TAG, " - length of parameter and file doesn't match!");
                    return LENGTH_ERROR;
                }

                // A CMAC over the whole command, keyed with the session key, serves as the IV.
                // This ties the encrypted reply to this exact request.
                byte[] cmac = CryptoUtils.calculateCmac(byteBuffer, sessionKey, 16);
                if (LOGGING) Log.v(TAG, " - Cmac: " + ByteUtils.byteArrayToHexString(cmac));
                IvParameterSpec ivSpec = new IvParameterSpec(cmac);
                byte[] cryptedFileData = CryptoUtils.encryptAESData(fileData, sessionKey, ivSpec, CryptoUtils.ZERO_BYTE_PADDING);
                // Only a successful read shows the success toast; other successful commands stay
                // silent.
                Toast.makeText(getApplicationContext(), R.string.nfc_hce_success, Toast.LENGTH_SHORT).show();
                return ByteUtils.concatArrays(OPERATION_OK, cryptedFileData);
            }

            // Also reached when nothing is stored for selectedAID, because
            // getJsonObjectForApplication then returns an empty object.
            return FILE_NOT_FOUND;
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return null;
    }




    /**
     *
     * HELPERS
     *
     */


    private byte[] checkPermissions(boolean authenticationRequired, boolean applicationRequired) {

        // Authentication is checked first, so an unauthenticated reader gets PERMISSION_DENIED
        // even with no application selected. Returning null means every requested condition holds.
        if(authenticationRequired && sessionKey == null) {
            if(LOGGING) Log.v(TAG, " - not authenticated..");
            return PERMISSION_DENIED;
        }

        if(applicationRequired && selectedAID == null) {
            if(LOGGING) Log.v(TAG, " - no application selected..");
            return ILLEGAL_COMMAND_CODE;
        }

        return null;
    }





    /**
     *
     * STATIC HELPERS
     *
     */


    private static byte[] buildSelectApdu(String aid) {
        // Builds an ISO SELECT by name: header 00 A4 04 00, then Lc as two hex digits taken from
        // the string length, then the AID. A 20-character AID gives Lc 0A.
        return ByteUtils.hexStringToByteArray("00A40400" + String.format("%02X", (aid.length() / 2)) + aid);
    }



    /**
     *
     * SECURE PREFERENCES HELPERS
     *
     */


    private long hex2dec(byte[] value) {
        // Reads the bytes as an unsigned big-endian number via their hex form, so a single 0xFF
        // gives 255 rather than -1. Callers reverse little-endian fields first, and longValue
        // keeps only the low 64 bits.
        return new BigInteger(ByteUtils.byteArrayToHexString(value), 16).longValue();
    }


    private byte[] dec2hex(long value) {
        // The value is cast to int first, and Integer.toHexString drops leading zero digits.
        return ByteUtils.hexStringToByteArray(Integer.toHexString((int) value));
    }


    private boolean checkCrc32(byte[] buffer, byte[] expected) {
        // Compares a CRC32 of buffer with the big-endian value held in expected.
        long expectedCrc = hex2dec(expected);
        long calculatedCrc = crc32Checksum(buffer);

        if(LOGGING) {
            Log.v(TAG, "  - " + expectedCrc + " " + ByteUtils.byteArrayToHexString(expected));
            Log.v(TAG, "  - calculated " + calculatedCrc + " " + ByteUtils.byteArrayToHexString(dec2hex(calculatedCrc)));
        }

        return expectedCrc == calculatedCrc;
    }


    private long crc32Checksum(byte[] buffer) {
        // A fresh CRC32 per call; getValue returns the 32-bit checksum as a non-negative long.
        Checksum checksum = new CRC32();
        checksum.update(buffer, 0, buffer.length);
        return checksum.getValue();
    }


    private byte[] getNfcUID() {
        // Reusing the stored UID keeps the emulated card's identity across restarts; a new one is
        // generated and stored only when none exists.
        if(preferences.containsKey(KEY_NFC_UID)) {
            return ByteUtils.hexStringToByteArray(preferences.getString(KEY_NFC_UID));
        }

        byte[] uid = ByteUtils.randomBytes(UID_LENGTH);
        preferences.put(KEY_NFC_UID, ByteUtils.byteArrayToHexString(uid));
        return uid;
    }


    private JSONObject getJsonObjectForApplication(byte[] selectedAID) {
        try {
            String aid = ByteUtils.byteArrayToHexString(selectedAID);
            if (preferences.containsKey(aid)) {
                // The stored value is the JSON text of the application's keys and files.
                return new JSONObject(preferences.getString(aid));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A missing entry and unreadable JSON both yield an empty object, so writers start fresh
        // and readers find nothing.
        return new JSONObject();
    }

    private byte[] getKeyForApplication(byte[] selectedAID, int keyNo) {
        try {
            // The zero AID always maps to the default master key, whatever keyNo is and whatever
            // is stored under it.
            if ((int) hex2dec(selectedAID) == 0) {
                return DEFAULT_CARD_MASTER_KEY;
            }

            String keyName = String.format(Locale.US, KEY_NFC_APP_KEY, keyNo);
            JSONObject app = getJsonObjectForApplication(selectedAID);
            if (app.has(keyName)) {
                return ByteUtils.hexStringToByteArray(app.getString(keyName));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }




    private void setKeyForApplication(byte[] selectedAID, int keyNo, byte[] newKey) {
        try {
            String keyName = String.format(Locale.US, KEY_NFC_APP_KEY, keyNo);
            JSONObject app = getJsonObjectForApplication(selectedAID);
            app.put(keyName, ByteUtils.byteArrayToHexString(newKey));
            // The whole object is saved back under the AID's hex string, which makes the
            // application visible to hasApplicationForAID.
            preferences.put(ByteUtils.byteArrayToHexString(selectedAID), app.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private byte[] readFileFromApplication(byte[] selectedAID, int fileNo) {
        try {
            String fileKey = String.format(Locale.US, KEY_FILE, fileNo);
            JSONObject app = getJsonObjectForApplication(selectedAID);
            // Returns null when the file number was never stored, which the read handler reports
            // as FILE_NOT_FOUND.
            if (app.has(fileKey)) {
                return ByteUtils.hexStringToByteArray(app.getString(fileKey));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    private void saveFileToApplication(byte[] selectedAID, int fileNo, byte[] fileData) {
        try {
            String fileKey = String.format(Locale.US, KEY_FILE, fileNo);
            JSONObject app = getJsonObjectForApplication(selectedAID);
            app.put(fileKey, ByteUtils.byteArrayToHexString(fileData));
            preferences.put(ByteUtils.byteArrayToHexString(selectedAID), app.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private boolean hasApplicationForAID(byte[] selectedAID) {
        String aid = ByteUtils.byteArrayToHexString(selectedAID);
        // A zero AID counts as present without any stored entry; any other AID needs a preference
        // entry.
        return  hex2dec(selectedAID) == 0 || preferences.containsKey(aid);
    }


    private void removeApplicationForAID(byte[] selectedAID) {
        String aid = ByteUtils.byteArrayToHexString(selectedAID);
        // Removing an absent AID does nothing.
        if(preferences.containsKey(aid)) {
            preferences.removeValue(aid);
        }
    }

}
