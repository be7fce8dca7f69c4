/*
 * Holds one subscription offer for display; entryId and monthlyPrice are read-only aliases of id
 * and profitPrice.
 */
package app.noads.ui

data class SubscriptionDataUiEntity(
    val currency: String?,
    val period: Int,
    val price: Double,
    val profitPrice: Double,
    val isRecurring: Boolean,
    val id: String,
    val titleType: String
){
    val entryId: String get() = id

    val monthlyPrice: Double get() = profitPrice

    companion object
}
