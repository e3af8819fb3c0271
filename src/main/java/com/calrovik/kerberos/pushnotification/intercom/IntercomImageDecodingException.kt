/*
 * Exception signalling that an intercom image input stream could not be decoded.
 */
package com.calrovik.kerberos.pushnotification.intercom

class IntercomImageDecodingException : Exception("Could not decode the given image input stream.")
