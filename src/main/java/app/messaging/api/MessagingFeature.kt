package app.messaging.api

/**
 * Keeps the device's push token registered with the backend.
 */
interface MessagingFeature {
    /** Registers [token] (or the current Firebase token when null) unless it is already sent with this geo and language. */
    fun refreshFromStart(token: String?)

    /** Forgets the registered token, so the next refresh registers it again. */
    suspend fun removeAllData()
}
