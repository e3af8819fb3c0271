package com.calrovik.lxhttprequest.utils

import com.calrovik.lxhttprequest.enums.ResultInfo

/** The details of a request's result; serializable, so it can travel in a parcel. */
class ResultInfoMap : HashMap<ResultInfo, Any?>()
