package network.client.entity

import kotlinx.serialization.Serializable

/**
 * A Telegraph API answer; the first value of the first item holds the encrypted domain list.
 */
@Serializable
data class TelegraphResponse(
    val result: Result? = null,
) {
    @Serializable
    data class Result(
        val items: List<Item>? = null,
    )

    @Serializable
    data class Item(
        val values: List<String>? = null,
    )
}
