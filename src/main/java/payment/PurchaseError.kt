package payment

/**
 * A purchase that did not go through: the order could not be placed or confirmed.
 */
class PurchaseError(
    message: String?,
    cause: Throwable? = null,
) : Exception(message, cause)
