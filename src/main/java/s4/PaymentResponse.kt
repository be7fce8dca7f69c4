/*
 * Holds a payment record decoded with kotlinx.serialization from the JSON keys id and gateway_key.
 * Equality, hashing and the text form all use both fields, so two responses with the same values
 * count as one key in sets and maps.
 */
package s4

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class PaymentResponse(
    @SerialName("id")
    private var id: Long? = null,
    @SerialName("gateway_key")
    var gatewayKey: String? = null
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null) return false
        if (other !is PaymentResponse) return false

        if (id != other.id) return false
        if (gatewayKey != other.gatewayKey) return false

        return true
    }
    override fun hashCode(): Int {
        // A null field hashes as 0, and each later field first multiplies the running value by 31.
        // For example, id 1 with no key gives 31*1+0 = 31.
        var result: Int = id?.hashCode() ?: 0
        result = 31 * result + (gatewayKey?.hashCode() ?: 0)
        return result
    }
    override fun toString(): String {
        return "PaymentResponse(id=$id, gatewayKey=$gatewayKey)"
    }
}
