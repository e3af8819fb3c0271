/*
 * Subtype of MISmartApplicationSettings that adds no members, so it behaves exactly like its
 * parent.
 */
package com.ralvelor.nfclib.desfire;

public class DelegatedApplicationSettings extends MISmartApplicationSettings {

}
