/*
 * A no-argument action that calls handler with the captured server's id.
 */
package app.servers.ui

internal class ServerSelectAction(
    private val handler: (Int) -> Unit,
    private val server: ServerItem,
) : () -> Unit {
    override fun invoke() = handler(server.id)
}
