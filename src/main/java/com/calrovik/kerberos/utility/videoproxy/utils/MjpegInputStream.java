/*
 * Parses a multipart MJPEG byte stream one part at a time and returns each JPEG's bytes or a
 * decoded Bitmap. Each read first scans ahead for the JPEG start marker to size the header,
 * rewinds with mark/reset, and reads the header. It then takes the frame length from the header's
 * Content-Length line; without one, it scans for the JPEG end marker or a caller-set boundary. The
 * scans consume bytes, so each is followed by reset() to a mark set just before. The stream is
 * wrapped in a buffer of FRAME_MAX_LENGTH so that a full-length scan can still be rewound.
 */
package com.calrovik.kerberos.utility.videoproxy.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class MjpegInputStream extends DataInputStream {

    private static final String TAG = "MjpegInputStream";

    /**
     * JPEG start-of-image marker; the bytes before it in each part are treated as that part's
     * header.
     */
    private final byte[] SOI_MARKER = {(byte) 0xFF, (byte) 0xD8};
    /**
     * JPEG end-of-image marker, searched for when the header gives no usable Content-Length.
     */
    private final byte[] EOF_MARKER = {(byte) 0xFF, (byte) 0xD9};
    // The length in bytes can go up to about 1MB
    private final static int FRAME_MAX_LENGTH = 1050576;
    // Header has a max length of 2000 bytes
    private final static int HEADER_MAX_LENGTH = 2000;
    /**
     * Frame length of the part being read; it is reset to -1 at the start of each
     * readMjpegFrameData call, and a final value of -1 or 0 means no frame bytes are read.
     */
    private int mContentLength = -1;


    /**
     * Optional boundary set by the caller; when non-null, the length search stops at whichever of
     * this boundary or the end marker completes first.
     */
    public String customBoundary = null;

    public MjpegInputStream(InputStream in) {
        // The buffer size equals the mark limit used below, so reset() still works after a scan
        // has read up to FRAME_MAX_LENGTH bytes.
        super(new BufferedInputStream(in, FRAME_MAX_LENGTH));
    }

    private int getEndOfSeqeunce(DataInputStream in, byte[] sequence) throws IOException {
        return this.getEndOfSeqeunce(in, sequence, FRAME_MAX_LENGTH);
    }


    /**
     * Reads at most end bytes and returns the count consumed up to and including the last byte of
     * sequence, or -1 if it never completes; with FF D9 at offsets 5 and 6 it returns 7. A
     * mismatch restarts matching at the sequence's first byte, and the bytes stay consumed, so
     * callers reset() afterwards.
     */
    private int getEndOfSeqeunce(DataInputStream in, byte[] sequence, int end) throws IOException {
        int seqIndex = 0;
        byte c;

        for (int i = 0; i < end; i++) {
            c = (byte) in.readUnsignedByte();

            if (c == sequence[seqIndex]) {
                seqIndex++;

                if (seqIndex == sequence.length) {
                    return i + 1;
                }

            } else {
                seqIndex = 0;
            }
        }

        return -1;
    }

    private int getStartOfSequence(DataInputStream in, byte[] sequence) throws IOException {
        int end = getEndOfSeqeunce(in, sequence);
        // Subtracting the marker length gives the number of bytes before the marker, e.g. 7 - 2 =
        // 5.
        return (end < 0) ? (-1) : (end - sequence.length);
    }


    /**
     * Feeds every byte to both matchers and returns at the first completion, as {end1, -1} or {-1,
     * end2} with ends counted as in getEndOfSeqeunce, or as {-1, -1} after FRAME_MAX_LENGTH bytes.
     * If both complete on the same byte, sequence1 wins because it is checked first.
     */
    private int[] getEndsOfSequences(final DataInputStream in, final byte[] sequence1, final byte[] sequence2) throws IOException {
        int index1 = 0;
        int index2 = 0;
        // Two indexes to tell us which array position at each sequence is being evaluated!

        byte c;
        int[] sequenceEnds = new int[]{-1, -1};

        for (int i = 0; i < FRAME_MAX_LENGTH; i++) {
            c = (byte) in.readUnsignedByte();
            index1 = checkSequenceAt(index1, sequence1, c);

            if (index1 == sequence1.length) {
                sequenceEnds[0] = i + 1;
                return sequenceEnds;
            }

            index2 = checkSequenceAt(index2, sequence2, c);

            if (index2 == sequence2.length) {
                sequenceEnds[1] = i + 1;
                return sequenceEnds;
            }
        }//end for i

        return sequenceEnds;
    }


    private int[] getStartsOfSequences(final DataInputStream in, final byte[] sequenceStart, final byte[] sequenceEnd) throws IOException {

        int[] ends = getEndsOfSequences(in, sequenceStart, sequenceEnd);

        // Converts each end position to the position of the sequence's first byte, keeping -1 for
        // a sequence that was not found.
        int beginOfStart = (ends[0] < 0) ? (-1) : (ends[0] - sequenceStart.length);
        int beginOfEnd = (ends[1] < 0) ? (-1) : (ends[1] - sequenceEnd.length);

        return new int[]{beginOfStart, beginOfEnd};
    }



    private int checkSequenceAt(int curIndex, final byte[] sequence, byte current) {
        // Advances to the next position when the byte matches, otherwise drops back to 0.
        return (current == sequence[curIndex]) ? (++curIndex) : 0;
    }





    private int parseContentLength(byte[] headerBytes) throws IOException, NumberFormatException {
        ByteArrayInputStream headerIn = new ByteArrayInputStream(headerBytes);
        Properties props = new Properties();
        // Properties accepts ':' as a key/value separator, so a header line Content-Length: 1234
        // yields key Content-Length with value 1234.
        props.load(headerIn);

        // Property keys are case-sensitive, hence the three spellings; a missing or empty value
        // gives -1, while non-numeric text throws NumberFormatException.
        String val = getPropertyOrNull(props, "Content-Length", "Content-length", "content-length");
        return val != null ? Integer.parseInt(val) : (-1);
    }


    private String getPropertyOrNull(Properties props, String... keys) {
        for (String key : keys) {
            String val = props.getProperty(key);
            if (val != null && !val.isEmpty()) return val;
        }

        return null;
    }




    public byte[] readHeader() throws IOException, MjpegFormatException {

        // Marks where the header begins so both scans below can rewind to it.
        mark(FRAME_MAX_LENGTH);
        int headerLen = -1;

        try {
            headerLen = getStartOfSequence(this, SOI_MARKER);
            reset();

            // Searches only the header bytes for the end marker; an end marker found there is
            // treated as a format error.
            int bodyStartAt = getEndOfSeqeunce(this, EOF_MARKER, headerLen);
            reset();

            if (bodyStartAt > 0 && bodyStartAt < headerLen) {
                Log.e(TAG, "EOF Marker was discovered in our header - bail out!");
                throw new MjpegFormatException();
            }

        } catch (IOException e) {
            e.getStackTrace();
        }

        // -1 means no start marker was found within FRAME_MAX_LENGTH bytes; a header longer than
        // 2000 bytes is rejected as well.
        if (headerLen < 0 || headerLen > HEADER_MAX_LENGTH) {
            Log.e(TAG, "Could not read the header! length of header: " + headerLen);
            throw new MjpegFormatException();
        }

        byte header[];

        try {
            header = new byte[headerLen];
        } catch (Exception e) {
            Log.e(TAG, "Could not allocate enough memory for header, headerLen: " + headerLen);
            throw new MjpegFormatException();
        }

        // Consumes the header and marks the first frame byte, which readMjpegFrameData rewinds to
        // after its own scan.
        readFully(header);
        mark(FRAME_MAX_LENGTH);
        return header;
    }





    public byte [] readMjpegFrameData() throws IOException, MjpegFormatException {
        mContentLength = -1;

        byte[] header = readHeader();

        try {
            mContentLength = parseContentLength(header);
        } catch (Exception e) {
            Log.e(TAG, "Could not parse length from Header! " + "(header: " + header.length + " bytes)");
            e.getStackTrace();
            mContentLength = -1;
        }

        if (mContentLength < 0) {

            //if we still don't have the contentLen we'll try to manually search for the image bounds
            if (customBoundary == null) {
                // The length then runs from the first frame byte through the end marker, so the
                // marker bytes are part of the frame.
                mContentLength = getEndOfSeqeunce(this, EOF_MARKER);

            } else {
                // Whichever sequence completes first supplies the length; if neither completes
                // within FRAME_MAX_LENGTH bytes, the length stays -1 and nothing is read.
                int[] ends = getEndsOfSequences(this, customBoundary.getBytes(), EOF_MARKER);

                if (ends[0] >= 0) {
                    mContentLength = ends[0];
                } else if (ends[1] >= 0) {
                    mContentLength = ends[1];
                }
            }

        }
        // Undoes any search scan so that readFully starts at the first frame byte; when the length
        // came from the header, nothing was read and the position is unchanged.
        reset();

        byte[] frameData = null;
        if (mContentLength > FRAME_MAX_LENGTH) {
            Log.e(TAG, "Content length exceeds frame max length, contentLength: " + mContentLength);
            throw new MjpegFormatException();
        }
        // A zero or negative length leaves frameData null and the stream positioned at the frame
        // start.
        if (mContentLength > 0) {
            try {
                frameData = new byte[mContentLength];
            } catch (Exception e) {
                Log.e(TAG, "Could not allocate enough memory, contentLength: " + mContentLength);
                throw new MjpegFormatException();
            }
            readFully(frameData);
            mark(FRAME_MAX_LENGTH);
        } else {
            Log.e(TAG, "Don't read anything.");
        }

        return frameData;
    }



    public Bitmap readMjpegFrame() throws IOException, MjpegFormatException {

        byte [] frameData = readMjpegFrameData();
        // A part with no usable length yields null; BitmapFactory also returns null for bytes it
        // cannot decode.
        if (frameData == null) {
            return null;
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(frameData);
        return BitmapFactory.decodeStream(bais);
    }




    /**
     * Thrown for a header without a start marker, longer than 2000 bytes or containing an end
     * marker, and for frames over FRAME_MAX_LENGTH or too large to allocate.
     */
    public class MjpegFormatException extends Exception {
    }

}
