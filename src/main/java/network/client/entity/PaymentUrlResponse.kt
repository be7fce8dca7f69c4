/*
 * Plain holder for a payment URL and its redirect URL, with no generated serializer.
 */
package network.client.entity

data class PaymentUrlResponse(
    val url: String,
    val redirectUrl: String,
)
