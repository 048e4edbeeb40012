/*
 * Serializable promotion model in which every field is nullable, so JSON nulls decode without
 * error.
 */
package com.norvinia.library.data.repository.models

import kotlinx.serialization.Serializable

@Serializable
data class PromoteResponse(
    val adData: AdDataResponse?,
    val type: String?,
    val url: String?,
    val ctaData: CtaDataResponse?
)
