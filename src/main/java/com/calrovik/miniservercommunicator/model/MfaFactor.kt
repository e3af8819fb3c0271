package com.calrovik.miniservercommunicator.model

/**
 * A single multi-factor-auth factor enrolled for a user (see [MfaFactorList]).
 *
 * @property type factor type
 * @property id factor identifier
 * @property name display name of the factor
 * @property created creation time, or null
 * @property version factor version, or null
 * @property codesLeft remaining codes, or null
 */
data class MfaFactor(
    val type: String,
    val id: String,
    val name: String,
    val created: Long?,
    val version: Int?,
    val codesLeft: Int? = null,
)
