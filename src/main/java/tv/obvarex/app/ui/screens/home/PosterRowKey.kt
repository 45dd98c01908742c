package tv.obvarex.app.ui.screens.home

/**
 * Item key provider for [PosterRow]'s `LazyRow`; applies the given key function to the
 * item at the index.
 */
internal class PosterRowKey(private val key: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    override fun invoke(p1: Int): Any {
        // Keys must be unique within the row, or LazyRow throws.
        return key.invoke(items[p1])
    }
}
