/*
 * Names three view kinds, SHORTCUT, SYNCHRONIZE and ADD_NEW, which carry no values.
 */
package com.calrovik.kerberos.enums;

public enum ViewType {
    SHORTCUT,
    SYNCHRONIZE,
    ADD_NEW
}
