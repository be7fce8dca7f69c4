package ads

import kotlinx.serialization.Serializable

/** The device as the bid request describes it; names are those the JS side reads. */
@Serializable
data class DeviceData(
    val scale: Float? = null,
    val width: Int? = null,
    val height: Int? = null,
    val make: String? = null,
    val model: String? = null,
    val hardwareVersion: String? = null,
    val platform: String? = null,
    val platformVersion: String? = null,
    val language: String? = null,
    val userAgent: String? = null,
    val mccMnc: String? = null,
    val mobileCarrier: String? = null,
    val connectionType: Int? = null,
    val ADId: String? = null,
    val ADIdLimited: Boolean? = null,
    val appSetId: String? = null,
    val initializationData: String? = null,
)
