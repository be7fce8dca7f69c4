/*
 * Top-level update payload that wraps the Android channel versions.
 */
package app.update.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Unlike the channel fields in Android, android has no default value.
 */
@Serializable
@SerialName("com.brivofen.feature.app.update.data.models.AppUpdateResponse")
data class AppUpdateResponse(
    val android: Android?
)
