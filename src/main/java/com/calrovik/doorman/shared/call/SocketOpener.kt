package com.calrovik.doorman.shared.call

import com.calrovik.doorman.shared.transport.CallTransport
import com.calrovik.doorman.shared.transport.IpFamily
import com.calrovik.doorman.shared.transport.UdpSocket

/** Opens a UDP socket through [CallTransport]. */
internal fun socketOpener(transport: CallTransport): suspend (IpFamily, String, Int) -> UdpSocket =
    transport::openSocket
