package com.calrovik.lxhttprequest.exceptions

/** Encryption applies, but no usable public key of the server is known. */
class MissingPublicKeyException : Exception()
