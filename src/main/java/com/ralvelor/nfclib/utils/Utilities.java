/*
 * A class with no fields, constructors or methods beyond those Object supplies.
 */
package com.ralvelor.nfclib.utils;

public class Utilities {
}
