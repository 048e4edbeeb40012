/*
 * Serializable pixel record whose three non-null fields without defaults make each key required.
 */
package com.norvinia.library.data.repository.models

import kotlinx.serialization.Serializable

@Serializable
data class ReportingPixelURLResponse(
    val PixelURL: String,
    val PositionText: String,
    val Position: Double
)
