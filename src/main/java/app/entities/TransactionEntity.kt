package app.entities

/**
 * A row of table transactions, one per store product.
 */
data class TransactionEntity(
    val productId: String,
    val userId: String?,
    val token: String?,
    val gateway: String?,
    val currency: String?,
    val isRecurring: Boolean?,
    val isTrial: String?,
)
