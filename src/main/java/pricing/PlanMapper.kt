/*
 * Converts offer, transaction and payment URL objects into the payment layer's data classes. An
 * offer becomes SubscriptionData only when it has a USD price, and its slug picks both the month
 * count and the plan key.
 */
package pricing

import app.entities.TransactionEntity
import network.client.entity.OffersResponse
import network.client.entity.PaymentUrlResponse
import payment.PaymentUrlData
import payment.SubscriptionData
import payment.TransactionData

private fun findUsdPrice(prices: ArrayList<OffersResponse.OfferPriceResponse>?) =
    prices?.firstOrNull { it.currency == "USD" }

/**
 * An unknown or null slug falls back to one month, while "3_years" gives 36.
 */
fun toMonths(slug: String?) = when (slug) {
    "1_year" -> 12
    "3_years" -> 36
    else -> 1
}

/**
 * "3_years" maps to the key "3_plus_1_years", and anything unrecognized becomes "1_month".
 */
private fun toPlanKey(slug: String?) = when (slug) {
    "1_year" -> "1_year"
    "3_years" -> "3_plus_1_years"
    else -> "1_month"
}

private fun isOneMonthPlan(slug: String?) = slug == "1_month"

fun OffersResponse.toPlan(): SubscriptionData? {
    // An offer with no USD entry, or with null prices, yields null.
    val price = findUsdPrice(prices) ?: return null
    return SubscriptionData(
        price.currency,
        toMonths(slug),
        price.finalCost,
        price.finalMonthCost,
        isOneMonthPlan(slug),
        id,
        toPlanKey(slug)
    )
}

fun TransactionEntity.toTariff() =
    TransactionData(productId, userId, token, gateway, currency, isRecurring, isTrial)

fun PaymentUrlResponse.toPriceInfo() =
    PaymentUrlData(url, redirectUrl)
