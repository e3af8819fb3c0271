/*
 * Declares the command set of an EV1 card and the small types its commands take: authentication
 * kinds, native or ISO command form, the communication mode of file access, DF name entries and
 * the card's details. Many commands come twice, as a full form with communication mode, ISO ids or
 * sizes and as a shorter overload without them. Which one runs is chosen at compile time from the
 * argument types. Value, record and data file calls all take a file number, with a
 * CommunicationType in their full forms.
 */
package com.ralvelor.nfclib.desfire;

import com.ralvelor.nfclib.CardType;
import com.ralvelor.nfclib.interfaces.IKeyData;
import com.ralvelor.nfclib.KeyType;
import java.util.ArrayList;
import com.ralvelor.nfclib.interfaces.IReader;
import com.ralvelor.nfclib.ndef.INdefMessage;

/**
 * A DESFire EV1 card: the calls DESFireEV1 implements.
 */
public interface IDESFireEV1 {

    enum AuthType {
        Native, ISO, AES, ECC
    }

    enum CommandSet {
        Native, ISO
    }

    enum CommunicationType {
        /**
         * The codes 0x00, 0x01 and 0x03 are values of the two low bits of a settings byte; 0x02
         * has no constant.
         */
        Plain((byte) 0x00), MACed((byte) 0x01), Enciphered((byte) 0x03);

        /** The communication-settings byte the card keeps for this mode. */
        public final byte ˋ;

        CommunicationType(byte value) {
            this.ˋ = value;
        }

        /** The mode of a communication-settings byte (its two low bits). */
        public static CommunicationType get(byte value) {
            // Compares against value & 0x03, so higher bits are ignored: 0x13 gives Enciphered and
            // 0x05 gives MACed.
            for (CommunicationType type : values()) {
                if (type.ˋ == (value & 0x03)) {
                    return type;
                }
            }
            // Reached only when the low bits are 0x02, which matches no constant; such a byte
            // yields Plain, just as 0x00 does.
            return Plain;
        }
    }

    /** Application and file of one DF name entry, as the card lists them. */
    class DirectoryFileNameInfo {
        public final int appId;
        public final int fileId;
        /**
         * Stored by reference, not copied, so later changes to the caller's array show here; null
         * is allowed.
         */
        public final byte[] name;

        public DirectoryFileNameInfo(int appId, int fileId, byte[] name) {
            this.appId = appId;
            this.fileId = fileId;
            this.name = name;
        }

        public int getAID() {
            return appId;
        }

        public int getFID() {
            return fileId;
        }

        public String getDFNameAsString() {
            // US-ASCII decoding turns any byte above 0x7F into the replacement character, and a
            // null name gives the empty string instead of an exception.
            return name == null ? "" : new String(name, java.nio.charset.StandardCharsets.US_ASCII);
        }
    }

    /** What the card reports about itself. */
    class CardDetails {
        /**
         * Public mutable fields with no checks; any field not filled in reads null or 0.
         */
        public String cardName;
        public int totalMemory;
        public int freeMemory;
        public String deliveryType;
        public byte[] uid;
        public byte[] atqa;
        public byte[] historicalBytes;
        public short sak;
        public int maxTranscieveLength;
        public byte vendorID;
        public byte majorVersion;
        public byte minorVersion;
    }

    void abortTransaction();
    /**
     * The int-keyed form. isoAuthenticate below is the ISO route and declares
     * ClassNotFoundException, which this one does not.
     */
    void authenticate(int keyNumber, AuthType authType, KeyType keyType, IKeyData keyData);
    void changeFileSettings(int fileNo, DESFireFile.FileSettings fileSettings);
    void changeKey(int keyNo, KeyType authKeyType, byte[] oldKey, byte[] newKey, byte newKeyVersion);
    void changeKeySettings(EV1KeySettings keySettings);
    /**
     * clearRecordFile(int) further down is the form without a communication mode.
     */
    void clearRecordFile(int fileNo, IDESFireEV1.CommunicationType communicationType);
    void commitTransaction();
    /**
     * The two-argument createApplication leaves out the ISO file id and the ISO DF name.
     */
    void createApplication(byte[] applicationId, EV1ApplicationKeySettings keySettings, byte[] isoFileId, byte[] isoDfName);
    void createFile(int fileNo, byte[] isoFileId, DESFireFile.FileSettings fileSettings);
    void credit(int fileNumber, int value, IDESFireEV1.CommunicationType cryptoType);
    void debit(int fileNumber, int value, IDESFireEV1.CommunicationType cryptoType);
    void deleteApplication(byte[] appId);
    void deleteFile(int fileNumber);
    void format();
    void formatT4T(int ndefFileSize, IKeyData keyvalue, byte[] appKeyVal);
    int[] getApplicationIDs();
    String getAuthStatus();
    CardDetails getCardDetails();
    CommandSet getCommandSet();
    ArrayList<DirectoryFileNameInfo> getDFName();
    byte[] getFileIDs();
    String getDeliveryType();
    DESFireFile.FileSettings getFileSettings(int fileNo);
    int getFreeMemory();
    int[] getISOFileIDs();
    EV1KeySettings getKeySettings();
    /**
     * For the same int argument, getKeyVersion returns an array and getKeyVersionFor returns a
     * single byte.
     */
    byte[] getKeyVersion(int n2);
    byte getKeyVersionFor(int n2);
    byte[] getManufacturerUID();
    IReader getReader();
    int getTotalMemory();
    CardType getType();
    byte[] getUID();
    int getValue(int curFileNo, IDESFireEV1.CommunicationType communicationType);
    byte[] getVersion();
    boolean isNXP();
    boolean isT4T();
    /**
     * isoAuthenticate and isoInternalAuthenticate declare the checked ClassNotFoundException, so
     * every caller must catch or rethrow it; isoExternalAuthenticate declares nothing.
     */
    void isoAuthenticate(int keyNumber, KeyType key, IKeyData keyData) throws ClassNotFoundException;
    void isoExternalAuthenticate(int keyNumber, KeyType key);
    void isoInternalAuthenticate(int keyNumber, KeyType keyType) throws ClassNotFoundException;
    byte[] isoReadBinary(byte[] fileId, int offset, int length);
    byte[] isoReadRecords(byte p1, byte p2, int length);
    void isoAppendRecord(byte fileNum, byte offset, byte[] data);
    byte[] isoSelectFile(boolean apduSelect, byte keyNo, boolean writeOperations, byte[] data);
    void isoSelectFileEFunderDF(byte[] fid);
    void isoSelectMasterFile();
    void isoUpdateBinary(byte[] mFileId, int mStartByteOffset, byte[] bytesToWrite);
    void limitedCredit(int mFileNumber, int mValue, CommunicationType mCommunicationType);
    /**
     * Needs the file size beside offset and length; readData(int, int, int) is the form without
     * mode and size.
     */
    byte[] readData(int fileNumber, int offset, int length, IDESFireEV1.CommunicationType mCommunicationType, int fileSize);
    INdefMessage readNDEF();
    byte[] readRecords(int fileNo, int recNo, int noOfRec, int recSize, CommunicationType commType, int nLength);
    /**
     * Takes the application as an int, while selectApplication(byte[]) takes it as bytes;
     * deleteApplication has the same two forms.
     */
    void selectApplication(int applicationNumber);
    void setCommandSet(IDESFireEV1.CommandSet cmdSet);
    void setConfigurationByte(EV1PICCConfigurationSettings settings);
    void writeData(int apduCommand, int offsetValue, byte[] data, IDESFireEV1.CommunicationType commMode);
    void writeNDEF(INdefMessage toWrite);
    void writeRecord(int fileNumber, int offset, byte[] data, IDESFireEV1.CommunicationType commsType);
    /**
     * From here on come shorter overloads of earlier commands, without communication mode, ISO ids
     * or sizes, plus isoGetChallenge.
     */
    void createFile(int fileNumber, DESFireFile.FileSettings fileSettings);
    void deleteApplication(int appId);
    void clearRecordFile(int fileNumber);
    void selectApplication(byte[] aid);
    void isoGetChallenge(KeyType keyType, IKeyData sessionKey);
    int getValue(int fileNumber);
    void createApplication(byte[] aid, EV1ApplicationKeySettings settings);
    void writeRecord(int fileNo, int offset, byte[] data);
    void debit(int fileNo, int amount);
    void limitedCredit(int fileNo, int amount);
    void credit(int fileNo, int amount);
    byte[] readData(int fileNo, int offset, int length);
    void writeData(int fileNo, int offset, byte[] cmdParams);
    byte[] readRecords(int fileNumber, int offset, int length);
    void formatT4T(int fileNo);
    void isoSelectFile(byte[] fileid, byte fileType);
    byte[] isoReadBinary(int offset, int length);
}
