package com.calrovik.miniservercommunicator.channel.socket

/** Short label for the close frame that ends a session for this reason. */
val SocketCloseReason.closeFrameLabel: String
    get() =
        when (this) {
            // The when has no else branch, so a new SocketCloseReason subtype fails to compile
            // until it gets a label here.
            SocketCloseReason.ClientRequested -> "client closed"
            SocketCloseReason.KeepaliveTimeout -> "keepalive timeout"
            SocketCloseReason.ResponseTimeout -> "response timeout"
            is SocketCloseReason.AuthFailed -> "auth failed"
            is SocketCloseReason.Blocked -> "blocked"
            is SocketCloseReason.Locked -> "locked"
            is SocketCloseReason.UserChanged -> "user changed"
            SocketCloseReason.PermissionExpired -> "permission expired"
            is SocketCloseReason.OutOfService -> "out of service"
            SocketCloseReason.NoSocketsAvailable -> "no sockets available"
            SocketCloseReason.StructureModified -> "structure modified"
            is SocketCloseReason.ServerClosed -> "server closed"
            is SocketCloseReason.TransportFailure -> "transport failure"
        }
