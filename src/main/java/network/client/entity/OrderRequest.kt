/*
 * Order body serialized to JSON, with offerId, currency and recurring written under snake_case
 * keys.
 */
package network.client.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class OrderRequest(
        @SerialName("offer_id") val offerId: String,
        val gateway: String,
        @SerialName("currency_code") val currency: String,
        @SerialName("is_recurring") val recurring: Boolean) {

    /**
     * These are mutable and shared by all instances, so a change to defaultGateway or
     * defaultCurrency is seen by every later reader.
     */
    companion object {
        var defaultGateway = "play"
        var defaultCurrency = "USD"
        private var defaultOfferId = "1"
    }
}
