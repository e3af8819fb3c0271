/*
 * IOException subtype keeping the failing request's integer status; open so subclasses can add
 * detail.
 */
package com.calrovik.lxhttprequest.exceptions

import java.io.IOException

open class RequestFailedException(val status: Int) : IOException()
