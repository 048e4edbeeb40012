/*
 * Serializable pair of required non-null Doubles, suggestedIn and suggestedOut.
 */
package com.norvinia.library.data.repository.models

import kotlinx.serialization.Serializable

@Serializable
internal data class AudioData(val suggestedIn: Double, val suggestedOut: Double)
