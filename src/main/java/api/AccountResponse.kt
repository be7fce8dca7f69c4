package api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The backend's account, with the fields stored in table account.
 */
@Serializable
data class AccountResponse(
    @SerialName("id") val id: Long,
    @SerialName("email") val email: String,
    @SerialName("access_days_left") val accessDaysLeft: Int? = null,
    @SerialName("access_type") val accessType: String? = null,
    @SerialName("ends_at") val endsAt: Long? = null,
    @SerialName("subscription_offer_access_month") val subscriptionOfferAccessMonth: Int? = null,
    @SerialName("subscription_gateway_key") val subscriptionGatewayKey: String? = null,
)
