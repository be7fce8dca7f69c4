/*
 * Converts payment SubscriptionData objects into SubscriptionDataUiEntity values for the UI, with
 * ConfigMapper wrapping the list extension as a plain object call.
 */
package app.mapping2

import app.noads.ui.SubscriptionDataUiEntity
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList
import payment.SubscriptionData

/**
 * Null entries are dropped, so [a, null, b] gives two entities, and the result is immutable.
 */
fun List<SubscriptionData?>.toModels(): ImmutableList<SubscriptionDataUiEntity> {
    return mapNotNull { dto ->
        dto?.toModel()
    }.toImmutableList()
}

fun SubscriptionData.toModel() : SubscriptionDataUiEntity {
    // A missing price becomes 0.0, and every other field is copied unchanged.
    return SubscriptionDataUiEntity(
        currency = currency,
        period = period,
        price = price ?: 0.0,
        profitPrice = profitPrice,
        isRecurring = isRecurring,
        id = id,
        titleType = titleType
    )
}

/** The object form the view models call. */
object ConfigMapper {
    fun toModels(list: List<SubscriptionData?>) = list.toModels()
}
