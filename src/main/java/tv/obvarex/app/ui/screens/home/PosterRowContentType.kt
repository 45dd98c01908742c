package tv.obvarex.app.ui.screens.home

/**
 * Content type provider for [PosterRow]'s `LazyRow`; applies the given content type
 * function to the item at the index.
 */
internal class PosterRowContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) :
    (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Items with equal content types can reuse each other's compositions while scrolling.
        return contentType(items[index])
    }
}
