package app.http.engine

import Qb.j_2
import jc.b0_2
import jc.w_2
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job

internal object ClientCalls {
    private val CALL_CONTEXT: CoroutineName = CoroutineName("call-context")
    val clientConfigKey: qc.a_2<j_2<*>> =
        run {
            // Same fallback as elsewhere: a failing typeOf leaves only the class for the key's
            // type info.
            val kType =
                @Suppress("OPT_IN_USAGE")
                try {
                    kotlin.reflect.typeOf<j_2<*>>()
                } catch (_: Throwable) {
                    null
                }
            qc.a_2("client-config", wc.a_2(j_2::class, kType))
        }

    /**
     * Creates coroutine context for a call.
     */
    @OptIn(InternalCoroutinesApi::class)
    suspend fun prepareCallContext(client: AppUpdate, parentJob: Job): CoroutineContext {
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
    private fun rejectUnknownNames(config: fc.e) {
        val badOptions = config.e().names().filter { it in w_2.a.t() }
        if (badOptions.isNotEmpty()) {
            throw b0_2(badOptions.toString())
        }
    }
}
