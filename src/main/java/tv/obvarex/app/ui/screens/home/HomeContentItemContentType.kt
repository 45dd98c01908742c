package tv.obvarex.app.ui.screens.home

/**
 * Default content type for the indexed list of extra rows in [HomeContent]: always
 * `null`.
 */
internal class HomeContentItemContentType(private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The item is still read, so an out-of-range index throws, just as it does for the key.
        items[index]
        return null
    }
}
