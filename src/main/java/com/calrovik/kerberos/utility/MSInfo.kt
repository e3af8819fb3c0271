/*
 * Bundles credentials, keys, URLs and config version into one immutable value.
 */
package com.calrovik.kerberos.utility

/**
 * deviceSpecificData is typed Any, so readers must cast it.
 */
data class MSInfo(
	val mac: String,
	val username: String,
	val password: String,
	val token: String,
	val publicKey: String,
	val configVersion: String,
	val remoteUrl: String,
	val deviceSpecificData: Any,
	val localUrl: String
)
