package tv.obvarex.app.ui.screens.home

/**
 * The default `null` content type lambda from [PosterRow]'s `LazyRow`.
 */
internal object PosterRowNoContentType : (Any?) -> Nothing? {
    /**
     * Returning null gives every item the same shared content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
