package com.calrovik.lxhttprequest.utils

import com.calrovik.lxhttprequest.enums.ErrorInfo

/** The details of one failed request; serializable, so it can travel in a parcel. */
class ErrorInfoMap : HashMap<ErrorInfo, Any?>()
