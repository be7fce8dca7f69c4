/*
 * Keeps string values by key in a private shared-preferences file, switching to the IO dispatcher
 * for each read and write so suspend callers never block on disk.
 */
package app.params

import android.content.Context
import app.device.LocalStorageBase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The SDK's localStorage, kept in its own shared preferences. */
class LocalStorage(context: Context) : LocalStorageBase() {
    private val prefs = context.getSharedPreferences("solrivia_local_storage", Context.MODE_PRIVATE)

    override suspend fun readValue(key: String): String? = withContext(Dispatchers.IO) { prefs.getString(key, null) }

    override suspend fun writeValue(key: String, value: String?) {
        // apply() writes to disk in the background, and a null value passed to putString removes
        // the key.
        withContext(Dispatchers.IO) { prefs.edit().putString(key, value).apply() }
    }
}
