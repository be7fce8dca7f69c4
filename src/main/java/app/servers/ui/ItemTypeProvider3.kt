package app.servers.ui

internal class ItemTypeProvider3(private val items: List<Any?>) : (Int) -> Any? {
    // The item is read, but no content type is given.
    override fun invoke(index: Int): Any? {
        // The result is unused, but an out-of-range index still throws here.
        items[index]
        return null
    }
}
