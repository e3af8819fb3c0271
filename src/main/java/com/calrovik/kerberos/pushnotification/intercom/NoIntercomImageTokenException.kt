/*
 * Exception signalling that no intercom image token is available; fixed message only.
 */
package com.calrovik.kerberos.pushnotification.intercom

class NoIntercomImageTokenException : Exception("No intercom image-token available.")
