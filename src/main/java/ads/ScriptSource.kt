package ads

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The scripts every creative web view gets: the MRAID shim and the Solrivia bridge script. */
class ScriptSource(private val context: Context) {
    /** The MRAID shim, injected when the page starts. */
    suspend fun fetchHtml(): String = read("solrivia/mraid.js")

    /** The Solrivia bridge script, evaluated once the page has finished. */
    suspend fun fetchScript(): String = read("solrivia/solrivia.js")

    private suspend fun read(path: String): String = withContext(Dispatchers.IO) {
        context.assets.open(path).bufferedReader().use { it.readText() }
    }
}
