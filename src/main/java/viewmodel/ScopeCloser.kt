package viewmodel

import org.koin.core.Koin

/**
 * Wrapper class to close specific Koin Scope at onCleared event
 */
internal class ScopeCloser(private val scopeId: String, private val koin: Koin) : AutoCloseable {
    /**
     * Runs when the owning model is cleared and deletes its scope by id.
     */
    override fun close() {
        koin.deleteScope(scopeId)
    }
}
