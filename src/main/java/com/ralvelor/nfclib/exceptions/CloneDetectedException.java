/*
 * An empty class that declares no fields, constructors or methods and extends only Object.
 */
package com.ralvelor.nfclib.exceptions;

public class CloneDetectedException {
}
