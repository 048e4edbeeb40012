/*
 * Serializable advertisement model: type is a required string, while adData and url may be null.
 */
package com.norvinia.library.data.repository.models

import kotlinx.serialization.Serializable

@Serializable
internal data class AdvertisementResponse(
    val adData: AdvertisementDataResponse?,
    val type: String,
    val url: String?
)
