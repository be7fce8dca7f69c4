package app.http.engine

import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.request.HttpRequestData
import io.ktor.http.HttpHeaders
import io.ktor.http.UnsafeHeaderException
import io.ktor.util.AttributeKey
import io.ktor.util.reflect.TypeInfo
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job

internal object ClientCalls {
    private val CALL_CONTEXT: CoroutineName = CoroutineName("call-context")
    val clientConfigKey: AttributeKey<HttpClientConfig<*>> =
        run {
            // Same fallback as elsewhere: a failing typeOf leaves only the class for the key's
            // type info.
            val kType =
                @Suppress("OPT_IN_USAGE")
                try {
                    kotlin.reflect.typeOf<HttpClientConfig<*>>()
                } catch (_: Throwable) {
                    null
                }
            AttributeKey("client-config", TypeInfo(HttpClientConfig::class, kType))
        }

    /**
     * Creates coroutine context for a call.
     */
    @OptIn(InternalCoroutinesApi::class)
    suspend fun prepareCallContext(client: HttpClientEngine, parentJob: Job): CoroutineContext {
        val callJob = Job(parentJob)
        // Use engine context as parent for call context.
        val callContext = client.coroutineContext + callJob + CALL_CONTEXT

        // If client closes unexpectedly later, cancel this call.
        val completionHandle =
            coroutineContext[Job]?.let { clientJob: Job ->
                clientJob.invokeOnCompletion(
                    onCancelling = true,
                    invokeImmediately = false,
                    ParentCompletionHandler(callJob)
                )
            } ?: return callContext

        // If call job finished before client job, release completion handle.
        callJob.invokeOnCompletion(DisposeOnCompletion(completionHandle))

        return callContext
    }

    /**
     * Throws with every offending name listed. If nothing matches, it returns normally.
     */
    private fun rejectUnknownNames(config: HttpRequestData) {
        val badOptions = config.headers.names().filter { it in HttpHeaders.UnsafeHeadersList }
        if (badOptions.isNotEmpty()) {
            throw UnsafeHeaderException(badOptions.toString())
        }
    }
}

/** Cancels the call's job when the client's job is cancelled. */
private class ParentCompletionHandler(private val callJob: Job) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        if (cause != null) callJob.cancel(CancellationException("Engine failed", cause))
    }
}

/** Releases the handle on the client's job once the call's job is done. */
private class DisposeOnCompletion(private val handle: DisposableHandle) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) = handle.dispose()
}
