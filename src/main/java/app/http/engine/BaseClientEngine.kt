/*
 * Provides the dispatcher, lifetime context and close step shared by engine subclasses. Both
 * context values are built lazily on first access, and close completes the context's job only
 * once.
 */
package app.http.engine

import io.ktor.client.engine.HttpClientEngine
import io.ktor.util.SilentSupervisor
import kotlin.coroutines.CoroutineContext
import kotlinx.atomicfu.AtomicInt
import kotlinx.atomicfu.atomic
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

/**
 * Base implementation of [HttpClientEngine] for engine-specific implementations.
 */
internal abstract class BaseClientEngine(private val engineName: String) : HttpClientEngine {
    /**
     * 0 means open and 1 means closed. The compare-and-set lets only the first close call complete
     * the job.
     */
    private val closed: AtomicInt = atomic(0)

    override val dispatcher: CoroutineDispatcher by lazy {
        // Uses Dispatchers.IO when the config gives no dispatcher. It is read from config on first
        // access, so config must be ready by then.
        config.dispatcher ?: Dispatchers.IO
    }

    /**
     * Context limited with lifetime of this [HttpClientEngine]
     */
    override val coroutineContext: CoroutineContext by lazy {
        // The coroutine name is the engine name plus a suffix, so engineName "x" gives
        // "x-context".
        SilentSupervisor() + dispatcher + CoroutineName("$engineName-context")
    }

    override fun close() {
        if (closed.compareAndSet(expect = 0, update = 1)) {
            (coroutineContext[Job] as? CompletableJob)?.complete()
            return
        }
    }
}
