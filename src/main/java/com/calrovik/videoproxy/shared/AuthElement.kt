package com.calrovik.videoproxy.shared

import kotlin.Pair

/** One parsed challenge element: its optional auth scheme and its lowercased `name=value` params. */
internal class AuthElement(val scheme: String?, val params: List<Pair<String, String>>)
