/*
 * Update payload for TV builds, giving CDN and Google Play versions.
 */
package app.update.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The JSON key google-play maps to googlePlay.
 */
@Serializable
@SerialName("com.brivofen.feature.app.update.data.models.AppUpdateTvResponse")
data class AppUpdateTvResponse(
    val cdn: Version?,
    @SerialName("google-play") val googlePlay: Version?,
)
