package tv.obvarex.app.ui.screens.home

/**
 * Item key provider for [PosterRow]'s `LazyRow`; applies the given key function to the
 * item at the index.
 */
internal class PosterRowKey(private val key: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        // Keys must be unique within the row, or LazyRow throws.
        return key(items[index])
    }
}
