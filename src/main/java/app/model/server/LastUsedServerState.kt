/*
 * Pairs the last used server with its id, defaulting to 1, and a fallback flag.
 */
package app.model.server

class LastUsedServerState(
    val serverId: Int = 1,
    val lastUsedServer: ServerEntity,
    val isFallback: Boolean,
) {
    companion object
}
