/*
 * Serializable payment payload whose five string fields are all required, with isTrial sent as a
 * JSON string rather than a boolean.
 */
package network.client.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.brivofen.network.client.entity.PaymentRequest")
data class PaymentRequest(
    @SerialName("user_id") val userId: String,
    @SerialName("order_id") val orderId: String,
    @SerialName("is_trial") val isTrial: String,
    @SerialName("product") val product: String,
    @SerialName("token") val token: String,
){
    companion object {
        /**
         * Lives in the companion, so it is shared across all instances and is not part of the
         * serialized payload; it starts as "0".
         */
        var cachedValue: String = "0"
            private set
    }
}
