package com.calrovik.lxhttprequest.exceptions

/** Token authentication was chosen without a token. */
class MissingTokenException : Exception()
