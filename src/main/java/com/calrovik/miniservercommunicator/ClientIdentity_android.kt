/*
 * Supplies the singleton Android identity, derived by hashing Build fields.
 */
package com.calrovik.miniservercommunicator

fun defaultClientIdentity(): ClientIdentity = AndroidClientIdentity
