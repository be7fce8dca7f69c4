/*
 * Opens a URL requested with optional JSON props and reports the outcome to a callback as a
 * JavaScript object literal string. Work runs on Dispatchers.Main.immediate, so launchUrl is
 * called on the main thread, with no extra dispatch when the caller is already there.
 */
package app.device

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.decodeFromJsonElement
import R.JsonHolder

abstract class ApplicationBase : Application2 {
    override suspend fun openUrl(
        props: JsonElement?,
        onPayload: suspend (payload: String) -> Unit
    ) = withContext(Dispatchers.Main.immediate) {
        try {
            val props: OpenUrlProps? =
                props?.let { JsonHolder.json.decodeFromJsonElement(it) }
            // Null props or a missing url skip the launch but still report success.
            props?.url?.let {
                this@ApplicationBase.launchUrl(it)
            }

            onPayload("{}")
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            e.printStackTrace()
            // Decode and launch failures land here, and a null message is sent as the text null.
            val payload = "{ error: `${e.message.toString().escapeTemplateLiteral()}` }"
            onPayload(payload)
        }
    }

    abstract fun launchUrl(url: String)

    @Serializable
    @SerialName("com.solrivia.mobile.js.modules.ApplicationBase.OpenUrlProps")
    data class OpenUrlProps(
        val url: String? = null
    )
}

// Escapes characters that would end or interpolate inside a JS template literal.
private fun String.escapeTemplateLiteral(): String =
    replace("\\", "\\\\").replace("`", "\\`").replace("$", "\\\$")
