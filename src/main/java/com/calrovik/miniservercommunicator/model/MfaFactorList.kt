package com.calrovik.miniservercommunicator.model

/**
 * The MFA factors enrolled for a user.
 *
 * @property user user the factors belong to
 * @property factors enrolled factors
 * @property setVersion version of the factor set, or null
 * @property unreadable true if the factor set could not be read
 * @property totpBlockedUntil time until which TOTP is blocked, or 0
 * @property fromTrust the list was fetched through a trust
 * @property mayDelete factors may be deleted
 * @property onlyAll only all factors can be deleted at once (see [ALL_FACTORS])
 * @property own the list is the signed-in user's own factor set
 */
data class MfaFactorList(
    val user: String,
    val factors: List<MfaFactor>,
    val setVersion: Int?,
    val unreadable: Boolean,
    val totpBlockedUntil: Long,
    val fromTrust: Boolean,
    val mayDelete: Boolean,
    val onlyAll: Boolean,
    val own: Boolean,
) {
    /**
     * ALL_FACTORS is passed as a factor id to address every factor of the user at once; when
     * onlyAll is true, deleting single factors is not possible.
     */
    companion object {
        /** Factor id value that stands for all of the user's factors. */
        const val ALL_FACTORS = "all"
    }
}
