/*
 * Returns mapper's result for an index paired with the item stored at that index.
 */
package app.servers.ui

internal class IndexedItemMapper2(
    private val mapper: (Int, Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = mapper(index, items[index])
}
