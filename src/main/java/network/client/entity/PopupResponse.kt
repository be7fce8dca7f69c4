package network.client.entity

import kotlinx.serialization.Serializable

/**
 * One popup as the CDN (or remote-config key popup_info_ru) lists it; entries missing a field the
 * app needs are dropped when mapped.
 */
@Serializable
data class PopupResponse(
    val id: Int? = null,
    val kind: Int? = null,
    val position: Int? = null,
    val trigger: Int? = null,
    val name: String? = null,
    val info: Info? = null,
) {
    @Serializable
    data class Info(
        val translation: Translation? = null,
        val fallbackTranslation: Translation? = null,
    )

    @Serializable
    data class Translation(
        val title: String? = null,
        val description: String? = null,
        val buttonUrl: String? = null,
        val buttonText: String? = null,
    )
}
