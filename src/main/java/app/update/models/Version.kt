/*
 * One release entry with a download URL, a version string and an integer version, all nullable.
 */
package app.update.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The version_int key maps to versionInt.
 */
@Serializable
@SerialName("com.brivofen.feature.app.update.data.models.Version")
data class Version(
    val url: String?,
    val version: String?,
    @SerialName("version_int") val versionInt: Int?,
)
