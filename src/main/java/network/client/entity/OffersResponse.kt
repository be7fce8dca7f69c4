/*
 * Decodes an offer and an optional list of price entries, each holding monthly, raw and final
 * costs with a currency code.
 */
package network.client.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class OffersResponse(val id: String, val slug: String, val prices: ArrayList<OfferPriceResponse> ?= null) {

    /**
     * Every field here is required, so a missing key fails decoding of the whole offer.
     */
    @Serializable
    data class OfferPriceResponse(
            @SerialName("final_month_cost")  val finalMonthCost: Double,
            @SerialName("original_month_cost") val originalMonthCost: Double,
            @SerialName("economy_percent") val economyPercent: Double,
            @SerialName("original_raw_cost") val originalRawCost: Double,
            @SerialName("final_cost") val finalCost: Double,
            @SerialName("currency_code") val currency: String
    )
}
