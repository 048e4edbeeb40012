/*
 * Serializable wrapper around a single required Long field named queryId.
 */
package com.norvinia.library.data.repository.models

import kotlinx.serialization.Serializable

@Serializable
internal data class AsyncQueryIdResponse(val queryId: Long)
