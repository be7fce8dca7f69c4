/*
 * Decodes an order record from JSON with kotlinx.serialization, mapping snake_case keys onto
 * camelCase properties. Only id is required; every other key may be absent and then falls back to
 * null, or to 0 for status.
 */
package network.client.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The SerialName here replaces the Kotlin class name in the serial descriptor, so that string is
 * what a polymorphic type discriminator would carry.
 */
@Serializable
@SerialName("com.brivofen.network.client.entity.OrderResponse")
data class OrderResponse(
    @SerialName("id") val id: Long,
    @SerialName("requested_amount") val requestedAmount: Double? = null,
    @SerialName("requested_currency") val requestedCurrency: String? = null,
    @SerialName("converted_amount") val convertedAmount: Double? = null,
    @SerialName("converted_currency") val convertedCurrency: String? = null,
    @SerialName("payment_type") val paymentType: String? = null,
    @SerialName("plan_name") val planName: String? = null,
    @SerialName("status") val status: Int = 0,
    @SerialName("created_at") val createdAt: String? = null
)
