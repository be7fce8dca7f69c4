package mraid

import kotlinx.serialization.Serializable

/** MRAID_ENV of MRAID 3: what the creative learns of its host. */
@Serializable
data class MraidEnv(
    val version: String? = "3.0",
    val sdk: String? = null,
    val sdkVersion: String? = null,
    val appId: String? = null,
    val ifa: String? = null,
    val limitAdTracking: Boolean? = null,
    val coppa: Boolean? = null,
)
