/*
 * Holds a payment page URL paired with its redirect URL.
 */
package payment

data class PaymentUrlData(
    val url: String,
    val redirectUrl: String
)
