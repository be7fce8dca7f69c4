/*
 * Declares a script engine contract: evaluate suspends and yields either a Success with a result
 * string or a Failure with an optional error, and close releases the engine.
 */
package R

import kotlinx.serialization.Serializable

/** A JavaScript engine holding the SDK bundle. */
interface JsEngine2 {
    suspend fun evaluate(script: String): EvalResult

    fun close()

    @Serializable
    data class BundleStatus(val ok: Boolean? = null)

    sealed interface EvalResult

    data class Success(val value: String) : EvalResult

    data class Failure(val error: String?) : EvalResult
}
