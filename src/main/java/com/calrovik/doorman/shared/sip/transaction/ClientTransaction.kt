/*
 * Gives SipRequest an extension that tests whether its method is INVITE.
 */
package com.calrovik.doorman.shared.sip.transaction

import com.calrovik.doorman.shared.sip.SipMethod
import com.calrovik.doorman.shared.sip.SipRequest

fun SipRequest.isInvite(): Boolean = method == SipMethod.INVITE
