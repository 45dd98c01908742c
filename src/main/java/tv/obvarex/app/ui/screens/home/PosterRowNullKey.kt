package tv.obvarex.app.ui.screens.home

/**
 * The default `null` content type lambda from [PosterRow]'s `LazyRow`.
 */
internal object PosterRowNullKey : (Any?) -> Void? {
    /**
     * Returning null gives every item the same shared content type.
     */
    override fun invoke(p1: Any?): Void? = null
}
