/*
 * Wraps an Int callback as a class that forwards each index unchanged.
 */
package app.servers.ui

internal class IndexSelectHandler(private val handler: (Int) -> Unit) : (Int) -> Unit {
    override fun invoke(it: Int) = handler(it)
}
