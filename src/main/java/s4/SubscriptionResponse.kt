/*
 * Holds a subscription record decoded from JSON, mapping snake_case keys such as order_id and
 * is_canceled onto properties and nesting the offer as the imported offers type. All properties
 * default to null, so absent keys decode as null. Only offer is readable from outside.
 */
package s4

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import network.client.entity.OffersResponse as OfferResponse

@Serializable
class SubscriptionResponse(
    @SerialName("id")
    private var id: Long? = null,
    @SerialName("order_id")
    private var orderId: String? = null,
    @SerialName("gateway_key")
    private var gatewayKey: String? = null,
    @SerialName("pay_date")
    private var payDate: String? = null,
    @SerialName("is_canceled")
    private var isCanceled: Boolean? = null,
    @SerialName("offer")
    var offer: OfferResponse? = null
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null) return false
        if (other !is SubscriptionResponse) return false

        if (id != other.id) return false
        if (orderId != other.orderId) return false
        if (gatewayKey != other.gatewayKey) return false
        if (payDate != other.payDate) return false
        if (isCanceled != other.isCanceled) return false
        // The nested offer is compared through its own equals, so this check is only as
        // value-based as that type's equality.
        if (offer != other.offer) return false

        return true
    }
    override fun hashCode(): Int {
        // Fields fold in the same order that equals checks them, so equal objects hash alike. With
        // every field null the result stays 0. With only id 2 set, it is multiplied by 31 five
        // times, giving 57258302.
        var result: Int = id?.hashCode() ?: 0
        result = 31 * result + (orderId?.hashCode() ?: 0)
        result = 31 * result + (gatewayKey?.hashCode() ?: 0)
        result = 31 * result + (payDate?.hashCode() ?: 0)
        result = 31 * result + (isCanceled?.hashCode() ?: 0)
        result = 31 * result + (offer?.hashCode() ?: 0)
        return result
    }
    override fun toString(): String {
        // The nested offer is printed through its own toString.
        return "SubscriptionResponse(id=$id, orderId=$orderId, gatewayKey=$gatewayKey, payDate=$payDate, isCanceled=$isCanceled, offer=$offer)"
    }
}
