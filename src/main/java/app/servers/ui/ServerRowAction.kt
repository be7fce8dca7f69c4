/*
 * A no-argument action that passes the captured server to handler.
 */
package app.servers.ui

internal class ServerRowAction(
    private val handler: (ServerItem) -> Unit,
    private val server: ServerItem,
) : () -> Unit {
    override fun invoke() = handler(server)
}
