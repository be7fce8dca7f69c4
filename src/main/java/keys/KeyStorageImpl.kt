/*
 * Persists order-linked keys as one JSON array string inside an encrypted preferences file, and
 * removes them by order id. The prefs field is built once at construction: if the encrypted store
 * cannot be opened, the stored file and the master key entry are wiped and creation is retried
 * once, and plain private preferences are used if that also fails. Each removal loads the whole
 * list, filters it and writes the full array back under a single entry.
 */
package keys

import android.content.Context
import androidx.core.content.edit
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import dns.DataKey
import dns.KeyStorage
import org.json.JSONArray
import org.json.JSONObject

class KeyStorageImpl(context: Context) : KeyStorage {

    companion object {
        private const val DATA_KEYS = "KeyStorageImpl.DATA_KEYS"
    }

    /**
     * The fallback file has a different name, so entries written under the encrypted store are not
     * read from it.
     */
    private val prefs: android.content.SharedPreferences = try {
        createEncryptedPreferences(context)
    } catch (e: Exception) {
        // Если ошибка, очищаем поврежденные данные и создаем заново
        clearCorruptedPreferences(context)
        try {
            createEncryptedPreferences(context)
        } catch (e2: Exception) {
            // Если снова ошибка, используем обычные SharedPreferences как fallback
            context.getSharedPreferences("key_storage_fallback", Context.MODE_PRIVATE)
        }
    }

    private fun createEncryptedPreferences(context: Context): android.content.SharedPreferences {
        val masterKey = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()

        return EncryptedSharedPreferences.create(
            context,
            "key_storage",
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }

    /**
     * Exceptions from every step are swallowed so the constructor always reaches its retry, and
     * the keystore alias deletion has its own catch so its failure is ignored separately.
     */
    private fun clearCorruptedPreferences(context: Context) {
        try {
            // Очищаем поврежденные данные
            val prefsFile = context.getSharedPreferences("key_storage", Context.MODE_PRIVATE)
            prefsFile.edit().clear().apply()
            
            // Удаляем файл настроек
            val file = java.io.File(context.filesDir.parent + "/shared_prefs/key_storage.xml")
            if (file.exists()) {
                file.delete()
            }
            
            // Пытаемся удалить master key из Android Keystore
            try {
                val keyStore = java.security.KeyStore.getInstance("AndroidKeyStore")
                keyStore.load(null)
                val masterKeyAlias = "_androidx_security_master_key_"
                keyStore.deleteEntry(masterKeyAlias)
            } catch (e: Exception) {
                // Игнорируем ошибку
            }
        } catch (e: Exception) {
            // Если даже это не сработало, просто игнорируем
        }
    }

    // --- STORE: orderId + key ---
    private fun loadDataKeys(): MutableList<DataKey> {
        val raw = prefs.getString(DATA_KEYS, null) ?: return mutableListOf()
        // Malformed JSON or an object without key or orderId yields an empty list, so a later
        // remove rewrites the entry from that empty list.
        return try {
            val arr = JSONArray(raw)
            MutableList(arr.length()) { i ->
                val o = arr.getJSONObject(i)
                DataKey(
                    "",
                    key = o.getString("key"),
                    orderId = o.getString("orderId")
                )
            }
        } catch (e: Exception) {
            mutableListOf()
        }
    }

    /**
     * Only serializes, and the caller stores the result; one entry with orderId a and key k gives
     * [{"orderId":"a","key":"k"}].
     */
    private fun saveDataKeys(list: List<DataKey>): String {
        val arr = JSONArray()
        list.forEach { dk ->
            arr.put(JSONObject().apply { put("orderId", dk.orderId); put("key", dk.key) })
        }
        return arr.toString()
    }

    /**
     * Drops every entry with a matching id; when none match, the unchanged list is still written
     * back.
     */
    override fun remove(orderId: String) {
        val list = loadDataKeys()
        val newList = list.filterNot { it.orderId == orderId }
        prefs.edit { putString(DATA_KEYS, saveDataKeys(newList)) }
    }
}
