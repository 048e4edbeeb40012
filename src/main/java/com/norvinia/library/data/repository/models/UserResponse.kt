/*
 * Serializable user record holding five required string fields.
 */
package com.norvinia.library.data.repository.models

import kotlinx.serialization.Serializable

/**
 * Serialized keys match the property names exactly, capitals included, and none are optional.
 */
@Serializable
data class UserResponse(
    val ABUserID: String,
    val AppName: String,
    val EntryDate: String,
    val IP: String,
    val ExternalUserId: String
)
