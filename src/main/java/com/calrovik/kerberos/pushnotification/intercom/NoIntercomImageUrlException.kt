/*
 * Exception signalling that no intercom image URL is available; fixed message only.
 */
package com.calrovik.kerberos.pushnotification.intercom

class NoIntercomImageUrlException : Exception("No intercom image url available.")
