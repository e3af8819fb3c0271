package com.calrovik.miniservercommunicator

import com.calrovik.miniservercommunicator.pipeline.EncryptionRequirement
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Options controlling how a single command dispatch behaves.
 *
 * Construct via [DEFAULT] or the companion [of] factory. Values are immutable.
 */
data class ExecuteOptions private constructor(
    /**
     * Per-request timeout override. `null` means the default timeout is used.
     */
    val timeout: Duration? = null,
    val encryption: EncryptionRequirement = EncryptionRequirement.AUTO,
) {
    init {
        // Null passes and means the default timeout; zero or negative throws
        // IllegalArgumentException.
        require(timeout == null || timeout.isPositive()) {
            "The timeout must be positive"
        }
    }

    companion object {
        /** Empty options: all fields use their defaults. */
        val DEFAULT: ExecuteOptions = ExecuteOptions()

        /**
         * Builds an [ExecuteOptions] from a timeout expressed in optional
         * milliseconds. `null` stands for "use the default timeout"
         * (see [ExecuteOptions.timeout]);
         * a non-null value must be strictly positive — passing
         * `0` or a negative value throws [IllegalArgumentException]
         */
        fun of(
            timeoutMillis: Long?,
            encryption: EncryptionRequirement,
        ): ExecuteOptions {
            // A null timeout stays null. Zero or negative values are converted unchanged, so of(0,
            // AUTO) fails in init.
            val timeout = timeoutMillis?.toDuration(DurationUnit.MILLISECONDS)
            // The constructor is private, so of() and DEFAULT are the only ways to build options.
            return ExecuteOptions(timeout, encryption)
        }
    }
}
