/*
 * Exception signalling that too many redirects were encountered; fixed message only.
 */
package com.calrovik.kerberos.pushnotification.intercom

class TooManyRedirectsException : Exception("Encountered too many redirects.")
