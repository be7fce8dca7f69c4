package encrypted

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

/**
 * Secrets (tokens, pool payloads) in EncryptedSharedPreferences under a key kept in the Android
 * key store. Takes the key first; a missing string reads as "".
 */
class EncryptedPreferencesStorage(context: Context) {
    private val preferences: SharedPreferences by lazy {
        EncryptedSharedPreferences.create(
            context,
            "encrypted_preferences",
            MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build(),
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
    }

    fun getString(key: String): String = preferences.getString(key, "") ?: ""

    fun putString(key: String, value: String) = preferences.edit().putString(key, value).apply()

    fun deleteString(key: String) = remove(key)

    fun remove(key: String) = preferences.edit().remove(key).apply()
}
