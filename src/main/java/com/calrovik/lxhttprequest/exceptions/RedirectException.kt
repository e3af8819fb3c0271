/*
 * Request failure that also carries the redirect target; handlers catching RequestFailedException
 * receive it too.
 */
package com.calrovik.lxhttprequest.exceptions

class RedirectException(val target: String, status: Int) : RequestFailedException(status)
