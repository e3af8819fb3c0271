/*
 * A marker interface with no methods; implementing it adds no obligations.
 */
package com.ralvelor.nfclib.interfaces;

public interface IApduHandler {
}
