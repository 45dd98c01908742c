package tv.obvarex.app.ui.screens.detail

/**
 * Content type of every related title: it ignores its argument and always returns null.
 */
object RelatedNoContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
