package app.mapping2

import app.noads.ui.SubscriptionDataUiEntity
import dd.b_2
import dd.d
import payment.SubscriptionData

fun List<SubscriptionData?>.toModels(): b_2 {
    // Null entries are dropped, so the output can be shorter than the input.
    return mapNotNull { dto ->
        dto?.toModel()
    }.d()
}

/**
 * A null price becomes 0.0.
 */
fun SubscriptionData.toModel() : SubscriptionDataUiEntity {
    return SubscriptionDataUiEntity(
        currency = currency,
        period = period,
        price = price ?: 0.0,
        finalPrice = profitPrice,
        isRecurring = isRecurring,
        skuID = id,
        titileType = titleType
    )
}
