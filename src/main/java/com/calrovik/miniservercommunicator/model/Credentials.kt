package com.calrovik.miniservercommunicator.model

/**
 * The credentials used when connecting to a Miniserver.
 *
 * The secret-carrying variants redact their secrets in [toString]; only the username is printed.
 */
sealed interface Credentials {
    /** The username this credential resolves against. */
    val username: String

    /** Authenticate with [username] and [password]. */
    data class UserPassword(override val username: String, val password: String) : Credentials {
        /**
         * This replaces the generated data-class toString, which would print the password. equals
         * and hashCode still compare it.
         */
        override fun toString(): String = "UserPassword(username=$username, password=<redacted>)"
    }

    /**
     * Authenticate with [username] and [passwordHash], the password already hashed with the user's
     * salt (uppercase hex, as TokenLifecycleManager.passwordHashFor gives it).
     */
    data class PasswordHash(override val username: String, val passwordHash: String) : Credentials {
        override fun toString(): String = "PasswordHash(username=$username, passwordHash=<redacted>)"
    }

    /** Use the credentials stored for [username]. */
    data class FromStore(override val username: String) : Credentials

    /** A token hash for [username]. */
    data class TokenHash(override val username: String, val tokenHash: String) : Credentials {
        /**
         * FromStore carries no secret, so it keeps the generated toString.
         */
        override fun toString(): String = "TokenHash(username=$username, tokenHash=<redacted>)"
    }

    /** A borrowed token for [username]. */
    data class BorrowedToken(override val username: String, val token: String) : Credentials {
        override fun toString(): String = "BorrowedToken(username=$username, token=<redacted>)"
    }

    /** An existing token for [username]. */
    data class ExistingToken(override val username: String, val token: String) : Credentials {
        override fun toString(): String = "ExistingToken(username=$username, token=<redacted>)"
    }
}
