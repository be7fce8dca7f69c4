package dns

/**
 * The stored keys of the user's orders.
 */
interface KeyStorage {
    /** Drops every key stored for [orderId]. */
    fun remove(orderId: String)
}
