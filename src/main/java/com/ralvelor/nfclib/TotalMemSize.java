package com.ralvelor.nfclib;

/**
 * Total memory size of a card; NOT_SET until the card reports it.
 */
public enum TotalMemSize {
    NOT_SET
}
