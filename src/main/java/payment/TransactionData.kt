/*
 * Carries transaction fields, all nullable so partial records can be built.
 */
package payment

data class TransactionData(
    val productId: String?,
    val userId: String?,
    val token: String?,
    val gateway: String?,
    val currency: String?,
    val recurring: Boolean?,
    val isTrial: String?
)
