package encryption

import android.content.Context

/**
 * What the engine needs from the app's encryption: the app's id and the encrypted device payload
 * sent with config requests.
 */
interface EncryptProvider {
    fun fetchAppUuid(): String

    fun createEncryptedPayload(context: Context): String
}
