/*
 * Serializable record of app details encoded for the JavaScript side, with defaults so absent
 * fields still get values.
 */
package app.device

import app.params.SdkVersionDefaults
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.solrivia.mobile.js.modules.AppData")
data class AppData(
    val version: String? = null,
    val bundle: String? = null,
    val sdkVersion: String = SdkVersionDefaults.defaultSdkVersion,
    val key: String = "",
    val skadnetIDList: List<String> = emptyList(),
)
