package app.network.api

import kotlinx.serialization.Serializable

/**
 * The backend's wrapper around a response body: `{"data": ...}`.
 */
@Serializable
data class BaseResponse<T>(
    val data: T,
)
