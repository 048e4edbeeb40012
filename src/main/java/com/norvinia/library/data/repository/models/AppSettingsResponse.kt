/*
 * Serializable settings model that holds a list of preference image entries.
 */
package com.norvinia.library.data.repository.models

import kotlinx.serialization.Serializable

@Serializable
internal data class AppSettingsResponse(
    val preferences: List<PreferenceImageResponse>
)
