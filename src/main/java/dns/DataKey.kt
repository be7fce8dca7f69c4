package dns

/**
 * One stored key and the order it belongs to.
 */
data class DataKey(
    val name: String,
    val key: String,
    val orderId: String,
)
