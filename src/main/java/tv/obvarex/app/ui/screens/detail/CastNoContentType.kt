package tv.obvarex.app.ui.screens.detail

/**
 * Content type of every cast item: null, whatever is passed.
 */
object CastNoContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
