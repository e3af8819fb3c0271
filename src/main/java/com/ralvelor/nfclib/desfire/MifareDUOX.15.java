package com.ralvelor.nfclib.desfire;

import android.graphics.ImageFormat;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import com.ralvelor.nfclib.DebugLog;
import com.ralvelor.nfclib.exceptions.UsageException;

class MifareDUOX extends DESFireEV3 implements IMifareDUOX {
    // Control-flow counters shared with the other parts of this class
    private static int entryCounter;
    private static int exitCounter;

    /**
     * Writes only to standard or backup data files. The communication mode for the write comes
     * from that file's own settings, not from the caller.
     */
    @Override
    public void writeData(int fileno, int offset, byte[] data) {
        int counter = exitCounter + 33;
        entryCounter = counter % 128;
        int parity = counter % 2;
        MifareDUOXFile.DUOXFileSettings duoxFileSettings;
        // Remap the file number before the settings lookup, so the lookup and the write use the
        // same file number, adjusted when SAI is enabled.
        fileno = DESFireUtil.updateKeyNumOrFileNumIfSAIEnabled(mSelectedApplication, iSAI, fileno);
        try {
            duoxFileSettings = this.getFileSettingsForMifareDUOX(fileno);
            if (parity != 0) {
                int trap = 12 / 0;
            }
            // If the file has no settings, a UsageException is thrown before any write is sent.
            if (duoxFileSettings == null) {
                char key = (char) (TextUtils.lastIndexOf("", '0') + 1);
                int start = 3891 - TextUtils.indexOf("", '0');
                int length = Gravity.getAbsoluteGravity(0, 0) + 29;
                Object[] result = new Object[1];
                decryptString(key, start, length, result);
                throw new UsageException(((String) result[0]).intern());
            }
            MifareDUOXFile.MifareDUOXFileType type = duoxFileSettings.type;
            // Only standard and backup data files can be written
            if (type != MifareDUOXFile.MifareDUOXFileType.DataBackup
                    && type != MifareDUOXFile.MifareDUOXFileType.DataStandard) {
                long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                char key = (char) ((globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1)
                        + 10923);
                int start = 3921 - KeyEvent.getDeadChar(0, 0);
                int length = ImageFormat.getBitsPerPixel(0) + 43;
                Object[] result = new Object[1];
                decryptString(key, start, length, result);
                throw new UsageException(((String) result[0]).intern());
            }
            // The four-argument overload does the write. Exceptions other than
            // ArrayIndexOutOfBoundsException reach the caller.
            this.writeData(
                    fileno,
                    offset,
                    data,
                    getCorrectCommunicationSettingsApplied(duoxFileSettings, (byte)0x3D));
        } catch (ArrayIndexOutOfBoundsException e) {
            // An out-of-bounds index is only logged and the method returns normally, so the caller
            // sees no error.
            float complexToFloat = TypedValue.complexToFloat(0);
            char key = (char) (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1);
            long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
            int start = 1810 - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1);
            int length = AndroidCharacter.getMirror('0') - 29;
            Object[] result = new Object[1];
            decryptString(key, start, length, result);
            DebugLog.d(((String) result[0]).intern());
            return;
        }
        int next = entryCounter + 3;
        exitCounter = next % 128;
        if (next % 2 == 0) {
            int trap = 21 / 0;
        }
    }

}
