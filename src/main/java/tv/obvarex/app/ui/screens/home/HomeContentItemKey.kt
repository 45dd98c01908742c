package tv.obvarex.app.ui.screens.home

/**
 * Item key provider for the indexed list of extra rows in [HomeContent]; passes the
 * index and the item to the given key function.
 */
internal class HomeContentItemKey(private val key: (Int, Any?) -> Any, private val items: List<Any?>) :
    (Int) -> Any {
    override fun invoke(index: Int): Any {
        // The key function gets both the index and the item, so keys may depend on position.
        return key(index, items[index])
    }
}
