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
    /**
     * An empty companion lets extension functions be declared on it.
     */
    companion object
}
