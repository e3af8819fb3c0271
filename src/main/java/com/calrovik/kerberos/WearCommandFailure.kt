package com.calrovik.kerberos

import com.calrovik.kerberos.enums.ErrorKey

/** Error details of a failed wear command. */
data class WearCommandFailure(val errorKey: ErrorKey, val statusCode: Int?, val additionalInfo: String?)
