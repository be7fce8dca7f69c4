/*
 * Fetches app data off the main thread and hands it to a callback as a JavaScript expression
 * string. Each requestAppData call launches on an IO scope whose SupervisorJob keeps one failed
 * request from cancelling others, and subclasses supply getAppData. close cancels the scope, so
 * requests made afterwards never run.
 */
package app.device

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import R.JsonHolder

abstract class AppDataServiceBase : AppDataService, JsModule {
    private val scope = CoroutineScope(
        Dispatchers.IO + CoroutineName("AcmeAppDataService") + SupervisorJob()
    )

    override fun requestAppData(onPayload: suspend (payload: String) -> Unit) {
        this.scope.launch {
            try {
                val data = this@AppDataServiceBase.getAppData()
                // Escaping backslashes, backticks and dollar signs stops JSON text such as a$b
                // from breaking out of or interpolating inside the template literal.
                val payload =
                    "JSON.parse(`${JsonHolder.json.encodeToString(AppData.serializer(), data).escapeTemplateLiteral()}`)"
                onPayload(payload)

            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                e.printStackTrace()
                val payload = "{ error: `${e.message.toString().escapeTemplateLiteral()}` }"
                onPayload(payload)
            }
        }
    }

    abstract fun getAppData(): AppData

    override fun close() {
        this.scope.cancel("AppDataService closed")
    }

}

// Escapes characters that would end or interpolate inside a JS template literal.
private fun String.escapeTemplateLiteral(): String =
    replace("\\", "\\\\").replace("`", "\\`").replace("$", "\\\$")
