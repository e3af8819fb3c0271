package com.ralvelor.nfclib;

/**
 * Enumeration representing the user memory size which can be used.
 */
public enum UserMemSize {
    /**
     * Values are byte counts, 144 and 48.
     */
    OneFourtyFourBytes(144),
    FourtyEightBytes(48);

    private int userMemoryInBytes = 0;

    private UserMemSize(int size) {
        this.userMemoryInBytes = size;
    }

    public final int getUserMemoryInBytes() {
        return userMemoryInBytes;
    }
}
