/*
 * Routes a tapped server to onSelect when selectable is true. Otherwise it calls onBlocked without
 * the server.
 */
package app.servers.ui

internal class ServerSelectHandler(
    private val selectable: Boolean,
    private val onSelect: (ServerItem) -> Unit,
    private val onBlocked: () -> Unit,
) : (ServerItem) -> Unit {
    override fun invoke(it: ServerItem) {
        if (selectable) onSelect(it) else onBlocked()
    }
}
